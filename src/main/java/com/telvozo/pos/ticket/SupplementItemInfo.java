package com.telvozo.pos.ticket;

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
}
