package fr.brivevio.norm.beans;

import java.util.Date;

// the NF525 grand total of a ticket: its total, the perpetual cumul of the totals, its VAT amounts per rate
public class GrandTotalTicket {

    private String id;
    private String idTicket;
    private Date date;
    private Double total;
    private Double cumul;
    private String typeOperation;
    private Double tva5;
    private Double tva10;
    private Double tva20;
    private String signature;

    public GrandTotalTicket(String id, String idTicket, Date date, Double total, Double cumul, String typeOperation, Double tva5, Double tva10,
            Double tva20, String signature) {
        this.id = id;
        this.idTicket = idTicket;
        this.date = date;
        this.total = total;
        this.cumul = cumul;
        this.typeOperation = typeOperation;
        this.tva5 = tva5;
        this.tva10 = tva10;
        this.tva20 = tva20;
        this.signature = signature;
    }

    public String getId() {
        return id;
    }

    public Double getCumul() {
        return cumul;
    }

    public Double getTva5() {
        return tva5;
    }

    public Double getTva10() {
        return tva10;
    }

    public Double getTva20() {
        return tva20;
    }

    // a refund ticket (type 1) counts negatively; the cumul adds the total to the cumul before this ticket
    public void setValueByTicketType(int ticketType, Double cumulBefore, double total, double tva5, double tva10, double tva20) {
        boolean refund = ticketType == 1;
        this.total = refund ? -Math.abs(total) : total;
        this.tva5 = refund ? -Math.abs(tva5) : tva5;
        this.tva10 = refund ? -Math.abs(tva10) : tva10;
        this.tva20 = refund ? -Math.abs(tva20) : tva20;
        this.cumul = (cumulBefore == null ? 0 : cumulBefore) + this.total;
    }

    public Double getTotal() {
        return total;
    }
}
