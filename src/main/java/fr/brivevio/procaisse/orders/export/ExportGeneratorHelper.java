/*
 * Splits a date range into hourly, daily or monthly buckets and builds, for each bucket, a row of
 * payment amounts by type and tax amounts by rate, plus a TOTAL row summing them. The constructor
 * fills the bucket map through fillDates. fillDates also sets the one mode flag that loadData then
 * reads to name rows, compute bucket ends and name the page. loadData needs both DAOs set through
 * setDlSales and setDlStats, and setIsForClosedCaisse if wanted, before it runs. Its rows end up
 * under a single entry of the map getPages returns.
 */
package fr.brivevio.procaisse.orders.export;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicStats;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.util.DateUtils;
import com.telvozo.pos.util.LogToFile;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportGeneratorHelper {
    final Logger logger = LoggerFactory.getLogger(ExportGeneratorHelper.class);
    private Date mDateStart = null;
    private Date mDateEnd = null;

    /**
     * Held apart from mDateStart and mDateEnd for loadData, which in closed-caisse mode uses them
     * as the exact start of the first bucket and end of the last one.
     */
    private Date cpyDateStart = null;
    private Date cpyDateEnd = null;

    private DataLogicSales dlSales = null;
    private DataLogicStats dlStats = null;

    /**
     * Bucket label to bucket start in milliseconds; the LinkedHashMap keeps the order fillDates
     * inserts, which becomes the row order of the export.
     */
    private Map<String, Long> mDates = null;
    /**
     * Shared by fillDates and loadData; loadData resets it to each bucket start before setting the
     * end-of-bucket fields, so no value carries over from one bucket to the next.
     */
    private Calendar calendar_helper = Calendar.getInstance();
    private Boolean isForClosedCaisse = false;
    /**
     * When both dates are given, fillDates sets exactly one of these; with a null date none is set
     * and mDates stays empty, so loadData stops before reading them.
     */
    private Boolean isDayly = false, isMonthly = false, isYearly = false;
    /**
     * Never cleared: each loadData call appends its bucket rows and another TOTAL row to this same
     * list.
     */
    private List<ModelRowItem> rows = null;
    private Map<String, List<ModelRowItem>> pages = null;
    //Type de payment : 
    private final String TR_PAYMENT = "Ticket Resto";
    private final String ESPECE_PAYMENT = "Espece";
    private final String AVOIR_PAYMENT = "Avoir";
    private final String CB_PAYMENT = "CB";
    private final String CHEQUE_PAYMENT = "cheque";
    private final String CASHDRO_PAYMENT = "cashdro";
    private final String CASH_PAYMENT = "cash";

    /**
     * With a null date fillDates does nothing, mDates stays empty and loadData adds no rows and no
     * page.
     */
    public ExportGeneratorHelper(Date mDateStart, Date mDateEnd) {
        this.mDateStart = mDateStart;
        this.mDateEnd = mDateEnd;
        //cpy
        this.cpyDateStart = mDateStart;
        this.cpyDateEnd = mDateEnd;
        mDates = new LinkedHashMap<String, Long>();
        rows = new LinkedList<>();
        pages = new LinkedMap<String, List<ModelRowItem>>();
        fillDates();
    }

    /**
     * @return the mDateStart
     */
    public Date getDateStart() {
        return mDateStart;
    }

    /**
     * @return the mDateEnd
     */
    public Date getDateEnd() {
        return mDateEnd;
    }

    /**
     * @param dlSales the dlSales to set
     */
    public void setDlSales(DataLogicSales dlSales) {
        this.dlSales = dlSales;
    }

    public void setDlStats(DataLogicStats dlStats) {
        this.dlStats = dlStats;
    }

    /**
     * Picks the bucket size from the span, truncated to whole hours and days: 8:00 to 23:59 of one
     * day is 15 hours, so hourly; a 10-day span is 240 hours but 10 days, so daily; a 60-day span
     * is monthly. A span of 32 hours 59 minutes truncates to 32 and stays hourly.
     */
    private void fillDates() {
        if (mDateStart == null || mDateEnd == null) return;
        calendar_helper.setTime(mDateStart);
        long diff = mDateEnd.getTime() - mDateStart.getTime();
        long hours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        if (hours <= 32) {
            isDayly = true;
            DateUtils.fillHoursBetweenTwoDates(mDates, mDateStart, mDateEnd);
        } else if (days <= 31) {
            isMonthly = true;
            DateUtils.fillDaysOfMonth(mDates, mDateStart, mDateEnd);
        } else {
            isYearly = true;
            DateUtils.fillMonthsOfYear(mDates, mDateStart, mDateEnd);
        }
    }

    /**
     * Rethrows the BasicException of the first failing query after logging it; rows built before
     * it stay in rows, but the page is not put.
     */
    public void loadData() throws BasicException {
        if (mDates == null || mDates.isEmpty()) return;
        ModelRowItem mModelRowTotal = new ModelRowItem();
        mModelRowTotal.setKey("TOTAL");
        int indexOffset = 0;
        for (Map.Entry<String, Long> entry : mDates.entrySet()) {
            String key = entry.getKey();
            Long value = entry.getValue();
            Date s = new Date(value), e = null;
            ModelRowItem mModelRowItem = new ModelRowItem();
            calendar_helper.setTimeInMillis(value);
            if (isDayly) {
                mModelRowItem.setKey(key + "h");
            } else if (isMonthly) {
                calendar_helper.set(Calendar.HOUR_OF_DAY, 23);
                mModelRowItem.setKey(DateUtils.formatDate(new Date(value)));
            } else if (isYearly) {
                mModelRowItem.setKey(key);
                calendar_helper.set(Calendar.DATE, calendar_helper.getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar_helper.set(Calendar.HOUR_OF_DAY, 23);
            }
            // Closes the bucket at its last millisecond: an hourly bucket starting 14:00 ends
            // 14:59:59.999, a daily one at 23:59:59.999 of its day, and a monthly one at
            // 23:59:59.999 of the day getActualMaximum gives, such as the 28th or 29th for
            // February.
            calendar_helper.set(Calendar.MINUTE, 59);
            calendar_helper.set(Calendar.SECOND, 59);
            calendar_helper.set(Calendar.MILLISECOND, 999);
            e = calendar_helper.getTime();
            // In closed-caisse mode the first bucket starts at the range start and the last ends
            // at the range end, instead of at the bucket bounds computed above; s and e are fresh
            // Date objects, so the copies are not altered.
            if (indexOffset == 0 && isForClosedCaisse) {
                s.setTime(cpyDateStart.getTime());
            }
            if (indexOffset == mDates.size() - 1 && isForClosedCaisse) {
                e.setTime(cpyDateEnd.getTime());
            }
            // Without both DAOs no bucket row is added, and the page holds only the TOTAL row.
            if (dlStats != null && dlSales != null) {
                try {
                    // The row total comes from its own query, not from the columns below, so it
                    // can exceed their sum when some payments match no known type.
                    mModelRowItem.setTotal(dlStats.getTotalPaymentBetween(s, e));
                    mModelRowTotal.addToTotal(mModelRowItem.getTotal());
                    List<PaymentLine> mResultPayments = dlStats.loadPaymentBetween(s, e);
                    for (PaymentLine mPaymentLine : mResultPayments) {
                        Double amount = mPaymentLine.getM_PaymentValue();
                        if (mPaymentLine.getM_PaymentType().toLowerCase().equals(TR_PAYMENT.toLowerCase())) {
                            mModelRowItem.addToTicketResto(amount);
                            mModelRowTotal.addToTicketResto(amount);
                        } else if (mPaymentLine.getM_PaymentType().toLowerCase().equals(AVOIR_PAYMENT.toLowerCase())) {
                            mModelRowItem.addToAvoir(amount);
                            mModelRowTotal.addToAvoir(amount);
                        } else if (mPaymentLine.getM_PaymentType().toLowerCase().equals(CHEQUE_PAYMENT.toLowerCase())) {
                            mModelRowItem.addToCheque(amount);
                            mModelRowTotal.addToCheque(amount);
                        } else if (mPaymentLine.getM_PaymentType().toLowerCase().equals(CB_PAYMENT.toLowerCase())) {
                            mModelRowItem.addToCb(amount);
                            mModelRowTotal.addToCb(amount);
                        } else if (mPaymentLine.getM_PaymentType().toLowerCase().equals(ESPECE_PAYMENT.toLowerCase())
                                || mPaymentLine.getM_PaymentType().toLowerCase().equals(CASHDRO_PAYMENT.toLowerCase())
                                || mPaymentLine.getM_PaymentType().toLowerCase().equals(CASH_PAYMENT.toLowerCase())
                        ) {
                            mModelRowItem.addToEspece(amount);
                            mModelRowTotal.addToEspece(amount);
                        }
                    }
                    List<TaxeLine> mTaxesLines = dlSales.getTaxesBetwen(s, e);
                    for (TaxeLine taxeLine : mTaxesLines) {
                        // Tax lines are sorted by exact rate value; a line with any other rate
                        // adds to no column.
                        if (taxeLine.getRate() == 0.200) {
                            mModelRowItem.addToTax20(taxeLine.getTax());
                            mModelRowTotal.addToTax20(taxeLine.getTax());
                        } else if (taxeLine.getRate() == 0.100) {
                            mModelRowItem.addToTax10(taxeLine.getTax());
                            mModelRowTotal.addToTax10(taxeLine.getTax());
                        } else if (taxeLine.getRate() == 0.055) {
                            mModelRowItem.addToTax5_5(taxeLine.getTax());
                            mModelRowTotal.addToTax5_5(taxeLine.getTax());
                        }
                    }
                    // Added only after all three queries for the bucket succeed.
                    rows.add(mModelRowItem);
                } catch (BasicException ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                    // its amounts are already in the TOTAL row: no export rather than a false one
                    throw ex;
                }
            }
            indexOffset++;
        }
        rows.add(mModelRowTotal);
        // The fallback name is used only when no mode flag is set, which loadData's early return
        // already excludes.
        String pageName = "Page 0";
        if (isDayly) {
            pageName = DateUtils.formatDate(mDateStart);
        } else if (isMonthly) {
            pageName = DateUtils.formatMonth(mDateStart) + " " + DateUtils.formatYear(mDateStart);
        } else if (isYearly) {
            pageName = DateUtils.formatYear(mDateStart);
        }
        // A second call on the same helper puts the same list again under the same name, now
        // holding both runs' rows.
        pages.put(pageName, rows);
    }

    /**
     * @return the pages
     */
    public Map<String, List<ModelRowItem>> getPages() {
        // The map itself, not a copy, so changes by the caller show in this helper.
        return pages;
    }

    /**
     * @param isForClosedCaisse the isForClosedCaisse to set
     */
    public void setIsForClosedCaisse(boolean isForClosedCaisse) {
        // Read only by loadData, so it must be set before that call.
        this.isForClosedCaisse = isForClosedCaisse;
    }
}
