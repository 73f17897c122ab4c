package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.beans.DateUtils;
import com.telvozo.controllers.displayKitchen.AddOrderInterface;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketInfoViewRappel;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.stubs.PrinterStandIn;
import com.telvozo.test.Fx;

import fr.brivevio.kitchen.services.OrderDetailService;

import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The ticket recall opened by "Tickets" on the sale screen: three tickets paid today (one by a waiter), one yesterday. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PopUpPrintTest {

    static JRootApp app;
    static DataLogicSales dlSales;
    static Session db;
    static PrinterStandIn printer;
    static File out;
    static Scene screen;
    /**
     * Tickets the tests pick again by their printed totals: first 2 × 1.5 + 9 = 12, second 2 × 10
     * + 1 = 21, and the waiter's 7.5.
     */
    static TicketInfo first, second, waiters;
    static final TaxInfo TVA = new TaxInfo("TVA 10 %", 0.1);

    @BeforeAll
    static void start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        out = Files.createTempFile("recall", ".txt").toFile();
        // Started before the app so the printer rows written below point at a listener that is
        // already up.
        printer = PrinterStandIn.start(out, port);
        // the composite kitchen of .ci/run's MariaDB
        AppConfig config = Fx.config("kitchen.composite", "yes", "kitchendb.hostname", "127.0.0.1", "kitchendb.name", "procaisse_kitchen",
                "kitchendb.user", "procaisse", "kitchendb.password", "procaisse");
        // This first start only provides a database session for seeding; the app used by the tests
        // is started again after the printer, product and waiter rows exist.
        db = ((DataLogicSales) Fx.start(config).getBean("com.telvozo.dao.DataLogicSales")).getCurrentSession();
        db.exec("UPDATE printers SET ip = ? WHERE id = 1", "127.0.0.1:" + port);
        db.exec("INSERT INTO printers (id, name, ip, number) VALUES (2, 'Cuisine', ?, 1)", "127.0.0.1:" + port);
        // the menu goes to the kitchen printer and to the second kitchen screen
        db.exec("INSERT INTO products (id, name, price_sell, printer_id, display_kitchen) VALUES (1, 'Menu', 10, 2, 2)");
        // The returned id becomes the user id of the waiter's ticket, and the card is used to log
        // in as that waiter in the first test.
        int julie = db.insert("INSERT INTO people (name, card, role) VALUES ('Julie', '4444', '2')");
        app = Fx.start(config);
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        screen = Fx.call(() -> app.getFxPanel().getScene());
        // A line flagged as next; the resend test expects it to reach the kitchen screen as the
        // second line.
        TicketLineInfo next = new TicketLineInfo();
        next.setNext(true);
        first = paid(10, "1", divers("Café", 2, 1.5), divers("Salade", 1, 9));
        second = paid(11, "1", new TicketLineInfo(dlSales.getProductInfoById(1), 2, 10, TVA, new ArrayList<>(), new ArrayList<>(), false, 0.1,
                new ArrayList<>(), null, null, 0, null, false, null, null, null), divers("Pain", 1, 1), next);
        // The second ticket is sent to the kitchen once here; the cancel test later reads that
        // ticket's order status from the kitchen database.
        new OrderDetailService(dlSales, null).sendOrderToKitchen(second, true);
        waiters = paid(12, String.valueOf(julie), divers("Bière", 1, 7.5));
        // Dated the day before, so it is listed only after stepping back one day.
        paid(-12, "1", divers("Thé", 1, 5));
    }

    @AfterAll
    static void stop() throws Exception {
        printer.close();
    }

    /** A ticket paid in cash at this hour of the business day shown first (-12: noon the day before). */
    static TicketInfo paid(int hour, String user, TicketLineInfo... lines) throws Exception {
        // The base is today's date; when the current hour is below AppLocal.dateEnd, the business
        // day shown first began on the previous calendar date, so one day is taken off. An hour of
        // 10 then gives 10:00 and -12 gives noon of the day before.
        Calendar day = Calendar.getInstance();
        day.setTime(DateUtils.getToday());
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < AppLocal.dateEnd) {
            day.add(Calendar.DATE, -1);
        }
        day.add(Calendar.HOUR_OF_DAY, hour);
        TicketInfo t = new TicketInfo();
        t.setDate(day.getTime());
        // The user name follows the id: "1" gets the administrator name and any other id the
        // waiter's name.
        t.setUser(new UserInfo(user, user.equals("1") ? "Administrateur" : "Julie", 0));
        t.setType("Sur Place");
        t.setStatus("paid");
        for (TicketLineInfo line : lines) {
            t.addLine(line);
        }
        // One cash payment whose amount and tendered value both equal the ticket total, so the
        // ticket is fully paid with no change due.
        t.setPayments(new ArrayList<>(List.of(new PaymentInfo("Espece", t.getTotal(), t.getTotal()))));
        dlSales.saveTicket(t, "0", 0, true, false, null);
        return t;
    }

    static TicketLineInfo divers(String name, double quantity, double price) {
        // A miscellaneous line with no product behind it; the resend test expects such lines not
        // to reach the kitchen screen.
        return new TicketLineInfo(name, quantity, price, TVA, 0.1, true, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    static Scene open() throws Exception {
        fire(screen, "btn_tickets");
        // The popup opened last is the last entry of AppLocal.listPopUp.
        return Fx.call(() -> AppLocal.listPopUp.get(AppLocal.listPopUp.size() - 1).getScene());
    }

    static void fire(Scene scene, String idOrText) throws Exception {
        Fx.run(() -> {
            // Fires the first button whose id or text matches and stops; with no match the
            // AssertionError carries the id or text sought. Runs on the FX thread because it
            // touches the scene graph.
            for (Node node : scene.getRoot().lookupAll(".button")) {
                if (idOrText.equals(node.getId()) || idOrText.equals(((Button) node).getText())) {
                    ((Button) node).fire();
                    return;
                }
            }
            throw new AssertionError(idOrText);
        });
    }

    static List<TicketInfoViewRappel> rows(Scene popup) throws Exception {
        // Copies the table items on the FX thread so the caller reads a fixed snapshot.
        return Fx.call(() -> new ArrayList<>(((TableView<TicketInfoViewRappel>) popup.lookup("#tableView")).getItems()));
    }

    static void select(Scene popup, TicketInfo ticket) throws Exception {
        List<TicketInfoViewRappel> rows = rows(popup);
        for (int i = 0; i < rows.size(); i++) {
            // Rows are matched on the printed total, so the tickets picked this way must have
            // distinct totals (12, 21 and 7.5 today).
            if (rows.get(i).getTotalOrder().equals(ticket.printTotalOrder())) {
                int row = i;
                Fx.run(() -> ((TableView<?>) popup.lookup("#tableView")).getSelectionModel().select(row));
                return;
            }
        }
        throw new AssertionError(ticket.printTotalOrder());
    }

    static String content() throws Exception {
        // Decoded as windows-1252 so accented text such as "n°" matches the strings the tests
        // search for.
        return new String(Files.readAllBytes(out.toPath()), Charset.forName("windows-1252"));
    }

    /** Waits until the printers received this text. */
    static void printed(String text) throws Exception {
        // Polls the output file every 100 ms and fails after 15 seconds if the text never appears.
        long end = System.currentTimeMillis() + 15000;
        while (!content().contains(text)) {
            assertTrue(System.currentTimeMillis() < end, "not printed: " + text);
            Thread.sleep(100);
        }
    }

    static boolean notified(String message) {
        for (Window window : Window.getWindows()) {
            // A notification counts when the first component of a NotifyWindow's content pane is a
            // label containing the message.
            if (window instanceof NotifyWindow && ((JLabel) ((NotifyWindow) window).getContentPane().getComponent(0)).getText().contains(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Order(1)
    void listShowsTheDayPreviousAndNextAndAWaiterSeesOnlyTheirTickets() throws Exception {
        Scene popup = open();
        List<TicketInfoViewRappel> rows = rows(popup);
        // Today lists the three tickets paid today; the one dated the day before is absent.
        assertEquals(3, rows.size());
        // The waiter's ticket, at 12:00 the latest of today, comes first in the list.
        TicketInfoViewRappel row = rows.get(0);
        assertEquals(String.valueOf(waiters.getNumero_order()), row.getNumOrder());
        assertEquals("12:00", row.getHourOrder());
        assertEquals("Sur Place", row.getTypeOrder());
        assertEquals("Terminée", row.getEtatOrder());
        assertTrue(row.getTotalOrder().contains("7,50"));
        assertEquals("Julie", row.getServeurOrder());

        fire(popup, "btn_previous_date");
        assertEquals("Hier", Fx.call(() -> ((Label) popup.lookup("#jdate")).getText()));
        assertEquals(1, rows(popup).size());
        assertTrue(rows(popup).get(0).getTotalOrder().contains("5,00"));
        fire(popup, "btn_next_date");
        assertEquals("Aujourd'hui", Fx.call(() -> ((Label) popup.lookup("#jdate")).getText()));
        assertEquals(3, rows(popup).size());
        fire(popup, "Fermer");

        // Logged in with the waiter's card, the list narrows to that waiter's own ticket; the
        // login after it restores the user the later tests run as.
        app.login("4444", true);
        Scene waiter = open();
        assertEquals(1, rows(waiter).size());
        assertEquals("Julie", rows(waiter).get(0).getServeurOrder());
        // no right to cancel
        assertNull(waiter.lookup("#btn_cancel"));
        fire(waiter, "Fermer");
        app.login("0000", true);
    }

    @Test
    @Order(2)
    void reprintOfAPrintedTicketIsANumberedDuplicataAndTheReceiptWithoutDetailHasTheCovers() throws Exception {
        // Marks the first ticket as already printed once, so its first reprint is numbered
        // duplicate 1.
        dlSales.addNbPrint(first.getId());
        Scene popup = open();
        select(popup, first);
        fire(popup, "btn_caisse");
        printed(" DUPLICATA n° 1 ");
        // Waits until the stored duplicate count moves past 1 before reprinting, so the second
        // reprint is numbered 2 and not 1 again.
        long end = System.currentTimeMillis() + 10000;
        while (dlSales.getNumberPrintDuplicata(first.getId(), "Ticket") == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        fire(popup, "btn_caisse");
        printed(" DUPLICATA n° 2 ");
        // The original print plus two duplicates makes this the third print.
        printed("Impression n° 3");

        fire(popup, "btn_justificatif");
        // The covers prompt is the popup opened last; the number entered there appears on the
        // receipt without detail.
        Scene covers = Fx.call(() -> AppLocal.listPopUp.get(AppLocal.listPopUp.size() - 1).getScene());
        Fx.run(() -> ((TextField) covers.lookup("#couvert")).setText("4"));
        fire(covers, "Valider");
        printed("4 couvert(s)");
        fire(popup, "Fermer");
    }

    @Test
    @Order(3)
    void resendReachesTheKitchenScreensPastAnUnreachableOneAndSkipsTheDiversLines() throws Exception {
        // Makes the exported kitchen stub advertise the loopback address the app connects to.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // Server sockets for both the registry and the exported object listen on loopback only.
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
        List<TicketInfo> received = new CopyOnWriteArrayList<>();
        // The fake kitchen screen records every ticket it receives, in a list that tolerates the
        // RMI threads adding to it.
        AddOrderInterface kitchen = received::add;
        Registry registry = LocateRegistry.createRegistry(port, null, loopback);
        registry.rebind("TestRMI", UnicastRemoteObject.exportObject(kitchen, 0, null, loopback));
        // The 'Bar' screen points at port 1, where nothing listens; the product's screen 2 points
        // at the registry, so the resend has to get past the failing one to arrive.
        db.exec("INSERT INTO display_kitchens (id, name, ip) VALUES (1, 'Bar', '127.0.0.1:1'), (2, 'Cuisine', ?)", "127.0.0.1:" + port);

        Scene popup = open();
        select(popup, second);
        fire(popup, "btn_dk");
        long end = System.currentTimeMillis() + 15000;
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // One ticket arrives with two lines, the menu then the next separator; the miscellaneous
        // bread line is dropped.
        assertEquals(1, received.size());
        assertEquals("Menu", received.get(0).getLine(0).getNameProduct());
        assertTrue(received.get(0).getLine(1).isNext());
        assertEquals(2, received.get(0).getLinesCount());
        fire(popup, "Fermer");
        // Unexporting the registry frees its port so the listener does not outlive the test.
        UnicastRemoteObject.unexportObject(registry, true);
    }

    @Test
    @Order(4)
    void cancelNeedsAReasonThenMakesAPrintedRefundWithItsNormRows() throws Exception {
        Scene popup = open();
        select(popup, second);
        fire(popup, "btn_cancel");
        // Without a reason the cancel is refused with a notification and the ticket stays paid.
        fire(popup, "Valider l'annulation");
        assertTrue(notified("Merci de saisir la raison d'annulation de la commande !"));
        assertEquals("paid", dlSales.getTicketById(second.getId()).getStatus());

        Fx.run(() -> ((TextArea) popup.lookup("#raison")).setText("Erreur de saisie"));
        fire(popup, "Valider l'annulation");
        // The refund is found through its origin, the cancelled ticket's id.
        TicketInfo refund = dlSales.getTicketByOrigin(second.getId());
        assertEquals("Refund", refund.getStatus());
        assertEquals(-21, refund.getTotalOrder(), 0.001);
        // The menu line's quantity of 2 is reversed to -2 in the refund.
        assertEquals(-2, dlSales.loadLines(refund.getId()).get(0).getMultiply(), 0.001);
        assertEquals(-21, dlSales.findPaymetsByIdTicket(refund.getId()).get(0).getTotal(), 0.001);
        assertEquals(-21, (Double) db.find("SELECT SUM(total_ttc) FROM norm_lines WHERE ticket_id = ?", dr -> dr.getDouble(1), refund.getId()), 0.001);
        assertEquals(-21, (Double) db.find("SELECT total FROM ticket_payment_norm WHERE ticket_id = ?", dr -> dr.getDouble(1), refund.getId()), 0.001);
        assertEquals(-21, (Double) db.find("SELECT total_ttc FROM total_tax WHERE ticket_id = ?", dr -> dr.getDouble(1), refund.getId()), 0.001);
        assertEquals(-21, (Double) db.find("SELECT total FROM grand_total_ticket WHERE ticket_id = ?", dr -> dr.getDouble(1), refund.getId()), 0.001);
        // the cumul of the grand totals: 12 + 21 + 7,50 + 5 - 21
        assertEquals(24.5, (Double) db.find("SELECT cumul FROM grand_total_ticket WHERE ticket_id = ?", dr -> dr.getDouble(1), refund.getId()), 0.001);
        assertEquals("REMBOURSEMENT", dlSales.getEnteteByTicket(refund.getId(), true).getTypeOperation());
        assertEquals("Erreur de saisie", db.find("SELECT reason FROM ticket_cancels WHERE ticket_id = ?", dr -> dr.getString(1), second.getId()));
        printed("REMBOURSEMENT n° ");
        // the kitchen: its cancel ticket and its order cancelled in the kitchen database
        printed(" ANNULATION ");
        // The kitchen database is queried directly to see the order of the cancelled ticket marked
        // cancel.
        try (Connection kitchen = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/procaisse_kitchen", "procaisse", "procaisse");
                ResultSet rs = kitchen.createStatement().executeQuery("SELECT status FROM orders WHERE ticket_id = '" + second.getId() + "'")) {
            assertTrue(rs.next());
            assertEquals("cancel", rs.getString(1));
        }

        List<String> states = new ArrayList<>();
        for (TicketInfoViewRappel row : rows(popup)) {
            states.add(row.getTotalOrder() + " " + row.getEtatOrder());
        }
        // After the cancel the list holds both the original, now cancelled, and its refund.
        assertTrue(states.contains(second.printTotalOrder() + " Annulée"), states.toString());
        assertTrue(states.contains(refund.printTotalOrder() + " remboursement"), states.toString());

        // the cancelled ticket's reprint is its refund, with the refund's header
        select(popup, second);
        fire(popup, "btn_caisse");
        long end = System.currentTimeMillis() + 15000;
        // Splitting on the header gives three or more parts once it appears at least twice: the
        // first refund print and this reprint.
        while (content().split("REMBOURSEMENT n° ").length < 3) {
            assertTrue(System.currentTimeMillis() < end, "refund not printed again");
            Thread.sleep(100);
        }
        fire(popup, "Fermer");
    }

    @Test
    @Order(5)
    void duplicatePutsTheLinesInTheBasket() throws Exception {
        Scene popup = open();
        // the table sorted by the hour: the row chosen is the ticket taken
        Fx.run(() -> {
            TableView<TicketInfoViewRappel> table = (TableView<TicketInfoViewRappel>) popup.lookup("#tableView");
            // Sorting by the hour column checks that the selected row still maps to the right
            // ticket after a reorder.
            table.getSortOrder().setAll(table.getColumns().stream().filter(c -> "Heure".equals(c.getText())).toList());
        });
        select(popup, first);
        fire(popup, "btn_duplicate");
        // Duplicating closes every popup and copies the two lines into the basket, café first,
        // with total 2 × 1.5 + 9 = 12.
        assertTrue(AppLocal.listPopUp.isEmpty());
        List<?> basket = Fx.call(() -> new ArrayList<>(((ListView<?>) screen.lookup("#panier")).getItems()));
        assertEquals(2, basket.size());
        assertTrue(basket.get(0).toString().contains("Café"));
        assertTrue(Fx.call(() -> ((Label) screen.lookup("#label_total")).getText()).contains("12,00"));
    }
}
