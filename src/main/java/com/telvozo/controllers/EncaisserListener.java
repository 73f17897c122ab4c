/*
 * Handles the Encaisser button. It refuses a ticket with no unpaid lines, builds the payment
 * popup, hands it the ticket, its total, the data beans and the payment.separe setting, and shows
 * it with a PaymentPopupClosed that completes the sale. The builder is kept in a field so the
 * close handler can release its events.
 */
package com.telvozo.controllers;

import com.telvozo.components.base.AppLoaderBuilder;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.LogToFile;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import javax.swing.JFrame;

/**
 * "Encaisser" button: the payment popup of the current ticket (split by line with payment.separe=yes).
 */
class EncaisserListener implements EventHandler<ActionEvent> {

    final Controller controller;
    AppLoaderBuilder mLazyModalPopUpPayment;

    EncaisserListener(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void handle(ActionEvent event) {
        // Zero unpaid lines, whether the ticket has no lines or every line is paid, stops here
        // with a warning shown for 1.5 seconds.
        if (controller.ticket.getLinesNotPaidCount() == 0) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Le ticket est vide.", 1500, NPosition.BOTTOM_RIGHT);
            return;
        }
        try {
            DataLogicOrder dlOrder = (DataLogicOrder) controller.app.getBean("com.telvozo.dao.DataLogicOrder");
            boolean separe = "yes".equals(controller.app.getProperties().getProperty("payment.separe"));
            if (controller.ticket.getType() == null) {
                // A ticket with no type is paid as "Sur Place".
                controller.ticket.setType("Sur Place");
            }
            mLazyModalPopUpPayment = new AppLoaderBuilder("/fxml/popUp_payment.fxml", "Encaissement", controller.panier.getScene().getWindow());
            PopUpPaymentController popup = (PopUpPaymentController) mLazyModalPopUpPayment.getController();
            // Both init calls run before show, so the popup has its stage and its data when it
            // appears.
            popup.init(mLazyModalPopUpPayment.getStage());
            popup.init(controller.app, separe, controller.ticket.getTotal(), null, controller.dlSales, controller.panier.getScene(), controller.ticket,
                    true, false, dlOrder, true);
            mLazyModalPopUpPayment.show(new PaymentPopupClosed(this, popup, dlOrder));
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }
}
