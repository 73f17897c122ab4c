package com.telvozo.keen.writer;

import com.telvozo.keen.MappedModel;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.util.LogToFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Writes, reads and deletes the points of one model in its own measurement of the
 * statistics store (InfluxDB 1.x HTTP API on port 80 of the stats host)
 *
 * @param <T>
 */
public abstract class InfluxWriter<T extends MappedModel> {

    private static final String DATABASE = "procaisse";

    /**
     * Tags of the models of an order: one order of one user
     */
    protected static final String[] ORDER_TAGS = {"keenio_user_id", "order_id"};

    /**
     * Points of a same order share its timestamp: a counter added to the
     * nanoseconds keeps each point apart within its millisecond
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String measurement;
    private final Class<T> type;
    private final List<String> tags;

    protected InfluxWriter(String measurement, Class<T> type, String... tags) {
        this.measurement = measurement;
        this.type = type;
        this.tags = Arrays.asList(tags);
    }

    public void write(MappedModel model) {
        Map<String, Object> values = model.toMap();

        StringBuilder line = new StringBuilder(escape(measurement));
        for (String tag : tags) {
            // A null tag is left out of the key rather than written as "null".
            if (values.get(tag) != null) {
                line.append(',').append(tag).append('=').append(escape(String.valueOf(values.get(tag))));
            }
        }

        char separator = ' ';
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Tags sit in the series key and are never repeated as fields.
            if (value != null && !tags.contains(entry.getKey())) {
                line.append(separator).append(entry.getKey()).append('=');
                if (value instanceof String) {
                    // String fields escape only backslash and double quote, not the key
                    // characters.
                    line.append('"').append(((String) value).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                } else if (value instanceof Integer || value instanceof Long) {
                    // The i suffix stores the value as an integer; without it the field would be
                    // written as a float.
                    line.append(value).append('i');
                } else {
                    line.append(value);
                }
                // The first field follows a space and the rest follow commas.
                separator = ',';
            }
        }

        // Milliseconds to nanoseconds plus a counter in 0..999999. For example, 1000 ms with
        // counter 1000005 gives 1000000005. Without the counter, points with equal tags and time
        // would overwrite each other. A missing timestamp throws here.
        long time = ((Number) values.get("timestamp")).longValue() * 1000000 + SEQUENCE.getAndIncrement() % 1000000;
        line.append(' ').append(time);

        try {
            post("/write?db=" + DATABASE, line.toString());
        } catch (IOException ex) {
            LogToFile.log("sever", line.toString(), ex);
            // the caller must know the point was not written
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Deletes the points that have the tags of this model
     *
     * @param model
     */
    public void delete(T model) {
        Map<String, Object> values = model.toMap();
        try {
            // Failures are only logged, so the caller cannot tell whether points were removed.
            query("DELETE FROM \"" + measurement + "\"" + where(tags.stream().map(values::get).toArray()));
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * The models whose tags have these values, oldest first
     *
     * @param tagValues in the order of the tags
     * @return
     */
    protected List<T> select(Object... tagValues) {
        List<T> models = new ArrayList<T>();
        try {
            // No series comes back when nothing matches, and only the first series is read.
            JSONArray series = query("SELECT * FROM \"" + measurement + "\"" + where(tagValues)).optJSONArray("series");
            if (series != null) {
                JSONArray columns = series.getJSONObject(0).getJSONArray("columns");
                JSONArray rows = series.getJSONObject(0).getJSONArray("values");
                for (int i = 0; i < rows.length(); i++) {
                    JSONArray row = rows.getJSONArray(i);
                    Map<String, Object> values = new HashMap<String, Object>();
                    for (int c = 0; c < columns.length(); c++) {
                        if (!row.isNull(c)) {
                            values.put(columns.getString(c), row.get(c));
                        }
                    }
                    // T needs a no-argument constructor; rows that fromMap rejects with null are
                    // skipped.
                    MappedModel model = type.getDeclaredConstructor().newInstance().fromMap(values);
                    if (model != null) {
                        models.add(type.cast(model));
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure returns the models read so far instead of throwing.
            LogToFile.log("sever", ex.getMessage(), ex);
        }
        return models;
    }

    /**
     * tagValues needs at least one value per tag; a null value becomes the text null.
     */
    private String where(Object... tagValues) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            where.append(i == 0 ? " WHERE \"" : " AND \"").append(tags.get(i)).append("\" = '")
                    .append(String.valueOf(tagValues[i]).replace("\\", "\\\\").replace("'", "\\'")).append('\'');
        }
        return where.toString();
    }

    /**
     * Escapes the measurement and tag values, where comma, equals and space would end the key.
     */
    private static String escape(String key) {
        return key.replace("\\", "\\\\").replace(",", "\\,").replace("=", "\\=").replace(" ", "\\ ");
    }

    private JSONObject query(String statement) throws IOException {
        // The statement goes form-encoded, and only the first result is checked for an error.
        JSONObject result = new JSONObject(post("/query?db=" + DATABASE, "q=" + URLEncoder.encode(statement, StandardCharsets.UTF_8)))
                .getJSONArray("results").getJSONObject(0);
        if (result.has("error")) {
            throw new IOException(statement + " : " + result.getString("error"));
        }
        return result;
    }

    private String post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create("http://" + AppLocal.statsHost + ":80" + path).toURL().openConnection();
        // Five second limits keep a missing stats host from blocking the caller.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        try (InputStream in = code < 300 ? connection.getInputStream() : connection.getErrorStream()) {
            // getErrorStream can be null when the error response has no body.
            String response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 300) {
                throw new IOException("InfluxDB " + code + " : " + response);
            }
            return response;
        }
    }
}
