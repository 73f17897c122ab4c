package com.telvozo.pos.ticket;

// the lines of a ticket at one VAT rate
public class TaxLineInfo {

    private double rate;
    private double sumTTC;

    public TaxLineInfo(double rate, double sumTTC) {
        this.rate = rate;
        this.sumTTC = sumTTC;
    }

    public double getRate() {
        return rate;
    }

    public double getSumTTC() {
        return sumTTC;
    }
}
