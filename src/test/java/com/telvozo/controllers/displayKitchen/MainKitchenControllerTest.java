/*
 * Checks the kitchen display screen end to end. A second JVM running this class's main sends two
 * orders over RMI, and the test reads the screen's order table for their rows, styles and click
 * handling. It also checks that orders written to the shared kitchen database are shown until
 * cancelled, and that a wrong database password is logged without writing anything. The app and
 * its order table are started once and shared as static state by both tests. The last step
 * switches the controller's composite flag off.
 */
package com.telvozo.controllers.displayKitchen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.basic.BasicStorage;
import com.telvozo.dao.DataLogicProduct;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.OrderKitchenView;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.test.Fx;

import fr.brivevio.kitchen.services.OrderDetailService;
import fr.brivevio.kitchen.services.OrderService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainKitchenControllerTest {

    /**
     * Key/value pairs for the kitchen database, without its password, so that each start can add
     * its own: the right one in start and a wrong one in the second test.
     */
    static final String[] KITCHEN_DB = {"kitchen.composite", "yes", "kitchendb.hostname", "127.0.0.1", "kitchendb.port", "3306",
        "kitchendb.name", "procaisse_kitchen", "kitchendb.user", "procaisse"};

    static JRootApp app;
    static TableView<OrderKitchenView> table;

    @BeforeAll
    static void start() throws Exception {
        // Exported RMI stubs carry this host name, so the child process in the first test reaches
        // the screen through the loopback address it looks up.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        List<String> settings = new ArrayList<>(List.of(KITCHEN_DB));
        // The mode.display value must open the kitchen screen, or the #table_orders lookup below
        // finds no table.
        settings.addAll(List.of("kitchendb.password", "procaisse", "mode.display", "Ecran cuisine"));
        app = Fx.start(Fx.config(settings.toArray(new String[0])));
        table = Fx.call(() -> (TableView<OrderKitchenView>) app.getFxPanel().getScene().lookup("#table_orders"));
    }

    /** The screen's 10 s refresh outlives these tests: it stops reading the kitchen database, whose settings go with them. */
    @AfterAll
    static void stop() throws Exception {
        Field composite = MainKitchenController.class.getDeclaredField("kitchen_composite");
        composite.setAccessible(true);
        Fx.call(() -> {
            // The controller is reached through the row factory's public controller field, and its
            // private kitchen_composite field is cleared on the FX side through Fx.call, like
            // every other access to the table here.
            composite.set(((MainKitchenController.OrderRowFactory) table.getRowFactory()).controller, false);
            return null;
        });
    }

    /** Another process of the till: sends two orders to the kitchen screen of 127.0.0.1. */
    public static void main(String[] args) throws Exception {
        // One option on the burger, so that the burger's row reads "+ Cheddar" in its options
        // column.
        List<OptionItemOrder> options = new ArrayList<>(List.of(new OptionItemOrder(1, 7, 3, "Cheddar", "Burger", "Burgers", 1, 0.5)));
        TicketLineInfo burger = new TicketLineInfo("Burger", 2, 9.5, null, 0.1, false, new ArrayList<>(), options, new ArrayList<>());
        TicketLineInfo fries = new TicketLineInfo("Frites", 1, 3, null, 0.1, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        // Burger and fries are paid, and the salad is left unpaid, so the first test can compare a
        // plain product cell with the warning cell.
        burger.setPaid(true);
        fries.setPaid(true);
        // One removed ingredient and one menu product, which the screen lists as "Sans Oignons"
        // then "- Eau".
        TicketLineInfo salad = new TicketLineInfo("Salade", 1, 8, null, 0.1, false, new ArrayList<>(List.of(new ItemOrderInfo(1, -1, 4, "Oignons", "Salade", "", 0, "", ""))),
                new ArrayList<>(), new ArrayList<>(List.of(new ProductTicket(2, "Boisson", 9, "Eau", 1, 0, -1, 1, "", "", -1, ""))));
        // Naming.lookup throws if nothing is bound under that name. The exception then leaves main
        // uncaught, the JVM exits non-zero, and the waitFor check in the test fails.
        AddOrderInterface screen = (AddOrderInterface) Naming.lookup("rmi://127.0.0.1/TestRMI");
        screen.addOrderKitchen(ticket(UUID.randomUUID().toString(), "Sur Place", burger, fries));
        screen.addOrderKitchen(ticket(UUID.randomUUID().toString(), "A Emporter", salad));
    }

    /**
     * Builds a dated ticket of the given type and lines, with its private id set by reflection.
     * The caller thus picks the id, which the second test uses to find the order's row and to
     * cancel it.
     */
    static TicketInfo ticket(String id, String type, TicketLineInfo... lines) throws Exception {
        TicketInfo ticket = new TicketInfo();
        Field field = TicketInfo.class.getDeclaredField("id");
        field.setAccessible(true);
        field.set(ticket, id);
        ticket.setType(type);
        ticket.setDate(new Date());
        for (TicketLineInfo line : lines) {
            ticket.addLine(line);
        }
        return ticket;
    }

    /**
     * Returns the table item, not its on-screen row. Each order takes a header row followed by one
     * row per line: here 0 to 2 for the first order and 3 to 4 for the second.
     */
    static OrderKitchenView row(int index) throws Exception {
        return Fx.call(() -> table.getItems().get(index));
    }

    /** The row on screen at the index. */
    static TableRow<?> rowNode(int index) throws Exception {
        return Fx.call(() -> {
            // Lays the table out first, so the rows exist and their indices match the current
            // items. Cells are reused, so a row is matched by getIndex and not by its place in the
            // lookup, and null comes back for an index with no row on screen.
            table.layout();
            for (Node node : table.lookupAll(".table-row-cell")) {
                if (((TableRow<?>) node).getIndex() == index) {
                    return (TableRow<?>) node;
                }
            }
            return null;
        });
    }

    /** The graphic of the product cell of the row at the index. */
    static Node productGraphic(int index) throws Exception {
        TableRow<?> row = rowNode(index);
        // Takes the second cell found in the row as the product cell, which is the one the asserts
        // on the product graphic read.
        return Fx.call(() -> ((TableCell<?, ?>) row.lookupAll(".table-cell").toArray()[1]).getGraphic());
    }

    /** A mouse click on the first cell of the row at the index. */
    static void click(int index) throws Exception {
        TableRow<?> row = rowNode(index);
        Fx.run(() -> {
            Node cell = row.lookupAll(".table-cell").iterator().next();
            // A point 5 pixels inside the cell, in scene coordinates, which are also passed as the
            // screen coordinates.
            Point2D at = cell.localToScene(5, 5);
            for (EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
                // Pressed, released, then clicked, each with the primary button, a click count of
                // 1 and no modifier keys, with stillSincePress true so the event counts as a
                // click.
                Event.fireEvent(cell, new MouseEvent(type, at.getX(), at.getY(), at.getX(), at.getY(), MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, true, null));
            }
        });
    }

    @Test
    void ordersSentOverRmiAreShownAndAClickFinishesOne() throws Exception {
        // Runs this class's main in a fresh JVM with the same java binary and classpath. inheritIO
        // puts its output in this test's output.
        Process till = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                MainKitchenControllerTest.class.getName()).inheritIO().start();
        assertEquals(0, till.waitFor());

        // order 1: its header, "2 x Burger" with its option, "1 x Frites"; order 2 below it
        assertFalse(row(0).getNum_order().isEmpty());
        assertTrue(row(0).getProduct().startsWith("Sur Place - "));
        // The trailing digit follows the paid flag in these rows: 0 for the paid burger and fries,
        // 1 for the unpaid salad and, in the next test, the wrap.
        assertEquals("2 x Burger0", row(1).getProduct());
        assertEquals("+ Cheddar", row(1).getOptions());
        // Only header rows carry the order number.
        assertEquals("", row(1).getNum_order());
        assertEquals("1 x Frites0", row(2).getProduct());
        assertEquals("", row(2).getOptions());
        assertTrue(row(3).getProduct().startsWith("A Emporter - "));
        assertEquals("1 x Salade1", row(4).getProduct());
        assertEquals("Sans Oignons\n- Eau", row(4).getOptions());

        // the rows of each order in its own colour, the header rows bordered
        assertTrue(rowNode(0).getStyleClass().containsAll(List.of("bg-white", "top_border", "border_89d3d6")));
        assertTrue(rowNode(2).getStyleClass().contains("bg-white"));
        assertFalse(rowNode(2).getStyleClass().contains("top_border"));
        assertTrue(rowNode(3).getStyleClass().containsAll(List.of("bg-ebeff2", "top_border")));
        assertTrue(rowNode(4).getStyleClass().contains("bg-ebeff2"));
        assertFalse(rowNode(4).getStyleClass().contains("bg-white"));
        // a line not paid carries the warning next to its text, a paid one its text alone
        assertEquals("1 x Salade", ((Text) ((GridPane) productGraphic(4)).getChildren().get(0)).getText());
        assertEquals("2 x Burger", ((Text) productGraphic(1)).getText());

        // a click on a line of an order does nothing, on its header row it finishes the order
        click(1);
        assertFalse(row(0).getFinished());
        click(0);
        // The header click finishes every row of the first order, and the finished colour replaces
        // the order's own background on those rows alone.
        assertTrue(row(0).getFinished() && row(2).getFinished());
        assertFalse(row(3).getFinished());
        assertTrue(rowNode(0).getStyleClass().containsAll(List.of("bg_1bbc9b", "top_border")));
        assertTrue(rowNode(1).getStyleClass().contains("bg_1bbc9b"));
        assertFalse(rowNode(1).getStyleClass().contains("bg-white"));
        assertTrue(rowNode(3).getStyleClass().contains("bg-ebeff2"));
        assertFalse(rowNode(3).getStyleClass().contains("bg_1bbc9b"));
    }

    @Test
    void compositeOrdersComeFromTheKitchenDatabaseUntilCancelled() throws Exception {
        DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        DataLogicProduct dlProduct = (DataLogicProduct) app.getBean("com.telvozo.dao.DataLogicProduct");
        String id = UUID.randomUUID().toString();
        // Writes a one-line takeaway order to the kitchen database through the order service, and
        // loadOrders then reads it back on the FX side.
        new OrderDetailService(dlSales, dlProduct).sendOrderToKitchen(ticket(id, "A Emporter",
                new TicketLineInfo("Wrap " + id, 1, 7, null, 0.1, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>())), false);
        MainKitchenController screen = ((MainKitchenController.OrderRowFactory) table.getRowFactory()).controller;
        Fx.run(screen::loadOrders);
        // The order id is part of the product name, so this match can only hit the new order's
        // line. Its index is above 0 because its header row comes before it.
        int index = Fx.call(() -> table.getItems().stream().map(OrderKitchenView::getProduct).toList().indexOf("1 x Wrap " + id + "1"));
        assertTrue(index > 0);
        assertTrue(row(index - 1).getProduct().startsWith("A Emporter - "));

        OrderService.getInstance().cancelOrder(id);
        Fx.run(screen::loadOrders);
        assertFalse(Fx.call(() -> table.getItems().stream().anyMatch(r -> r.getProduct().contains(id))));

        // a wrong password: logged and told, nothing written, the POS goes on
        File log = new File(AppLocal.DATA_FOLDER, "procaisse.log");
        // The log's length before the restart marks where the new text begins, so the assert only
        // reads what this failed connection wrote.
        long before = log.length();
        List<String> settings = new ArrayList<>(List.of(KITCHEN_DB));
        settings.addAll(List.of("kitchendb.password", "wrong"));
        Fx.start(Fx.config(settings.toArray(new String[0])));
        try {
            String other_id = UUID.randomUUID().toString();
            new OrderDetailService(dlSales, dlProduct).sendOrderToKitchen(ticket(other_id, "Sur Place",
                    new TicketLineInfo("Wrap " + other_id, 1, 7, null, 0.1, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>())), true);
            // Cancelling with the wrong password must return normally, like the send above.
            OrderService.getInstance().cancelOrder(id);
            byte[] logged = Files.readAllBytes(log.toPath());
            assertTrue(new String(logged, (int) before, logged.length - (int) before).contains("Access denied"));
            // Opens a separate connection with the right password to count rows for other_id,
            // which must be zero.
            try (Connection con = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/procaisse_kitchen", "procaisse", "procaisse");
                    ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM orders WHERE ticket_id = '" + other_id + "'")) {
                rs.next();
                assertEquals(0, rs.getInt(1));
            }
        } finally {
            // Puts the first app back under APP_ROOT_INSTANCE after the second start, so code
            // reading it afterwards finds the app that owns the table.
            BasicStorage.setObject("APP_ROOT_INSTANCE", app);
        }
    }
}
