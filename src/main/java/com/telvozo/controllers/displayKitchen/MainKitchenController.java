/*
 * Shows kitchen orders in a JavaFX table. Tickets pushed in over RMI are kept in a synchronized
 * list, merged with the open orders from OrderService when kitchen.composite is "yes", and turned
 * into table rows again on every refresh. init sets up the cell and row factories, loads the rows
 * once and starts a daemon timer that every 10 s queues a reload on the FX thread. It then exports
 * an OrderReceiver and binds it as "TestRMI" in the registry on the default port. Each order
 * becomes a header row (non-empty number) followed by its product rows (empty number), all sharing
 * one id; OrderRow turns the finished flag and colour of each row into style classes.
 */
package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.OrderKitchenView;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import fr.brivevio.kitchen.services.OrderService;

import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

/**
 * The kitchen screen (mode.display "Ecran cuisine"): the orders sent by the tills and the kiosk over RMI
 * ("TestRMI"), and with kitchen.composite the open orders of the kitchen database. A click on an order marks it finished.
 */
public class MainKitchenController {

    /**
     * These two values are only tokens for the alternating row colour; getBackgroundRow maps them
     * to the style classes that OrderRow applies.
     */
    private static final String WHITE = "#FFFFFF";
    private static final String GREY = "#EBEFF2";

    /**
     * Injected by FXML, so init can only run after the view has been loaded.
     */
    @FXML
    TableView<OrderKitchenView> table_orders;
    @FXML
    TableColumn<OrderKitchenView, String> col_num;
    @FXML
    TableColumn<OrderKitchenView, String> col_product;
    @FXML
    TableColumn<OrderKitchenView, String> col_options;

    /**
     * Written from RMI threads by OrderReceiver and read by loadOrders. The list is synchronized
     * for single calls, but loadOrders still takes its lock while it iterates.
     */
    final List<TicketInfo> orders = Collections.synchronizedList(new ArrayList<>());
    /**
     * Ids of the orders marked finished. The "rmi-" ids come from a list position, so an entry
     * matches whichever order sits at that position.
     */
    private final Set<String> finished = new HashSet<>();
    private boolean kitchen_composite;
    private AddOrderInterface addOrder;

    public void init(AppView app) throws RemoteException {
        // Only the exact value "yes" turns the merge on; a missing property gives null, which
        // fails equals without throwing.
        kitchen_composite = "yes".equals(app.getProperties().getProperty("kitchen.composite"));
        col_num.setCellValueFactory(new PropertyValueFactory<>("num_order"));
        col_num.setCellFactory(new TextCellFactory());
        col_product.setCellValueFactory(new PropertyValueFactory<>("product"));
        col_product.setCellFactory(new ProductCellFactory());
        col_options.setCellValueFactory(new PropertyValueFactory<>("options"));
        col_options.setCellFactory(new TextCellFactory());
        // The row factory keeps this controller so that each row can call getBackgroundRow.
        table_orders.setRowFactory(new OrderRowFactory(this));
        // Loads before the timer and the RMI binding, so the table is filled right away.
        loadOrders();
        // A daemon timer does not keep the JVM alive. The first run comes after 10000 ms and then
        // repeats every 10000 ms.
        new Timer(true).schedule(new RefreshTask(this), 10000, 10000);

        addOrder = new OrderReceiver(this);
        Registry registry;
        try {
            // createRegistry throws ExportException when the port is already in use. getRegistry
            // then returns a stub for the registry that is already running.
            registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
        } catch (ExportException ex) {
            // a registry runs already on this machine
            registry = LocateRegistry.getRegistry(Registry.REGISTRY_PORT);
        }
        // rebind replaces any object already bound as "TestRMI". Export port 0 lets the system
        // pick a free port for the remote object.
        registry.rebind("TestRMI", UnicastRemoteObject.exportObject(addOrder, 0));
    }

