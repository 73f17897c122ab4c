/*
 * Display callbacks that device-handling code calls to show guidance, deposit amounts, per-device
 * status, warnings, recovery screens and XML-based inventory or replenishment counts, plus a
 * shared amount formatter and a default status-text lookup.
 */
package com.valvidex.fcc.service;

import java.text.DecimalFormat;
import java.util.List;

import org.jdom.Element;

public interface IUserInterface extends FCCConst {
    /**
     * Always prints two decimals, so 5 becomes "5.00" and 12.345 becomes "12.35" under the default
     * half-even rounding.
     */
    final static DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
    void setGuidance(String mess);
    void setDeposit(String amount);
    void setStatus(int devId, String text);
    default String getStatusString(int nStatusCode) {
        // Codes at or past the table's end, such as a code equal to its length, return "Unknown".
        if (FCCConst.STATUS_STRING.length <= nStatusCode) {
            return "Unknown";         
        }
        return FCCConst.STATUS_STRING[nStatusCode];
    }
    void showRecoveryScreen(String code, String recoveryScreenUrl);
    void setWarningLabel(int node, String sDevID, String fv);
    void startRepFC();
    boolean getRepFCState();
    void setEventInventory(org.jdom.Element node);
    void setReplenishCounting(List<Element> nodeListDenomi);
}
