/*
 * Runnable that asks the controller's client for the travel duration from the restaurant's stored
 * coordinates to the current delivery address and, when an answer comes back, writes it into the
 * route button's text.
 */
package com.telvozo.controllers;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.util.LogToFile;

class TrajetDurationTask implements Runnable {

    final TrajetUpdater updater;

    TrajetDurationTask(TrajetUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        String duration = null;
        try {
            // Requires a non-empty address and non-empty restaurant latitude and longitude;
            // otherwise duration stays null and the button is left unchanged.
            if (updater.controller.address != null && updater.controller.address.getAddress() != null && !updater.controller.address.getAddress().isEmpty()
                    && AppLocal.addressResto != null
                    && AppLocal.lat != null && !AppLocal.lat.equals("")
                    && AppLocal.lon != null && !AppLocal.lon.equals("")) {
                duration = updater.controller.client.duration(Double.parseDouble(AppLocal.lat), Double.parseDouble(AppLocal.lon), updater.controller.address.getLat(), updater.controller.address.getLon());
            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }

        // A null result or the literal "error" keeps the button's current text.
        if (duration != null && !"error".equals(duration)) {
            updater.controller.btn_trajet.setText("Trajet " + duration);
        }
    }

}
