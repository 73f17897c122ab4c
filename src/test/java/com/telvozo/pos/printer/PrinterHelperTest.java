package com.telvozo.pos.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.stubs.PrinterStandIn;
import com.telvozo.test.Fx;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Prints through the printer stand-in: one port for the till (printer 1), the kitchen (2), the bar (3) and labels (4). */
class PrinterHelperTest {

    static final int CAISSE = 0, CUISINE = 1, BAR = 2, ETIQUETTE = 3;
    static final int[] PORTS = new int[4];
    static File out;
    static PrinterStandIn standIn;
    static JRootApp app;
    static DataLogicSales dlSales;
    static Session db;

    @BeforeAll
    static void start() throws Exception {
        for (int i = 0; i < PORTS.length; i++) {
            PORTS[i] = freePort();
        }
        out = Files.createTempFile("printers", ".txt").toFile();
        standIn = PrinterStandIn.start(out, PORTS);
        AppConfig config = Fx.config();
        db = ((DataLogicSales) Fx.start(config).getBean("com.telvozo.dao.DataLogicSales")).getCurrentSession();
        db.exec("UPDATE printers SET ip = ? WHERE id = 1", "127.0.0.1:" + PORTS[CAISSE]);
        db.exec("INSERT INTO printers (name, ip, number) VALUES ('Cuisine', ?, 1)", "127.0.0.1:" + PORTS[CUISINE]);
        db.exec("INSERT INTO printers (name, ip, number) VALUES ('Bar', ?, 1)", "127.0.0.1:" + PORTS[BAR]);
        db.exec("INSERT INTO printers (name, ip, number, label) VALUES ('Etiquettes', ?, 1, TRUE)", "127.0.0.1:" + PORTS[ETIQUETTE]);
        // the receipt printer is read at start
        app = Fx.start(config);
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        db = dlSales.getCurrentSession();
    }

    @AfterAll
    static void stop() throws IOException {
        standIn.close();
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** What the printer of this port received so far, once the test holds. */
    static String printed(int printer, Predicate<String> until) throws Exception {
        String marker = "=== printer port " + PORTS[printer] + " ===\n";
        String text = "";
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            StringBuilder received = new StringBuilder();
            for (String part : new String(Files.readAllBytes(out.toPath()), Charset.forName("windows-1252")).split("(?==== printer port )")) {
                if (part.startsWith(marker)) {
                    received.append(part.substring(marker.length()));
                }
            }
            text = received.toString();
            if (until.test(text)) {
                break;
            }
        }
        return text;
    }

    static int prints(String type) throws Exception {
        return (Integer) db.find("SELECT COUNT(*) FROM prints WHERE type = ?", dr -> dr.getInt(1), type);
    }

