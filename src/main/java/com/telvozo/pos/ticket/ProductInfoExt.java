/*
 * Describes a sellable product read from the database. SELECT_FIELDS lists the columns to select,
 * and getSerializerRead maps each result row, by position, into a new instance that callers only
 * read through getters. The two must stay in step: readValues reads indexes 1 to 13 in exactly the
 * order SELECT_FIELDS lists the columns, so adding or reordering a column means changing both.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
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
    /**
     * readValues always overwrites this from column 11. The -1 stays only on an instance made with
     * the default constructor elsewhere, as does the -1 of printerLabel.
     */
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

    /**
     * Returns the same field as getPriceSell; the two are interchangeable.
     */
    public double getM_dPriceSell() {
        return m_dPriceSell;
    }

    /**
     * Turns the raw double into text through the shared Formats.CURRENCY format, so the output
     * follows that format and not a local pattern.
     */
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

    /**
     * The "p." prefix requires the products table to be aliased p in the query. p.id is read as
     * index 1, and p.display_kitchen as index 13.
     */
    public static final String SELECT_FIELDS = "p.id, p.name, p.description, p.path, p.ref_web, p.price_sell, p.tax_category, p.menu, "
            + "p.sold_out, p.option_free, p.printer_id, p.printer_label, p.display_kitchen";

    // a product read from the products table, columns as SELECT_FIELDS
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Each row gets a fresh instance filled by direct field writes, which the
                // anonymous class can do because it is nested in ProductInfoExt.
                ProductInfoExt p = new ProductInfoExt();
                p.m_ID = dr.getInt(1);
                p.name = dr.getString(2);
                p.description = dr.getString(3);
                p.path = dr.getString(4);
                p.ref_web = dr.getString(5);
                p.m_dPriceSell = dr.getDouble(6);
                p.taxCategoryID = dr.getInt(7);
                p.menu = dr.getBoolean(8);
                p.sold_out = dr.getBoolean(9);
                p.option_free = dr.getInt(10);
                p.printerID = dr.getInt(11);
                p.printerLabel = dr.getInt(12);
                p.displayKitchen = dr.getInt(13);
                return p;
            }
        };
    }
}
