/*
 * Stand-in for the Axis2 client generated from the WSDL of the Glory FCC cash
 * recycler (BrueBoxService), which can't be had. It holds only the nested types
 * and members that the program calls, and simulates the machine in process (the
 * endpoint given to the constructor is not used):
 * - an inventory per denomination (EUR 0.01 to 20, in cents as the device counts:
 *   notes on device 1, coins on device 2) and the collection cassettes of both
 *   devices (cash units 4056 and 4084);
 * - status codes (texts in FCCConst.STATUS_STRING) and the result codes
 *   0 success, 1 cancelled, 10 shortage, 11 busy, 99 not possible now;
 * - change operations: an amount due (cents) takes cash in, then pays the change
 *   out of the inventory; a negative amount pays that amount out; on a change
 *   shortage the cash put in stays in the machine and the answer lists it;
 * - cash-in, replenishment from the entrance and from the cassette (the note
 *   unit must be unlocked; ending it locks the unit again, locking the note unit
 *   cancels it), collect (option 0 into the collection cassette, 1 out through
 *   the exit; with Partial type 1 the pieces given are the ones to keep),
 *   lock/unlock per unit, reset, power control (the machine restarts at once).
 * Asynchronous start... calls answer on their own thread. After
 * registerEventOperation the machine connects to the url:port given and sends
 * NUL-terminated XML events: StatusChangeEvent (Status, Amount), GlyCashierEvent
 * eventReplenishCountChange (the counts of the running replenishment) and
 * InventoryResponse after each change of the inventory. As at the machine, the
 * events of an operation reach the till before its answer.
 *
 * Test/run-only input of the simulated machine: insertCash(denominationCents,
 * count) puts cash into the running change, cash-in or replenishment, as a
 * customer or an operator would at the real machine; raiseError(devid, code,
 * recoveryUrl) sends the GlyCashierEvent eventError a device sends when it fails.
 * With the POS setting module.glory.standin.port, a person beside the till puts
 * cash in the same way: each line "<cents> <count>" sent to 127.0.0.1 on that
 * port is an insertCash (for example printf '1000 1\n500 2\n' > /dev/tcp/127.0.0.1/port).
 */
package com.valvidex.fcc.service;

import com.telvozo.basic.BasicStorage;
import com.telvozo.pos.forms.AppView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

/**
 * Every instance shares the same static machine state, so all BrueBoxServiceStub objects in one
 * process see one inventory, one running operation and one list of event receivers, unlike Axis2
 * stubs, where each instance sends its SOAP requests to its own endpoint. The id and seqNo of the
 * requests are never read. No method here ever throws RemoteException, whereas the Axis2 client
 * throws one, as an AxisFault, when a request fails.
 */
public class BrueBoxServiceStub {

    private static final int SUCCESS = 0;
    private static final int CANCEL = 1;
    private static final int SHORTAGE = 10;
    private static final int BUSY = 11;
    private static final int INVALID = 99;

    private static final int INITIALIZE = 0;
    private static final int IDLE = 1;
    private static final int WAITING_CASH = 3;
    private static final int COUNTING = 4;
    private static final int DISPENSING = 5;
    private static final int RESETTING = 8;
    private static final int COLLECTING = 12;
    private static final int WAITING_REPLENISHMENT = 16;
    private static final int COUNTING_REPLENISHMENT = 17;

    private static final int NOTES = 1;
    private static final int COINS = 2;
    private static final int NOTE_CASSETTE = 4056;
    private static final int COIN_CASSETTE = 4084;

    private static final int CASH_IN = 1;
    private static final int CASH_OUT = 2;
    private static final int CASH_STOCK = 4;

