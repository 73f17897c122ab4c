/*
 * Pairs a tax name with its rate, both set once by the constructor and returned unchanged.
 */
package com.telvozo.pos.ticket;

import java.io.Serializable;

public class TaxInfo implements Serializable {

    private String name;
    private double rate;

    public TaxInfo(String name, double rate) {
        this.name = name;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public double getRate() {
        return rate;
    }
}
