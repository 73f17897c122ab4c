/*
 * Asks for a positive number of covers; valider stores it with true and closes, while annuler
 * closes with the default result. The init variants only keep the stage and ignore any arguments.
 */
package com.telvozo.controllers;

import com.telvozo.components.interfaces.RootController;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import javax.swing.JFrame;

/**
 * Popup of the number of covers of the receipt without detail: result = {Integer covers, Boolean confirmed}.
 */
public class PopUpCouvertController implements RootController {

    @FXML
    TextField couvert;

    private Stage stage;
    /**
     * The default {0, false} is what getResult returns when the popup closes without a valid
     * entry.
     */
    private Object[] result = new Object[]{0, false};

    public void valider() {
        try {
            // Spaces are trimmed, so " 4 " is read as 4.
            int number = Integer.parseInt(couvert.getText().trim());
            // Zero and negative counts go through the same error path as non-numbers, e.g. "0"
            // shows the notice.
            if (number <= 0) {
                throw new NumberFormatException();
            }
            result = new Object[]{number, true};
            stage.close();
        } catch (NumberFormatException ex) {
            // The popup stays open for another try.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Nombre de couverts invalide.", 1500, NPosition.BOTTOM_RIGHT);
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
        stage = mStage;
    }

    @Override
    public void init(Stage mStage, Object... objects) {
        stage = mStage;
    }
}
