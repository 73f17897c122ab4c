/*
 * Sums the payments of a period from the payments table, as one total or one amount per payment
 * name.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.pos.ticket.PaymentLine;

import java.util.Date;
import java.util.List;

// sales figures over a period (the sales export)
public class DataLogicStats extends BeanFactoryDataSingle {

    public double getTotalPaymentBetween(Date start, Date end) throws BasicException {
        // BETWEEN includes both ends, and COALESCE gives 0 when no payment falls in the period.
        return (Double) s.find("SELECT COALESCE(SUM(total), 0) FROM payments WHERE date_payment BETWEEN ? AND ?", dr -> dr.getDouble(1), start, end);
    }

    public List<PaymentLine> loadPaymentBetween(Date start, Date end) throws BasicException {
        // One PaymentLine per payment name, in alphabetical order.
        return s.list("SELECT name, SUM(total) FROM payments WHERE date_payment BETWEEN ? AND ? GROUP BY name ORDER BY name",
                dr -> new PaymentLine(dr.getString(1), dr.getDouble(2)), start, end);
    }
}
