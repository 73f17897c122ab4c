package com.telvozo.controllers;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * "Trajet" button: the travel time from the restaurant to the customer's address.
 */
class TrajetUpdater implements EventHandler<ActionEvent> {

    final Controller controller;

    TrajetUpdater(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void handle(ActionEvent event) {
        // the task asks off the FX thread and writes its text into a button off the scene; the FX thread shows it
        TrajetUpdater call = new TrajetUpdater(new Controller());
        call.controller.address = controller.address;
        call.controller.client = controller.client;
        // A button outside any scene, so the task may set its text from the worker thread.
        call.controller.btn_trajet = new Button();
        new Thread(() -> {
            new TrajetDurationTask(call).run();
            // An empty text leaves the shown button unchanged, and the shown button is set on the
            // FX thread only.
            if (!call.controller.btn_trajet.getText().isEmpty()) {
                Platform.runLater(() -> controller.btn_trajet.setText(call.controller.btn_trajet.getText()));
            }
        }).start();
    }
}
