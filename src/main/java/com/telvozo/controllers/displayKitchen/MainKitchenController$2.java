package com.telvozo.controllers.displayKitchen;

import java.util.TimerTask;

import javafx.application.Platform;

// the periodic refresh of the kitchen screen
class MainKitchenController$2 extends TimerTask {

    final MainKitchenController controller;

    MainKitchenController$2(MainKitchenController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Platform.runLater(new MainKitchenControllerClosure2x2(this));
    }
}
