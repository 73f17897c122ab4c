package com.telvozo.pos.util;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TicketInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentUtils {

    /**
     * The payments of the ticket as they are saved. What was handed over beyond the total is given back in cash
     * ("A rendre"), except when a ticket restaurant or an avoir paid more than its part and the cash handed over
     * cannot give the difference back: then, with print.avoir, the ticket restaurant or avoir counts whole and the
     * surplus becomes a new avoir, a negative "Avoir" payment (printed after the save).
     */
    public static List<PaymentInfo> getPaymentToSave(List<PaymentInfo> payments, TicketInfo ticket) {
        double totalCash = 0;
        double totalPaid = 0;
        for (PaymentInfo payment : payments) {
            totalPaid += payment.getPaid();
            if ("Espece".equals(payment.getName())) {
                totalCash += payment.getPaid();
            }
        }
        boolean avoir = false;
        for (PaymentInfo payment : payments) {
            if (isVoucher(payment) && payment.getPaid() > payment.getTotal() && totalCash < payment.getPaid() - payment.getTotal()) {
                avoir = AppLocal.print_avoir;
            }
        }
        List<PaymentInfo> toSave = new ArrayList<>();
        for (PaymentInfo payment : payments) {
            double total = avoir && isVoucher(payment) ? payment.getPaid() : payment.getTotal();
            toSave.add(new PaymentInfo(payment.getName(), total, payment.getPaid(), payment.getTransferNum(), payment.getCustomerId()));
        }
        double surplus = Math.round((totalPaid - ticket.getTotal()) * 100) / 100.0;
        if (avoir && surplus > 0) {
            toSave.add(new PaymentInfo("Avoir", -surplus, -surplus));
        }
        return toSave;
    }

    private static boolean isVoucher(PaymentInfo payment) {
        return "Ticket Resto".equals(payment.getName()) || "Avoir".equalsIgnoreCase(payment.getName());
    }

    // the avoirs used to pay can't be used again
    public static void updateStatusAvoir(DataLogicOrder dlOrder, Map<Integer, TicketAvoir> ticketAvoirs) throws BasicException {
        for (TicketAvoir avoir : ticketAvoirs.values()) {
            dlOrder.setTicketAvoirUsed(avoir.getBarCode());
        }
    }
}
