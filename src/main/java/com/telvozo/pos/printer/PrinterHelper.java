/*
 * Turns tickets into ESC/POS byte streams and pushes them over TCP to network printers. Each
 * public print method builds its bytes with the nested Escpos builder, through receipt, the
 * kitchen helpers or its own code. It then hands them to print, which sends them and records the
 * print through the Decreaser only when sending succeeded. printLabel calls send itself and lets
 * its IOException out. nombreLignesInCammande is instance state rewritten by every receipt built,
 * so its getter reports the last one.
 */
package com.telvozo.pos.printer;

import com.telvozo.beans.TicketAvoir;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.LogToFile;

import fr.brivevio.norm.beans.EnteteInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Builds the text of every ticket of the POS (receipt, duplicata, avoir, kitchen, label, receipt without detail, kiosk
 * receipt) and sends it as ESC/POS to the network printer "ip" (port 9100) or "ip:port" of each PrinterInfo.
 * A printer that does not answer fails within seconds: the print is logged and dropped.
 */
public class PrinterHelper {

    /**
     * Characters per printed line: cols pads to it, sep draws it, and the tax table's columns add
     * up to it (10+10+11+11).
     */
    private static final int WIDTH = 42;
    private static final int PORT = 9100;
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int WRITE_TIMEOUT = 5000;
    /**
     * Text encoding matching the WPC1252 code page that the Escpos constructor selects on the
     * printer. Characters it cannot map come out as '?'.
     */
    private static final Charset CHARSET = Charset.forName("windows-1252");
    /**
     * One daemon thread shared by all sends, so a pending watchdog never keeps the JVM alive. It
     * only closes sockets whose write overran.
     */
    private static final ScheduledExecutorService WATCHDOG = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    /**
     * Count of detailed lines in the last receipt built. receipt resets and refills it, and the
     * getter reads it back after printing.
     */
    private int nombreLignesInCammande;

    public int getNombreLignesInCammande() {
        return nombreLignesInCammande;
    }

    /**
     * Receipt of a first print: impressionNumber 0 means no DUPLICATA banner, and an unpaid ticket
     * gets the NOTE banner instead.
     */
    public void printCaisseTickets(int numOrder, TicketInfo ticket, EnteteInfo entete, boolean paid, Decreaser decreaser) {
        print(AppLocal.printerCaisse, receipt(numOrder, ticket, entete, 0, paid, -1, null).bytes(), decreaser);
    }

    /**
     * An impressionNumber above 0 prints the DUPLICATA banner with that number; payment lines
     * follow the ticket's own paid flag.
     */
    public void printRappelTickets(int numOrder, TicketInfo ticket, EnteteInfo entete, long impressionNumber, Decreaser decreaser) {
        print(AppLocal.printerCaisse, receipt(numOrder, ticket, entete, impressionNumber, ticket.isPaid(), -1, null).bytes(), decreaser);
    }

    /**
     * Receipt without detail: the cover count replaces the lines. A negative couvert would print
     * the full detail instead.
     */
    public void printTikcetSansDetail(TicketInfo ticket, EnteteInfo entete, Decreaser decreaser, int couvert) {
        print(AppLocal.printerCaisse, receipt(ticket.getNumero_order(), ticket, entete, 0, ticket.isPaid(), couvert, null).bytes(), decreaser);
    }

    public void printTicketBorneCustomer(TicketInfo ticket, EnteteInfo entete, long copies, BufferedImage qrCode, Decreaser decreaser) {
        // The bytes are built once and sent copies times, and each copy that reaches the printer
        // is recorded separately.
        byte[] data = receipt(ticket.getNumero_order(), ticket, entete, 0, ticket.isPaid(), -1, qrCode).bytes();
        for (long i = 0; i < copies; i++) {
            print(AppLocal.printerCaisse, data, decreaser);
        }
    }

