/*
 * Online statistics are checked in four tests that run in a fixed order and share the session and
 * the two tickets. Setup replaces the statistics singleton, sets a licence and starts the POS with
 * an unreachable statistics host. It then seeds categories, products and a cheddar supplement, and
 * saves the two tickets. Each test relies on the synchronised flags and the store's points left by
 * the one before: nothing sent, then one send after a restart, the removal of T1's points, and T1
 * sent again after a failed write. Teardown clears the licence and the online flag.
 */
package com.telvozo.keen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.licence.LicenseText;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.test.Fx;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Online statistics against the InfluxDB of .ci/run (127.0.0.1:80), on two paid tickets saved by saveTicket:
 * T1 = 2 burgers with a cheddar option + 1 fries (category Burgers) + 1 cola (Boissons), paid in two parts; T2 = 2 colas.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OKeenProjectTest {

    /**
     * The position of each measurement here is the position of its count in counts(int...).
     */
    static final String[] MEASUREMENTS = {"order", "cashier", "payment", "order_item", "option", "option_category", "category"};

    static Session s;
    static TicketInfo t1;
    static TicketInfo t2;

    @BeforeAll
    static void paidTickets() throws Exception {
        // OKeenProject is one per program: a new one for this POS, with statistics on (another test may have made one before)
        Field instance = OKeenProject.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        // Clearing the static field makes the next getInstance build a new instance for the app
        // started below.
        instance.set(null, null);
        // Licence number drawn from 1 to 1000000000.
        AppLocal.licenseText = new LicenseText(1 + new Random().nextInt(1000000000), "Chez Paul", "paul@example.com", "Paul", "ACT-1",
                0, null, "Pro", "5.0.14");

        // the store can't be reached: 127.0.0.2 is not the address influxd listens on
        JRootApp app = Fx.start(Fx.config("stats.online", "yes", "stats.host", "127.0.0.2"));
        DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        s = dlSales.getCurrentSession();
        // Burger and fries fall in Burgers, the cola in Boissons, and the cheddar is an item of
        // the Sauces group priced 1.
        s.exec("INSERT INTO categories (id, name) VALUES (1, 'Burgers'), (2, 'Boissons')");
        s.exec("INSERT INTO products (id, name, price_sell, price_buy) VALUES (1, 'Burger', 8.5, 3), (2, 'Frites', 3, 1), (3, 'Cola', 2.5, 0.8)");
        s.exec("INSERT INTO products_cat (product_id, category_id) VALUES (1, 1), (2, 1), (3, 2)");
        s.exec("INSERT INTO supplements (id, name) VALUES (1, 'Sauces')");
        s.exec("INSERT INTO supplement_items (id, id_supplement, name, price) VALUES (1, 1, 'Cheddar', 1)");

        List<OptionItemOrder> cheddar = new ArrayList<>(List.of(new OptionItemOrder(-1, 1, 1, "Cheddar", "Burger", null, 1, 1.0)));
        // T1 is 2 × 9.5 + 3 + 2.5 = 24.5, paid 20 in cash and 4.5 by card. T2 is 2 × 2.5 = 5 by
        // card.
        t1 = ticket(line(dlSales, 1, 2, 9.5, cheddar), line(dlSales, 2, 1, 3, new ArrayList<>()), line(dlSales, 3, 1, 2.5, new ArrayList<>()));
        t1.setPayments(new ArrayList<>(List.of(new PaymentInfo("Espece", 20, 20), new PaymentInfo("CB", 4.5, 4.5))));
        dlSales.saveTicket(t1, "0", 0, true, false, null);
        t2 = ticket(line(dlSales, 3, 2, 2.5, new ArrayList<>()));
        t2.setPayments(new ArrayList<>(List.of(new PaymentInfo("CB", 5, 5))));
        dlSales.saveTicket(t2, "0", 0, true, false, null);
    }

    @AfterAll
    static void noLicence() {
        AppLocal.licenseText = null;
        // Resets the global statistics state, so tests that run afterwards send nothing.
        AppLocal.IS_STATS_ONLINE_ENABLED = false;
    }

    static TicketLineInfo line(DataLogicSales dlSales, int productId, double quantity, double price, List<OptionItemOrder> options) throws Exception {
        // Each line uses the product as stored, at 10 % tax, with no ingredients or menu products.
        ProductInfoExt product = dlSales.getProductInfoById(productId);
        return new TicketLineInfo(product, quantity, price, new TaxInfo("TVA 10 %", 0.1), new ArrayList<>(), options, false, 0.1, new ArrayList<>(),
                null, null, 0, null, false, null, null, null);
    }

    static TicketInfo ticket(TicketLineInfo... lines) {
        TicketInfo t = new TicketInfo();
        t.setUser(new UserInfo("1", "Administrateur", 0));
        t.setType("Sur Place");
        t.setStatus("paid");
        for (TicketLineInfo l : lines) {
            t.addLine(l);
        }
        return t;
    }

    static String synced() throws Exception {
        // The ids of synchronised tickets in ticketid order, as a List string such as "[id1,
        // id2]", or "[]" for none.
        return s.list("SELECT id FROM tickets WHERE synchronized = TRUE ORDER BY ticketid", dr -> dr.getString(1)).toString();
    }

    // the points of one order in one measurement
    static List<JSONObject> points(String measurement, String orderId) throws Exception {
        String q = "SELECT * FROM \"" + measurement + "\" WHERE \"order_id\" = '" + orderId + "'";
        JSONObject result = new JSONObject(new String(URI.create("http://127.0.0.1:80/query?db=procaisse&q=" + URLEncoder.encode(q, StandardCharsets.UTF_8))
                .toURL().openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results").getJSONObject(0);
        List<JSONObject> points = new ArrayList<>();
        // A result with no series means no point matched, and then the list stays empty. Otherwise
        // each row of the first series becomes an object keyed by the column names.
        if (result.has("series")) {
            JSONArray columns = result.getJSONArray("series").getJSONObject(0).getJSONArray("columns");
            JSONArray rows = result.getJSONArray("series").getJSONObject(0).getJSONArray("values");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject point = new JSONObject();
                for (int c = 0; c < columns.length(); c++) {
                    point.put(columns.getString(c), rows.getJSONArray(i).get(c));
                }
                points.add(point);
            }
        }
        return points;
    }

    static Map<String, Integer> counts(TicketInfo t) throws Exception {
        Map<String, Integer> counts = new HashMap<>();
        for (String m : MEASUREMENTS) {
            // Number of points per measurement for the ticket's id.
            counts.put(m, points(m, t.getId()).size());
        }
        return counts;
    }

    static Map<String, Integer> counts(int... values) {
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            // For example, counts(1, 1, 2, 3, 1, 1, 2) maps order to 1, cashier to 1, payment to
            // 2, order_item to 3, option to 1, option_category to 1 and category to 2.
            counts.put(MEASUREMENTS[i], values[i]);
        }
        return counts;
    }

    @Test
    @Order(1)
    void nothingIsSentWithoutTheStoreOrTheLicence() throws Exception {
        OKeenProject.getInstance().doSynchronize();
        assertEquals("[]", synced());

        // Now the host is reachable but there is no licence, and still nothing is sent or marked.
        AppLocal.statsHost = "127.0.0.1";
        LicenseText licence = AppLocal.licenseText;
        AppLocal.licenseText = null;
        try {
            OKeenProject.getInstance().doSynchronize();
        } finally {
            // The licence is restored even if the run throws, since the later tests need it.
            AppLocal.licenseText = licence;
        }
        assertEquals("[]", synced());
        assertEquals(counts(0, 0, 0, 0, 0, 0, 0), counts(t1));
        assertEquals(counts(0, 0, 0, 0, 0, 0, 0), counts(t2));
    }

    @Test
    @Order(2)
    void thePosStartSendsThePaidTicketsOnce() throws Exception {
        // the POS started again with the store reachable: its timer task synchronises at once, in the background
        Fx.start(Fx.config("db.URL", AppLocal.db_url, "stats.online", "yes", "stats.host", "127.0.0.1"));
        // Waits up to 30 s, in 200 ms steps, for both tickets to be marked synchronised.
        long end = System.currentTimeMillis() + 30000;
        while (!synced().equals("[" + t1.getId() + ", " + t2.getId() + "]") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("doSynchronize")) {
                // Then waits for any thread named doSynchronize to end, so the counts below see a
                // finished run.
                thread.join(30000);
            }
        }
        assertEquals("[" + t1.getId() + ", " + t2.getId() + "]", synced());
        assertNotNull(s.find("SELECT keen_id FROM keen_user", dr -> dr.getString(1)));

        // T1 has 2 payments, 3 items, the one cheddar option and 2 categories. T2 has one item, no
        // option and one category.
        assertEquals(counts(1, 1, 2, 3, 1, 1, 2), counts(t1));
        assertEquals(counts(1, 1, 1, 1, 0, 0, 1), counts(t2));

        // sums per category of T1, and the cheddar's option group (2 burgers)
        Map<String, String> categories = new HashMap<>();
        for (JSONObject c : points("category", t1.getId())) {
            categories.put(c.getString("category_name"), c.getDouble("quantity") + " " + c.getDouble("amount"));
        }
        // Burgers holds 2 burgers and 1 fries: quantity 3 and 2 × 9.5 + 3 = 22. Boissons holds 1
        // cola at 2.5.
        assertEquals(Map.of("Burgers", "3.0 22.0", "Boissons", "1.0 2.5"), categories);
        JSONObject sauces = points("option_category", t1.getId()).get(0);
        // The cheddar counts once per burger: quantity 2 at 1 each.
        assertEquals("Sauces 2.0 2.0", sauces.getString("category_name") + " " + sauces.getDouble("quantity") + " " + sauces.getDouble("amount"));
        // The burger's buying price comes from the products table (3).
        assertEquals(3.0, points("order_item", t1.getId()).stream().filter(i -> i.getString("name").equals("Burger")).findFirst().get().getDouble("price_buy"));

        // a second run sends nothing again
        OKeenProject.getInstance().doSynchronize();
        assertEquals(counts(1, 1, 2, 3, 1, 1, 2), counts(t1));
        assertEquals(counts(1, 1, 1, 1, 0, 0, 1), counts(t2));
    }

    @Test
    @Order(3)
    void removingAnOrderDeletesItsPointsOnly() throws Exception {
        // Deletes T1's points and clears its synchronised flag, and leaves T2 untouched.
        OKeenProject.getInstance().removeAttachedOrder(t1.getId(), true);

        assertEquals(counts(0, 0, 0, 0, 0, 0, 0), counts(t1));
        assertEquals(counts(1, 1, 1, 1, 0, 0, 1), counts(t2));
        assertEquals("[" + t2.getId() + "]", synced());
    }

    @Test
    @Order(4)
    void aTicketWhoseEventsCouldNotBeSentIsSentAgainLater() throws Exception {
        // the store answers the network check, then the connection is lost: its writes fail
        Field stats = OKeenProject.class.getDeclaredField("mOCassandraObject");
        stats.setAccessible(true);
        stats.set(OKeenProject.getInstance(), new OCassandraObject() {
            @Override
            public String host() {
                return "127.0.0.1";
            }
        });
        AppLocal.statsHost = "127.0.0.2";
        try {
            OKeenProject.getInstance().doSynchronize();
        } finally {
            // The host and a plain statistics object are restored even if the run throws.
            AppLocal.statsHost = "127.0.0.1";
            stats.set(OKeenProject.getInstance(), new OCassandraObject());
        }
        // T1's failed write leaves it unmarked, so the next run picks it up and sends it.
        assertEquals("[" + t2.getId() + "]", synced());
        OKeenProject.getInstance().doSynchronize();
        assertEquals("[" + t1.getId() + ", " + t2.getId() + "]", synced());
    }
}
