/*
 * Exercises the self-order kiosk through its pages against a seeded catalogue. The setup creates
 * temp files for the card terminal output and the printed receipts, and starts a printer server on
 * a free loopback port. It then starts the app in kiosk mode with a kitchen database, points
 * printer 1 at that server and inserts categories, products, option groups, ingredients and a
 * two-step menu. Before each test, startBorne begins a new order. The tests press buttons by their
 * visible text, found by walking the scene, and check AppLocal.ticketBorne, the labels, the
 * notices, the stored rows and the output files.
 */
package com.telvozo.controllers.borne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.stubs.PrinterStandIn;
import com.telvozo.test.Fx;

import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;

import javax.swing.JLabel;
import javax.swing.JWindow;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The kiosk through its pages: catalogue, options wizard, basket, summary, payment. */
class KioskTest {

    static JRootApp app;
    static Session db;
    /**
     * tpe is the port path given to the card terminal, so it receives what is sent there, and
     * printed receives what the printer server gets.
     */
    static File tpe, printed;
    static PrinterStandIn printer;

    @BeforeAll
    static void start() throws Exception {
        tpe = Files.createTempFile("tpe", ".txt").toFile();
        printed = Files.createTempFile("printer", ".txt").toFile();
        int port;
        // The port is reserved on the loopback address and freed at once, so the printer server
        // can take it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        printer = PrinterStandIn.start(printed, port);
        app = Fx.start(Fx.config("mode.display", "Borne", "payment.cb.tpe.port", tpe.getAbsolutePath(), "kitchen.composite", "yes",
                "kitchendb.hostname", "127.0.0.1", "kitchendb.name", "procaisse_kitchen", "kitchendb.user", "procaisse", "kitchendb.password", "procaisse"));
        DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        db = dlSales.getCurrentSession();
        // Printer 1 is pointed at the server, then reloaded into AppLocal.printerCaisse so the
        // kiosk prints there.
        db.exec("UPDATE printers SET ip = ? WHERE id = 1", "127.0.0.1:" + port);
        AppLocal.printerCaisse = dlSales.getPrinterByID(1);
        // The seed sets Menu Burger at 9.9 with a Plat step (Burger or Salade at 0) and a Dessert
        // step (Cookie at 1). Burger has the Sauces group, with 1 to 2 choices and one free.
        // Salade has the ingredients Tomate and Oignon. Cookie is also an additional product at 2.
        for (String sql : new String[]{
            "INSERT INTO categories (id, name, position) VALUES (1, 'Menus', 1), (2, 'Plats', 2)",
            "INSERT INTO products (id, name, price_sell, tax_category, menu) VALUES (1, 'Menu Burger', 9.9, 2, TRUE)",
            "INSERT INTO products (id, name, price_sell, tax_category, option_free) VALUES (2, 'Burger', 6, 2, 1), (3, 'Salade', 5, 2, 0)",
            "INSERT INTO products (id, name, price_sell, tax_category, additionnal) VALUES (4, 'Cookie', 2, 1, TRUE)",
            "INSERT INTO products_cat (product_id, category_id) VALUES (1, 1), (2, 2), (3, 2)",
            "INSERT INTO supplements (id, name, has_options, min_options, max_options, free_able) VALUES (1, 'Sauces', TRUE, 1, 2, TRUE)",
            "INSERT INTO product_supplements (product_id, supplement_id) VALUES (2, 1)",
            "INSERT INTO supplement_items (id, id_supplement, name, price) VALUES (1, 1, 'Ketchup', 0.5), (2, 1, 'Mayo', 0.8), (3, 0, 'Tomate', 0), (4, 0, 'Oignon', 0)",
            "INSERT INTO product_ingredients (product_id, item_id) VALUES (3, 3), (3, 4)",
            "INSERT INTO cartes (id, product_id, name, index_carte) VALUES (1, 1, 'Plat', 1), (2, 1, 'Dessert', 2)",
            "INSERT INTO carte_products (carte_id, product_id, price) VALUES (1, 2, 0), (1, 3, 0), (2, 4, 1)"}) {
            db.exec(sql);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        printer.close();
    }

    @BeforeEach
    void newOrder() throws Exception {
        // Runs on the FX thread before each test so every test starts from a new, empty order.
        Fx.run(app::startBorne);
    }

    /** The buttons of the page shown, with the texts of their labels (first line of each). */
    static void buttons(Node node, List<Button> found) {
        // Every Button in the tree is collected in visit order. Graphics of labeled nodes are
        // walked too, because they are not among the children of those nodes.
        if (node instanceof Button) {
            found.add((Button) node);
        }
        if (node instanceof Labeled && ((Labeled) node).getGraphic() != null) {
            buttons(((Labeled) node).getGraphic(), found);
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                buttons(child, found);
            }
        }
    }

