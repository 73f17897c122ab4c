/*
 * Immutable holder for one menu course: the constructor sets every field once, and the getters
 * only read them back. There are no setters, and no argument is checked.
 */
package com.telvozo.pos.ticket;

// a course ("carte") of a menu
public class CarteOrderInfo {

    private int id;
    private String name;
    private int index_carte;
    private String ref_web;

    public CarteOrderInfo(int id, String name, int index_carte, String ref_web) {
        this.id = id;
        this.name = name;
        this.index_carte = index_carte;
        this.ref_web = ref_web;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public String getRef_web() {
        return ref_web;
    }
}
