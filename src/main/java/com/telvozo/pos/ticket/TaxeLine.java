package com.telvozo.pos.ticket;

// the VAT of the sales at one rate over a period
public class TaxeLine {

    private double rate;
    private double tax;

    public TaxeLine(double rate, double tax) {
        this.rate = rate;
        this.tax = tax;
    }

    public double getRate() {
        return rate;
    }

    public double getTax() {
        return tax;
    }
}
