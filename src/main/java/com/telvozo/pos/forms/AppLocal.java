/*
 * Holds the running POS's state as public static fields, set mostly by JRootApp from the
 * configuration and read or changed freely by the screens; nothing here synchronizes access.
 */
package com.telvozo.pos.forms;

import com.telvozo.licence.LicenseText;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TicketInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.stage.Stage;

/**
 * Values of the running POS, filled from the configuration at start.
 */
public class AppLocal {

    /**
     * JRootApp keeps its default H2 database here when db.URL is not set.
     */
    public static final String DATA_FOLDER = System.getProperty("user.home") + File.separator + ".procaisse";

    public static String db_url;
    public static String token;
    public static AppUser user;
    /* the licence library is not part of the program: it runs without a licence */
    public static LicenseText licenseText = null;
    public static String licence = "";
    public static boolean IS_STATS_ONLINE_ENABLED;
    public static String statsHost;
    public static PrinterInfo printerCaisse;
    public static String header;
    public static String footer;
    public static boolean print_avoir;
    public static int dateStart;
    public static int dateEnd;
    public static String lat;
    public static String lon;
    public static String addressResto;
    public static List<Stage> listPopUp = new ArrayList<>();

    /**
     * Replaced by a new "Sur Place" ticket each time JRootApp.startBorne runs.
     */
    public static TicketInfo ticketBorne;
    public static String type_borne;
    public static String color_borne;
    public static String color_light_borne;
    public static boolean click_list_category;
    public static boolean event_action;
    public static boolean event_drag;
    public static double new_position_category;
    /**
     * CustomCatalogCategories adds each drag step's scene Y here and sets event_drag, so a drag
     * through the category list can be told from a choice.
     */
    public static List<Double> step_drag = new ArrayList<>();

    /**
     * The bundle is looked up on each call; a missing key throws MissingResourceException.
     */
    public static String getIntString(String key) {
        return ResourceBundle.getBundle("pos_messages").getString(key);
    }
}
