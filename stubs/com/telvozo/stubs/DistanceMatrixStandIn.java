/*
 * Stand-in for Google's Distance Matrix web service (delivery travel time of the sale screen's "Trajet" button).
 * Answers GET /maps/api/distancematrix/json?origins=lat,lon&destinations=lat,lon&key=... on 127.0.0.1 with the
 * JSON shape of that service. The distance is the great-circle (haversine) distance between the two points and
 * the duration a drive at 40 km/h over it. The key is not checked. Coordinates that can't be read give
 * "status": "INVALID_REQUEST".
 *
 * Start:  java stubs/com/telvozo/stubs/DistanceMatrixStandIn.java [port]      (port 8088 by default)
 * Tests:  try (Closeable maps = DistanceMatrixStandIn.start(8088)) { ... }
 */
package com.telvozo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DistanceMatrixStandIn {

    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final double SPEED_M_PER_S = 40000 / 3600.0;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port);
        System.out.println("Distance Matrix stand-in on http://127.0.0.1:" + port + "/maps/api/distancematrix/json");
    }

    public static Closeable start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/maps/api/distancematrix/json", DistanceMatrixStandIn::handle);
        server.start();
        return () -> server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = answer(query.get("origins"), query.get("destinations")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Only one origin and one destination are read. A pipe-separated list, which Google's service
     * answers with one row per origin, fails to parse here and gives INVALID_REQUEST.
     */
    private static String answer(String origins, String destinations) {
        double[] from = point(origins);
        double[] to = point(destinations);
        if (from == null || to == null) {
            return "{\"destination_addresses\":[],\"origin_addresses\":[],\"rows\":[],\"status\":\"INVALID_REQUEST\"}";
        }
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLon = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLon / 2), 2);
        long meters = Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h)));
        long seconds = Math.round(meters / SPEED_M_PER_S);
        // The address fields echo the coordinates to six decimals, whereas Google's service
        // returns the formatted addresses it resolved.
        return String.format(Locale.ROOT, "{\"destination_addresses\":[\"%s\"],\"origin_addresses\":[\"%s\"],"
                + "\"rows\":[{\"elements\":[{\"distance\":{\"text\":\"%s\",\"value\":%d},"
                + "\"duration\":{\"text\":\"%s\",\"value\":%d},\"status\":\"OK\"}]}],\"status\":\"OK\"}",
                text(to), text(from), distanceText(meters), meters, durationText(seconds), seconds);
    }

    /**
     * Only "lat,lon" is read. Google's service also geocodes place names, which here give
     * INVALID_REQUEST.
     */
    private static double[] point(String latLon) {
        try {
            String[] parts = latLon.split(",");
            double[] point = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            return Math.abs(point[0]) <= 90 && Math.abs(point[1]) <= 180 ? point : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static String text(double[] point) {
        return String.format(Locale.ROOT, "%.6f,%.6f", point[0], point[1]);
    }

    private static String distanceText(long meters) {
        if (meters < 1000) {
            return meters + " m";
        }
        return meters < 100000 ? String.format(Locale.ROOT, "%.1f km", meters / 1000.0) : (meters / 1000) + " km";
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        minutes = minutes % 60;
        String mins = minutes + (minutes == 1 ? " min" : " mins");
        if (hours == 0) {
            return mins;
        }
        return hours + (hours == 1 ? " hour" : " hours") + (minutes == 0 ? "" : " " + mins);
    }
}
