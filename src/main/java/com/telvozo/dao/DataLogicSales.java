/*
 * Data access for sales through the inherited session s: tickets, their lines, options and
 * payments, and the NF525 fiscal rows. saveTicket is the central path. In one transaction (begin,
 * commit, rollback) it inserts or updates the ticket row, rewrites the lines and payments, and
 * then calls addNormRows. That method writes a document, totals per VAT rate, the takings, norm
 * lines, payments, a grand total carrying a perpetual cumul, and a header whose SHA-256 signature
 * chains to the previous header's. cancelOrder builds a negated copy of a paid ticket and sends it
 * through saveTicket. The kiosk part reads the catalogue and stores pending orders without NF525
 * rows. The till summaries filter on AppLocal.token and on the till's opening date from
 * CaisseInfoDao.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TicketResto;
import com.telvozo.pos.ticket.UserInfo;

import fr.brivevio.norm.beans.Duplicata;
import fr.brivevio.norm.beans.EnteteInfo;
import fr.brivevio.norm.beans.GrandTotalTicket;
import fr.brivevio.procaisse.dao.config.HibernateUtils;
import fr.brivevio.procaisse.dao.entities.CaisseInfo;
import fr.brivevio.procaisse.dao.entities.CustomerInfo;
import fr.brivevio.procaisse.dao.impl.CaisseInfoDao;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * s and the begin, commit and rollback calls come from BeanFactoryDataSingle; every query here
 * runs on that one session.
 */
public class DataLogicSales extends BeanFactoryDataSingle {

    public List<TaxInfo> getTaxes() throws BasicException {
        // Lowest rate first.
        return s.list("SELECT name, rate FROM taxes ORDER BY rate", dr -> new TaxInfo(dr.getString(1), dr.getDouble(2)));
    }

    /**
     * Saves the ticket with its lines, options, payments and the ticket restaurant codes used, and writes its NF525
     * rows (document, totals per VAT rate, lines, payments, grand total, header with its chained signature), all in
     * one transaction. With oldOrder, a ticket already saved (a pending order) is replaced by this one.
     * location and mode: given by the callers (the stock location and 0); the stock is not kept here.
     * serveur: false on a call-center client till; the ticket is saved in this database either way.
     */
    public void saveTicket(TicketInfo ticket, String location, int mode, boolean serveur, boolean oldOrder,
            Map<Integer, TicketResto> ticketsRestau) throws BasicException {
        // These values are saved before anything changes, so a failed save gives the caller back
        // the ticket's id and numbers as they were before the call.
        String oldId = ticket.getId();
        int oldTicketId = ticket.getTicketId();
        int oldNumeroOrder = ticket.getNumero_order();
        begin();
        try {
            Date now = new Date();
            // A date that is already set is kept, so a pending order keeps its creation date.
            if (ticket.getDate() == null) {
                ticket.setDate(now);
            }
            ticket.setLastUpdate(now);
            // Only status "paid" sets paid and the payment date; any other status leaves them as
            // they are.
            if ("paid".equals(ticket.getStatus())) {
                ticket.setPaid(true);
                ticket.setDatePaid(now);
            }
            ticket.setTotal(ticket.getTotal());
            // The update path needs all three: oldOrder, an id, and an existing row. If oldOrder
            // is true but the id is not found, the ticket is inserted under a new UUID.
            boolean update = oldOrder && ticket.getId() != null
                    && s.find("SELECT id FROM tickets WHERE id = ?", dr -> dr.getString(1), ticket.getId()) != null;
            if (update) {
                // Lines and payments are deleted here, then written again below by the same code
                // the insert path uses.
                deleteLines(ticket.getId());
                s.exec("DELETE FROM payments WHERE ticket_id = ?", ticket.getId());
                // An update keeps ticketid, numero_order, date_ticket and the customer as stored,
                // and sets synchronized back to FALSE.
                s.exec("UPDATE tickets SET date_paid = ?, last_update = ?, user_id = ?, user_name = ?, type = ?, status = ?, paid = ?, "
                        + "bipper = ?, discount = ?, type_discount = ?, total = ?, synchronized = FALSE WHERE id = ?",
                        ticket.getDatePaid(), ticket.getLastUpdate(), userId(ticket), userName(ticket), ticket.getType(), ticket.getStatus(),
                        ticket.isPaid(), ticket.getBipper(), ticket.getDiscount(), ticket.getTypeDiscount(), ticket.getTotalOrder(), ticket.getId());
            } else {
                ticket.setId(UUID.randomUUID().toString());
                // ticketid is the maximum over all tickets plus one, so an empty table gives 1.
                ticket.setTicketId((Integer) s.find("SELECT COALESCE(MAX(ticketid), 0) + 1 FROM tickets", dr -> dr.getInt(1)));
                ticket.setNumero_order(nextNumeroOrder(now));
                // The table number comes from the table object, else idTable. The customer comes
                // from the customer object, else the stored id and name. source_order defaults to
                // "caisse".
                s.exec("INSERT INTO tickets (id, ticketid, numero_order, num_order_kitchen, caisse, date_ticket, date_paid, last_update, "
                        + "user_id, user_name, type, status, paid, id_table, bipper, customer_id, name_customer, address, source_order, "
                        + "origine, discount, type_discount, total) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        ticket.getId(), ticket.getTicketId(), ticket.getNumero_order(), ticket.getNum_order_kitchen(), ticket.getActiveCash(),
                        ticket.getDate(), ticket.getDatePaid(), ticket.getLastUpdate(), userId(ticket), userName(ticket), ticket.getType(),
                        ticket.getStatus(), ticket.isPaid(), ticket.getTable() != null ? ticket.getTable().getNumber() : ticket.getIdTable(),
                        ticket.getBipper(), ticket.getCustomer() != null ? ticket.getCustomer().getId().intValue() : ticket.getCustomerId(),
                        ticket.getCustomer() != null ? ticket.getCustomer().getName() : ticket.getName_customer(), ticket.getAddress(),
                        ticket.getSource_order() != null ? ticket.getSource_order() : "caisse", ticket.getOrigineCanceledTicketString(),
                        ticket.getDiscount(), ticket.getTypeDiscount(), ticket.getTotalOrder());
            }
            // Lines are numbered by their position from 0. Options join back to their line through
            // (ticket_id, line).
            insertLines(ticket);
            for (PaymentInfo payment : ticket.getPayments()) {
                // Each payment row gets a fresh UUID and the time of this save.
                s.exec("INSERT INTO payments (id, ticket_id, name, total, paid, transfer_num, customer_id, date_payment) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                        UUID.randomUUID().toString(), ticket.getId(), payment.getName(), payment.getTotal(), payment.getPaid(),
                        payment.getTransferNum(), payment.getCustomerId(), now);
            }
            // A null map means no restaurant tickets were used.
            if (ticketsRestau != null) {
                for (TicketResto tr : ticketsRestau.values()) {
                    s.exec("INSERT INTO tickets_resto (num, ticket_id, amount, date_used) VALUES (?, ?, ?, ?)", tr.getNum(), ticket.getId(), tr.getAmount(), now);
                }
            }
            // Runs after the ticket, lines and payments are written, inside the same transaction,
            // so the norm rows commit or roll back with them.
            addNormRows(ticket);
            commit();
        } catch (BasicException | RuntimeException ex) {
            rollback();
            ticket.setId(oldId);
            ticket.setTicketId(oldTicketId);
            ticket.setNumero_order(oldNumeroOrder);
            throw ex;
        }
    }

