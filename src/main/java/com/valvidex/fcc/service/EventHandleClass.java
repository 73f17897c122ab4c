/*
 * Receives NUL-terminated XML event messages over a TCP server socket and turns each one into
 * calls on an IUserInterface. The constructor binds one static ServerSocket on port 55561, with a
 * backlog of 50, to the address from FCCClient's eventAddress(); that address is resolved with
 * InetAddress.getByName. run() accepts one connection at a time, reads its bytes, splits them into
 * messages at each NUL byte, and passes every message to CheckRecvComand. CheckRecvComand parses
 * the message with JDOM and dispatches each child of the root element by name: deposit amounts,
 * guidance text, per-device status lines, warning labels, replenish counts and inventory. Three
 * lookup methods turn numeric device status, device position and door codes into the labels shown
 * in those status lines.
 */
package com.valvidex.fcc.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Meant to run on its own thread; the constructor must complete first, because run() returns at
 * once when no server socket exists.
 */
public class EventHandleClass implements Runnable {

    /**
     * Static, so every instance shares it, and each new constructor call replaces the receiver of
     * all events, including those read by a thread started earlier.
     */
    private static IUserInterface pFrm;

    /**
     * While false, run() sleeps in 3-second steps instead of accepting connections.
     */
    private boolean doRun = true;

    /**
     * Static and created at most once, on the first construction that succeeds; later instances
     * reuse the same bound socket.
     */
    private static ServerSocket serverSocket;

    /**
     * Set when a read ends the connection, with end of stream or a failed read, so run() closes
     * that socket and goes back to accept().
     */
    boolean closeSock = false;
    /**
     * Checked after each read pass; once true, the read loop for the current connection stops even
     * while data is still arriving.
     */
    boolean killSocket = false;

    /**
     * The connection currently being read; it is replaced on each accept().
     */
    Socket socket;

