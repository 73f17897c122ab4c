package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;

public class ProductInfoExt {

    private int m_ID;
    private String name;
    private String description;
    private String path;
    private String ref_web;
    private double m_dPriceSell;
    private int taxCategoryID;
    private boolean menu;
    private boolean sold_out;
    private int option_free;
    private int printerID = -1;
    private int printerLabel = -1;
    private int displayKitchen;

    public int getID() {
        return m_ID;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public String getRef_web() {
        return ref_web;
    }

    public double getPriceSell() {
        return m_dPriceSell;
    }

    public double getM_dPriceSell() {
        return m_dPriceSell;
    }

    public String printPriceSell() {
        return Formats.CURRENCY.formatValue(m_dPriceSell);
    }

    public int getTaxCategoryID() {
        return taxCategoryID;
    }

    public boolean isMenu() {
        return menu;
    }

    public boolean isSold_out() {
        return sold_out;
    }

    public int getOption_free() {
        return option_free;
    }

    public int getPrinterID() {
        return printerID;
    }

    public int getPrinterLabel() {
        return printerLabel;
    }

    public int getDisplayKitchen() {
        return displayKitchen;
    }
}
