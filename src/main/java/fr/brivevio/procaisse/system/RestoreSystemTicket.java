/*
 * Completes the standard rows of every ticket from the first ticket date up to the first date
 * found in the tax-total table, through DataLoaderInfos. The constructor builds the loader and
 * reads both dates. If that fails the loader stays null, showTicket does nothing and setMissedData
 * returns false. Each public pass fills null dates through resetDates first.
 */
package fr.brivevio.procaisse.system;

import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.ProLogger;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestoreSystemTicket {

    private DataLoaderInfos mDataLoaderInfos;

    private Date mDateStart;
    private Date mDateEnd;

    public RestoreSystemTicket() {
        try {
            mDataLoaderInfos = new DataLoaderInfos();
            initializerDates();
        } catch (Exception ex) {
            Logger.getLogger(RestoreSystemTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Either date is null when the loader finds no row or its query fails.
     */
    private void initializerDates() {
        mDateStart = mDataLoaderInfos.getDateStartTicket();
        mDateEnd = mDataLoaderInfos.getDateStartUsageTablesNorme();
    }
    
    /**
     * Only null dates are replaced, so dates found at construction stay for every pass: the start
     * becomes the first of January of Date year 117 at the current time of day, and the end
     * becomes now.
     */
    private void resetDates(){
        if (mDateStart == null) {
            mDateStart = new Date();
            mDateStart.setDate(1);
            mDateStart.setMonth(0);
            mDateStart.setYear(117);
        }
        if (mDateEnd == null) {
            mDateEnd = new Date();
        }
    }

    /**
     * Logs each ticket with its lines and payments and also writes its missing rows, ignoring
     * whether that worked.
     */
    public void showTicket() {
        if (mDataLoaderInfos == null) return;
        resetDates();
        ProLogger.log("showTicket()");
        ProLogger.log("Date Start", mDateStart);
        ProLogger.log("Date End", mDateEnd);
        List<TicketInfo> mList = mDataLoaderInfos.getTicketBetweenTwoDates(mDateStart, mDateEnd);
        if (mList != null) {
            ProLogger.log("size :",mList.size());
            for (TicketInfo mTicketInfo : mList) {
                List<TicketLineInfo> lines = mTicketInfo.getLines();
                List<PaymentInfo> paymentInfos = mTicketInfo.getPayments();
                ProLogger.log(mTicketInfo);
                for (TicketLineInfo mLine : lines) {
                    ProLogger.log("LINE : ", mLine);
                }
                for (PaymentInfo mPaymentInfo : paymentInfos) {
                    ProLogger.log("PAYMENT", mPaymentInfo);
                }
                mDataLoaderInfos.addTicketMissedData(mTicketInfo);
                ProLogger.log("===================================");
            }
        } else ProLogger.log("size : 0");
    }

    // false when the tickets could not be read or one of them could not get its rows
    public boolean setMissedData() {
        if (mDataLoaderInfos == null) return false;
        resetDates();
        ProLogger.log("setMissedData()");
        ProLogger.log("Date Start", mDateStart);
        ProLogger.log("Date End", mDateEnd);
        List<TicketInfo> mList = mDataLoaderInfos.getTicketBetweenTwoDates(mDateStart, mDateEnd);
        boolean stored = mList != null;
        if (mList != null) {
            // Tickets are completed in the reverse of the order the loader returns them.
            Collections.reverse(mList);
            for (TicketInfo mTicketInfo : mList) {
                // addTicketMissedData dates tax rows and the grand total from the last update, so
                // a ticket without one falls back to its own date.
                if (mTicketInfo.getLastUpdate() == null) mTicketInfo.setLastUpdate(mTicketInfo.getDate());
                ProLogger.log(mTicketInfo);
                mTicketInfo.getLines();
                mTicketInfo.getPayments();
                // The &= operator does not short-circuit, so every ticket is still tried after a
                // failure; each is committed or rolled back on its own.
                stored &= mDataLoaderInfos.addTicketMissedData(mTicketInfo);
                ProLogger.log("===================================");
            }
        }
        return stored;
    }

    /**
     * Same result as setMissedData.
     */
    public boolean begin() {
        return setMissedData();
    }

}
