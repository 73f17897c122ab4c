/*
 * Handles the Divers button: it opens the miscellaneous-line popup with the list of taxes and
 * stores the builder and its close handler on the controller.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.base.AppLoaderBuilder;
import com.telvozo.pos.util.LogToFile;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * "Divers" button: a line of free name, price, quantity and VAT.
 */
class DiversListener implements EventHandler<ActionEvent> {

    final Controller controller;

    DiversListener(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void handle(ActionEvent event) {
        try {
            // The close handler is set on the controller before the popup is shown, so it is in
            // place whenever the popup closes.
            controller.mActionEventPopUpDivers = new DiversPopupClosed(this);
            controller.mLazyModalPopUpDivers = new AppLoaderBuilder("/fxml/popUp_divers.fxml", "Divers", controller.btn_divers.getScene().getWindow())
                    .show(controller.mActionEventPopUpDivers, controller.dlSales.getTaxes());
        } catch (IOException | BasicException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }
}
