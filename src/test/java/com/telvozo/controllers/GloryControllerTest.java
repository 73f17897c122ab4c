package com.telvozo.controllers;

import static com.telvozo.test.Glory.message;
import static com.telvozo.test.Glory.stock;
import static com.telvozo.test.Glory.total;
import static com.telvozo.test.Glory.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.test.Fx;
import com.valvidex.fcc.service.BrueBoxServiceStub;
import com.valvidex.fcc.service.EventHandleClass;
import com.valvidex.fcc.service.FCCClient;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.jdom.input.SAXBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GloryControllerTest {

    static Scene screen;
    /**
     * Set anew by open() before each test; by default JUnit builds a new instance for each test.
     */
    Scene popup;

    @BeforeAll
    static void start() throws Exception {
        JRootApp app = Fx.start(Fx.config("module.glory", "yes", "module.glory.ip", "127.0.0.1"));
        screen = Fx.call(() -> app.getFxPanel().getScene());
    }

    @BeforeEach
    void open() throws Exception {
        Fx.run(() -> ((Button) screen.lookup("#btn_glory")).fire());
        popup = Fx.call(() -> AppLocal.listPopUp.get(AppLocal.listPopUp.size() - 1).getScene());
        waitFor("menu", () -> "Réglement Monnayeur".equals(text("#title")));
    }

    @AfterEach
    void close() throws Exception {
        press("#btn_back");
        press("Fermer");
        waitFor("fermeture", () -> Fx.call(() -> AppLocal.listPopUp.isEmpty()));
    }

    String text(String id) throws Exception {
        // Gives null when the node is absent, so conditions like "x".equals(text(id)) stay false
        // instead of throwing.
        return Fx.call(() -> popup.lookup(id) == null ? null : ((Label) popup.lookup(id)).getText());
    }

    /**
     * The texts the guidance line shows from now on: the status asked when the entrance opened can be answered
     * after a later event, and show over it.
     */
    List<String> guidance() throws Exception {
        // Copy-on-write because the listener adds on the FX thread while the test thread reads.
        List<String> shown = new CopyOnWriteArrayList<>();
        Fx.run(() -> ((Label) popup.lookup("#guidance_label")).textProperty().addListener((value, before, now) -> shown.add(now)));
        return shown;
    }

    /** Address of the image of the ImageView (the graphic of a button is in the scene once the button is drawn). */
    String icon(String id) throws Exception {
        // Gives an empty string when the view is missing, so endsWith checks simply stay false.
        return Fx.call(() -> popup.lookup(id) == null ? "" : ((ImageView) popup.lookup(id)).getImage().getUrl());
    }

    /** Fires the button of that fx:id, or of that text, shown in the popup. */
    void press(String button) throws Exception {
        Fx.run(() -> fire(button));
    }

    /** press() for a button that opens a message box. */
    void pressLater(String button) {
        // Does not wait for the handler, which leaves the test thread free to answer the message
        // box it opens.
        Platform.runLater(() -> fire(button));
    }

    void fire(String button) {
        for (Node node : popup.getRoot().lookupAll(".button")) {
            // Only the first match fires; a button that matches nothing is silently ignored.
            if (button.equals("#" + node.getId()) || button.equals(((Button) node).getText())) {
                ((Button) node).fire();
                return;
            }
        }
    }

    /** Answers OK to the confirmation of the popup. */
    static void confirm() throws Exception {
        waitFor("confirmation", () -> Fx.call(() -> {
            for (Window window : Window.getWindows()) {
                // OK goes to the first Stage whose root is a DialogPane; returning false lets
                // waitFor retry until one appears.
                if (window instanceof Stage && window.getScene().getRoot() instanceof DialogPane) {
                    ((Button) ((DialogPane) window.getScene().getRoot()).lookupButton(ButtonType.OK)).fire();
                    return true;
                }
            }
            return false;
        }));
    }

    static String euros(int cents) {
        // Uses the default locale: 1300 cents gives "13,00€" under a French locale, as the
        // expected texts assume.
        return String.format("%.2f€", cents / 100.0);
    }

    @Test
    void floatInventoryAndReplenishFromTheEntrance() throws Exception {
        TreeMap<Integer, Integer> before = stock();
        press("Fond de caisse");
        waitFor("fond de caisse", () -> euros(total(before)).equals(text("#fond_caisse")));
        assertEquals(before.get(500).toString(), text("#qtt_5"));
        assertEquals(before.get(1).toString(), text("#qtt_0_01"));
        // The 2 € amount is 200 cents times the count of that coin.
        assertEquals(euros(200 * before.get(200)), text("#mt_2"));

        press("#btn_back");
        press("Entrée");
        BrueBoxServiceStub.insertCash(500, 2);
        BrueBoxServiceStub.insertCash(100, 3);
        // 2 × 500 + 3 × 100 = 1300 cents, shown as 13,00€.
        waitFor("comptage de l'entrée", () -> "13,00€".equals(text("#total_entree_caisse")));
        assertEquals("2", text("#qtt_5"));
        assertEquals("3", text("#qtt_1"));
        assertEquals("0", text("#qtt_20"));
        // a 50 € note has no row: the notes that have one are still counted
        Field frame = EventHandleClass.class.getDeclaredField("pFrm");
        // pFrm is a static field of EventHandleClass, hence get(null); the counting event is fed
        // straight to the GloryController it holds.
        frame.setAccessible(true);
        String denomination = "<Denomination cc=\"EUR\" fv=\"%d\" rev=\"0\" devid=\"1\"><Piece>%d</Piece><Status>2</Status></Denomination>";
        ((GloryController) frame.get(null)).setReplenishCounting(new SAXBuilder().build(new StringReader("<e>"
                + String.format(denomination, 5000, 1) + String.format(denomination, 500, 3) + "</e>")).getRootElement().getChildren());
        // The event sets the 5 € count to 3 and the 50 € note adds nothing: 3 × 500 + 3 × 100 =
        // 1800 cents.
        waitFor("billet sans ligne", () -> "18,00€".equals(text("#total_entree_caisse")) && "3".equals(text("#qtt_5")));
        press("Valider");

        // After Valider the stock grows only by what the stub received, two 5 € and three 1 €, not
        // by the extra 5 € of the injected event.
        TreeMap<Integer, Integer> after = new TreeMap<>(before);
        after.merge(500, 2, Integer::sum);
        after.merge(100, 3, Integer::sum);
        waitFor("inventaire après l'entrée", () -> after.equals(stock()));
        press("#btn_back");
        press("Inventaire");
        waitFor("inventaire", () -> euros(total(after)).equals(text("#fond_caisse_inventory")));
        assertEquals(after.get(500).toString(), text("#qtt_5"));
        assertEquals(after.get(100).toString(), text("#qtt_1"));
    }

    @Test
    void cancelledEntranceLeavesTheInventory() throws Exception {
        TreeMap<Integer, Integer> before = stock();
        press("Entrée");
        BrueBoxServiceStub.insertCash(1000, 1);
        waitFor("comptage de l'entrée", () -> "1".equals(text("#qtt_10")));
        // The listener is attached before leaving so "Au repos" is caught even if a later text
        // replaces it.
        List<String> shown = guidance();
        pressLater("#btn_leave");
        confirm();
        waitFor("retour au menu", () -> "Réglement Monnayeur".equals(text("#title")) && shown.contains("Au repos"));
        // After the cancel the stub refuses cash, and the stock is back to its starting state.
        assertFalse(BrueBoxServiceStub.insertCash(1000, 1));
        assertEquals(before, stock());
    }

    @Test
    void exitCollectsTheSurplusIntoTheCassettes() throws Exception {
        TreeMap<Integer, Integer> before = stock();
        press("Sortie");
        press("Collecter le surplus");
        TreeMap<Integer, Integer> kept = new TreeMap<>();
        // Each face value of 500 cents or more keeps at most 5 pieces and smaller ones at most 10:
        // twelve 2 € coins keep 10, three 10 € notes keep 3.
        before.forEach((fv, n) -> kept.put(fv, Math.min(n, fv >= 500 ? 5 : 10)));
        waitFor("collecte", () -> kept.equals(stock()));
        press("#btn_back");
        press("Inventaire");
        waitFor("inventaire", () -> euros(total(kept)).equals(text("#fond_caisse_inventory")));
        assertEquals(kept.get(200).toString(), text("#qtt_2"));
        assertEquals(kept.get(2000).toString(), text("#qtt_20"));
    }

    @Test
    void lockButtonsFlipTheirIcons() throws Exception {
        press("Inventaire");
        // Button ids use "billet" and "peice"; each icon starts at unlock.png, turns to lock.png
        // on one press and goes back on the next.
        for (String unit : new String[] {"billet", "peice"}) {
            String icon = unit.equals("billet") ? "#note_verro" : "#coin_verro";
            String button = "#unlock_cassette_" + unit;
            waitFor("icône", () -> icon(icon).endsWith("/unlock.png"));
            press(button);
            waitFor("déverrouillé", () -> icon(icon).endsWith("/lock.png"));
            press(button);
            waitFor("verrouillé", () -> icon(icon).endsWith("/unlock.png"));
        }
    }

    @Test
    void failedEntranceOperationsAreShown() throws Exception {
        FCCClient device = new FCCClient("127.0.0.1");
        // A replenishment started from a second client makes the popup's own Entrée fail with a
        // message.
        device.startRepFEOperation();
        pressLater("Entrée");
        assertTrue(message().startsWith("Echec de la réapprovisionnement"));
        device.cancelRepFEOperation();
        pressLater("#btn_back");
        // With no entrance open, leaving returns to the menu without a confirmation.
        waitFor("menu sans confirmation", () -> "Réglement Monnayeur".equals(text("#title")));

        press("Entrée");
        List<String> shown = guidance();
        // The machine ends the operation itself, so the later Valider fails with code 99.
        device.endRepFEOperation();
        waitFor("fin de l'entrée par la machine", () -> shown.contains("Au repos"));
        pressLater("Valider");
        assertEquals("End Replenishment failed. 99", message());
        // Cleared so only texts shown after the leave count; the cancel itself then fails.
        shown.clear();
        pressLater("#btn_leave");
        confirm();
        waitFor("échec de l'annulation", () -> "Réglement Monnayeur".equals(text("#title"))
                && shown.contains("Echec de l'opération"));
    }
}
