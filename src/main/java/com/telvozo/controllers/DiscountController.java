/*
 * Drives a keypad popup where the user enters a discount either as a percentage or as an amount in
 * the shop currency. The init methods store the stage and any passed type, order total and current
 * discount, then initializer builds the three-slot result array, shows the active mode and
 * pre-fills a previous discount. The digit, point and back handlers edit the discount label's text
 * directly, and selectPrercent and selectSomme switch the mode and swap the two buttons' style
 * classes. Valider checks the text against the mode's limit, then either fills result and closes
 * the stage or shows an error notification and stays open.
 */
package com.telvozo.controllers;

import com.telvozo.components.interfaces.RootController;
import com.telvozo.format.Formats;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import javax.swing.JFrame;

public class DiscountController implements RootController {

    private Stage stage;
    private double discountReturn;
    /**
     * Holds the discount value, the type string and a confirmation flag; the flag is false until
     * Valider succeeds, so a caller can tell a confirmed entry from a popup closed any other way.
     */
    private Object[] result;
    /**
     * Upper bound for an amount discount; it stays 0.0 unless the varargs init receives a Double
     * in first position.
     */
    private double total;
    private String type;
    private String currency;

    @FXML
    Button btn_percent, btn_somme;

    @FXML
    Label discount, currencyText;

    public DiscountController() {
    }

    /**
     * Leaves result[2] false, so closing here counts as a cancel.
     */
    public void closePopUp() {
        stage.close();
    }

    /**
     * Applies styling only and does not change the type field; any value other than "pourcentage",
     * null included, selects amount mode and shows the currency symbol.
     */
    public void setType(String type) {
        if ("pourcentage".equals(type)) {
            currencyText.setText("%");
            // Each class is checked before removal or addition so repeated calls never stack
            // duplicate style classes.
            if (btn_percent.getStyleClass().contains("btn_typeOrder")) {
                btn_percent.getStyleClass().remove("btn_typeOrder");
            }
            if (!btn_percent.getStyleClass().contains("btn_typeOrder_selected")) {
                btn_percent.getStyleClass().add("btn_typeOrder_selected");
            }

            if (btn_somme.getStyleClass().contains("btn_typeOrder_selected")) {
                btn_somme.getStyleClass().remove("btn_typeOrder_selected");
            }
            if (!btn_somme.getStyleClass().contains("btn_typeOrder")) {
                btn_somme.getStyleClass().add("btn_typeOrder");
            }
        } else {
            // currency must already be loaded, which initializer does before it calls this method.
            currencyText.setText(currency);

            if (btn_percent.getStyleClass().contains("btn_typeOrder_selected")) {
                btn_percent.getStyleClass().remove("btn_typeOrder_selected");
            }
            if (!btn_percent.getStyleClass().contains("btn_typeOrder")) {
                btn_percent.getStyleClass().add("btn_typeOrder");
            }

            if (btn_somme.getStyleClass().contains("btn_typeOrder")) {
                btn_somme.getStyleClass().remove("btn_typeOrder");
            }
            if (!btn_somme.getStyleClass().contains("btn_typeOrder_selected")) {
                btn_somme.getStyleClass().add("btn_typeOrder_selected");
            }

        }
    }

    /**
     * Sets the type field as well as the styling, so the next Valider uses percentage limits.
     */
    public void selectPrercent() {
        type = "pourcentage";
        currencyText.setText("%");
        if (btn_percent.getStyleClass().contains("btn_typeOrder")) {
            btn_percent.getStyleClass().remove("btn_typeOrder");
        }
        if (!btn_percent.getStyleClass().contains("btn_typeOrder_selected")) {
            btn_percent.getStyleClass().add("btn_typeOrder_selected");
        }

        if (btn_somme.getStyleClass().contains("btn_typeOrder_selected")) {
            btn_somme.getStyleClass().remove("btn_typeOrder_selected");
        }
        if (!btn_somme.getStyleClass().contains("btn_typeOrder")) {
            btn_somme.getStyleClass().add("btn_typeOrder");
        }
    }

    public void selectSomme() {
        type = "somme";
        currencyText.setText(currency);
        if (btn_percent.getStyleClass().contains("btn_typeOrder_selected")) {
            btn_percent.getStyleClass().remove("btn_typeOrder_selected");
        }
        if (!btn_percent.getStyleClass().contains("btn_typeOrder")) {
            btn_percent.getStyleClass().add("btn_typeOrder");
        }

        if (btn_somme.getStyleClass().contains("btn_typeOrder")) {
            btn_somme.getStyleClass().remove("btn_typeOrder");
        }
        if (!btn_somme.getStyleClass().contains("btn_typeOrder_selected")) {
            btn_somme.getStyleClass().add("btn_typeOrder_selected");
        }
    }