    public void printAvoir(double amount, EnteteInfo entete, TicketAvoir avoir, Decreaser decreaser) {
        Escpos t = new Escpos();
        company(t, entete);
        // Reverse-video, double-size title; each style is switched back off before returning to
        // left alignment.
        t.center().reverse(true).big(true).line(" AVOIR ").big(false).reverse(false).left();
        t.sep();
        t.bold(true).cols("Montant", money(amount)).bold(false);
        if (avoir != null) {
            if (avoir.getExpirationDate() != null) {
                t.line("Valable jusqu'au " + Formats.DATE.formatValue(avoir.getExpirationDate()));
            }
            // A barcode is printed only for a non-empty code.
            if (avoir.getBarCode() != null && !avoir.getBarCode().isEmpty()) {
                t.center().barcode(avoir.getBarCode()).left();
            }
        }
        if (entete != null) {
            t.line("Ticket d'origine n° " + entete.getNumDoc());
        }
        t.line(date(new Date()));
        footer(t, entete);
        print(AppLocal.printerCaisse, t.cut().bytes(), decreaser);
    }

    public void printKitchenTickets(TicketInfo ticket, String type, List<PrinterInfo> printers, List<TicketLineInfo> productToSend,
            List<TicketLineInfo> productSpLater, List<TicketLineInfo> productEMP, List<TicketLineInfo> productEmpLater,
            boolean displayQuantity, boolean printFond, boolean isSeparate, boolean displayNumOrder, boolean displayNameServeur,
            String message, Decreaser decreaser, List<OptionItemOrder> optionsToPrint) {
        // No printer list means nothing is printed or recorded.
        if (printers == null) {
            return;
        }
        for (PrinterInfo printer : printers) {
            if (printer == null) {
                continue;
            }
            // the lines sent now, then the take-away and the later ones, each on a ticket of its own
            String[] titles = {type, "A Emporter", "Sur Place - plus tard", "A Emporter - plus tard"};
            // The order must match titles: the list at index i is printed under titles[i].
            List<List<TicketLineInfo>> sections = Arrays.asList(productToSend, productEMP, productSpLater, productEmpLater);
            for (int i = 0; i < titles.length; i++) {
                Escpos t = new Escpos();
                kitchenHeader(t, ticket, titles[i], printFond, displayNumOrder, displayNameServeur);
                if (message != null) {
                    t.bold(true).line(message).bold(false);
                }
                // Compared by identity, so equal-looking options on different lines are tracked
                // apart. A fresh set is made for each section.
                Set<OptionItemOrder> shown = Collections.newSetFromMap(new IdentityHashMap<>());
                int count = kitchenLines(t, sections.get(i), printer.getId(), displayQuantity, isSeparate, shown);
                // Options for this printer that no printed line showed are added once, to the
                // first section only. getPrinter is compared by value with the printer id.
                if (i == 0 && optionsToPrint != null) {
                    for (OptionItemOrder option : optionsToPrint) {
                        if (option.getPrinter() == printer.getId() && !shown.contains(option)) {
                            t.big(true).line("1 x " + option.getNameSupplement()).big(false);
                            if (option.getNameProduct() != null) {
                                t.line("   (" + option.getNameProduct() + ")");
                            }
                            count++;
                        }
                    }
                }
                // A section with nothing for this printer produces no ticket and no record.
                if (count > 0) {
                    t.sep();
                    // The Decreaser records once per ticket sent, so one kitchen order can be
                    // recorded several times.
                    print(printer, t.cut().bytes(), decreaser);
                }
            }
        }
    }

    public void printKitchenTicketCanceld(TicketInfo ticket, List<PrinterInfo> printers, List<TicketLineInfo> productToSend,
            boolean displayNumOrder, boolean displayNameServeur, Decreaser decreaser) {
        if (printers == null) {
            return;
        }
        for (PrinterInfo printer : printers) {
            if (printer == null) {
                continue;
            }
            Escpos t = new Escpos();
            // Cancellation tickets always show quantities, and each option on its own line.
            t.center().reverse(true).big(true).line(" ANNULATION ").reverse(false).big(false).left();
            kitchenHeader(t, ticket, ticket.getType(), false, displayNumOrder, displayNameServeur);
            if (kitchenLines(t, productToSend, printer.getId(), true, true, Collections.newSetFromMap(new IdentityHashMap<>())) > 0) {
                t.sep();
                print(printer, t.cut().bytes(), decreaser);
            }
        }
    }

