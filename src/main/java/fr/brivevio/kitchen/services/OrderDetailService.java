/*
 * Sends a ticket as one orders row with status 'open', then one order_details row for each line
 * not flagged isNext, all over a single connection taken from OrderService. The constructor keeps
 * nothing it is given.
 */
package fr.brivevio.kitchen.services;

import com.telvozo.dao.DataLogicProduct;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.ticket.OrderKitchenView;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Writes an order and its lines into the composite kitchen's database.
 */
public class OrderDetailService {

    // the callers give the POS's data beans; the kitchen rows are made from the ticket alone
    public OrderDetailService(DataLogicSales dlSales, DataLogicProduct dlProduct) {
    }

    // paid: the order is paid already (its lines then show no warning on the kitchen screens)
    public void sendOrderToKitchen(TicketInfo ticket, boolean paid) {
        try (Connection con = OrderService.getInstance().getConnection()) {
            // With auto-commit off, the order row and its detail rows are committed together by
            // the single commit after the loop.
            con.setAutoCommit(false);
            int orderId;
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO orders (ticket_id, num_order, type_order, date_order, status) VALUES (?, ?, ?, ?, 'open')",
                    Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, ticket.getId());
                // num_order is the till prefix followed by the order number: till "B" and order 12
                // give "B12", and a null till gives "12".
                ps.setString(2, (ticket.getCaisse() != null ? ticket.getCaisse() : "") + ticket.getNumero_order());
                ps.setString(3, ticket.getType());
                ps.setTimestamp(4, new Timestamp(ticket.getDate().getTime()));
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    // The first generated key is the new order's id, which every detail row below
                    // points to.
                    keys.next();
                    orderId = keys.getInt(1);
                }
            }
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO order_details (order_id, product, options, paid) VALUES (?, ?, ?, ?)")) {
                for (TicketLineInfo line : ticket.getLines()) {
                    if (!line.isNext()) {
                        ps.setInt(1, orderId);
                        ps.setString(2, OrderKitchenView.product(line));
                        ps.setString(3, OrderKitchenView.options(line));
                        // A line goes to the kitchen as paid when the whole order is paid or when
                        // that line is paid by itself.
                        ps.setBoolean(4, paid || line.isPaid());
                        ps.executeUpdate();
                    }
                }
            }
            con.commit();
        } catch (SQLException ex) {
            // SQL failures go to OrderService.error and are not thrown, so the caller is not told
            // that the send failed.
            OrderService.error(ex);
        }
    }
}
