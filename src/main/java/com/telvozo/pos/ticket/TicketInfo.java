/*
 * Models a ticket as header fields plus its lines and payments, and derives its amounts from the
 * lines on each call. getSumTotal adds getValue of the lines not marked next, getTotal applies the
 * ticket discount as a percent or an amount according to typeDiscount, and getTaxes spreads that
 * discounted total over the VAT rates of the lines. getTotalOrder instead returns the total saved
 * with the ticket. getSerializerRead builds a ticket from a row laid out as SELECT_FIELDS, leaving
 * lines and payments empty, and clone copies both lists but shares their elements.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.util.LogToFile;

import fr.brivevio.procaisse.dao.entities.AddressInfo;
import fr.brivevio.procaisse.dao.entities.CustomerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketInfo implements Serializable, Cloneable {

    private String id;
    private int ticketId;
    private int numero_order;
    /**
     * Starts at -1 on a new ticket; there is no setter, so only readValues replaces it, from
     * column 4.
     */
    private int num_order_kitchen = -1;
    private String caisse;
    private String type;
    private String status;
    private boolean paid;
    private boolean closed;
    private Date m_dDate;
    private Date datePaid;
    private Date lastUpdate;
    private UserInfo user;
    private String activeCash;
    /**
     * Stays -1 until readValues sets it from column 15; setTable does not change it, so idTable
     * and table are kept apart.
     */
    private int idTable = -1;
    private TableInfo table;
    private String bipper;
    private int customerId;
    private CustomerInfo customer;
    private String name_customer;
    /**
     * Is -1 by default; setAddress and readValues change it, while addressInfo is a separate field
     * that neither of them updates.
     */
    private int address = -1;
    private AddressInfo addressInfo;
    private String source_order;
    private String origineCanceledTicketString;
    private double discount;
    /**
     * With the default "pourcentage", a new ticket treats discount as a percent; getTotal treats
     * every other value, null included, as an amount.
     */
    private String typeDiscount = "pourcentage";
    /**
     * Saved total, set only by setTotal and readValues; getTotal never reads it, so it can differ
     * from the sum of the lines.
     */
    private double total;
    private List<TicketLineInfo> lines = new ArrayList<>();
    private List<PaymentInfo> payments = new ArrayList<>();

    public TicketInfo() {
    }

    public String getId() {
        return id;
    }

    public int getTicketId() {
        return ticketId;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public int getNum_order_kitchen() {
        return num_order_kitchen;
    }

    public String getCaisse() {
        return caisse;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // 1 for a refund ticket, 0 for a sale
    public int getTicketType() {
        // The constant is the receiver, so a null status returns 0 instead of throwing.
        return "Refund".equalsIgnoreCase(status) ? 1 : 0;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean getClosed() {
        return closed;
    }

    public Date getDate() {
        return m_dDate;
    }

    /**
     * Returns the same date as getDate.
     */
    public Date getM_dDate() {
        return m_dDate;
    }

    public void setDate(Date date) {
        this.m_dDate = date;
    }

    public Date getDatePaid() {
        return datePaid;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setActiveCash(String activeCash) {
        this.activeCash = activeCash;
    }

    public int getIdTable() {
        return idTable;
    }

    public TableInfo getTable() {
        return table;
    }

    public void setTable(TableInfo table) {
        this.table = table;
    }

    public String getBipper() {
        return bipper;
    }

    public void setBipper(String bipper) {
        this.bipper = bipper;
    }

    public int getCustomerId() {
        return customerId;
    }

    public CustomerInfo getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerInfo customer) {
        this.customer = customer;
    }

    public String getName_customer() {
        return name_customer;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public String getSource_order() {
        return source_order;
    }

    public String getOrigineCanceledTicketString() {
        return origineCanceledTicketString;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    // "pourcentage": the discount is a percent of the lines; "somme": an amount
    public String getTypeDiscount() {
        return typeDiscount;
    }

    public void setTypeDiscount(String typeDiscount) {
        this.typeDiscount = typeDiscount;
    }

    public List<TicketLineInfo> getLines() {
        return lines;
    }

    public void setLines(List<TicketLineInfo> lines) {
        // Keeps the given list itself, so later changes by the caller show in the ticket, and a
        // null list makes the methods that walk the lines throw.
        this.lines = lines;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getLinesCount() - 1.
     */
    public TicketLineInfo getLine(int index) {
        return lines.get(index);
    }

    public void addLine(TicketLineInfo line) {
        lines.add(line);
    }

    public int getLinesCount() {
        return lines.size();
    }

    public int getLinesNotPaidCount() {
        // Counts the lines that are neither paid nor next: with three lines, one paid and one
        // next, the result is 1.
        int count = 0;
        for (TicketLineInfo line : lines) {
            if (!line.isPaid() && !line.isNext()) {
                count++;
            }
        }
        return count;
    }

    public List<PaymentInfo> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentInfo> payments) {
        this.payments = payments;
    }

    // sum of the lines, before the discount of the ticket
    public double getSumTotal() {
        double sum = 0;
        for (TicketLineInfo line : lines) {
            // Lines marked next add nothing, as in getLinesNotPaidCount and getTaxes.
            if (!line.isNext()) {
                sum += line.getValue();
            }
        }
        return sum;
    }

    public double getRealTotal() {
        // Same as getSumTotal, so the ticket discount is not applied.
        return getSumTotal();
    }

    // sum of the lines less the discount of the ticket
    public double getTotal() {
        double sum = getSumTotal();
        if ("pourcentage".equals(typeDiscount)) {
            // With a sum of 50 and a discount of 10 this gives 45; with any other typeDiscount the
            // next line gives 40. Nothing bounds the result, so a discount above the sum yields a
            // negative total.
            return sum * (1 - discount / 100);
        }
        return sum - discount;
    }

    public String printTotal() {
        return Formats.CURRENCY.formatValue(getTotal());
    }

    // the total as saved with the ticket (its lines need not be loaded)
    public double getTotalOrder() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String printTotalOrder() {
        return Formats.CURRENCY.formatValue(total);
    }

    // one line per VAT rate, with the total TTC of the lines of that rate less its share of the discount of the ticket
    public List<TaxLineInfo> getTaxes() {
        // LinkedHashMap keeps the rates in the order they first appear in the lines, and merge
        // adds up the values of lines whose rates are equal as Double.
        Map<Double, Double> sums = new LinkedHashMap<>();
        for (TicketLineInfo line : lines) {
            if (!line.isNext()) {
                sums.merge(line.getTaxRate(), line.getValue(), Double::sum);
            }
        }
        double sum = getSumTotal();
        List<TaxLineInfo> taxes = new ArrayList<>();
        for (Map.Entry<Double, Double> entry : sums.entrySet()) {
            // Each rate gets its part of the sum scaled by getTotal over getSumTotal: lines of 60
            // at 0.1 and 40 at 0.2 with a 10 percent discount give 54 and 36. A sum of 0 gives 0
            // for each rate instead of dividing by zero.
            taxes.add(new TaxLineInfo(entry.getKey(), sum == 0 ? 0 : entry.getValue() * getTotal() / sum));
        }
        return taxes;
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies the fields as they are, so user, customer and the other objects
            // stay shared. The next two lines give the copy its own lists, yet the lines and
            // payments in them are the same objects as in the original.
            TicketInfo t = (TicketInfo) super.clone();
            t.lines = new ArrayList<>(lines);
            t.payments = new ArrayList<>(payments);
            return t;
        } catch (CloneNotSupportedException ex) {
            // Logs the failure and returns null, so a caller of clone must handle null.
            LogToFile.log("sever", ex.getMessage(), ex);
            return null;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public void setNumero_order(int numero_order) {
        this.numero_order = numero_order;
    }

    public void setDatePaid(Date datePaid) {
        this.datePaid = datePaid;
    }

    public String getActiveCash() {
        return activeCash;
    }

    /**
     * The column order here must match the indices read in readValues (24 columns, ticket table
     * aliased t); adding or moving a column means changing both.
     */
    public static final String SELECT_FIELDS = "t.id, t.ticketid, t.numero_order, t.num_order_kitchen, t.caisse, t.date_ticket, t.date_paid, t.last_update, "
            + "t.user_id, t.user_name, t.type, t.status, t.paid, t.closed, t.id_table, t.bipper, t.customer_id, t.name_customer, t.address, "
            + "t.source_order, t.origine, t.discount, t.type_discount, t.total";

    // a ticket read without its lines and payments, columns as SELECT_FIELDS
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                TicketInfo t = new TicketInfo();
                t.id = dr.getString(1);
                t.ticketId = dr.getInt(2);
                t.numero_order = dr.getInt(3);
                t.num_order_kitchen = dr.getInt(4);
                t.caisse = dr.getString(5);
                // activeCash starts equal to caisse; setActiveCash can change it later.
                t.activeCash = t.caisse;
                t.m_dDate = dr.getTimestamp(6);
                t.datePaid = dr.getTimestamp(7);
                t.lastUpdate = dr.getTimestamp(8);
                // Only the id and the name come from the row; the counter is always 0 for a ticket
                // read this way.
                t.user = new UserInfo(dr.getString(9), dr.getString(10), 0);
                t.type = dr.getString(11);
                t.status = dr.getString(12);
                t.paid = dr.getBoolean(13);
                t.closed = dr.getBoolean(14);
                t.idTable = dr.getInt(15);
                t.bipper = dr.getString(16);
                t.customerId = dr.getInt(17);
                t.name_customer = dr.getString(18);
                t.address = dr.getInt(19);
                t.source_order = dr.getString(20);
                t.origineCanceledTicketString = dr.getString(21);
                t.discount = dr.getDouble(22);
                // The column value replaces the "pourcentage" default.
                t.typeDiscount = dr.getString(23);
                t.total = dr.getDouble(24);
                return t;
            }
        };
    }

    public void setOrigineCanceledTicketString(String origineCanceledTicketString) {
        this.origineCanceledTicketString = origineCanceledTicketString;
    }
}
