/*
 * Wraps a SOAP stub for a cash-handling device so point-of-sale code can start deposits, give
 * change, collect cash, lock or unlock units, reset the device and receive device events. Nearly
 * every public method follows one pattern: build a request type, stamp it with an id from getId
 * and a sequence string from getSequenceNumber, wrap it in its request envelope, and send it
 * through the one shared stub, either blocking for a response or handing a callback handler to the
 * stub's start method. Blocking methods pass RemoteException to the caller, while most
 * asynchronous ones catch send errors and show a Swing error dialog. Event delivery needs
 * registerEventHadler (or registerEvent) first; a listener thread starts only after the device
 * accepts the registration. Instances are built directly or through the lazy shared instance from
 * getFccInstance.
 */
package com.valvidex.fcc.service;

import com.valvidex.fcc.service.BrueBoxServiceStub.*;
import com.telvozo.basic.BasicStorage;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.LogToFile;

import fr.brivevio.glory.POSSimple.Collect;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * All requests from one instance go through the single stub in fcc, so a timeout set by one method
 * (startChangeAsync, setTimeOutInMilliSeconds) stays in force for every later call, blocking or
 * asynchronous.
 */
public class FCCClient implements FCCConst {

	/**
	 * Stays null when stub creation fails in a constructor; main checks this, but the other
	 * methods call it directly and would then throw a NullPointerException.
	 */
	BrueBoxServiceStub fcc = null;
	String gloryIp;
	/**
	 * Starts at 0 and changes only through addSequenceNumber; it becomes the four-digit tail of
	 * every sequence string.
	 */
	private int seqNumber;
	/**
	 * Holds the id produced by the latest getId call; endDeposit sends this value instead of
	 * making a fresh one.
	 */
	String lastId;
	/**
	 * Set to true only by a successful cancelChangeOperation or by setCancelled; nothing in this
	 * class clears it again on its own.
	 */
	private boolean cancelled = false;

	/**
	 * Filled only by the String constructor, so it stays null for an instance built by the
	 * no-argument constructor; both 9500 and 50000 map to the same name.
	 */
	public HashMap<Integer, String> DEVICES_STATUS;
	/**
	 * Remembers the listener thread from the latest registerEventHadler call; a second call
	 * replaces it.
	 */
	Thread eventListenerGlory;
	static FCCClient INSTANCE;