    // the rows of the orders, each order in the other background colour than the one above it
    public void loadOrders() {
        // All rows are collected first and handed to the table in a single setItems call at the
        // end.
        List<OrderKitchenView> rows = new ArrayList<>();
        // Holding the list's lock stops an RMI thread from adding a ticket while this loop
        // iterates.
        synchronized (orders) {
            for (int i = 0; i < orders.size(); i++) {
                TicketInfo ticket = orders.get(i);
                // The id is derived from the index, for example "rmi-0" for the first ticket
                // received; every row of that ticket carries it.
                String id = "rmi-" + i;
                // Builds the header row. num_order is the till prefix (or "") plus the order
                // number, so till "C1" with order 12 gives "C112". product is the type, " - ", the
                // HH:mm time and a trailing "0", which ProductCell strips off as its no-warning
                // flag.
                rows.add(new OrderKitchenView(id, (ticket.getCaisse() != null ? ticket.getCaisse() : "") + ticket.getNumero_order(),
                        ticket.getType() + " - " + new SimpleDateFormat("HH:mm").format(ticket.getDate()) + "0", "", false, null));
                for (TicketLineInfo line : ticket.getLines()) {
                    // Lines flagged next get no row on the kitchen screen.
                    if (!line.isNext()) {
                        // The last character is a flag for ProductCell: "0" for a paid line, "1"
                        // for an unpaid one, which shows the warning icon.
                        rows.add(new OrderKitchenView(id, "", OrderKitchenView.product(line) + (line.isPaid() ? "0" : "1"), OrderKitchenView.options(line), false, null));
                    }
                }
            }
        }
        if (kitchen_composite) {
            // Database orders go after the RMI ones, each with its own id, colour and finished
            // state computed below.
            rows.addAll(OrderService.getInstance().findOpenOrders());
        }
        List<OrderKitchenView> items = new ArrayList<>();
        // Starts on GREY so that the first header row flips the colour to WHITE.
        String color = GREY;
        for (OrderKitchenView row : rows) {
            // The colour flips only on header rows, so product rows keep their order's colour. For
            // orders A then B: A and its lines are white, B and its lines are grey.
            if (!row.getNum_order().isEmpty()) {
                color = WHITE.equals(color) ? GREY : WHITE;
            }
            // Every row is rebuilt to set its colour and its finished flag. Because the flag is
            // looked up by id, the product rows of a finished order are finished too.
            items.add(new OrderKitchenView(row.getId_order(), row.getNum_order(), row.getProduct(), row.getOptions(), finished.contains(row.getId_order()), color));
        }
        table_orders.setItems(FXCollections.observableArrayList(items));
    }

    /**
     * Any colour other than GREY, null included, maps to "bg-white".
     */
    public String getBackgroundRow(String color) {
        return GREY.equals(color) ? "bg-ebeff2" : "bg-white";
    }

    // a click on the header row of an order marks the order finished
    public void finishOrder() {
        // Works on the current selection. Product rows have an empty number, so clicking them does
        // nothing.
        OrderKitchenView row = table_orders.getSelectionModel().getSelectedItem();
        if (row != null && !row.getNum_order().isEmpty()) {
            // Adding an id that is already in the set changes nothing, but the table still
            // reloads.
            finished.add(row.getId_order());
            loadOrders();
        }
    }

    // the periodic refresh of the kitchen screen
    static class RefreshTask extends TimerTask {

        final MainKitchenController controller;

        RefreshTask(MainKitchenController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            // run executes on the timer's thread, and the table may only be changed on the FX
            // thread, hence runLater.
            Platform.runLater(new TimedRefresh(this));
        }
    }

    static class TimedRefresh implements Runnable {
        final RefreshTask task;

        TimedRefresh(RefreshTask task) {
            this.task = task;
        }

        @Override
        public void run() {

            this.task.controller.loadOrders();

        }

    }

    // the cells of the product column: the text with the warning of a line not paid
    static class ProductCellFactory implements Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>> {

        @Override
        public TableCell<OrderKitchenView, String> call(TableColumn<OrderKitchenView, String> column) {
            return new ProductCell(this);
        }
    }

    static class ProductCell extends TableCell<OrderKitchenView, String> {

        ProductCell(ProductCellFactory factory) {
            this.factory = factory;
        }

        final ProductCellFactory factory;

