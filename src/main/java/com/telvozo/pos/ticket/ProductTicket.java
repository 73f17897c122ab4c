/*
 * Carries one product picked for a course of a menu line: the course, product, quantity, price and
 * printing targets, all fixed by the constructor. It is Serializable, so it can be written out
 * with Java serialization together with the line holding it. OrderKitchenView.options prints each
 * one as "- " plus getNameProduct under the menu line.
 */
package com.telvozo.pos.ticket;

import java.io.Serializable;

// a product chosen for a course ("carte") of a menu line
public class ProductTicket implements Serializable {

    private int idCarte;
    private String nameCarte;
    private int idProduct;
    private String nameProduct;
    private int quantity;
    private double priceProduct;
    private int printerID;
    private int index_carte;
    private String ref_web;
    private String ref_web_carte;
    private int printerLabel;
    private String path;

    /**
     * Twelve positional arguments, with several ints and Strings side by side. Swapped values such
     * as idCarte and idProduct, or ref_web and ref_web_carte, still compile, so callers must keep
     * this exact order.
     */
    public ProductTicket(int idCarte, String nameCarte, int idProduct, String nameProduct, int quantity, double priceProduct, int printerID,
            int index_carte, String ref_web, String ref_web_carte, int printerLabel, String path) {
        this.idCarte = idCarte;
        this.nameCarte = nameCarte;
        this.idProduct = idProduct;
        this.nameProduct = nameProduct;
        this.quantity = quantity;
        this.priceProduct = priceProduct;
        this.printerID = printerID;
        this.index_carte = index_carte;
        this.ref_web = ref_web;
        this.ref_web_carte = ref_web_carte;
        this.printerLabel = printerLabel;
        this.path = path;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public double getPriceProduct() {
        return priceProduct;
    }

    public int getPrinterID() {
        return printerID;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public String getPath() {
        return path;
    }
}
