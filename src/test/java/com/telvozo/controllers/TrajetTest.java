/*
 * Checks the "Trajet" button of the sale screen, which shows the travel time to the chosen
 * customer's address. The setup reserves a free port, starts a local distance server on it and
 * points the maps URL there. It then seeds two customers with coordinates and starts the app a
 * second time, so the sale screen loads them. The tests run in order: the first reads two travel
 * times, and the second takes away the restaurant latitude and then the server, expecting the
 * button text to stay the same. The trajet helper types a name prefix, picks the first suggestion,
 * presses the button and waits for its text to change.
 */
package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.controlFX.AutoCompleteTextField;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.stubs.DistanceMatrixStandIn;
import com.telvozo.test.Fx;

import java.io.Closeable;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.scene.Scene;
import javafx.scene.control.Button;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrajetTest {

    static Closeable maps;
    static Scene screen;

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Port 0 makes the system pick a free port. The socket is closed right away so the server
        // can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        maps = DistanceMatrixStandIn.start(port);
        AppConfig config = Fx.config("google.maps.url", "http://127.0.0.1:" + port, "google.maps.key", "cle",
                "address.resto", "Place de l'Hôtel de Ville, Paris", "address.resto.lat", "48.8566", "address.resto.lon", "2.3522");
        // This first start only provides a database session to insert the customers into.
        Session s = ((DataLogicSales) Fx.start(config).getBean("com.telvozo.dao.DataLogicSales")).getCurrentSession();
        customer(s, "Martin", "Place Charles de Gaulle, Paris", 48.8738, 2.2950);
        customer(s, "Durand", "Place d'Armes, Versailles", 48.8049, 2.1204);
        // the sale screen reads the customers when it opens
        JRootApp app = Fx.start(config);
        screen = Fx.call(() -> app.getFxPanel().getScene());
    }

    static void customer(Session s, String name, String address, double lat, double lon) throws Exception {
        // insert returns the new customer's id, which links the address row to it.
        int id = s.insert("INSERT INTO customers (name) VALUES (?)", name);
        s.exec("INSERT INTO addresses (customer_id, address, lat, lon) VALUES (?, ?, ?, ?)", id, address, lat, lon);
    }

    /** Types the start of the name, picks the customer in the field's list, presses "Trajet" and gives the text it shows. */
    static String trajet(String start, long waitMs) throws Exception {
        String before = Fx.call(() -> {
            AutoCompleteTextField field = (AutoCompleteTextField) screen.lookup("#listCustomer");
            field.setText(start);
            // The first suggestion is taken, so the prefix must bring the intended customer first
            // in the list.
            field.getEntriesPopup().getItems().get(0).fire();
            ((Button) screen.lookup("#btn_trajet")).fire();
            return ((Button) screen.lookup("#btn_trajet")).getText();
        });
        // Polls every 50 ms until the text differs from the one read right after the press, or
        // until waitMs runs out. On timeout the unchanged text is returned, which the second test
        // relies on.
        long end = System.currentTimeMillis() + waitMs;
        while (before.equals(Fx.call(() -> ((Button) screen.lookup("#btn_trajet")).getText())) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return Fx.call(() -> ((Button) screen.lookup("#btn_trajet")).getText());
    }

    @Test
    @Order(1)
    void trajetShowsTheTravelTimeToTheChosenCustomer() throws Exception {
        assertEquals("Trajet 7 mins", trajet("Mar", 10000));
        assertEquals("Trajet 27 mins", trajet("Dur", 10000));
        // The button's handler is a TrajetUpdater, and its controller keeps the ticket and address
        // of the last press.
        Controller controller = Fx.call(() -> ((TrajetUpdater) ((Button) screen.lookup("#btn_trajet")).getOnAction()).controller);
        assertEquals("Durand", controller.ticket.getCustomer().getName());
        assertEquals("Place d'Armes, Versailles", controller.address.getAddress());
    }

    @Test
    @Order(2)
    void trajetKeepsItsTextWithoutRestaurantCoordinatesOrDistanceService() throws Exception {
        String text = Fx.call(() -> ((Button) screen.lookup("#btn_trajet")).getText());
        String lat = AppLocal.lat;
        // With no restaurant latitude set, the press must leave the button text as it was.
        AppLocal.lat = null;
        assertEquals(text, trajet("Mar", 1000));
        AppLocal.lat = lat;

        File log = new File(AppLocal.DATA_FOLDER, "procaisse.log");
        // The log size is noted first, so only what is written after the server closes is read
        // back.
        long size = log.length();
        maps.close();
        assertEquals(text, trajet("Dur", 1000));
        byte[] all = Files.readAllBytes(log.toPath());
        // Decodes only the bytes appended since the size was noted, starting at that byte offset.
        String logged = new String(all, (int) size, all.length - (int) size, StandardCharsets.UTF_8);
        assertTrue(logged.contains("[sever] Distance Matrix : "), logged);
    }
}
