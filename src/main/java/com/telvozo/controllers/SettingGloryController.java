/*
 * Drives a settings screen for a cash device reached through FCCClient. It polls the device status
 * until the device is ready, then loads its inventory into note and coin fields and money totals.
 * Buttons and menus start replenishment, collection, lock and unlock, reset and power commands.
 * The IUserInterface callbacks let the device's event listener push inventory, status and counting
 * updates back into the screen. While an operation runs, exclusionProcessing disables the command
 * buttons, and clearInput re-enables them. init must run before any other call, because it fills
 * the field arrays and gloryIp; doEndListeningGlory ends the polling loops.
 */
package com.telvozo.controllers;

import com.valvidex.fcc.service.BrueBoxServiceCallbackHandler;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashUnitType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashUnitsType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CollectResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.DenominationType;
import com.valvidex.fcc.service.BrueBoxServiceStub.EndReplenishmentFromCassetteResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.EndReplenishmentFromEntranceResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.InventoryResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.InventoryResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.LockUnitResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.LockUnitResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.PowerControlResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RegisterEventResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.RegisterEventResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.ReplenishmentFromEntranceCancelResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyCollectionContainerType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyDenominationType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyInfosType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyMixStackerType;
import com.valvidex.fcc.service.BrueBoxServiceStub.ResetResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.StartReplenishmentFromCassetteResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.StartReplenishmentFromEntranceResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.StatusResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.UnLockUnitResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.UnLockUnitResponseType;
import com.valvidex.fcc.service.EventHandleClass;
import com.valvidex.fcc.service.FCCClient;
import com.valvidex.fcc.service.IUserInterface;
import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.LogToFile;

import fr.brivevio.glory.POSSimple.Recovery;

import java.math.BigInteger;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * Methods that touch JavaFX controls wrap their work in Platform.runLater, so they can be called
 * from the asynchronous service callbacks and from the event listener thread. The Swing dialogs
 * (JOptionPane) are opened directly from whichever thread runs the handler.
 */
public class SettingGloryController implements IUserInterface {

    /**
     * Application view whose properties decide, in init, whether the device module is on and which
     * address and login it uses.
     */
    private AppView app;
    Scene scene;
    SettingGloryController me;

    @FXML
    private ImageView glory_billet;
    @FXML
    private ImageView glory_coin;
    @FXML
    private ImageView coin_verro;
    @FXML
    private ImageView note_verro;
    /**
     * Coin count fields, in ascending face-value order to match the sorted denominations. The last
     * one, cofb, is overwritten by the coin cassette total in setInventory.
     */
    @FXML
    private TextField text_0_01;
    @FXML
    private TextField text_0_02;
    @FXML
    private TextField text_0_05;
    @FXML
    private TextField text_0_10;
    @FXML
    private TextField text_0_20;
    @FXML
    private TextField text_0_50;
    @FXML
    private TextField text_1;
    @FXML
    private TextField text_2;
    @FXML
    private TextField cofb;
    @FXML
    private Label label_0_01;
    @FXML
    private Label label_0_02;
    @FXML
    private Label label_0_05;
    @FXML
    private Label label_0_10;
    @FXML
    private Label label_0_20;
    @FXML
    private Label label_0_50;
    @FXML
    private Label label_1;
    @FXML
    private Label label_2;
    @FXML
    private Label cofbLabel;
    @FXML
    private Label label_5;
    @FXML
    private Label label_10;
    @FXML
    private Label label_20;
    @FXML
    private Label label_cst;
    /**
     * Note count fields, in ascending order; cst, the last note slot, receives the note cassette
     * total in setInventory.
     */
    @FXML
    private TextField text_5;
    @FXML
    private TextField text_10;
    @FXML
    private TextField text_20;
    @FXML
    private TextField cst;
    /**
     * Written only by setInventory: txtfond holds the coin plus note amount in the recyclers, and
     * texttotal adds both cassette sums to it.
     */
    @FXML
    private TextField txtfond;
    @FXML
    private TextField texttotal;
    /**
     * Eight of these buttons are switched together by exclusionProcessing; replenishEntranceButton
     * is not among them and is only switched when passed as its second argument.
     */
    @FXML
    private Button resetButton;
    @FXML
    private Button replenishCstButton;
    @FXML
    private Button replenishEntranceButton;
    @FXML
    private Button rebootButton;
    @FXML
    private Button stopButton;
    @FXML
    private Button lockRCButton;
    @FXML
    private Button lockRBButton;
    @FXML
    private Button collectExitButton;
    @FXML
    private Button collectCofbButton;
    /**
     * guidance shows the current device message; statusBillet and statusCoin are reached through
     * txtStatus by device id 1 and 2.
     */
    @FXML
    private Label guidance;
    @FXML
    private Label statusBillet;
    @FXML
    private Label statusCoin;

    /**
     * Each context menu is opened and closed by a click handler on its button, set up in init.
     */
    @FXML
    private ContextMenu actionMenuReplenishFromCst;
    @FXML
    private ContextMenu actionMenuReplenishFromEntrance;
    @FXML
    private ContextMenu actionMenuCollectCofb;
    @FXML
    private ContextMenu actionMenuCollectExit;
    /**
     * The start, end and cancel items are switched by repFromCst, repFromEntrance and
     * togleStartAndEND as a replenishment moves through its steps.
     */
    @FXML
    private MenuItem cancelRepFromCst;
    @FXML
    private MenuItem startRepFromCst;
    @FXML
    private MenuItem endRepFromCst;
    @FXML
    private MenuItem cancelRepFromEntrance;
    @FXML
    private MenuItem startRepFromEntrance;
    @FXML
    private MenuItem endRepFromEntrance;
    
    
    /**
     * Set back to false by initialise and set to true by doEndListeningGlory. Every status retry
     * loop checks it before it polls again, so setting it stops those loops at their next turn.
     */
    public boolean isClosed = false;

    /**
     * historique is not touched here; historyTab receives a WebView in initialise.
     */
    @FXML
    GridPane historique;

    @FXML
    Tab historyTab;

    /**
     * Created lazily by getFccInstance; all device calls go through this one client.
     */
    FCCClient fcc;
    /**
     * Recovery window, created in init with this controller and filled by showRecoveryScreen.
     */
    Recovery frmRecovery;

    /**
     * Indexed by a denomination's status value to colour its count field, so the status must be 0
     * to 4. For example, status 2 gives GREEN and status 0 gives RED.
     */
    private Color[] bkColors = new Color[]{Color.RED, Color.YELLOW, Color.GREEN, Color.WHITE, Color.BLUE};

    /**
     * The four arrays pair by index: label i describes value field i. The note pair holds 4
     * entries and the coin pair holds 9, which caps how many denominations can be shown.
     */
    TextField[] txtNoteValueObjArray;
    TextField[] txtCoinValueObjArray;
    Label[] txtCoinLabelObjArray;
    Label[] txtNoteLabelObjArray;
    /**
     * Index is device id minus one: 0 is the note status label, 1 is the coin status label.
     */
    Label[] txtStatus;

    /**
     * Flipped only after a successful lock or unlock reply. setStatus clears them when the device
     * reports idle, and the button style methods read them to pick the image.
     */
    boolean RBWUNLocked = false;
    boolean RCWUNLocked = false;

    Image image_lock;
    Image image_unlock;
    /**
     * Set to true when replenishment from cassette starts in repFromCst. It is cleared on every
     * failure, on cancel, by clearInput and by endRepFromCst, and is exposed through
     * getRepFCState.
     */
    private boolean repFC_state = false;
    /**
     * Built in init but started only after registerEvent succeeds; doEndListeningGlory interrupts
     * it and drops the reference.
     */
    Thread eventListener;

