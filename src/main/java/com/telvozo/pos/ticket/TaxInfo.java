package com.telvozo.pos.ticket;

import java.io.Serializable;

public class TaxInfo implements Serializable {

    private double rate;

    public double getRate() {
        return rate;
    }
}
