package com.telvozo.service;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.util.LogToFile;

import java.util.Calendar;
import java.util.Date;

/**
 * The credit notes ("avoir"): bar code of 14 digits, the number of the avoir (8) then its amount in cents (6).
 * They expire after print.avoir.delai print.avoir.unit (jours, semaines, mois or ans; 3 mois by default).
 */
public class AvoirService {

    private final DataLogicOrder dlOrder;
    private final AppView app;

    public AvoirService(DataLogicOrder dlOrder, AppView app) {
        this.dlOrder = dlOrder;
        this.app = app;
    }

    public Date getDateExpire() {
        String delai = app.getProperties().getProperty("print.avoir.delai");
        String unit = app.getProperties().getProperty("print.avoir.unit");
        int amount = 3;
        int field = Calendar.MONTH;
        try {
            if (delai != null && !delai.isBlank()) {
                amount = Integer.parseInt(delai.trim());
            }
        } catch (NumberFormatException ex) {
            LogToFile.log("sever", "print.avoir.delai : " + delai, ex);
        }
        if (unit != null && !unit.isBlank()) {
            switch (Character.toLowerCase(unit.trim().charAt(0))) {
                case 'j':
                    field = Calendar.DAY_OF_MONTH;
                    break;
                case 's':
                    field = Calendar.WEEK_OF_YEAR;
                    break;
                case 'a':
                    field = Calendar.YEAR;
                    break;
                default:
                    field = Calendar.MONTH;
            }
        }
        Calendar expire = Calendar.getInstance();
        expire.add(field, amount);
        return expire.getTime();
    }

    // a new avoir given by the ticket, to print
    public TicketAvoir addTicketAvoir(double amount, Date expire, String name, String ticketId) {
        TicketAvoir avoir = null;
        try {
            avoir = new TicketAvoir(String.format("%08d%06d", dlOrder.getNextAvoirNumber(), Math.round(amount * 100)), amount, expire, false);
            dlOrder.addTicketAvoir(avoir, name, ticketId);
        } catch (BasicException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
        return avoir;
    }

    // an avoir read at the till that is not in the database: its amount comes from its bar code
    public TicketAvoir buildAndAddTicketAvoir(String barCode, String name) throws BasicException {
        TicketAvoir avoir = new TicketAvoir(barCode, Integer.parseInt(barCode.substring(8)) / 100.0, getDateExpire(), false);
        dlOrder.addTicketAvoir(avoir, name, null);
        return avoir;
    }
}