    /**
     * Binding happens here rather than in run(), so the port is taken as soon as the handler is
     * built.
     */
    public EventHandleClass(IUserInterface frm)  {
        pFrm = frm;
        try {
            if(serverSocket == null) {
                // on the address the machine is given for its events
                serverSocket = new ServerSocket(55561, 50, InetAddress.getByName(FCCClient.getFccInstance().eventAddress()));
            }
        } catch (IOException ex) {
            // A failed bind, or a failed name resolution (UnknownHostException is an IOException),
            // leaves serverSocket null, and run() then ends without serving anything.
            Logger.getLogger(EventHandleClass.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void run() {
        // A new buffer is allocated for every read, sized from the socket's current receive buffer
        // size.
        byte[] bytes;
        // Numbers the messages of one connection for the log; it is reset on each accept and
        // pre-incremented, so the first message is 1.
        long nEventRecvCount = 0;

        try {

            System.out.println("Start Thread!");
            if (serverSocket == null) {
                return;
            }
            // The loop never ends on its own; only an IOException, from accept, from
            // getInputStream or from closing the socket, or an interrupt during sleep ends the
            // thread.
            while (true) {
                if (doRun) {
                    // Blocks until a client connects; only one connection is served at a time, and
                    // the next accept waits until the read loop below ends.
                    socket = serverSocket.accept();
                    System.out.println("accepted");
                    nEventRecvCount = 0;
                    InputStream in = socket.getInputStream();
                    int resSize = 0;
                    // Declared outside the read loop so a message split across two reads is put
                    // back together. For example, the reads "<A/>\0<B" and then "/>\0" yield
                    // "<A/>" and "<B/>".
                    String cmd = "";
                    do {
                        bytes = new byte[socket.getReceiveBufferSize()];
                        try {
                            // Read errors are caught here, not by the outer catch, so a broken
                            // connection ends only this connection and the accept loop goes on.
                            resSize = in.read(bytes, 0, socket.getReceiveBufferSize());
                        } catch (Exception e) {
                            e.printStackTrace();
                            resSize = -1;
                        }

                        // A read of -1 means end of stream; the closeSock flag then makes the code
                        // below close the socket before the next accept.
                        if (resSize <= 0) {
                            System.out.println("size is 0");
                            closeSock = true;
                            break;
                        }
                        // s marks where the current message starts in this buffer, and e scans for
                        // the NUL byte that ends it.
                        int s = 0;
                        int e = 0;
                        // messages are NUL-terminated
                        for (e = 0; e < resSize; e++) {
                            if (bytes[e] == 0) {
                                // Appends bytes s through e-1 to any carried-over fragment, so the
                                // NUL byte itself is never included in the message text.
                                cmd += new String(bytes, s, e - s, Charset.forName("US-ASCII"));
                                System.out.println(cmd);
                                // Each complete message is parsed synchronously on this thread, so
                                // a slow UI callback delays the reading of later messages.
                                CheckRecvComand(cmd, ++nEventRecvCount);
                                s = e + 1;
                                cmd = "";
                            } else if (e == resSize - 1) {
                                cmd += new String(bytes, s, e - s + 1, Charset.forName("US-ASCII"));
                            }
                        }
                    } while (!killSocket);
                    // When the loop ended because killSocket was set, closeSock is still false, so
                    // the socket is not closed here.
                    if (closeSock) {
                        closeSock = false;
                        socket.close();
                    }
                } else {
                    Thread.sleep(3000);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            Logger.getLogger(EventHandleClass.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Parses a single XML message and walks every direct child of its root element. Any
     * IOException, NumberFormatException or JDOMException stops the walk and skips the remaining
     * children of that message; the other messages are unaffected.
     */
    private void CheckRecvComand(String strRecv, long nEventRecvCount) {
        String strOutput;

        try {
            Document doc = null;
            SAXBuilder adapter = new SAXBuilder();
            // block external entities in received XML
            adapter.setFeature("http://xml.org/sax/features/external-general-entities", false);
            adapter.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            adapter.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            doc = adapter.build(new StringReader(strRecv));
            // Only direct children of the root are dispatched; the root element's own name is
            // never checked.
            List list = doc.getRootElement().getChildren();
            Iterator ite = list.iterator();
            while (ite.hasNext()) {
                org.jdom.Element node = (org.jdom.Element) ite.next();
                String strName = node.getName();
                if (strName.equals("StatusChangeEvent")) {
                    Element nodeStatus = node.getChild("Status");
                    Element nodeAmount = node.getChild("Amount");
                    // Status codes 3, 4 and 17 carry an amount in hundredths. For example, Amount
                    // "1250" becomes 12.5 and is shown through IUserInterface.decimalFormat.
                    if (Integer.parseInt(nodeStatus.getText()) == 3
                            || Integer.parseInt(nodeStatus.getText()) == 4
                            || Integer.parseInt(nodeStatus.getText()) == 17) {
                        double dblCashin = Double.parseDouble(nodeAmount.getText()) / 100;
                        pFrm.setDeposit(IUserInterface.decimalFormat.format(dblCashin));
                    } else if (Integer.parseInt(nodeStatus.getText()) == 5) {
                    }
                    // startRepFC is called only when the UI's getRepFCState() reports true and the
                    // status is 1.
                    if (pFrm.getRepFCState()) {
                        if (Integer.parseInt(nodeStatus.getText()) == 1) {
                            pFrm.startRepFC();
                        }
                    }

                    // Guidance text is updated for every status value, including those that also
                    // updated the deposit above.
                    pFrm.setGuidance(pFrm.getStatusString(Integer.parseInt(nodeStatus.getText())));

                } else if (strName.equals("GlyCashierEvent")) {
                    strOutput = "";
                    // devid must be a numeric attribute; a non-numeric value throws
                    // NumberFormatException, and the rest of the message is skipped.
                    String sDevID = node.getAttributeValue("devid");
                    int devId = Integer.parseInt(sDevID);
                    List nEventTypeNodes = node.getChildren();
                    Iterator i_ev = nEventTypeNodes.iterator();
                    // Only the first child element is treated as the event; any further sibling
                    // event elements are ignored.
                    Element nEventTypeNode = (Element) i_ev.next();
                    String strEventName = nEventTypeNode.getName();
                    // Most branches below follow the same pattern: the event's first child holds a
                    // numeric ID, which a lookup method turns into a label that is then sent to
                    // setStatus with a prefix. For example, eventEmpty with ID 21 becomes "Vide
                    // COLLECTION_BOX".
                    if (strEventName.equals("eventWaitForRemoving")) {
                        List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDevicePositionID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "WaitForRemoving " + strIDName);
                    } else if (strEventName.equals("eventRemoved")) {
                        List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDevicePositionID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Removed " + strIDName);
                    } else if (strEventName.equals("eventStatusChange")) {
                        List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDeviceStatusID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDeviceStatusIDString(nDeviceStatusID.getText());
                        pFrm.setStatus(devId, "StatusChange " + strIDName);
                    } else if (strEventName.equals("eventEmpty")) {
                        List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDevicePositionID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Vide " + strIDName);
                    } else if (strEventName.equals("eventLow")) {
                        java.util.List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDevicePositionID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Presque vide " + strIDName);
                    } else if (strEventName.equals("eventExist")) {
                        java.util.List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDevicePositionID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Exist " + strIDName);
                    } else if (strEventName.equals("eventHigh")) {
                        java.util.List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDevicePositionID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "High " + strIDName);
                    } else if (strEventName.equals("eventFull")) {
                        List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDevicePositionID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Full " + strIDName);
                    } else if (strEventName.equals("eventMissing")) {
                        List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDevicePositionID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId, "Missing " + strIDName);
                    } else if (strEventName.equals("eventDepositCountChange")) {
                    } else if (strEventName.equals("eventReplenishCountChange")) {
                        System.out.println("Replenishing...");
                        // Only children named "Denomination" are passed on; the UI receives the
                        // live JDOM elements, not copies of their values.
                        List<Element> nodeListDenomi = nEventTypeNode.getChildren("Denomination");
                        pFrm.setReplenishCounting(nodeListDenomi);
                    } else if (strEventName.equals("eventError")) {
                        List nDevIDNodes = nEventTypeNode.getChildren();
                        Iterator childIterator = nDevIDNodes.iterator();
                        // eventError expects at least two children, in order: the error code first
                        // and then the URL.
                        Element nErrorCode = (Element) childIterator.next();
                        Element nURL = (Element) childIterator.next();
                        // The status line shows the code in decimal, as received, while the
                        // recovery screen gets it in hexadecimal below.
                        pFrm.setStatus(devId, "Error " + nErrorCode.getText());
                        // Converted to hexadecimal and left-padded with zeros to four digits. For
                        // example, "255" becomes "ff" and then "00ff", and "4660" becomes "1234".
                        // Values longer than four hex digits keep their full length.
                        String errCode = Integer.toHexString(Integer.parseInt(nErrorCode.getText()));
                        for (int i = errCode.length(); i < 4; i++) {
                            errCode = "0" + errCode;
                        }
                        // The recovery screen is shown only when the URL element has non-empty
                        // text.
                        if (nURL.getText() != null && nURL.getText().length() > 0) {
                            pFrm.showRecoveryScreen(errCode, nURL.getText());
                        }
                    } else if (strEventName.equals("eventCassetteInserted")) {
                        java.util.List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nCassetteID = (Element) nDevIDNodes.iterator().next();
                        pFrm.setStatus(devId,"CassetteInserted " + nCassetteID.getText());
                    } else if (strEventName.equals("eventPowerOffOnRequest")) {
                    } else if (strEventName.equals("eventDownloadProgress")) {
                    } else if (strEventName.equals("eventLogreadProgress")) {
                    } else if (strEventName.equals("eventRequireVerifyDenomination")) {
                        // Warning code 3 is set once for the device, then code 1 is set once for
                        // each child of the first child, using that child's "fv" attribute.
                        Element nCash = (Element) nEventTypeNode.getChildren().iterator().next();
                        pFrm.setWarningLabel(3, sDevID, "");
                        Iterator denomiIterator = nCash.getChildren().iterator();
                        while (denomiIterator.hasNext()) {
                            Element denomi = (Element) denomiIterator.next();
                            String fv = denomi.getAttributeValue("fv");
                            pFrm.setWarningLabel(1, sDevID, fv);
                        }

                    } else if (strEventName.equals("eventRequireVerifyCollectionContainer")) {
                        // Each branch from here down to eventExactMixStacker sets one fixed
                        // warning code for the device with an empty text: 2 for collection
                        // container verification, 5 for mix stacker verification, 3 for exact
                        // denomination, 4 for exact collection container and 6 for exact mix
                        // stacker.
                        pFrm.setWarningLabel(2, sDevID, "");
                    } else if (strEventName.equals("eventRequireVerifyMixStacker")) {
                        pFrm.setWarningLabel(5, sDevID, "");
                    } else if (strEventName.equals("eventExactDenomination")) {
                        pFrm.setWarningLabel(3, sDevID, "");
                    } else if (strEventName.equals("eventExactCollectionContainer")) {
                        pFrm.setWarningLabel(4, sDevID, "");
                    } else if (strEventName.equals("eventExactMixStacker")) {
                        pFrm.setWarningLabel(6, sDevID, "");
                    } else if (strEventName.equals("eventWaitForOpening")) {
                        // The four door events (opening, opened, closed, locked) use
                        // GetDoorIDString instead of the position lookup.
                        java.util.List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDoorID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId,"WaitForOpening " + strIDName);
                    } else if (strEventName.equals("eventOpened")) {
                        java.util.List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDoorID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId,"Opened " + strIDName);
                    } else if (strEventName.equals("eventClosed")) {
                        java.util.List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDoorID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId,"Closed " + strIDName);
                    } else if (strEventName.equals("eventLocked")) {
                        java.util.List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDoorID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDoorIDString(nDoorID.getText());
                        pFrm.setStatus(devId,"Locked " + strIDName);
                    } else if (strEventName.equals("eventWaitForInsertion")) {
                        List nDevIDNodes = nEventTypeNode.getChildren();
                        Element nDevicePositionID = (Element) nDevIDNodes.iterator().next();
                        String strIDName = GetDevicePositionIDString(nDevicePositionID.getText());
                        pFrm.setStatus(devId,"WaitForInsertion " + strIDName);
                    } else {
                        strOutput = "";
                        strOutput += strEventName + "\n";
                    }
                } else if (strName.equals("InventoryResponse")) {
                    // The whole InventoryResponse element is passed to the UI to read.
                    System.out.println("//SetInventory");
                    pFrm.setEventInventory(node);
                } else {
                    // Any other child name is logged with this connection's message number.
                    strOutput = "";
                    strOutput += "(" + nEventRecvCount + ")" + "\n";
                    strOutput += "SOAP Completed." + "\n";
                    strOutput += " res name  : " + strName + "\n";
                    strOutput += "------------------------------" + "\n";
                    System.out.println(strOutput);
                }
            }
        } catch (IOException | NumberFormatException | JDOMException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps codes 0 to 7 to status names; any other number gives "Unknown:" followed by the
     * original text. Text that is not a number throws NumberFormatException to the caller.
     */
    public String GetDeviceStatusIDString(String strID) {
        String strRet = "Unknown:" + strID;
        switch (Integer.parseInt(strID)) {
            case 0:
                strRet = "STATUS_INTERNAL_ERROR";
                break;
            case 1:
                strRet = "STATUS_IDLE";
                break;
            case 2:
                strRet = "STATUS_COUNTING";
                break;
            case 3:
                strRet = "STATUS_USING_OWN";
                break;
            case 4:
                strRet = "STATUS_BUSY";
                break;
            case 5:
                strRet = "STATUS_ERROR";
                break;
            case 6:
                strRet = "STATUS_ERROR_COMMUNICATION";
                break;
            case 7:
                strRet = "STATUS_DLL_INITIALIZE_BUSY";
                break;
        }
        return strRet;
    }

    /**
     * Covers codes 1 to 58 and 64, 65, 73 and 74; any other number, such as 60, falls through to
     * "Unknown:60". Text that is not a number throws NumberFormatException.
     */
    public String GetDevicePositionIDString(String strID) {
        String strRet = "Unknown:" + strID;
        switch (Integer.parseInt(strID)) {
            case 1:
                strRet = "ENTRANCE";
                break;
            case 2:
                strRet = "EXIT";
                break;
            case 3:
                strRet = "CPS1_COUNTER";
                break;
            case 4:
                strRet = "CPS2_COUNTER";
                break;
            case 5:
                strRet = "CPS3_COUNTER";
                break;
            case 6:
                strRet = "CPS4_COUNTER";
                break;
            case 7:
                strRet = "CPS5_COUNTER";
                break;
            case 8:
                strRet = "CPS6_COUNTER";
                break;
            case 9:
                strRet = "CPS7_COUNTER";
                break;
            case 10:
                strRet = "CPS8_COUNTER";
                break;
            case 11:
                strRet = "CONTAINER_C1_COUNTER";
                break;
            case 12:
                strRet = "CONTAINER_C2_COUNTER";
                break;
            case 13:
                strRet = "CONTAINER_C3_COUNTER";
                break;
            case 14:
                strRet = "CONTAINER_C4A_COUNTER";
                break;
            case 15:
                strRet = "CONTAINER_C4B_COUNTER";
                break;
            case 16:
                strRet = "CPS1_C3_COUNTER";
                break;
            case 17:
                strRet = "CPS2_C3_COUNTER";
                break;
            case 18:
                strRet = "CPS3_C3_COUNTER";
                break;
            case 19:
                strRet = "CAPTUREBIN_COUNTER";
                break;
            case 20:
                strRet = "CONTAINER_FIT_COUNTER";
                break;
            case 21:
                strRet = "COLLECTION_BOX";
                break;
            case 22:
                strRet = "CPS4_C3_COUNTER";
                break;
            case 23:
                strRet = "CPS5_C3_COUNTER";
                break;
            case 24:
                strRet = "CPS6_C3_COUNTER";
                break;
            case 25:
                strRet = "CPS7_C3_COUNTER";
                break;
            case 26:
                strRet = "CPS8_C3_COUNTER";
                break;
            case 27:
                strRet = "ESCROW";
                break;
            case 28:
                strRet = "CPS9_COUNTER";
                break;
            case 29:
                strRet = "CPS10_COUNTER";
                break;
            case 30:
                strRet = "CPS9_C3_COUNTER";
                break;
            case 31:
                strRet = "CPS10_C3_COUNTER";
                break;
            case 32:
                strRet = "CPS1_C4B_COUNTER";
                break;
            case 33:
                strRet = "CPS2_C4B_COUNTER";
                break;
            case 34:
                strRet = "CPS3_C4B_COUNTER";
                break;
            case 35:
                strRet = "CPS4_C4B_COUNTER";
                break;
            case 36:
                strRet = "CPS5_C4B_COUNTER";
                break;
            case 37:
                strRet = "CPS6_C4B_COUNTER";
                break;
            case 38:
                strRet = "CPS7_C4B_COUNTER";
                break;
            case 39:
                strRet = "CPS8_C4B_COUNTER";
                break;
            case 40:
                strRet = "CPS9_C4B_COUNTER";
                break;
            case 41:
                strRet = "CPS10_C4B_COUNTER";
                break;
            case 42:
                strRet = "RCW100_JAM_DOOR";
                break;
            case 43:
                strRet = "RCW100_TRANSPORT_UNIT";
                break;
            case 44:
                strRet = "RCW100_ENTRANCE_UNIT";
                break;
            case 45:
                strRet = "RBW100_MAINTE_DOOR";
                break;
            case 46:
                strRet = "RBW100_UPPER_DOOR";
                break;
            case 47:
                strRet = "RBW100_IF_CASETTE";
                break;
            case 48:
                strRet = "RBW100_STACK_CASETTE";
                break;
            case 49:
                strRet = "CPS1_C2_COUNTER";
                break;
            case 50:
                strRet = "CPS2_C2_COUNTER";
                break;
            case 51:
                strRet = "CPS3_C2_COUNTER";
                break;
            case 52:
                strRet = "CPS4_C2_COUNTER";
                break;
            case 53:
                strRet = "CPS5_C2_COUNTER";
                break;
            case 54:
                strRet = "CPS6_C2_COUNTER";
                break;
            case 55:
                strRet = "CPS7_C2_COUNTER";
                break;
            case 56:
                strRet = "CPS8_C2_COUNTER";
                break;
            case 57:
                strRet = "CPS9_C2_COUNTER";
                break;
            case 58:
                strRet = "CPS10_C2_COUNTER";
                break;
            case 64:
                strRet = "UPPER_UNIT";
                break;
            case 65:
                strRet = "LOWER_UNIT";
                break;
            case 73:
                strRet = "COFB";
                break;
            case 74:
                strRet = "MIXED STACKER";
                break;
        }
        return strRet;
    }

    /**
     * Only codes 1, 2 and 73 have names; any other number gives "Unknown:" followed by the
     * original text.
     */
    public String GetDoorIDString(String strID) {
        String strRet = "Unknown:" + strID;
        switch (Integer.parseInt(strID)) {
            case 1:
                strRet = "COLLECTION DOOR";
                break;
            case 2:
                strRet = "MAINTENANCE DOOR";
                break;
            case 73:
                strRet = "COFB";
                break;
        }
        return strRet;
    }
}
