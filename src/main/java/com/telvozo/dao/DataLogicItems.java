package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import fr.brivevio.norm.beans.Line;
import fr.brivevio.norm.beans.TicketPayementNorm;

import java.util.Date;

public class DataLogicItems extends BeanFactoryDataSingle {

    // a new NF525 document for the ticket; returns its number
    public Integer addDocument(TicketInfo ticket) throws BasicException {
        return s.insert("INSERT INTO documents (ticket_id, type_document, date_document) VALUES (?, ?, ?)",
                ticket.getId(), "Ticket", ticket.getLastUpdate() != null ? ticket.getLastUpdate() : new Date());
    }

    public Line getLineByTicketIdAndLineInfo(TicketInfo ticket, TicketLineInfo line) throws BasicException {
        return (Line) s.find("SELECT id FROM norm_lines WHERE ticket_id = ? AND product_id = ? AND name = ? AND quantity = ? AND price = ?",
                dr -> new Line(), ticket.getId(), line.getProductID(), line.getNameProduct(), line.getMultiply(), line.getPrice());
    }

    public TicketPayementNorm getPaymentNormByTicket(TicketInfo ticket, PaymentInfo payment) throws BasicException {
        return (TicketPayementNorm) s.find("SELECT id FROM ticket_payment_norm WHERE ticket_id = ? AND name = ? AND total = ?",
                dr -> new TicketPayementNorm(), ticket.getId(), payment.getName(), payment.getTotal());
    }
}