    public void printLabel(TicketInfo ticket, String status, List<PrinterInfo> printersLabel, Decreaser decreaser) throws IOException {
        if (printersLabel == null) {
            return;
        }
        // A first pass counts the label lines so each label can show its rank, e.g. three label
        // lines print 1/3, 2/3 and 3/3.
        int total = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext() && line.isLabel()) {
                total++;
            }
        }
        int index = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (line.isNext() || !line.isLabel()) {
                continue;
            }
            index++;
            // A label goes only to the printer whose id equals the line's label printer. With no
            // match, the line still uses up its rank.
            for (PrinterInfo printer : printersLabel) {
                if (printer == null || printer.getId() != line.getPrinterLabel()) {
                    continue;
                }
                Escpos t = new Escpos();
                t.bold(true).cols("N° " + orderNumber(ticket), index + "/" + total).bold(false);
                if (ticket.getType() != null) {
                    t.line(ticket.getType());
                }
                t.big(true).line(line.printMultiply() + " x " + line.getNameProduct()).big(false);
                String ingredients = line.getIngredientsInclus();
                if (!ingredients.isEmpty()) {
                    t.line(ingredients);
                }
                for (OptionItemOrder option : of(line.getListSupplements())) {
                    t.line(" + " + option.getNameSupplement());
                }
                t.cols(date(ticket.getDate() != null ? ticket.getDate() : new Date()), status);
                // Uses send rather than print: a failure leaves the method as IOException, and the
                // remaining labels are not printed.
                send(printer, t.cut().bytes());
                if (decreaser != null) {
                    decreaser.record();
                }
            }
        }
    }

    public void openCashDrawer(PrinterInfo printer) {
        Escpos t = new Escpos();
        // ESC p pulse to the cash drawer on connector pin 2. It is sent with no Decreaser, so
        // nothing is recorded; a null printer falls back to the till printer.
        t.raw(0x1B, 0x70, 0x00, 0x19, 0xFA);
        print(printer != null ? printer : AppLocal.printerCaisse, t.bytes(), null);
    }

    // ---------------------------------------------------------------- receipts

    /** The receipt; couvert >= 0 prints it without detail (the covers instead of the lines). */
    private Escpos receipt(int numOrder, TicketInfo ticket, EnteteInfo entete, long impressionNumber, boolean paid, int couvert, BufferedImage qrCode) {
        Escpos t = new Escpos();
        company(t, entete);
        // A duplicate banner takes precedence over the unpaid NOTE banner.
        if (impressionNumber > 0) {
            t.center().reverse(true).big(true).line(" DUPLICATA n° " + impressionNumber + " ").big(false).reverse(false).left();
        } else if (!paid) {
            t.center().bold(true).line("NOTE - NE VAUT PAS TICKET").bold(false).left();
        }
        t.sep();
        // When the till prefix is present, it is written directly before the number with no
        // separator.
        t.bold(true).line("Commande n° " + (ticket.getCaisse() != null ? ticket.getCaisse() : "") + numOrder).bold(false);
        orderInfo(t, ticket);
        t.sep();

        // Reset before each receipt; with couvert >= 0 it stays 0.
        nombreLignesInCammande = 0;
        if (couvert >= 0) {
            // With couvert 0 only the total is printed. For example, a total of 60.00 over 4
            // covers adds "Soit 15,00 € par couvert".
            t.cols(couvert + " couvert(s)", money(ticket.getTotal()));
            if (couvert > 0) {
                t.line("Soit " + money(ticket.getTotal() / couvert) + " par couvert");
            }
        } else {
            // Lines marked next are course separators and are neither printed nor counted.
            for (TicketLineInfo line : ticket.getLines()) {
                if (line.isNext()) {
                    continue;
                }
                nombreLignesInCammande++;
                t.cols(line.printMultiply() + " x " + line.getNameProduct(), money(line.getValue()));
                if (line.isMenu()) {
                    for (ProductTicket product : of(line.getListProducts())) {
                        t.line("   " + product.getNameProduct());
                    }
                }
                for (OptionItemOrder option : of(line.getListSupplements())) {
                    t.line("   + " + option.getNameSupplement());
                }
                for (ItemOrderInfo ingredient : of(line.getListIngredients())) {
                    t.line("   Sans " + ingredient.getNameSupplement());
                }
            }
        }
        t.sep();

        double sum = ticket.getSumTotal();
        double total = ticket.getTotal();
        // Sub-total and discount appear only when the two totals differ by more than half a cent.
        // The discount shown is total minus sum, negative for a reduction, and it shows its rate
        // only for a percentage discount.
        if (Math.abs(sum - total) > 0.005) {
            t.cols("Sous-total", money(sum));
            t.cols("Remise" + ("pourcentage".equals(ticket.getTypeDiscount()) ? " " + Formats.DOUBLE.formatValue(ticket.getDiscount()) + " %" : ""),
                    money(total - sum));
        }
        t.bold(true).tall(true).cols("TOTAL TTC", money(total)).tall(false).bold(false);
        t.line(pad("TVA", 10) + padLeft("HT", 10) + padLeft("TVA", 11) + padLeft("TTC", 11));
        for (TaxLineInfo tax : ticket.getTaxes()) {
            double ttc = tax.getSumTTC();
            // The net amount is recovered from the gross one, e.g. rate 0.10 and TTC 11.00 give HT
            // 10.00 and TVA 1.00.
            double ht = ttc / (1 + tax.getRate());
            t.line(pad(Formats.DOUBLE.formatValue(tax.getRate() * 100) + " %", 10) + padLeft(amount(ht), 10)
                    + padLeft(amount(ttc - ht), 11) + padLeft(amount(ttc), 11));
        }

        // Payments are listed only on a paid receipt.
        if (paid && ticket.getPayments() != null && !ticket.getPayments().isEmpty()) {
            t.sep();
            for (PaymentInfo payment : ticket.getPayments()) {
                t.cols(payment.getName(), money(payment.getPaid()));
                // Change is printed when more than half a cent was handed over beyond the part
                // due, e.g. 20.00 paid on 17.50 gives Rendu 2,50.
                if (payment.getPaid() - payment.getTotal() > 0.005) {
                    t.cols("Rendu", money(payment.getPaid() - payment.getTotal()));
                }
            }
        }
        if (qrCode != null) {
            t.sep();
            if (!paid) {
                t.center().bold(true).line("A régler au comptoir").bold(false);
            }
            t.center().image(qrCode).left();
        }
        if (entete != null) {
            t.sep();
            t.line(entete.getTypeOperation() + " n° " + entete.getNumDoc());
            // Without detail, the line count comes from the ticket; otherwise it comes from the
            // lines just printed.
            t.line("Nombre de lignes : " + (couvert >= 0 ? ticket.getLinesCount() : nombreLignesInCammande));
            // The print being made is counted, one above the count stored in the header.
            t.line("Impression n° " + (entete.getNbPrint() + 1));
            if (entete.getSignature() != null && !entete.getSignature().isEmpty()) {
                t.line("Signature : " + entete.getSignature());
            }
            t.line("Version : " + entete.getVersionSoft());
        }
        footer(t, entete);
        return t.cut();
    }

    private void company(Escpos t, EnteteInfo entete) {
        t.center();
        // The header's own text wins over the global header when both exist.
        String header = entete != null && entete.getHeader() != null ? entete.getHeader() : AppLocal.header;
        if (header != null && !header.isEmpty()) {
            t.line(header);
        }
        if (entete != null) {
            if (entete.getCompany() != null && !entete.getCompany().isEmpty()) {
                t.bold(true).big(true).line(entete.getCompany()).big(false).bold(false);
            }
            t.lineIf(entete.getAddress());
            t.lineIf(join(entete.getZipCode(), entete.getCity()));
            t.lineIf(entete.getCountry());
            t.lineIf(label("SIRET : ", entete.getSiret()));
            t.lineIf(label("NAF : ", entete.getCodeNAF()));
            t.lineIf(label("TVA intra : ", entete.getTvaIntra()));
        }
        t.left();
    }

    private void footer(Escpos t, EnteteInfo entete) {
        String footer = entete != null && entete.getFootr() != null ? entete.getFootr() : AppLocal.footer;
        if (footer != null && !footer.isEmpty()) {
            t.center().line(footer).left();
        }
    }

    private void orderInfo(Escpos t, TicketInfo ticket) {
        t.lineIf(ticket.getType());
        t.line(date(ticket.getDate() != null ? ticket.getDate() : new Date()));
        if (ticket.getUser() != null) {
            t.line("Serveur : " + ticket.getUser().getName());
        }
        // An idTable of -1 means no table, even when a table object is set.
        if (ticket.getIdTable() != -1 && ticket.getTable() != null) {
            t.line("Table " + ticket.getTable().getNumber());
        }
        t.lineIf(label("Bipper : ", ticket.getBipper()));
        // A linked customer's name wins over the free-text name.
        t.lineIf(label("Client : ", ticket.getCustomer() != null ? ticket.getCustomer().getName() : ticket.getName_customer()));
    }

    // ---------------------------------------------------------------- kitchen

    private void kitchenHeader(Escpos t, TicketInfo ticket, String title, boolean printFond, boolean displayNumOrder, boolean displayNameServeur) {
        // printFond turns on reverse video for the order number and title. The big(false) and
        // reverse(false) that follow reset both.
        t.center().reverse(printFond).big(true);
        if (displayNumOrder) {
            t.line(" N° " + orderNumber(ticket) + " ");
        }
        if (title != null) {
            t.line(" " + title + " ");
        }
        t.big(false).reverse(false).left();
        t.line(date(new Date()));
        if (displayNameServeur && ticket.getUser() != null) {
            t.line("Serveur : " + ticket.getUser().getName());
        }
        if (ticket.getIdTable() != -1 && ticket.getTable() != null) {
            t.big(true).line("Table " + ticket.getTable().getNumber()).big(false);
        }
        t.lineIf(label("Bipper : ", ticket.getBipper()));
        t.sep();
    }

    /** The lines of one kitchen printer; "next" lines separate the courses. Returns the count of lines printed. */
    private int kitchenLines(Escpos t, List<TicketLineInfo> lines, int printerId, boolean displayQuantity, boolean isSeparate,
            Set<OptionItemOrder> shown) {
        int count = 0;
        boolean suite = false;
        if (lines == null) {
            return 0;
        }
        for (TicketLineInfo line : lines) {
            if (line.isNext()) {
                // A separator only counts after something was printed; the SUITE banner is then
                // written before the next printed line. Separators at the start or at the end
                // print nothing.
                suite = count > 0;
                continue;
            }
            List<String> products = new ArrayList<>();
            if (line.isMenu()) {
                for (ProductTicket product : of(line.getListProducts())) {
                    if (product.getPrinterID() == printerId) {
                        products.add(product.getNameProduct());
                    }
                }
            }
            // A line is kept when it is sent to this printer itself or when any of its menu
            // products are.
            if (line.getPrinterID() != printerId && products.isEmpty()) {
                continue;
            }
            if (suite) {
                t.center().line("------- SUITE -------").left();
                suite = false;
            }
            count++;
            // without the quantity, a line of 2 comes out twice
            boolean whole = line.getMultiply() == Math.rint(line.getMultiply());
            // A quantity of 1.5 is not whole, so it prints once with its quantity even when
            // quantities are hidden. count still rises once per line, not once per repeat.
            int repeat = !displayQuantity && whole ? (int) line.getMultiply() : 1;
            String name = (displayQuantity || !whole ? line.printMultiply() + " x " : "") + line.getNameProduct();
            for (int i = 0; i < repeat; i++) {
                t.bold(true).big(true).line(name).big(false).bold(false);
                for (String product : products) {
                    t.bold(true).line("  > " + product).bold(false);
                }
                for (ItemOrderInfo ingredient : of(line.getListIngredients())) {
                    t.line("  SANS " + ingredient.getNameSupplement());
                }
                List<String> options = new ArrayList<>();
                for (OptionItemOrder option : of(line.getListSupplements())) {
                    // Options with no printer (0 or less) follow their line to every printer; the
                    // others go only to their own printer.
                    if (option.getPrinter() <= 0 || option.getPrinter() == printerId) {
                        options.add(option.getNameSupplement());
                        shown.add(option);
                    }
                }
                // isSeparate puts each option on its own line; otherwise they share one
                // comma-separated line.
                if (isSeparate) {
                    for (String option : options) {
                        t.line("  + " + option);
                    }
                } else if (!options.isEmpty()) {
                    t.line("  + " + String.join(", ", options));
                }
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- sending

    private boolean print(PrinterInfo printer, byte[] data, Decreaser decreaser) {
        // The print is recorded only after every byte was written. A failure is logged with the
        // printer's name and address, and the print is dropped.
        try {
            send(printer, data);
            if (decreaser != null) {
                decreaser.record();
            }
            return true;
        } catch (IOException ex) {
            LogToFile.log("sever", "Impression impossible sur l'imprimante " + (printer != null ? printer.getName() + " (" + printer.getIp() + ")" : "non configurée"), ex);
            return false;
        }
    }

    private static void send(PrinterInfo printer, byte[] data) throws IOException {
        // A missing printer or a blank address is reported as IOException, so callers log it like
        // a network failure.
        if (printer == null || printer.getIp() == null || printer.getIp().trim().isEmpty()) {
            throw new IOException("Imprimante non configurée");
        }
        String host = printer.getIp().trim();
        int port = PORT;
        // A colon after the first character splits host and port, e.g. "printer:9101" gives host
        // "printer" and port 9101. Without one, port 9100 is used.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1).trim());
            host = host.substring(0, colon);
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            // The read timeout does not bound writes, hence the watchdog below.
            socket.setSoTimeout(WRITE_TIMEOUT);
            // a printer that stops reading: closing the socket ends the blocked write
            ScheduledFuture<?> stop = WATCHDOG.schedule(() -> {
                socket.close();
                return null;
            }, WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            // Cancelled only once the data was flushed; the socket itself closes when the try
            // block ends.
            stop.cancel(false);
        }
    }

    // ---------------------------------------------------------------- text

    private static String orderNumber(TicketInfo ticket) {
        // A kitchen number of -1 means none, so the till order number is shown instead.
        return String.valueOf(ticket.getNum_order_kitchen() != -1 ? ticket.getNum_order_kitchen() : ticket.getNumero_order());
    }

    private static <T> List<T> of(List<T> list) {
        return list != null ? list : Collections.emptyList();
    }

    private static String date(Date date) {
        // SimpleDateFormat is not thread-safe, so each call builds its own.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date);
    }

    private static String money(double value) {
        // Currency formats may put no-break or narrow no-break spaces in amounts; these become
        // plain spaces so they print as spaces.
        return Formats.CURRENCY.formatValue(value).replace('\u202F', ' ').replace('\u00A0', ' ');
    }

    private static String amount(double value) {
        return Formats.DOUBLE.formatValue(value);
    }

    private static String label(String label, String value) {
        // Returns null for a missing value, so lineIf skips the whole labelled line.
        return value == null || value.isEmpty() ? null : label + value;
    }

    private static String join(String a, String b) {
        // Either part may be null: a zip code alone gives the zip without a trailing space, and
        // both null give null.
        String text = ((a != null ? a : "") + " " + (b != null ? b : "")).trim();
        return text.isEmpty() ? null : text;
    }

    private static String pad(String text, int width) {
        // Never truncates: text at or over width comes back unchanged.
        return text.length() >= width ? text : text + " ".repeat(width - text.length());
    }

    private static String padLeft(String text, int width) {
        return text.length() >= width ? text : " ".repeat(width - text.length()) + text;
    }

    /** ESC/POS commands and text (code page WPC1252). */
    private static class Escpos {

        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Escpos() {
            // ESC @ resets the printer, then ESC t 16 selects the WPC1252 code page that CHARSET
            // encodes for.
            raw(0x1B, 0x40, 0x1B, 0x74, 16);
        }

        Escpos raw(int... bytes) {
            for (int b : bytes) {
                out.write(b);
            }
            return this;
        }

        Escpos line(String text) {
            // The same space replacement as money, applied to all text.
            out.writeBytes(text.replace('\u202F', ' ').replace('\u00A0', ' ').getBytes(CHARSET));
            out.write('\n');
            return this;
        }

        Escpos lineIf(String text) {
            return text == null || text.isEmpty() ? this : line(text);
        }

        Escpos cols(String left, String right) {
            // The left text is cut to room and padded. A 7-character amount leaves room 34, so
            // left (34) + space + right fills exactly 42. A right text of 42 characters or more
            // leaves room below 0 and an empty left.
            int room = WIDTH - right.length() - 1;
            if (left.length() > room) {
                left = left.substring(0, Math.max(room, 0));
            }
            return line(pad(left, room) + " " + right);
        }

        Escpos sep() {
            return line("-".repeat(WIDTH));
        }

        Escpos left() {
            return raw(0x1B, 0x61, 0);
        }

        Escpos center() {
            return raw(0x1B, 0x61, 1);
        }

        Escpos bold(boolean on) {
            return raw(0x1B, 0x45, on ? 1 : 0);
        }

        Escpos big(boolean on) {
            // GS ! sets the whole character-size byte, and 0x11 doubles width and height. Because
            // tall writes the same command, big(false) also ends tall and vice versa.
            return raw(0x1D, 0x21, on ? 0x11 : 0);
        }

        Escpos tall(boolean on) {
            // 0x01 doubles only the height.
            return raw(0x1D, 0x21, on ? 0x01 : 0);
        }

        Escpos reverse(boolean on) {
            // GS B prints white text on black.
            return raw(0x1D, 0x42, on ? 1 : 0);
        }

        /** CODE128 barcode with its text under it. */
        Escpos barcode(String code) {
            byte[] data = ("{B" + code).getBytes(CHARSET);
            // GS h 80 sets the bar height, GS H 2 puts the readable text below, and GS k 73
            // selects CODE128 with a one-byte length. "{B" at the start of the data selects code
            // set B.
            raw(0x1D, 0x68, 80, 0x1D, 0x48, 2, 0x1D, 0x6B, 73, data.length);
            out.writeBytes(data);
            return line("");
        }

        /** Raster bit image (GS v 0): a dot is black where the picture is dark. */
        Escpos image(BufferedImage image) {
            // Bytes per row: a 100 px wide image gives 13 bytes, with the 4 extra bits on the
            // right left white.
            int width = (image.getWidth() + 7) / 8;
            int height = image.getHeight();
            // GS v 0 in normal mode, followed by the width in bytes and the height in dots, each
            // low byte first.
            raw(0x1D, 0x76, 0x30, 0, width & 0xFF, width >> 8, height & 0xFF, height >> 8);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int px = x * 8 + bit;
                        if (px < image.getWidth()) {
                            int rgb = image.getRGB(px, y);
                            // Plain average of R, G and B; a value under 128 prints a dot, with
                            // the leftmost pixel in the most significant bit.
                            int lum = ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3;
                            if (lum < 128) {
                                b |= 0x80 >> bit;
                            }
                        }
                    }
                    out.write(b);
                }
            }
            return line("");
        }

        Escpos cut() {
            // Two line feeds, then GS V 66 3 feeds the paper and makes a partial cut.
            return raw('\n', '\n', 0x1D, 0x56, 66, 3);
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
