/*
 * Tests the migration tool. The first test fills the running application's database with a
 * customer, an open till and two paid tickets, then drives JFrmMigrate to copy it into a new H2
 * database. It checks the copied rows, that new ids continue after copied ones, that a second copy
 * into the same target fails without adding rows, and that an unknown JDBC URL fails. The second
 * test runs the tool in its own JVM with a temporary user.home, lets Close shut its window, and
 * checks the single event line written to jet.txt.
 */
package com.telvozo.pos.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.test.Fx;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JFrmMigrateTest {

    @Test
    void theToolCopiesEveryTableAndAFailedMigrationCopiesNothing() throws Exception {
        AppConfig config = Fx.config();
        JRootApp app = Fx.start(config);
        Session session = ((DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales")).getCurrentSession();
        session.exec("INSERT INTO customers (name) VALUES ('Dupont')");
        // This till row is read back by rows() as the float 150.0.
        session.exec("INSERT INTO caisse (token, ouverte, fond_caisse) VALUES ('caisse1', TRUE, 150)");
        // two paid tickets
        for (double price : new double[]{12.5, 8}) {
            TicketInfo ticket = new TicketInfo();
            ticket.setUser(new UserInfo("1", "Administrateur", 0));
            ticket.setType("Sur Place");
            ticket.setStatus("paid");
            ticket.addLine(new TicketLineInfo("Menu", 1, price, new TaxInfo("TVA 10 %", 0.1), 0.1, true, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
            ticket.setPayments(new ArrayList<>(List.of(new PaymentInfo("Espece", price, price))));
            ((DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales")).saveTicket(ticket, "0", 0, true, false, null);
        }

        JFrmMigrate[] frame = new JFrmMigrate[1];
        // The frame is built on the event thread, and the one-element array carries it out of the
        // lambda.
        SwingUtilities.invokeAndWait(() -> frame[0] = new JFrmMigrate(config));
        // A new temporary directory means H2 creates an empty "copy" database there.
        String target = "jdbc:h2:" + new File(Files.createTempDirectory("migration").toFile(), "copy").getAbsolutePath();

        assertTrue(migrate(frame[0], target).startsWith("Migration terminée"));
        // Reads as 2 people, 3 taxes, customer Dupont, float 150.0, 2 paid tickets, 2 lines and 2
        // payments.
        assertEquals("2 3 Dupont 150.0 2 2 2", rows(target));
        try (Connection c = DriverManager.getConnection(target, "sa", ""); Statement st = c.createStatement()) {
            // The copied customer has id 1, so a new row must get id 2. This shows the identity
            // counter was carried over instead of restarting.
            st.executeUpdate("INSERT INTO customers (name) VALUES ('Martin')", Statement.RETURN_GENERATED_KEYS);
            ResultSet keys = st.getGeneratedKeys();
            keys.next();
            assertEquals(2, keys.getInt(1));
        }

        // the target holds the tables already: error, no row added
        String again = migrate(frame[0], target);
        assertTrue(again.contains("Echec de la migration"), again);
        // The unchanged counts show the failed run added nothing.
        assertEquals("2 3 Dupont 150.0 2 2 2", rows(target));

        // No JDBC driver accepts the "jdbc:h3" prefix, so DriverManager fails with "No suitable
        // driver".
        String wrong = migrate(frame[0], "jdbc:h3:nowhere");
        assertTrue(wrong.contains("Echec de la migration") && wrong.contains("No suitable driver"), wrong);
    }

    @Test
    void closingTheToolWritesEvent40ToTheJet() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // The tool runs in a child JVM on the same classpath, with the config file path as its
        // argument. This keeps its exit and its files under the temporary home apart from this
        // test.
        Process tool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), Close.class.getName(), Fx.config().getConfigFile().getPath())
                .inheritIO().start();
        // waitFor returns false if the child is still running after 60 seconds.
        assertTrue(tool.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, tool.exitValue());
        String jet = Files.readString(new File(home, ".procaisse/jet.txt").toPath(), StandardCharsets.UTF_8);
        // matches covers the whole file, so it must hold exactly one line: a dd/MM/yyyy date and a
        // time, then ";40;Arret de l'application;;;", then a line break.
        assertTrue(jet.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d;40;Arret de l'application;;;\\R"), jet);
    }

    /** Starts the tool as its users do and closes its window. */
    public static class Close {
        /**
         * After starting the tool, sends a WINDOW_CLOSING event every 200 ms to each showing
         * JFrmMigrate. The loop never returns, so the process ends only if closing the window
         * exits the JVM.
         */
        public static void main(String[] args) throws Exception {
            JFrmMigrate.main(args);
            while (true) {
                Thread.sleep(200);
                for (Frame frame : Frame.getFrames()) {
                    if (frame instanceof JFrmMigrate && frame.isShowing()) {
                        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
                    }
                }
            }
        }
    }

    /** Counts of people and taxes, the customer, the till's float, the paid tickets, their lines and payments, read from the target database. */
    static String rows(String url) throws Exception {
        // Each query returns one row, read as text, so the float shows as "150.0".
        try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement st = c.createStatement()) {
            List<String> values = new ArrayList<>();
            // id = 1 is the first customer inserted, Dupont.
            for (String sql : new String[]{"SELECT COUNT(*) FROM people", "SELECT COUNT(*) FROM taxes", "SELECT name FROM customers WHERE id = 1",
                "SELECT fond_caisse FROM caisse WHERE token = 'caisse1'", "SELECT COUNT(*) FROM tickets WHERE status = 'paid'",
                "SELECT COUNT(*) FROM ticket_lines", "SELECT COUNT(*) FROM payments"}) {
                ResultSet rs = st.executeQuery(sql);
                rs.next();
                values.add(rs.getString(1));
            }
            // Values are joined with single spaces in query order to match the expected strings.
            return String.join(" ", values);
        }
    }

    /** Fills the target, presses "Migrer" and waits for the result message. */
    static String migrate(JFrmMigrate frame, String url) throws Exception {
        // Fills the fields and clicks on the event thread, then waits for the run to finish.
        SwingUtilities.invokeAndWait(() -> {
            List<Component> all = Fx.all(frame.getContentPane());
            // Text fields are taken in component order: the first gets the JDBC URL, the second
            // the user "sa".
            List<JTextField> fields = all.stream().filter(c -> c instanceof JTextField).map(c -> (JTextField) c).toList();
            fields.get(0).setText(url);
            fields.get(1).setText("sa");
            // Each JButton in the content pane is clicked, which is how "Migrer" gets pressed.
            all.stream().filter(c -> c instanceof JButton).map(c -> (JButton) c).forEach(JButton::doClick);
        });
        // Up to 300 polls 100 ms apart, about 30 seconds, each reading the labels on the event
        // thread.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            String[] message = new String[1];
            SwingUtilities.invokeAndWait(() -> message[0] = Fx.all(frame.getContentPane()).stream().filter(c -> c instanceof JLabel)
                    .map(c -> ((JLabel) c).getText()).filter(t -> t.contains("Migration terminée") || t.contains("Echec")).findFirst().orElse(null));
            if (message[0] != null) {
                return message[0];
            }
        }
        // Reached only if no result label appeared within the polling time.
        throw new AssertionError("no result");
    }
}