    // the NF525 rows of a ticket just saved: the same rows as the back-fill of old tickets, plus the signed header
    private void addNormRows(TicketInfo ticket) throws BasicException {
        // DataLogicItems is set up on this same session, so its document row belongs to the open
        // transaction.
        DataLogicItems items = new DataLogicItems();
        items.init(s);
        Integer documentId = items.addDocument(ticket);
        double totalTVA5 = 0, totalTVA10 = 0, totalTVA20 = 0;
        int index = 0;
        for (TaxLineInfo taxe : ticket.getTaxes()) {
            // The rates are compared by exact double equality with 0.055, 0.1 and 0.2. A ticket
            // with any other rate still gets its total_tax row, but none of the three VAT totals
            // takes it.
            if (taxe.getRate() == 0.055) {
                totalTVA5 = taxe.getSumTTC();
            } else if (taxe.getRate() == 0.1) {
                totalTVA10 = taxe.getSumTTC();
            } else if (taxe.getRate() == 0.2) {
                totalTVA20 = taxe.getSumTTC();
            }
            // The tax rows are numbered from 1 in the order of getTaxes.
            addTotalTax(taxe, ticket, ++index, documentId, ticket.getLastUpdate());
        }
        addTotalEncaissement(ticket, documentId);
        // The reduction is the lines' sum minus the ticket total, for example 25.00 - 22.50 =
        // 2.50. The same value goes on every norm line and on the grand total.
        double reduction = ticket.getSumTotal() - ticket.getTotal();
        for (TicketLineInfo line : ticket.getLines()) {
            // Lines flagged next are skipped here and in the count below, so nb_lines equals the
            // number of norm_lines rows.
            if (!line.isNext()) {
                addLine(line, ticket, reduction, documentId);
            }
        }
        for (PaymentInfo payment : ticket.getPayments()) {
            addTICKET_PAYMENT(ticket, payment, documentId);
        }
        // cumulBefore and typeOperation are null, so the cumul is read from the last grand total
        // and the operation type comes from the ticket.
        GrandTotalTicket grandTotal = addGrandTotalTicket(ticket, ticket.getLastUpdate(), UUID.randomUUID().toString(), null, null,
                documentId, reduction, totalTVA5, totalTVA10, totalTVA20);
        int nbLines = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                nbLines++;
            }
        }
        // The company fields are null here; getEnteteByTicket fills them from marque_nf when
        // reading. The signature is also null until insertEntete sets it.
        EnteteInfo entete = new EnteteInfo(UUID.randomUUID().toString(), String.valueOf(documentId), "5.0.14", 0, null, null, null, null, null,
                null, null, null, ticket.getLastUpdate(), typeOperation(ticket), nbLines, ticket.getId(), AppLocal.header, AppLocal.footer,
                ticket.getStatus(), null, grandTotal);
        // The print without the previous signature is passed in; insertEntete adds the chain link.
        insertEntete(entete, entete.getEmprinteWithoutPreviousSignature(), documentId);
    }

    // signs the NF525 header after the last one and saves it
    private void insertEntete(EnteteInfo entete, String emprinte, Integer documentId) throws BasicException {
        // Takes the signature of the header with the highest document_id. With no header yet, it
        // is null, which sign treats as an empty string.
        String previous = (String) s.find("SELECT signature FROM entete ORDER BY document_id DESC LIMIT 1", dr -> dr.getString(1));
        entete.setSignature(sign(emprinte, previous));
        s.exec("INSERT INTO entete (id, numDoc, versionSoft, nbPrint, company, address, zipCode, city, country, siret, codeNAF, tvaIntra, "
                + "timestampGDH, typeOperation, nb_lines, ticket, header, footr, statutTicket, signature, document_id) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                entete.getId(), entete.getNumDoc(), entete.getVersionSoft(), entete.getNbPrint(), entete.getCompany(), entete.getAddress(),
                entete.getZipCode(), entete.getCity(), entete.getCountry(), entete.getSiret(), entete.getCodeNAF(), entete.getTvaIntra(),
                entete.getTimestampGDH(), entete.getTypeOperation(), entete.getNb_lines(), entete.getTicket(), entete.getHeader(),
                entete.getFootr(), entete.getStatutTicket(), entete.getSignature(), documentId);
    }

    // SHA-256 (hexadecimal) of the print of the ticket followed by the signature of the previous one
    static String sign(String emprinte, String previousSignature) {
        try {
            // Hashes "print,previous", for example "P,abc". The first header hashes "P,". Every
            // Java platform must provide SHA-256, so the catch below does not happen in practice.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((emprinte + "," + (previousSignature != null ? previousSignature : "")).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits, giving a 64-character string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String typeOperation(TicketInfo ticket) {
        // Ticket type 1 gives "REMBOURSEMENT"; every other value gives "VENTE".
        return ticket.getTicketType() == 1 ? "REMBOURSEMENT" : "VENTE";
    }

    private static String userId(TicketInfo ticket) {
        return ticket.getUser() != null ? ticket.getUser().getId() : null;
    }

    private static String userName(TicketInfo ticket) {
        return ticket.getUser() != null ? ticket.getUser().getName() : null;
    }

    // the order numbers start again at 1 every day
    private int nextNumeroOrder(Date now) throws BasicException {
        // Midnight of the given day in the default time zone. The day's first ticket gets 1,
        // whatever the previous day's highest number was.
        Calendar day = Calendar.getInstance();
        day.setTime(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return (Integer) s.find("SELECT COALESCE(MAX(numero_order), 0) + 1 FROM tickets WHERE date_ticket >= ?", dr -> dr.getInt(1), day.getTime());
    }

    private void deleteLines(String ticketId) throws BasicException {
        // The options are deleted before their lines; both are found by ticket_id only.
        s.exec("DELETE FROM ticket_line_options WHERE ticket_id = ?", ticketId);
        s.exec("DELETE FROM ticket_lines WHERE ticket_id = ?", ticketId);
    }

    private void insertLines(TicketInfo ticket) throws BasicException {
        int index = 0;
        for (TicketLineInfo l : ticket.getLines()) {
            // Lines flagged next store null HT and tax amounts; all other fields are written as
            // given.
            s.exec("INSERT INTO ticket_lines (ticket_id, line, product_id, name, multiply, price, price_product, discount, tax_rate, ht_amount, "
                    + "tax_amount, menu, diver, next, paid, free, unit_product, units_paid, printer_id, printer_label, numero_line, type_update, "
                    + "place_served, time_served, id_dessert) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    ticket.getId(), index, l.getProductID(), l.getNameProduct(), l.getMultiply(), l.getPrice(), l.getPriceProduct(),
                    l.getDiscount(), l.getTaxRate(), l.isNext() ? null : l.getHtAmount(), l.isNext() ? null : l.getTax(), l.isMenu(),
                    l.isDiver(), l.isNext(), l.isPaid(), l.isFree(), l.getUnitProduct(), l.getUnits_paid(), l.getPrinterID(), l.getPrinterLabel(),
                    l.getNumero_line(), l.getTypeUpdate(), l.getPlace_served(), l.getTime_served(), l.getId_dessert());
            // The supplement list may be null. The product and ingredient lists below are iterated
            // without a null check.
            if (l.getListSupplements() != null) {
                for (OptionItemOrder o : l.getListSupplements()) {
                    s.exec("INSERT INTO ticket_line_options (ticket_id, line, id_carte, name_carte, id_product, name_product, supplement, "
                            + "name_supplement, number_option, is_bold, price, index_carte, number_free, separate, multiple, weight, display_free, "
                            + "id_groupe_option, force_free, printer, shift_option) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            ticket.getId(), index, o.getIdCarte(), o.getNameCarte(), o.getIdProduct(), o.getNameProduct(), o.getSupplement(),
                            o.getNameSupplement(), o.getNumberOption(), o.getIsBold(), o.getPrice(), o.getIndex_carte(), o.getNumber_free(),
                            o.isSeparate(), o.isMultiple(), o.getWeight(), o.isDisplay_free(), o.getId_groupe_option(), o.isForce_free(),
                            o.getPrinter(), o.getShift_option());
                }
            }
            // beside the options: the products of the menu's courses (no supplement) and the ingredients taken out (number_option 0)
            for (ProductTicket p : l.getListProducts()) {
                // Product rows leave name_supplement unset, which is how loadLines tells them
                // apart when reading back.
                s.exec("INSERT INTO ticket_line_options (ticket_id, line, id_carte, id_product, name_product, price, index_carte, printer) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", ticket.getId(), index, p.getIdCarte(), p.getIdProduct(), p.getNameProduct(),
                        p.getPriceProduct(), p.getIndex_carte(), p.getPrinterID());
            }
            // Ingredient rows carry name_supplement. loadLines reads them back as the rows with
            // number_option 0 and a non-null name_supplement.
            for (ItemOrderInfo i : l.getListIngredients()) {
                s.exec("INSERT INTO ticket_line_options (ticket_id, line, id_carte, id_product, supplement, name_supplement, index_carte) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?)", ticket.getId(), index, i.getIdCarte(), i.getIdProduct(), i.getSupplement(),
                        i.getNameSupplement(), i.getIndex_carte());
            }
            index++;
        }
    }

    private List<TicketLineInfo> loadLines(String ticketId, String where) throws BasicException {
        // The line index is read at column 24, one past the 23 columns of SELECT_FIELDS. The where
        // clause is concatenated as text, and the callers here pass only fixed strings.
        List<Object[]> rows = s.list("SELECT " + TicketLineInfo.SELECT_FIELDS + ", l.line FROM ticket_lines l WHERE l.ticket_id = ? AND " + where
                + " ORDER BY l.line", dr -> new Object[]{dr.getInt(24), TicketLineInfo.getSerializerRead().readValues(dr)}, ticketId);
        List<TicketLineInfo> lines = new ArrayList<>();
        for (Object[] row : rows) {
            TicketLineInfo line = (TicketLineInfo) row[1];
            // All three lists come from the one ticket_line_options table for this line.
            // Supplements have number_option <> 0, products have name_supplement IS NULL, and
            // ingredients have number_option 0 with a name_supplement.
            line.setListSupplements(s.list("SELECT id, id_carte, name_carte, id_product, name_product, supplement, name_supplement, number_option, "
                    + "is_bold, price, index_carte, number_free, separate, multiple, weight, display_free, id_groupe_option, force_free, printer, "
                    + "shift_option FROM ticket_line_options WHERE ticket_id = ? AND line = ? AND number_option <> 0 ORDER BY id",
                    OptionItemOrder.getSerializerRead(), ticketId, row[0]));
            line.setListProducts(s.list("SELECT id_carte, id_product, name_product, price, printer, index_carte FROM ticket_line_options "
                    + "WHERE ticket_id = ? AND line = ? AND name_supplement IS NULL ORDER BY id", dr -> new ProductTicket(dr.getInt(1), null,
                    dr.getInt(2), dr.getString(3), 1, dr.getDouble(4), dr.getInt(5), dr.getInt(6), null, null, -1, null), ticketId, row[0]));
            line.setListIngredients(s.list("SELECT id_carte, id_product, supplement, name_supplement, index_carte FROM ticket_line_options "
                    + "WHERE ticket_id = ? AND line = ? AND number_option = 0 AND name_supplement IS NOT NULL ORDER BY id", dr -> new ItemOrderInfo(
                    dr.getInt(1), dr.getInt(2), dr.getInt(3), dr.getString(4), null, null, dr.getInt(5), null, null), ticketId, row[0]));
            lines.add(line);
        }
        return lines;
    }

    // the lines of a saved ticket that have a product
    public List<TicketLineInfo> loadLines(String ticketId) throws BasicException {
        // product_id -1 marks the lines that have no product; this filter keeps all the others.
        return loadLines(ticketId, "l.product_id <> -1");
    }

    // the lines of a saved ticket outside the products ("Divers" lines and separators)
    public List<TicketLineInfo> getTicketLineExterne(String ticketId) throws BasicException {
        return loadLines(ticketId, "l.product_id = -1");
    }

    public List<PaymentInfo> findPaymetsByIdTicket(String ticketId) throws BasicException {
        // Ordered by payment time, with id breaking ties.
        return s.list("SELECT id, name, total, paid FROM payments WHERE ticket_id = ? ORDER BY date_payment, id",
                dr -> new PaymentInfo(dr.getString(1), dr.getString(2), dr.getDouble(3), dr.getDouble(4)), ticketId);
    }

    // the paid tickets and the refunds between two dates (a pending order gets its NF525 rows when paid)
    public List<TicketInfo> loadAllTicket(Date dateStart, Date dateEnd) throws BasicException {
        // Paid tickets and refunds only; a pending or cancelled unpaid order is left out.
        return loadTickets("(t.paid = TRUE OR t.status = 'Refund')", dateStart, dateEnd);
    }

    // the tickets between two dates, newest first, without their lines and payments
    private List<TicketInfo> loadTickets(String where, Date dateStart, Date dateEnd) throws BasicException {
        // Both date bounds are inclusive.
        return s.list("SELECT " + TicketInfo.SELECT_FIELDS + " FROM tickets t WHERE " + where + " AND t.date_ticket >= ? AND t.date_ticket <= ? "
                + "ORDER BY t.date_ticket DESC", TicketInfo.getSerializerRead(), dateStart, dateEnd);
    }

    // the ticket restaurant of this code if it was already used, else null
    public TicketResto getTicketResto(String num) throws BasicException {
        String code = (String) s.find("SELECT num FROM tickets_resto WHERE num = ?", dr -> dr.getString(1), num);
        // A non-null result means the code is already used; it is rebuilt from the stored code.
        return code != null ? TicketResto.parse(code) : null;
    }

    // a saved order that was partly paid: its remaining lines and total
    public void changeTotalOrder(TicketInfo ticket) throws BasicException {
        // Rewrites only the total and the lines, in a transaction of its own; no payments or NF525
        // rows are touched.
        begin();
        try {
            ticket.setTotal(ticket.getTotal());
            s.exec("UPDATE tickets SET total = ?, last_update = ? WHERE id = ?", ticket.getTotalOrder(), new Date(), ticket.getId());
            deleteLines(ticket.getId());
            insertLines(ticket);
            commit();
        } catch (BasicException | RuntimeException ex) {
            rollback();
            throw ex;
        }
    }

    public ProductInfoExt getProductInfoById(int id) throws BasicException {
        return (ProductInfoExt) s.find("SELECT " + ProductInfoExt.SELECT_FIELDS + " FROM products p WHERE p.id = ?", ProductInfoExt.getSerializerRead(), id);
    }

    public List<SupplementItemInfo> getIngredientsByProducts(int productId) throws BasicException {
        return s.list("SELECT " + SupplementItemInfo.SELECT_FIELDS + " FROM supplement_items s JOIN product_ingredients pi ON pi.item_id = s.id "
                + "WHERE pi.product_id = ? ORDER BY s.name", SupplementItemInfo.getSerializerRead(), productId);
    }

    public void addTotalTax(TaxLineInfo taxe, TicketInfo ticket, int index, Integer documentId, Date date) throws BasicException {
        // Derives the pre-tax amount from the taxed one. For example, 11.00 at rate 0.1 gives
        // 10.00 before tax and 1.00 of VAT.
        double ht = taxe.getSumTTC() / (1 + taxe.getRate());
        s.exec("INSERT INTO total_tax (ticket_id, document_id, line, rate, total_ttc, total_ht, total_tva, date_tax) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                ticket.getId(), documentId, index, taxe.getRate(), taxe.getSumTTC(), ht, taxe.getSumTTC() - ht, date != null ? date : new Date());
    }

    public void addTotalEncaissement(TicketInfo ticket, Integer documentId) throws BasicException {
        double total = 0;
        // The sum of the payment totals; a ticket without payments records 0.
        for (PaymentInfo payment : ticket.getPayments()) {
            total += payment.getTotal();
        }
        s.exec("INSERT INTO total_encaissement (ticket_id, document_id, total, date_encaissement) VALUES (?, ?, ?, ?)",
                ticket.getId(), documentId, total, ticket.getLastUpdate() != null ? ticket.getLastUpdate() : new Date());
    }

    public void addLine(TicketLineInfo line, TicketInfo ticket, Double restReduction, Integer documentId) throws BasicException {
        // The line's value goes in as total_ttc; a null reduction is stored as 0.0.
        s.exec("INSERT INTO norm_lines (ticket_id, document_id, product_id, name, quantity, price, total_ttc, total_ht, rate, reduction, date_line) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                ticket.getId(), documentId, line.getProductID(), line.getNameProduct(), line.getMultiply(), line.getPrice(), line.getValue(),
                line.getHtAmount(), line.getTaxRate(), restReduction != null ? restReduction : 0.0,
                ticket.getLastUpdate() != null ? ticket.getLastUpdate() : new Date());
    }

    public void addTICKET_PAYMENT(TicketInfo ticket, PaymentInfo payment, Integer documentId) throws BasicException {
        s.exec("INSERT INTO ticket_payment_norm (ticket_id, document_id, name, total, date_payment) VALUES (?, ?, ?, ?, ?)",
                ticket.getId(), documentId, payment.getName(), payment.getTotal(), ticket.getLastUpdate() != null ? ticket.getLastUpdate() : new Date());
    }

    /**
     * The grand total of the ticket (a refund counts negatively) and the perpetual cumul: cumulBefore, or when null the
     * cumul of the last grand total before the date, plus this total. typeOperation null: from the ticket.
     */
    public GrandTotalTicket addGrandTotalTicket(TicketInfo ticket, Date date, String id, Double cumulBefore, String typeOperation,
            Integer documentId, Double restReduction, double tva5, double tva10, double tva20) throws BasicException {
        // A caller that passes cumulBefore sets the cumul base itself; otherwise it is read from
        // the last grand total before the date.
        if (cumulBefore == null) {
            DataLogicOrder order = new DataLogicOrder();
            order.init(s);
            cumulBefore = order.getCumulPerpetualGrandTotalBefore(date);
        }
        GrandTotalTicket grandTotal = new GrandTotalTicket(id, ticket.getId(), date, null, null,
                typeOperation != null ? typeOperation : typeOperation(ticket), null, null, null, null);
        // The total and the new cumul are computed by GrandTotalTicket according to the ticket
        // type; the row stores what it returns.
        grandTotal.setValueByTicketType(ticket.getTicketType(), cumulBefore, ticket.getTotal(), tva5, tva10, tva20);
        s.exec("INSERT INTO grand_total_ticket (id, ticket_id, document_id, date_total, total, cumul, type_operation, tva5, tva10, tva20, reduction) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                id, ticket.getId(), documentId, date, grandTotal.getTotal(), grandTotal.getCumul(),
                typeOperation != null ? typeOperation : typeOperation(ticket), grandTotal.getTva5(), grandTotal.getTva10(), grandTotal.getTva20(),
                restReduction != null ? restReduction : 0.0);
        return grandTotal;
    }

    /**
     * Shared by the two printer queries, which select the same four columns.
     */
    private static final SerializerRead PRINTER_READ = dr -> new PrinterInfo(dr.getInt(1), dr.getString(2), dr.getString(3), dr.getInt(4));

    public PrinterInfo getPrinterByID(int id) throws BasicException {
        return (PrinterInfo) s.find("SELECT id, name, ip, number FROM printers WHERE id = ?", PRINTER_READ, id);
    }

    public List<PrinterInfo> getPrintersLabel() throws BasicException {
        return s.list("SELECT id, name, ip, number FROM printers WHERE label = TRUE ORDER BY id", PRINTER_READ);
    }

    public MarqueNFC getMarqueNF() throws BasicException {
        return (MarqueNFC) s.find("SELECT company, adresse1, zip_code, city, country, siret, code_naf, intra_tva, email, tel FROM marque_nf ORDER BY id",
                dr -> new MarqueNFC(dr.getString(1), dr.getString(2), dr.getString(3), dr.getString(4), dr.getString(5), dr.getString(6),
                        dr.getString(7), dr.getString(8), dr.getString(9), dr.getString(10)));
    }

    public void saveMarqueNF(MarqueNFC m) throws BasicException {
        s.insert("INSERT INTO marque_nf (company, adresse1, zip_code, city, country, siret, code_naf, intra_tva, email, tel) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                m.getCompany(), m.getAdresse1(), m.getZipCode(), m.getCity(), m.getCountry(), m.getSiret(), m.getCodeNAF(), m.getIntraTVA(), m.getEmail(), m.getTel());
    }

    // impression number of the next duplicate of a ticket: 1 for the first one
    public long getNumberPrintDuplicata(String idTicket, String type) throws BasicException {
        Integer count = (Integer) s.find("SELECT COUNT(*) FROM duplicata WHERE id_ticket = ? AND type = ?", dr -> dr.getInt(1), idTicket, type);
        // The count of earlier duplicates plus one: none gives 1, two give 3.
        return count + 1;
    }

    public void saveDuplicata(Duplicata d) throws BasicException {
        s.insert("INSERT INTO duplicata (ticket_id, id_ticket, type, id_user, num_doc, impression_number, date_print) VALUES (?, ?, ?, ?, ?, ?, ?)",
                d.getTicketId(), d.getIdTicket(), d.getType(), d.getIdUser(), d.getNumDoc(), d.getImpression_Number(), new Date());
    }

    public void savePrint(String idTicket, String type, int numOrder) throws BasicException {
        s.insert("INSERT INTO prints (id_ticket, numero_order, type, date_print) VALUES (?, ?, ?, ?)", idTicket, numOrder, type, new Date());
    }

    // the last NF525 header of a ticket (its sale, or its note while pending); a header saved without the company
    // takes the one of marque_nf
    public EnteteInfo getEnteteByTicket(String idTicket, boolean paid) throws BasicException {
        // The newest header of the ticket comes first. Fields left null in entete are filled from
        // the marque_nf row with the smallest id.
        return (EnteteInfo) s.find("SELECT e.id, e.numDoc, e.versionSoft, e.nbPrint, COALESCE(e.company, m.company), COALESCE(e.address, m.adresse1), "
                + "COALESCE(e.zipCode, m.zip_code), COALESCE(e.city, m.city), COALESCE(e.country, m.country), COALESCE(e.siret, m.siret), "
                + "COALESCE(e.codeNAF, m.code_naf), COALESCE(e.tvaIntra, m.intra_tva), e.timestampGDH, e.typeOperation, e.nb_lines, e.ticket, "
                + "e.header, e.footr, e.statutTicket, e.signature FROM entete e LEFT JOIN marque_nf m ON m.id = (SELECT MIN(id) FROM marque_nf) "
                + "WHERE e.ticket = ? ORDER BY e.document_id DESC", EnteteInfo.getSerializerRead(), idTicket);
    }

    public void saveNbrLines(String idTicket, int nbLines) throws BasicException {
        // Only the ticket's latest header, the one with its highest document_id, is changed.
        s.exec("UPDATE entete SET nb_lines = ? WHERE ticket = ? AND document_id = (SELECT MAX(document_id) FROM entete WHERE ticket = ?)",
                nbLines, idTicket, idTicket);
    }

    public void addNbPrint(String idTicket) throws BasicException {
        // Also counts on the ticket's latest header only.
        s.exec("UPDATE entete SET nbPrint = nbPrint + 1 WHERE ticket = ? AND document_id = (SELECT MAX(document_id) FROM entete WHERE ticket = ?)",
                idTicket, idTicket);
    }

    // the kitchen screens, reached over RMI at their ip
    public List<PrinterInfo> getDisplayKitchens() throws BasicException {
        // Screens reuse PrinterInfo, with number set to 0.
        return s.list("SELECT id, name, ip FROM display_kitchens ORDER BY id", dr -> new PrinterInfo(dr.getInt(1), dr.getString(2), dr.getString(3), 0));
    }

    // the tickets of a business day for the ticket recall, newest first, without their lines and payments
    public List<TicketInfo> loadTicketToPrint(Date dateStart, Date dateEnd) throws BasicException {
        // "TRUE" keeps every status, pending and cancelled included.
        return loadTickets("TRUE", dateStart, dateEnd);
    }

    // the tickets of one user only (a waiter sees only theirs)
    public List<TicketInfo> loadAllTicketByuser(Date dateStart, Date dateEnd, int userId) throws BasicException {
        // user_id is compared as text, so the int is converted first.
        return s.list("SELECT " + TicketInfo.SELECT_FIELDS + " FROM tickets t WHERE t.date_ticket >= ? AND t.date_ticket <= ? AND t.user_id = ? "
                + "ORDER BY t.date_ticket DESC", TicketInfo.getSerializerRead(), dateStart, dateEnd, String.valueOf(userId));
    }

    public TicketInfo getTicketById(String id) throws BasicException {
        return (TicketInfo) s.find("SELECT " + TicketInfo.SELECT_FIELDS + " FROM tickets t WHERE t.id = ?", TicketInfo.getSerializerRead(), id);
    }

    // the refund ticket of a cancelled ticket
    public TicketInfo getTicketByOrigin(String id) throws BasicException {
        return (TicketInfo) s.find("SELECT " + TicketInfo.SELECT_FIELDS + " FROM tickets t WHERE t.origine = ?", TicketInfo.getSerializerRead(), id);
    }

    // the customer of a ticket (Hibernate entity), null for a ticket without customer
    public CustomerInfo loadCustomerExt(int id) {
        // Hibernate's get returns null when no customer has this id; the session closes on leaving
        // the try block.
        try (org.hibernate.Session session = HibernateUtils.getSession()) {
            return session.get(CustomerInfo.class, (long) id);
        }
    }

    // NF525: the note printed for a pending order gets a document and a header "Commande" of its own, signed after the last one
    public void addEnteteNoteAfterPrint(TicketInfo ticket) throws BasicException {
        // A note gets its own document in the same way addNormRows does, but no grand total.
        DataLogicItems items = new DataLogicItems();
        items.init(s);
        Integer documentId = items.addDocument(ticket);
        EnteteInfo entete = new EnteteInfo(UUID.randomUUID().toString(), String.valueOf(documentId), "5.0.14", 0, null, null, null, null, null,
                null, null, null, new Date(), "Commande", ticket.getLinesCount(), ticket.getId(), AppLocal.header, AppLocal.footer,
                ticket.getStatus(), null);
        // The print is "id,Commande,total in cents", so a 12.50 total ends in "Commande,1250"; it
        // is chained like a sale header.
        insertEntete(entete, ticket.getId() + ",Commande," + Math.round(ticket.getTotal() * 100), documentId);
    }

    /**
     * Cancels a paid ticket: saves its refund ticket (status "Refund", origine the ticket, its lines and payments negated, made by
     * the user) with its NF525 rows, then marks the ticket cancelled and keeps the reason. Returns the refund ticket.
     */
    public TicketInfo cancelOrder(TicketInfo ticket, String reason, int userId) throws BasicException {
        // Starts from a clone. With date null, saveTicket stamps the current time, and since
        // oldOrder is false the refund gets a new id, ticketid and order number.
        TicketInfo refund = (TicketInfo) ticket.clone();
        refund.setDate(null);
        refund.setDatePaid(new Date());
        refund.setStatus("Refund");
        refund.setOrigineCanceledTicketString(ticket.getId());
        // The refund is attributed to the cancelling user, with the name read from people.
        refund.setUser(new UserInfo(String.valueOf(userId), (String) s.find("SELECT name FROM people WHERE id = ?", dr -> dr.getString(1), userId), 0));
        // Only a fixed-sum discount is negated; any other discount type is copied unchanged.
        if ("somme".equals(ticket.getTypeDiscount())) {
            refund.setDiscount(-ticket.getDiscount());
        }
        refund.getLines().clear();
        for (TicketLineInfo line : ticket.getLines()) {
            // Each line is copied with its quantity negated. Lines not flagged next also get their
            // HT and tax amounts negated, so the refund's norm rows come out negative.
            TicketLineInfo negative = new TicketLineInfo(line);
            negative.setMultiply(-line.getMultiply());
            if (!line.isNext()) {
                negative.setHtAmount(-line.getHtAmount());
                negative.setTaxAmount(-line.getTax());
            }
            refund.addLine(negative);
        }
        refund.getPayments().clear();
        for (PaymentInfo payment : ticket.getPayments()) {
            // A 20.00 payment becomes -20.00, for both total and paid.
            refund.getPayments().add(new PaymentInfo(payment.getName(), -payment.getTotal(), -payment.getTotal()));
        }
        // The refund is committed by saveTicket before markCancelled runs, and markCancelled runs
        // outside that transaction.
        saveTicket(refund, null, 0, true, false, null);
        markCancelled(ticket, refund.getId(), reason, userId);
        return refund;
    }

    // cancels an order not paid: no refund, the reason is kept
    public void cancelOrderPending(TicketInfo ticket, String reason, int userId) throws BasicException {
        markCancelled(ticket, null, reason, userId);
    }

    private void markCancelled(TicketInfo ticket, String refundId, String reason, int userId) throws BasicException {
        // Sets the stored status to 'cancel' and records the reason in ticket_cancels; refund_id
        // is null for a pending order.
        s.exec("UPDATE tickets SET status = 'cancel', last_update = ? WHERE id = ?", new Date(), ticket.getId());
        s.exec("INSERT INTO ticket_cancels (ticket_id, refund_id, reason, user_id, date_cancel) VALUES (?, ?, ?, ?, ?)",
                ticket.getId(), refundId, reason, userId, new Date());
        // Keeps the in-memory ticket in step with the stored status.
        ticket.setStatus("cancel");
    }

    // ---- kiosk ----

    private DataLogicItems dlItems;

    public void setDlItems(DataLogicItems dlItems) {
        this.dlItems = dlItems;
    }

    // the top categories of the catalogue, with their sub-categories when asked
    public List<CategoryInfo> getParentCategories(boolean subCategories) throws BasicException {
        // Top-level categories are those with no parent.
        return getCategories("parent_id IS NULL", subCategories);
    }

    // the categories "du moment", shown with the products "du moment" beside the kiosk's side bar
    public List<CategoryInfo> getMomentCategories() throws BasicException {
        return getCategories("moment = TRUE", true);
    }

    private List<CategoryInfo> getCategories(String where, boolean subCategories, Object... params) throws BasicException {
        List<CategoryInfo> categories = new ArrayList<>();
        // Each category with subCategories set queries its children and recurses, so the depth of
        // the tree follows the data. Within a level, categories are ordered by position, then id.
        for (Object row : s.list("SELECT id, name, path FROM categories WHERE " + where + " ORDER BY position, id",
                dr -> new Object[]{dr.getInt(1), dr.getString(2), dr.getString(3)}, params)) {
            Object[] values = (Object[]) row;
            // The sub-category list is null, not empty, when it is not asked for.
            categories.add(new CategoryInfo((Integer) values[0], (String) values[1], (String) values[2],
                    subCategories ? getCategories("parent_id = ?", true, values[0]) : null));
        }
        return categories;
    }

    public List<ProductInfoExt> getProductCatalogBorne(int idCategory) throws BasicException {
        // Ordered by the product's position in this category.
        return s.list("SELECT " + ProductInfoExt.SELECT_FIELDS + " FROM products_cat c JOIN products p ON p.id = c.product_id"
                + " WHERE c.category_id = ? ORDER BY c.position, p.id", ProductInfoExt.getSerializerRead(), idCategory);
    }

    public List<ProductInfoExt> getMomentProducts() throws BasicException {
        return s.list("SELECT " + ProductInfoExt.SELECT_FIELDS + " FROM products p WHERE p.moment = TRUE ORDER BY p.name",
                ProductInfoExt.getSerializerRead());
    }

    // the products offered before the summary of a kiosk order
    public List<ProductInfoExt> getAdditionnalProducts() throws BasicException {
        // Sold-out products are left out.
        return s.list("SELECT " + ProductInfoExt.SELECT_FIELDS + " FROM products p WHERE p.additionnal = TRUE AND p.sold_out = FALSE ORDER BY p.name",
                ProductInfoExt.getSerializerRead());
    }

    // the ingredients of a product that the kiosk offers to take out ("Sans X")
    public List<SupplementItemInfo> getIngredientsByProductsPop(int idProduct) throws BasicException {
        return s.list("SELECT " + SupplementItemInfo.SELECT_FIELDS + " FROM product_ingredients i JOIN supplement_items s ON s.id = i.item_id"
                + " WHERE i.product_id = ? AND s.borne = TRUE ORDER BY s.id", SupplementItemInfo.getSerializerRead(), idProduct);
    }

    // the option groups of a product; borne: only those shown at the kiosk
    public List<SupplementProduct> getSupplementsByProduct(int idProduct, boolean borne) throws BasicException {
        // With borne false, all groups are returned; with true, only those flagged for the kiosk.
        return s.list("SELECT g.id, g.name, g.path, g.color, g.has_options, g.min_options, g.max_options, g.free_able, g.is_bold, g.separate,"
                + " g.printer, g.shift_option, g.display_screen_sorti FROM product_supplements ps JOIN supplements g ON g.id = ps.supplement_id"
                + " WHERE ps.product_id = ?" + (borne ? " AND g.borne = TRUE" : "") + " ORDER BY ps.position, g.id",
                dr -> new SupplementProduct(dr.getInt(1), dr.getString(2), dr.getString(3), dr.getString(4), dr.getBoolean(5), dr.getInt(6),
                        dr.getInt(7), dr.getBoolean(8), dr.getBoolean(9), dr.getBoolean(10), dr.getInt(11), dr.getInt(12), dr.getBoolean(13)),
                idProduct);
    }

    // the items of an option group
    public List<SupplementItemInfo> getSuppelementsItem(int idSupplement) throws BasicException {
        return s.list("SELECT " + SupplementItemInfo.SELECT_FIELDS + " FROM supplement_items s WHERE s.id_supplement = ? ORDER BY s.id",
                SupplementItemInfo.getSerializerRead(), idSupplement);
    }

    // the items of an option group shown at the kiosk
    public List<SupplementItemInfo> getSuppelementsItemBorne(int idSupplement) throws BasicException {
        return s.list("SELECT " + SupplementItemInfo.SELECT_FIELDS + " FROM supplement_items s WHERE s.id_supplement = ? AND s.borne = TRUE ORDER BY s.id",
                SupplementItemInfo.getSerializerRead(), idSupplement);
    }

    public SupplementItemInfo getSuppelementById(int id) throws BasicException {
        return (SupplementItemInfo) s.find("SELECT " + SupplementItemInfo.SELECT_FIELDS + " FROM supplement_items s WHERE s.id = ?",
                SupplementItemInfo.getSerializerRead(), id);
    }

    public TaxInfo getTaxById(int id) throws BasicException {
        return (TaxInfo) s.find("SELECT name, rate FROM taxes WHERE id = ?", dr -> new TaxInfo(dr.getString(1), dr.getDouble(2)), id);
    }

    // the courses of a menu
    public List<CarteOrderInfo> getCartesByItem(int idProduct) throws BasicException {
        return s.list("SELECT id, name, index_carte, ref_web FROM cartes WHERE product_id = ? ORDER BY index_carte, id",
                dr -> new CarteOrderInfo(dr.getInt(1), dr.getString(2), dr.getInt(3), dr.getString(4)), idProduct);
    }

    // the products of a course, at the price they add to the menu
    public List<ProductInfoExt> getProductsByPlat(int idCarte) throws BasicException {
        // Swapping p.price_sell for c.price makes each product carry its course price. This relies
        // on SELECT_FIELDS containing the text "p.price_sell".
        return s.list("SELECT " + ProductInfoExt.SELECT_FIELDS.replace("p.price_sell", "c.price") + " FROM carte_products c JOIN products p ON p.id = c.product_id"
                + " WHERE c.carte_id = ? AND p.sold_out = FALSE ORDER BY c.position, p.id", ProductInfoExt.getSerializerRead(), idCarte);
    }

    public List<PhotoDispaly> getPubPhoto() throws BasicException {
        return s.list("SELECT path FROM photos_pub ORDER BY position, id", dr -> new PhotoDispaly(dr.getString(1)));
    }

    /**
     * A kiosk order waiting to be paid: saved with its lines and options, status "pending", without NF525 rows; they are
     * written when it is paid (saveTicket with oldOrder). borne: the order comes from the kiosk.
     */
    public void saveTicketAttente(TicketInfo ticket, String location, boolean borne) throws BasicException {
        // Every call creates a new ticket: a fresh UUID, ticketid and daily order number, status
        // "pending", paid false.
        begin();
        try {
            Date now = new Date();
            ticket.setStatus("pending");
            ticket.setLastUpdate(now);
            ticket.setTotal(ticket.getTotal());
            ticket.setId(UUID.randomUUID().toString());
            ticket.setTicketId((Integer) s.find("SELECT COALESCE(MAX(ticketid), 0) + 1 FROM tickets", dr -> dr.getInt(1)));
            ticket.setNumero_order(nextNumeroOrder(now));
            s.exec("INSERT INTO tickets (id, ticketid, numero_order, caisse, date_ticket, last_update, user_id, user_name, type, status, paid, "
                    + "source_order, total) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    ticket.getId(), ticket.getTicketId(), ticket.getNumero_order(), ticket.getActiveCash(), ticket.getDate() != null ? ticket.getDate() : now,
                    now, userId(ticket), userName(ticket), ticket.getType(), ticket.getStatus(), false, borne ? "borne" : "caisse", ticket.getTotalOrder());
            insertLines(ticket);
            commit();
        } catch (BasicException | RuntimeException ex) {
            rollback();
            // Only the id is reset on failure; ticketid and the order number keep the values given
            // in this call.
            ticket.setId(null);
            throw ex;
        }
    }

    // the till of the machine token
    public CaisseInfo getCaisse(String token) {
        // A new DAO is created for each call, and each till summary below calls this once.
        return new CaisseInfoDao().findByToken(token);
    }

    // turnover of this till since it was opened: the payments of its tickets
    public double getCA() throws BasicException {
        // COALESCE gives 0 when this till has had no payments since it was opened.
        return (Double) s.find("SELECT COALESCE(SUM(p.total), 0) FROM payments p JOIN tickets t ON t.id = p.ticket_id"
                + " WHERE t.caisse = ? AND p.date_payment >= ?", dr -> dr.getDouble(1), AppLocal.token, getCaisse(AppLocal.token).getDateOpen());
    }

    // cash taken out of this till since it was opened
    public double getTotalCourses() throws BasicException {
        return (Double) s.find("SELECT COALESCE(SUM(amount), 0) FROM courses WHERE caisse = ? AND date_course >= ?",
                dr -> dr.getDouble(1), AppLocal.token, getCaisse(AppLocal.token).getDateOpen());
    }

    // totals per payment type of this till since it was opened
    public List<PaymentLine> loadPayment() throws BasicException {
        return s.list("SELECT p.name, SUM(p.total) FROM payments p JOIN tickets t ON t.id = p.ticket_id"
                + " WHERE t.caisse = ? AND p.date_payment >= ? GROUP BY p.name ORDER BY p.name",
                dr -> new PaymentLine(dr.getString(1), dr.getDouble(2)), AppLocal.token, getCaisse(AppLocal.token).getDateOpen());
    }

    // VAT per rate of the tickets between two dates (NF525 totals per rate)
    public List<TaxeLine> getTaxesBetwen(Date start, Date end) throws BasicException {
        // BETWEEN includes both dates; the rows come from the NF525 total_tax table, not from the
        // tickets.
        return s.list("SELECT rate, SUM(total_tva) FROM total_tax WHERE date_tax BETWEEN ? AND ? GROUP BY rate",
                dr -> new TaxeLine(dr.getDouble(1), dr.getDouble(2)), start, end);
    }

    // the first delivery address of a customer, null when it has none
    public Integer findAddressOfCustomer(long customerId) throws BasicException {
        // The customer's address with the lowest id.
        return (Integer) s.find("SELECT id FROM addresses WHERE customer_id = ? ORDER BY id", dr -> dr.getInt(1), customerId);
    }
}
