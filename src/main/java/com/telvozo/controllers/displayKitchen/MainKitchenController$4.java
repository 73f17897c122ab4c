package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.ticket.OrderKitchenView;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// the cells of the number and options columns
class MainKitchenController$4 implements Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>> {

    @Override
    public TableCell<OrderKitchenView, String> call(TableColumn<OrderKitchenView, String> column) {
        return new MainKitchenControllerClosure4x4(this);
    }
}
