/*
 * Close handler of the payment popup. onHidden(builder) reads the popup's result and then calls
 * onHidden(). When result[1] is true, it fills in the ticket's user, cash, discount, status,
 * per-line amounts and payments, saves it, gives the controller a new empty ticket, updates the
 * avoir statuses and passes a clone of the saved ticket to print. Printing, avoir slips, kitchen
 * tickets, labels and the kitchen screens run on one background thread, so the UI is not held up.
 * Whatever the outcome, the basket is redrawn and the popup's events are released.
 */
package com.telvozo.controllers;

import com.telvozo.beans.TicketAvoir;
import com.telvozo.components.base.AppLoaderBuilder;
import com.telvozo.components.interfaces.EventHiddenModal;
import com.telvozo.controllers.displayKitchen.AddOrderInterface;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TicketResto;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.pos.util.PaymentUtils;
import com.telvozo.service.AvoirService;

import fr.brivevio.norm.beans.Duplicata;
import fr.brivevio.norm.beans.EnteteInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;

/**
 * End of the payment popup: a valid payment saves the ticket as paid with its payments, prints the receipt, the avoirs
 * and, if asked, the kitchen tickets, prints the labels, sends the order to the kitchen screens, then starts a new ticket.
 */
class PaymentPopupClosed implements EventHiddenModal {

    final EncaisserListener listener;
    final PopUpPaymentController popup;
    final DataLogicOrder dlOrder;
    /**
     * The indexes used are: 0 the payments, 1 the valid flag, 4 the discount percent, 5 the
     * avoirs, 6 whether to print the kitchen tickets, and 7 the meal tickets.
     */
    Object[] result;

    PaymentPopupClosed(EncaisserListener listener, PopUpPaymentController popup, DataLogicOrder dlOrder) {
        this.listener = listener;
        this.popup = popup;
        this.dlOrder = dlOrder;
    }