    static TicketLineInfo line(String name, double qty, double price, double rate, int printer) {
        TicketLineInfo line = new TicketLineInfo(name, qty, price, new TaxInfo("TVA", rate), rate, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        line.setPrinterID(printer);
        return line;
    }

    static OptionItemOrder option(String name, String product, int printer) {
        OptionItemOrder option = new OptionItemOrder(0, 0, 0, name, product, null, 1, 0);
        option.setPrinter(printer);
        return option;
    }

    @Test
    void kitchenTicketsGoToThePrinterOfEachProductOnly() throws Exception {
        TicketInfo ticket = new TicketInfo();
        ticket.setType("Sur Place");
        ticket.setUser(new UserInfo("1", "Administrateur", 0));
        TicketLineInfo burger = line("Burger", 2, 12, 0.1, 2);
        OptionItemOrder coca = option("Coca", "Burger", 3);
        burger.getListSupplements().add(option("Saignant", "Burger", -1));
        burger.getListSupplements().add(coca);
        TicketLineInfo next = new TicketLineInfo();
        next.setNext(true);
        List<TicketLineInfo> now = List.of(burger, next, line("Tiramisu", 1, 6, 0.1, 2), line("Mojito", 1, 8, 0.2, 3));
        List<PrinterInfo> printers = List.of(dlSales.getPrinterByID(2), dlSales.getPrinterByID(3));
        Decreaser decreaser = new Decreaser(dlSales, null, "Ticket cuisine", null, 7);

        new PrinterHelper().printKitchenTickets(ticket, "Sur Place", printers, now, new ArrayList<>(), List.of(line("Salade", 1, 9, 0.1, 2)),
                null, true, true, true, true, true, null, decreaser, List.of(coca));

        String cuisine = printed(CUISINE, t -> t.contains("Salade"));
        assertTrue(cuisine.contains("N° 0") && cuisine.contains("Serveur : Administrateur"), cuisine);
        assertTrue(cuisine.matches("(?s).*2 x Burger.*\\+ Saignant.*SUITE.*1 x Tiramisu.*A Emporter.*1 x Salade.*"), cuisine);
        assertFalse(cuisine.contains("Mojito") || cuisine.contains("Coca"), cuisine);
        String bar = printed(BAR, t -> t.contains("Coca"));
        assertTrue(bar.contains("1 x Mojito") && bar.contains("1 x Coca") && bar.contains("(Burger)"), bar);
        assertFalse(bar.contains("Burger\n") || bar.contains("Tiramisu") || bar.contains("SUITE"), bar);
        assertEquals(3, prints("Ticket cuisine"));

        // cancelling the order tells the kitchen
        new PrinterHelper().printKitchenTicketCanceld(ticket, List.of(dlSales.getPrinterByID(2)), now, true, false, decreaser);
        cuisine = printed(CUISINE, t -> t.contains("ANNULATION"));
        assertTrue(cuisine.matches("(?s).*ANNULATION.*2 x Burger.*1 x Tiramisu.*"), cuisine);
    }

    @Test
    void labelsGoToTheLabelPrinterAndTheDrawerPulseAndAvoirToTheReceiptPrinter() throws Exception {
        TicketInfo ticket = new TicketInfo();
        ticket.setType("A Emporter");
        TicketLineInfo wrap = line("Wrap poulet", 1, 7.5, 0.1, -1);
        wrap.setPrinterLabel(4);
        ticket.addLine(wrap);
        ticket.addLine(line("Eau", 1, 2, 0.055, -1));

        new PrinterHelper().printLabel(ticket, "PAYEE", dlSales.getPrintersLabel(), new Decreaser(dlSales, null, "Etiquette", null, 0));

        String label = printed(ETIQUETTE, t -> t.contains("PAYEE"));
        assertTrue(label.contains("1 x Wrap poulet") && label.contains("1/1") && label.contains("A Emporter"), label);
        assertFalse(label.contains("Eau"), label);
        assertEquals(1, prints("Etiquette"));

        new PrinterHelper().openCashDrawer(null);
        assertTrue(printed(CAISSE, t -> t.contains("\u001Bp\u0000")).contains("\u001Bp\u0000\u0019"));

        new PrinterHelper().printAvoir(4.5, null, null, new Decreaser(dlSales, null, "Ticket avoir", null, 0));
        assertTrue(printed(CAISSE, t -> t.contains(" AVOIR ")).matches("(?s).* AVOIR .*Montant +4,50 €\n.*"));
        assertEquals(1, prints("Ticket avoir"));
    }

    @Test
    void aPrinterThatDoesNotAnswerFailsWithinSecondsAndIsLogged() throws Exception {
        File log = new File(AppLocal.DATA_FOLDER, "procaisse.log");
        long before = log.length();
        PrinterInfo closed = new PrinterInfo(8, "Fermee", "127.0.0.1:" + freePort(), 1);
        PrinterInfo away = new PrinterInfo(9, "Injoignable", "192.0.2.1", 1);
        TicketInfo ticket = new TicketInfo();
        ticket.addLine(line("Pizza", 1, 11, 0.1, 8));
        ticket.addLine(line("Pasta", 1, 11, 0.1, 9));

        long start = System.currentTimeMillis();
        new PrinterHelper().printKitchenTickets(ticket, "Sur Place", List.of(closed, away), ticket.getLines(), null, null, null,
                true, false, false, true, false, null, new Decreaser(dlSales, null, "Ticket cuisine", null, 0), null);
        assertTrue(System.currentTimeMillis() - start < 10000);

        String logged = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring((int) before);
        assertTrue(logged.contains("Impression impossible sur l'imprimante Fermee (127.0.0.1:"), logged);
        assertTrue(logged.contains("Impression impossible sur l'imprimante Injoignable (192.0.2.1)"), logged);
        assertEquals(0, (Integer) db.find("SELECT COUNT(*) FROM prints WHERE numero_order = 0 AND type = 'Ticket cuisine'", dr -> dr.getInt(1)));
        // a label print that fails is reported to its caller
        TicketLineInfo line = ticket.getLine(0);
        line.setPrinterLabel(8);
        assertThrows(IOException.class, () -> new PrinterHelper().printLabel(ticket, "PAYEE", List.of(closed), null));
    }
}
