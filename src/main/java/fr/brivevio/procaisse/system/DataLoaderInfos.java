/*
 * Reads tickets with their lines and payments, and writes for a ticket whatever standard rows it
 * lacks: tax totals, payment total, lines, payments and grand total. The three DAOs come from the
 * application view kept in BasicStorage under APP_ROOT_INSTANCE, read once when the object is
 * built; without it the constructor throws. The read methods log a BasicException and return null.
 * addTicketMissedData runs all its writes in one session transaction and checks each row for an
 * existing one before inserting. On failure it rolls back.
 */
package fr.brivevio.procaisse.system;

import com.telvozo.basic.BasicException;
import com.telvozo.basic.BasicStorage;
import com.telvozo.dao.DataLogicItems;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TotaleEncaissement;
import com.telvozo.pos.util.ProLogger;

import fr.brivevio.norm.beans.GrandTotalTicket;
import fr.brivevio.norm.beans.Line;
import fr.brivevio.norm.beans.TicketPayementNorm;
import fr.brivevio.norm.beans.TotalTax;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataLoaderInfos {

    private DataLogicSales mDataLogicSales;
    private DataLogicItems mDataLogicItems;
    private DataLogicOrder mDataLogicOrder;
    /**
     * Field initializers run before the constructor body, so init sees this value; a null here
     * makes the constructor throw.
     */
    private AppView mAppView = (AppView) BasicStorage.getObject("APP_ROOT_INSTANCE");

    public DataLoaderInfos() throws Exception {
        init();
    }

    private void init() throws Exception {
        if (mAppView == null) {
            throw new Exception("Erreur lors d'intitalisation de l'application");
        }
        // Beans are looked up by their class name.
        mDataLogicSales = (DataLogicSales) mAppView.getBean("com.telvozo.dao.DataLogicSales");
        mDataLogicItems = (DataLogicItems) mAppView.getBean("com.telvozo.dao.DataLogicItems");
        mDataLogicOrder = (DataLogicOrder) mAppView.getBean("com.telvozo.dao.DataLogicOrder");
    }

    /**
     * Returns null both when no first ticket exists and when the query fails, after logging.
     */
    public Date getDateStartTicket() {
        TicketInfo mTicket = null;
        try {
            mTicket = mDataLogicOrder.getFirstTicket();
        } catch (BasicException ex) {
            Logger.getLogger(DataLoaderInfos.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (mTicket != null) {
            return mTicket.getDate();
        }
        return null;
    }

    /**
     * Null on failure after logging, so the caller cannot tell a failure from an empty table.
     */
    public Date getDateStartUsageTablesNorme() {
        try {
            return mDataLogicOrder.getFirstDateLineTotalTax();
        } catch (BasicException ex) {
            Logger.getLogger(DataLoaderInfos.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Each ticket gets its regular lines followed by its external ones, appended to the list
     * loadLines returns, and then its payments; that is three more queries per ticket.
     */
    public List<TicketInfo> getTicketBetweenTwoDates(Date mDateStart, Date mDateEnd) {
        List<TicketInfo> mList = null;
        try {
            mList = mDataLogicSales.loadAllTicket(mDateStart, mDateEnd);
            for (TicketInfo next : mList) {
                List<TicketLineInfo> lines = mDataLogicSales.loadLines(next.getId());
                List<TicketLineInfo> linesExterne = mDataLogicSales.getTicketLineExterne(next.getId());
                lines.addAll(linesExterne);
                next.setLines(lines);
                next.setPayments(mDataLogicSales.findPaymetsByIdTicket(next.getId()));
            }
        } catch (BasicException ex) {
            Logger.getLogger(DataLoaderInfos.class.getName()).log(Level.SEVERE, null, ex);
            // no ticket rather than tickets without their lines or payments
            mList = null;
        }
        return mList;
    }

    // false when the rows could not be stored: nothing of this ticket was stored
    public boolean addTicketMissedData(TicketInfo ticketInfo) {
        // All writes below share this session, so commit or rollback covers the whole ticket.
        Session mSession = this.mDataLogicSales.getCurrentSession();
        try {
            mSession.begin();
            // Every row written below links to this document, reused when the ticket already has
            // one.
            Integer documentId = mDataLogicOrder.getDocumentIdByTicketId(ticketInfo.getId());
            if (documentId == null) {
                documentId = mDataLogicItems.addDocument(ticketInfo);
            }
            // Tax-inclusive sum per rate for the grand total; if two tax lines share a rate the
            // later one wins, and lines at other rates are still stored as tax totals but not
            // summed here.
            double totalTVA5 = 0, totalTVA10 = 0, totalTVA20 = 0;
            int index = 0;
            for (TaxLineInfo taxe : ticketInfo.getTaxes()) {
                if (taxe.getRate() == 0.055) {
                    totalTVA5 = taxe.getSumTTC();
                } else if (taxe.getRate() == 0.1) {
                    totalTVA10 = taxe.getSumTTC();
                } else if (taxe.getRate() == 0.2) {
                    totalTVA20 = taxe.getSumTTC();
                }
                TotalTax mTax = mDataLogicOrder.hasTotalTaxByRateId(ticketInfo, taxe.getRate());
                if (mTax == null) {
                    // index counts only inserted tax rows, from 1: if the first rate already has a
                    // row and the second does not, the new row gets 1.
                    mDataLogicSales.addTotalTax(taxe, ticketInfo, ++index, documentId, ticketInfo.getLastUpdate());
                }
            }
            TotaleEncaissement mEncaissement = mDataLogicOrder.hasTotalEncaissemntById(ticketInfo);
            if (mEncaissement == null) {
                mDataLogicSales.addTotalEncaissement(ticketInfo, documentId);
            }
            // With pourcentage, a discount of 10 on a sum total of 50 gives 5.0; any other type
            // takes the discount as an amount.
            Double restReduction = ticketInfo.getTypeDiscount().equals("pourcentage") ? ticketInfo.getDiscount() / 100 * ticketInfo.getSumTotal() : ticketInfo.getDiscount();
            for (TicketLineInfo line : ticketInfo.getLines()) {
                // Lines flagged isNext get no line row.
                if (line.isNext()) {
                    continue;
                }
                Line mLine = mDataLogicItems.getLineByTicketIdAndLineInfo(ticketInfo, line);
                if (mLine == null) {
                    mDataLogicSales.addLine(line, ticketInfo, restReduction, documentId);
                }
            }
            for (PaymentInfo p : ticketInfo.getPayments()) {
                TicketPayementNorm mPayment = mDataLogicItems.getPaymentNormByTicket(ticketInfo, p);
                if (mPayment == null) {
                    mDataLogicSales.addTICKET_PAYMENT(ticketInfo, p, documentId);
                }
            }
            // A cancel ticket gets no grand total row, neither added nor updated.
            if (!ticketInfo.getStatus().equals("cancel")) {
                String idGtotal = UUID.randomUUID().toString();
                Date mDateTotal = ticketInfo.getLastUpdate();
                GrandTotalTicket mGrandTotalTicket = mDataLogicOrder.getGrandTotalTicketById(ticketInfo);

                // Cumulative grand total before this ticket's last update, used only when an
                // existing grand total is updated.
                Double cumulPerpetualTicket = mDataLogicOrder.getCumulPerpetualGrandTotalBefore(mDateTotal);
                if (mGrandTotalTicket == null) {
                    mDataLogicSales.addGrandTotalTicket(ticketInfo, mDateTotal, idGtotal, null,
                            null, documentId, restReduction, totalTVA5, totalTVA10, totalTVA20);
                    ProLogger.log("GrandTotalTicket", "ADD");
                } else {
                    // The existing grand total is recomputed from the ticket type, the prior
                    // cumulative value, the ticket total and the three rate sums.
                    mGrandTotalTicket.setValueByTicketType(ticketInfo.getTicketType(), cumulPerpetualTicket, ticketInfo.getTotal(), totalTVA5, totalTVA10, totalTVA20);
                    mDataLogicOrder.updateGrandTotal(mGrandTotalTicket);
                    ProLogger.log("GrandTotalTicket", "UPDATE");
                }
            }
            mSession.commit();
            return true;
        } catch (SQLException ex) {
            try {
                mSession.rollback();
            } catch (SQLException rollbackEx) {
                Logger.getLogger(DataLoaderInfos.class.getName()).log(Level.SEVERE, null, rollbackEx);
            }
            Logger.getLogger(DataLoaderInfos.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BasicException ex) {
            try {
                mSession.rollback();
            } catch (SQLException rollbackEx) {
                Logger.getLogger(DataLoaderInfos.class.getName()).log(Level.SEVERE, null, rollbackEx);
            }
            Logger.getLogger(DataLoaderInfos.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

}