    /**
     * Digits are appended with no length limit and leading zeros are kept; for example 0, 5 gives
     * "05", which parses as 5.
     */
    public void select0() {
        discount.setText(discount.getText() + "0");
    }

    public void select1() {
        discount.setText(discount.getText() + "1");
    }

    public void select2() {
        discount.setText(discount.getText() + "2");
    }

    public void select3() {
        discount.setText(discount.getText() + "3");
    }

    public void select4() {
        discount.setText(discount.getText() + "4");
    }

    public void select5() {
        discount.setText(discount.getText() + "5");
    }

    public void select6() {
        discount.setText(discount.getText() + "6");
    }

    public void select7() {
        discount.setText(discount.getText() + "7");
    }

    public void select8() {
        discount.setText(discount.getText() + "8");
    }

    public void select9() {
        discount.setText(discount.getText() + "9");
    }

    /**
     * On empty text nothing happens; otherwise exactly one trailing character is removed.
     */
    public void selectBack() {
        if (discount.getText().length() >= 1) {
            discount.setText(discount.getText().substring(0, discount.getText().length() - 1));
        }
    }

    /**
     * A point needs at least one digit before it and may appear only once, so the text never
     * starts with "." and never holds two points; a trailing point as in "12." still parses as
     * 12.0.
     */
    public void selectPoint() {
        if (discount.getText().length() >= 1 && !discount.getText().contains(".")) {
            discount.setText(discount.getText() + ".");
        }
    }

    public void Valider() {
        boolean valide = false;
        // Empty input is accepted as no discount and forces the type to "pourcentage", whatever
        // mode was shown.
        if (discount.getText().isEmpty()) {
            valide = true;
            discountReturn = 0.0;
            type = "pourcentage";
        } else {
            if ("pourcentage".equals(type)) {
                // Percentages above 100 are rejected; an entry of 15 leaves discountReturn at 15,
                // the entered figure.
                if (Double.parseDouble(discount.getText()) <= 100.0) {
                    discountReturn = (Double.parseDouble(discount.getText()) * total) / 100.0;
                    discountReturn = Double.parseDouble(discount.getText());
                    valide = true;
                }

            } else {
                // An amount may be at most total; with total 40.0 an entry of 45 fails and shows
                // the error, while 40 passes.
                if (Double.parseDouble(discount.getText()) <= total) {
                    discountReturn = Double.parseDouble(discount.getText());
                    valide = true;
                }
            }
        }
        if (valide) {
            result[0] = discountReturn;
            result[1] = type;
            result[2] = true;
            stage.close();
        } else {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
                    "La promotion est supérieure au prix.", 1500, NPosition.BOTTOM_RIGHT);
        }
    }

    public Object[] getResult() {
        return result;
    }

    /**
     * Runs after the init arguments are stored, because it copies discountReturn and type into
     * result and styles the view from type.
     */
    private void initializer() {
        result = new Object[3];
        currency = Formats.getCurrency();
        result[0] = discountReturn;
        result[1] = type;
        result[2] = false;
        setType(type);
        // Only a positive previous discount is shown, so 0.0 leaves the field empty and Valider
        // would treat it as no discount.
        if (discountReturn > 0.0) {
            discount.setText(String.valueOf(discountReturn));
        }
    }

    @Override
    public void init(Stage mStage
    ) {
        stage = mStage;
        initializer();
    }

    @Override
    public void init(Stage mStage, Object object
    ) {
        stage = mStage;
        initializer();
    }

    @Override
    public void init(Stage mStage, Object... objects
    ) {
        stage = mStage;
        if (objects != null) {
            // i counts every argument, not just Doubles; with ("somme", 20.0) the 20.0 sits at
            // position 1 and becomes the discount, while total stays 0.0.
            int i = 0;
            for (Object object : objects) {
                // When several Strings are passed, the last one sets the type.
                if (object instanceof String) {
                    type = (String) object;
                } else if (object instanceof Double) {
                    // the first Double is the total, any later one the current discount
                    if (i == 0) {
                        total = (double) object;
                    } else {
                        discountReturn = (double) object;
                    }
                }
                i++;
            }
        }
        initializer();
    }

}
