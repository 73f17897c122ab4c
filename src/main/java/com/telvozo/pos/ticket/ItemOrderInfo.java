/*
 * Records an ingredient taken out of a product: the product, its course and the removed item, each
 * by id and name, fixed by the constructor. It is Serializable, so it can be written out with Java
 * serialization along with whatever holds it.
 */
package com.telvozo.pos.ticket;

import java.io.Serializable;

// an ingredient taken out of a product of a line ("Sans X")
public class ItemOrderInfo implements Serializable {

    private int idCarte;
    private int idProduct;
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;
    private int index_carte;
    private String ref_web;
    private String alias_kitchen;

    /**
     * The arguments are positional, with several ints and Strings in a row, so swapping idCarte
     * and idProduct or two names still compiles; callers must keep this exact order.
     */
    public ItemOrderInfo(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte,
            int index_carte, String ref_web, String alias_kitchen) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        // OrderKitchenView.options prints this name after "Sans ", one per row, so a value of
        // "Oignon" shows as "Sans Oignon" on the kitchen screen.
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.index_carte = index_carte;
        this.ref_web = ref_web;
        this.alias_kitchen = alias_kitchen;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public int getSupplement() {
        return supplement;
    }

    public String getNameSupplement() {
        return nameSupplement;
    }

    public int getIndex_carte() {
        return index_carte;
    }
}
