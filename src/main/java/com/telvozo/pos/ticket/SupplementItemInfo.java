/*
 * Represents an option-group item or a product ingredient read from the database. SELECT_FIELDS
 * names the columns, and getSerializerRead turns each row into an instance by column position. No
 * constructor is declared, so fields are set only inside readValues. An instance made with the
 * default constructor keeps zero, false and null values, and the getters give read-only access.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.io.Serializable;

// an item of an option group, or an ingredient of a product
public class SupplementItemInfo implements Serializable {

    private int iD;
    private int id_supplement;
    private String name;
    private double price;
    private String path;
    private String ref_web;
    private String alias_kitchen;
    private boolean send_color;
    private int number_flame;

    public int getiD() {
        return iD;
    }

    public int getId_supplement() {
        return id_supplement;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getPath() {
        return path;
    }

    public String getRef_web() {
        return ref_web;
    }

    public String getAlias_kitchen() {
        return alias_kitchen;
    }

    public boolean isSend_color() {
        return send_color;
    }

    public int getNumber_flame() {
        return number_flame;
    }

    /**
     * The "s." prefix requires the table to be aliased s in the query. The nine columns map to
     * indexes 1 to 9 in readValues in this order, so any change here must be mirrored there.
     */
    public static final String SELECT_FIELDS = "s.id, s.id_supplement, s.name, s.price, s.path, s.ref_web, s.alias_kitchen, s.send_color, s.number_flame";

    // an item read from the supplement_items table, columns as SELECT_FIELDS
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // A new object per row keeps rows from sharing state, with fields written directly
                // by the nested anonymous class.
                SupplementItemInfo s = new SupplementItemInfo();
                s.iD = dr.getInt(1);
                s.id_supplement = dr.getInt(2);
                s.name = dr.getString(3);
                s.price = dr.getDouble(4);
                s.path = dr.getString(5);
                s.ref_web = dr.getString(6);
                s.alias_kitchen = dr.getString(7);
                s.send_color = dr.getBoolean(8);
                s.number_flame = dr.getInt(9);
                return s;
            }
        };
    }
}
