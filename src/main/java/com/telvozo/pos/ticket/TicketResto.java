package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;

// a ticket restaurant read from its bar code
public class TicketResto {

    private String num;
    private double amount;
    private int validityYear;

    /**
     * The bar code has 24 digits: the number of the ticket (9), its value in cents (4),
     * the last two digits of its year of validity (2), then the issuer and control digits (9).
     */
    public static TicketResto parse(String code) throws BasicException {
        if (code == null || !code.matches("\\d{24}")) {
            throw new BasicException("Code de ticket restaurant invalide : " + code);
        }
        TicketResto tr = new TicketResto();
        tr.num = code;
        tr.amount = Integer.parseInt(code.substring(9, 13)) / 100.0;
        tr.validityYear = 2000 + Integer.parseInt(code.substring(13, 15));
        return tr;
    }

    public String getNum() {
        return num;
    }

    public double getAmount() {
        return amount;
    }

    public int getValidityYear() {
        return validityYear;
    }
}
