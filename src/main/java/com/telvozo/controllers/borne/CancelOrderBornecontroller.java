package com.telvozo.controllers.borne;

import com.telvozo.pos.forms.JRootApp;

import javafx.scene.Scene;

/**
 * Kiosk page asking to confirm the cancel of the order: back to the catalogue, or a new order.
 */
public class CancelOrderBornecontroller {

    private JRootApp m_App;
    private Scene catalogScene;

    public void initialize(JRootApp app, Scene scene) {
        m_App = app;
        catalogScene = scene;
    }

    public void retour() {
        m_App.getFxPanel().setScene(catalogScene);
    }

    public void confirmer() {
        m_App.startBorne();
    }
}
