/*
 * Only impression_Number is settable. The constructor fixes the ticket, type, user and document
 * number, and the print number stays 0 until setImpression_Number is called.
 */
package fr.brivevio.norm.beans;

// the NF525 record of a duplicate print of a ticket
public class Duplicata {

    private int ticketId;
    private String idTicket;
    private String type;
    private int idUser;
    /**
     * numDoc is an Integer and may be null, unlike the int ids.
     */
    private Integer numDoc;
    private long impression_Number;

    public Duplicata(int ticketId, String idTicket, String type, int idUser, Integer numDoc) {
        this.ticketId = ticketId;
        this.idTicket = idTicket;
        this.type = type;
        this.idUser = idUser;
        this.numDoc = numDoc;
    }

    public void setImpression_Number(long impression_Number) {
        this.impression_Number = impression_Number;
    }

    public int getTicketId() {
        return ticketId;
    }

    public String getIdTicket() {
        return idTicket;
    }

    public String getType() {
        return type;
    }

    public int getIdUser() {
        return idUser;
    }

    public Integer getNumDoc() {
        return numDoc;
    }

    public long getImpression_Number() {
        return impression_Number;
    }
}
