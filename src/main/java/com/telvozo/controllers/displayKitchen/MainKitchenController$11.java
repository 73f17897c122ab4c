package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.ticket.TicketInfo;

import javafx.application.Platform;

// the screen's RMI object: an order received from a till or the kiosk is added and shown
class MainKitchenController$11 implements AddOrderInterface {

    final MainKitchenController controller;

    MainKitchenController$11(MainKitchenController controller) {
        this.controller = controller;
    }

    @Override
    public void addOrderKitchen(TicketInfo ticket) {
        controller.orders.add(ticket);
        Platform.runLater(new MainKitchenControllerClosure11x6(this));
    }
}
