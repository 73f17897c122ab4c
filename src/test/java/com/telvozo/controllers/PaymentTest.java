package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.controllers.displayKitchen.AddOrderInterface;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.stubs.CashDroStandIn;
import com.telvozo.stubs.PrinterStandIn;
import com.telvozo.test.Fx;
import com.telvozo.test.Glory;
import com.valvidex.fcc.service.BrueBoxServiceStub;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Payments through the sale screen's "Encaisser" and the real payment popup. */
class PaymentTest {

    static int printerPort;
    static File printed, tpe;
    static PrinterStandIn printers;
    static CashDroStandIn cashDro;
    static AppConfig config;
    static Scene screen;
    static Session db;

    @BeforeAll
    static void start() throws Exception {
        printerPort = freePort();
        int cashDroPort = freePort();
        printed = Files.createTempFile("printers", ".txt").toFile();
        tpe = Files.createTempFile("tpe", ".txt").toFile();
        printers = PrinterStandIn.start(printed, printerPort);
        cashDro = CashDroStandIn.start(cashDroPort);
        config = Fx.config("payment.cashDro", "yes", "payment.cashDro.ip", "127.0.0.1:" + cashDroPort, "payment.debit", "yes",
                "payment.cb.tpe", "yes", "payment.cb.tpe.port", tpe.getPath(), "print.avoir", "yes");
        Session first = ((DataLogicSales) Fx.start(config).getBean("com.telvozo.dao.DataLogicSales")).getCurrentSession();
        first.exec("UPDATE printers SET ip = ? WHERE id = 1", "127.0.0.1:" + printerPort);
        first.exec("INSERT INTO customers (id, name) VALUES (1, 'Dupont')");
        JRootApp app = Fx.start(config);
        db = ((DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales")).getCurrentSession();
        screen = Fx.call(() -> app.getFxPanel().getScene());
    }

    @AfterAll
    static void stop() throws IOException {
        printers.close();
        cashDro.close();
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** A "Divers" line at 10 % added through its popup. */
    static void divers(String name, String price) throws Exception {
        Fx.run(() -> ((Button) screen.lookup("#btn_divers")).fire());
        Fx.run(() -> {
            Scene popup = AppLocal.listPopUp.get(AppLocal.listPopUp.size() - 1).getScene();
            ((TextField) popup.lookup("#name")).setText(name);
            ((TextField) popup.lookup("#price")).setText(price);
            ComboBox<TaxInfo> taxes = (ComboBox<TaxInfo>) popup.lookup("#taxes");
            taxes.getItems().stream().filter(t -> t.getRate() == 0.1).forEach(taxes::setValue);
            press(popup, "Valider");
        });
    }

    /** "Encaisser" on the sale screen: the payment popup. */
    static Scene encaisser() throws Exception {
        Fx.run(() -> ((Button) screen.lookup("#btn_encaisser")).fire());
        return Fx.call(() -> AppLocal.listPopUp.get(AppLocal.listPopUp.size() - 1).getScene());
    }

    static void press(Scene scene, String text) {
        for (Node node : scene.getRoot().lookupAll(".button")) {
            if (text.equals(((Button) node).getText())) {
                ((Button) node).fire();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static void fire(Scene scene, String id) throws Exception {
        Fx.run(() -> ((Button) scene.lookup(id)).fire());
    }

    static void type(Scene scene, String... keys) throws Exception {
        Fx.run(() -> {
            for (String key : keys) {
                press(scene, key);
            }
        });
    }

    /** A bar code read into the ticket restaurant or avoir field. */
    static void scan(Scene scene, String field, String code) throws Exception {
        Fx.run(() -> {
            TextField text = (TextField) scene.lookup(field);
            text.setText(code);
            text.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
        });
    }

    static String text(Scene scene, String id) throws Exception {
        return Fx.call(() -> scene.lookup(id) instanceof Label ? ((Label) scene.lookup(id)).getText()
                : scene.lookup(id) instanceof Button ? ((Button) scene.lookup(id)).getText() : null);
    }

    static int payments(Scene scene) throws Exception {
        return Fx.call(() -> ((FlowPane) scene.lookup("#payment_pane")).getChildren().size());
    }

    static <T> T until(Callable<T> value, java.util.function.Predicate<T> ok) throws Exception {
        T v = value.call();
        for (int i = 0; i < 100 && !ok.test(v); i++) {
            Thread.sleep(100);
            v = value.call();
        }
        return v;
    }

    /** The toast shown with this text. */
    static void toast(String text) throws Exception {
        assertTrue(until(() -> {
            boolean[] found = new boolean[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof NotifyWindow && w.isDisplayable()
                            && ((JLabel) ((NotifyWindow) w).getContentPane().getComponent(0)).getText().contains(text)) {
                        found[0] = true;
                    }
                }
            });
            return found[0];
        }, f -> f), "toast " + text);
    }

    static List<Object[]> savedPayments() throws Exception {
        return db.list("SELECT p.name, p.total, p.paid, p.customer_id FROM payments p JOIN tickets t ON t.id = p.ticket_id "
                + "WHERE t.ticketid = (SELECT MAX(ticketid) FROM tickets) ORDER BY p.date_payment, p.name",
                dr -> new Object[]{dr.getString(1), dr.getDouble(2), dr.getDouble(3), dr.getInt(4)});
    }

    static int basket() throws Exception {
        return Fx.call(() -> ((ListView<?>) screen.lookup("#panier")).getItems().size());
    }

    /** Each test starts on an empty ticket, no popup open. */
    @BeforeEach
    void newTicket() throws Exception {
        Fx.run(() -> {
            for (Stage popup : new ArrayList<>(AppLocal.listPopUp)) {
                popup.close();
            }
            Controller controller = ((DiversListener) ((Button) screen.lookup("#btn_divers")).getOnAction()).controller;
            controller.ticket = new TicketInfo();
            controller.loadPanier();
        });
    }

    @Test
    void cashGivesChangeAndThePaidTicketIsSavedAndPrinted() throws Exception {
        divers("Café", "2,50");
        divers("Salade", "4");
        divers("Plat", "6");
        Scene popup = encaisser();
        fire(popup, "#btn_20");
        assertTrue(text(popup, "#btn_Valider").startsWith("A rendre : 7,50"));
        fire(popup, "#btn_Valider");

        assertEquals(0, basket());
        Object[] ticket = (Object[]) db.find("SELECT t.status, t.total, e.signature FROM tickets t JOIN entete e ON e.ticket = t.id "
                + "WHERE t.ticketid = (SELECT MAX(ticketid) FROM tickets)", dr -> new Object[]{dr.getString(1), dr.getDouble(2), dr.getString(3)});
        assertEquals("paid", ticket[0]);
        assertEquals(12.5, ticket[1]);
        assertEquals(64, ((String) ticket[2]).length());
        Object[] cash = savedPayments().get(0);
        assertEquals("Espece", cash[0]);
        assertEquals(12.5, cash[1]);
        assertEquals(20.0, cash[2]);
        assertTrue(until(() -> Files.readString(printed.toPath(), StandardCharsets.ISO_8859_1), s -> s.contains("Salade")).contains("Salade"));
    }

    @Test
    void cashThenCardWithItsTerminalThenChequeFinishedInsideThePopup() throws Exception {
        divers("Menu", "12,50");
        Scene popup = encaisser();
        fire(popup, "#btn_5");
        fire(popup, "#btn_cb");
        type(popup, "5", ",", ",");
        fire(popup, "#btn_add_price");
        assertTrue(Files.readString(tpe.toPath(), StandardCharsets.US_ASCII).contains("\u0002" + "0100000500110978"));
        fire(popup, "#btn_cheque");
        fire(popup, "#btn_add_price");
        assertEquals("Terminer", text(popup, "#btn_Valider"));
        assertTrue(until(() -> Fx.call(() -> popup.lookup("#btn_Valider").localToScene(popup.lookup("#btn_Valider").getLayoutBounds())
                .getMaxY() <= popup.getHeight()), in -> in), "Terminer inside the popup");
        fire(popup, "#btn_Valider");

        assertEquals(List.of("CB 5.0", "Espece 5.0", "cheque 2.5"), savedPayments().stream().map(p -> p[0] + " " + p[1]).sorted().toList());
    }

    @Test
    void ticketRestaurantRefusedWhenExpiredOrUsedAndItsSurplusBecomesAnAvoir() throws Exception {
        db.exec("INSERT INTO tickets_resto (num, ticket_id, amount, date_used) VALUES ('222222222080099000000001', 'x', 8, CURRENT_TIMESTAMP)");
        divers("Sandwich", "6");
        Scene popup = encaisser();
        fire(popup, "#btn_tr");
        scan(popup, "#textTR", "111111111080020000000001");
        toast("expiré");
        scan(popup, "#textTR", "222222222080099000000001");
        toast("existe déjà");
        assertEquals(0, payments(popup));
        scan(popup, "#textTR", "333333333080099000000001");
        assertTrue(text(popup, "#btn_Valider").startsWith("Imprimer Avoir : 2,00"));
        fire(popup, "#btn_Valider");

        List<Object[]> saved = savedPayments();
        assertEquals("Avoir", saved.get(0)[0]);
        assertEquals(-2.0, saved.get(0)[1]);
        assertEquals("Ticket Resto", saved.get(1)[0]);
        assertEquals(8.0, saved.get(1)[1]);
        assertNotNull(db.find("SELECT num FROM tickets_resto WHERE num = '333333333080099000000001'", dr -> dr.getString(1)));
        assertEquals(2.0, until(() -> (Double) db.find("SELECT amount FROM tickets_avoir WHERE ticket_id IS NOT NULL", dr -> dr.getDouble(1)),
                a -> a != null));
    }

    @Test
    void unknownAvoirCodeBecomesAnAvoirThatPaysOnce() throws Exception {
        divers("Dessert", "6");
        Scene popup = encaisser();
        fire(popup, "#btn_free");
        scan(popup, "#textTA", "00009999000600");
        assertEquals("Terminer", text(popup, "#btn_Valider"));
        fire(popup, "#btn_Valider");
        assertEquals(true, db.find("SELECT used FROM tickets_avoir WHERE bar_code = '00009999000600'", dr -> dr.getBoolean(1)));

        divers("Café", "3");
        popup = encaisser();
        fire(popup, "#btn_free");
        scan(popup, "#textTA", "00009999000600");
        toast("utilis");
        assertEquals(0, payments(popup));
        fire(popup, "#btn_cach");
        fire(popup, "#btn_5");
        fire(popup, "#btn_Valider");
        assertEquals(0, basket());
    }

    @Test
    void debitNeedsAKnownCustomer() throws Exception {
        divers("Traiteur", "9");
        Scene popup = encaisser();
        fire(popup, "#btn_debit");
        Fx.run(() -> ((TextField) popup.lookup("#listCustomer")).setText("Inconnu"));
        type(popup, "9");
        assertThrows(ExecutionException.class, () -> fire(popup, "#btn_add_price"));
        assertEquals(0, payments(popup));
        Fx.run(() -> ((TextField) popup.lookup("#listCustomer")).setText("Dupont"));
        fire(popup, "#btn_add_price");
        fire(popup, "#btn_Valider");

        Object[] debit = savedPayments().get(0);
        assertEquals("Debit", debit[0]);
        assertEquals(9.0, debit[1]);
        assertEquals(1, debit[3]);
    }

    @Test
    void splitPaymentSavesThePaidLineAndLeavesTheOthers() throws Exception {
        config.setProperty("payment.separe", "yes");
        try {
            divers("A", "2");
            divers("B", "3");
            divers("C", "4");
            Scene popup = encaisser();
            Fx.run(() -> {
                List<com.telvozo.components.CheckBoxCell> cells = (List) ((ListView<?>) popup.lookup("#listView")).getItems();
                cells.get(0).getCheckBox().setSelected(false);
                ((List<com.telvozo.components.CheckBoxCell>) (List) ((ListView<?>) popup.lookup("#listView")).getItems()).get(0).getCheckBox().setSelected(true);
            });
            fire(popup, "#btn_add_price");
            fire(popup, "#btn_Valider");
            assertEquals("A", db.find("SELECT l.name FROM ticket_lines l JOIN tickets t ON t.id = l.ticket_id "
                    + "WHERE t.ticketid = (SELECT MAX(ticketid) FROM tickets)", dr -> dr.getString(1)));
            assertTrue(text(popup, "#label_reste").contains("7,00"));
            Fx.run(() -> press(popup, "X"));
        } finally {
            config.setProperty("payment.separe", "no");
        }
        assertEquals(2, basket());
        Scene popup = encaisser();
        fire(popup, "#btn_10");
        fire(popup, "#btn_Valider");
        assertEquals(2, (Integer) db.find("SELECT COUNT(*) FROM ticket_lines l JOIN tickets t ON t.id = l.ticket_id "
                + "WHERE t.ticketid = (SELECT MAX(ticketid) FROM tickets)", dr -> dr.getInt(1)));
    }

    @Test
    void everyLineChosenAfterASeparatorIsSavedPaid() throws Exception {
        config.setProperty("payment.separe", "yes");
        try {
            divers("A", "2");
            Fx.run(() -> {
                TicketLineInfo next = new TicketLineInfo();
                next.setNext(true);
                ((DiversListener) ((Button) screen.lookup("#btn_divers")).getOnAction()).controller.ticket.addLine(next);
            });
            divers("B", "3");
            Scene popup = encaisser();
            Fx.run(() -> {
                ListView<com.telvozo.components.CheckBoxCell> cells = (ListView) popup.lookup("#listView");
                cells.getItems().get(0).getCheckBox().setSelected(false);
                cells.getItems().forEach(cell -> cell.getCheckBox().setSelected(true));
            });
            fire(popup, "#btn_5");
            fire(popup, "#btn_Valider");
        } finally {
            config.setProperty("payment.separe", "no");
        }
        assertEquals(List.of("A true", "B true"), db.list("SELECT l.name, l.paid FROM ticket_lines l JOIN tickets t ON t.id = l.ticket_id "
                + "WHERE t.ticketid = (SELECT MAX(ticketid) FROM tickets) AND NOT l.next ORDER BY l.line", dr -> dr.getString(1) + " " + dr.getBoolean(2)));
    }

    @Test
    void aPaymentThatCanNotBeSavedKeepsTheTicketToBePaidAgain() throws Exception {
        divers("Soupe", "5");
        db.exec("ALTER TABLE payments RENAME TO payments_off");
        try {
            Scene popup = encaisser();
            fire(popup, "#btn_5");
            fire(popup, "#btn_Valider");
            toast("enregistrement du paiement");
        } finally {
            db.exec("ALTER TABLE payments_off RENAME TO payments");
        }
        assertEquals(1, basket());
        Scene popup = encaisser();
        fire(popup, "#btn_5");
        fire(popup, "#btn_Valider");
        assertEquals(0, basket());
        assertEquals("Espece", savedPayments().get(0)[0]);
    }

    @Test
    void paidPartsReachTheKitchenScreenPastAnUnreachableOne() throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
        List<TicketInfo> received = new CopyOnWriteArrayList<>();
        AddOrderInterface kitchen = received::add;
        int port = freePort();
        Registry registry = LocateRegistry.createRegistry(port, null, loopback);
        registry.rebind("TestRMI", UnicastRemoteObject.exportObject(kitchen, 0, null, loopback));
        db.exec("INSERT INTO display_kitchens (id, name, ip) VALUES (1, 'Bar', '127.0.0.1:1'), (2, 'Cuisine', ?)", "127.0.0.1:" + port);
        db.exec("INSERT INTO products (id, name, price_sell, display_kitchen) VALUES (1, 'Mojito', 10, 1), (2, 'Burger', 10, 2)");
        config.setProperty("payment.separe", "yes");
        try {
            Controller controller = ((DiversListener) ((Button) screen.lookup("#btn_divers")).getOnAction()).controller;
            for (int id : new int[]{1, 2, 1, 2}) {
                TicketLineInfo line = new TicketLineInfo(controller.dlSales.getProductInfoById(id), 1, 10, new TaxInfo("TVA", 0.1), new ArrayList<>(),
                        new ArrayList<>(), false, 0.1, new ArrayList<>(), null, null, 0, null, false, null, null, null);
                Fx.run(() -> controller.ticket.addLine(line));
            }
            Scene popup = encaisser();
            Fx.run(() -> {
                ListView<com.telvozo.components.CheckBoxCell> cells = (ListView) popup.lookup("#listView");
                cells.getItems().get(0).getCheckBox().setSelected(false);
                cells.getItems().subList(0, 2).forEach(cell -> cell.getCheckBox().setSelected(true));
            });
            fire(popup, "#btn_20");
            fire(popup, "#btn_Valider");
            assertEquals(1, until(received::size, n -> n == 1));
            Fx.run(() -> press(popup, "X"));
        } finally {
            config.setProperty("payment.separe", "no");
        }
        Scene popup = encaisser();
        fire(popup, "#btn_20");
        fire(popup, "#btn_Valider");
        assertEquals(2, until(received::size, n -> n == 2));
        assertEquals("Burger", received.get(1).getLine(0).getNameProduct());
        UnicastRemoteObject.unexportObject(registry, true);
        db.exec("DELETE FROM display_kitchens");
    }

    @Test
    void cashDroTakesTheCashAfterWaitingWhileBusy() throws Exception {
        com.telvozo.pos.payment.CashDro client = com.telvozo.pos.payment.CashDro.getInstance("admin", "x", config.getProperty("payment.cashDro.ip"));
        String other = client.doSale("autre", 1).getString("data");
        divers("Formule", "12,50");
        Scene popup = encaisser();
        fire(popup, "#btn_cashDro");
        assertTrue(until(() -> text(popup, "#loadingCashDro"), t -> t.contains("occup")).contains("occup"));
        client.doEndCancel(other);
        assertTrue(until(() -> cashDro.insertMoney(2000), r -> r.contains("\"code\":1")).contains("\"code\":1"));
        assertEquals("Terminer", until(() -> text(popup, "#btn_Valider"), "Terminer"::equals), text(popup, "#loadingCashDro"));
        fire(popup, "#btn_Valider");

        Object[] saved = savedPayments().get(0);
        assertEquals("cashdro", saved[0]);
        assertEquals(12.5, saved[1]);
    }

    @Test
    void gloryTakesTheCashGivesTheChangeAndRefundsADeletedPayment() throws Exception {
        config.setProperty("module.glory", "yes");
        config.setProperty("module.glory.ip", "127.0.0.1");
        try {
            int before = Glory.total(Glory.stock());
            divers("Burger", "12,50");
            Scene popup = encaisser();
            assertTrue(until(() -> BrueBoxServiceStub.insertCash(1000, 2), ok -> ok));
            assertEquals("Terminer", until(() -> text(popup, "#btn_Valider"), "Terminer"::equals));
            assertEquals("20,00 Rendu 7,50", text(popup, "#totalIn_label_Glory") + " " + text(popup, "#renduGlory") + " "
                    + text(popup, "#totalRest_label_Glory"));
            assertEquals(before + 1250, Glory.total(Glory.stock()));

            Fx.run(() -> ((Button) ((FlowPane) popup.lookup("#payment_pane")).lookupAll(".button").iterator().next()).fire());
            assertEquals(before, until(() -> Glory.total(Glory.stock()), t -> t == before));
            assertEquals(0, payments(popup));
            until(() -> Fx.call(() -> popup.lookup("#payButtonGlory").isDisabled()), disabled -> !disabled);
            fire(popup, "#payButtonGlory");
            assertTrue(until(() -> BrueBoxServiceStub.insertCash(500, 3), ok -> ok));
            assertEquals("Terminer", until(() -> text(popup, "#btn_Valider"), "Terminer"::equals));
            fire(popup, "#btn_Valider");
        } finally {
            config.setProperty("module.glory", "no");
        }
        Object[] saved = savedPayments().get(0);
        assertEquals("Cashglory", saved[0]);
        assertEquals(12.5, saved[1]);
    }
}
