/*
 * Holds one payment of a ticket as plain values set by its constructors; only index can change
 * afterwards. Receipts print name and paid, and print the change as paid minus total.
 */
package com.telvozo.pos.payment;

import com.telvozo.format.Formats;

import java.io.Serializable;

// a payment of a ticket: total is the part of the ticket it pays, paid what was handed over
public class PaymentInfo implements Serializable {

    private String id;
    private String name;
    private double total;
    private double paid;
    private String transferNum;
    private int customerId;
    private int index;

    public PaymentInfo(String name, double total, double paid) {
        this.name = name;
        this.total = total;
        this.paid = paid;
    }

    /**
     * When the other constructors are used, transferNum and customerId stay null and 0.
     */
    public PaymentInfo(String name, double total, double paid, String transferNum, int customerId) {
        this(name, total, paid);
        this.transferNum = transferNum;
        this.customerId = customerId;
    }

    /**
     * The only constructor that sets id; the others leave it null.
     */
    public PaymentInfo(String id, String name, double total, double paid) {
        this(name, total, paid);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getTotal() {
        return total;
    }

    public double getPaid() {
        return paid;
    }

    /**
     * paid rendered with the shared currency format.
     */
    public String printPaid() {
        return Formats.CURRENCY.formatValue(paid);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTransferNum() {
        return transferNum;
    }

    public int getCustomerId() {
        return customerId;
    }
}
