/*
 * Queries the local database through the session inherited from BeanFactoryDataSingle. One group
 * finds NF525 documents, lines and payments of a ticket. Another keeps the statistics account id
 * and product and option details. The rest serves the upload of tickets: ids of paid tickets not
 * yet sent, each ticket with its lines and payments, the flag those queries filter on, and the
 * cancelled tickets already sent.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import fr.brivevio.norm.beans.Line;
import fr.brivevio.norm.beans.TicketPayementNorm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLogicItems extends BeanFactoryDataSingle {

    // a new NF525 document for the ticket; returns its number
    public Integer addDocument(TicketInfo ticket) throws BasicException {
        // The document date is the ticket's last update, or the current time when it has none; the
        // type is always "Ticket".
        return s.insert("INSERT INTO documents (ticket_id, type_document, date_document) VALUES (?, ?, ?)",
                ticket.getId(), "Ticket", ticket.getLastUpdate() != null ? ticket.getLastUpdate() : new Date());
    }

    public Line getLineByTicketIdAndLineInfo(TicketInfo ticket, TicketLineInfo line) throws BasicException {
        // The mapper reads no column: the empty Line returned only marks that a row matched all
        // five values, quantity and price included as exact doubles.
        return (Line) s.find("SELECT id FROM norm_lines WHERE ticket_id = ? AND product_id = ? AND name = ? AND quantity = ? AND price = ?",
                dr -> new Line(), ticket.getId(), line.getProductID(), line.getNameProduct(), line.getMultiply(), line.getPrice());
    }

    public TicketPayementNorm getPaymentNormByTicket(TicketInfo ticket, PaymentInfo payment) throws BasicException {
        // Same presence test for a payment: a non-null result means a row with that ticket, name
        // and total exists.
        return (TicketPayementNorm) s.find("SELECT id FROM ticket_payment_norm WHERE ticket_id = ? AND name = ? AND total = ?",
                dr -> new TicketPayementNorm(), ticket.getId(), payment.getName(), payment.getTotal());
    }

    // the online statistics account of this installation, or null
    public String getUserKeenIo() throws BasicException {
        // No WHERE clause: updateUserKeenIo inserts only when no row exists, so it adds at most
        // one.
        return (String) s.find("SELECT keen_id FROM keen_user", dr -> dr.getString(1));
    }

    public void updateUserKeenIo(String keenId) throws BasicException {
        // A count of 0 means the table has no row yet, so one is inserted; the UPDATE has no WHERE
        // and sets every row.
        if (s.exec("UPDATE keen_user SET keen_id = ?", keenId) == 0) {
            s.exec("INSERT INTO keen_user (keen_id) VALUES (?)", keenId);
        }
    }

    // "price_buy" of the product, with "category_id" and "category_name" of its category when it has one; null when no such product
    public Map<String, Object> getItemInfoById(int productId) throws BasicException {
        // The LEFT JOINs keep a product without a category, whose category id comes back NULL; a
        // product in several categories gives one row per category, ordered by category id.
        return (Map<String, Object>) s.find("SELECT p.price_buy, c.id, c.name FROM products p LEFT JOIN products_cat pc ON pc.product_id = p.id "
                + "LEFT JOIN categories c ON c.id = pc.category_id WHERE p.id = ? ORDER BY c.id", dr -> {
                    Map<String, Object> info = new HashMap<String, Object>();
                    info.put("price_buy", dr.getDouble(1));
                    // A null category id leaves the map with price_buy only.
                    if (dr.getInt(2) != null) {
                        info.put("category_id", dr.getInt(2));
                        info.put("category_name", dr.getString(3));
                    }
                    return info;
                }, productId);
    }

    // "category_id" and "category_name" of the option group of an option item; null when none
    public Map<String, Object> getOptionInfoById(int optionId) throws BasicException {
        // The inner JOIN gives no row for an item whose group is missing, so the result is null
        // then.
        return (Map<String, Object>) s.find("SELECT g.id, g.name FROM supplement_items i JOIN supplements g ON g.id = i.id_supplement WHERE i.id = ?",
                dr -> {
                    Map<String, Object> info = new HashMap<String, Object>();
                    info.put("category_id", dr.getInt(1));
                    info.put("category_name", dr.getString(2));
                    return info;
                }, optionId);
    }

    public void setTicketSynchronized(String ticketId, boolean value) throws BasicException {
        // setTicketSynchronized writes the flag that the not-synchronized queries read as FALSE
        // and loadOrderSynchronizedToUnattach reads as TRUE.
        s.exec("UPDATE tickets SET synchronized = ? WHERE id = ?", value, ticketId);
    }

    public void unsetTicketSynchronized(String ticketId, boolean value) throws BasicException {
        s.exec("UPDATE tickets SET synchronized = ? WHERE id = ?", value, ticketId);
    }

    // ids of the paid tickets not sent to the online statistics yet, oldest first
    public List loadOrderIdsNotSynchronized(int max) throws BasicException {
        // max caps the batch, e.g. 50 gives at most the 50 oldest paid tickets by date_ticket.
        return s.list("SELECT id FROM tickets WHERE status = 'paid' AND synchronized = FALSE ORDER BY date_ticket LIMIT ?", dr -> dr.getString(1), max);
    }

    // the ticket if it was not sent yet, with its lines (separators left out) and payments when withLines
    public TicketInfo fetchTicketNotSynchronized(String ticketId, boolean withLines) throws BasicException {
        // A ticket already sent comes back null even though it exists, because of the synchronized
        // = FALSE filter.
        TicketInfo ticket = (TicketInfo) s.find("SELECT " + TicketInfo.SELECT_FIELDS + " FROM tickets t WHERE t.id = ? AND t.synchronized = FALSE",
                TicketInfo.getSerializerRead(), ticketId);
        if (ticket != null && withLines) {
            // The DataLogicSales is given this session, so its reads go through the same session.
            DataLogicSales sales = new DataLogicSales();
            sales.init(s);
            List<TicketLineInfo> lines = sales.loadLines(ticketId);
            // External lines are appended after the ticket's own lines.
            for (TicketLineInfo line : sales.getTicketLineExterne(ticketId)) {
                if (!line.isNext()) {
                    lines.add(line);
                }
            }
            ticket.setLines(lines);
            // Payments are loaded only together with the lines.
            ticket.setPayments(sales.findPaymetsByIdTicket(ticketId));
        }
        return ticket;
    }

    // the cancelled tickets whose statistics were sent: to remove from the online statistics
    public List<TicketInfo> loadOrderSynchronizedToUnattach() throws BasicException {
        // Only tickets with status exactly 'cancel' and the flag TRUE are returned.
        return s.list("SELECT " + TicketInfo.SELECT_FIELDS + " FROM tickets t WHERE t.status = 'cancel' AND t.synchronized = TRUE",
                TicketInfo.getSerializerRead());
    }
}
