/*
 * Stores and reads kitchen orders in a MariaDB database configured by the kitchendb.* properties
 * of the AppView kept under "APP_ROOT_INSTANCE". Every public call opens its own connection
 * through getConnection, which also creates the orders and order_details tables when they are
 * missing, and closes it with try-with-resources. SQL failures never reach the caller: error logs
 * them and shows a notification, so cancelOrder does nothing and findOpenOrders returns whatever
 * rows it gathered, possibly none. The lazily built singleton is the only shared state.
 */
package fr.brivevio.kitchen.services;

import com.telvozo.basic.BasicStorage;
import com.telvozo.pos.forms.AppProperties;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.OrderKitchenView;
import com.telvozo.pos.util.LogToFile;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * The orders of the composite kitchen, in the MariaDB database of the kitchendb.* settings.
 */
public class OrderService {

    private static OrderService instance;

    private OrderService() {
    }

    /**
     * Synchronized so two threads calling at the same time cannot each build an instance.
     */
    public static synchronized OrderService getInstance() {
        if (instance == null) {
            instance = new OrderService();
        }
        return instance;
    }

    // a connection on the kitchen database of the current settings; its tables are created on the first use
    Connection getConnection() throws SQLException {
        AppProperties props = ((AppView) BasicStorage.getObject("APP_ROOT_INSTANCE")).getProperties();
        // An absent or empty kitchendb.port falls back to 3306, the MariaDB default.
        String port = props.getProperty("kitchendb.port") != null && !props.getProperty("kitchendb.port").isEmpty() ? props.getProperty("kitchendb.port") : "3306";
        Connection con = DriverManager.getConnection("jdbc:mariadb://" + props.getProperty("kitchendb.hostname") + ":" + port + "/" + props.getProperty("kitchendb.name"),
                props.getProperty("kitchendb.user"), props.getProperty("kitchendb.password"));
        // If creating the tables fails, the connection is closed before rethrowing, because no
        // caller's try-with-resources holds it yet.
        try (Statement st = con.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS orders (id INT AUTO_INCREMENT PRIMARY KEY, ticket_id VARCHAR(255), num_order VARCHAR(255), "
                    + "type_order VARCHAR(255), date_order DATETIME, status VARCHAR(20) NOT NULL)");
            st.execute("CREATE TABLE IF NOT EXISTS order_details (id INT AUTO_INCREMENT PRIMARY KEY, order_id INT NOT NULL, "
                    + "product VARCHAR(255), options TEXT, paid BOOLEAN NOT NULL)");
        } catch (SQLException ex) {
            con.close();
            throw ex;
        }
        return con;
    }

    // marks the kitchen order of a ticket as cancelled: it leaves the kitchen screens
    public void cancelOrder(String ticketId) {
        // Every orders row with this ticket id is updated; when none matches, nothing changes and
        // no error is raised.
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement("UPDATE orders SET status = 'cancel' WHERE ticket_id = ?")) {
            ps.setString(1, ticketId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            error(ex);
        }
    }

    // the rows of the orders not cancelled, in the order they came: a header row, then one row per line
    public List<OrderKitchenView> findOpenOrders() {
        List<OrderKitchenView> rows = new ArrayList<>();
        // The inner join leaves out orders that have no detail row.
        try (Connection con = getConnection(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT o.id, o.num_order, o.type_order, o.date_order, d.product, d.options, d.paid FROM orders o "
                        + "JOIN order_details d ON d.order_id = o.id WHERE o.status <> 'cancel' ORDER BY o.id, d.id")) {
            int current = -1;
            while (rs.next()) {
                String id = "kitchen-" + rs.getInt(1);
                // Rows arrive sorted by order id, so a header is added each time the id changes:
                // rows for orders 7, 7, 9 give header 7, line, line, header 9, line.
                if (rs.getInt(1) != current) {
                    current = rs.getInt(1);
                    // Header text is the type, a dash, the hour as HH:mm, then a literal "0": "Sur
                    // place" at 12:05 gives "Sur place - 12:050".
                    rows.add(new OrderKitchenView(id, rs.getString(2), rs.getString(3) + " - " + new SimpleDateFormat("HH:mm").format(rs.getTimestamp(4)) + "0", "", false, null));
                }
                // Line text is the product followed by "0" when paid and "1" otherwise, so an
                // unpaid "Burger" gives "Burger1"; header and lines share the id "kitchen-<order
                // id>".
                rows.add(new OrderKitchenView(id, "", rs.getString(5) + (rs.getBoolean(7) ? "0" : "1"), rs.getString(6), false, null));
            }
        } catch (SQLException ex) {
            error(ex);
        }
        return rows;
    }

    static void error(SQLException ex) {
        LogToFile.log("sever", ex.getMessage(), ex);
        new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "La connexion à la base de la cuisine a échoué.", 4000, NPosition.CENTER);
    }
}