    @Override
    public void onHidden() {
        Controller controller = listener.controller;
        // A null result or a false flag, as on cancel, skips straight to the redraw.
        if (result != null && (boolean) result[1]) {
            try {
                AppView app = controller.app;
                DataLogicSales dlSales = controller.dlSales;
                TicketInfo ticket = controller.ticket;
                ticket.setUser(app.getAppUserView().getUser().getUserInfo());
                ticket.setActiveCash(app.getActiveCashIndex());
                ticket.setDiscount((double) result[4]);
                ticket.setTypeDiscount("pourcentage");
                ticket.setStatus("paid");
                for (TicketLineInfo line : ticket.getLines()) {
                    // isNext lines get no amounts.
                    if (!line.isNext()) {
                        // The tax rate is a fraction: with price 12, quantity 2, discount 0.4 and
                        // rate 0.2, the gross is 23.6, HT is 23.6 / 1.2 ≈ 19.67 and the tax is ≈
                        // 3.93.
                        Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht);
                        line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
                    }
                }
                ticket.setPayments(PaymentUtils.getPaymentToSave((List<PaymentInfo>) result[0], ticket));
                // Only call.center "yes" together with type.caisse "client" makes this false.
                boolean serveur = !"yes".equals(app.getProperties().getProperty("call.center")) || !"client".equals(app.getProperties().getProperty("type.caisse"));
                dlSales.saveTicket(ticket, app.getInventoryLocation(), 0, serveur, false, (HashMap<Integer, TicketResto>) result[7]);
                // The sale screen gets an empty ticket as soon as the save succeeds; from here on,
                // the saved ticket is reachable only through the local variable.
                controller.ticket = new TicketInfo();
                PaymentUtils.updateStatusAvoir(dlOrder, (HashMap<Integer, TicketAvoir>) result[5]);
                print(app, dlSales, (TicketInfo) ticket.clone(), (boolean) result[6]);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Erreur lors de l'enregistrement du paiement.", 3000, NPosition.BOTTOM_RIGHT);
                // a ticket not saved stays on the sale screen, to be paid again
                for (TicketLineInfo line : controller.ticket.getLines()) {
                    line.setPaid(false);
                }
            }
        }
        // Runs on every close, paid or not.
        controller.loadPanier();
        listener.mLazyModalPopUpPayment.destroyEvents();
    }

    private void print(AppView app, DataLogicSales dlSales, TicketInfo paid, boolean printKitchen) throws Exception {
        // The receipt header is read on the calling thread, before the background task starts.
        EnteteInfo entete = dlSales.getEnteteByTicket(paid.getId(), true);
        if ("yes".equals(app.getProperties().getProperty("open.drawer"))) {
            popup.openDrawer();
        }
        // A new single-thread executor is created for each payment; shutdown lets the submitted
        // task finish, after which the thread ends.
        ExecutorService printing = Executors.newSingleThreadExecutor();
        printing.execute(() -> {
            // The first print is the original; getNumber() - 1 duplicates follow. A count of 3
            // prints one original and two duplicates, each with a freshly read header and its own
            // impression number.
            if (AppLocal.printerCaisse != null && AppLocal.printerCaisse.getNumber() > 0) {
                PrinterHelper printer = new PrinterHelper();
                printer.printCaisseTickets(paid.getNumero_order(), paid, entete, true, new Decreaser(dlSales, paid.getId(), "TICKET", null, paid.getNumero_order()));
                try {
                    dlSales.saveNbrLines(paid.getId(), printer.getNombreLignesInCammande());
                    for (int i = 0; i < AppLocal.printerCaisse.getNumber() - 1; i++) {
                        EnteteInfo copy = dlSales.getEnteteByTicket(paid.getId(), true);
                        Duplicata d = new Duplicata(paid.getTicketId(), paid.getId(), "Ticket", app.getAppUserView().getUser().getId(), Integer.valueOf(copy.getNumDoc()));
                        long impressionNumber = dlSales.getNumberPrintDuplicata(paid.getId(), "Ticket");
                        d.setImpression_Number(impressionNumber);
                        printer.printRappelTickets(paid.getNumero_order(), paid, copy, impressionNumber, new Decreaser(dlSales, paid.getId(), "DUPLICATA", d, paid.getNumero_order()));
                    }
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }
            // Avoirs are printed when print.avoir is absent or "yes".
            if (app.getProperties().getProperty("print.avoir") == null || "yes".equals(app.getProperties().getProperty("print.avoir"))) {
                AvoirService avoirService = new AvoirService(dlOrder, app);
                for (PaymentInfo payment : paid.getPayments()) {
                    // Only Avoir payments with a negative total create a new avoir, for the
                    // positive amount: a total of -7.5 gives an avoir of 7.5 with the service's
                    // expiry date.
                    if (payment.getName().equals("Avoir") && payment.getTotal() < 0) {
                        new PrinterHelper().printAvoir(-1 * payment.getTotal(), entete,
                                avoirService.addTicketAvoir(-1 * payment.getTotal(), avoirService.getDateExpire(), payment.getName(), paid.getId()),
                                new Decreaser(dlSales, paid.getId(), "Ticket avoir", null, paid.getNumero_order()));
                    }
                }
            }
            if (printKitchen) {
                popup.printKitchen(paid);
            }
            popup.printLabel(paid);
            // Runs last, on the same background thread.
            sendToKitchenScreens(dlSales, paid);
        });
        printing.shutdown();
    }

    // the lines of each kitchen screen's products, as the popup sends the parts of a split payment
    private void sendToKitchenScreens(DataLogicSales dlSales, TicketInfo paid) {
        try {
            // One clone is reused for every screen, so its lines are cleared before each screen is
            // filled.
            TicketInfo toDisplay = (TicketInfo) paid.clone();
            for (PrinterInfo displayKitchen : dlSales.getDisplayKitchens()) {
                toDisplay.getLines().clear();
                for (TicketLineInfo line : paid.getLines()) {
                    // The product is looked up only for lines that are not isNext.
                    ProductInfoExt product = line.isNext() ? null : dlSales.getProductInfoById(line.getProductID());
                    // isNext lines go into every screen's list, so whenever the ticket has one,
                    // every screen's list is non-empty and is sent.
                    if (line.isNext()) {
                        toDisplay.getLines().add(line);
                    } else if (product != null && product.getDisplayKitchen() == displayKitchen.getId()) {
                        line.setListIngredientsIN(dlSales.getIngredientsByProducts(line.getProductID()));
                        toDisplay.getLines().add(line);
                    }
                }
                if (toDisplay.getLines().size() > 0) {
                    AddOrderInterface remote = popup.getRemoteAddOrder(displayKitchen);
                    // Screens without a remote are skipped.
                    if (remote != null) {
                        remote.addOrderKitchen(toDisplay);
                    }
                }
            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    @Override
    public void onHidden(AppLoaderBuilder mBuilder) {
        // The result must be stored before onHidden(), which reads it.
        result = popup.getResult();
        onHidden();
    }
}
