/*
 * Holds one credit note as read from or written to the tickets_avoir table by DataLogicOrder: its
 * bar code, amount, expiry date and used flag, with no setters.
 */
package com.telvozo.beans;

import java.util.Date;

// a credit note ("avoir"), paid with by its bar code of 14 digits
public class TicketAvoir {

    private String barCode;
    private double amount;
    private Date expirationDate;
    /**
     * Copied from the used column; DataLogicOrder.setTicketAvoirUsed changes the stored row, not
     * this object.
     */
    private boolean used;

    public TicketAvoir(String barCode, double amount, Date expirationDate, boolean used) {
        this.barCode = barCode;
        this.amount = amount;
        this.expirationDate = expirationDate;
        this.used = used;
    }

    public String getBarCode() {
        return barCode;
    }

    public double getAmount() {
        return amount;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public boolean isUsed() {
        return used;
    }
}
