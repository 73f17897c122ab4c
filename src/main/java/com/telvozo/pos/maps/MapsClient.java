/*
 * Asks the Distance Matrix service for the road travel time between two coordinates. The
 * constructor fixes the base URL and key from the properties. duration builds one GET request,
 * reads the JSON answer and returns its first duration text, or "error" on any network or JSON
 * failure.
 */
package com.telvozo.pos.maps;

import com.telvozo.pos.forms.AppProperties;
import com.telvozo.pos.util.LogToFile;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Travel time by road between two points, asked to Google's Distance Matrix web service
 * (google.maps.url, Google's by default; google.maps.key).
 */
public class MapsClient {

    private final String url;
    private final String key;

    public MapsClient(AppProperties props) {
        url = Objects.requireNonNullElse(props.getProperty("google.maps.url"), "https://maps.googleapis.com");
        key = Objects.toString(props.getProperty("google.maps.key"), "");
    }

    // the travel time as the service writes it ("27 mins"), "error" when it gives none
    public String duration(double latFrom, double lonFrom, double latTo, double lonTo) {
        try {
            // Locale.ROOT keeps a dot as the decimal mark whatever the default locale is, and %f
            // writes six decimals, e.g. 48.85 becomes 48.850000. Only the key is URL-encoded.
            HttpURLConnection connection = (HttpURLConnection) URI.create(url + "/maps/api/distancematrix/json?"
                    + String.format(Locale.ROOT, "origins=%f,%f&destinations=%f,%f", latFrom, lonFrom, latTo, lonTo)
                    + "&key=" + URLEncoder.encode(key, StandardCharsets.UTF_8)).toURL().openConnection();
            // Connecting gives up after 3 s and reading after 5 s; both end as IOException and so
            // as "error".
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                // Takes the first element of the first row. An answer lacking any of these fields
                // makes a getter throw JSONException. An HTTP error status makes getInputStream
                // throw IOException. Both lead to "error".
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("rows").getJSONObject(0)
                        .getJSONArray("elements").getJSONObject(0).getJSONObject("duration").getString("text");
            }
        } catch (IOException | JSONException ex) {
            LogToFile.log("sever", "Distance Matrix : " + ex.getMessage(), ex);
            return "error";
        }
    }
}
