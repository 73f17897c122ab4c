/*
 * initialize reads the data bean and shows the total of AppLocal.ticketBorne, which must be set
 * before. payCard sends that total to the card terminal, saves the ticket as paid with one card
 * payment, prints the customer receipt and restarts the kiosk. payComptoir switches to the page
 * that shows the order number for payment at the counter.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.TPEAndBipper;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.qrcode.QrCodeHelper;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;

import javax.swing.JFrame;

/**
 * Kiosk page of the payment of a pending order: by card at the kiosk's terminal, or at the counter.
 */
public class PaymentOrdercontroller {

    @FXML
    Label total_order_label;

    private JRootApp m_App;
    private DataLogicSales dlSales;

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_App = app;
        // The sales bean is looked up by its class name and cast.
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        total_order_label.setText("Total : " + AppLocal.ticketBorne.printTotal());
    }

    // card: the amount goes to the terminal of payment.cb.tpe.port, then the order is saved paid and its receipt printed
    public void payCard() {
        String port = m_App.getProperties().getProperty("payment.cb.tpe.port");
        // Without a configured terminal port the customer is told to pay at the counter and the
        // page stays as it is.
        if (port == null) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Le paiement par carte n'est pas disponible, merci de payer au comptoir.",
                    3000, NPosition.CENTER);
            return;
        }
        TicketInfo ticket = AppLocal.ticketBorne;
        try {
            // If the terminal throws BasicException, the payments and status below are never set,
            // so the ticket is neither marked paid nor saved.
            new TPEAndBipper(port).initAndSend(ticket.getTotal());
            List<PaymentInfo> payments = new ArrayList<>();
            // The single card payment is given the ticket total for both amounts.
            payments.add(new PaymentInfo("CB", ticket.getTotal(), ticket.getTotal()));
            ticket.setPayments(payments);
            // The "paid" status is what DataLogicItems.loadOrderIdsNotSynchronized filters on, so
            // the saved ticket becomes due for the statistics upload.
            ticket.setStatus("paid");
            dlSales.saveTicket(ticket, m_App.getInventoryLocation(), 0, true, true, null);
        } catch (BasicException ex) {
            // A failure of the terminal or of the save is logged, the customer is sent to the
            // counter and the kiosk is not restarted.
            LogToFile.log("sever", ex.getMessage(), ex);
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est survenue, merci de vous adresser au comptoir.",
                    3000, NPosition.CENTER);
            return;
        }
        // Printing has its own try, so a printer error is only logged and the paid order still
        // ends with a kiosk restart.
        try {
            // The receipt carries the ticket's header read from the database and a QR code built
            // from the order with "borne".
            new PrinterHelper().printTicketBorneCustomer(ticket, dlSales.getEnteteByTicket(ticket.getId(), true), 1L,
                    QrCodeHelper.orderToImageQrCode(ticket, "borne"), null);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
        // Returns the kiosk to a fresh order for the next customer.
        m_App.startBorne();
    }

    public void payComptoir() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/payment_message_comptoir.fxml"));
            Parent rootNode = loader.load();
            MessageComptoirController controller = loader.getController();
            // The message page is sized to the whole screen.
            Scene messageScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            messageScene.getStylesheets().add("/styles/styles.css");
            messageScene.getStylesheets().add("/styles/app.css");
            // Called after load so the injected label exists; this also starts the page's
            // 10-second timer.
            controller.initialize(m_App);
            m_App.getFxPanel().setScene(messageScene);
        } catch (Exception ex) {
            // Any failure is logged and the payment page stays shown.
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }
}
