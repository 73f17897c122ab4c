/*
 * Drives the cash machine's settings window end to end. The shared setup starts the app with the
 * cash module enabled, opens the settings popup from the main screen and waits for it to report
 * the idle state. The tests then read that popup's labels and fields through the static helpers,
 * with every JavaFX read and click passed through Fx.call or Fx.run. Cash inserts and errors are
 * pushed through the service stub and checked against stock(), cassette() and total(). All tests
 * share one stage and scene, so the two stock tests read the machine's stock afresh before acting.
 */
package com.telvozo.controllers;

import static com.telvozo.test.Glory.cassette;
import static com.telvozo.test.Glory.message;
import static com.telvozo.test.Glory.stock;
import static com.telvozo.test.Glory.total;
import static com.telvozo.test.Glory.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.test.Fx;
import com.valvidex.fcc.service.BrueBoxServiceStub;

import fr.brivevio.glory.POSSimple.Recovery;

import java.awt.Frame;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingGloryControllerTest {

    static Stage stage;
    static Scene page;

    @BeforeAll
    static void open() throws Exception {
        JRootApp app = Fx.start(Fx.config("module.glory", "yes", "module.glory.ip", "127.0.0.1:8081"));
        Scene screen = Fx.call(() -> app.getFxPanel().getScene());
        Fx.run(() -> ((Button) screen.lookup("#btn_setting_glory")).fire());
        // The settings window is taken as the last entry of AppLocal.listPopUp, so it must be the
        // most recent popup opened once the button has fired.
        stage = Fx.call(() -> AppLocal.listPopUp.get(AppLocal.listPopUp.size() - 1));
        page = stage.getScene();
        // Waiting on both labels makes sure the window has received its first status before any
        // test reads it.
        waitFor("état", () -> "Au repos".equals(label("#guidance")) && "STATE_IDLE".equals(label("#statusBillet")));
    }

    @AfterAll
    static void close() throws Exception {
        Fx.run(stage::close);
    }

    static String label(String id) throws Exception {
        return Fx.call(() -> ((Label) page.lookup(id)).getText());
    }

    static String field(String id) throws Exception {
        return Fx.call(() -> ((TextField) page.lookup(id)).getText());
    }

    /**
     * Only the euro sign is stripped before Double.parseDouble, so the field must hold a number
     * with a dot as the decimal mark.
     */
    static double euros(String id) throws Exception {
        return Double.parseDouble(field(id).replace("€", ""));
    }

    /** Fires the item of a button's menu; later() when the item opens a message box. */
    static void menu(String button, String item, boolean later) throws Exception {
        // An item matches by its id or by its visible text, and every matching item is fired, not
        // only the first.
        Runnable fire = () -> ((Button) page.lookup(button)).getContextMenu().getItems().stream()
                .filter(i -> item.equals(i.getId()) || item.equals(i.getText())).forEach(MenuItem::fire);
        // Items that open a message box are only queued with Platform.runLater, so the test can go
        // on and read the box with message().
        if (later) {
            Platform.runLater(fire);
        } else {
            Fx.run(fire);
        }
    }

    @Test
    void statusInventoryReplenishAndCollect() throws Exception {
        // The stock map is keyed by face value in cents, with 2000 for the 20,00€ note and 1 for
        // the 0,01€ coin, and holds counts. The total of that map is in cents, hence the division
        // by 100.
        TreeMap<Integer, Integer> before = stock();
        waitFor("inventaire", () -> before.get(2000).toString().equals(field("#text_20")));
        assertEquals("20,00€", label("#label_20"));
        assertEquals(before.get(1).toString(), field("#text_0_01"));
        assertEquals(total(before) / 100.0, euros("#txtfond"), 0.001);

        // Once an entrance replenishment has started, the inserted 20€ note shows in the counting
        // row (#text_5 with its value in #label_5) before the end item confirms it.
        menu("#replenishEntranceButton", "startRepFromEntrance", false);
        BrueBoxServiceStub.insertCash(2000, 1);
        waitFor("comptage", () -> "1".equals(field("#text_5")) && "20,00€".equals(label("#label_5")));
        menu("#replenishEntranceButton", "endRepFromEntrance", true);
        // The confirmation box lists each counted value with its count, here one note at 20,00.
        assertEquals("RBW 20,00:1\n", message());
        waitFor("inventaire après l'entrée", () -> String.valueOf(before.get(2000) + 1).equals(field("#text_20")));
        assertEquals(before.get(2000) + 1, stock().get(2000));

        // Collecting the surplus should keep at most 5 of each value from 500 cents up and at most
        // 10 of each smaller value. For example, 12 notes of 2000 leave 5, and 14 coins of 200
        // leave 10.
        TreeMap<Integer, Integer> full = stock();
        int notesBefore = cassette(1);
        menu("#collectCofbButton", "Collecter le surplus", false);
        TreeMap<Integer, Integer> kept = new TreeMap<>();
        full.forEach((fv, n) -> kept.put(fv, Math.min(n, fv >= 500 ? 5 : 10)));
        waitFor("collecte", () -> kept.equals(stock()) && kept.get(2000).toString().equals(field("#text_20")));
        assertEquals(kept.get(200).toString(), field("#text_2"));
        // Only the notes of 500, 1000 and 2000 cents go into cassette 1, so #cst must show its
        // earlier content plus the removed notes. For example, removing 7 notes of 2000 adds 14000
        // cents, which is 140,00€.
        int collectedNotes = (full.get(500) - kept.get(500)) * 500 + (full.get(1000) - kept.get(1000)) * 1000
                + (full.get(2000) - kept.get(2000)) * 2000;
        assertEquals((notesBefore + collectedNotes) / 100.0, euros("#cst"), 0.001);
        // #cofb must match cassette 2 as the service reports it, and #txtfond must match the new
        // total left in the machine.
        assertEquals(cassette(2) / 100.0, euros("#cofb"), 0.001);
        assertEquals(total(stock()) / 100.0, euros("#txtfond"), 0.001);
    }

    @Test
    void replenishFromTheCassette() throws Exception {
        TreeMap<Integer, Integer> before = stock();
        menu("#replenishCstButton", "startRepFromCst", false);
        // Cash is inserted only once the guidance label says the machine is waiting for the
        // replenishment.
        waitFor("cassette en place", () -> "En attente du réapprovisionnement".equals(label("#guidance")));
        BrueBoxServiceStub.insertCash(1000, 2);
        waitFor("comptage", () -> "2".equals(field("#text_5")) && "10,00€".equals(label("#label_5")));
        menu("#replenishCstButton", "endRepFromCst", true);
        assertEquals("RBW 10,00:2\n", message());
        // Two 10€ notes raise the count of the 1000-cent value by two, both on the screen and in
        // the stock.
        waitFor("inventaire après la cassette", () -> String.valueOf(before.get(1000) + 2).equals(field("#text_10")));
        assertEquals(before.get(1000) + 2, stock().get(1000));
    }

    @Test
    void errorEventOpensTheRecoveryWindow() throws Exception {
        // The status label must show the raised code as it is, while the recovery window's own
        // code label is checked against a separate value.
        BrueBoxServiceStub.raiseError(1, 12289, "http://127.0.0.1:9/recovery.png");
        waitFor("erreur", () -> "Error 12289".equals(label("#statusBillet")));
        // A one-element array lets the lambda given to waitFor hand the found frame back, since
        // locals captured by a lambda must be effectively final.
        Recovery[] recovery = new Recovery[1];
        waitFor("fenêtre de reprise", () -> {
            // The recovery window is a Swing Frame, not a JavaFX stage, so it is searched among
            // all AWT frames, and only a visible one counts.
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof Recovery && frame.isVisible()) {
                    recovery[0] = (Recovery) frame;
                }
            }
            return recovery[0] != null;
        });
        assertEquals("3001", recovery[0].getLblErrorCode().getText());
        assertTrue(recovery[0].getWebBrowser().getText().contains("http://127.0.0.1:9/recovery.png"));
        // Disposed on the Swing event thread, so later checks of Frame.getFrames() do not find it
        // visible again.
        SwingUtilities.invokeAndWait(recovery[0]::dispose);
    }
}
