/*
 * Reacts to the "divers" modal being hidden by taking its controller's result and, when that
 * result marks a new item, adding a ticket line to the owning controller's ticket and reloading
 * the basket. onHidden(AppLoaderBuilder) fetches the result and then delegates to onHidden(),
 * which always releases the modal's events afterwards.
 */
package com.telvozo.controllers;

import com.telvozo.components.base.AppLoaderBuilder;
import com.telvozo.components.interfaces.EventHiddenModal;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.util.ArrayList;

class DiversPopupClosed implements EventHiddenModal {

    Object[] result;
    final DiversListener listener;

    DiversPopupClosed(DiversListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHidden() {
        // Reads the slots by position: tax info, price, name, quantity and the new-item flag; a
        // null or shorter array skips adding a line.
        if (result != null && result.length >= 5) {
            TaxInfo taxe = (TaxInfo) result[0];
            double priceProduct = (double) result[1];
            double quantity = (double) result[3];
            String nameProdut = (String) result[2];
            boolean isNew = (boolean) result[4];
            if (isNew) {
                // The controller's choice and product lists are replaced with empty lists before
                // the line is built from them.
                listener.controller.listChoiceSupplement = new ArrayList<>();
                listener.controller.listChoiceIngredient = new ArrayList<>();
                listener.controller.listProducts = new ArrayList<>();

                TicketLineInfo line = new TicketLineInfo(nameProdut, quantity, priceProduct, taxe, taxe.getRate(), true, listener.controller.listChoiceIngredient, listener.controller.listChoiceSupplement, listener.controller.listProducts);
                listener.controller.ticket.addLine(line);
                listener.controller.loadPanier();
            }

        }
        // Runs whether or not a line was added, so the modal's event handlers are released and the
        // event field cleared on every close.
        listener.controller.mLazyModalPopUpDivers.destroyEvents();
        listener.controller.mActionEventPopUpDivers = null;
    }

    @Override
    public void onHidden(AppLoaderBuilder mBuilder) {
        // Without a builder or controller, result keeps its earlier value, which is null on first
        // use.
        if (mBuilder != null && mBuilder.getController() != null) {
            DiversController mController = (DiversController) mBuilder.getController();
            result = mController.getResult();
        }
        onHidden();
    }

}
