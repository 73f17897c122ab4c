/*
 * Tests the till's main screen flows: discounts, the float asked at start and at closing, the
 * closing CSV export, the licence-gated norm information and the settings check-list. Each test
 * starts a fresh app with Fx.start and its own config, then fires buttons by id or by text and
 * reads labels through Fx.call. It checks open popups through AppLocal.listPopUp, notices through
 * the Swing NotifyWindow toasts, and stored state through the DAOs. The discount test also hands
 * its screen to DiversTest, so DiversTest.divers adds a line on the same scene. Amount dialogs are
 * answered either by setting the field directly or with real mouse and key events.
 */
package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.licence.LicenseText;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.test.Fx;

import fr.brivevio.procaisse.dao.entities.CaisseInfo;
import fr.brivevio.procaisse.dao.impl.CaisseInfoDao;
import fr.brivevio.procaisse.orders.export.ModelRowItem;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class TillTest {

    static Scene screen;

    /**
     * The newest popup is the last entry of AppLocal.listPopUp, and calling this with no popup
     * open throws.
     */
    static Scene popup() {
        return AppLocal.listPopUp.get(AppLocal.listPopUp.size() - 1).getScene();
    }

    /**
     * For each text in turn, every button of the scene showing exactly that text is fired. Callers
     * run this on the FX thread through Fx.run.
     */
    static void press(Scene scene, String... texts) {
        for (String text : texts) {
            for (Node node : scene.getRoot().lookupAll(".button")) {
                if (text.equals(((Button) node).getText())) {
                    ((Button) node).fire();
                }
            }
        }
    }

    /**
     * A toast counts as long as its window exists. The text is searched in the first component of
     * the content pane, which must be a JLabel.
     */
    static boolean toast(String text) {
        return Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof NotifyWindow
                && ((JLabel) ((NotifyWindow) w).getContentPane().getComponent(0)).getText().contains(text));
    }

    static String text(Scene scene, String id) throws Exception {
        return Fx.call(() -> ((Label) scene.lookup(id)).getText());
    }

    @Test
    void discountOfTenPercentAndDiscountsAboveThePriceRefused() throws Exception {
        JRootApp app = Fx.start(Fx.config());
        screen = DiversTest.screen = Fx.call(() -> app.getFxPanel().getScene());
        // Adds a line that the keypad discount then acts on. A 10 % discount brings a 20,00 total
        // down to the 18,00 checked below.
        DiversTest.divers("Menu", "20", "1", 0.1, "Valider");

        Fx.run(() -> ((Button) screen.lookup("#btn_remise")).fire());
        Fx.run(() -> press(popup(), "1", "0", "Valider"));
        // An accepted discount closes its popup.
        assertTrue(AppLocal.listPopUp.isEmpty());
        assertTrue(text(screen, "#label_total").contains("18,00"));
        Fx.run(() -> ((Button) screen.lookup("#btn_encaisser")).fire());
        assertTrue(text(popup(), "#label_Total").startsWith("TOTAL 18,00"));
        // Closes the payment popup opened by #btn_encaisser, which is then the only popup left.
        Fx.run(() -> AppLocal.listPopUp.get(0).close());

        Fx.run(() -> ((Button) screen.lookup("#btn_remise")).fire());
        // The arrows clear the previous entry. A 150 % discount is more than the price, so only a
        // toast answers. In amount mode, 25 is refused as well, and the popup stays open until
        // Annuler.
        Fx.run(() -> press(popup(), "←", "←", "←", "←", "1", "5", "0", "Valider"));
        assertTrue(toast("La promotion est supérieure au prix."));
        Fx.run(() -> press(popup(), "Somme", "←", "←", "←", "2", "5", "Valider"));
        assertEquals(1, AppLocal.listPopUp.size());
        Fx.run(() -> press(popup(), "Annuler"));
        assertTrue(text(screen, "#label_total").contains("18,00"));

        Fx.run(() -> ((Button) screen.lookup("#btn_remise")).fire());
        // In amount mode, 5 off replaces the earlier 10 %, so the total goes from 20,00 to 15,00
        // rather than from 18,00 to 13,00.
        Fx.run(() -> press(popup(), "Somme", "←", "←", "←", "←", "5", "Valider"));
        assertTrue(text(screen, "#label_total").contains("15,00"));
        assertFalse(AppLocal.listPopUp.size() > 0);

        // a second point is not taken
        Fx.run(() -> ((Button) screen.lookup("#btn_remise")).fire());
        // The four arrows clear what is left in the field. The entry with a doubled point must
        // still be accepted and close the popup.
        Fx.run(() -> press(popup(), "Pourcentage", "←", "←", "←", "←", "1", ".", ".", "5", "Valider"));
        assertTrue(AppLocal.listPopUp.isEmpty());
    }

    static DialogPane dialog() {
        // Finds the first JavaFX window holding a .dialog-pane. The get() throws when no dialog is
        // shown, so this may only be called while one is open.
        return (DialogPane) Window.getWindows().stream().filter(w -> w.getScene().getRoot().lookup(".dialog-pane") != null)
                .findFirst().get().getScene().getRoot().lookup(".dialog-pane");
    }

    static void answer(String amount) throws Exception {
        Fx.run(() -> {
            ((TextField) dialog().lookup(".text-field")).setText(amount);
            ((Button) dialog().lookupButton(ButtonType.OK)).fire();
        });
        // The empty Fx.run lets the FX thread go through the work queued by the OK press, such as
        // showing the next dialog, before the test reads its effects.
        Fx.run(() -> { });
    }

    // as the user does: a click in the field, the amount typed, then Return, through the window system
    static void answerWithReturn(String amount) throws Exception {
        // The field's bounds are converted to screen coordinates on the FX thread, so the Robot
        // can click its centre and give it focus.
        Bounds field = Fx.call(() -> dialog().lookup(".text-field").localToScreen(dialog().lookup(".text-field").getBoundsInLocal()));
        Robot robot = new Robot();
        // A delay of 20 ms after each Robot event leaves the window system time to deliver it.
        robot.setAutoDelay(20);
        robot.mouseMove((int) field.getCenterX(), (int) field.getCenterY());
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // A newline is sent as Return. Every other character is sent as the key given by
        // getExtendedKeyCodeForChar, with no modifier pressed.
        for (char c : (amount + "\n").toCharArray()) {
            robot.keyPress(c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c));
            robot.keyRelease(c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c));
        }
        // Polls up to 100 times at 50 ms intervals, about 5 seconds, for the dialog to close. If
        // it stays open, the method returns anyway and the following assertions fail.
        for (int i = 0; i < 100 && Fx.call(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot().lookup(".dialog-pane") != null)); i++) {
            Thread.sleep(50);
        }
        Fx.run(() -> { });
    }

    /**
     * Builds a paid ticket with one line at the given price and tax rate and one payment covering
     * that price. The ticket is bound to the current AppLocal.token.
     */
    static TicketInfo paid(double price, double rate, String payment) {
        TicketInfo ticket = new TicketInfo();
        ticket.setStatus("paid");
        ticket.setActiveCash(AppLocal.token);
        ticket.addLine(new TicketLineInfo("Divers", 1, price, new TaxInfo("TVA", rate), rate, true, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        ticket.setPayments(new ArrayList<>(List.of(new PaymentInfo(payment, price, price))));
        return ticket;
    }

    @Test
    void tillOpenedAtStartShowsItsFloatAndIsClosedWithItsSalesExport() throws Exception {
        JRootApp app = Fx.start(Fx.config("machine.token", "caisse-2"));
        Scene screen = Fx.call(() -> app.getFxPanel().getScene());
        // The till on this token starts closed, so a float is asked first. The 100 is typed and
        // confirmed as a user would.
        answerWithReturn("100");
        assertTrue(new CaisseInfoDao().findByToken("caisse-2").isOuverte());
        DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        // Stores 12 paid in cash at 10 % tax and 8 paid by card at 20 %. These two tickets feed
        // the payment tiles and the export totals checked below.
        dlSales.saveTicket(paid(12, 0.1, "Espece"), "0", 0, true, false, null);
        dlSales.saveTicket(paid(8, 0.2, "CB"), "0", 0, true, false, null);

        Fx.run(() -> ((Button) screen.lookup("#btn_fondCaisse")).fire());
        assertTrue(text(popup(), "#label_turnover").startsWith("120,00"));
        // All label texts are joined with "|", so one contains check can find each payment tile's
        // name and amount. The joined text is also the message shown if the check fails.
        String tiles = Fx.call(() -> popup().getRoot().lookupAll(".label").stream().map(n -> ((Label) n).getText() + "|").collect(Collectors.joining()));
        assertTrue(tiles.contains("CB\n8,00") && tiles.contains("Espece\n12,00"), tiles);
        Fx.run(() -> press(popup(), "Fermer"));

        Fx.run(() -> ((Button) screen.lookup("#btn_cloture")).fire());
        // The closing amount uses a comma as the decimal mark and is stored as 118.5.
        answer("118,50");
        CaisseInfo closed = new CaisseInfoDao().findByToken("caisse-2");
        assertFalse(closed.isOuverte());
        assertEquals(118.5, closed.getFondClose());
        // The export name holds the till token and the close time to the second, so it is rebuilt
        // from the stored close date.
        File csv = new File(AppLocal.DATA_FOLDER, "cloture_caisse-2_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(closed.getDateClose()) + ".csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        csv.delete();
        // The first row is left unchecked, and the header is expected on the second row.
        assertEquals(ModelRowItem.CSV_HEADER, lines.get(1));
        // The total row holds 20,00 split as 12,00 cash and 8,00 card, then the tax amounts
        // included in each price: 12 − 12/1.1 ≈ 1,09 and 8 − 8/1.2 ≈ 1,33.
        assertEquals("TOTAL;20,00;12,00;8,00;0,00;0,00;0,00;0,00;1,09;1,33", lines.get(lines.size() - 1));
        assertTrue(toast(csv.getName()));

        // After a closing, the next float is asked at once, and answering 50 reopens the till.
        answer("50");
        CaisseInfo reopened = new CaisseInfoDao().findByToken("caisse-2");
        assertTrue(reopened.isOuverte());
        assertEquals(50.0, reopened.getFondCaisse());
        // The new session must not open before the previous one closed.
        assertFalse(reopened.getDateOpen().before(closed.getDateClose()));

        // an export that can't be written (a folder holds its name) is said, and the next float still asked
        List<File> taken = new ArrayList<>();
        // Creates folders under the export names of the next ten seconds. Whatever second the
        // closing falls on, its CSV path is then a directory and the write fails.
        for (int s = 0; s < 10; s++) {
            taken.add(new File(AppLocal.DATA_FOLDER, "cloture_caisse-2_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis() + s * 1000L) + ".csv"));
            taken.get(s).mkdirs();
        }
        Fx.run(() -> ((Button) screen.lookup("#btn_cloture")).fire());
        answer("50");
        // The folders are removed before the assertions, so a failing check does not leave them in
        // the data folder.
        taken.forEach(File::delete);
        assertFalse(new CaisseInfoDao().findByToken("caisse-2").isOuverte());
        assertTrue(toast("l'export a échoué"));
        // Even with the export failed, the till is closed and the next float is still asked.
        // Answering 60 reopens the till with that float.
        answer("60");
        assertEquals(60.0, new CaisseInfoDao().findByToken("caisse-2").getFondCaisse());
    }

    @Test
    void infoNormeIsBehindTheLicence() throws Exception {
        JRootApp app = Fx.start(Fx.config());
        Scene screen = Fx.call(() -> app.getFxPanel().getScene());
        Fx.run(() -> ((Button) screen.lookup("#btn_infoNorme")).fire());
        // Without a licence, no popup opens and a toast says why.
        assertTrue(AppLocal.listPopUp.isEmpty());
        assertTrue(toast("Aucune licence active."));

        // A licence whose start time is three days before now, in milliseconds (3 × 86400000 ms).
        AppLocal.licenseText = new LicenseText(4242, "Chez Paul", "paul@example.org", "Paul", "A1", System.currentTimeMillis() - 3 * 86400000L,
                null, "Pro", "5");
        try {
            Fx.run(() -> ((Button) screen.lookup("#btn_infoNorme")).fire());
            assertEquals("Chez Paul", text(popup(), "#name"));
            assertEquals("4242", text(popup(), "#licence"));
            assertEquals("3 jour(s) passé(s)", text(popup(), "#utilisation_licence"));
            assertEquals("5.0.14", text(popup(), "#version"));
            Fx.run(() -> press(popup(), "Fermer"));
        } finally {
            AppLocal.licenseText = null;
        }
    }

    @Test
    void checkListShowsTheConfigFile() throws Exception {
        // Each config value given here is read back from a label of the check-list below.
        JRootApp app = Fx.start(Fx.config("db.engine", "H2", "db.driver", "org.h2.Driver", "db.driverlib", "h2.jar", "machine.hostname", "comptoir",
                "header.restaurant", "Chez Paul", "payment.cheque", "no", "mode.display", "Caisse", "machine.display", "screen", "order.table", "yes"));
        Scene screen = Fx.call(() -> app.getFxPanel().getScene());
        ((DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales")).getCurrentSession().exec("INSERT INTO marque_nf (company) VALUES ('Le Bistrot')");
        Fx.run(() -> ((Button) screen.lookup("#btn_checkList")).fire());
        // The check-list opens as a separate Stage, found by its title rather than through
        // AppLocal.listPopUp.
        Scene list = Fx.call(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && "Check-list".equals(((Stage) w).getTitle()))
                .findFirst().get().getScene());
        assertEquals("H2", text(list, "#sgbd"));
        assertEquals("org.h2.Driver", text(list, "#driverClass"));
        assertEquals("h2.jar", text(list, "#driverLibrary"));
        assertEquals("comptoir", text(list, "#caisseName"));
        assertEquals("Chez Paul", text(list, "#enteteTicket"));
        // With cheques turned off, the other payment methods are listed, each between bars.
        assertEquals("| Espèce || Ticket Resto || Carte Blue || Avoir |", text(list, "#methodPayement"));
        assertEquals("screen", text(list, "#afficheurType"));
        assertEquals("Le Bistrot", text(list, "#companyName"));
        assertEquals("1 Ticket(s)", text(list, "#numberTicket"));
        // order.table set, deactive.plan and separate.option not set
        assertEquals("Activé Activé Désactivé", text(list, "#viewTableNumber") + " " + text(list, "#desablePlanTable") + " " + text(list, "#separateOptionsUnit"));
    }
}
