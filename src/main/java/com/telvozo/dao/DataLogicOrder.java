/*
 * Reads and writes the NF525 records of tickets: documents, tax totals, cash totals and the grand
 * total per ticket with its perpetual cumul. It also handles credit notes (avoirs), which are
 * found by bar code or by the ticket that gave them and then marked used. All queries go through
 * the inherited session.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TotaleEncaissement;

import fr.brivevio.norm.beans.GrandTotalTicket;
import fr.brivevio.norm.beans.TotalTax;

import java.util.Date;

public class DataLogicOrder extends BeanFactoryDataSingle {

    public TicketInfo getFirstTicket() throws BasicException {
        // The earliest ticket by date among those paid or with status 'Refund'.
        return (TicketInfo) s.find("SELECT " + TicketInfo.SELECT_FIELDS + " FROM tickets t WHERE t.paid = TRUE OR t.status = 'Refund' "
                + "ORDER BY t.date_ticket LIMIT 1", TicketInfo.getSerializerRead());
    }

    // date of the first NF525 total, i.e. since when the NF525 rows are written
    public Date getFirstDateLineTotalTax() throws BasicException {
        // MIN over an empty table gives SQL NULL.
        return (Date) s.find("SELECT MIN(date_tax) FROM total_tax", dr -> dr.getTimestamp(1));
    }

    public Integer getDocumentIdByTicketId(String ticketId) throws BasicException {
        // The lowest id is taken when a ticket has several documents.
        return (Integer) s.find("SELECT id FROM documents WHERE ticket_id = ? ORDER BY id LIMIT 1", dr -> dr.getInt(1), ticketId);
    }

    public TotalTax hasTotalTaxByRateId(TicketInfo ticket, double rate) throws BasicException {
        // The mapper reads no column, so a non-null result only means a row exists; the rate must
        // equal the stored value exactly, e.g. 20.0.
        return (TotalTax) s.find("SELECT id FROM total_tax WHERE ticket_id = ? AND rate = ?", dr -> new TotalTax(), ticket.getId(), rate);
    }

    public TotaleEncaissement hasTotalEncaissemntById(TicketInfo ticket) throws BasicException {
        // Presence test as above: one row for the ticket is enough.
        return (TotaleEncaissement) s.find("SELECT id FROM total_encaissement WHERE ticket_id = ?", dr -> new TotaleEncaissement(), ticket.getId());
    }

    public GrandTotalTicket getGrandTotalTicketById(TicketInfo ticket) throws BasicException {
        // Columns are passed to the constructor in select order, and its last argument is null.
        return (GrandTotalTicket) s.find("SELECT id, ticket_id, date_total, total, cumul, type_operation, tva5, tva10, tva20 "
                + "FROM grand_total_ticket WHERE ticket_id = ?",
                dr -> new GrandTotalTicket(dr.getString(1), dr.getString(2), dr.getTimestamp(3), dr.getDouble(4), dr.getDouble(5),
                        dr.getString(6), dr.getDouble(7), dr.getDouble(8), dr.getDouble(9), null), ticket.getId());
    }

    // the perpetual cumul of the grand totals before the date (null before the first ticket)
    public Double getCumulPerpetualGrandTotalBefore(Date date) throws BasicException {
        // Only totals strictly before the date count; a tie on date_total goes to the highest
        // document_id, e.g. documents 7 and 8 at one instant give the cumul of 8.
        return (Double) s.find("SELECT cumul FROM grand_total_ticket WHERE date_total < ? ORDER BY date_total DESC, document_id DESC LIMIT 1",
                dr -> dr.getDouble(1), date);
    }

    public void updateGrandTotal(GrandTotalTicket grandTotal) throws BasicException {
        // Only the amounts and tax columns change; ticket, date and operation type keep their
        // stored values.
        s.exec("UPDATE grand_total_ticket SET total = ?, cumul = ?, tva5 = ?, tva10 = ?, tva20 = ? WHERE id = ?",
                grandTotal.getTotal(), grandTotal.getCumul(), grandTotal.getTva5(), grandTotal.getTva10(), grandTotal.getTva20(), grandTotal.getId());
    }

    public TicketAvoir findTicketAvoirByBarCode(String barCode) throws BasicException {
        // Columns follow the TicketAvoir constructor order: bar code, amount, expiry, used.
        return (TicketAvoir) s.find("SELECT bar_code, amount, expiration_date, used FROM tickets_avoir WHERE bar_code = ?",
                dr -> new TicketAvoir(dr.getString(1), dr.getDouble(2), dr.getTimestamp(3), dr.getBoolean(4)), barCode);
    }

    // the number of the next avoir
    public int getNextAvoirNumber() throws BasicException {
        // COALESCE makes an empty table give 1; a highest id of 41 gives 42.
        return (Integer) s.find("SELECT COALESCE(MAX(id), 0) + 1 FROM tickets_avoir", dr -> dr.getInt(1));
    }

    public void addTicketAvoir(TicketAvoir avoir, String name, String ticketId) throws BasicException {
        // The creation date is the current time, and the id is not listed, so it comes from the
        // table's default.
        s.exec("INSERT INTO tickets_avoir (bar_code, name, amount, expiration_date, used, ticket_id, date_creation) VALUES (?, ?, ?, ?, ?, ?, ?)",
                avoir.getBarCode(), name, avoir.getAmount(), avoir.getExpirationDate(), avoir.isUsed(), ticketId, new Date());
    }

    public void setTicketAvoirUsed(String barCode) throws BasicException {
        // Every row with this bar code is marked used.
        s.exec("UPDATE tickets_avoir SET used = TRUE WHERE bar_code = ?", barCode);
    }

    // the avoir a ticket gave (the last one), null if none
    public TicketAvoir findTicketAvoirByTicket(String ticketId) throws BasicException {
        // Rows are sorted by id descending, so the newest avoir of the ticket comes first.
        return (TicketAvoir) s.find("SELECT bar_code, amount, expiration_date, used FROM tickets_avoir WHERE ticket_id = ? ORDER BY id DESC",
                dr -> new TicketAvoir(dr.getString(1), dr.getDouble(2), dr.getTimestamp(3), dr.getBoolean(4)), ticketId);
    }
}