    static boolean shows(Node node, String text) {
        // Only the first line of the text is compared, ignoring case, so a button showing a name
        // above a price matches on the name.
        if (node instanceof Labeled && ((Labeled) node).getText() != null && ((Labeled) node).getText().split("\n")[0].equalsIgnoreCase(text)) {
            return true;
        }
        if (node instanceof Labeled && ((Labeled) node).getGraphic() != null && shows(((Labeled) node).getGraphic(), text)) {
            return true;
        }
        return node instanceof Parent && ((Parent) node).getChildrenUnmodifiable().stream().anyMatch(child -> shows(child, text));
    }

    static void press(String text) throws Exception {
        // The search and the fire happen in one FX task. The first match in tree order is fired,
        // and when nothing matches the test fails with the missing text.
        Fx.run(() -> {
            List<Button> found = new ArrayList<>();
            buttons(app.getFxPanel().getScene().getRoot(), found);
            // a button showing the text, else the button beside a label showing it (the additional products)
            found.stream().filter(b -> shows(b, text) || b.getParent().getChildrenUnmodifiable().stream()
                    .anyMatch(n -> n instanceof Label && shows(n, text))).findFirst()
                    .orElseThrow(() -> new AssertionError("no button " + text)).fire();
        });
    }

    static String text(String id) throws Exception {
        return Fx.call(() -> ((Label) app.getFxPanel().getScene().lookup("#" + id)).getText());
    }

    static List<String> notices() {
        List<String> texts = new ArrayList<>();
        // Every NotifyWindow still present counts, so a notice from an earlier step can also be in
        // the list.
        for (Window window : Window.getWindows()) {
            if (window instanceof NotifyWindow) {
                texts.add(((JLabel) ((JWindow) window).getContentPane().getComponent(0)).getText().replaceAll("</?html>", ""));
            }
        }
        return texts;
    }

    @Test
    void optionGroupMinimumFreeOptionAndBasketLine() throws Exception {
        press("Plats");
        press("Burger");
        // Going on with no sauce breaks the minimum of 1, so nothing is added.
        press("Suivant");
        assertTrue(notices().contains("merci de sélectionner le nombre minimum des options."));
        assertEquals(0, AppLocal.ticketBorne.getLinesCount());

        press("Ketchup");
        // The second choice reaches the maximum of 2, which ends the wizard without Suivant.
        press("Mayo");
        // the maximum of 2 reached: the line is in the basket, Ketchup as the free option
        TicketLineInfo line = AppLocal.ticketBorne.getLine(0);
        // With one free option, the first choice (Ketchup, 0.5) costs 0 and Mayo keeps its 0.8, so
        // the line costs 6 + 0.8 = 6.8.
        assertEquals(0.0, line.getListSupplements().get(0).getPrice(), 0.001);
        assertEquals(1, line.getListSupplements().get(0).getNumber_free());
        assertEquals(0.8, line.getListSupplements().get(1).getPrice(), 0.001);
        assertEquals(6.8, line.getPrice(), 0.001);
        // The formatted amount holds a non-breaking space, which is replaced before comparing.
        assertEquals("Total : 6,80 €", text("label_total_order").replace('\u00a0', ' '));

        press("Burger");
        // a cancelled edit leaves the options and their prices as they were
        press("Modifier");
        press("Ketchup");
        press("Annuler");
        // After the cancelled edit, "+" makes the quantity 2, giving 2 × 6.8 = 13.6.
        press("+");
        press("Terminer");
        assertEquals(13.6, AppLocal.ticketBorne.getTotal(), 0.001);
        press("Burger");
        press("Supprimer");
        assertEquals(0, AppLocal.ticketBorne.getLinesCount());

        press("Plats");
        press("Salade");
        // The "Sans" button removes the ingredient, which is then stored in the line's ingredient
        // list.
        press("Sans Tomate");
        press("Suivant");
        press("Annuler la commande");
        // Refusing the cancellation keeps the basket as it was.
        press("Non, continuer ma commande");
        assertEquals(1, AppLocal.ticketBorne.getLinesCount());
        assertEquals("Tomate", AppLocal.ticketBorne.getLine(0).getListIngredients().get(0).getNameSupplement());
        press("Annuler la commande");
        press("Oui, annuler");
        assertEquals(0, AppLocal.ticketBorne.getLinesCount());
    }

