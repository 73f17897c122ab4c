package com.telvozo.pos.printer;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.util.LogToFile;

import fr.brivevio.norm.beans.Duplicata;

/**
 * Records a print once the printer took it: the print kind ("TICKET", "DUPLICATA", "Commande", "Ticket avoir",
 * "Ticket cuisine", "Etiquette"), the NF525 print count of the receipt and the Duplicata row of a duplicate.
 */
public class Decreaser {

    private final DataLogicSales dlSales;
    private final String idTicket;
    private final String type;
    private final Duplicata duplicata;
    private final int numOrder;

    public Decreaser(DataLogicSales dlSales, String idTicket, String type, Duplicata duplicata, int numOrder) {
        this.dlSales = dlSales;
        this.idTicket = idTicket;
        this.type = type;
        this.duplicata = duplicata;
        this.numOrder = numOrder;
    }

    public void record() {
        try {
            dlSales.savePrint(idTicket, type, numOrder);
            if ("DUPLICATA".equals(type) && duplicata != null) {
                dlSales.saveDuplicata(duplicata);
            }
            if ("TICKET".equals(type) || "DUPLICATA".equals(type)) {
                dlSales.addNbPrint(idTicket);
            }
        } catch (Exception ex) {
            LogToFile.log("sever", "Enregistrement de l'impression " + type + " du ticket " + idTicket, ex);
        }
    }
}
