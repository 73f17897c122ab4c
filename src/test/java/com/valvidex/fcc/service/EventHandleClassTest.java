/*
 * Drives the event listener over a local socket and checks what it asks of the screen. Each test
 * starts an EventHandleClass on a daemon thread with a Screen that records every call as a string.
 * The test then writes NUL-terminated BbxEventRequest documents to the port the listener waits on,
 * or resets and closes connections there, and compares the recorded calls.
 */
package com.valvidex.fcc.service;

import static com.telvozo.test.Glory.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

class EventHandleClassTest {

    static {
        // the listener takes the address of the way to the machine of the till
        if (FCCClient.INSTANCE == null) {
            FCCClient.INSTANCE = new FCCClient("127.0.0.1");
        }
    }

    /** The screen side of the events: what the listener asks of it. */
    static class Screen implements IUserInterface {

        /**
         * The listener thread writes to this list while the test thread reads it, hence a
         * copy-on-write list.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void setGuidance(String mess) {
            calls.add("guidance " + mess);
        }

        public void setDeposit(String amount) {
            calls.add("deposit " + amount);
        }

        public void setStatus(int devId, String text) {
            calls.add("status " + devId + " " + text);
        }

        public void showRecoveryScreen(String code, String recoveryScreenUrl) {
            calls.add("recovery " + code);
        }

        public void setWarningLabel(int node, String sDevID, String fv) {
        }

        public void startRepFC() {
            calls.add("startRepFC");
        }

        public boolean getRepFCState() {
            return true;
        }

        public void setEventInventory(Element node) {
            calls.add("inventory " + node.getName() + " " + node.getChildren("Cash").size());
        }

        public void setReplenishCounting(List<Element> nodeListDenomi) {
            // Records the count and the Piece of the second element. For the replenish event below
            // that gives "replenish 2 4"; fewer than two elements throw IndexOutOfBoundsException.
            calls.add("replenish " + nodeListDenomi.size() + " " + nodeListDenomi.get(1).getChildText("Piece"));
        }
    }

    static String event(String body) {
        // The NUL character ends each event on the stream, so event("<A/>") gives
        // "<BbxEventRequest><A/></BbxEventRequest>\0".
        return "<BbxEventRequest>" + body + "</BbxEventRequest>\0";
    }

    /**
     * String.format fills it with the face value, then the piece count.
     */
    static final String DENOMINATION = "<Denomination cc=\"EUR\" fv=\"%d\" rev=\"0\" devid=\"2\"><Piece>%d</Piece><Status>2</Status></Denomination>";

    @Test
    void nulTerminatedEventsReachTheScreen() throws Exception {
        Screen screen = new Screen();
        Thread listener = new Thread(new EventHandleClass(screen));
        // A daemon thread, so a listener still waiting on the port does not keep the JVM running.
        listener.setDaemon(true);
        listener.start();

        String counting = event("<StatusChangeEvent><Status>17</Status><Amount>1300</Amount></StatusChangeEvent>");
        String replenish = event("<GlyCashierEvent devid=\"2\"><eventReplenishCountChange>" + String.format(DENOMINATION, 100, 3)
                + String.format(DENOMINATION, 200, 4) + "</eventReplenishCountChange></GlyCashierEvent>");
        try (Socket device = new Socket(InetAddress.getLoopbackAddress(), 55561)) {
            OutputStream out = device.getOutputStream();
            // one event cut in two writes, then two events and a broken one in a single write
            out.write(counting.substring(0, 40).getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // The pause lets the listener read the first 40 characters on their own, so it must
            // keep a partial event until the rest comes.
            Thread.sleep(200);
            // The unterminated "<BbxEventRequest><Status>" piece must not stop the events after it
            // from being handled.
            out.write((counting.substring(40) + replenish + "<BbxEventRequest><Status>\0"
                    + event("<StatusChangeEvent><Status>1</Status><Amount>0</Amount></StatusChangeEvent>")
                    + event("<GlyCashierEvent devid=\"2\"><eventStatusChange><DevStatus>1</DevStatus></eventStatusChange></GlyCashierEvent>")
                    + event("<GlyCashierEvent devid=\"2\"><eventWaitForRemoving><DevicePositionID>2</DevicePositionID></eventWaitForRemoving></GlyCashierEvent>")
                    + event("<GlyCashierEvent devid=\"1\"><eventError><ErrorCode>100</ErrorCode><RecoveryURL/></eventError></GlyCashierEvent>")
                    + event("<InventoryResponse><Id/><SeqNo/><User/><Cash type=\"4\">" + String.format(DENOMINATION, 100, 3)
                            + "</Cash></InventoryResponse>")).getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // The inventory event is written last, so the socket stays open until the listener has
            // reached it.
            waitFor("événements", () -> screen.calls.contains("inventory InventoryResponse 1"));
        }
        // Amount 1300 must appear as "deposit 13,00". containsAll checks neither the order nor
        // extra calls such as the inventory one.
        List<String> expected = List.of(
                "deposit 13,00", "guidance Comptage du réapprovisionnement",
                "replenish 2 4",
                "startRepFC", "guidance Au repos",
                "status 2 StatusChange STATUS_IDLE", "status 2 WaitForRemoving EXIT",
                "status 1 Error 100");
        waitFor("appels " + expected + " dans " + screen.calls, () -> screen.calls.containsAll(expected));
        // The error event has an empty RecoveryURL, and it must not ask for a recovery screen.
        assertFalse(screen.calls.stream().anyMatch(c -> c.startsWith("recovery")), screen.calls.toString());
    }

    @Test
    void resetAndClosedConnectionsAreClosed() throws Exception {
        Screen screen = new Screen();
        Thread listener = new Thread(new EventHandleClass(screen));
        listener.setDaemon(true);
        listener.start();
        // a connection reset by the peer, once for each listener waiting on the port
        long listeners = Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().equals(EventHandleClass.class.getName()))).count();
        for (int i = 0; i < listeners; i++) {
            try (Socket reset = new Socket(InetAddress.getLoopbackAddress(), 55561)) {
                // Linger on with a zero timeout makes close send a reset instead of a normal
                // close.
                reset.setSoLinger(true, 0);
            }
        }
        try (Socket device = new Socket(InetAddress.getLoopbackAddress(), 55561)) {
            device.getOutputStream().write(event("<StatusChangeEvent><Status>1</Status><Amount>0</Amount></StatusChangeEvent>")
                    .getBytes(StandardCharsets.US_ASCII));
            device.shutdownOutput();
            // A read of -1 shows that the listener closed its side after the half-close. The 10 s
            // timeout turns a connection left open into a SocketTimeoutException rather than a
            // hang.
            device.setSoTimeout(10000);
            assertEquals(-1, device.getInputStream().read());
        }
        // Exact equality: the status event gives these two calls, and the resets give this screen
        // none.
        assertEquals(List.of("startRepFC", "guidance Au repos"), screen.calls);
    }
}