    @Test
    void returnFromALineDetailThenANewProductThroughTheWizard() throws Exception {
        press("Plats");
        press("Salade");
        press("Suivant");
        press("Salade");
        // From the line's detail, "+" makes 2 × 5 = 10,00, and Retour goes back to the catalogue
        // with the total updated.
        press("+");
        press("Retour");
        assertEquals("Total : 10,00 €", text("label_total_order").replace('\u00a0', ' '));

        press("Plats");
        press("Burger");
        assertEquals("6,00 €", text("price_product").replace('\u00a0', ' '));
        press("Ketchup");
        // Ketchup alone meets the minimum and is the free option, so the Burger line stays at 6
        // and the total becomes 10 + 6 = 16.
        press("Suivant");
        assertEquals(2, AppLocal.ticketBorne.getLinesCount());
        assertEquals(0, AppLocal.ticketBorne.getLine(0).getListSupplements().size());
        assertEquals(10.0, AppLocal.ticketBorne.getLine(0).getValue(), 0.001);
        assertEquals(6.0, AppLocal.ticketBorne.getLine(1).getValue(), 0.001);
        assertEquals("Total : 16,00 €", text("label_total_order").replace('\u00a0', ' '));
        // a plain line's detail shows no options of the product chosen before
        press("Salade");
        assertEquals("", text("options_product"));
    }

    @Test
    void cancelledLineEditKeepsTheLineAndSameChoicesShareALine() throws Exception {
        press("Plats");
        press("Salade");
        press("Suivant");
        assertTrue(AppLocal.ticketBorne.getLine(0).getImage_product() != null);
        press("Salade");
        press("Modifier");
        press("Sans Tomate");
        press("Annuler");
        // The cancelled edit left the ingredient list empty.
        assertEquals(0, AppLocal.ticketBorne.getLine(0).getListIngredients().size());
        press("Modifier");
        press("Sans Tomate");
        press("Suivant");
        press("Terminer");
        assertEquals(1, AppLocal.ticketBorne.getLine(0).getListIngredients().size());
        press("Plats");
        press("Salade");
        press("Suivant");
        press("Plats");
        press("Salade");
        press("Sans Tomate");
        press("Suivant");
        assertEquals(2, AppLocal.ticketBorne.getLinesCount());
        assertEquals(2.0, AppLocal.ticketBorne.getLine(0).getMultiply(), 0.001);

        // menus with other dishes are lines of their own
        for (String dish : new String[]{"Burger", "Salade", "Burger"}) {
            press("Menus");
            press("Menu Burger");
            press(dish);
            press("Suivant");
            press("Cookie");
            press("Suivant");
        }
        assertEquals(4, AppLocal.ticketBorne.getLinesCount());
        assertEquals(2.0, AppLocal.ticketBorne.getLine(2).getMultiply(), 0.001);
        assertEquals("Salade", AppLocal.ticketBorne.getLine(3).getListProducts().get(0).getNameProduct());
    }

    @Test
    void anOrderThatCannotBeSavedSaysSo() throws Exception {
        press("Plats");
        press("Salade");
        press("Suivant");
        press("Commander");
        // "Non merci" turns down the additional products offered before the summary.
        press("Non merci");
        // The save must fail while no people row has the card value 123666. The row is put back in
        // a finally, so later orders can be saved.
        db.exec("UPDATE people SET card = 'x' WHERE card = '123666'");
        try {
            press("Valider ma commande");
        } finally {
            db.exec("UPDATE people SET card = '123666' WHERE card = 'x'");
        }
        assertTrue(notices().contains("Une erreur est survenue, merci de vous adresser au comptoir."));
    }

