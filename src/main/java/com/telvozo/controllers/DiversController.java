/*
 * init loads the tax list passed as the first argument into the combo and selects its last tax.
 * valider parses price and quantity, fills the result and closes the stage; a bad number keeps the
 * popup open with a notice. annuler closes it with the result left null.
 */
package com.telvozo.controllers;

import com.telvozo.components.interfaces.RootController;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.TaxInfo;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import javax.swing.JFrame;

/**
 * Popup of the "Divers" line: result = {TaxInfo, Double price, String name, Double quantity, Boolean isNew}.
 */
public class DiversController implements RootController {

    @FXML
    TextField name, price, quantity;
    @FXML
    ComboBox<TaxInfo> taxes;

    private Stage stage;
    private Object[] result;

    public void valider() {
        try {
            // Commas are accepted as decimal marks: "2,50" parses as 2.5; an empty field throws
            // NumberFormatException.
            double priceProduct = Double.parseDouble(price.getText().replace(',', '.'));
            double quantityProduct = Double.parseDouble(quantity.getText().replace(',', '.'));
            // The tax is whatever the combo holds, and the name is taken as typed.
            result = new Object[]{taxes.getValue(), priceProduct, name.getText(), quantityProduct, true};
            stage.close();
        } catch (NumberFormatException ex) {
            // The stage stays open so the cashier can correct the values.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Prix ou quantité invalide.", 1500, NPosition.BOTTOM_RIGHT);
        }
    }

    public void annuler() {
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }

    @Override
    public void init(Stage mStage) {
        stage = mStage;
    }

    @Override
    public void init(Stage mStage, Object object) {
        // The single argument is wrapped so it reaches the varargs init, where it must be the tax
        // list.
        init(mStage, new Object[]{object});
    }

    @Override
    public void init(Stage mStage, Object... objects) {
        stage = mStage;
        // The combo shows each tax by its name, and a null tax as an empty string.
        taxes.setConverter(new StringConverter<TaxInfo>() {
            @Override
            public String toString(TaxInfo tax) {
                return tax == null ? "" : tax.getName();
            }

            @Override
            public TaxInfo fromString(String text) {
                // Only toString is given a meaning; converting text back always gives null.
                return null;
            }
        });
        // The cast is unchecked: objects[0] must be a List of TaxInfo, or a ClassCastException
        // comes when an element is used.
        taxes.getItems().setAll((List<TaxInfo>) objects[0]);
        // The last tax of the list is preselected; an empty list leaves nothing selected.
        taxes.getSelectionModel().selectLast();
    }
}
