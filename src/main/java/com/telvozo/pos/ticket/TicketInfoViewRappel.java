/*
 * Carries one ticket's values already turned into text, so the list shows them exactly as given;
 * the constructor sets all eleven and nothing changes them afterwards.
 */
package com.telvozo.pos.ticket;

// a row of the ticket recall list; the getters feed the columns of the table
public class TicketInfoViewRappel {

    private String numOrder;
    private String nameCustomer;
    private String tableOrder;
    private String bipperOrder;
    /**
     * The date and the hour of the order are kept as two separate strings, each formatted by the
     * caller.
     */
    private String dateOrder;
    private String hourOrder;
    private String typeOrder;
    private String etatOrder;
    /**
     * Already formatted text; no arithmetic is done on it here.
     */
    private String totalOrder;
    private String serveurOrder;
    private String sourceOrder;

    /**
     * All eleven parameters are String, so swapping two of them still compiles and simply shows a
     * value in the wrong column; pass them in field order.
     */
    public TicketInfoViewRappel(String numOrder, String nameCustomer, String tableOrder, String bipperOrder, String dateOrder, String hourOrder,
            String typeOrder, String etatOrder, String totalOrder, String serveurOrder, String sourceOrder) {
        this.numOrder = numOrder;
        this.nameCustomer = nameCustomer;
        this.tableOrder = tableOrder;
        this.bipperOrder = bipperOrder;
        this.dateOrder = dateOrder;
        this.hourOrder = hourOrder;
        this.typeOrder = typeOrder;
        this.etatOrder = etatOrder;
        this.totalOrder = totalOrder;
        this.serveurOrder = serveurOrder;
        this.sourceOrder = sourceOrder;
    }

    public String getNumOrder() {
        return numOrder;
    }

    public String getTableOrder() {
        return tableOrder;
    }

    public String getBipperOrder() {
        return bipperOrder;
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public String getHourOrder() {
        return hourOrder;
    }

    public String getTypeOrder() {
        return typeOrder;
    }

    public String getEtatOrder() {
        return etatOrder;
    }

    public String getTotalOrder() {
        return totalOrder;
    }

    public String getServeurOrder() {
        return serveurOrder;
    }
}