    @Test
    void menuOrderSavedPendingThenPaidAtTheCounter() throws Exception {
        press("Menus");
        press("Menu Burger");
        press("Burger");
        press("Suivant");
        press("Cookie");
        press("Suivant");
        // 9.9 for the menu plus 1 for the Cookie dessert gives 10.9, and the line lists both
        // chosen products.
        assertEquals(10.9, AppLocal.ticketBorne.getLine(0).getPrice(), 0.001);
        assertEquals(2, AppLocal.ticketBorne.getLine(0).getListProducts().size());

        press("Commander");
        // A Cookie taken when ordering adds a second line at 2, giving 10.9 + 2 = 12.9 and the two
        // rows checked in ticket_lines.
        press("Cookie");
        press("Valider");
        assertEquals(2, Fx.call(() -> ((ListView<?>) app.getFxPanel().getScene().lookup("#list_detail")).getItems().size()));
        press("Valider ma commande");
        String id = AppLocal.ticketBorne.getId();
        // The order stays pending until it is paid at the counter.
        assertEquals("pending", db.find("SELECT status FROM tickets WHERE id = ?", dr -> dr.getString(1), id));
        assertEquals(12.9, (Double) db.find("SELECT total FROM tickets WHERE id = ?", dr -> dr.getDouble(1), id), 0.001);
        assertEquals(2, db.find("SELECT COUNT(*) FROM ticket_lines WHERE ticket_id = ?", dr -> dr.getInt(1), id));
        // Reads the kitchen database directly to find the one order row linked to the ticket id.
        try (Connection kitchen = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/procaisse_kitchen", "procaisse", "procaisse");
                ResultSet rs = kitchen.createStatement().executeQuery("SELECT COUNT(*) FROM orders WHERE ticket_id = '" + id + "'")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }

        press("Payer au comptoir");
        assertEquals("Commande n° " + AppLocal.ticketBorne.getNumero_order(), text("num_order"));
        press("Nouvelle commande");
        assertEquals(0, AppLocal.ticketBorne.getLinesCount());
        // A new order leaves the ticket empty and shows the page with the Commander button again.
        assertTrue(Fx.call(() -> shows(app.getFxPanel().getScene().getRoot(), "Commander")));
    }

    @Test
    void cardPaymentSavesThePaidOrderAndPrintsTheReceipt() throws Exception {
        press("Plats");
        press("Salade");
        press("Suivant");
        press("Commander");
        press("Non merci");
        press("Valider ma commande");
        String id = AppLocal.ticketBorne.getId();
        press("Carte bancaire");

        // Card payment stores the ticket as paid, with a CB payment and one entete row.
        assertEquals("paid", db.find("SELECT status FROM tickets WHERE id = ?", dr -> dr.getString(1), id));
        assertEquals("CB", db.find("SELECT name FROM payments WHERE ticket_id = ?", dr -> dr.getString(1), id));
        assertEquals(1, db.find("SELECT COUNT(*) FROM entete WHERE ticket = ?", dr -> dr.getInt(1), id));
        // The bytes are read as ISO-8859-1 and must contain the request text expected on the
        // terminal port.
        assertTrue(new String(Files.readAllBytes(tpe.toPath()), StandardCharsets.ISO_8859_1).contains("0100000500"));
        String receipt = "";
        // The receipt reaches the file through the printer server, so the file is read again every
        // 50 ms for up to 10 seconds until it names the product.
        for (long end = System.currentTimeMillis() + 10000; !receipt.contains("Salade") && System.currentTimeMillis() < end; Thread.sleep(50)) {
            receipt = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.ISO_8859_1);
        }
        assertTrue(receipt.contains("Salade"));
        // After payment, the kiosk starts a new, empty order.
        assertEquals(0, AppLocal.ticketBorne.getLinesCount());
    }
}
