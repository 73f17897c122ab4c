package com.telvozo.test;

import static org.junit.jupiter.api.Assertions.fail;

import com.valvidex.fcc.service.BrueBoxServiceCallbackHandler;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashUnitType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashUnitsType;
import com.valvidex.fcc.service.BrueBoxServiceStub.DenominationType;
import com.valvidex.fcc.service.BrueBoxServiceStub.InventoryResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.InventoryResponseType;
import com.valvidex.fcc.service.FCCClient;

import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers for the Glory machine stand-in: its inventory read through the project's client, and waits, and message boxes.
 */
public final class Glory {

    private Glory() {
    }

    public static InventoryResponseType inventory() throws Exception {
        CompletableFuture<InventoryResponseType> answer = new CompletableFuture<>();
        // Only the result callback is overridden, so a failed call leaves the future open and ends
        // in a TimeoutException after 10 s.
        new FCCClient("127.0.0.1").updateInventory(new BrueBoxServiceCallbackHandler() {
            @Override
            public void receiveResultinventoryOperation(InventoryResponse result) {
                answer.complete(result.getInventoryResponse());
            }
        });
        return answer.get(10, TimeUnit.SECONDS);
    }

    /** Pieces in the recyclers by face value (cents). */
    public static TreeMap<Integer, Integer> stock() throws Exception {
        TreeMap<Integer, Integer> stock = new TreeMap<>();
        // Only the first cash entry is read. A face value listed twice keeps its last count.
        for (DenominationType d : inventory().getCash()[0].getDenomination()) {
            stock.put(d.getFv().intValue(), d.getPiece().intValue());
        }
        return stock;
    }

    /** Amount of the recyclers in cents. */
    public static int total(TreeMap<Integer, Integer> stock) {
        // For example, {100=3, 200=4} gives 300 + 800 = 1100 cents.
        return stock.entrySet().stream().mapToInt(e -> e.getKey() * e.getValue()).sum();
    }

    /** Amount in the collection cassettes of a device (1 notes, 2 coins), in cents. */
    public static int cassette(int devid) throws Exception {
        int total = 0;
        // Sums every unit of the matching device, and gives 0 when no device matches.
        for (CashUnitsType units : inventory().getCashUnits()) {
            if (units.getDevid().intValue() == devid) {
                for (CashUnitType unit : units.getCashUnit()) {
                    for (DenominationType d : unit.getDenomination()) {
                        total += d.getFv().intValue() * d.getPiece().intValue();
                    }
                }
            }
        }
        return total;
    }

    /**
     * Checks the condition at least once and polls every 50 ms. After 15 s, fail throws an
     * assertion error, which ends the loop.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("attente dépassée : " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Closes the message box shown by a Glory screen and gives its text. */
    public static String message() throws Exception {
        String[] text = new String[1];
        waitFor("message", () -> {
            // a box hidden while it was still being shown can come back: hide it until none shows
            boolean[] open = new boolean[1];
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window window : java.awt.Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        // The dialog's first component is taken to be a JOptionPane, so any other
                        // JDialog that is showing throws ClassCastException.
                        text[0] = String.valueOf(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
                        window.setVisible(false);
                        open[0] = true;
                    }
                }
            });
            // Done only on a pass that hides nothing after a text has been taken. With several
            // boxes, the text kept is that of the last one hidden.
            return text[0] != null && !open[0];
        });
        return text[0];
    }
}
