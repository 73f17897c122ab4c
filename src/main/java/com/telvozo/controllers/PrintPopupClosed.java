/*
 * When the ticket-recall popup closes with result[1] true, the chosen ticket's type and lines are
 * copied into a new TicketInfo. That ticket replaces the controller's current ticket, and the
 * basket is redrawn.
 */
package com.telvozo.controllers;

import com.telvozo.components.base.AppLoaderBuilder;
import com.telvozo.components.interfaces.EventHiddenModal;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

/**
 * End of the ticket recall: after "Dupliquer", the lines of the chosen ticket become the lines of a new current ticket.
 */
class PrintPopupClosed implements EventHiddenModal {

    final Controller controller;

    PrintPopupClosed(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onHidden(AppLoaderBuilder mBuilder) {
        Object[] result = ((PopUpPrint) mBuilder.getController()).getResult();
        if ((Boolean) result[1]) {
            TicketInfo duplicated = (TicketInfo) result[0];
            TicketInfo ticket = new TicketInfo();
            ticket.setType(duplicated.getType());
            for (TicketLineInfo line : duplicated.getLines()) {
                // Each copied line is reset to unpaid with zero units paid, so it can be paid
                // again; no other field of the chosen ticket, such as its customer or discount, is
                // carried over.
                TicketLineInfo copy = new TicketLineInfo(line);
                copy.setPaid(false);
                copy.setUnits_paid(0);
                ticket.addLine(copy);
            }
            controller.ticket = ticket;
            controller.loadPanier();
        }
    }
}
