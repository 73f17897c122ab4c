package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.OrderKitchenView;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import fr.brivevio.kitchen.services.OrderService;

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

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * The kitchen screen (mode.display "Ecran cuisine"): the orders sent by the tills and the kiosk over RMI
 * ("TestRMI"), and with kitchen.composite the open orders of the kitchen database. A click on an order marks it finished.
 */
public class MainKitchenController {

    private static final String WHITE = "#FFFFFF";
    private static final String GREY = "#EBEFF2";

    @FXML
    TableView<OrderKitchenView> table_orders;
    @FXML
    TableColumn<OrderKitchenView, String> col_num;
    @FXML
    TableColumn<OrderKitchenView, String> col_product;
    @FXML
    TableColumn<OrderKitchenView, String> col_options;

    final List<TicketInfo> orders = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> finished = new HashSet<>();
    private boolean kitchen_composite;
    private AddOrderInterface addOrder;

    public void init(AppView app) throws RemoteException {
        kitchen_composite = "yes".equals(app.getProperties().getProperty("kitchen.composite"));
        col_num.setCellValueFactory(new PropertyValueFactory<>("num_order"));
        col_num.setCellFactory(new MainKitchenController$4());
        col_product.setCellValueFactory(new PropertyValueFactory<>("product"));
        col_product.setCellFactory(new MainKitchenController$3());
        col_options.setCellValueFactory(new PropertyValueFactory<>("options"));
        col_options.setCellFactory(new MainKitchenController$4());
        table_orders.setRowFactory(new MainKitchenController$5(this));
        loadOrders();
        new Timer(true).schedule(new MainKitchenController$2(this), 10000, 10000);

        addOrder = new MainKitchenController$11(this);
        Registry registry;
        try {
            registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
        } catch (ExportException ex) {
            // a registry runs already on this machine
            registry = LocateRegistry.getRegistry(Registry.REGISTRY_PORT);
        }
        registry.rebind("TestRMI", UnicastRemoteObject.exportObject(addOrder, 0));
    }

    // the rows of the orders, each order in the other background colour than the one above it
    public void loadOrders() {
        List<OrderKitchenView> rows = new ArrayList<>();
        synchronized (orders) {
            for (int i = 0; i < orders.size(); i++) {
                TicketInfo ticket = orders.get(i);
                String id = "rmi-" + i;
                rows.add(new OrderKitchenView(id, (ticket.getCaisse() != null ? ticket.getCaisse() : "") + ticket.getNumero_order(),
                        ticket.getType() + " - " + new SimpleDateFormat("HH:mm").format(ticket.getDate()) + "0", "", false, null));
                for (TicketLineInfo line : ticket.getLines()) {
                    if (!line.isNext()) {
                        rows.add(new OrderKitchenView(id, "", OrderKitchenView.product(line) + (line.isPaid() ? "0" : "1"), OrderKitchenView.options(line), false, null));
                    }
                }
            }
        }
        if (kitchen_composite) {
            rows.addAll(OrderService.getInstance().findOpenOrders());
        }
        List<OrderKitchenView> items = new ArrayList<>();
        String color = GREY;
        for (OrderKitchenView row : rows) {
            if (!row.getNum_order().isEmpty()) {
                color = WHITE.equals(color) ? GREY : WHITE;
            }
            items.add(new OrderKitchenView(row.getId_order(), row.getNum_order(), row.getProduct(), row.getOptions(), finished.contains(row.getId_order()), color));
        }
        table_orders.setItems(FXCollections.observableArrayList(items));
    }

    public String getBackgroundRow(String color) {
        return GREY.equals(color) ? "bg-ebeff2" : "bg-white";
    }

    // a click on the header row of an order marks the order finished
    public void finishOrder() {
        OrderKitchenView row = table_orders.getSelectionModel().getSelectedItem();
        if (row != null && !row.getNum_order().isEmpty()) {
            finished.add(row.getId_order());
            loadOrders();
        }
    }
}
