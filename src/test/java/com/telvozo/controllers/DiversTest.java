/*
 * Drives the sale screen's "Divers" popup in a JavaFX app started once for the class. The divers
 * helper opens the popup, fills in the name, price, quantity and tax rate, then fires a button by
 * its text. The single test adds two lines and cancels a third, checking the basket and the total
 * label after each step.
 */
package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.test.Fx;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DiversTest {

    static Scene screen;

    @BeforeAll
    static void start() throws Exception {
        JRootApp app = Fx.start(Fx.config());
        screen = Fx.call(() -> app.getFxPanel().getScene());
    }

    /** Opens "Divers", fills the popup and presses the given button. */
    static void divers(String name, String price, String quantity, double rate, String button) throws Exception {
        Fx.run(() -> ((Button) screen.lookup("#btn_divers")).fire());
        Fx.run(() -> {
            // The popup just opened is taken as the last entry of AppLocal.listPopUp.
            Scene popup = AppLocal.listPopUp.get(AppLocal.listPopUp.size() - 1).getScene();
            ((TextField) popup.lookup("#name")).setText(name);
            ((TextField) popup.lookup("#price")).setText(price);
            ((TextField) popup.lookup("#quantity")).setText(quantity);
            ComboBox<TaxInfo> taxes = (ComboBox<TaxInfo>) popup.lookup("#taxes");
            // Rates are compared with exact double equality; if no tax matches, the combo keeps
            // its previous value.
            taxes.getItems().stream().filter(t -> t.getRate() == rate).forEach(taxes::setValue);
            for (Node node : popup.getRoot().lookupAll(".button")) {
                // Every button bearing that text is fired, not only the first.
                if (button.equals(((Button) node).getText())) {
                    ((Button) node).fire();
                }
            }
        });
    }

    @Test
    void diversLinesAddToTheBasketAndCancelAddsNothing() throws Exception {
        divers("Café", "1,50", "2", 0.1, "Valider");
        assertEquals(1, Fx.call(() -> ((ListView<?>) screen.lookup("#panier")).getItems().size()));
        assertTrue(Fx.call(() -> ((ListView<?>) screen.lookup("#panier")).getItems().get(0).toString()).contains("Café"));
        // 1,50 × 2 = 3,00; the 2 € tea brings the total to 5,00, and the cancelled 9 € water
        // leaves 5,00, two lines and no popup open.
        assertTrue(Fx.call(() -> ((Label) screen.lookup("#label_total")).getText()).contains("3,00"));

        divers("Thé", "2", "1", 0.055, "Valider");
        assertTrue(Fx.call(() -> ((Label) screen.lookup("#label_total")).getText()).contains("5,00"));

        divers("Eau", "9", "1", 0.2, "Annuler");
        assertEquals(2, Fx.call(() -> ((ListView<?>) screen.lookup("#panier")).getItems().size()));
        assertTrue(Fx.call(() -> ((Label) screen.lookup("#label_total")).getText()).contains("5,00"));
        assertTrue(AppLocal.listPopUp.isEmpty());
    }
}
