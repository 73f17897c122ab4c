package com.telvozo.pos.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.beans.TicketAvoir;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.qrcode.QrCodeHelper;
import com.telvozo.service.AvoirService;
import com.telvozo.stubs.PrinterStandIn;
import com.telvozo.test.Fx;

import fr.brivevio.norm.beans.Duplicata;
import fr.brivevio.norm.beans.EnteteInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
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
        db.exec("INSERT INTO marque_nf (company, adresse1, zip_code, city, country, siret, code_naf, intra_tva, email, tel) "
                + "VALUES ('Le Bistrot', '1 rue de la Paix', '75002', 'Paris', 'France', '12345678900012', '5610A', 'FR12345678900', '', '')");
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

    /** A paid ticket of two lines (2 coffees at 10 %, a wine at 20 %) paid 10,00 in cash, saved with its NF525 rows. */
    static TicketInfo paidTicket() throws Exception {
        TicketInfo ticket = new TicketInfo();
        ticket.setUser(new UserInfo("1", "Administrateur", 0));
        ticket.setType("Sur Place");
        ticket.setStatus("paid");
        ticket.addLine(line("Café", 2, 1.5, 0.1, -1));
        ticket.addLine(line("Vin rouge", 1, 5, 0.2, -1));
        ticket.setPayments(new ArrayList<>(List.of(new PaymentInfo("Espece", 8, 10))));
        dlSales.saveTicket(ticket, "0", 0, true, false, null);
        return ticket;
    }

    @Test
    void aPaidTicketPrintsItsReceiptAndThenDuplicatasNumberedFromOne() throws Exception {
        TicketInfo ticket = paidTicket();
        // as the payment popup: the receipt, then its count of lines
        EnteteInfo entete = dlSales.getEnteteByTicket(ticket.getId(), true);
        PrinterHelper printer = new PrinterHelper();
        printer.printCaisseTickets(ticket.getNumero_order(), ticket, entete, true,
                new Decreaser(dlSales, ticket.getId(), "TICKET", null, ticket.getNumero_order()));
        dlSales.saveNbrLines(ticket.getId(), printer.getNombreLignesInCammande());

        String receipt = printed(CAISSE, t -> t.contains("n° " + entete.getNumDoc() + "\n"));
        assertTrue(receipt.matches("(?s).*Le Bistrot.*1 rue de la Paix\n.*75002 Paris\n.*SIRET : 12345678900012\n.*"), receipt);
        assertTrue(receipt.matches("(?s).*2 x Café +3,00 €\n1 x Vin rouge +5,00 €\n.*TOTAL TTC +8,00 €.*"), receipt);
        assertTrue(receipt.matches("(?s).*10,00 % +2,73 +0,27 +3,00\n20,00 % +4,17 +0,83 +5,00\n.*"), receipt);
        assertTrue(receipt.matches("(?s).*Espece +10,00 €\nRendu +2,00 €\n.*"), receipt);
        assertTrue(receipt.contains("VENTE n° " + entete.getNumDoc() + "\n") && receipt.contains(entete.getSignature()), receipt);
        assertFalse(receipt.contains("DUPLICATA"), receipt);

        // the change given as an avoir, as the payment popup prints it
        AvoirService avoirs = new AvoirService((DataLogicOrder) app.getBean("com.telvozo.dao.DataLogicOrder"), app);
        TicketAvoir avoir = avoirs.addTicketAvoir(2, avoirs.getDateExpire(), "Avoir", ticket.getId());
        printer.printAvoir(2, entete, avoir, new Decreaser(dlSales, ticket.getId(), "Ticket avoir", null, ticket.getNumero_order()));
        assertTrue(printed(CAISSE, t -> t.contains(" AVOIR ")).matches("(?s).* AVOIR .*Montant +2,00 €\n.*Valable jusqu'au "
                + Formats.DATE.formatValue(avoir.getExpirationDate()) + "\n.*\u001Dk.\u0010\\{B" + avoir.getBarCode() + ".*Ticket d'origine n° "
                + entete.getNumDoc() + "\n.*"));
        assertEquals(1, prints("Ticket avoir"));

        // the next print, as the recall popup makes it: the header counts one print, so it is duplicata n° 1
        EnteteInfo printed = dlSales.getEnteteByTicket(ticket.getId(), true);
        assertEquals(1, printed.getNbPrint());
        assertEquals(2, printed.getNb_lines());
        Duplicata d = new Duplicata(ticket.getTicketId(), ticket.getId(), "Ticket", app.getAppUserView().getUser().getId(), Integer.valueOf(printed.getNumDoc()));
        long impressionNumber = dlSales.getNumberPrintDuplicata(ticket.getId(), "Ticket");
        assertEquals(1, impressionNumber);
        d.setImpression_Number(impressionNumber);
        printer.printRappelTickets(ticket.getNumero_order(), ticket, printed, impressionNumber,
                new Decreaser(dlSales, ticket.getId(), "DUPLICATA", d, ticket.getNumero_order()));

        assertTrue(printed(CAISSE, t -> t.contains("DUPLICATA n° 1")).matches("(?s).*DUPLICATA n° 1 .*2 x Café.*Impression n° 2\n.*"));
        assertEquals(List.of(List.of(1, Integer.valueOf(printed.getNumDoc()), 1)), db.list("SELECT impression_number, num_doc, id_user FROM duplicata "
                + "WHERE id_ticket = ? AND type = 'Ticket'", dr -> List.of(dr.getInt(1), dr.getInt(2), dr.getInt(3)), ticket.getId()));
        assertEquals(2, dlSales.getNumberPrintDuplicata(ticket.getId(), "Ticket"));
        assertEquals(2, dlSales.getEnteteByTicket(ticket.getId(), true).getNbPrint());
        assertEquals(1, (Integer) db.find("SELECT COUNT(*) FROM prints WHERE id_ticket = ? AND type = 'DUPLICATA'", dr -> dr.getInt(1), ticket.getId()));
    }

    @Test
    void aDiscountedReceiptSharesTheDiscountBetweenTheRatesOnce() throws Exception {
        TicketInfo ticket = new TicketInfo();
        ticket.setStatus("paid");
        ticket.addLine(line("Plat", 1, 12, 0.1, -1));
        ticket.addLine(line("Vin", 1, 8, 0.2, -1));
        ticket.setDiscount(10);
        ticket.setPayments(new ArrayList<>(List.of(new PaymentInfo("Espece", 18, 18))));
        dlSales.saveTicket(ticket, "0", 0, true, false, null);
        new PrinterHelper().printCaisseTickets(ticket.getNumero_order(), ticket, dlSales.getEnteteByTicket(ticket.getId(), true), true, null);
        String receipt = printed(CAISSE, t -> t.contains("1 x Plat"));
        assertTrue(receipt.matches("(?s).*TOTAL TTC +18,00 €.*10,00 % +9,82 +0,98 +10,80\n20,00 % +6,00 +1,20 +7,20\n.*"), receipt);
    }

    @Test
    void aReceiptWithoutDetailShowsTheCoversAndTheKioskReceiptItsQrCode() throws Exception {
        TicketInfo ticket = paidTicket();
        ticket.setPayments(dlSales.findPaymetsByIdTicket(ticket.getId()));
        new PrinterHelper().printTikcetSansDetail(ticket, dlSales.getEnteteByTicket(ticket.getId(), true), null, 4);
        String receipt = printed(CAISSE, t -> t.contains("4 couvert(s)"));
        assertTrue(receipt.matches("(?s).*Le Bistrot.*4 couvert\\(s\\) +8,00 €\nSoit 2,00 € par couvert\n.*TOTAL TTC +8,00 €.*"), receipt);

        // the kiosk: an order not paid yet, with the header the summary screen builds
        TicketInfo order = new TicketInfo();
        order.setType("A Emporter");
        order.addLine(line("Menu enfant", 1, 6.9, 0.1, -1));
        MarqueNFC marque = MarqueNFC.fetchOrStore(dlSales);
        EnteteInfo entete = new EnteteInfo("", "0", "5.0.14", 0, marque.getCompany(), marque.getAdresse1(), marque.getZipCode(), marque.getCity(),
                marque.getCountry(), marque.getSiret(), marque.getCodeNAF(), marque.getIntraTVA(), order.getDate(), "Commande",
                order.getLinesCount(), order.getId(), AppLocal.header, AppLocal.footer, "pending", "");
        new PrinterHelper().printTicketBorneCustomer(order, entete, 1L, QrCodeHelper.orderToImageQrCode(order, "borne"), null);
        receipt = printed(CAISSE, t -> t.contains("Menu enfant"));
        assertTrue(receipt.matches("(?s).*Le Bistrot.*1 x Menu enfant +6,90 €.*A régler au comptoir\n.*\u001Dv0\u0000\u0019\u0000\u00C8\u0000.*"), receipt);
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
    void labelsGoToTheLabelPrinterAndTheDrawerPulseToTheReceiptPrinter() throws Exception {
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
    }

    @Test
    void aPrinterThatDoesNotAnswerFailsWithinSecondsAndIsLogged() throws Exception {
        File log = new File(AppLocal.DATA_FOLDER, "procaisse.log");
        long before = log.length();
        PrinterInfo closed = new PrinterInfo(8, "Fermee", "127.0.0.1:" + freePort(), 1);
        TicketInfo ticket = new TicketInfo();
        ticket.addLine(line("Pizza", 1, 11, 0.1, 8));
        ticket.addLine(line("Pasta", 1, 11, 0.1, 9));

        long start = System.currentTimeMillis();
        new PrinterHelper().printKitchenTickets(ticket, "Sur Place", List.of(closed), ticket.getLines(), null, null, null,
                true, false, false, true, false, null, new Decreaser(dlSales, null, "Ticket cuisine", null, 0), null);
        assertTrue(System.currentTimeMillis() - start < 10000);

        byte[] bytes = Files.readAllBytes(log.toPath());
        String logged = new String(bytes, (int) before, bytes.length - (int) before, "UTF-8");
        assertTrue(logged.contains("Impression impossible sur l'imprimante Fermee (127.0.0.1:"), logged);
        assertEquals(0, (Integer) db.find("SELECT COUNT(*) FROM prints WHERE numero_order = 0 AND type = 'Ticket cuisine'", dr -> dr.getInt(1)));
        // a label print that fails is reported to its caller
        TicketLineInfo line = ticket.getLine(0);
        line.setPrinterLabel(8);
        assertThrows(IOException.class, () -> new PrinterHelper().printLabel(ticket, "PAYEE", List.of(closed), null));

        // a printer that takes the connection but stops reading (its buffer full) fails too
        try (ServerSocket stalled = new ServerSocket()) {
            stalled.setReceiveBufferSize(4096);
            stalled.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            List<TicketLineInfo> big = List.of(line("x".repeat(16 << 20), 1, 1, 0.1, 8));
            PrinterInfo full = new PrinterInfo(8, "Pleine", "127.0.0.1:" + stalled.getLocalPort(), 1);
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new PrinterHelper().printKitchenTickets(ticket, "Sur Place", List.of(full),
                    big, null, null, null, true, false, false, true, false, null, null, null));
        }
    }
}
