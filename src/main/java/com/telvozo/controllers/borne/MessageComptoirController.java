/*
 * Shows the number of the kiosk's current order, then starts a new order after 10 seconds or when
 * newOrder is called first.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;

import javafx.animation.PauseTransition;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.util.Duration;

/**
 * Kiosk page of an order to pay at the counter: its number, then a new order.
 */
public class MessageComptoirController {

    private static final Duration DISPLAY_TIME = Duration.seconds(10);

    @FXML
    Label num_order;

    private JRootApp m_App;
    private PauseTransition pause;

    public void initialize(JRootApp app) throws BasicException {
        m_App = app;
        // AppLocal.ticketBorne must be set before this page is initialised.
        num_order.setText("Commande n° " + AppLocal.ticketBorne.getNumero_order());
        pause = new PauseTransition(DISPLAY_TIME);
        pause.setOnFinished(event -> newOrder());
        pause.play();
    }

    public void newOrder() {
        // Stopping the timer keeps a tap before the delay ends from starting the kiosk a second
        // time.
        pause.stop();
        m_App.startBorne();
    }
}