	/**
	 * Smoke test: one blocking status call, then one asynchronous status call, waiting on a flag
	 * until the callback fires.
	 */
	public static void main(String[] args){
		final FCCClient my = new FCCClient();
		if (my.fcc != null) {
			try {
				my.getStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// A one-element array is used so the local handler and this method share one mutable
			// flag; a plain local boolean could not be written from inside the class.
			final boolean[] finish = { false };
			class BrueBoxServiceEventHandler extends BrueBoxServiceCallbackHandler {
				boolean[] _finished = { false };
				public BrueBoxServiceEventHandler(boolean[] finished) {
					// Replaces the handler's own array with the caller's, so writes to
					// _finished[0] are seen by the polling loop below.
					_finished = finished;
				}
				public void receiveErrorgetStatus(java.lang.Exception e) {
					e.printStackTrace();
					_finished[0] = true;
				}
				public void receiveResultgetStatus(StatusResponse result) {
					super.receiveResultgetStatus(result);
					// Indexes STATUS_STRING by the numeric status code, so a code outside that
					// array's range throws instead of printing.
					System.out.println("Statut : " + STATUS_STRING[result.getStatusResponse().getStatus().getCode().intValue()]);
					_finished[0] = true;
				}
			}
			my.getStatusAsync(new BrueBoxServiceEventHandler(finish));
			try {
				// Polls every 10 ms; both handler methods set the flag, and getStatusAsync also
				// fires the error handler when sending fails, so the loop ends in each of those
				// cases.
				while (!finish[0]) {
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public FCCClient() {
		try {
			// Reads settings through AppConfig with empty arguments; a missing property falls back
			// to a fixed default host.
			AppConfig config = new AppConfig(new String[0]);
			config.load();
			String ip = config.getProperty("module.glory.ip");
			gloryIp = ip == null ? "192.168.0.25" : ip;
			// Any exception here is only printed, leaving fcc null and DEVICES_STATUS unset.
			fcc = new BrueBoxServiceStub("http://" + gloryIp + "/axis2/services/BrueBoxService");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public FCCClient(String ip) {
		try {
			gloryIp = ip;
			// The status map is built after this line, so if stub creation throws, DEVICES_STATUS
			// stays null as well as fcc.
			fcc = new BrueBoxServiceStub("http://" + ip + "/axis2/services/BrueBoxService");

			 DEVICES_STATUS = new HashMap<>();
			DEVICES_STATUS.put(0,     "STATE_INITIALIZE");
			DEVICES_STATUS.put(1000,  "STATE_IDLE");
			DEVICES_STATUS.put(1500,  "STATE_IDLE_OCCUPY");
			DEVICES_STATUS.put(2000,  "STATE_DEPOSIT_BUSY");
			DEVICES_STATUS.put(2050,  "STATE_DEPOSIT_COUNTING");
			DEVICES_STATUS.put(2055,  "STATE_DEPOSIT_END");
			DEVICES_STATUS.put(2100,  "STATE_WAIT_STORE");
			DEVICES_STATUS.put(2200,  "STATE_STORE_BUSY");
			DEVICES_STATUS.put(2300,  "STATE_STORE_END");
			DEVICES_STATUS.put(2500,  "STATE_WAIT_RETURN");
			DEVICES_STATUS.put(2600,  "STATE_COUNT_BUSY");
			DEVICES_STATUS.put(2610,  "STATE_COUNT_COUNTING");
			DEVICES_STATUS.put(2700,  "STATE_REPLENISH_BUSY");
			DEVICES_STATUS.put(3000,  "STATE_DISPENSE_BUSY");
			DEVICES_STATUS.put(3100,  "STATE_WAIT_DISPENSE");
			DEVICES_STATUS.put(4000,  "STATE_REFILL");
			DEVICES_STATUS.put(4050,  "STATE_REFILL_COUNTING");
			DEVICES_STATUS.put(4055,  "STATE_REFILL_END");
			DEVICES_STATUS.put(5000,  "STATE_RESET");
			DEVICES_STATUS.put(6000,  "STATE_COLLECT_BUSY");
			DEVICES_STATUS.put(6500,  "STATE_VERIFY_BUSY");
			DEVICES_STATUS.put(6600,  "STATE_VERIFYCOLLECT_BUSY");
			DEVICES_STATUS.put(7100,  "STATE_INVENTORY_ADJUST");
			DEVICES_STATUS.put(8000,  "STATE_DOWNLOAD_BUSY");
			DEVICES_STATUS.put(8100,  "STATE_LOG_READ_BUSY");
			DEVICES_STATUS.put(9100,  "STATE_BUSY");
			DEVICES_STATUS.put(9200,  "STATE_ERROR");
			DEVICES_STATUS.put(9300,  "STATE_COM_ERROR");
			DEVICES_STATUS.put(9400,  "STATE_WAIT_FOR_RESET");
			DEVICES_STATUS.put(9500,  "STATE_CONFIG_ERROR");
			DEVICES_STATUS.put(50000, "STATE_CONFIG_ERROR");

		} catch (Exception ex) {
			// Errors are logged and shown as a bottom-right notification instead of being thrown,
			// so callers get an object whose stub may be null.
			LogToFile.log("sever", ex.getMessage(), ex);
			new NotifyWindow(
					new JFrame(),
					NotifyType.ERROR_NOTIFICATION,
					"Connexion au Monnayeur a \u00e9chou\u00e9.",
					4000,
					NPosition.BOTTOM_RIGHT
			);
		}
	}

	public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled( boolean c ) {
        cancelled = c;
    }

	/**
	 * Formats the current time with "hhmmss", a 12-hour clock, so 14:05:09 gives "020509"; two
	 * calls in the same second return the same id.
	 */
	private String getId() {
		SimpleDateFormat sdf = new SimpleDateFormat("hhmmss");
		Date date = new Date(); // Date Today
		// Side effect kept for endDeposit, which reuses this value.
		lastId = sdf.format(date);

		return lastId;
	}

	public void addSequenceNumber() {
		seqNumber++;
	}

	/**
	 * Six date digits (yyMMdd) followed by seqNumber padded to four digits, so seqNumber 7 adds
	 * "0007"; a value above 9999 makes the tail five digits, as DecimalFormat only sets a minimum.
	 */
	private String getSequenceNumber() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Date date = new Date(); // Date Today
		String seqnum = sdf.format(date);
		DecimalFormat dFormat = new DecimalFormat("0000");
		seqnum += dFormat.format(seqNumber);

		return seqnum;
	}


	/**
	 * Blocking status query with option type 0; RemoteException reaches the caller.
	 */
	public StatusResponseType getStatus() throws RemoteException {
		StatusRequestType objStatusRequestType = new StatusRequestType();
		objStatusRequestType.setId(getId());
		objStatusRequestType.setSeqNo(getSequenceNumber());
		objStatusRequestType.setOption(new StatusOptionType());
		objStatusRequestType.getOption().setType(BigInteger.valueOf(0));

		StatusRequest req = new StatusRequest();
		req.setStatusRequest(objStatusRequestType);
		StatusResponse res = fcc.getStatus(req);
		return res.getStatusResponse();
	}

	/**
	 * Unlike getStatus, this sends option type 1 and asks for verification type 1, and the answer
	 * arrives through the callback.
	 */
	public void getStatusAsync(BrueBoxServiceCallbackHandler callback) {
		try {
			StatusRequestType objStatusRequestType = new StatusRequestType();
			objStatusRequestType.setId(getId());
			objStatusRequestType.setSeqNo(getSequenceNumber());
			objStatusRequestType.setOption(new StatusOptionType());
			objStatusRequestType.getOption().setType(BigInteger.valueOf(1));

			objStatusRequestType.setRequireVerification(new RequireVerificationType());
			objStatusRequestType.getRequireVerification().setType(BigInteger.valueOf(1));
			StatusRequest req = new StatusRequest();
			req.setStatusRequest(objStatusRequestType);
			fcc.startgetStatus(req, callback);
		} catch (RemoteException ex) {
			// The dialog blocks until dismissed, and only then is the error handed to the callback
			// on a new thread, so callers waiting on the callback are always released.
			JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
			new Thread(() -> callback.receiveErrorgetStatus(ex)).start();
		}
	}


	/**
	 * Asynchronous inventory operation
	 * @param callback
	 */
	public void updateInventory(	BrueBoxServiceCallbackHandler callback) {

		// Asynchronous inventory request with option type 0; the counts come back through the
		// callback's inventory methods.
		InventoryRequestType objInventoryRequestType = new InventoryRequestType();
		objInventoryRequestType.setId(getId());
		objInventoryRequestType.setSeqNo(getSequenceNumber());
		objInventoryRequestType.setOption(new InventoryOptionType());
		objInventoryRequestType.getOption().setType(BigInteger.valueOf(0));

		InventoryRequest req = new InventoryRequest();
		req.setInventoryRequest(objInventoryRequestType);
		try {
			fcc.startinventoryOperation(req, callback);
		} catch(Exception ex) {
			// A failed send only shows a dialog, so the callback is never called in that case.
			JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Address of this host on the way to the device, where the device sends its events.
	 */
	String eventAddress() throws IOException {
		// Connecting a UDP socket sends no packet; it only makes the operating system pick a
		// route, so the local address is that of the interface facing the device.
		try (DatagramSocket route = new DatagramSocket()) {
			// Building a URI from the configured host and reading getHost drops any port written
			// after the host; port 80 is needed only because connect requires one.
			route.connect(InetAddress.getByName(URI.create("http://" + gloryIp).getHost()), 80);
			return route.getLocalAddress().getHostAddress();
		}
	}

	/**
	 * Registers this host's address as event receiver on the device
	 * @param callback
	 */
	public void registerEvent(int jikkiMode, BrueBoxServiceCallbackHandler callback) {

		// Overwritten by eventAddress before use; if that call throws, the catch shows a dialog
		// and no registration is sent.
		String ipaddr = "192.168.1.1";
    	try {

			ipaddr = eventAddress();
        	System.out.println("ipaddr :"+ ipaddr);

        	RegisterEventRequestType objRegisterRequest = new RegisterEventRequestType();
    		objRegisterRequest.setId(getId());
    		objRegisterRequest.setSeqNo(getSequenceNumber());
    		// The device is told this host's address and a fixed port, which the listener started
    		// by registerEventHadler is expected to use.
    		objRegisterRequest.setUrl(ipaddr);
    		objRegisterRequest.setPort(BigInteger.valueOf(55561));

    		RegisterEventRequest req = new RegisterEventRequest();
    		req.setRegisterEventRequest(objRegisterRequest);
    		// Asynchronous; success or failure of the registration is reported to the callback,
    		// not returned.
    		fcc.startregisterEventOperation(req, callback);

    	} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Blocking start of a cash-in session; its id is remembered in lastId for endDeposit.
	 */
	public StartCashinResponseType beginDeposit() throws RemoteException{
		StartCashinRequestType objDepositRequest = new StartCashinRequestType();
		objDepositRequest.setId(getId());
		objDepositRequest.setSeqNo(getSequenceNumber());
		StartCashinRequest req = new StartCashinRequest();
		req.setStartCashinRequest(objDepositRequest);
		StartCashinResponse res = fcc.startCashinOperation(req);
		return res.getStartCashinResponse();
	}

	public void beginDepositAsync(BrueBoxServiceCallbackHandler callback) {
		StartCashinRequestType objDepositRequest = new StartCashinRequestType();
		objDepositRequest.setId(getId());
		objDepositRequest.setSeqNo(getSequenceNumber());
		StartCashinRequest req = new StartCashinRequest();
		req.setStartCashinRequest(objDepositRequest);
		try {
			// On a send failure the callback is not called, only a dialog is shown.
			fcc.startstartCashinOperation(req, callback);
		} catch (RemoteException ex) {
			JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 *
	 * @return EndCashinResponseType
	 * @throws RemoteException
	 */
	public EndCashinResponseType endDeposit() throws RemoteException {
		EndCashinRequestType objEndCashinRequest = new EndCashinRequestType();
		// Reuses lastId, so the end request carries the id of whatever request last called getId,
		// not necessarily beginDeposit's.
		objEndCashinRequest.setId(lastId);
		objEndCashinRequest.setSeqNo(getSequenceNumber());
		EndCashinRequest req = new EndCashinRequest();
		req.setEndCashinRequest(objEndCashinRequest);
		EndCashinResponse objEndCashinResponse = fcc.endCashinOperation(req);
		return objEndCashinResponse.getEndCashinResponse();
	}

	/**
	 * @param amount
	 * @param callback
	 */
	public void startChangeAsync(double amount, BrueBoxServiceCallbackHandler callback) {
		ChangeRequestType objChangeRequestType = new ChangeRequestType();
        objChangeRequestType.setId(getId());
        objChangeRequestType.setSeqNo(getSequenceNumber());
        // Converts the amount to hundredths with rounding: 12.345 becomes 1234.5, rounded to 1235,
        // sent as "1235".
        objChangeRequestType.setAmount(Long.toString(Math.round(amount * 100.0)));
        ChangeRequest req = new ChangeRequest();
        req.setChangeRequest(objChangeRequestType);
        try {
        	// Raises the timeout to 6,000,000 ms for this stub; the setting remains for every
        	// later call on this instance.
        	fcc._getServiceClient().getOptions().setTimeOutInMilliSeconds(6000000);
            fcc.startchangeOperation(req, callback);
        } catch(Exception ex) {
        	JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
	}

	/**
	 * @return ChangeCancelResponseType
	 * @throws RemoteException
	 */
	public ChangeCancelResponseType cancelChangeOperation() throws RemoteException {
		ChangeCancelRequestType objChangeCancelRequest = new ChangeCancelRequestType();
		objChangeCancelRequest.setId(getId());
		objChangeCancelRequest.setSeqNo(getSequenceNumber());
		ChangeCancelRequest req = new ChangeCancelRequest();
		req.setChangeCancelRequest(objChangeCancelRequest);
		ChangeCancelResponse objChangeCancelResponse = fcc.changeCancelOperation(req);
		// Only a result of 0 sets the cancelled flag; any other result leaves it as it was and the
		// response is still returned.
		if (objChangeCancelResponse.getChangeCancelResponse().getResult().intValue() == 0)
		{
			setCancelled( true );
		}
		return objChangeCancelResponse.getChangeCancelResponse();
	}

	/**
	 * Asynchronous twin of cancelCashIn; a send failure only shows a dialog.
	 */
	public void cancelCashInAsync(BrueBoxServiceCallbackHandler callback) {
		CashinCancelRequestType objCashinCancelRequest = new CashinCancelRequestType();
        objCashinCancelRequest.setId(getId());
        objCashinCancelRequest.setSeqNo(getSequenceNumber());
        CashinCancelRequest req = new CashinCancelRequest();
        req.setCashinCancelRequest(objCashinCancelRequest);
        try {
            fcc.startcashinCancelOperation(req, callback);
        } catch(Exception ex) {
        	JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }

	}
	/**
	 *
	 * @return CashinCancelResponseType
	 * @throws RemoteException
	 */
	public CashinCancelResponseType cancelCashIn() throws RemoteException {
		CashinCancelRequestType objCashinCancelRequest = new CashinCancelRequestType();
		objCashinCancelRequest.setId(getId());
		objCashinCancelRequest.setSeqNo(getSequenceNumber());
		CashinCancelRequest req = new CashinCancelRequest();
		req.setCashinCancelRequest(objCashinCancelRequest);
		CashinCancelResponse res = fcc.cashinCancelOperation(req);
		return res.getCashinCancelResponse();
	}

	/**
	 * @param option
	 * @param callback
	 */
	public void collectAll(int option, BrueBoxServiceCallbackHandler callback) {
		// Requests collection of all eleven denominations in the table below.
		CollectRequestType objCollectRequest = new CollectRequestType();
        objCollectRequest.setId(getId());
        objCollectRequest.setSeqNo(getSequenceNumber());
        objCollectRequest.setOption(new CollectOptionType());
        objCollectRequest.getOption().setType(BigInteger.valueOf(option));
        objCollectRequest.setMix(new CollectOptionType());
        objCollectRequest.getMix().setType(BigInteger.valueOf(1));
        objCollectRequest.setCash(new CashType());
        objCollectRequest.getCash().setType(BigInteger.valueOf(5));
        DenominationType[] dnm = new DenominationType[11];
        // Face values in the device's units; the first eight entries (1 to 200) use device id 2,
        // the last three (500, 1000, 2000) use device id 1.
        int[] fv = new int[] { 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000 };
        for (int i = 0; i < fv.length; ++i) {
            dnm[i] = new DenominationType();
            dnm[i].setCc("EUR");
            dnm[i].setFv(BigInteger.valueOf(fv[i]));
            dnm[i].setDevid(BigInteger.valueOf((i < 8) ? 2 : 1));
            dnm[i].setStatus(BigInteger.valueOf(0));
            // Every denomination asks for 65535 pieces in this request.
            dnm[i].setPiece(BigInteger.valueOf(65535));
        }
        objCollectRequest.getCash().setDenomination(dnm);
        try {
        	CollectRequest req = new CollectRequest();
    		req.setCollectRequest(objCollectRequest);
            fcc.startcollectOperation(req, callback);
        } catch(Exception ex) {
        	JOptionPane.showMessageDialog(null, ex.toString() , "", JOptionPane.ERROR_MESSAGE);
        }
	}

	/**
	 * Collects the piece counts listed in CollectList.xml
	 * @param option
	 * @param callback
	 */
	public void collectSurplus(int option, BrueBoxServiceCallbackHandler callback) {
		CollectRequestType objCollectRequest = new CollectRequestType();

		Document doc = null;
		SAXBuilder adapter = new SAXBuilder();
		// External general and parameter entities are turned off, so the XML file cannot pull in
		// outside files or URLs.
		adapter.setFeature("http://xml.org/sax/features/external-general-entities", false);
		adapter.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		List<Collect> collectList = new ArrayList<Collect>();
		List<DenominationType> denomiList = new ArrayList<DenominationType>();

		try {
			// The path is relative, so the file is looked up in the process's working directory.
			doc = adapter.build("CollectList.xml");
			List<Element> list = doc.getRootElement().getChildren();
			for (Iterator<Element> ite = list.iterator(); ite.hasNext();) {
				Element element = ite.next();

			   	Collect collect = new Collect();
			   	collect.setFv(element.getChildText("Fv"));
			   	// A non-numeric Piece throws NumberFormatException, which is not caught here and
			   	// leaves the method before any request is sent.
			   	collect.setPiece(Integer.parseInt(element.getChildText("Piece")));
			   	collectList.add(collect);
			}
		} catch (JDOMException ex) {
			ex.printStackTrace();
			// Parse and read errors go to the callback's collect-error method and stop the method,
			// so no collect request is sent for a bad file.
			callback.receiveErrorcollectOperation(ex);
			return;
		} catch (IOException ex) {
			ex.printStackTrace();
			callback.receiveErrorcollectOperation(ex);
			return;
		}


		objCollectRequest.setId(getId());
        objCollectRequest.setSeqNo(getSequenceNumber());
        objCollectRequest.setOption(new CollectOptionType());
        objCollectRequest.getOption().setType(BigInteger.valueOf(option));

        // Partial collection type 1, so the per-denomination piece counts below are sent with the
        // request.
        objCollectRequest.setPartial(new CollectPartialType());
        objCollectRequest.getPartial().setType(BigInteger.valueOf(1));

        objCollectRequest.setCash(new CashType());
        objCollectRequest.getCash().setType(BigInteger.valueOf(5));
        int[] fv = new int[] { 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000 };

        for (int i = 0; i < fv.length; ++i) {
        	DenominationType objDenomi = new DenominationType();
        	objDenomi = new DenominationType();
			objDenomi.setCc("EUR");
			objDenomi.setFv(BigInteger.valueOf(fv[i]));
			objDenomi.setDevid(BigInteger.valueOf((i < 8) ? 2 : 1));
			objDenomi.setStatus(BigInteger.valueOf(0));
			// Denominations missing from the XML keep 0 pieces.
			objDenomi.setPiece(BigInteger.valueOf(0));

			for (Iterator<Collect> ite = collectList.iterator(); ite.hasNext();) {

				Collect col = ite.next();

				// Each listed Fv is compared as an integer; when a value appears twice the later
				// entry wins, and values outside the table are ignored.
				if (fv[i] == Integer.parseInt(col.getFv()))
				{
					objDenomi.setPiece( BigInteger.valueOf(col.getPiece()) );

                }
            }
			denomiList.add(objDenomi);
        }

        // The loop above always adds eleven entries, so the denomination array is always set.
        if (denomiList!=null && denomiList.size()!=0){

        	objCollectRequest.getCash().setDenomination( denomiList.toArray(new DenominationType[0]));
        }

        try {
        	CollectRequest req = new CollectRequest();
    		req.setCollectRequest(objCollectRequest);
            fcc.startcollectOperation(req, callback);
        } catch(Exception ex) {
        	JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }

	}

	/**
	 * Verification collect: option 0, verification type 1, cash type 5, and no denomination list.
	 */
	public void collectVerification(BrueBoxServiceCallbackHandler callback) {
		CollectRequestType objCollectRequest = new CollectRequestType();

        objCollectRequest.setId(getId());
        objCollectRequest.setSeqNo(getSequenceNumber());
        objCollectRequest.setOption(new CollectOptionType());
        objCollectRequest.getOption().setType(BigInteger.valueOf(0));
        objCollectRequest.setRequireVerification(new RequireVerificationType());
        objCollectRequest.getRequireVerification().setType(BigInteger.ONE);
        objCollectRequest.setCash(new CashType());
        objCollectRequest.getCash().setType(BigInteger.valueOf(5));

        try {
        	CollectRequest req = new CollectRequest();
    		req.setCollectRequest(objCollectRequest);
            fcc.startcollectOperation(req, callback);
        } catch(Exception ex) {
        	JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }

	}

	/**
	 *
	 * @param callback
	 */
	public void resetOperationAsync(BrueBoxServiceCallbackHandler callback) {
		ResetRequestType objResetRequestType = new ResetRequestType();
		// Uses a fixed id and sequence string instead of getId and getSequenceNumber, so lastId is
		// left unchanged.
		objResetRequestType.setId("Error Recovery");
        objResetRequestType.setSeqNo("00000000");
        ResetRequest req = new ResetRequest();
        req.setResetRequest(objResetRequestType);
        try {
            fcc.startresetOperation(req, callback);
        } catch(Exception ex) {
        	JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
	}

	/**
	 * Blocking reset that, unlike resetOperationAsync, stamps a normal id and sequence.
	 */
	public ResetResponseType resetOperation() throws RemoteException  {
		ResetRequestType objResetRequestType = new ResetRequestType();
		objResetRequestType.setId(getId());
		objResetRequestType.setSeqNo(getSequenceNumber());
		ResetRequest req = new ResetRequest();
		req.setResetRequest(objResetRequestType);
		ResetResponse res = fcc.resetOperation(req);
		return res.getResetResponse();
	}

	/**
	 * Passes the caller's type straight through as the power control option.
	 */
	public PowerControlResponseType powerControlOperation(int type) throws RemoteException {
		PowerControlRequestType objPowerControlRequestType = new PowerControlRequestType();
        objPowerControlRequestType.setId(getId());
        objPowerControlRequestType.setSeqNo(getSequenceNumber());
        objPowerControlRequestType.setOption(new PowerControlOptionType());
        objPowerControlRequestType.getOption().setType(BigInteger.valueOf(type));
        PowerControlRequest req = new PowerControlRequest();
        req.setPowerControlRequest(objPowerControlRequestType);
        PowerControlResponse res = fcc.powerControlOperation(req);
        return res.getPowerControlResponse();
	}

	/**
	 * The device argument becomes the unlock option type; the asynchronous variants below fix it
	 * at 1 or 2.
	 */
	public UnLockUnitResponseType unLockUnitOperation(int device) throws RemoteException{
		UnLockUnitRequestType objUnLockUnitRequestType = new UnLockUnitRequestType();
		objUnLockUnitRequestType.setId(getId());
		objUnLockUnitRequestType.setSeqNo(getSequenceNumber());
		objUnLockUnitRequestType.setOption(new UnLockUnitOptionType());
		objUnLockUnitRequestType.getOption().setType(BigInteger.valueOf(device));
		UnLockUnitRequest req = new UnLockUnitRequest();
		req.setUnLockUnitRequest(objUnLockUnitRequestType);
		UnLockUnitResponse res = fcc.unLockUnitOperation(req);
		return res.getUnLockUnitResponse();
	}


	/**
	 *
	 * @param callback
	 */
	public void unlockUnitOperationAsync(BrueBoxServiceCallbackHandler callback) {
		UnLockUnitRequestType objUnLockUnitRequestType = new UnLockUnitRequestType();
		objUnLockUnitRequestType.setId(getId());
        objUnLockUnitRequestType.setSeqNo(getSequenceNumber());
        objUnLockUnitRequestType.setOption(new UnLockUnitOptionType());
        objUnLockUnitRequestType.getOption().setType(BigInteger.valueOf(1));
        UnLockUnitRequest req = new UnLockUnitRequest();
        req.setUnLockUnitRequest(objUnLockUnitRequestType);
        try {
            fcc.startunLockUnitOperation(req, callback);
        } catch (RemoteException ex) {
        	JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
	}
	public void unlockUnitOperationAsyncRC(BrueBoxServiceCallbackHandler callback) {
		UnLockUnitRequestType objUnLockUnitRequestType = new UnLockUnitRequestType();
		objUnLockUnitRequestType.setId(getId());
        objUnLockUnitRequestType.setSeqNo(getSequenceNumber());
        objUnLockUnitRequestType.setOption(new UnLockUnitOptionType());
        objUnLockUnitRequestType.getOption().setType(BigInteger.valueOf(2));
        UnLockUnitRequest req = new UnLockUnitRequest();
        req.setUnLockUnitRequest(objUnLockUnitRequestType);
        try {
            fcc.startunLockUnitOperation(req, callback);
        } catch (RemoteException ex) {
        	JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
	}

	public LockUnitResponseType lockUnitOperation(int device) throws RemoteException{
		// Prints the stub's current timeout, which may be the large value left by
		// startChangeAsync.
		System.out.println("__ time out:"+fcc._getServiceClient().getOptions().getTimeOutInMilliSeconds());
		LockUnitRequestType objLockUnitRequestType = new LockUnitRequestType();
		objLockUnitRequestType.setId(getId());
		objLockUnitRequestType.setSeqNo(getSequenceNumber());
		objLockUnitRequestType.setOption(new LockUnitOptionType());
		objLockUnitRequestType.getOption().setType(BigInteger.valueOf(device));
		LockUnitRequest req = new LockUnitRequest();
		req.setLockUnitRequest(objLockUnitRequestType);
		LockUnitResponse res = fcc.lockUnitOperation(req);
		return res.getLockUnitResponse();
	}
	/**
	 * Fixed option type 1; lockUnitOperationAsyncRC sends the same request with type 2.
	 */
	public void lockUnitOperationAsync(BrueBoxServiceCallbackHandler callback) {
		LockUnitRequestType objLockUnitRequestType = new LockUnitRequestType();
		objLockUnitRequestType.setId(getId());
        objLockUnitRequestType.setSeqNo(getSequenceNumber());
        objLockUnitRequestType.setOption(new LockUnitOptionType());
        objLockUnitRequestType.getOption().setType(BigInteger.valueOf(1));
        LockUnitRequest req = new LockUnitRequest();
        req.setLockUnitRequest(objLockUnitRequestType);
        try {
            fcc.startlockUnitOperation(req, callback);
        } catch (RemoteException ex) {
        	JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
	}
	public void lockUnitOperationAsyncRC(BrueBoxServiceCallbackHandler callback) {
		LockUnitRequestType objLockUnitRequestType = new LockUnitRequestType();
		objLockUnitRequestType.setId(getId());
        objLockUnitRequestType.setSeqNo(getSequenceNumber());
        objLockUnitRequestType.setOption(new LockUnitOptionType());
        objLockUnitRequestType.getOption().setType(BigInteger.valueOf(2));
        LockUnitRequest req = new LockUnitRequest();
        req.setLockUnitRequest(objLockUnitRequestType);
        try {
            fcc.startlockUnitOperation(req, callback);
        } catch (RemoteException ex) {
        	JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
	}



	/**
	 * @param amount
	 * @return
	 * @throws RemoteException
	 */
	public RefreshSalesTotalResponseType refreshSalesTotalOperation(String amount) throws RemoteException {
		RefreshSalesTotalRequestType objRefreshSalesTotalRequestType = new RefreshSalesTotalRequestType();
		objRefreshSalesTotalRequestType.setId(getId());
        objRefreshSalesTotalRequestType.setSeqNo(getSequenceNumber());
        objRefreshSalesTotalRequestType.setAmount(amount);
        RefreshSalesTotalRequest req = new RefreshSalesTotalRequest();
        req.setRefreshSalesTotalRequest(objRefreshSalesTotalRequestType);
        RefreshSalesTotalResponse res = fcc.refreshSalesTotalOperation(req);
        return res.getRefreshSalesTotalResponse();
	}

	/**
	 * Replenishment from the entrance is a start, end or cancel sequence of blocking calls; each
	 * call gets its own id.
	 */
	public StartReplenishmentFromEntranceResponseType startRepFEOperation() throws RemoteException {
		StartReplenishmentFromEntranceRequestType objStartRepFERequest = new StartReplenishmentFromEntranceRequestType();
		objStartRepFERequest.setId(getId());
        objStartRepFERequest.setSeqNo(getSequenceNumber());
        StartReplenishmentFromEntranceRequest req = new StartReplenishmentFromEntranceRequest();
        req.setStartReplenishmentFromEntranceRequest(objStartRepFERequest );
        StartReplenishmentFromEntranceResponse res = fcc.startReplenishmentFromEntranceOperation(req);
        return res.getStartReplenishmentFromEntranceResponse();
	}

	public EndReplenishmentFromEntranceResponseType endRepFEOperation() throws RemoteException {
		EndReplenishmentFromEntranceRequestType objEndRepFERequest = new EndReplenishmentFromEntranceRequestType();
		objEndRepFERequest.setId(getId());
        objEndRepFERequest.setSeqNo(getSequenceNumber());
        EndReplenishmentFromEntranceRequest req = new EndReplenishmentFromEntranceRequest();
        req.setEndReplenishmentFromEntranceRequest(objEndRepFERequest);
        EndReplenishmentFromEntranceResponse res = fcc.endReplenishmentFromEntranceOperation(req);
        return res.getEndReplenishmentFromEntranceResponse();
	}

	public ReplenishmentFromEntranceCancelResponseType cancelRepFEOperation() throws RemoteException {
		ReplenishmentFromEntranceCancelRequestType objCancelRepFERequest = new ReplenishmentFromEntranceCancelRequestType();
		objCancelRepFERequest.setId(getId());
        objCancelRepFERequest.setSeqNo(getSequenceNumber());
        ReplenishmentFromEntranceCancelRequest req = new ReplenishmentFromEntranceCancelRequest();
        req.setReplenishmentFromEntranceCancelRequest(objCancelRepFERequest);
        ReplenishmentFromEntranceCancelResponse res = fcc.replenishmentFromEntranceCancelOperation(req);
        return res.getReplenishmentFromEntranceCancelResponse();
	}

	/**
	 * Replenishment from the cassette uses matching start and end calls, and no cancel call exists
	 * in this class.
	 */
	public StartReplenishmentFromCassetteResponseType startRepFCOperation() throws RemoteException {
		StartReplenishmentFromCassetteRequestType objStartRepFCRequestType = new StartReplenishmentFromCassetteRequestType();
		objStartRepFCRequestType.setId(getId());
        objStartRepFCRequestType.setSeqNo(getSequenceNumber());
        StartReplenishmentFromCassetteRequest req = new StartReplenishmentFromCassetteRequest();
        req.setStartReplenishmentFromCassetteRequest(objStartRepFCRequestType);
        StartReplenishmentFromCassetteResponse res = fcc.startReplenishmentFromCassetteOperation(req);
        return res.getStartReplenishmentFromCassetteResponse();
	}

	public EndReplenishmentFromCassetteResponseType endRepFCOperation() throws RemoteException  {
		EndReplenishmentFromCassetteRequestType objEndRepFCRequestType = new EndReplenishmentFromCassetteRequestType();
		objEndRepFCRequestType.setId(getId());
        objEndRepFCRequestType.setSeqNo(getSequenceNumber());
        EndReplenishmentFromCassetteRequest req = new EndReplenishmentFromCassetteRequest();
        req.setEndReplenishmentFromCassetteRequest(objEndRepFCRequestType);
        EndReplenishmentFromCassetteResponse res = fcc.endReplenishmentFromCassetteOperation(req);
        return res.getEndReplenishmentFromCassetteResponse();
	}

	public void updateManualDepositTotalOperationAsync(long amount, CurrencyType[] currencyArray, BrueBoxServiceCallbackHandler callback) {
		UpdateManualDepositTotalRequestType objUpdateManualDepositTotalRequestType = new UpdateManualDepositTotalRequestType();
		objUpdateManualDepositTotalRequestType.setId(getId());
        objUpdateManualDepositTotalRequestType.setSeqNo(getSequenceNumber());
        // The long is sent as its decimal text with no scaling, unlike startChangeAsync, which
        // multiplies by 100.
        objUpdateManualDepositTotalRequestType.setAmount(String.valueOf(amount));
        objUpdateManualDepositTotalRequestType.setDepositCurrency(new DepositCurrencyType());
        objUpdateManualDepositTotalRequestType.getDepositCurrency().setCurrency(currencyArray);
        UpdateManualDepositTotalRequest req = new UpdateManualDepositTotalRequest();
        req.setUpdateManualDepositTotalRequest(objUpdateManualDepositTotalRequestType);
        try {
            fcc.startupdateManualDepositTotalOperation(req, callback);
        } catch (RemoteException ex) {
        	JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
	}

	/**
	 * Changes the timeout on the shared stub, affecting every later call on this instance.
	 */
	public void setTimeOutInMilliSeconds(int i){
	  fcc._getServiceClient().getOptions().setTimeOutInMilliSeconds(i);
	}


	/**
	 * The listener thread is created here but started only if the device accepts the registration
	 * with result 0; the returned thread may therefore never start, which callers can check with
	 * isAlive.
	 */
	public Thread registerEventHadler(final IUserInterface iu){
	 final Thread listener = new Thread(new EventHandleClass(iu));
	 eventListenerGlory = listener;
	 registerEvent(1,new BrueBoxServiceCallbackHandler(){
	 public void receiveResultregisterEventOperation(RegisterEventResponse result) {
		 RegisterEventResponseType response = result.getRegisterEventResponse();
         // Any non-zero result is only printed, so the listener stays unstarted and no error
         // reaches the caller.
         if (response.getResult().intValue() == 0) {
        	 // start the thread that listens for device events
        	 listener.start();

         } else {
        	System.out.println(" response.getResult().intValue() : "+response.getResult().intValue());
         }

         }

         });
	 return eventListenerGlory;

	}


	/**
	 * Builds the shared instance on first use from the running application's properties, found
	 * through BasicStorage; later calls return that same object whatever the setting is by then.
	 */
	public static FCCClient getFccInstance(){
		if (INSTANCE == null) {
			AppView m_App = (AppView) BasicStorage.getObject("APP_ROOT_INSTANCE");
			String gloryIp = m_App.getProperties().getProperty("module.glory.ip");
			INSTANCE = new FCCClient(gloryIp);
		}
       return INSTANCE;
	}

	/**
	 * Blocking counterpart of registerEvent that sends the same address and port; its response is
	 * discarded and failures only show a dialog.
	 */
	public void unRegisterEvent(){

		 String ipaddr = "192.168.1.1";
	    	try {

				ipaddr = eventAddress();
	        	System.out.println("ipaddr :"+ ipaddr);

	        	UnRegisterEventRequestType objRegisterRequest = new UnRegisterEventRequestType();
	    		objRegisterRequest.setId(getId());
	    		objRegisterRequest.setSeqNo(getSequenceNumber());
	    		objRegisterRequest.setUrl(ipaddr);
	    		objRegisterRequest.setPort(BigInteger.valueOf(55561));

	    		UnRegisterEventRequest req = new UnRegisterEventRequest();
	    		req.setUnRegisterEventRequest(objRegisterRequest);
	    		fcc.unRegisterEventOperation(req);

	    	} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
			}
	}

	/**
	 * Builds one DenominationType per element, in list order, from the cc, fv, rev and devid
	 * attributes and the Piece and Status child texts; an empty list gives an empty array.
	 */
	public DenominationType[] getCashDenomiArrayFromNodeListDenomi(List<Element> nodeListDenomi) throws NumberFormatException {
    	int nodeDenomiCnt = 0;
    	DenominationType[] cashDenomiArray = new DenominationType[nodeListDenomi.size()];
    	for ( Element nodeDenomi: nodeListDenomi) {
    		DenominationType cashDenomi = new DenominationType();
    		cashDenomi.setCc( nodeDenomi.getAttributeValue("cc") );
    		// A missing numeric attribute makes Long.parseLong throw NumberFormatException, which
    		// the method declares.
    		cashDenomi.setFv( BigInteger.valueOf( Long.parseLong( nodeDenomi.getAttributeValue("fv") ) ));
        	cashDenomi.setRev( BigInteger.valueOf( Long.parseLong( nodeDenomi.getAttributeValue("rev") ) ));
    		cashDenomi.setDevid( BigInteger.valueOf( Long.parseLong( nodeDenomi.getAttributeValue("devid") ) ));

    		// A missing Piece or Status child makes getChild return null, so getText throws a
    		// NullPointerException.
    		cashDenomi.setPiece( BigInteger.valueOf(  Long.parseLong( nodeDenomi.getChild("Piece").getText() ) ));
    		cashDenomi.setStatus( BigInteger.valueOf( Long.parseLong( nodeDenomi.getChild("Status").getText() )  ));
    		cashDenomiArray[nodeDenomiCnt] = cashDenomi;
    		nodeDenomiCnt++;
		}
    	return cashDenomiArray;
	}

}
