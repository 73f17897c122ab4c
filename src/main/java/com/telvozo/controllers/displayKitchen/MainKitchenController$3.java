package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.ticket.OrderKitchenView;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// the cells of the product column: the text with the warning of a line not paid
class MainKitchenController$3 implements Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>> {

    @Override
    public TableCell<OrderKitchenView, String> call(TableColumn<OrderKitchenView, String> column) {
        return new MainKitchenControllerClosure3x3(this);
    }
}