    private static final int[] FV = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000};
    private static final int LOW = 5;
    private static final int NEAR_FULL = 180;
    private static final int CAPACITY = 200;

    private static final Object LOCK = new Object();
    private static final int[] pieces = {20, 20, 20, 20, 20, 20, 20, 20, 10, 10, 10};
    private static final int[] cassette = new int[FV.length];
    private static final boolean[] unlocked = new boolean[3];
    private static int status = IDLE;
    private static Operation current;

    private static final List<EventTarget> targets = new ArrayList<>();
    private static final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private static long queued;
    private static long sent;
    private static long lastSent;
    /** Time the till takes to read an event on its socket, before the answer of the operation. */
    private static final long EVENT_READ_MILLIS = 300;

    static {
        Thread sender = new Thread(BrueBoxServiceStub::sendEvents, "BrueBoxService events");
        sender.setDaemon(true);
        sender.start();
        AppView app = (AppView) BasicStorage.getObject("APP_ROOT_INSTANCE");
        String port = app == null ? null : app.getProperties().getProperty("module.glory.standin.port");
        if (port != null) {
            Thread input = new Thread(() -> takeCash(Integer.parseInt(port)), "BrueBoxService cash input");
            input.setDaemon(true);
            input.start();
        }
    }

    /** Cash put in by a person beside the till: lines "<cents> <count>" on 127.0.0.1:port. */
    private static void takeCash(int port) {
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                try (Socket client = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII))) {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        String[] cash = line.trim().split("\\s+");
                        try {
                            System.out.println("Glory : " + line + (insertCash(Integer.parseInt(cash[0]), Integer.parseInt(cash[1]))
                                    ? " pris" : " refusé, aucune opération n'attend d'espèces"));
                        } catch (RuntimeException ex) {
                            System.out.println("Glory : " + line + " refusé (" + ex.getMessage() + ")");
                        }
                    }
                } catch (IOException ex) {
                    System.out.println("Glory : " + ex);
                }
            }
        } catch (IOException ex) {
            System.out.println("Glory : pas d'entrée d'espèces sur le port " + port + " (" + ex + ")");
        }
    }

    private final ServiceClient serviceClient = new ServiceClient();

    public BrueBoxServiceStub(String targetEndpoint) {
    }

    public ServiceClient _getServiceClient() {
        return serviceClient;
    }

    /**
     * Test/run-only input: puts count pieces of the denomination (in cents)
     * into the running change, cash-in or replenishment.
     *
     * @return false when no operation takes cash in (the machine refuses it)
     */
    public static boolean insertCash(int denominationCents, int count) {
        int i = index(denominationCents);
        if (i < 0 || count <= 0) {
            throw new IllegalArgumentException("Dénomination ou nombre invalide : " + denominationCents + " x " + count);
        }
        synchronized (LOCK) {
            Operation o = current;
            if (o == null) {
                return false;
            }
            o.counts[i] += count;
            switch (o.kind) {
                case CHANGE:
                    // once the amount due is reached the change operation goes on
                    if (o.total() < o.amount) {
                        setStatus(WAITING_CASH, o.total());
                    }
                    break;
                case CASHIN:
                    setStatus(WAITING_CASH, o.total());
                    break;
                default:
                    setStatus(COUNTING_REPLENISHMENT, o.total());
                    queue(replenishEvent(devid(i), o.counts));
                    break;
            }
            LOCK.notifyAll();
            return true;
        }
    }

    /**
     * Test/run-only input: device 1 (notes) or 2 (coins) reports the error code
     * with the address of its recovery screen.
     */
    public static void raiseError(int devid, int code, String recoveryUrl) {
        synchronized (LOCK) {
            queue("<BbxEventRequest><GlyCashierEvent devid=\"" + devid + "\"><eventError><ErrorCode>" + code
                    + "</ErrorCode><RecoveryURL>" + recoveryUrl + "</RecoveryURL></eventError></GlyCashierEvent></BbxEventRequest>");
        }
    }

    // ---- operations

    public StatusResponse getStatus(StatusRequest req) throws RemoteException {
        return status(req.statusRequest);
    }

    public void startgetStatus(StatusRequest req, BrueBoxServiceCallbackHandler callback) throws RemoteException {
        answer(() -> status(req.statusRequest), callback::receiveResultgetStatus, callback::receiveErrorgetStatus);
    }

    public void startinventoryOperation(InventoryRequest req, BrueBoxServiceCallbackHandler callback) throws RemoteException {
        answer(BrueBoxServiceStub::inventory, callback::receiveResultinventoryOperation, callback::receiveErrorinventoryOperation);
    }

    public void startregisterEventOperation(RegisterEventRequest req, BrueBoxServiceCallbackHandler callback) throws RemoteException {
        answer(() -> registerEvent(req.registerEventRequest), callback::receiveResultregisterEventOperation,
                callback::receiveErrorregisterEventOperation);
    }

    public void unRegisterEventOperation(UnRegisterEventRequest req) throws RemoteException {
        UnRegisterEventRequestType r = req.unRegisterEventRequest;
        synchronized (LOCK) {
            for (EventTarget target : new ArrayList<>(targets)) {
                if (target.host.equals(r.url) && target.port == r.port.intValue()) {
                    targets.remove(target);
                    target.close();
                }
            }
        }
    }

    public StartCashinResponse startCashinOperation(StartCashinRequest req) throws RemoteException {
        return startCashin();
    }

    public void startstartCashinOperation(StartCashinRequest req, BrueBoxServiceCallbackHandler callback) throws RemoteException {
        answer(BrueBoxServiceStub::startCashin, callback::receiveResultstartCashinOperation, callback::receiveErrorstartCashinOperation);
    }

    public EndCashinResponse endCashinOperation(EndCashinRequest req) throws RemoteException {
        EndCashinResponseType type = new EndCashinResponseType();
        synchronized (LOCK) {
            type.result = big(INVALID);
            if (current != null && current.kind == Kind.CASHIN) {
                add(pieces, current.counts);
                current = null;
                setStatus(IDLE, 0);
                queue(inventoryEvent());
                type.result = big(SUCCESS);
            }
        }
        EndCashinResponse res = new EndCashinResponse();
        res.endCashinResponse = type;
        return res;
    }

    public CashinCancelResponse cashinCancelOperation(CashinCancelRequest req) throws RemoteException {
        return cashinCancel();
    }

    public void startcashinCancelOperation(CashinCancelRequest req, BrueBoxServiceCallbackHandler callback) throws RemoteException {
        answer(BrueBoxServiceStub::cashinCancel, callback::receiveResultcashinCancelOperation, callback::receiveErrorcashinCancelOperation);
    }

    public void startchangeOperation(ChangeRequest req, BrueBoxServiceCallbackHandler callback) throws RemoteException {
        answer(() -> change(req.changeRequest), callback::receiveResultchangeOperation, callback::receiveErrorchangeOperation);
    }

    public ChangeCancelResponse changeCancelOperation(ChangeCancelRequest req) throws RemoteException {
        ChangeCancelResponseType type = new ChangeCancelResponseType();
        synchronized (LOCK) {
            type.result = big(cancel(Kind.CHANGE));
        }
        ChangeCancelResponse res = new ChangeCancelResponse();
        res.changeCancelResponse = type;
        return res;
    }

    public void startcollectOperation(CollectRequest req, BrueBoxServiceCallbackHandler callback) throws RemoteException {
        answer(() -> collect(req.collectRequest), callback::receiveResultcollectOperation, callback::receiveErrorcollectOperation);
    }

    public ResetResponse resetOperation(ResetRequest req) throws RemoteException {
        return reset();
    }

    public void startresetOperation(ResetRequest req, BrueBoxServiceCallbackHandler callback) throws RemoteException {
        answer(BrueBoxServiceStub::reset, callback::receiveResultresetOperation, callback::receiveErrorresetOperation);
    }

    public PowerControlResponse powerControlOperation(PowerControlRequest req) throws RemoteException {
        int option = req.powerControlRequest.option.type.intValue();
        PowerControlResponseType type = new PowerControlResponseType();
        synchronized (LOCK) {
            type.result = big(INVALID);
            // 0 turn off, 1 reboot: either way the simulated machine starts again at once
            if (option == 0 || option == 1) {
                cancelCurrent();
                setStatus(INITIALIZE, 0);
                setStatus(IDLE, 0);
                type.result = big(SUCCESS);
            }
        }
        PowerControlResponse res = new PowerControlResponse();
        res.powerControlResponse = type;
        return res;
    }

    public UnLockUnitResponse unLockUnitOperation(UnLockUnitRequest req) throws RemoteException {
        return unLockUnit(req.unLockUnitRequest);
    }

    public void startunLockUnitOperation(UnLockUnitRequest req, BrueBoxServiceCallbackHandler callback) throws RemoteException {
        answer(() -> unLockUnit(req.unLockUnitRequest), callback::receiveResultunLockUnitOperation,
                callback::receiveErrorunLockUnitOperation);
    }

    public LockUnitResponse lockUnitOperation(LockUnitRequest req) throws RemoteException {
        return lockUnit(req.lockUnitRequest);
    }

    public void startlockUnitOperation(LockUnitRequest req, BrueBoxServiceCallbackHandler callback) throws RemoteException {
        answer(() -> lockUnit(req.lockUnitRequest), callback::receiveResultlockUnitOperation, callback::receiveErrorlockUnitOperation);
    }

    /**
     * The request, its amount included, is not read, and the answer has no fields; the Axis2
     * client sends the request to the machine and returns what the machine answers.
     */
    public RefreshSalesTotalResponse refreshSalesTotalOperation(RefreshSalesTotalRequest req) throws RemoteException {
        RefreshSalesTotalResponse res = new RefreshSalesTotalResponse();
        res.refreshSalesTotalResponse = new RefreshSalesTotalResponseType();
        return res;
    }

    /**
     * The request is not read, so its amount and deposit currencies reach nothing and the answer
     * is an empty object; the Axis2 client sends them to the machine and passes its answer to the
     * callback.
     */
    public void startupdateManualDepositTotalOperation(UpdateManualDepositTotalRequest req, BrueBoxServiceCallbackHandler callback)
            throws RemoteException {
        answer(UpdateManualDepositTotalResponse::new, callback::receiveResultupdateManualDepositTotalOperation,
                callback::receiveErrorupdateManualDepositTotalOperation);
    }

    public StartReplenishmentFromEntranceResponse startReplenishmentFromEntranceOperation(StartReplenishmentFromEntranceRequest req)
            throws RemoteException {
        StartReplenishmentFromEntranceResponseType type = new StartReplenishmentFromEntranceResponseType();
        synchronized (LOCK) {
            type.result = big(start(Kind.ENTRANCE));
        }
        StartReplenishmentFromEntranceResponse res = new StartReplenishmentFromEntranceResponse();
        res.startReplenishmentFromEntranceResponse = type;
        return res;
    }

    public EndReplenishmentFromEntranceResponse endReplenishmentFromEntranceOperation(EndReplenishmentFromEntranceRequest req)
            throws RemoteException {
        EndReplenishmentFromEntranceResponseType type = new EndReplenishmentFromEntranceResponseType();
        synchronized (LOCK) {
            type.result = big(INVALID);
            if (current != null && current.kind == Kind.ENTRANCE) {
                type.cash = endReplenishment();
                type.result = big(SUCCESS);
            }
        }
        EndReplenishmentFromEntranceResponse res = new EndReplenishmentFromEntranceResponse();
        res.endReplenishmentFromEntranceResponse = type;
        return res;
    }

    public ReplenishmentFromEntranceCancelResponse replenishmentFromEntranceCancelOperation(ReplenishmentFromEntranceCancelRequest req)
            throws RemoteException {
        ReplenishmentFromEntranceCancelResponseType type = new ReplenishmentFromEntranceCancelResponseType();
        synchronized (LOCK) {
            type.result = big(cancel(Kind.ENTRANCE));
        }
        ReplenishmentFromEntranceCancelResponse res = new ReplenishmentFromEntranceCancelResponse();
        res.replenishmentFromEntranceCancelResponse = type;
        return res;
    }

    public StartReplenishmentFromCassetteResponse startReplenishmentFromCassetteOperation(StartReplenishmentFromCassetteRequest req)
            throws RemoteException {
        StartReplenishmentFromCassetteResponseType type = new StartReplenishmentFromCassetteResponseType();
        synchronized (LOCK) {
            // the cassette goes into the unlocked note unit
            type.result = big(unlocked[NOTES] ? start(Kind.CASSETTE) : BUSY);
        }
        StartReplenishmentFromCassetteResponse res = new StartReplenishmentFromCassetteResponse();
        res.startReplenishmentFromCassetteResponse = type;
        return res;
    }

    public EndReplenishmentFromCassetteResponse endReplenishmentFromCassetteOperation(EndReplenishmentFromCassetteRequest req)
            throws RemoteException {
        EndReplenishmentFromCassetteResponseType type = new EndReplenishmentFromCassetteResponseType();
        synchronized (LOCK) {
            type.result = big(INVALID);
            if (current != null && current.kind == Kind.CASSETTE) {
                type.cash = endReplenishment();
                unlocked[NOTES] = false;
                type.result = big(SUCCESS);
            }
        }
        EndReplenishmentFromCassetteResponse res = new EndReplenishmentFromCassetteResponse();
        res.endReplenishmentFromCassetteResponse = type;
        return res;
    }

    // ---- simulation

    private enum Kind { CHANGE, CASHIN, ENTRANCE, CASSETTE }

    private static class Operation {

        final Kind kind;
        final int[] counts = new int[FV.length];
        int amount;
        boolean cancelled;

        Operation(Kind kind) {
            this.kind = kind;
        }

        int total() {
            int total = 0;
            for (int i = 0; i < FV.length; i++) {
                total += counts[i] * FV[i];
            }
            return total;
        }
    }

    private static StatusResponse status(StatusRequestType req) {
        StatusResponseType type = new StatusResponseType();
        synchronized (LOCK) {
            type.result = big(SUCCESS);
            type.status = statusType();
        }
        if (req.requireVerification != null && req.requireVerification.type.intValue() == 1) {
            type.requireVerifyInfos = verifyInfos();
        }
        StatusResponse res = new StatusResponse();
        res.statusResponse = type;
        return res;
    }

    private static InventoryResponse inventory() {
        InventoryResponse res = new InventoryResponse();
        synchronized (LOCK) {
            res.inventoryResponse = inventoryType();
        }
        return res;
    }

    private static RegisterEventResponse registerEvent(RegisterEventRequestType req) {
        synchronized (LOCK) {
            boolean known = false;
            for (EventTarget target : targets) {
                known |= target.host.equals(req.url) && target.port == req.port.intValue();
            }
            if (!known) {
                targets.add(new EventTarget(req.url, req.port.intValue()));
            }
        }
        RegisterEventResponse res = new RegisterEventResponse();
        res.registerEventResponse = new RegisterEventResponseType();
        res.registerEventResponse.result = big(SUCCESS);
        return res;
    }

    private static StartCashinResponse startCashin() {
        synchronized (LOCK) {
            if (current == null) {
                current = new Operation(Kind.CASHIN);
                setStatus(WAITING_CASH, 0);
            }
        }
        StartCashinResponse res = new StartCashinResponse();
        res.startCashinResponse = new StartCashinResponseType();
        return res;
    }

    private static CashinCancelResponse cashinCancel() {
        CashinCancelResponse res = new CashinCancelResponse();
        res.cashinCancelResponse = new CashinCancelResponseType();
        synchronized (LOCK) {
            res.cashinCancelResponse.result = big(cancel(Kind.CASHIN));
        }
        return res;
    }

    private static ChangeResponse change(ChangeRequestType req) {
        int amount = Integer.parseInt(req.amount);
        synchronized (LOCK) {
            if (current != null) {
                return changeResponse(BUSY, req.amount, null, null);
            }
            if (amount < 0) {
                return payOut(-amount, req.amount);
            }
            Operation o = new Operation(Kind.CHANGE);
            o.amount = amount;
            current = o;
            setStatus(WAITING_CASH, 0);
            try {
                while (!o.cancelled && o.total() < amount) {
                    LOCK.wait();
                }
            } catch (InterruptedException ex) {
                cancelCurrent();
                setStatus(IDLE, 0);
            }
            if (o.cancelled) {
                // the cash put in has been given back
                return changeResponse(CANCEL, req.amount, o.counts, null);
            }
            current = null;
            setStatus(COUNTING, o.total());
            add(pieces, o.counts);
            int[] change = makeChange(o.total() - amount);
            if (change != null) {
                setStatus(DISPENSING, o.total());
                subtract(pieces, change);
            }
            setStatus(IDLE, 0);
            queue(inventoryEvent());
            return changeResponse(change == null ? SHORTAGE : SUCCESS, req.amount, o.counts, change);
        }
    }

    private static ChangeResponse payOut(int amount, String requested) {
        int[] out = makeChange(amount);
        if (out == null) {
            return changeResponse(SHORTAGE, requested, null, null);
        }
        setStatus(DISPENSING, 0);
        subtract(pieces, out);
        setStatus(IDLE, 0);
        queue(inventoryEvent());
        return changeResponse(SUCCESS, requested, null, out);
    }

    private static ChangeResponse changeResponse(int result, String amount, int[] in, int[] out) {
        ChangeResponseType type = new ChangeResponseType();
        type.result = big(result);
        type.amount = amount;
        type.manualDeposit = "0";
        type.cash = new CashType[] {
            cash(CASH_IN, in == null ? null : denominations(in, 0, false)),
            cash(CASH_OUT, out == null ? null : denominations(out, 0, false))
        };
        ChangeResponse res = new ChangeResponse();
        res.changeResponse = type;
        return res;
    }

    /**
     * Pieces of the inventory that make the amount, the bigger ones first; null
     * when the inventory can't make it.
     */
    private static int[] makeChange(int amount) {
        int[] out = new int[FV.length];
        return makeChange(amount, FV.length - 1, out, new HashSet<>()) ? out : null;
    }

    private static boolean makeChange(int rest, int i, int[] out, Set<Long> failed) {
        if (rest == 0) {
            return true;
        }
        long key = (long) rest * FV.length + i;
        if (i < 0 || failed.contains(key)) {
            return false;
        }
        for (int n = Math.min(pieces[i], rest / FV[i]); n >= 0; n--) {
            out[i] = n;
            if (makeChange(rest - n * FV[i], i - 1, out, failed)) {
                return true;
            }
        }
        out[i] = 0;
        failed.add(key);
        return false;
    }

    private static CollectResponse collect(CollectRequestType req) {
        CollectResponse res = new CollectResponse();
        res.collectResponse = new CollectResponseType();
        synchronized (LOCK) {
            if (current != null) {
                res.collectResponse.result = big(BUSY);
                return res;
            }
            boolean intoCassette = req.option.type.intValue() == 0;
            boolean keep = req.partial != null && req.partial.type.intValue() == 1;
            setStatus(COLLECTING, 0);
            if (req.cash != null && req.cash.denomination != null) {
                for (DenominationType d : req.cash.denomination) {
                    int i = index(d.fv.intValue());
                    if (i >= 0) {
                        int piece = d.piece.intValue();
                        int n = keep ? Math.max(0, pieces[i] - piece) : Math.min(pieces[i], piece);
                        pieces[i] -= n;
                        if (intoCassette) {
                            cassette[i] += n;
                        }
                    }
                }
            }
            setStatus(IDLE, 0);
            queue(inventoryEvent());
            res.collectResponse.result = big(SUCCESS);
        }
        return res;
    }

    private static ResetResponse reset() {
        ResetResponse res = new ResetResponse();
        res.resetResponse = new ResetResponseType();
        synchronized (LOCK) {
            setStatus(RESETTING, 0);
            cancelCurrent();
            setStatus(IDLE, 0);
            res.resetResponse.status = statusType();
        }
        return res;
    }

    private static UnLockUnitResponse unLockUnit(UnLockUnitRequestType req) {
        UnLockUnitResponse res = new UnLockUnitResponse();
        res.unLockUnitResponse = new UnLockUnitResponseType();
        res.unLockUnitResponse.result = big(setLocked(req.option.type.intValue(), false));
        return res;
    }

    private static LockUnitResponse lockUnit(LockUnitRequestType req) {
        LockUnitResponse res = new LockUnitResponse();
        res.lockUnitResponse = new LockUnitResponseType();
        res.lockUnitResponse.result = big(setLocked(req.option.type.intValue(), true));
        return res;
    }

    /**
     * Locks or unlocks unit 1 (notes) or 2 (coins); locking the note unit ends a
     * replenishment from the cassette without taking its cash.
     */
    private static int setLocked(int unit, boolean locked) {
        if (unit != NOTES && unit != COINS) {
            return INVALID;
        }
        synchronized (LOCK) {
            unlocked[unit] = !locked;
            if (locked && unit == NOTES && current != null && current.kind == Kind.CASSETTE) {
                cancelCurrent();
            }
            if (current == null) {
                setStatus(IDLE, 0);
            }
        }
        return SUCCESS;
    }

    /** Starts a cash-in or replenishment operation; caller holds LOCK. */
    private static int start(Kind kind) {
        if (current != null) {
            return BUSY;
        }
        current = new Operation(kind);
        setStatus(WAITING_REPLENISHMENT, 0);
        return SUCCESS;
    }

    /** Stores the counted cash of the running replenishment; caller holds LOCK. */
    private static CashType endReplenishment() {
        int[] counts = current.counts;
        add(pieces, counts);
        current = null;
        setStatus(IDLE, 0);
        queue(inventoryEvent());
        return cash(CASH_IN, denominations(counts, 0, false));
    }

    /** Cancels the running operation of that kind, its cash given back; caller holds LOCK. */
    private static int cancel(Kind kind) {
        if (current == null || current.kind != kind) {
            return INVALID;
        }
        cancelCurrent();
        setStatus(IDLE, 0);
        return SUCCESS;
    }

    private static void cancelCurrent() {
        if (current != null) {
            current.cancelled = true;
            current = null;
            LOCK.notifyAll();
        }
    }

    /** Caller holds LOCK. */
    private static void setStatus(int code, int amount) {
        status = code;
        queue("<BbxEventRequest><StatusChangeEvent><Status>" + code + "</Status><Amount>" + amount
                + "</Amount></StatusChangeEvent></BbxEventRequest>");
    }

    /** Caller holds LOCK. */
    private static StatusType statusType() {
        int st;
        switch (status) {
            case INITIALIZE:
                st = 0;
                break;
            case IDLE:
                st = 1000;
                break;
            case WAITING_CASH:
                st = 2000;
                break;
            case COUNTING:
                st = 2050;
                break;
            case DISPENSING:
                st = 3000;
                break;
            case RESETTING:
                st = 5000;
                break;
            case COLLECTING:
                st = 6000;
                break;
            default:
                st = 2700;
                break;
        }
        StatusType type = new StatusType();
        type.code = big(status);
        type.devStatus = new DevStatusType[] {new DevStatusType(), new DevStatusType()};
        for (DevStatusType dev : type.devStatus) {
            dev.st = big(st);
        }
        return type;
    }

    /** Nothing to verify on either device. */
    private static RequireVerifyInfosType verifyInfos() {
        RequireVerifyInfosType infos = new RequireVerifyInfosType();
        infos.requireVerifyDenominationInfos = new RequireVerifyDenominationInfosType();
        infos.requireVerifyDenominationInfos.requireVerifyDenomination = new RequireVerifyDenominationType[] {
            new RequireVerifyDenominationType(NOTES), new RequireVerifyDenominationType(COINS)
        };
        infos.requireVerifyCollectionContainerInfos = new RequireVerifyCollectionContainerInfosType();
        infos.requireVerifyCollectionContainerInfos.requireVerifyCollectionContainer = new RequireVerifyCollectionContainerType[] {
            new RequireVerifyCollectionContainerType(NOTES), new RequireVerifyCollectionContainerType(COINS)
        };
        infos.requireVerifyMixStackerInfos = new RequireVerifyMixStackerInfosType();
        infos.requireVerifyMixStackerInfos.requireVerifyMixStacker = new RequireVerifyMixStackerType[] {
            new RequireVerifyMixStackerType(COINS)
        };
        return infos;
    }

    /** Caller holds LOCK. */
    private static InventoryResponseType inventoryType() {
        InventoryResponseType type = new InventoryResponseType();
        type.result = big(SUCCESS);
        type.id = "";
        type.seqNo = "";
        type.user = "";
        type.cash = new CashType[] {cash(CASH_STOCK, denominations(pieces, 0, true))};
        type.cashUnits = new CashUnitsType[] {cashUnits(NOTES, NOTE_CASSETTE), cashUnits(COINS, COIN_CASSETTE)};
        return type;
    }

    private static CashUnitsType cashUnits(int devid, int unitno) {
        CashUnitType unit = new CashUnitType();
        unit.unitno = big(unitno);
        unit.st = big(0);
        unit.nf = big(0);
        unit.ne = big(0);
        unit.max = big(CAPACITY);
        unit.denomination = denominations(cassette, devid, true);
        CashUnitsType units = new CashUnitsType();
        units.devid = big(devid);
        units.cashUnit = new CashUnitType[] {unit};
        return units;
    }

    private static CashType cash(int type, DenominationType[] denominations) {
        CashType cash = new CashType();
        cash.type = big(type);
        cash.denomination = denominations;
        return cash;
    }

    /**
     * Denominations of the counts, of one device (0: both), with or without the
     * empty ones (null when none); the status is the fill level of that
     * denomination in the machine (0 empty .. 4 full). Caller holds LOCK.
     */
    private static DenominationType[] denominations(int[] counts, int devid, boolean withEmpty) {
        List<DenominationType> list = new ArrayList<>();
        for (int i = 0; i < FV.length; i++) {
            if ((devid == 0 || devid(i) == devid) && (withEmpty || counts[i] > 0)) {
                DenominationType d = new DenominationType();
                d.cc = "EUR";
                d.fv = big(FV[i]);
                d.rev = big(0);
                d.devid = big(devid(i));
                d.piece = big(counts[i]);
                d.status = big(level(pieces[i]));
                list.add(d);
            }
        }
        return list.isEmpty() ? null : list.toArray(new DenominationType[0]);
    }

    private static int level(int n) {
        if (n <= 0) {
            return 0;
        } else if (n <= LOW) {
            return 1;
        } else if (n >= CAPACITY) {
            return 4;
        } else if (n >= NEAR_FULL) {
            return 3;
        }
        return 2;
    }

    private static int index(int fv) {
        for (int i = 0; i < FV.length; i++) {
            if (FV[i] == fv) {
                return i;
            }
        }
        return -1;
    }

    private static int devid(int i) {
        return FV[i] >= 500 ? NOTES : COINS;
    }

    private static void add(int[] to, int[] counts) {
        for (int i = 0; i < FV.length; i++) {
            to[i] += counts[i];
        }
    }

    private static void subtract(int[] from, int[] counts) {
        for (int i = 0; i < FV.length; i++) {
            from[i] -= counts[i];
        }
    }

    private static BigInteger big(int value) {
        return BigInteger.valueOf(value);
    }

    // ---- events

    /** Caller holds LOCK. */
    private static void queue(String xml) {
        if (!targets.isEmpty()) {
            queued++;
            events.add(xml);
        }
    }

    private static String replenishEvent(int devid, int[] counts) {
        return "<BbxEventRequest><GlyCashierEvent devid=\"" + devid + "\"><eventReplenishCountChange>"
                + xml(denominations(counts, devid, false))
                + "</eventReplenishCountChange></GlyCashierEvent></BbxEventRequest>";
    }

    /** Caller holds LOCK. */
    private static String inventoryEvent() {
        InventoryResponseType inv = inventoryType();
        StringBuilder sb = new StringBuilder("<BbxEventRequest><InventoryResponse>");
        sb.append("<Id>").append(inv.id).append("</Id><SeqNo>").append(inv.seqNo).append("</SeqNo><User>")
                .append(inv.user).append("</User>");
        for (CashType cash : inv.cash) {
            sb.append("<Cash type=\"").append(cash.type).append("\">").append(xml(cash.denomination)).append("</Cash>");
        }
        for (CashUnitsType units : inv.cashUnits) {
            sb.append("<CashUnits devid=\"").append(units.devid).append("\">");
            for (CashUnitType unit : units.cashUnit) {
                sb.append("<CashUnit unitno=\"").append(unit.unitno).append("\" st=\"").append(unit.st)
                        .append("\" nf=\"").append(unit.nf).append("\" ne=\"").append(unit.ne)
                        .append("\" max=\"").append(unit.max).append("\">")
                        .append(xml(unit.denomination)).append("</CashUnit>");
            }
            sb.append("</CashUnits>");
        }
        return sb.append("</InventoryResponse></BbxEventRequest>").toString();
    }

    private static String xml(DenominationType[] denominations) {
        StringBuilder sb = new StringBuilder();
        if (denominations != null) {
            for (DenominationType d : denominations) {
                sb.append("<Denomination cc=\"").append(d.cc).append("\" fv=\"").append(d.fv)
                        .append("\" rev=\"").append(d.rev).append("\" devid=\"").append(d.devid).append("\">")
                        .append("<Piece>").append(d.piece).append("</Piece><Status>").append(d.status)
                        .append("</Status></Denomination>");
            }
        }
        return sb.toString();
    }

    private static void sendEvents() {
        while (true) {
            String xml;
            try {
                xml = events.take();
            } catch (InterruptedException ex) {
                return;
            }
            List<EventTarget> to;
            synchronized (LOCK) {
                to = new ArrayList<>(targets);
            }
            for (EventTarget target : to) {
                target.send(xml);
            }
            synchronized (LOCK) {
                sent++;
                lastSent = System.currentTimeMillis();
                LOCK.notifyAll();
            }
        }
    }

    /**
     * The machine sends the events of an operation while it works, so they reach
     * the till before its answer: waits until the events queued so far are sent
     * and the till has had the time to read the last one.
     */
    private static void delivered() throws InterruptedException {
        long readBy;
        synchronized (LOCK) {
            long last = queued;
            while (sent < last) {
                LOCK.wait();
            }
            readBy = lastSent + EVENT_READ_MILLIS;
        }
        Thread.sleep(Math.max(0, readBy - System.currentTimeMillis()));
    }

    /** A registered event receiver, connected at the first event. */
    private static class EventTarget {

        final String host;
        final int port;
        private Socket socket;

        EventTarget(String host, int port) {
            this.host = host;
            this.port = port;
        }

        synchronized void send(String xml) {
            // a second try on a new connection when the old one is gone
            for (int attempt = 0; attempt < 2; attempt++) {
                try {
                    if (socket == null) {
                        socket = new Socket();
                        socket.connect(new InetSocketAddress(host, port), 2000);
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write(xml.getBytes(StandardCharsets.US_ASCII));
                    out.write(0);
                    out.flush();
                    return;
                } catch (IOException ex) {
                    close();
                }
            }
        }

        synchronized void close() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    // already closed
                }
                socket = null;
            }
        }
    }

    private interface Call<T> {
        T run() throws Exception;
    }

    /** Runs the call on its own thread and gives its answer to the callback, after the events it caused. */
    private static <T> void answer(Call<T> call, Consumer<T> result, Consumer<Exception> error) {
        Thread thread = new Thread(() -> {
            T response;
            try {
                response = call.run();
                delivered();
            } catch (Exception ex) {
                error.accept(ex);
                return;
            }
            result.accept(response);
        }, "BrueBoxService");
        thread.setDaemon(true);
        thread.start();
    }

    // ---- client

    public static class ServiceClient {
        /**
         * Only getOptions is offered here; Axis2's ServiceClient also has methods such as cleanup
         * and cleanupTransport, which callers of this stub can't call.
         */
        private final Options options = new Options();

        public Options getOptions() { return options; }
    }

    public static class Options {
        /**
         * The timeout is stored, but nothing in this stub reads it, so no call ever ends for want
         * of an answer; in Axis2 a blocking call that gets no answer within this time fails with
         * an AxisFault.
         */
        private long timeOutInMilliSeconds = 30000;

        public void setTimeOutInMilliSeconds(long timeOutInMilliSeconds) { this.timeOutInMilliSeconds = timeOutInMilliSeconds; }
        public long getTimeOutInMilliSeconds() { return timeOutInMilliSeconds; }
    }

    // ---- common types

    public static class DenominationType {
        /**
         * Like the other bean classes of this stub, this one has plain fields and only the
         * accessors the program uses, with no parse Factory and no serialization; the ADB beans
         * Axis2 generates have a getter and a setter for each element and read and write their own
         * XML.
         */
        private String cc;
        private BigInteger fv;
        private BigInteger rev;
        private BigInteger devid;
        private BigInteger piece;
        private BigInteger status;

        public void setCc(String cc) { this.cc = cc; }
        public BigInteger getFv() { return fv; }
        public void setFv(BigInteger fv) { this.fv = fv; }
        public void setRev(BigInteger rev) { this.rev = rev; }
        public BigInteger getDevid() { return devid; }
        public void setDevid(BigInteger devid) { this.devid = devid; }
        public BigInteger getPiece() { return piece; }
        public void setPiece(BigInteger piece) { this.piece = piece; }
        public BigInteger getStatus() { return status; }
        public void setStatus(BigInteger status) { this.status = status; }
    }

    public static class CashType {
        private BigInteger type;
        private DenominationType[] denomination;

        public BigInteger getType() { return type; }
        public void setType(BigInteger type) { this.type = type; }
        public DenominationType[] getDenomination() { return denomination; }
        public void setDenomination(DenominationType[] denomination) { this.denomination = denomination; }
    }

    public static class CashUnitType {
        private BigInteger unitno;
        private BigInteger st;
        private BigInteger nf;
        private BigInteger ne;
        private BigInteger max;
        private DenominationType[] denomination;

        public BigInteger getUnitno() { return unitno; }
        public void setUnitno(BigInteger unitno) { this.unitno = unitno; }
        public void setSt(BigInteger st) { this.st = st; }
        public void setNf(BigInteger nf) { this.nf = nf; }
        public void setNe(BigInteger ne) { this.ne = ne; }
        public void setMax(BigInteger max) { this.max = max; }
        public DenominationType[] getDenomination() { return denomination; }
        public void setDenomination(DenominationType[] denomination) { this.denomination = denomination; }
    }

    public static class CashUnitsType {
        private BigInteger devid;
        private CashUnitType[] cashUnit;

        public BigInteger getDevid() { return devid; }
        public void setDevid(BigInteger devid) { this.devid = devid; }
        public CashUnitType[] getCashUnit() { return cashUnit; }
        public void setCashUnit(CashUnitType[] cashUnit) { this.cashUnit = cashUnit; }
    }

    /**
     * This class has no fields, so a currency put in a DepositCurrencyType carries nothing; the
     * generated bean holds the elements of its schema type.
     */
    public static class CurrencyType {
    }

    public static class DepositCurrencyType {
        private CurrencyType[] currency;

        public void setCurrency(CurrencyType[] currency) { this.currency = currency; }
    }

    public static class RequireVerificationType {
        private BigInteger type;

        public void setType(BigInteger type) { this.type = type; }
    }

    // ---- status

    public static class StatusOptionType {
        private BigInteger type;

        public void setType(BigInteger type) { this.type = type; }
    }

    public static class StatusRequestType {
        private String id;
        private String seqNo;
        private StatusOptionType option;
        private RequireVerificationType requireVerification;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public StatusOptionType getOption() { return option; }
        public void setOption(StatusOptionType option) { this.option = option; }
        public RequireVerificationType getRequireVerification() { return requireVerification; }
        public void setRequireVerification(RequireVerificationType requireVerification) { this.requireVerification = requireVerification; }
    }

    public static class StatusRequest {
        private StatusRequestType statusRequest;

        public void setStatusRequest(StatusRequestType statusRequest) { this.statusRequest = statusRequest; }
    }

    public static class DevStatusType {
        private BigInteger st;

        public BigInteger getSt() { return st; }
    }

    public static class StatusType {
        private BigInteger code;
        private DevStatusType[] devStatus;

        public BigInteger getCode() { return code; }
        public DevStatusType[] getDevStatus() { return devStatus; }
    }

    public static class RequireVerifyDenominationType {
        private final BigInteger devid;
        /**
         * val is fixed at zero and the constructor is private, so callers always read zero and a
         * null cash; the generated bean holds whatever values the machine's answer carried.
         */
        private final BigInteger val = BigInteger.ZERO;
        private CashType cash;

        private RequireVerifyDenominationType(int devid) {
            this.devid = big(devid);
        }

        public BigInteger getDevid() { return devid; }
        public BigInteger getVal() { return val; }
        public CashType getCash() { return cash; }
    }

    public static class RequireVerifyDenominationInfosType {
        private RequireVerifyDenominationType[] requireVerifyDenomination;

        public RequireVerifyDenominationType[] getRequireVerifyDenomination() { return requireVerifyDenomination; }
    }

    public static class RequireVerifyCollectionContainerType {
        private final BigInteger devid;
        private final BigInteger val = BigInteger.ZERO;

        private RequireVerifyCollectionContainerType(int devid) {
            this.devid = big(devid);
        }

        public BigInteger getDevid() { return devid; }
        public BigInteger getVal() { return val; }
    }

    public static class RequireVerifyCollectionContainerInfosType {
        private RequireVerifyCollectionContainerType[] requireVerifyCollectionContainer;

        public RequireVerifyCollectionContainerType[] getRequireVerifyCollectionContainer() { return requireVerifyCollectionContainer; }
    }

    public static class RequireVerifyMixStackerType {
        private final BigInteger devid;
        private final BigInteger val = BigInteger.ZERO;

        private RequireVerifyMixStackerType(int devid) {
            this.devid = big(devid);
        }

        public BigInteger getDevid() { return devid; }
        public BigInteger getVal() { return val; }
    }

    public static class RequireVerifyMixStackerInfosType {
        private RequireVerifyMixStackerType[] requireVerifyMixStacker;

        public RequireVerifyMixStackerType[] getRequireVerifyMixStacker() { return requireVerifyMixStacker; }
    }

    public static class RequireVerifyInfosType {
        private RequireVerifyDenominationInfosType requireVerifyDenominationInfos;
        private RequireVerifyCollectionContainerInfosType requireVerifyCollectionContainerInfos;
        private RequireVerifyMixStackerInfosType requireVerifyMixStackerInfos;

        public RequireVerifyDenominationInfosType getRequireVerifyDenominationInfos() { return requireVerifyDenominationInfos; }
        public RequireVerifyCollectionContainerInfosType getRequireVerifyCollectionContainerInfos() { return requireVerifyCollectionContainerInfos; }
        public RequireVerifyMixStackerInfosType getRequireVerifyMixStackerInfos() { return requireVerifyMixStackerInfos; }
    }

    public static class StatusResponseType {
        private BigInteger result;
        private StatusType status;
        private RequireVerifyInfosType requireVerifyInfos;

        public BigInteger getResult() { return result; }
        public StatusType getStatus() { return status; }
        public RequireVerifyInfosType getRequireVerifyInfos() { return requireVerifyInfos; }
    }

    public static class StatusResponse {
        private StatusResponseType statusResponse;

        public StatusResponseType getStatusResponse() { return statusResponse; }
    }

    // ---- inventory

    public static class InventoryOptionType {
        private BigInteger type;

        public void setType(BigInteger type) { this.type = type; }
    }

    public static class InventoryRequestType {
        private String id;
        private String seqNo;
        private InventoryOptionType option;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public InventoryOptionType getOption() { return option; }
        public void setOption(InventoryOptionType option) { this.option = option; }
    }

    public static class InventoryRequest {
        private InventoryRequestType inventoryRequest;

        public void setInventoryRequest(InventoryRequestType inventoryRequest) { this.inventoryRequest = inventoryRequest; }
    }

    public static class InventoryResponseType {
        private BigInteger result;
        private String id;
        private String seqNo;
        private String user;
        private CashType[] cash;
        private CashUnitsType[] cashUnits;

        public BigInteger getResult() { return result; }
        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public void setUser(String user) { this.user = user; }
        public CashType[] getCash() { return cash; }
        public void setCash(CashType[] cash) { this.cash = cash; }
        public CashUnitsType[] getCashUnits() { return cashUnits; }
        public void setCashUnits(CashUnitsType[] cashUnits) { this.cashUnits = cashUnits; }
    }

    public static class InventoryResponse {
        private InventoryResponseType inventoryResponse;

        public InventoryResponseType getInventoryResponse() { return inventoryResponse; }
    }

    // ---- event registration

    public static class RegisterEventRequestType {
        private String id;
        private String seqNo;
        private String url;
        private BigInteger port;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public void setUrl(String url) { this.url = url; }
        public void setPort(BigInteger port) { this.port = port; }
    }

    public static class RegisterEventRequest {
        private RegisterEventRequestType registerEventRequest;

        public void setRegisterEventRequest(RegisterEventRequestType registerEventRequest) { this.registerEventRequest = registerEventRequest; }
    }

    public static class RegisterEventResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class RegisterEventResponse {
        private RegisterEventResponseType registerEventResponse;

        public RegisterEventResponseType getRegisterEventResponse() { return registerEventResponse; }
    }

    public static class UnRegisterEventRequestType {
        private String id;
        private String seqNo;
        private String url;
        private BigInteger port;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public void setUrl(String url) { this.url = url; }
        public void setPort(BigInteger port) { this.port = port; }
    }

    public static class UnRegisterEventRequest {
        private UnRegisterEventRequestType unRegisterEventRequest;

        public void setUnRegisterEventRequest(UnRegisterEventRequestType unRegisterEventRequest) { this.unRegisterEventRequest = unRegisterEventRequest; }
    }

    // ---- cash-in

    public static class StartCashinRequestType {
        private String id;
        private String seqNo;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
    }

    public static class StartCashinRequest {
        private StartCashinRequestType startCashinRequest;

        public void setStartCashinRequest(StartCashinRequestType startCashinRequest) { this.startCashinRequest = startCashinRequest; }
    }

    public static class StartCashinResponseType {
    }

    public static class StartCashinResponse {
        private StartCashinResponseType startCashinResponse;

        public StartCashinResponseType getStartCashinResponse() { return startCashinResponse; }
    }

    public static class EndCashinRequestType {
        private String id;
        private String seqNo;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
    }

    public static class EndCashinRequest {
        private EndCashinRequestType endCashinRequest;

        public void setEndCashinRequest(EndCashinRequestType endCashinRequest) { this.endCashinRequest = endCashinRequest; }
    }

    public static class EndCashinResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class EndCashinResponse {
        private EndCashinResponseType endCashinResponse;

        public EndCashinResponseType getEndCashinResponse() { return endCashinResponse; }
    }

    public static class CashinCancelRequestType {
        private String id;
        private String seqNo;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
    }

    public static class CashinCancelRequest {
        private CashinCancelRequestType cashinCancelRequest;

        public void setCashinCancelRequest(CashinCancelRequestType cashinCancelRequest) { this.cashinCancelRequest = cashinCancelRequest; }
    }

    public static class CashinCancelResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class CashinCancelResponse {
        private CashinCancelResponseType cashinCancelResponse;

        public CashinCancelResponseType getCashinCancelResponse() { return cashinCancelResponse; }
    }

    // ---- change

    public static class ChangeRequestType {
        private String id;
        private String seqNo;
        private String amount;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public void setAmount(String amount) { this.amount = amount; }
    }

    public static class ChangeRequest {
        private ChangeRequestType changeRequest;

        public void setChangeRequest(ChangeRequestType changeRequest) { this.changeRequest = changeRequest; }
    }

    public static class ChangeResponseType {
        private BigInteger result;
        private String amount;
        private CashType[] cash;
        private String manualDeposit;

        public BigInteger getResult() { return result; }
        public String getAmount() { return amount; }
        public CashType[] getCash() { return cash; }
        public String getManualDeposit() { return manualDeposit; }
    }

    public static class ChangeResponse {
        private ChangeResponseType changeResponse;

        public ChangeResponseType getChangeResponse() { return changeResponse; }
    }

    public static class ChangeCancelRequestType {
        private String id;
        private String seqNo;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
    }

    public static class ChangeCancelRequest {
        private ChangeCancelRequestType changeCancelRequest;

        public void setChangeCancelRequest(ChangeCancelRequestType changeCancelRequest) { this.changeCancelRequest = changeCancelRequest; }
    }

    public static class ChangeCancelResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class ChangeCancelResponse {
        private ChangeCancelResponseType changeCancelResponse;

        public ChangeCancelResponseType getChangeCancelResponse() { return changeCancelResponse; }
    }

    // ---- collect

    public static class CollectOptionType {
        private BigInteger type;

        public void setType(BigInteger type) { this.type = type; }
    }

    public static class CollectPartialType {
        private BigInteger type;

        public void setType(BigInteger type) { this.type = type; }
    }

    public static class CollectRequestType {
        private String id;
        private String seqNo;
        private CollectOptionType option;
        private CollectOptionType mix;
        private CollectPartialType partial;
        private CashType cash;
        private RequireVerificationType requireVerification;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public CollectOptionType getOption() { return option; }
        public void setOption(CollectOptionType option) { this.option = option; }
        public CollectOptionType getMix() { return mix; }
        public void setMix(CollectOptionType mix) { this.mix = mix; }
        public CollectPartialType getPartial() { return partial; }
        public void setPartial(CollectPartialType partial) { this.partial = partial; }
        public CashType getCash() { return cash; }
        public void setCash(CashType cash) { this.cash = cash; }
        public RequireVerificationType getRequireVerification() { return requireVerification; }
        public void setRequireVerification(RequireVerificationType requireVerification) { this.requireVerification = requireVerification; }
    }

    public static class CollectRequest {
        private CollectRequestType collectRequest;

        public void setCollectRequest(CollectRequestType collectRequest) { this.collectRequest = collectRequest; }
    }

    public static class CollectResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class CollectResponse {
        private CollectResponseType collectResponse;

        public CollectResponseType getCollectResponse() { return collectResponse; }
    }

    // ---- reset

    public static class ResetRequestType {
        private String id;
        private String seqNo;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
    }

    public static class ResetRequest {
        private ResetRequestType resetRequest;

        public void setResetRequest(ResetRequestType resetRequest) { this.resetRequest = resetRequest; }
    }

    public static class ResetResponseType {
        private StatusType status;

        public StatusType getStatus() { return status; }
    }

    public static class ResetResponse {
        private ResetResponseType resetResponse;

        public ResetResponseType getResetResponse() { return resetResponse; }
    }

    // ---- power control

    public static class PowerControlOptionType {
        private BigInteger type;

        public void setType(BigInteger type) { this.type = type; }
    }

    public static class PowerControlRequestType {
        private String id;
        private String seqNo;
        private PowerControlOptionType option;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public PowerControlOptionType getOption() { return option; }
        public void setOption(PowerControlOptionType option) { this.option = option; }
    }

    public static class PowerControlRequest {
        private PowerControlRequestType powerControlRequest;

        public void setPowerControlRequest(PowerControlRequestType powerControlRequest) { this.powerControlRequest = powerControlRequest; }
    }

    public static class PowerControlResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class PowerControlResponse {
        private PowerControlResponseType powerControlResponse;

        public PowerControlResponseType getPowerControlResponse() { return powerControlResponse; }
    }

    // ---- lock / unlock

    public static class UnLockUnitOptionType {
        private BigInteger type;

        public void setType(BigInteger type) { this.type = type; }
    }

    public static class UnLockUnitRequestType {
        private String id;
        private String seqNo;
        private UnLockUnitOptionType option;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public UnLockUnitOptionType getOption() { return option; }
        public void setOption(UnLockUnitOptionType option) { this.option = option; }
    }

    public static class UnLockUnitRequest {
        private UnLockUnitRequestType unLockUnitRequest;

        public void setUnLockUnitRequest(UnLockUnitRequestType unLockUnitRequest) { this.unLockUnitRequest = unLockUnitRequest; }
    }

    public static class UnLockUnitResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class UnLockUnitResponse {
        private UnLockUnitResponseType unLockUnitResponse;

        public UnLockUnitResponseType getUnLockUnitResponse() { return unLockUnitResponse; }
    }

    public static class LockUnitOptionType {
        private BigInteger type;

        public void setType(BigInteger type) { this.type = type; }
    }

    public static class LockUnitRequestType {
        private String id;
        private String seqNo;
        private LockUnitOptionType option;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public LockUnitOptionType getOption() { return option; }
        public void setOption(LockUnitOptionType option) { this.option = option; }
    }

    public static class LockUnitRequest {
        private LockUnitRequestType lockUnitRequest;

        public void setLockUnitRequest(LockUnitRequestType lockUnitRequest) { this.lockUnitRequest = lockUnitRequest; }
    }

    public static class LockUnitResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class LockUnitResponse {
        private LockUnitResponseType lockUnitResponse;

        public LockUnitResponseType getLockUnitResponse() { return lockUnitResponse; }
    }

    // ---- sales total, manual deposit

    public static class RefreshSalesTotalRequestType {
        private String id;
        private String seqNo;
        private String amount;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public void setAmount(String amount) { this.amount = amount; }
    }

    public static class RefreshSalesTotalRequest {
        private RefreshSalesTotalRequestType refreshSalesTotalRequest;

        public void setRefreshSalesTotalRequest(RefreshSalesTotalRequestType refreshSalesTotalRequest) { this.refreshSalesTotalRequest = refreshSalesTotalRequest; }
    }

    public static class RefreshSalesTotalResponseType {
    }

    public static class RefreshSalesTotalResponse {
        private RefreshSalesTotalResponseType refreshSalesTotalResponse;

        public RefreshSalesTotalResponseType getRefreshSalesTotalResponse() { return refreshSalesTotalResponse; }
    }

    public static class UpdateManualDepositTotalRequestType {
        private String id;
        private String seqNo;
        private String amount;
        private DepositCurrencyType depositCurrency;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
        public void setAmount(String amount) { this.amount = amount; }
        public DepositCurrencyType getDepositCurrency() { return depositCurrency; }
        public void setDepositCurrency(DepositCurrencyType depositCurrency) { this.depositCurrency = depositCurrency; }
    }

    public static class UpdateManualDepositTotalRequest {
        private UpdateManualDepositTotalRequestType updateManualDepositTotalRequest;

        public void setUpdateManualDepositTotalRequest(UpdateManualDepositTotalRequestType updateManualDepositTotalRequest) { this.updateManualDepositTotalRequest = updateManualDepositTotalRequest; }
    }

    public static class UpdateManualDepositTotalResponse {
    }

    // ---- replenishment from the entrance

    public static class StartReplenishmentFromEntranceRequestType {
        private String id;
        private String seqNo;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
    }

    public static class StartReplenishmentFromEntranceRequest {
        private StartReplenishmentFromEntranceRequestType startReplenishmentFromEntranceRequest;

        public void setStartReplenishmentFromEntranceRequest(StartReplenishmentFromEntranceRequestType request) { this.startReplenishmentFromEntranceRequest = request; }
    }

    public static class StartReplenishmentFromEntranceResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class StartReplenishmentFromEntranceResponse {
        private StartReplenishmentFromEntranceResponseType startReplenishmentFromEntranceResponse;

        public StartReplenishmentFromEntranceResponseType getStartReplenishmentFromEntranceResponse() { return startReplenishmentFromEntranceResponse; }
    }

    public static class EndReplenishmentFromEntranceRequestType {
        private String id;
        private String seqNo;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
    }

    public static class EndReplenishmentFromEntranceRequest {
        private EndReplenishmentFromEntranceRequestType endReplenishmentFromEntranceRequest;

        public void setEndReplenishmentFromEntranceRequest(EndReplenishmentFromEntranceRequestType request) { this.endReplenishmentFromEntranceRequest = request; }
    }

    public static class EndReplenishmentFromEntranceResponseType {
        private BigInteger result;
        private CashType cash;

        public BigInteger getResult() { return result; }
        public CashType getCash() { return cash; }
    }

    public static class EndReplenishmentFromEntranceResponse {
        private EndReplenishmentFromEntranceResponseType endReplenishmentFromEntranceResponse;

        public EndReplenishmentFromEntranceResponseType getEndReplenishmentFromEntranceResponse() { return endReplenishmentFromEntranceResponse; }
    }

    public static class ReplenishmentFromEntranceCancelRequestType {
        private String id;
        private String seqNo;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
    }

    public static class ReplenishmentFromEntranceCancelRequest {
        private ReplenishmentFromEntranceCancelRequestType replenishmentFromEntranceCancelRequest;

        public void setReplenishmentFromEntranceCancelRequest(ReplenishmentFromEntranceCancelRequestType request) { this.replenishmentFromEntranceCancelRequest = request; }
    }

    public static class ReplenishmentFromEntranceCancelResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class ReplenishmentFromEntranceCancelResponse {
        private ReplenishmentFromEntranceCancelResponseType replenishmentFromEntranceCancelResponse;

        public ReplenishmentFromEntranceCancelResponseType getReplenishmentFromEntranceCancelResponse() { return replenishmentFromEntranceCancelResponse; }
    }

    // ---- replenishment from the cassette

    public static class StartReplenishmentFromCassetteRequestType {
        private String id;
        private String seqNo;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
    }

    public static class StartReplenishmentFromCassetteRequest {
        private StartReplenishmentFromCassetteRequestType startReplenishmentFromCassetteRequest;

        public void setStartReplenishmentFromCassetteRequest(StartReplenishmentFromCassetteRequestType request) { this.startReplenishmentFromCassetteRequest = request; }
    }

    public static class StartReplenishmentFromCassetteResponseType {
        private BigInteger result;

        public BigInteger getResult() { return result; }
    }

    public static class StartReplenishmentFromCassetteResponse {
        private StartReplenishmentFromCassetteResponseType startReplenishmentFromCassetteResponse;

        public StartReplenishmentFromCassetteResponseType getStartReplenishmentFromCassetteResponse() { return startReplenishmentFromCassetteResponse; }
    }

    public static class EndReplenishmentFromCassetteRequestType {
        private String id;
        private String seqNo;

        public void setId(String id) { this.id = id; }
        public void setSeqNo(String seqNo) { this.seqNo = seqNo; }
    }

    public static class EndReplenishmentFromCassetteRequest {
        private EndReplenishmentFromCassetteRequestType endReplenishmentFromCassetteRequest;

        public void setEndReplenishmentFromCassetteRequest(EndReplenishmentFromCassetteRequestType request) { this.endReplenishmentFromCassetteRequest = request; }
    }

    public static class EndReplenishmentFromCassetteResponseType {
        private BigInteger result;
        private CashType cash;

        public BigInteger getResult() { return result; }
        public CashType getCash() { return cash; }
    }

    public static class EndReplenishmentFromCassetteResponse {
        private EndReplenishmentFromCassetteResponseType endReplenishmentFromCassetteResponse;

        public EndReplenishmentFromCassetteResponseType getEndReplenishmentFromCassetteResponse() { return endReplenishmentFromCassetteResponse; }
    }
}