    /**
     * Verification info taken from a ready status reply. It is held until the next successful
     * inventory reply applies it, and is then cleared so it is applied once.
     */
    private RequireVerifyInfosType gobjVerify;
    /**
     * True until the first successful inventory reply. Until then a failed inventory reply asks
     * again; afterwards failures are left alone.
     */
    private boolean initial_state = true;
    /**
     * True only when the property module.glory equals yes; gloryIp and gloryLogin are read only in
     * that case.
     */
    private boolean modeCashGlory;
    /**
     * Device address used both to build the FCCClient and to build the address of the page shown
     * in the history tab.
     */
    private String gloryIp;
    private String gloryLogin;

    /**
     * get instance fcc service.
     *
     * @return fcc instance
     */
    public FCCClient getFccInstance() {
        // The client is built once, with gloryIp as it stands at the first call. If init has not
        // set the address yet, the client is built with null, and a later change to gloryIp does
        // not rebuild it.
        if (fcc == null) {
            fcc = new FCCClient(gloryIp);
        }
        return fcc;
    }

    /**
     * Wires the screen once the FXML fields are injected, and defers the device start-up to
     * initialise on the FX thread. The FXML fields must be injected before this runs, because the
     * arrays and menu handlers read them right away.
     */
    public void init(AppView app, Scene scene) throws BasicException, URISyntaxException {
        this.app = app;
        this.scene = scene;
        // Both lock images are loaded before loadImage, which sets image_unlock on the two lock
        // views. Loading them later would leave those views empty.
        this.image_lock = new Image(getClass().getResource("/com/telvozo/images/lock.png").toURI().toString());
        this.image_unlock = new Image(getClass().getResource("/com/telvozo/images/unlock.png").toURI().toString());
        loadImage();
        
        // The null test is redundant with the equals call, but either way only the exact value yes
        // turns the device mode on.
        if (this.app.getProperties().getProperty("module.glory") != null
                && "yes".equals(this.app.getProperties().getProperty("module.glory"))) {
            modeCashGlory = true;
            gloryIp = this.app.getProperties().getProperty("module.glory.ip");
            gloryLogin = this.app.getProperties().getProperty("module.glory.login");
            this.app.getProperties().getProperty("module.glory.password");
        } else {
            modeCashGlory = false;
        }
       
        frmRecovery = new Recovery(this);
        // The order in each array is the display order: ascending face value, then the cassette
        // slot last.
        this.txtNoteValueObjArray = new TextField[]{text_5, text_10, text_20, cst};

        this.txtCoinValueObjArray = new TextField[]{text_0_01, text_0_02, text_0_05, text_0_10, text_0_20, text_0_50, text_1, text_2, cofb};
        this.txtCoinLabelObjArray = new Label[]{label_0_01, label_0_02, label_0_05, label_0_10, label_0_20, label_0_50, label_1, label_2, cofbLabel};
        this.txtNoteLabelObjArray = new Label[]{label_5, label_10, label_20, label_cst};

        // The thread is only created here; starting it waits for a successful registerEvent reply
        // in initialise.
        this.eventListener = new Thread(new EventHandleClass(this));
        this.txtStatus = new Label[]{statusBillet, statusCoin};
        me = this;
        
        // Gives the menu at least the button's minimum width so that it lines up under the button.
        actionMenuReplenishFromCst.setStyle("-fx-min-width:" + replenishCstButton.getMinWidth() + ";");
        // A click toggles the menu: it opens below the button when hidden and hides it when shown.
        // The local me is the clicked button, shadowing the field of the same name.
        replenishCstButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                final Button me = (Button)event.getSource();
                if(!actionMenuReplenishFromCst.isShowing()) {
                    actionMenuReplenishFromCst.show(me, Side.BOTTOM, 0, 0);
                } else {
                    actionMenuReplenishFromCst.hide();
                }
            }
        });
        
        actionMenuCollectExit.setStyle("-fx-min-width:" + collectExitButton.getMinWidth() + ";");
        collectExitButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                final Button me = (Button)event.getSource();
                if(!actionMenuCollectExit.isShowing()) {
                    actionMenuCollectExit.show(me, Side.BOTTOM, 0, 0);
                } else {
                    actionMenuCollectExit.hide();
                }
            }
        });
        
        actionMenuCollectCofb.setStyle("-fx-min-width:" + collectCofbButton.getMinWidth() + ";");
        collectCofbButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                final Button me = (Button)event.getSource();
                if(!actionMenuCollectCofb.isShowing()) {
                    actionMenuCollectCofb.show(me, Side.BOTTOM, 0, 0);
                } else {
                    actionMenuCollectCofb.hide();
                }
            }
        });

       
        // initialise is queued rather than called directly, so the rest of the wiring finishes
        // first and the start-up runs on the FX thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                initialise();
            }
        });
        
    }

    /**
     * Initialize the device controller and query the status of the devices.
     *
     */
    public void initialise() {
       
        System.out.println("Hiiiiiiiiiiiiiiiiiiiiiiiiiiiiiii");
        // isClosed is reset so that the retry loops below keep polling. exclusionProcessing(false,
        // null) enables the command buttons while the check runs.
        SettingGloryController.this.setGuidance("V\u00e9rification du contr\u00f4leur de p\u00e9riph\u00e9rique...");
        isClosed = false;

        exclusionProcessing(false, null);

        // getStatus
        getFccInstance().getStatusAsync(new BrueBoxServiceCallbackHandler() {

            @Override
            public void receiveErrorgetStatus(Exception ex) {
                // On a connection error, the method shows a notice, waits one second and polls
                // again until isClosed is set. The sleep runs in the callback's thread.
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Connexion au Monnayeur a \u00e9chou\u00e9.", 4000, NPosition.BOTTOM_RIGHT);
                super.receiveErrorgetStatus(ex);
                SettingGloryController.this.setGuidance("Le contr\u00f4leur de p\u00e9riph\u00e9rique ne peut pas \u00eatre atteint. R\u00e9essayer...");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isClosed) {
                    getFccInstance().getStatusAsync(this);
                }
            }

            @Override
            public void receiveResultgetStatus(StatusResponse result) {
                // The guidance line is updated on every reply before the result and the status
                // code are checked.
                SettingGloryController.this.setGuidance(
                        SettingGloryController.this.getStatusString(result.getStatusResponse().getStatus().getCode().intValue()));
                // A non-zero result is retried after one second. With result 0 the status code
                // decides: code 1 means ready, codes 0 and 8 are polled again, and any other code
                // triggers a reset first. For example, code 5 leads to a reset, a one-second wait
                // and a new poll.
                if (result.getStatusResponse().getResult().intValue() == 0) {
                    if ((result.getStatusResponse().getStatus().getCode().intValue() > 1)
                            && (result.getStatusResponse().getStatus().getCode().intValue() != 8)) {
                        // The reset is sent with an empty handler, and the next poll does not wait
                        // for its reply, only for the one-second sleep.
                        getFccInstance().resetOperationAsync(new BrueBoxServiceCallbackHandler() {
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!isClosed) {
                            getFccInstance().getStatusAsync(this);
                        }

                    } else if (result.getStatusResponse().getStatus().getCode().intValue() != 1) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!isClosed) {
                            getFccInstance().getStatusAsync(this);
                        }
                    } else {
                        // Code 1: the verification info is kept for InventoryUpdatedEvent to
                        // apply, the inventory is requested, the buttons are enabled and the two
                        // device status labels are filled.
                        gobjVerify = result.getStatusResponse().getRequireVerifyInfos();
                        SettingGloryController.this.getFccInstance().updateInventory(new SettingGloryController.InventoryUpdatedEvent());
                        exclusionProcessing(false, null);
                        // devStatus entry 0 feeds status label 1 and entry 1 feeds label 2. Each
                        // st value is turned into text by getDevicePositionIDString.
                        setStatus(1,
                                getDevicePositionIDString(result.getStatusResponse().getStatus().getDevStatus()[0].getSt() + ""));
                        setStatus(2,
                                getDevicePositionIDString(result.getStatusResponse().getStatus().getDevStatus()[1].getSt() + ""));
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isClosed) {
                        getFccInstance().getStatusAsync(this);
                    }
                }
            }
        });

        // RegisterEventOperation
        final int jikkiMode = 1;

        // The event listener thread starts only when the registration result is 0; on any other
        // result it stays unstarted.
        getFccInstance().registerEvent(jikkiMode, new BrueBoxServiceCallbackHandler() {
            public void receiveResultregisterEventOperation(RegisterEventResponse result) {
                RegisterEventResponseType response = result.getRegisterEventResponse();
                if (response.getResult().intValue() == 0) {
                    eventListener.start();
                }
            }
        });

        // Puts a web view of the device's tool page into the history tab on the FX thread. The
        // address comes from gloryIp.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                //Create a Browser control
                WebView browser = new WebView();
                //Create an engine to the webview      
                WebEngine engine = browser.getEngine();
                
                historyTab.setContent(browser);

                engine.load("http://" + gloryIp + "/GlyTool/");

            }
        });

    }

    /**
     * load image begin
     */
    public void loadImage() {
        // Sets the two device pictures and starts both lock views on the unlocked image. A bad
        // resource address is logged, and in that case the lock views are not set.
        Image image_logo;
        try {
            image_logo = new Image(getClass().getResource("/com/telvozo/images/glory_billet.png").toURI().toString());
            this.glory_billet.setImage(image_logo);
            this.glory_coin.setImage(new Image(getClass().getResource("/com/telvozo/images/glory_coin.png").toURI().toString()));
            this.coin_verro.setImage(image_unlock);
            this.note_verro.setImage(image_unlock);
        } catch (URISyntaxException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }

    }

    /**
     * Can be called from any thread because the label update is queued on the FX thread. A message
     * containing repos also re-enables the command buttons.
     */
    @Override
    public void setGuidance(final String msg) {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                guidance.setText(msg);
                if (msg.contains("repos")) {
                    exclusionProcessing(false, null);
                }
            }
        });
    }

    @Override
    public void setDeposit(String amount) {
    }

    /**
     * Set status
     *
     * @param devid
     * @param msg
     */
    @Override
    public void setStatus(final int devid, final String msg) {
        // devid 1 writes statusBillet and devid 2 writes statusCoin; any other id is outside
        // txtStatus. An idle status message, matched without regard to case, clears a pending
        // unlocked flag and sets the matching lock view to the unlocked image.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                txtStatus[devid - 1].setText(msg);
                if (RBWUNLocked) {
                    if (msg.equalsIgnoreCase("StatusChange STATUS_IDLE")) {
                        note_verro.setImage(image_unlock);
                        RBWUNLocked = false;
                    }
                }
                if (RCWUNLocked) {
                    if (msg.equalsIgnoreCase("StatusChange STATUS_IDLE")) {
                        coin_verro.setImage(image_unlock);
                        RCWUNLocked = false;
                    }
                }
            }
        });

    }

    /**
     * Fills the recovery window with the error code, and with an HTML fragment whose image source
     * is the given text, then shows the window. The work is not moved to another thread.
     */
    @Override
    public void showRecoveryScreen(String errCode, String text) {
        frmRecovery.getLblErrorCode().setText(errCode);
        System.out.println(text);
        frmRecovery.getWebBrowser().setText("<html><image src='" + text + "' /></html>");
        frmRecovery.setVisible(true);
    }

    @Override
    public void setWarningLabel(int proc, String devid, String fv) {
    }

    /**
     * StartReplenishment FromCassette
     *
     */
    @Override
    public void startRepFC() {

        // Synchronous start with a retry on result 11. Retry counts 0, 1 and 2 each wait one
        // second and try again, so a fourth 11 reply, at count 3, shows the error. That makes at
        // most four calls. Result 0 or any other code ends the loop at once.
        int retry = 0;
        try {
            while (true) {
                repFC_state = false;
                StartReplenishmentFromCassetteResponseType res = getFccInstance().startRepFCOperation();
                if (res.getResult().intValue() == 0) {
                    setGuidance("IF Processing Replenishment");
                    break;
                } else if (res.getResult().intValue() == 11) {
                    if (retry >= 3) {
                        JOptionPane.showMessageDialog(null, "Start Replenishment From Cassette failed. " + res.getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    retry++;
                } else {
                    JOptionPane.showMessageDialog(null, "Start Replenishment From Cassette failed. " + res.getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
                    break;
                }
            }
            // The buttons are re-enabled after the loop whatever the result, but not when the call
            // throws RemoteException.
            exclusionProcessing(false, null);
        } catch (RemoteException e) {
            JOptionPane.showMessageDialog(null, e.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public boolean getRepFCState() {
        return repFC_state;
    }

    /**
     * Rebuilds an inventory reply from an event XML element. It reads the Id, SeqNo and User
     * children, then the Cash and CashUnits lists. Every numeric attribute or text goes through
     * Long.parseLong, so a missing or non-numeric value throws and no inventory is shown.
     */
    @Override
    public void setEventInventory(Element node) {
        InventoryResponseType inv = new InventoryResponseType();
        inv.setId(node.getChild("Id").getText());
        inv.setSeqNo(node.getChild("SeqNo").getText());
        inv.setUser(node.getChild("User").getText());

        // Each Cash element gives a CashType with its type and its Denomination children, read in
        // document order. An element with no Denomination children gives an empty array.
        List nodeListCash = node.getChildren("Cash");
        int nodeCashCnt = 0;
        CashType[] cashCashArray = new CashType[nodeListCash.size()];
        for (@SuppressWarnings("unchecked")
                Iterator<Element> cashIterator = nodeListCash.iterator(); cashIterator.hasNext();) {
            Element nodeCash = cashIterator.next();
            CashType cash = new CashType();
            cash.setType(BigInteger.valueOf(Long.parseLong(nodeCash.getAttributeValue("type"))));
            List nodeListDenomi = nodeCash.getChildren("Denomination");
            int nodeDenomiCnt = 0;
            DenominationType[] cashDenomiArray = new DenominationType[nodeListDenomi.size()];
            for (@SuppressWarnings("unchecked")
                    Iterator<Element> denomiIterator = nodeListDenomi.iterator(); denomiIterator.hasNext();) {
                Element nodeDenomi = denomiIterator.next();
                DenominationType cashDenomi = new DenominationType();
                // A denomination carries cc, fv, rev and devid as attributes, and Piece and Status
                // as child texts. The same mapping is repeated for the denominations inside each
                // cash unit below.
                cashDenomi.setCc(nodeDenomi.getAttributeValue("cc"));
                cashDenomi.setFv(BigInteger.valueOf(Long.parseLong(nodeDenomi.getAttributeValue("fv"))));
                cashDenomi.setRev(BigInteger.valueOf(Long.parseLong(nodeDenomi.getAttributeValue("rev"))));
                cashDenomi.setDevid(BigInteger.valueOf(Long.parseLong(nodeDenomi.getAttributeValue("devid"))));
                cashDenomi.setPiece(BigInteger.valueOf(Long.parseLong(nodeDenomi.getChild("Piece").getText())));
                cashDenomi.setStatus(BigInteger.valueOf(Long.parseLong(nodeDenomi.getChild("Status").getText())));
                cashDenomiArray[nodeDenomiCnt] = cashDenomi;
                nodeDenomiCnt++;
            }
            cash.setDenomination(cashDenomiArray);
            cashCashArray[nodeCashCnt] = cash;
            nodeCashCnt++;
        }
        inv.setCash(cashCashArray);

        // Each CashUnits element carries a devid. Its CashUnit children carry unitno, st, nf, ne
        // and max as attributes, and each has its own list of denominations.
        List nodeListUnits = node.getChildren("CashUnits");
        int nodeUnitsCnt = 0;
        CashUnitsType[] cashUnitsArray = new CashUnitsType[nodeListUnits.size()];
        for (@SuppressWarnings("unchecked")
                Iterator<Element> unitsIterator = nodeListUnits.iterator(); unitsIterator.hasNext();) {
            Element nodeUnits = unitsIterator.next();
            CashUnitsType cashUnits = new CashUnitsType();
            cashUnits.setDevid(BigInteger.valueOf(Long.parseLong(nodeUnits.getAttributeValue("devid"))));
            List nodeListUnit = nodeUnits.getChildren("CashUnit");
            int nodeUnitCnt = 0;
            CashUnitType[] cashUnitArray = new CashUnitType[nodeListUnit.size()];
            for (@SuppressWarnings("unchecked")
                    Iterator<Element> unitIterator = nodeListUnit.iterator(); unitIterator.hasNext();) {
                Element nodeUnit = unitIterator.next();
                CashUnitType cashUnit = new CashUnitType();
                cashUnit.setUnitno(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("unitno"))));

                cashUnit.setSt(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("st"))));
                cashUnit.setNf(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("nf"))));
                cashUnit.setNe(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("ne"))));
                cashUnit.setMax(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("max"))));
                List nodeListDenomi = nodeUnit.getChildren("Denomination");
                int nodeDenomiCnt = 0;
                DenominationType[] cashDenomiArray = new DenominationType[nodeListDenomi.size()];
                for (@SuppressWarnings("unchecked")
                        Iterator<Element> denomiIterator = nodeListDenomi.iterator(); denomiIterator.hasNext();) {
                    Element nodeDenomi = denomiIterator.next();
                    DenominationType cashDenomi = new DenominationType();
                    cashDenomi.setCc(nodeDenomi.getAttributeValue("cc"));
                    cashDenomi.setFv(BigInteger.valueOf(Long.parseLong(nodeDenomi.getAttributeValue("fv"))));
                    cashDenomi.setRev(BigInteger.valueOf(Long.parseLong(nodeDenomi.getAttributeValue("rev"))));
                    cashDenomi.setDevid(BigInteger.valueOf(Long.parseLong(nodeDenomi.getAttributeValue("devid"))));
                    cashDenomi.setPiece(BigInteger.valueOf(Long.parseLong(nodeDenomi.getChild("Piece").getText())));
                    cashDenomi.setStatus(BigInteger.valueOf(Long.parseLong(nodeDenomi.getChild("Status").getText())));
                    cashDenomiArray[nodeDenomiCnt] = cashDenomi;
                    nodeDenomiCnt++;
                }
                cashUnit.setDenomination(cashDenomiArray);
                cashUnitArray[nodeUnitCnt] = cashUnit;
                nodeUnitCnt++;
            }
            cashUnits.setCashUnit(cashUnitArray);
            cashUnitsArray[nodeUnitsCnt] = cashUnits;
            nodeUnitsCnt++;
        }
        inv.setCashUnits(cashUnitsArray);

        // Hands the rebuilt reply to the same display code that the inventory service reply uses.
        setInventory(inv);
    }

    /**
     * Runs on the FX thread. It fills the per-denomination fields from Cash type 4, then the
     * cassette slots from the cash units, then writes the two totals. Amounts are face values
     * divided by 100; for example, fv 2000 shows as 20 in the label.
     */
    private void setInventory(final InventoryResponseType inv) {

        Platform.runLater(new Runnable() {

            @Override
            public void run() {

                int i;
                int noteId = 0, coinId = 0;
                int colNoteSum = 0;
                double sommeCst = 0;
                double fondCaisseNote = 0;
                double fondCaisseCoin = 0;
                double sommeCoinCst = 0;
                int colCoinSum = 0;
                double fValue;
                // Only Cash entries of type 4 are shown, and only when they hold more than one
                // denomination. A single-denomination list leaves the fields as they were.
                for (i = 0; i < inv.getCash().length; i++) {
                    if (inv.getCash()[i].getType().intValue() == 4) {
                        DenominationType[] denominations = inv.getCash()[i].getDenomination();
                        // After sorting, the lowest face value comes first, so the slots fill in
                        // ascending order. Device 1 entries fill note slots and device 2 entries
                        // fill coin slots.
                        sortDenomination(denominations);
                        if (denominations.length > 1) {
                            for (int j = 0; j < denominations.length; j++) {
                                if (denominations[j].getDevid().intValue() == 1) {
                                    // Once the note slots are full, break leaves the whole
                                    // denomination loop, so any later coin entries in that list
                                    // are skipped as well; the coin branch below does the same.
                                    if (noteId < txtNoteValueObjArray.length) {
                                        fValue = denominations[j].getFv().doubleValue();
                                        fValue = fValue / 100;
                                        txtNoteLabelObjArray[noteId].setText(decimalFormat.format(fValue) + "\u20ac");
                                        txtNoteLabelObjArray[noteId].setVisible(true);
                                        txtNoteValueObjArray[noteId].setText(denominations[j].getPiece().toString());
                                        txtNoteValueObjArray[noteId].setVisible(true);
                                        txtNoteValueObjArray[noteId].setBackground(new Background(new BackgroundFill(bkColors[denominations[j].getStatus().intValue()], CornerRadii.EMPTY, Insets.EMPTY)));
                                        // The note total reads the count back from the field just
                                        // written. For example, 3 notes of fv 2000 add 3 × 20 =
                                        // 60.
                                        fondCaisseNote = fondCaisseNote + Double.valueOf(txtNoteValueObjArray[noteId].getText()) * fValue;
                                        noteId++;
                                    } else {
                                        break;
                                    }
                                } else if (denominations[j].getDevid().intValue() == 2) {
                                    if (coinId < txtCoinValueObjArray.length) {
                                        fValue = denominations[j].getFv().doubleValue();
                                        fValue = fValue / 100;
                                        txtCoinLabelObjArray[coinId].setText(decimalFormat.format(fValue) + "\u20ac");
                                        txtCoinLabelObjArray[coinId].setVisible(true);
                                        txtCoinValueObjArray[coinId].setText(denominations[j].getPiece().toString());
                                        System.out.println("_____ j:" + j + "____fValue :" + decimalFormat.format(fValue) + "_______piece" + denominations[j].getPiece().toString());
                                        txtCoinValueObjArray[coinId].setVisible(true);
                                        txtCoinValueObjArray[coinId].setBackground(new Background(new BackgroundFill(bkColors[denominations[j].getStatus().intValue()], CornerRadii.EMPTY, Insets.EMPTY)));

                                        // The coin total uses the piece count from the reply
                                        // directly. For example, 5 coins of fv 50 add 5 × 0.5 =
                                        // 2.5.
                                        fondCaisseCoin = fondCaisseCoin + Double.valueOf(denominations[j].getPiece().toString()) * fValue;
                                        coinId++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }

                // The cash-unit pass sums fixed unit numbers into cassette values. The results
                // overwrite the last note slot and the last coin slot, even if a denomination was
                // placed there above.
                CashUnitsType[] cashUnits = inv.getCashUnits();
                CashUnitType[] cashUnit;
                if (cashUnits != null) {
                    for (i = 0; i < cashUnits.length; i++) {
                        cashUnit = cashUnits[i].getCashUnit();
                        if (cashUnits[i].getDevid().intValue() == 1) { // 1:RBW
                            for (int j = 0; j < cashUnit.length; j++) {
                                int unitno = cashUnit[j].getUnitno().intValue();

                                // For device 1, only units 4056 to 4060 count. Each adds piece ×
                                // fv / 100; for example, 10 pieces of fv 2000 add 200.
                                if ((unitno == 4056) ||
                                        (unitno == 4057) ||
                                        (unitno == 4058) ||
                                        (unitno == 4059) ||
                                        (unitno == 4060)) {
                                    DenominationType[] denominations = cashUnit[j].getDenomination();
                                    for (int k = 0; k < denominations.length; k++) {
                                        colNoteSum = colNoteSum + denominations[k].getPiece().intValue();
                                        sommeCst = sommeCst + denominations[k].getPiece().intValue() * denominations[k].getFv().doubleValue() / 100;
                                    }
                                }
                            }
                            // The sum is written with plain double concatenation, so 200 appears
                            // as 200.0€ rather than through decimalFormat.
                            txtNoteValueObjArray[txtNoteValueObjArray.length - 1].setText(sommeCst + "\u20ac");
                            txtNoteValueObjArray[txtNoteValueObjArray.length - 1].setVisible(true);
                        } else if (cashUnits[i].getDevid().intValue() == 2) { // 2:RCW
                            for (int j = 0; j < cashUnit.length; j++) {
                                int unitno = cashUnit[j].getUnitno().intValue();
                                // For device 2, only unit 4084 counts toward the coin cassette
                                // value. Denominations may be null here and are then skipped.
                                if (unitno == 4084) {
                                    DenominationType[] denominations = cashUnit[j].getDenomination();
                                    if (denominations != null) {
                                        for (int k = 0; k < denominations.length; k++) {
                                            colCoinSum = colCoinSum + denominations[k].getPiece().intValue();
                                            sommeCoinCst = sommeCoinCst + denominations[k].getPiece()
                                                    .intValue()
                                                    * denominations[k].getFv().doubleValue() / 100;
                                        }
                                    }

                                }

                            }

                            txtCoinLabelObjArray[txtCoinLabelObjArray.length - 1].setText("La cassette pi\u00e8ce");
                            txtCoinLabelObjArray[txtCoinLabelObjArray.length - 1].setVisible(true);
                            txtCoinValueObjArray[txtCoinValueObjArray.length - 1].setText(sommeCoinCst + "\u20ac");
                            txtCoinValueObjArray[txtCoinValueObjArray.length - 1].setVisible(true);
                            // The slot just before cofb (index 7 in both coin arrays) shows a MIX
                            // count when its field is empty or when its label passes the MIX test.
                            // The count is the pieces of unit 4165, not a money value.
                            if ((txtCoinValueObjArray[txtCoinLabelObjArray.length - 2].getText().isEmpty())
                                    || (txtCoinLabelObjArray[txtCoinLabelObjArray.length - 2].getText() == "MIX")) {
                                // The counter is reset here, so the MIX count holds only unit 4165
                                // and not the unit 4084 pieces counted above.
                                colCoinSum = 0;
                                for (int j = 0; j < cashUnit.length; j++) {
                                    int unitno = cashUnit[j].getUnitno().intValue();
                                    if (unitno == 4165) {
                                        DenominationType[] denominations = cashUnit[j].getDenomination();
                                        if (denominations != null) {
                                            for (int k = 0; k < denominations.length; k++) {
                                                colCoinSum = colCoinSum + denominations[k].getPiece().intValue();
                                            }
                                        }
                                    }

                                }
                                txtCoinLabelObjArray[txtCoinLabelObjArray.length - 2].setText("MIX");
                                txtCoinLabelObjArray[txtCoinLabelObjArray.length - 2].setVisible(true);
                                txtCoinValueObjArray[txtCoinValueObjArray.length - 2].setText(Integer.toString(colCoinSum));
                                txtCoinValueObjArray[txtCoinValueObjArray.length - 2].setVisible(true);

                            }
                        }
                    }
                }
                // Both doubles are added before the euro sign is appended. For example, coins 12.5
                // and notes 60 give 72.5€, and cassettes of 200 and 0 make texttotal 272.5€.
                txtfond.setText(fondCaisseCoin + fondCaisseNote + "\u20ac");
                texttotal.setText(fondCaisseCoin + fondCaisseNote + (sommeCoinCst + sommeCst) + "\u20ac");
                System.out.println("fondCaisseCoin = " + fondCaisseCoin);
                System.out.println("fondCaisseNote = " + fondCaisseNote);
            }
        });
    }

    public Recovery getFrmRecovery() {
        return frmRecovery;
    }

    public void setFrmRecovery(Recovery frmRecovery) {
        this.frmRecovery = frmRecovery;
    }

    /**
     * Inventory reply handler shared by initialise and getAsyncStatus. It reads the controller's
     * initial_state and gobjVerify fields.
     */
    class InventoryUpdatedEvent extends BrueBoxServiceCallbackHandler {

        /**
         * On result 0, the first success also releases the buttons through clearInput. The
         * inventory is then shown, and any pending verification info is applied once. A failed
         * reply is re-requested only while no success has yet been seen.
         */
        public void receiveResultinventoryOperation(InventoryResponse result) {
            InventoryResponseType response = result.getInventoryResponse();
            if (response.getResult().intValue() == 0) {
                if (initial_state) {
                    initial_state = false;
                    clearInput();
                }
                System.out.println("clsBrueBoxService_InventoryOperationCompleted");
                setInventory(response);
                if (gobjVerify != null) {
                    setVerifyInfo(gobjVerify);
                    gobjVerify = null;
                }
            } else {
                if (initial_state) {
                    getFccInstance().updateInventory(this);
                }
            }
        }

    }

    /**
     * Clears the warning slots first, then raises a warning for each entry whose val is 1. Proc 1
     * is raised per face value of a denomination, proc 2 per collection container and proc 5 per
     * mix stacker. Each of the three info blocks must be present, because their getters are called
     * without a null test.
     */
    private void setVerifyInfo(RequireVerifyInfosType objVerify) {
        int i;
        String devid;
        String val;
        String fv;
        setWarningLabel(3, String.valueOf(1), "");
        setWarningLabel(3, String.valueOf(2), "");
        setWarningLabel(4, String.valueOf(1), "");
        setWarningLabel(4, String.valueOf(2), "");
        setWarningLabel(6, String.valueOf(2), "");

        RequireVerifyDenominationType[] objVerifyDenomi = objVerify.getRequireVerifyDenominationInfos().getRequireVerifyDenomination();
        if (objVerifyDenomi != null) {
            for (i = 0; i <= objVerifyDenomi.length - 1; i++) {
                devid = objVerifyDenomi[i].getDevid().toString();
                val = objVerifyDenomi[i].getVal().toString();
                CashType objCash = objVerifyDenomi[i].getCash();
                // val is parsed from its string form, so only the value 1 raises a warning. A
                // flagged entry without cash raises nothing.
                if (Integer.parseInt(val) == 1) {
                    if (objCash != null) {
                        DenominationType[] objDenomi = objCash.getDenomination();
                        for (int j = 0; j <= objDenomi.length - 1; j++) {
                            fv = objDenomi[j].getFv().toString();
                            setWarningLabel(1, devid, fv);
                        }
                    }
                }
            }
        }

        RequireVerifyCollectionContainerType[] objVerifyContainer = objVerify.getRequireVerifyCollectionContainerInfos().getRequireVerifyCollectionContainer();
        if (objVerifyContainer != null) {
            for (i = 0; i <= objVerifyContainer.length - 1; i++) {
                devid = objVerifyContainer[i].getDevid().toString();
                val = objVerifyContainer[i].getVal().toString();
                if (Integer.parseInt(val) == 1) {
                    setWarningLabel(2, devid, "");
                }
            }
        }

        RequireVerifyMixStackerType[] objVerifyMix = objVerify.getRequireVerifyMixStackerInfos().getRequireVerifyMixStacker();
        if (objVerifyMix != null) {
            for (i = 0; i <= objVerifyMix.length - 1; i++) {
                devid = objVerifyMix[i].getDevid().toString();
                val = objVerifyMix[i].getVal().toString();
                if (Integer.parseInt(val) == 1) {
                    setWarningLabel(5, devid, "");
                }
            }
        }
    }

    /**
     * Sorts in place by face value, ascending. The comparator subtracts the int values: for fv 500
     * against fv 1000 it gives -500, so 500 comes first.
     */
    public void sortDenomination(DenominationType[] denominations) {
        Arrays.sort(denominations, (d1, d2) -> (d1.getFv().intValue() - d2.getFv().intValue()));
    }

    /**
     * Turn Off
     */
    public void stop() {
        // Synchronous power call with argument 0; result 0 is reported as success and any other
        // result as failure.
        try {
            PowerControlResponseType res = getFccInstance().powerControlOperation(0);
            if (res.getResult().intValue() == 0) {
                JOptionPane.showMessageDialog(null, "Turn Off succeeded. ", "", JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(null, "Turn Off could not be achieved.", "", JOptionPane.ERROR_MESSAGE);
            }
        } catch (RemoteException e) {
            JOptionPane.showMessageDialog(null, e.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reboot
     */
    public void reboot() {
        // Same call as stop but with argument 1, reported as reboot.
        try {
            PowerControlResponseType res = getFccInstance().powerControlOperation(1);
            if (res.getResult().intValue() == 0) {
                JOptionPane.showMessageDialog(null, "Reboot succeeded.", "", JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(null, "Reboot could not be achieved.", "", JOptionPane.ERROR_MESSAGE);
            }
        } catch (RemoteException e) {
            JOptionPane.showMessageDialog(null, e.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Stop the status polling and the event listener.
     */
    public void doEndListeningGlory(){
        // isClosed stops every status retry loop at its next check. The listener thread is
        // interrupted and its reference dropped, so a later initialise has no thread to start.
        System.out.println("good bye glory");
        this.isClosed = true;
        if (this.eventListener != null) {
            this.eventListener.interrupt();
            this.eventListener = null;
        }
    }
    
    /**
     * Reset
     */
    public void reset() {
        // Asynchronous reset. A reply updates the guidance from its status code, and an error
        // falls back to the getAsyncStatus polling loop.
        setGuidance("R\u00e9initialisation en cours ...");
        getFccInstance().resetOperationAsync(new BrueBoxServiceCallbackHandler() {
            public void receiveResultresetOperation(ResetResponse result) {
                SettingGloryController.this.setGuidance(SettingGloryController.this.getStatusString(result.getResetResponse().getStatus().getCode().intValue()));
            }

            public void receiveErrorresetOperation(Exception e) {
                getAsyncStatus();
            }
        });
    }

    /**
     * Get Status Asynchron.
     */
    public void getAsyncStatus() {
        // Same polling rules as initialise: code 1 is ready, codes 0 and 8 are polled again, other
        // codes are reset first, and a non-zero result is retried after one second. Unlike
        // initialise, a ready status only fetches the inventory; it does not re-enable buttons or
        // update the status labels.
        getFccInstance().getStatusAsync(new BrueBoxServiceCallbackHandler() {
            public void receiveResultgetStatus(StatusResponse result) {
                SettingGloryController.this.setGuidance(SettingGloryController.this.getStatusString(result.getStatusResponse().getStatus().getCode().intValue()));
                System.out.println("Result:" + result.getStatusResponse().getResult().intValue());
                if (result.getStatusResponse().getResult().intValue() == 0) {
                    if ((result.getStatusResponse().getStatus().getCode().intValue() > 1)
                            && (result.getStatusResponse().getStatus().getCode().intValue() != 8)) {
                        System.out.println("Try Reset");
                        getFccInstance().resetOperationAsync(new BrueBoxServiceCallbackHandler() {
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!isClosed) {
                            getFccInstance().getStatusAsync(this);
                        }

                    } else if (result.getStatusResponse().getStatus().getCode().intValue() != 1) {
                        System.out.println("Get Status again.");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!isClosed) {
                            getFccInstance().getStatusAsync(this);
                        }
                    } else {

                        gobjVerify = result.getStatusResponse().getRequireVerifyInfos();
                        getFccInstance().updateInventory(new SettingGloryController.InventoryUpdatedEvent());

                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isClosed) {
                        getFccInstance().getStatusAsync(this);
                    }
                }
            }

            // On a connection error, it retries every second until doEndListeningGlory sets
            // isClosed.
            public void receiveErrorgetStatus(Exception ex) {
                ex.printStackTrace();
                super.receiveErrorgetStatus(ex);
                SettingGloryController.this.setGuidance("Device controller cannot be reached. Retrying...");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isClosed) {
                    getFccInstance().getStatusAsync(this);
                }
            }
        });
    }

    /**
     * Asynchronous toggle for device 1, chosen by the current flag. A successful lock also calls
     * clearInput. Both branches flip the flag only on result 0 and then refresh the lock image.
     */
    public void lockUnlockRBW() {
        if (RBWUNLocked) {
            getFccInstance().lockUnitOperationAsync(new BrueBoxServiceCallbackHandler() {

                public void receiveResultlockUnitOperation(LockUnitResponse result) {
                    if (result.getLockUnitResponse().getResult().intValue() != 0) {
                        JOptionPane.showMessageDialog(null,
                                "LockUnit failed. " + result.getLockUnitResponse()
                                .getResult().intValue(), "",
                                JOptionPane.ERROR_MESSAGE);
                    } else {
                        clearInput();
                        RBWUNLocked = !RBWUNLocked;
                        setLockUnlockRbwButtonStyle();
                    }
                }

                @Override
                public void receiveErrorlockUnitOperation(Exception ex) {
                    JOptionPane.showMessageDialog(null, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);

                }

            });
        } else {
            getFccInstance().unlockUnitOperationAsync(new BrueBoxServiceCallbackHandler() {
                @Override
                public void receiveErrorunLockUnitOperation(Exception ex) {
                    // A failed unlock clears repFC_state, the same way repFromCst does.
                    repFC_state = false;
                    JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);

                }

                @Override
                public void receiveResultunLockUnitOperation(UnLockUnitResponse result) {
                    if (result.getUnLockUnitResponse().getResult().intValue() != 0) {
                        repFC_state = false;
                        JOptionPane.showMessageDialog(null,
                                "UnlockUnit failed. "
                                + result.getUnLockUnitResponse()
                                .getResult());
                    } else {

                        System.out.println("UnlockUnit success");
                        RBWUNLocked = !RBWUNLocked;
                        setLockUnlockRbwButtonStyle();

                    }
                }

            });
        }

        // The status refresh starts right away, in parallel with the lock or unlock request,
        // rather than after its reply.
        getAsyncStatus();
    }

    /**
     * Synchronous toggle for unit 2, chosen by the current flag. The flag flips only on result 0,
     * and a non-zero result triggers a status refresh.
     */
    public void lockUnlockRCW() {
        System.out.println("_________lockUnlockRCW");
        if (RCWUNLocked) {
            try {
                LockUnitResponseType res = getFccInstance().lockUnitOperation(2);
                if (res.getResult().intValue() != 0) {
                    JOptionPane.showMessageDialog(null, "LockUnit failed. " + res.getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
                    getAsyncStatus();
                } else {
                    RCWUNLocked = !RCWUNLocked;
                }
            } catch (RemoteException e) {
                JOptionPane.showMessageDialog(null, e.toString(), "", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            try {
                UnLockUnitResponseType res = getFccInstance().unLockUnitOperation(2);
                if (res.getResult().intValue() != 0) {
                    JOptionPane.showMessageDialog(null, "UnlockUnit failed. " + res.getResult()
                            .intValue(), "", JOptionPane.ERROR_MESSAGE);
                    getAsyncStatus();
                } else {
                    RCWUNLocked = !RCWUNLocked;
                }
            } catch (RemoteException e) {
                JOptionPane.showMessageDialog(null, e.toString(), "", JOptionPane.ERROR_MESSAGE);
            }
        }
        // The image is refreshed in every path, including after an exception, so it always follows
        // the flag as it now stands.
        setLockUnlockRcwButtonStyle();
    }

    /**
     * The lock image is shown while RBWUNLocked is true and the unlock image otherwise;
     * setLockUnlockRcwButtonStyle does the same for coins.
     */
    public void setLockUnlockRbwButtonStyle() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (RBWUNLocked) {
                    note_verro.setImage(image_lock);
                } else {
                    note_verro.setImage(image_unlock);
                }
            }
        });

    }

    public void setLockUnlockRcwButtonStyle() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (RCWUNLocked) {
                    coin_verro.setImage(image_lock);
                } else {
                    coin_verro.setImage(image_unlock);
                }
            }
        });

    }

    /**
     * The id text is parsed with Integer.valueOf and looked up in the client's DEVICES_STATUS map,
     * so a non-numeric id throws NumberFormatException.
     */
    public String getDevicePositionIDString(String strID) {
        String strRet = "";
        strRet = getFccInstance().DEVICES_STATUS.get(Integer.valueOf(strID));
        return strRet;
    }

    /**
     * Start Replenishment From Cassette.
     */
    public void repFromCst() {
        // repFC_state is raised before the unlock request, and any failure lowers it again. On
        // success the FX thread locks the other buttons, keeps the cassette button usable and
        // enables the end and cancel items.
        this.repFC_state = true;
        getFccInstance().unlockUnitOperationAsync(new BrueBoxServiceCallbackHandler() {

            @Override
            public void receiveErrorunLockUnitOperation(Exception ex) {
                SettingGloryController.this.repFC_state = false;
                // On an error the buttons are locked as in the success path, while repFC_state is
                // cleared.
                exclusionProcessing(true, replenishCstButton);

                JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
            }

            @Override
            public void receiveResultunLockUnitOperation(UnLockUnitResponse result) {

                if (result.getUnLockUnitResponse().getResult().intValue() != 0) {
                    SettingGloryController.this.repFC_state = false;
                    JOptionPane.showMessageDialog(null, "UnlockUnit failed. " + result.getUnLockUnitResponse().getResult());
                } else {
                    Platform.runLater(() -> {
                        exclusionProcessing(true, replenishCstButton);
                        endRepFromCst.setDisable(false);
                        cancelRepFromCst.setDisable(false);
                    });
                }
            }

        });
    }

    /**
     * Start Replenishment From Entrance.
     */
    public void repFromEntrance() {
        // The buttons and menu items are switched before the synchronous start, so they stay
        // switched when a RemoteException occurs. A non-zero result releases them again through
        // clearInput.
        exclusionProcessing(true, replenishEntranceButton);
        endRepFromEntrance.setDisable(false);
        cancelRepFromEntrance.setDisable(false);
        setGuidance("Processing Replenishment From Entrance ");
        try {
            StartReplenishmentFromEntranceResponseType res = getFccInstance().startRepFEOperation();
            if (res.getResult().intValue() != 0) {
                JOptionPane.showMessageDialog(null, "Start Replenishment From Entrance failed. " + res.getResult().intValue());
                clearInput();
                setGuidance("");
            }
        } catch (RemoteException e) {
            JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * End Replenishment From Cassette.
     */
    public void endRepFromCst() {
        // Result 0 and results 32, 33 and 34 are all treated as finished and show the counted
        // cash. Results 32 to 34 also show an error and set the menu back to allow a new start.
        // Any other result only shows an error. The buttons are re-enabled in all non-exception
        // paths.
        String str = "";
        try {
            EndReplenishmentFromCassetteResponseType res = getFccInstance().endRepFCOperation();
            if ((res.getResult().intValue() != 0)
                    && (res.getResult().intValue() != 32)
                    && (res.getResult().intValue() != 33)
                    && (res.getResult().intValue() != 34)) {
                togleStartAndEND(true);
                JOptionPane.showMessageDialog(null, "End Replenishment From Cassette failed. " + res.getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
            } else {
                // togleStartAndEND(false) disables start and enables end and cancel, and
                // togleStartAndEND(true) does the reverse. A result 0 therefore ends with start
                // disabled.
                togleStartAndEND(false);
                if ((res.getResult().intValue() == 32)
                        || (res.getResult().intValue() == 33)
                        || (res.getResult().intValue() == 34)) {
                    togleStartAndEND(true);
                    JOptionPane.showMessageDialog(null, "End Replenishment From Cassette failed. " + res.getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
                }

                // Each denomination becomes one line: the device tag, the face value divided by
                // 100 formatted by decimalFormat, a colon and the piece count. For example, devid
                // 1, fv 2000 and 3 pieces give RBW, then 20 in that format, then :3.
                if (res.getCash().getDenomination() != null) {
                    for (int i = 0; i < res.getCash().getDenomination().length; i++) {
                        if (res.getCash().getDenomination()[i].getDevid().intValue() == 1) {
                            str = str + "RBW ";
                        } else if (res.getCash().getDenomination()[i].getDevid().intValue() == 2) {
                            str = str + "RCW ";
                        }
                        str = str + decimalFormat.format(res.getCash().getDenomination()[i].getFv().doubleValue() / 100) + ":" + res.getCash().getDenomination()[i].getPiece().intValue() + "\n";
                    }
                    JOptionPane.showMessageDialog(null, str);
                }

                setGuidance("");
                repFC_state = false;

            }

            exclusionProcessing(false, null);

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * End Replenishment From Entrance.
     */
    public void endRepFromEntrance() {
        // Only result 0 counts as success. It lists the counted denominations in the same line
        // format as endRepFromCst, then releases the buttons through clearInput and clears the
        // guidance.
        String str = "";
        try {
            EndReplenishmentFromEntranceResponseType res = getFccInstance().endRepFEOperation();
            if (res.getResult().intValue() != 0) {
                JOptionPane.showMessageDialog(null, "End Replenishment failed. " + res.getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
            } else {
                if (res.getCash().getDenomination() != null) {
                    for (int i = 0; i < res.getCash().getDenomination().length; i++) {
                        if (res.getCash().getDenomination()[i].getDevid().intValue() == 1) {
                            str = str + "RBW ";
                        } else if (res.getCash().getDenomination()[i].getDevid().intValue() == 2) {
                            str = str + "RCW ";
                        }
                        str = str + decimalFormat.format(res.getCash().getDenomination()[i].getFv().doubleValue() / 100) + ":" + res.getCash().getDenomination()[i].getPiece().intValue() + "\n";
                    }
                    JOptionPane.showMessageDialog(null, str);
                }
                clearInput();
                setGuidance("");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The start item is enabled exactly when end and cancel are disabled, and the other way round.
     */
    private void togleStartAndEND(boolean enabled) {
        this.startRepFromCst.setDisable(!enabled);
        this.endRepFromCst.setDisable(enabled);
        this.cancelRepFromCst.setDisable(enabled);
    }

    /**
     * Cancel Replenishment From Cassette.
     */
    public void cancelRepFromCst() {
        // repFC_state is cleared before the asynchronous lock request, so it reads false even if
        // the lock then fails. Only a successful lock calls clearInput.
        repFC_state = false;
        getFccInstance().lockUnitOperationAsync(new BrueBoxServiceCallbackHandler() {

            @Override
            public void receiveErrorlockUnitOperation(Exception ex) {
                JOptionPane.showMessageDialog(null, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);

            }

            @Override
            public void receiveResultlockUnitOperation(LockUnitResponse result) {
                if (result.getLockUnitResponse().getResult().intValue() != 0) {
                    JOptionPane.showMessageDialog(null, "LockUnit failed. " + result.getLockUnitResponse()
                            .getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
                } else {
                    clearInput();
                }
            }

        });
    }

    /**
     * Results 0 and 10 both count as cancelled and release the buttons; any other result shows an
     * error and leaves them as they were.
     */
    public void cancelRepFromEntrance() {
        try {
            ReplenishmentFromEntranceCancelResponseType res = getFccInstance().cancelRepFEOperation();
            if ((res.getResult().intValue() != 0) && (res.getResult().intValue() != 10)) {
                JOptionPane.showMessageDialog(null, "Cancel Replenishment failed. " + res.getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
            } else {
                clearInput();
                setGuidance("");
            }
        } catch (RemoteException e) {
            JOptionPane.showMessageDialog(null, e.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * With enabled true, the eight command buttons are disabled and b, if given, stays usable.
     * With false, the eight are enabled and b, if given, is disabled.
     */
    private void exclusionProcessing(boolean enabled, final Button b) {
        // also called from the device's answers and events: the buttons change on the FX thread
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> exclusionProcessing(enabled, b));
            return;
        }
        resetButton.setDisable(enabled);
        replenishCstButton.setDisable(enabled);
        rebootButton.setDisable(enabled);
        stopButton.setDisable(enabled);
        lockRCButton.setDisable(enabled);
        lockRBButton.setDisable(enabled);
        collectExitButton.setDisable(enabled);
        collectCofbButton.setDisable(enabled);
        if (b != null) {
            b.setDisable(!enabled);
        }
    }

    /**
     * Ends an operation: it advances the client's sequence number, re-enables the command buttons
     * and clears repFC_state. Every successful end, cancel and collect path calls it.
     */
    private void clearInput() {
        getFccInstance().addSequenceNumber();
        exclusionProcessing(false, null);
        repFC_state = false;
    }

    /**
     * Collect All Money from Exit
     */
    public void collectExitAll() {
        // The buttons are locked before the asynchronous collect, with argument 1, and only a
        // result of 0 or 12 releases them through clearInput. An error or any other result leaves
        // them locked.
        try {
            exclusionProcessing(true, null);
            getFccInstance().collectAll(1, new BrueBoxServiceCallbackHandler() {
                @Override
                public void receiveErrorcollectOperation(Exception ex) {
                    JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
                }

                @Override
                public void receiveResultcollectOperation(CollectResponse result) {

                    if ((result.getCollectResponse().getResult().intValue() != 0)
                            && (result.getCollectResponse().getResult().intValue() != 12)) {
                        JOptionPane.showMessageDialog(null,
                                "Collect All failed. "
                                + result.getCollectResponse()
                                .getResult()
                                .intValue());
                    } else {
                        clearInput();
                    }
                }

            });
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Collect Surplus Money from Exit
     */
    public void collectExitSurPlus() {
        // Same pattern as collectExitAll but with collectSurplus. Results 0 and 12 are accepted
        // and release the buttons.
        try {
            exclusionProcessing(true, null);
            getFccInstance().collectSurplus(1, new BrueBoxServiceCallbackHandler() {
                @Override
                public void receiveErrorcollectOperation(Exception ex) {
                    JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
                }

                @Override
                public void receiveResultcollectOperation(CollectResponse result) {

                    if ((result.getCollectResponse().getResult().intValue() != 0)
                            && (result.getCollectResponse().getResult().intValue() != 12)) {
                        JOptionPane.showMessageDialog(null,
                                "Collect Surplus failed. "
                                + result.getCollectResponse().getResult()
                                .intValue());
                    } else {
                        clearInput();

                    }
                }

            });
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Collect All Money from the Coinbox
     */
    public void collectCofbAll() {
        // Same as collectExitAll but with argument 0; results 0 and 12 release the buttons.
        try {
            exclusionProcessing(true, null);
            getFccInstance().collectAll(0, new BrueBoxServiceCallbackHandler() {
                @Override
                public void receiveErrorcollectOperation(Exception ex) {
                    JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
                }

                @Override
                public void receiveResultcollectOperation(CollectResponse result) {

                    if ((result.getCollectResponse().getResult().intValue() != 0)
                            && (result.getCollectResponse().getResult().intValue() != 12)) {
                        JOptionPane.showMessageDialog(null,
                                "Collect All failed. "
                                + result.getCollectResponse()
                                .getResult()
                                .intValue());
                    } else {
                        clearInput();

                    }
                }

            });
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Collect Surplus Money from the Coinbox.
     */
    public void collectCofbSurPlus() {
        // Surplus collect with argument 0, accepting results 0 and 12 like the other collect
        // methods.
        try {
            exclusionProcessing(true, null);
            getFccInstance().collectSurplus(0, new BrueBoxServiceCallbackHandler() {
                @Override
                public void receiveErrorcollectOperation(Exception ex) {
                    JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
                }

                @Override
                public void receiveResultcollectOperation(CollectResponse result) {

                    if ((result.getCollectResponse().getResult().intValue() != 0)
                            && (result.getCollectResponse().getResult().intValue() != 12)) {
                        JOptionPane.showMessageDialog(null,
                                "Collect Surplus failed. "
                                + result.getCollectResponse().getResult()
                                .intValue());
                    } else {
                        clearInput();
                    }
                }

            });
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows counts during replenishment on the FX thread. The XML list is turned into
     * denominations by the client, sorted ascending, and placed into note and coin slots as in
     * setInventory. No totals or cassette slots are updated, and even a single denomination is
     * shown.
     */
    @Override
    public void setReplenishCounting(final List<Element> denomination) {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                DenominationType[] denominations = getFccInstance().getCashDenomiArrayFromNodeListDenomi(denomination);
                double fValue;
                int noteId = 0, coinId = 0;
                sortDenomination(denominations);
                for (int j = 0; j < denominations.length; j++) {
                    System.out.println("____denominations[j].getFv().doubleValue() " + denominations[j].getFv().doubleValue());
                    if (denominations[j].getDevid().intValue() == 1) {
                        if (noteId < txtNoteValueObjArray.length) {
                            fValue = denominations[j].getFv().doubleValue();
                            fValue = fValue / 100;
                            txtNoteLabelObjArray[noteId].setText(decimalFormat.format(fValue) + "\u20ac");
                            txtNoteLabelObjArray[noteId].setVisible(true);
                            txtNoteValueObjArray[noteId].setText(denominations[j].getPiece().toString());
                            txtNoteValueObjArray[noteId].setVisible(true);
                            txtNoteValueObjArray[noteId].setBackground(new Background(new BackgroundFill(bkColors[denominations[j].getStatus().intValue()], CornerRadii.EMPTY, Insets.EMPTY)));
                            noteId++;
                        } else {
                            // A full note row ends the whole loop, so later coin entries in the
                            // sorted list are not shown either.
                            break;
                        }
                    } else if (denominations[j].getDevid().intValue() == 2) {
                        if (coinId < txtCoinValueObjArray.length) {
                            fValue = denominations[j].getFv().doubleValue();
                            fValue = fValue / 100;
                            txtCoinLabelObjArray[coinId].setText(decimalFormat.format(fValue) + "\u20ac");
                            txtCoinLabelObjArray[coinId].setVisible(true);
                            txtCoinValueObjArray[coinId].setText(denominations[j].getPiece().toString());
                            System.out.println("_____ j:" + j + "____fValue :" + decimalFormat.format(fValue) + "_______piece" + denominations[j].getPiece().toString());
                            txtCoinValueObjArray[coinId].setVisible(true);
                            txtCoinValueObjArray[coinId].setBackground(new Background(new BackgroundFill(bkColors[denominations[j].getStatus().intValue()], CornerRadii.EMPTY, Insets.EMPTY)));

                            coinId++;
                        } else {
                            break;
                        }
                    }

                }

            }
        });
    }

}