        @Override
        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused for other items, so each update either sets a new graphic or clears
            // it.
            if (item != null && !empty) {

                // The last character flags a print warning, the rest is the text to display
                String item_display = "";
                // With a single character, nothing is displayed and that character is the flag.
                // Longer items split, for example "Frites1" into "Frites" and "1".
                String item_print = item;
                if (item.length() > 1) {
                    item_display = item.substring(0, item.length() - 1);
                    item_print = item.substring(item.length() - 1, item.length());
                }

                // Only "1" shows the icon; "0" or any other character gives plain text.
                boolean print_warning = item_print.equals("1");

                if (print_warning) {
                    try {
                        // Loads the icon from the classpath at 30x30, without preserving the ratio
                        // and without smoothing.
                        Image img_logo = new Image(getClass().getResource("/com/telvozo/images/warning_print.png").toURI().toString(), 30, 30, false, false);
                        Label label_print = new Label();
                        label_print.setGraphic(new ImageView(img_logo));

                        GridPane pane = new GridPane();
                        pane.setAlignment(Pos.CENTER);

                        Text text = new Text(item_display);
                        text.setStyle("-fx-padding: 5px 30px 5px 5px;" + "-fx-text-alignment:center;");
                        // The wrap width follows the column width minus 35 px, so long text wraps
                        // instead of spilling past the column.
                        text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(35));

                        pane.add(text, 0, 0);
                        pane.add(label_print, 1, 0);

                        setGraphic(pane);
                    } catch (URISyntaxException ex) {
                        com.telvozo.pos.util.LogToFile.log("sever", ex.getMessage(), ex);
                    }
                } else {
                    Text text = new Text(item_display);
                    text.setStyle("-fx-padding: 5px 30px 5px 5px;" + "-fx-text-alignment:center;");
                    text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(35));
                    setGraphic(text);
                }

            } else {
                // An empty or null item clears the graphic left over from the cell's previous
                // item.
                setGraphic(null);
            }
        }
    }

    // the cells of the number and options columns
    static class TextCellFactory implements Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>> {

        @Override
        public TableCell<OrderKitchenView, String> call(TableColumn<OrderKitchenView, String> column) {
            return new TextCell(this);
        }
    }

    static class TextCell extends TableCell<OrderKitchenView, String> {

        TextCell(TextCellFactory factory) {
            this.factory = factory;
        }

        final TextCellFactory factory;

        @Override
        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (item != null && !empty) {

                Text text = new Text(item);
                text.setStyle("-fx-padding: 5px 30px 5px 5px;" + "-fx-text-alignment:center;");
                text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(35));
                setGraphic(text);

            } else {
                setGraphic(null);
            }
        }
    }

    // the rows of the kitchen screen, styled by their order's state
    static class OrderRowFactory implements Callback<TableView<OrderKitchenView>, TableRow<OrderKitchenView>> {

        final MainKitchenController controller;

        OrderRowFactory(MainKitchenController controller) {
            this.controller = controller;
        }

        @Override
        public TableRow<OrderKitchenView> call(TableView<OrderKitchenView> table) {
            return new OrderRow(this);
        }
    }

    static class OrderRow extends TableRow<OrderKitchenView> {

        OrderRow(OrderRowFactory factory) {
            this.factory = factory;
        }

        final OrderRowFactory factory;

        @Override
        public void updateItem(OrderKitchenView item, boolean empty) {
            // Rows are reused for other items, so the background classes are stripped first and
            // then re-added to match the new item's state.
            super.updateItem(item, empty);

                setStyle("");

            int nb_bg_white = 0;
            int nb_bg_ebeff2 = 0;


            // The occurrences are counted because remove(Object) drops only one occurrence at a
            // time. Looping by count clears any duplicates.
            for (String styleClas : getStyleClass()) {
                    if (styleClas.equalsIgnoreCase("bg-white")) {
                        nb_bg_white++;
                    }

            }
            for (String styleClas : getStyleClass()) {
                if (styleClas.equalsIgnoreCase("bg-ebeff2")) {
                    nb_bg_ebeff2++;
                }
            }
            for (int i = 0; i < nb_bg_white; i++) {
                getStyleClass().remove("bg-white");
            }
            for (int i = 0; i < nb_bg_ebeff2; i++) {
                getStyleClass().remove("bg-ebeff2");
            }

            if (item != null) {
                super.setStyle("");

                // There are four cases: a finished header, an open header, a product line of a
                // finished order and a product line of an open order.
                if (!item.getNum_order().isEmpty() && item.getFinished()) { //commande fini
                    if (getStyleClass().contains("border-0")) {
                        getStyleClass().remove("border-0");
                    }

                    if (!getStyleClass().contains("border_89d3d6"))
                        getStyleClass().add("border_89d3d6");
                    if (!getStyleClass().contains("bg_1bbc9b"))
                        getStyleClass().add("bg_1bbc9b");
                    if (!getStyleClass().contains("top_border"))
                        getStyleClass().add("top_border");

                } else if (!item.getNum_order().isEmpty() && !item.getFinished()) { //commande en cours
                    // An open header loses the finished background, keeps the border and top
                    // border, and takes its order's colour class.
                    if (getStyleClass().contains("bg_1bbc9b")) {
                        getStyleClass().remove("bg_1bbc9b");
                    }
                    if (getStyleClass().contains("border-0")) {
                        getStyleClass().remove("border-0");
                    }

                    if (!getStyleClass().contains("border_89d3d6"))
                        getStyleClass().add("border_89d3d6");
                    if (!getStyleClass().contains("top_border"))
                        getStyleClass().add("top_border");
                    if (!getStyleClass().contains(factory.controller.getBackgroundRow(item.getColor())))
                        getStyleClass().add(factory.controller.getBackgroundRow(item.getColor()));

                } else if (item.getNum_order().isEmpty() && item.getFinished()) { //ligne prodduit de la commande fini
                    // A product line of a finished order loses the borders and colour classes and
                    // takes only the finished background.
                    if (getStyleClass().contains("top_border")) {
                        getStyleClass().remove("top_border");
                    }
                    if (getStyleClass().contains("border_89d3d6")) {
                        getStyleClass().remove("border_89d3d6");
                    }
                    if (getStyleClass().contains("bg-ebeff2")) {
                        getStyleClass().remove("bg-ebeff2");
                    }
                    if (getStyleClass().contains("bg-white")) {
                        getStyleClass().remove("bg-white");
                    }
                    if (getStyleClass().contains("border-0")) {
                        getStyleClass().remove("border-0");
                    }

                    if (!getStyleClass().contains("bg_1bbc9b"))
                        getStyleClass().add("bg_1bbc9b");
                } else { //ligne produit de l le commande pas fini
                    if (getStyleClass().contains("top_border")) {
                        getStyleClass().remove("top_border");
                    }

                    if (getStyleClass().contains("border_89d3d6")) {
                        getStyleClass().remove("border_89d3d6");
                    }
                    if (getStyleClass().contains("bg_1bbc9b")) {
                        getStyleClass().remove("bg_1bbc9b");
                    }
                    if (getStyleClass().contains("border-0")) {
                        getStyleClass().remove("border-0");
                    }


                    if (!getStyleClass().contains(factory.controller.getBackgroundRow(item.getColor())))
                        getStyleClass().add(factory.controller.getBackgroundRow(item.getColor()));

                    getStyleClass().add(factory.controller.getBackgroundRow(item.getColor()));
                }

            } else {
                // An empty row is reset to a plain white row with border-0.
                if (getStyleClass().contains("bg-ebeff2"))
                    getStyleClass().remove("bg-ebeff2");
                if (getStyleClass().contains("top_border")) {
                    getStyleClass().remove("top_border");
                }
                if (getStyleClass().contains("border_89d3d6")) {
                    getStyleClass().remove("border_89d3d6");
                }
                if (getStyleClass().contains("bg_1bbc9b")) {
                    getStyleClass().remove("bg_1bbc9b");
                }

                if (!getStyleClass().contains("bg-white"))
                    getStyleClass().add("bg-white");

                if (!getStyleClass().contains("border-0"))
                    getStyleClass().add("border-0");
            }
        }
    }

    // the screen's RMI object: an order received from a till or the kiosk is added and shown
    static class OrderReceiver implements AddOrderInterface {

        final MainKitchenController controller;

        OrderReceiver(MainKitchenController controller) {
            this.controller = controller;
        }

        @Override
        public void addOrderKitchen(TicketInfo ticket) {
            controller.orders.add(ticket);
            Platform.runLater(new ReceivedOrderRefresh(this));
        }
    }

    static class ReceivedOrderRefresh implements Runnable {
        final OrderReceiver receiver;

        ReceivedOrderRefresh(OrderReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public void run() {

            this.receiver.controller.loadOrders();

        }
    }
}
