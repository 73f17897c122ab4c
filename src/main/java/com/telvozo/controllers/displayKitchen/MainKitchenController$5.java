package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.ticket.OrderKitchenView;

import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

// the rows of the kitchen screen, styled by their order's state
class MainKitchenController$5 implements Callback<TableView<OrderKitchenView>, TableRow<OrderKitchenView>> {

    final MainKitchenController controller;

    MainKitchenController$5(MainKitchenController controller) {
        this.controller = controller;
    }

    @Override
    public TableRow<OrderKitchenView> call(TableView<OrderKitchenView> table) {
        return new MainKitchenControllerClosure5x5(this);
    }
}
