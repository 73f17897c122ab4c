package com.telvozo.controllers;

import com.valvidex.fcc.service.BrueBoxServiceCallbackHandler;
import com.valvidex.fcc.service.BrueBoxServiceStub;
import com.valvidex.fcc.service.EventHandleClass;
import com.valvidex.fcc.service.FCCClient;
import com.valvidex.fcc.service.FCCConst;
import com.valvidex.fcc.service.IUserInterface;
import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.components.CheckBoxCell;
import com.telvozo.components.interfaces.RootController;
import com.telvozo.controlFX.AutoCompleteTextField;
import com.telvozo.controllers.displayKitchen.AddOrderInterface;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.events.CustomCheckBoxListCell;
import com.telvozo.format.Formats;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.CashDro;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.TPEAndBipper;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TicketResto;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.pos.util.PaymentUtils;
import com.telvozo.service.AvoirService;

import fr.brivevio.norm.beans.Duplicata;
import fr.brivevio.norm.beans.EnteteInfo;
import fr.brivevio.procaisse.dao.entities.CustomerInfo;
import fr.brivevio.procaisse.services.CustomerService;

import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdom.Element;
import org.json.JSONObject;

public class PopUpPaymentController implements IUserInterface, RootController {

    /**
     * Set by one of the init(Stage...) overloads when the popup lives in a JavaFX window. While it
     * is null the Swing dialog hosts the view. Every close path, and the choice of which lines the
     * main init preselects, checks it.
     */
    private Stage stage;
    private Scene scene;
    /**
     * Swing host used when stage is null; close, closePopUp and Valider dispose it instead of
     * closing a stage, and its windowClosed event triggers the machine refunds in
     * closePopupPayements.
     */
    private JDialog dialog;
    private AppView m_App;
    /**
     * Width budget shared by the payment-mode panes; init sets it to 480 before
     * loadPaneModePayment divides it.
     */
    private double widthPanePayment;
    /**
     * One CheckBoxCell per payable unit, or one per weighted line, rebuilt from scratch by every
     * loadLines call and copied into observableList for the ListView.
     */
    private List<CheckBoxCell> m_listItems;
    private ObservableList observableList;
    /**
     * Mode panes enabled by the property flags, in the fixed order cash, card, meal ticket,
     * credit, cheque, cashDro, FCC machine, debit; that order is the column order in
     * typePayment_pane.
     */
    private List<GridPane> listModePayments;

    private DataLogicSales dlSales;
    private DataLogicOrder dlOrder;
    private DataLogicCustomers dlCustomer;
    /**
     * Order being paid; saveOrder removes fully paid lines from it and shrinks partly paid ones,
     * and for an existing order reloads its lines from the database afterwards.
     */
    private TicketInfo ticket;
    /**
     * Payments entered in this popup, in entry order. Each holds the amount counted against the
     * order (total) and the amount handed over (paid); the two differ on the payment that
     * overshoots the amount due.
     */
    private List<PaymentInfo> m_aPaymentInfo;
    /**
     * Becomes true when remaining reaches zero or below, and false again when a payment is removed
     * or a line change leaves money owing.
     */
    private boolean accepted;
    /**
     * Amount still owed, rounded to cents after each payment; a negative value is the surplus,
     * shown either as change to hand back or as a credit note to print.
     */
    private double remaining;
    /**
     * Amount due for the selected units after the order discount; addLine and removeLine adjust it
     * unit by unit, and loadAfterPaidLines recomputes it after a partial booking.
     */
    private double m_dTotal;
    /**
     * Key of the active payment mode, read by the switch in addPayment and by addTotal: cash, cb,
     * debit, ticketresto, free, cheque, cashdro or cashglory. It is null until the first select
     * call, which selectCashGlory uses to start a sale at once.
     */
    private String typePayment;
    /**
     * Flags read from the application properties in init; the mode flags decide which panes
     * loadPaneModePayment shows, and the two display flags are passed to the kitchen printer.
     */
    private boolean modeCash, modeCB, modeTR, modeFree, modeCheque, modeDebit, modeCashDro, modeCashGlory, displayNumOrder, displayNameServeur;
    /**
     * Chooses the path in Valider. For a new order a full payment marks lines paid and closes, and
     * a partial one books the selection with saveOrder(printKitchen, false). For an existing order
     * the partial path always uses saveOrder(false, true).
     */
    private boolean newOrder;
    /**
     * True from init until the cashier first toggles a checkbox. That first toggle clears the
     * whole preselection and all payments instead of adding or removing a unit.
     */
    private boolean firstTime;
    /**
     * When true, init copies the ticket's stored payments back in through loadOldPayment and the
     * popup opens as already covered.
     */
    private boolean updatePayment;
    private boolean openDrawer;
    private boolean saveOrder;
    private OKeenProject m_keenProject = null;
    /**
     * Selected lines keyed by their position in ticket.getLines(), counting separator and free
     * lines too; each line's unit_help holds how many of its units are selected.
     */
    private HashMap<Integer, TicketLineInfo> listChoices;
    private boolean firstLine;
    /**
     * Counter advanced for each payment addPayment creates. The value after the increment is the
     * payment's index and also the key under which a scanned voucher is stored in ticketAvoirs or
     * ticketsRestau.
     */
    private int index = 0;

    /**
     * Polling task of the current cashDro operation; while it is READY, SCHEDULED or RUNNING the
     * manual select methods refuse to switch modes.
     */
    private OperationCheackerSales cheacker;
    private Thread cheackerThread;
    /**
     * Sum of the ticket's lines, used only to turn an amount discount into a percentage.
     */
    private double totalOrder;
    /**
     * When true, the next digit typed replaces the amount prefilled in label_price instead of
     * being appended to it.
     */
    private boolean first_click_payment;
    /**
     * Whether label_price mirrors remaining after each line change; the meal-ticket and credit
     * modes turn it off so the amount field starts empty.
     */
    private boolean fill_label_price;
    /**
     * Printers needed for the current kitchen print, one entry per id; prepareTicketCuisine clears
     * and fills it, prepareTicketOptions adds to it.
     */
    protected List<PrinterInfo> printers;
    /**
     * Kitchen print lists filled by prepareTicketCuisine and split by sortLines into on-site now
     * (this list), take-away now, on-site later and take-away later.
     */
    private List<TicketLineInfo> productToSend;
    private List<TicketLineInfo> productEMP;
    private List<TicketLineInfo> productSpLater;
    private List<TicketLineInfo> productEmpLater;
    /**
     * Supplements that have their own printer, collected by prepareTicketOptions and handed to
     * printKitchenTickets.
     */
    private List<OptionItemOrder> optionsToprint;
    /**
     * Kitchen ticket layout flags read from print.fondNoir, separate.option and deactive.quantity.
     */
    private boolean printFond, isSeparate, displayQuantity;
    /**
     * True only when Valider closes the popup with everything paid; returned as result[1].
     */
    private boolean validpayment;
    /**
     * Label printers, replaced by prepareLabel with the list read from the database.
     */
    protected List<PrinterInfo> printersLabel;
    /**
     * Serial port of the card terminal, set only when payment.cb.tpe is yes and a port is
     * configured; a card payment is then also sent to the terminal.
     */
    private String portTpe = null;
    private List<TicketLineInfo> linesToSend;
    /**
     * Kitchen print choice of the last Valider call, returned as result[6].
     */
    private boolean printTicketKitchen;
    private ScheduledFuture scheduledFuture;
    /**
     * Single daemon thread, so it never keeps the application alive; used to retry a cashDro sale
     * after the machine reports it is busy.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
    /**
     * Order discount as a percentage, applied to every unit price: a unit at 10.00 with 15 gives
     * 8.50.
     */
    private double discountOrder;
    /**
     * Split mode: shows the line list beside the payment side and makes paidAll compare the
     * selection with the unpaid lines.
     */
    private boolean separe;
    /**
     * Nine-slot array filled by getResult each time it is called.
     */
    private Object[] result;
    private List<TicketLineInfo> linesChoices;
    /**
     * Credit notes accepted in this popup, keyed by the index of the payment they created;
     * saveOrder hands them to PaymentUtils.updateStatusAvoir.
     */
    private HashMap<Integer, TicketAvoir> ticketAvoirs;
    private AvoirService avoirService;
    /**
     * Client of the cashDro machine, obtained in init and shared by the sale, payment and polling
     * code.
     */
    private CashDro cashDro;

    private List<CustomerInfo> customers;
    private ObservableList<CustomerInfo> data;
    // variables MultipTR
    private int MULTIPL_TR;
    private boolean IS_MULTIPL_TR, CHOOSE_MULTIPL;

    /**
     * Starts true and becomes false after the first partial booking of a new order; returned as
     * result[2].
     */
    private boolean firstPayment;
    /**
     * Meal tickets accepted in this popup, keyed like ticketAvoirs and passed to saveTicket.
     */
    private HashMap<Integer, TicketResto> ticketsRestau;
    /**
     * Change to hand back: set from a negative remaining when no credit note is due, and
     * overwritten by setDeposit with the signed deposit difference; returned as result[8].
     */
    private double rendu = 0.0;
    private TicketInfo tikcetToSendToPrinter;

    /**
     * Identifier returned by the cashDro machine for the running operation and passed to the
     * polling task.
     */
    private String idOperationCashDro;
    /**
     * Progress bar bound to the polling task's progress while a cashDro operation runs.
     */
    private ProgressBar bar;
    /**
     * Set to C by cancelCashDroSale or F by finishCashDroSale right before the task is cancelled;
     * OperationCheackerSales.cancelled reads it to choose between cancelling and finishing.
     */
    private String cancelType = null;

    @FXML
    Label label_Total;
    @FXML
    GridPane valid_pane;
    @FXML
    GridPane second_pane;
    @FXML
    GridPane left_pane;
    @FXML
    GridPane right_payment_pane;
    @FXML
    Button btn_print_kitchen;
    @FXML
    Button btn_5;
    @FXML
    Button btn_10;
    @FXML
    Button btn_20;
    @FXML
    Button btn_50;
    @FXML
    Button btn_100;
    @FXML
    Button btn_200;
    @FXML
    Button btn_cach;
    @FXML
    Button btn_cb;
    @FXML
    Button btn_tr;
    @FXML
    Button btn_free;
    @FXML
    Button btn_cheque;
    @FXML
    Button btn_cashDro;
    @FXML
    Button btn_cashGlory;
    @FXML
    Button cancelButtonGlory;
    @FXML
    Button payButtonGlory;
    @FXML
    Button finishButton;
    @FXML
    Button cancelButton;
    @FXML
    Button payButton;
    @FXML
    Label CashDro_label;
    @FXML
    Label CashGlory_label;
    @FXML
    Label renduGlory;
    /**
     * Typed amount used by addTotal; the keypad methods append digits or one separator, or remove
     * the last character.
     */
    @FXML
    Label label_price;
    /**
     * Status label shared by both cash machines; setGuidance and the cashDro task write to it.
     */
    @FXML
    Label loadingCashDro;
    @FXML
    Label loadingCashGlory;
    @FXML
    Label totalIn_label;
    @FXML
    Label totalRest_label;
    @FXML
    Label totalIn_label_Glory;
    @FXML
    Label totalRest_label_Glory;
    @FXML
    GridPane total_pane;
    @FXML
    GridPane cashdro_pane;
    @FXML
    GridPane cashGlory_pane;
    @FXML
    GridPane body_pane;
    /**
     * Keypad and amount area shown in body_pane for every manual mode; the machine modes swap it
     * for cashdro_pane or cashGlory_pane.
     */
    @FXML
    GridPane keyborad_coins_pane;
    @FXML
    GridPane typePayment_pane;
    @FXML
    GridPane right_footer_pane;
    /**
     * Holds the validate buttons; right_footer_pane shows it once the amount due is covered.
     */
    @FXML
    GridPane pane_widthout_print;
    @FXML
    Label label_reste;
    @FXML
    Button btn_Valider;
    @FXML
    ListView listView;
    @FXML
    FlowPane payment_pane;
    /**
     * Meal-ticket code field, read when ENTER is released.
     */
    @FXML
    TextField textTR;
    @FXML
    Button multipl_tr;
    /**
     * Credit-note barcode field, read when ENTER is released.
     */
    @FXML
    TextField textTA;
    /**
     * Amount requested from the cashDro machine; doSaleOnCashDro parses it and accepts a comma as
     * decimal separator. The polling task overwrites it during a payout.
     */
    @FXML
    TextField montant_text;
    @FXML
    TextField montant_text_Glory;
    @FXML
    GridPane pane_cash;
    @FXML
    GridPane pane_cb;
    @FXML
    GridPane pane_tr;
    @FXML
    GridPane pane_free;
    @FXML
    GridPane pane_mode_debit;
    @FXML
    Button btn_debit;
    @FXML
    Label debit_label;
    @FXML
    GridPane pane_cheque;
    @FXML
    GridPane pane_cashDro;
    @FXML
    GridPane pane_cashGlory;
    /**
     * Slot rebuilt by loadPaneCoins, loadPaneDebit and loadPaneMultiplTR; each moves label_price
     * and btn_add_price into it.
     */
    @FXML
    GridPane debit_coins_pane;
    @FXML
    GridPane coins_pane;
    @FXML
    GridPane pane_debit;
    @FXML
    Button btn_add_price;
    /**
     * Customer name field whose suggestions come from mCustomerService; a debit payment looks the
     * customer up by this text.
     */
    @FXML
    AutoCompleteTextField listCustomer;
    @FXML
    TextField transfer_num;
    @FXML
    GridPane pane_multipl_tr;

    //Cashglory
    Thread eventListenerGlory;

    private String gloryIp;
    private String gloryLogin;
    private String gloryPassword;
    /**
     * Set once registerEvent succeeds, so later CashGlorySelected calls only start the listener
     * thread.
     */
    private boolean registred = false;
    /**
     * True while a change or refund request is outstanding on the FCC machine; the select methods
     * refuse to switch and closePopupPayements cancels while it is set.
     */
    private boolean gloryOccuped = false;
    /**
     * Created lazily by getFccInstance from gloryIp.
     */
    private FCCClient fcc;

    private CustomerService mCustomerService = CustomerService.getInstance();

    /**
     * Moves the shared label_price and btn_add_price into the coin layout. The slot is cleared
     * first because a JavaFX node can belong to only one parent, and the same two nodes travel
     * between this method, loadPaneDebit and loadPaneMultiplTR.
     */
    private void loadPaneCoins() {
        debit_coins_pane.getChildren().clear();
        debit_coins_pane.add(coins_pane, 0, 0, 2, 1);
        debit_coins_pane.add(label_price, 0, 1, 1, 1);
        debit_coins_pane.add(btn_add_price, 1, 1, 1, 1);
    }

    /**
     * Same layout with pane_debit in place of the coin buttons.
     */
    private void loadPaneDebit() {
        debit_coins_pane.getChildren().clear();
        debit_coins_pane.add(pane_debit, 0, 0, 2, 1);
        debit_coins_pane.add(label_price, 0, 1, 1, 1);
        debit_coins_pane.add(btn_add_price, 1, 1, 1, 1);
    }

    /**
     * Resets the multiplier to 1 before showing its pane, so a multiplier picked during an earlier
     * visit to the mode is not reused.
     */
    private void loadPaneMultiplTR() {
        IS_MULTIPL_TR = false;
        CHOOSE_MULTIPL = false;
        MULTIPL_TR = 1;
        multipl_tr.setText("* " + MULTIPL_TR);
        debit_coins_pane.getChildren().clear();
        debit_coins_pane.add(pane_multipl_tr, 0, 0, 2, 1);
        debit_coins_pane.add(label_price, 0, 1, 1, 1);
        debit_coins_pane.add(btn_add_price, 1, 1, 1, 1);
    }

    /**
     * Builds one column per enabled mode in typePayment_pane.
     */
    private void loadPaneModePayment() {
        listModePayments = new ArrayList<>();
        if (modeCash) {
            listModePayments.add(pane_cash);
        }
        if (modeCB) {
            listModePayments.add(pane_cb);
        }
        if (modeTR) {
            listModePayments.add(pane_tr);
        }
        if (modeFree) {
            listModePayments.add(pane_free);
        }
        if (modeCheque) {
            listModePayments.add(pane_cheque);
        }
        if (modeCashDro) {
            listModePayments.add(pane_cashDro);
        }
        if (modeCashGlory) {
            listModePayments.add(pane_cashGlory);
        }
        if (modeDebit) {
            listModePayments.add(pane_mode_debit);
        }

        // Each pane takes a fifth of the width when there are five or fewer, otherwise an equal
        // share: 3 modes give 96 each, 8 modes give 60 each. With no mode the division yields
        // infinity, which the five-or-fewer rule replaces.
        int size = listModePayments.size();
        double widthPayment = widthPanePayment / size;
        if (size <= 5) {
            widthPayment = widthPanePayment * 0.2;
        }
        for (GridPane modePayment : listModePayments) {
            modePayment.setPrefWidth(widthPayment);
        }
        int i = 0;
        typePayment_pane.getChildren().clear();
        for (GridPane modePayment : listModePayments) {
            typePayment_pane.add(modePayment, i, 0);
            i++;
        }
    }

    /**
     * Rebuilds the checkbox cells from ticket.getLines(), skipping separator and free lines;
     * checked sets the initial state of every cell.
     */
    private void loadLines(boolean checked) {

        if (listView.getItems().isEmpty()) {
            listView.getItems().clear();
        }
        if (!m_listItems.isEmpty()) {
            m_listItems.clear();
        }
        if (!observableList.isEmpty()) {
            observableList.clear();
        }
        // Counts every line, shown or not, so a cell's index is the line's position in
        // ticket.getLines(), the same key listChoices and Valider use.
        int indexLine = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext() && !line.isFree()) {
                // A weighted line gets a single cell with unit position -1, because its quantity
                // is not a count of units.
                if (line.getUnitProduct() != null && line.getUnitProduct().equals("poids")) {
                    CheckBoxCell componentLine = new CheckBoxCell(line, indexLine, checked, discountOrder, -1);
                    // The first toggle after init clears the preselection: unit counts reset,
                    // cells rebuilt unchecked, payments and totals set to zero. Later toggles add
                    // or remove one unit.
                    componentLine.getCheckBox().selectedProperty().addListener(new ChangeListener<Boolean>() {
                        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                            if (firstTime) {
                                for (TicketLineInfo line : listChoices.values()) {
                                    line.setUnit_help(0);
                                }
                                loadLines(false);
                                listChoices.clear();
                                m_aPaymentInfo.clear();
                                m_dTotal = 0;
                                label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
                                remaining = 0;
                                if (fill_label_price) {
                                    label_price.setText(Formats.DOUBLE.formatValue(remaining));
                                }
                                total_pane.getChildren().clear();
                                total_pane.add(label_reste, 0, 0);
                                right_footer_pane.getChildren().clear();
                                label_reste.setText("Reste à\u00a0 payer : " + Formats.CURRENCY.formatValue(remaining));
                                loadPayment();
                                firstTime = false;
                            } else {
                                if (newValue) {
                                    addLine(componentLine.getIndex(), componentLine.getLine());
                                } else {
                                    removeLine(componentLine.getIndex(), componentLine.getLine());
                                }
                            }
                        }
                    });
                    m_listItems.add(componentLine);

                } else {
                    // Other lines get one cell per unit; i is the unit's position within the line.
                    for (int i = 0; i < line.getMultiply(); i++) {
                        CheckBoxCell componentLine = new CheckBoxCell(line, indexLine, checked, discountOrder, i);
                        componentLine.getCheckBox().selectedProperty().addListener(new ChangeListener<Boolean>() {
                            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                if (firstTime) {
                                    for (TicketLineInfo line : listChoices.values()) {
                                        line.setUnit_help(0);
                                    }
                                    loadLines(false);
                                    listChoices.clear();
                                    m_aPaymentInfo.clear();
                                    m_dTotal = 0;
                                    label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
                                    remaining = 0;
                                    if (fill_label_price) {
                                        label_price.setText(Formats.DOUBLE.formatValue(remaining));
                                    }
                                    total_pane.getChildren().clear();
                                    total_pane.add(label_reste, 0, 0);
                                    right_footer_pane.getChildren().clear();
                                    label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
                                    loadPayment();
                                    firstTime = false;
                                } else {
                                    if (newValue) {
                                        addLine(componentLine.getIndex(), componentLine.getLine());
                                    } else {
                                        removeLine(componentLine.getIndex(), componentLine.getLine());
                                    }
                                }
                            }
                        });
                        m_listItems.add(componentLine);

                    }
                }
            }
            // Advanced outside the filter so skipped lines still take up a position.
            indexLine++;
        }
        // setAll replaces the contents in one change before the ListView is pointed at the list.
        observableList.setAll(m_listItems);
        listView.setItems(observableList);

    }

    /**
     * Adds one checked cell to the selection. With a 10% order discount a unit at 4.00 adds 3.60
     * to both m_dTotal and remaining; a weighted line of 1.5 at 10.00 adds 13.50 at once.
     */
    public void addLine(int index, TicketLineInfo line) {
        if (line.getUnitProduct() != null && line.getUnitProduct().equals("poids")) {
            line.setUnit_help(line.getMultiply());
            listChoices.put(index, line);
            m_dTotal += line.getPriceByUnit() * line.getMultiply() * (1 - discountOrder / 100);
            remaining += line.getPriceByUnit() * line.getMultiply() * (1 - discountOrder / 100);
        } else {
            // A further unit of the same line raises unit_help instead of replacing the entry.
            if (listChoices.containsKey(index)) {
                listChoices.get(index).setUnit_help(listChoices.get(index).getUnit_help() + 1);
            } else {
                line.setUnit_help(1);
                listChoices.put(index, line);
            }
            m_dTotal += line.getPriceByUnit() * (1 - discountOrder / 100);
            remaining += line.getPriceByUnit() * (1 - discountOrder / 100);
        }
        // Shows the remaining label and clears the footer, so a validate button drawn for a
        // covered amount disappears.
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        right_footer_pane.getChildren().clear();
        label_reste.setText("Reste à\u00a0 payer : " + Formats.CURRENCY.formatValue(remaining));
        if (fill_label_price) {
            label_price.setText(Formats.DOUBLE.formatValue(remaining));
        }

    }

    /**
     * Reverses addLine for an unchecked cell with the same discounted price, so the two stay
     * symmetric: unchecking the 4.00 unit above subtracts 3.60.
     */
    public void removeLine(int index, TicketLineInfo line) {

        if (line.getUnitProduct() != null && line.getUnitProduct().equals("poids")) {
            listChoices.remove(index);
            m_dTotal -= line.getPriceByUnit() * line.getMultiply() * (1 - discountOrder / 100);
            remaining -= line.getPriceByUnit() * line.getMultiply() * (1 - discountOrder / 100);
        } else {
            // The entry must exist, which holds because a cell can only be unchecked after being
            // checked; removing the last selected unit drops the line from the selection.
            if (listChoices.get(index).getUnit_help() == 1) {
                listChoices.remove(index);
            } else {
                listChoices.get(index).setUnit_help(listChoices.get(index).getUnit_help() - 1);
            }
            m_dTotal -= line.getPriceByUnit() * (1 - discountOrder / 100);
            remaining -= line.getPriceByUnit() * (1 - discountOrder / 100);
        }
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        right_footer_pane.getChildren().clear();
        label_reste.setText("Reste à\u00a0 payer : " + Formats.CURRENCY.formatValue(remaining));

        // Unchecking lowers the amount due but leaves payments in place, so the popup no longer
        // counts as covered.
        accepted = false;
        if (fill_label_price) {
            label_price.setText(Formats.DOUBLE.formatValue(remaining));
        }
    }

    /**
     * Books the selected units as a separate paid ticket, starts printing and kitchen dispatch,
     * then reloads the view for the units still unpaid.
     */
    private void saveOrder(boolean printKitchen, boolean oldOrder) throws BasicException, SQLException {
        TicketInfo newTicket = new TicketInfo();
        newTicket.setUser(m_App.getAppUserView().getUser().getUserInfo());
        newTicket.setActiveCash(m_App.getActiveCashIndex());
        newTicket.setDate(new Date());
        newTicket.setType(ticket.getType());
        newTicket.setTable(ticket.getTable());
        newTicket.setBipper(ticket.getBipper());
        newTicket.setDiscount(discountOrder);
        newTicket.setTypeDiscount("pourcentage");

        // A line whose units are all selected moves to the new ticket; otherwise a copy carries
        // the selected count and the original keeps the rest. Example: multiply 3 and unit_help 2
        // give a paid copy of 2 and leave 1 on the order.
        for (TicketLineInfo line : listChoices.values()) {
            double diffMultiply = line.getMultiply() - line.getUnit_help();
            if (diffMultiply == 0) {
                line.setPaid(true);
                newTicket.addLine(line);
                ticket.getLines().remove(line);
            } else {

                TicketLineInfo newLine = new TicketLineInfo(line);
                newLine.setMultiply(line.getUnit_help());
                newLine.setPaid(true);
                newTicket.addLine(newLine);
                line.setMultiply(diffMultiply);
                line.setUnits_paid(0);
            }
        }

        // Free lines are gathered first and moved afterwards, which avoids removing from
        // ticket.getLines() while iterating over it.
        List<TicketLineInfo> freeLines = new ArrayList<>();
        for (TicketLineInfo line : ticket.getLines()) {
            if (line.isFree()) {
                freeLines.add(line);
            }
        }
        for (TicketLineInfo line : freeLines) {
            if (line.isFree()) {
                line.setPaid(true);
                newTicket.addLine(line);
                ticket.getLines().remove(line);
            }
        }
        // Splits each line into tax-free and tax parts: price 12.00, quantity 1, no line discount
        // and rate 0.2 give 10.00 net and 2.00 tax.
        for (TicketLineInfo line : newTicket.getLines()) {
            if (!line.isNext()) {
                Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1 + line.getTaxRate());
                line.setHtAmount(ht);
                line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
            }

        }
        // Numbers the label lines and fills a missing serving place and time before saving, so the
        // stored ticket and the printouts agree.
        prepareLineKitchen(newTicket);
        newTicket.setAddress(-1);
        // Passed to saveTicket: false only when call.center is yes and type.caisse is client.
        boolean serveur = false;
        if (m_App.getProperties().getProperty("call.center") != null
                && "yes".equals(m_App.getProperties().getProperty("call.center"))) {
            if ("client".equals(m_App.getProperties().getProperty("type.caisse"))) {
                serveur = false;
            } else {
                serveur = true;
            }
        } else {
            serveur = true;
        }
        newTicket.setStatus("paid");
        // Payments are converted for the new ticket before saving; the credit notes used are
        // updated afterwards.
        newTicket.setPayments(PaymentUtils.getPaymentToSave(m_aPaymentInfo, newTicket));
        dlSales.saveTicket(newTicket, m_App.getInventoryLocation(), 0, serveur, oldOrder, ticketsRestau);
        PaymentUtils.updateStatusAvoir(dlOrder, ticketAvoirs);
        // Header of the saved ticket, needed for the receipt and credit-note printouts.
        EnteteInfo enteteTicket = dlSales.getEnteteByTicket(newTicket.getId(), true);
        // Two clones so the printing and display threads do not share one ticket object; the
        // display thread clears and refills the lines of its own copy for each screen.
        final TicketInfo tikcetToSendToPrinter = (TicketInfo) newTicket.clone();
        final TicketInfo ticketToSendToDisplay = (TicketInfo) newTicket.clone();

        // The drawer opens only when open.drawer is yes.
        if (openDrawer) {
            openDrawer();
        }

        // impression du ticket de caisse, des avoirs et du ticket cuisine
        ExecutorService printing = Executors.newSingleThreadExecutor();
        printing.execute(new Runnable() {

            @Override
            public void run() {
                // The printerCaisse number is the copy count: 3 prints the receipt plus two
                // duplicates, each duplicate recorded with its print number; 0 writes a
                // printer-unavailable event to the journal instead.
                if (AppLocal.printerCaisse.getNumber() > 0) {
                    PrinterHelper printer = new PrinterHelper();
                    Decreaser decreaser = new Decreaser(dlSales, tikcetToSendToPrinter.getId(), "TICKET", null, tikcetToSendToPrinter.getNumero_order());
                    printer.printCaisseTickets(tikcetToSendToPrinter.getNumero_order(), tikcetToSendToPrinter, enteteTicket, true, decreaser);

                    try {
                        dlSales.saveNbrLines(tikcetToSendToPrinter.getId(), printer.getNombreLignesInCammande());

                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                    tikcetToSendToPrinter.setTotal(tikcetToSendToPrinter.getTotal());
                    tikcetToSendToPrinter.setPaid(true);
                    for (int i = 0; i < AppLocal.printerCaisse.getNumber() - 1; i++) {
                        try {
                            EnteteInfo entetTicket = dlSales.getEnteteByTicket(tikcetToSendToPrinter.getId(), tikcetToSendToPrinter.isPaid());
                            Duplicata d = new Duplicata(tikcetToSendToPrinter.getTicketId(), tikcetToSendToPrinter.getId(), "Ticket", m_App.getAppUserView().getUser().getId(), new Integer(entetTicket.getNumDoc()));
                            long impressionNumber = dlSales.getNumberPrintDuplicata(tikcetToSendToPrinter.getId(), "Ticket");
                            d.setImpression_Number(impressionNumber);
                            Decreaser decreaserDup = new Decreaser(dlSales, tikcetToSendToPrinter.getId(), "DUPLICATA", d, tikcetToSendToPrinter.getNumero_order());
                            printer.printRappelTickets(tikcetToSendToPrinter.getNumero_order(), tikcetToSendToPrinter, entetTicket, impressionNumber, decreaserDup);
                        } catch (Exception ex) {
                            LogToFile.log("sever", null, ex);
                        }
                    }

                } else {
                    try {
                        Journal.writeToJET(new Event(150, "Imprimante indisponible ", "", "identifiant d'imprimante - message", new Date().getTime(),
                                AppLocal.printerCaisse.getName() + " - echec d'impression"));
                    } catch (IOException ex) {
                        LogToFile.log("sever", null, ex);
                    }
                }

                // Credit notes print unless print.avoir is set to something other than yes. Each
                // Avoir payment with a negative total becomes a new credit note for its absolute
                // value, printed on its own thread.
                if (m_App.getProperties().getProperty("print.avoir") == null || "yes".equals(m_App.getProperties().getProperty("print.avoir"))) {
                    for (PaymentInfo paymentInfo : tikcetToSendToPrinter.getPayments()) {
                        if (paymentInfo.getName().equals("Avoir") && paymentInfo.getTotal() < 0) {

                            ExecutorService avoirPrinting = Executors.newSingleThreadExecutor();
                            avoirPrinting.execute(new Runnable() {

                                @Override
                                public void run() {
                                    PrinterHelper printer = new PrinterHelper();
                                    Decreaser decreaser = new Decreaser(dlSales, tikcetToSendToPrinter.getId(), "Ticket avoir", null, tikcetToSendToPrinter.getNumero_order());
                                    printer.printAvoir(-1 * paymentInfo.getTotal(), enteteTicket, avoirService.addTicketAvoir(-1 * paymentInfo.getTotal(), avoirService.getDateExpire(), paymentInfo.getName(), tikcetToSendToPrinter.getId()), decreaser);

                                }
                            });
                            avoirPrinting.shutdown();

                        }
                    }
                }

                // Kitchen tickets go last on the same thread, after the receipt and its
                // duplicates.
                if (printKitchen) {
                    printKitchen(tikcetToSendToPrinter);
                }
            }
        });
        // shutdown only stops the executor taking new work; the task keeps running and saveOrder
        // does not wait for it.
        printing.shutdown();

        // Labels print on a separate thread, independent of the receipt.
        ExecutorService labelPrinting = Executors.newSingleThreadExecutor();
        labelPrinting.execute(new Runnable() {

            @Override
            public void run() {
                printLabel(tikcetToSendToPrinter);
            }
        });
        labelPrinting.shutdown();
        // envoi de la commande aux écrans cuisine
        ExecutorService sending = Executors.newSingleThreadExecutor();
        // For each kitchen display, the copy is refilled with separator lines and with the lines
        // whose product is assigned to that display, then sent over RMI when it is not empty.
        sending.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    List<PrinterInfo> displayKitchens = dlSales.getDisplayKitchens();
                    for (PrinterInfo displayKitchen : displayKitchens) {
                        ticketToSendToDisplay.getLines().clear();
                        for (TicketLineInfo line : tikcetToSendToPrinter.getLines()) {
                            if (line.isNext()) {
                                ticketToSendToDisplay.getLines().add(line);
                            } else if (line.getProductID() != -1 && dlSales.getProductInfoById(line.getProductID()).getDisplayKitchen() == displayKitchen.getId()) {
                                List<SupplementItemInfo> ingrediens = dlSales.getIngredientsByProducts(line.getProductID());
                                line.setListIngredientsIN(ingrediens);
                                line.getIngredientsInclus();
                                line.setPaid(true);
                                ticketToSendToDisplay.getLines().add(line);
                            }
                        }
                        if (ticketToSendToDisplay.getLines().size() > 0) {
                            AddOrderInterface remote = getRemoteAddOrder(displayKitchen);
                            if (remote != null) {
                                remote.addOrderKitchen(ticketToSendToDisplay);
                            }

                        }
                    }
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }
        });
        sending.shutdown();
        // For an existing order the unpaid remainder gets fresh tax amounts and a new total in the
        // database, then the lines are reloaded together with the external lines.
        if (oldOrder) {
            for (TicketLineInfo line : ticket.getLines()) {
                if (!line.isNext()) {
                    Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1 + line.getTaxRate());
                    line.setHtAmount(ht);
                    line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
                }
            }
            dlSales.changeTotalOrder(ticket);
            List<TicketLineInfo> listLine = dlSales.loadLines(ticket.getId());
            List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(ticket.getId());
            listLine.addAll(linesExterne);
            ticket.setLines(listLine);
        }
        // Clears every line's paid-unit count so the next selection starts from the full remaining
        // quantity.
        for (TicketLineInfo line : ticket.getLines()) {
            line.setUnits_paid(0);
        }
        // Rebuilds the checkbox list fully checked and reselects every unpaid unit for the next
        // split.
        loadLines(true);
        loadAfterPaidLines();
    }

    /**
     * Refunds machine payments and stops the FCC listener before closing whichever window hosts
     * the popup.
     */
    public void closePopUp() {
        closePopupPayements();
        if (stage != null) {
            stage.close();
        } else {
            dialog.dispose();
        }
    }

    /**
     * Selects all remaining units of unpaid lines and resets payments and vouchers for the next
     * split. Example: multiply 3, units_paid 1, price 5.00 and no discount add 10.00 and set
     * unit_help to 2.
     */
    private void loadAfterPaidLines() {
        listChoices.clear();
        int i = 0;
        double total = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isPaid() && !line.isNext()) {
                double diff = line.getMultiply() - line.getUnits_paid();
                total += line.getPriceByUnit() * (diff) * (1 - discountOrder / 100);
                line.setUnit_help(diff);
                listChoices.put(i, line);
            }
            i++;
        }
        m_dTotal = total;
        remaining = total;
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));

        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        right_footer_pane.getChildren().clear();
        label_reste.setText("Reste à\u00a0 payer : " + Formats.CURRENCY.formatValue(remaining));
        m_aPaymentInfo.clear();
        ticketAvoirs.clear();
        ticketsRestau.clear();
        loadPayment();

    }

    /**
     * Removes payments from the end while the overpayment exceeds the last payment. Example: due
     * 20 with payments 10, 15 and 50 gives a surplus of 55, so 50 goes; the remaining 25 leaves 5,
     * not above 15, so it stops.
     */
    private void deleteLastPayment() {

        boolean delete = deletable();

        while (delete) {
            m_aPaymentInfo.remove(m_aPaymentInfo.size() - 1);
            delete = deletable();
        }
        loadPayment();

    }

    /**
     * Precondition: m_aPaymentInfo is not empty, since its last entry is read directly. Returns
     * true when total paid minus amount due is larger than that entry's paid amount.
     */
    private boolean deletable() {
        boolean delete = true;

        double diff = totalPayment() - m_dTotal;

        if (diff <= m_aPaymentInfo.get(m_aPaymentInfo.size() - 1).getPaid()) {
            delete = false;
        } else {
            delete = true;
        }
        return delete;
    }

    /**
     * Sums the handed-over amounts, not the counted totals.
     */
    private double totalPayment() {

        double totalPayment = 0;
        for (PaymentInfo paymentInfo : m_aPaymentInfo) {
            totalPayment += paymentInfo.getPaid();
        }

        return totalPayment;
    }

    /**
     * Reloads stored payments with paid equal to total, marks the order covered and shows the
     * finish button; remaining is set to 0 whatever the sum.
     */
    private void loadOldPayment() {

        for (PaymentInfo payment : ticket.getPayments()) {

            m_aPaymentInfo.add(new PaymentInfo(payment.getId(), payment.getName(), payment.getTotal(), payment.getTotal()));
        }
        loadPayment();
        remaining = 0;
        total_pane.getChildren().clear();
        total_pane.add(valid_pane, 0, 0);
        right_footer_pane.getChildren().clear();
        btn_Valider.setText("Terminer");
        accepted = true;

    }

    /**
     * Stores the stage; it must be called before the main init so that init picks the unpaid-units
     * branch and hooks the close request.
     */
    @Override
    public void init(Stage mStage) {

        this.stage = mStage;

    }

    /**
     * Replenishment counts are not handled by this view and always throw.
     */
    @Override
    public void setReplenishCounting(List<Element> denomination) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Polls the cashDro machine once a second for one operation and mirrors its progress. Amounts
     * arrive in cents: totalin 1250 of total 2000 shows 12.50 in, 7.50 to go and progress 0.625. A
     * sale tracks what was inserted; a payment tracks what was dispensed.
     */
    private class OperationCheackerSales extends Task<Void> {

        String operationId = "";
        String operationType = "";
        double totalIn = 0;
        double totalOut = 0;
        double total = 0;

        public OperationCheackerSales(String operationId, String operationType) {
            this.operationId = operationId;
            this.operationType = operationType;
        }

        @Override
        protected Void call() throws Exception {
            JSONObject op = null;
            boolean running = true;
            cashDro.test = 1;
            while (running && !isCancelled()) {

                // The one-second pause comes before each query, including after a null answer, so
                // a missing reply is retried at the same pace.
                Thread.sleep(1000);

                op = cashDro.checkOperationStatus(operationId);
                if (op == null) {
                    continue;
                }
                if (operationType.equals("sale")) {

                    totalIn = op.getDouble("totalin");

                    totalOut = op.getDouble("totalout");
                    total = op.getDouble("total");
                    // Progress is capped at 1 when more than the total was inserted; the labels
                    // still show the real figures.
                    if (totalIn <= total) {
                        updateProgress(totalIn, total);
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                totalIn_label.setText(Formats.CURRENCY.formatValue(totalIn / 100));
                                totalRest_label.setText(Formats.CURRENCY.formatValue((total - totalIn) / 100));
                            }
                        });

                    } else {
                        updateProgress(total, total);
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                totalIn_label.setText(Formats.CURRENCY.formatValue(totalIn / 100));
                                totalRest_label.setText(Formats.CURRENCY.formatValue((total - totalIn) / 100));
                            }
                        });

                    }

                } else if (operationType.equals("payment")) {

                    totalIn = op.getDouble("totalin");
                    totalOut = op.getDouble("totalout");
                    total = op.getDouble("total");

                    // During a payout progress follows the dispensed amount, and montant_text
                    // shows the total being paid out.
                    updateProgress(totalOut, total);

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {

                            montant_text.setText(Formats.DOUBLE.formatValue(total / 100));
                            totalIn_label.setText(Formats.CURRENCY.formatValue(total / 100));
                            totalRest_label.setText(Formats.CURRENCY.formatValue((total - totalOut) / 100));
                        }
                    });

                }

                // State F ends the loop, so call returns normally and succeeded runs.
                if (op.getString("state").equalsIgnoreCase("F")) {
                    break;
                }

            }
            return null;
        }

        @Override
        protected void updateProgress(double workDone, double max) {
            super.updateProgress(workDone, max);
        }

        /**
         * Runs on the FX thread after cancel(). With F the operation is finished and what the
         * machine kept is credited: 1500 in and 200 out add a payment of 13.00. Otherwise it is
         * cancelled on the machine. Either way it is marked imported and pay comes back if money
         * is still owed.
         */
        @Override
        protected void cancelled() {
            if (cancelType.equals("F")) {
                cashDro.doEndFinish(operationId);
                cashDro.setOperationImported(operationId);
                right_footer_pane.getChildren().clear();
                right_footer_pane.add(loadingCashDro, 0, 0);
                loadingCashDro.setText("L'operation est arr\u0623\u06bet\u0623\u00a9e \u0623\u00a0 " + Formats.CURRENCY.formatValue((totalIn - totalOut) / 100));
                loadingCashDro.setStyle("-fx-text-fill: red ;");
                if (totalIn - totalOut > 0) {
                    try {
                        addPayment((totalIn - totalOut) / 100);
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }
            } else {
                right_footer_pane.getChildren().clear();
                right_footer_pane.add(loadingCashDro, 0, 0);
                loadingCashDro.setText("L'operation est annul\u0623\u00a9e ");
                loadingCashDro.setStyle("-fx-text-fill: red ;");
                cashDro.doEndCancel(operationId);
                cashDro.setOperationImported(operationId);
            }
            // Pay is offered again with the remaining amount only while something is owed; cancel
            // and finish are disabled since the operation is over.
            if (remaining > 0) {
                payButton.setDisable(false);
                montant_text.setText(Formats.DOUBLE.formatValue(remaining));
            } else {
                montant_text.setText(Formats.DOUBLE.formatValue(0));
            }
            totalRest_label.setText(Formats.DOUBLE.formatValue(remaining));
            totalIn_label.setText(Formats.DOUBLE.formatValue(0));
            cancelButton.setDisable(true);
            finishButton.setDisable(true);

            super.cancelled();
        }

        /**
         * Runs after the state F exit: a sale adds the operation total as a payment, a payment
         * only reports the end. The UI update is posted with Platform.runLater while the operation
         * is marked imported immediately.
         */
        @Override
        protected void succeeded() {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cancelButton.setDisable(true);
                    finishButton.setDisable(true);
                    right_footer_pane.getChildren().clear();
                    right_footer_pane.add(loadingCashDro, 0, 0);
                    if (remaining > 0) {
                        payButton.setDisable(false);
                        montant_text.setText(Formats.DOUBLE.formatValue(remaining));
                    } else {
                        montant_text.setText(Formats.DOUBLE.formatValue(0));
                    }
                    if (operationType.equals("payment")) {
                        loadingCashDro.setText("Fin de payement en CashDro");
                    } else {
                        try {
                            addPayment(total / 100);
                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }
                        loadingCashDro.setText("Fin d'encaissement en CashDro");

                    }
                    loadingCashDro.setStyle("-fx-text-fill: white ;");
                }
            });
            cashDro.setOperationImported(operationId);

            super.succeeded();
        }

    }

    /**
     * Fills the kitchen lists and printer set on the calling thread, then sorts and prints them on
     * a new single thread.
     */
    public void printKitchen(TicketInfo newTicket) {
        prepareTicketCuisine(newTicket);
        prepareTicketOptions(newTicket);
        ExecutorService kitchenPrinting = Executors.newSingleThreadExecutor();
        kitchenPrinting.execute(new Runnable() {
            @Override
            public void run() {
                PrinterHelper printer = new PrinterHelper();
                Decreaser decreaser = new Decreaser(dlSales, newTicket.getId(), "Ticket cuisine", null, newTicket.getNumero_order());
                sortLines(newTicket);
                printer.printKitchenTickets(newTicket, newTicket.getType(), printers, productToSend, productSpLater, productEMP, productEmpLater,
                        displayQuantity, printFond, isSeparate, displayNumOrder, displayNameServeur, null, decreaser, optionsToprint);
            }
        });
        kitchenPrinting.shutdown();
    }

    /**
     * Main setup; needs the stage set beforehand when the popup is a JavaFX window. Step order
     * matters: flags before loadPaneModePayment, discount before totals, firstTime before
     * loadLines, m_aPaymentInfo before loadOldPayment.
     */
    public void init(AppView m_App, boolean separe, double price, JDialog dialog, DataLogicSales m_dlSales, Scene sceneParent, TicketInfo ticket, boolean newOrder,
            boolean updatePayment, DataLogicOrder dlOrder, boolean display_print_kitchen) throws BasicException, URISyntaxException {
        Image imagePrint = new Image(getClass().getResourceAsStream("/com/telvozo/images/printer.png"));
        // With the venteDetail licence the validate-without-kitchen pane stays hidden.
        if (AppLocal.licence.equals("venteDetail")) {
            pane_widthout_print.setVisible(false);
        }

        this.dlOrder = dlOrder;
        avoirService = new AvoirService(dlOrder, m_App);
        ticketAvoirs = new HashMap<>();
        ticketsRestau = new HashMap<>();
        firstPayment = true;
        validpayment = false;
        linesToSend = new ArrayList<>();
        linesChoices = new ArrayList<>();
        btn_print_kitchen.setText("Valider sans impression cuisine");
        btn_print_kitchen.setAlignment(Pos.CENTER);
        btn_print_kitchen.setWrapText(true);
        // The validate-without-kitchen button shows only when the caller asks for it.
        if (!display_print_kitchen) {

            btn_print_kitchen.setVisible(false);
        }

        second_pane.getChildren().clear();
        m_keenProject = OKeenProject.getInstance();

        this.updatePayment = updatePayment;
        this.separe = separe;

        // Split mode gives the line list 30% and the payment side 70% of 90% of the screen width;
        // otherwise only the payment side is shown at 60%.
        if (separe) {
            left_pane.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() * 0.9 * 0.3);
            right_payment_pane.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() * 0.9 * 0.7);
            second_pane.add(left_pane, 0, 0);
            second_pane.add(right_payment_pane, 1, 0);
        } else {
            right_payment_pane.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() * 0.6);
            second_pane.add(right_payment_pane, 0, 0);
        }

        printFond = false;
        isSeparate = false;
        displayQuantity = false;
        // Convention: cash, card, meal ticket, credit, cheque and the order number are on unless
        // set to no; drawer, cashDro, FCC machine, debit, server name, black background and
        // separate options are on only when yes; quantity display is on unless deactive.quantity
        // is yes.
        if (m_App.getProperties().getProperty("open.drawer") != null
                && "yes".equals(m_App.getProperties().getProperty("open.drawer"))) {
            openDrawer = true;

        } else {
            openDrawer = false;
        }

        if (m_App.getProperties().getProperty("display.nameServeur") != null
                && "yes".equals(m_App.getProperties().getProperty("display.nameServeur"))) {
            displayNameServeur = true;
        } else {
            displayNameServeur = false;
        }
        if (m_App.getProperties().getProperty("display.numberOrder") != null
                && "no".equals(m_App.getProperties().getProperty("display.numberOrder"))) {
            displayNumOrder = false;
        } else {
            displayNumOrder = true;
        }
        if (m_App.getProperties().getProperty("print.fondNoir") != null
                && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
            printFond = true;
        }
        if (m_App.getProperties().getProperty("separate.option") != null
                && "yes".equals(m_App.getProperties().getProperty("separate.option"))) {
            isSeparate = true;
        }
        if (m_App.getProperties().getProperty("deactive.quantity") != null
                && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            displayQuantity = false;
        } else {
            displayQuantity = true;
        }
        if (m_App.getProperties().getProperty("payment.cash") != null
                && "no".equals(m_App.getProperties().getProperty("payment.cash"))) {
            modeCash = false;
        } else {
            modeCash = true;
        }
        if (m_App.getProperties().getProperty("payment.cb") != null
                && "no".equals(m_App.getProperties().getProperty("payment.cb"))) {
            modeCB = false;
        } else {
            modeCB = true;
            if (m_App.getProperties().getProperty("payment.cb.tpe") != null
                    && "yes".equals(m_App.getProperties().getProperty("payment.cb.tpe"))
                    && m_App.getProperties().getProperty("payment.cb.tpe.port") != null) {
                portTpe = m_App.getProperties().getProperty("payment.cb.tpe.port");
            }
        }
        if (m_App.getProperties().getProperty("payment.ticketResto") != null
                && "no".equals(m_App.getProperties().getProperty("payment.ticketResto"))) {
            modeTR = false;
        } else {
            modeTR = true;
        }
        if (m_App.getProperties().getProperty("payment.free") != null
                && "no".equals(m_App.getProperties().getProperty("payment.free"))) {
            modeFree = false;
        } else {
            modeFree = true;
        }
        if (m_App.getProperties().getProperty("payment.cheque") != null
                && "no".equals(m_App.getProperties().getProperty("payment.cheque"))) {
            modeCheque = false;
        } else {
            modeCheque = true;
        }

        if (m_App.getProperties().getProperty("payment.cashDro") != null
                && "yes".equals(m_App.getProperties().getProperty("payment.cashDro"))) {
            modeCashDro = true;
        } else {

            modeCashDro = false;
        }

        // FCC machine mode also reads the machine's address and login from the properties.
        if (m_App.getProperties().getProperty("module.glory") != null
                && "yes".equals(m_App.getProperties().getProperty("module.glory"))) {
            modeCashGlory = true;
            gloryIp = m_App.getProperties().getProperty("module.glory.ip");
            gloryLogin = m_App.getProperties().getProperty("module.glory.login");
            gloryPassword = m_App.getProperties().getProperty("module.glory.password");
        } else {

            modeCashGlory = false;
        }
        if (m_App.getProperties().getProperty("payment.debit") != null
                && "yes".equals(m_App.getProperties().getProperty("payment.debit"))) {
            modeDebit = true;
        } else {
            modeDebit = false;
        }

        // Kitchen lists are created once here; prepareTicketCuisine clears them for each print.
        printers = new ArrayList<>();
        productToSend = new ArrayList<>();
        printersLabel = new ArrayList<>();

        productEMP = new ArrayList<>();
        productSpLater = new ArrayList<>();
        productEmpLater = new ArrayList<>();
        optionsToprint = new ArrayList<>();
        this.scene = sceneParent;

        this.dialog = dialog;
        this.m_App = m_App;

        dlCustomer = (DataLogicCustomers) this.m_App.getBean("com.telvozo.dao.DataLogicCustomers");

        List<String> customerString = null;
        // Customer names feed the autocomplete; if loading fails the error is logged and the list
        // stays empty.
        try {
            customers = mCustomerService.getCustomers();
        } catch (Exception e) {
            LogToFile.log("sever", e.getMessage(), e);
        }
        if (customers != null) {
            data = FXCollections.observableArrayList(customers);

            customerString = new ArrayList<>();

            for (CustomerInfo customer : customers) {
                customerString.add(customer.getName());
            }

            listCustomer.getEntries().addAll(customerString);
        }

        // The suggestion popup takes 30% of the payment side's width.
        double widthListCustomer = right_payment_pane.getPrefWidth() * 0.6 * 0.5;
        listCustomer.getEntriesPopup().setPrefWidth(widthListCustomer);
        saveOrder = false;
        firstLine = true;
        this.newOrder = newOrder;
        dlSales = m_dlSales;
        this.ticket = ticket;
        widthPanePayment = 480;
        accepted = false;
        listChoices = new HashMap<>();
        int i = 0;

        // Normalises the discount to a percentage: an amount of 5 on a 50.00 order becomes 10%.
        totalOrder = ticket.getSumTotal();
        if (ticket.getTypeDiscount().equals("pourcentage")) {
            discountOrder = ticket.getDiscount();
        } else {
            discountOrder = (ticket.getDiscount() * 100) / totalOrder;
        }
        double total = 0;
        // In a JavaFX window only unpaid lines are selected, each for its units not yet paid. In
        // the dialog every non-separator line counts at full quantity and unit_help is left as it
        // is. Example: multiply 4, units_paid 1, price 3.00, no discount add 9.00.
        if (stage != null) {
            for (TicketLineInfo line : ticket.getLines()) {
                if (!line.isPaid() && !line.isNext()) {
                    listChoices.put(i, line);
                    double diff = line.getMultiply() - line.getUnits_paid();
                    total += line.getPriceByUnit() * (diff) * (1 - discountOrder / 100);
                    line.setUnit_help(diff);
                }
                i++;
            }
        } else {
            for (TicketLineInfo line : ticket.getLines()) {
                if (!line.isNext()) {
                    listChoices.put(i, line);
                    total += line.getPriceByUnit() * line.getMultiply() * (1 - discountOrder / 100);
                }
                i++;
            }
        }
        m_dTotal = total;
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
        remaining = m_dTotal;
        result = new Object[9];
        printTicketKitchen = false;
        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        right_footer_pane.getChildren().clear();
        textTR.getProperties().put("vkType", 4);
        textTA.getProperties().put("vkType", 4);
        loadPaneModePayment();
        // Cells are drawn by CustomCheckBoxListCell.
        listView.setCellFactory(new Callback<ListView<CheckBoxCell>, ListCell<CheckBoxCell>>() {

            @Override
            public CustomCheckBoxListCell call(ListView<CheckBoxCell> listView) {
                return new CustomCheckBoxListCell();
            }
        });

        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<>();

        // Set before loadLines so the first toggle clears the preselection.
        firstTime = true;

        loadLines(true);

        m_aPaymentInfo = new ArrayList<>();

        // Needs m_aPaymentInfo created just above.
        if (updatePayment) {
            loadOldPayment();
        }

        btn_5.setText(Formats.CURRENCY.formatValue(5));
        btn_10.setText(Formats.CURRENCY.formatValue(10));
        btn_20.setText(Formats.CURRENCY.formatValue(20));
        btn_50.setText(Formats.CURRENCY.formatValue(50));
        btn_100.setText(Formats.CURRENCY.formatValue(100));
        btn_200.setText(Formats.CURRENCY.formatValue(200));

        Image imageCash = new Image(getClass().getResourceAsStream("/com/telvozo/images/change.png"));
        btn_cach.setGraphic(new ImageView(imageCash));

        Image imagebCb = new Image(getClass().getResourceAsStream("/com/telvozo/images/carteB.png"));
        btn_cb.setGraphic(new ImageView(imagebCb));

        Image imageTr = new Image(getClass().getResourceAsStream("/com/telvozo/images/ticketResto.png"));
        btn_tr.setGraphic(new ImageView(imageTr));

        Image imageFree = new Image(getClass().getResourceAsStream("/com/telvozo/images/avoir.png"));
        btn_free.setGraphic(new ImageView(imageFree));

        Image imageCheque = new Image(getClass().getResourceAsStream("/com/telvozo/images/check.png"));
        btn_cheque.setGraphic(new ImageView(imageCheque));

        Image imageCashDro = new Image(getClass().getResourceAsStream("/com/telvozo/images/cashdro.png"));
        btn_cashDro.setGraphic(new ImageView(imageCashDro));

        btn_cashGlory.setGraphic(new ImageView(imageCashDro));

        Image imageDebit = new Image(getClass().getResource("/com/telvozo/images/debit-card.png").toURI().toString(), 30, 30, false, false);
        btn_debit.setGraphic(new ImageView(imageDebit));

        label_reste.setText("Reste à\u00a0 payer : " + Formats.CURRENCY.formatValue(remaining));

        // ENTER reads a meal-ticket code: non-digits are stripped (12 34-56 becomes 123456), then
        // the code is rejected if its validity year has passed, if the database already holds it
        // or if it was scanned in this popup; otherwise its amount is added, repeated by the
        // multiplier when one is active.
        textTR.setOnKeyReleased(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    String num = textTR.getText();
                    String numChanged = "";
                    for (char c : num.toCharArray()) {
                        if (Character.isDigit(c)) {
                            numChanged = numChanged + c;
                        }
                    }
                    num = numChanged;
                    try {

                        // add ticket resto
                        TicketResto tr = TicketResto.parse(num);

                        // getYear counts from 1900, so adding 1900 gives the calendar year; a
                        // ticket valid through the current year is still accepted.
                        int year = new Date().getYear() + 1900;

                        if (year > tr.getValidityYear()) {
                            new NotifyWindow(new JFrame(),
                                    NotifyType.ERROR_NOTIFICATION,
                                    "Ce ticket restaurant a été expiré.",
                                    4000,
                                    NPosition.BOTTOM_RIGHT);
                            return;
                        }

                        // verify if ticket restau isn't already in database
                        TicketResto ticketResto = dlSales.getTicketResto(num);
                        if (ticketResto != null) {
                            new NotifyWindow(new JFrame(),
                                    NotifyType.ERROR_NOTIFICATION,
                                    "Ce ticket restaurant existe déjà\u00a0 dans la base de donnéee.",
                                    4000,
                                    NPosition.BOTTOM_RIGHT);
                            return;
                        }

                        // verify if ticket resto is used or not
                        boolean used = false;
                        for (TicketResto value : ticketsRestau.values()) {
                            if (value.getNum().equals(num)) {
                                used = true;
                            }
                        }
                        if (!used) {

                            // With a multiplier of 3 the amount is added three times, as three
                            // separate payments.
                            if (IS_MULTIPL_TR && MULTIPL_TR > 1) {
                                for (int j = 0; j < MULTIPL_TR; j++) {
                                    addPayment(tr.getAmount());
                                }
                            } else {
                                addPayment(tr.getAmount());
                            }
                            // Stored under index, which addPayment has just advanced, so the key
                            // matches the last payment made; deletePayment looks it up by that
                            // index.
                            ticketsRestau.put(index, tr);

                            IS_MULTIPL_TR = false;
                            MULTIPL_TR = 1;
                            multipl_tr.setText("* " + MULTIPL_TR);
                            textTR.setText("");
                        } else {
                            new NotifyWindow(new JFrame(),
                                    NotifyType.ERROR_NOTIFICATION,
                                    "Ce ticket restaurant  est déjà\u00a0 utilisé.",
                                    4000,
                                    NPosition.BOTTOM_RIGHT);
                            return;
                        }

                    } catch (BasicException ex) {
                        new NotifyWindow(new JFrame(),
                                NotifyType.ERROR_NOTIFICATION,
                                "Une erreur est servenu.",
                                4000,
                                NPosition.BOTTOM_RIGHT);
                        return;
                    }
                }
            }
        });

        // ENTER reads a credit-note barcode; only codes with exactly 14 digits after stripping are
        // looked up, others are ignored.
        textTA.setOnKeyReleased(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    String num = textTA.getText();
                    String numChanged = "";
                    for (char c : num.toCharArray()) {
                        if (Character.isDigit(c)) {
                            numChanged = numChanged + c;
                        }
                    }
                    num = numChanged;

                    if (num.length() == 14) {

                        try {
                            // add ticket Avoir
                            TicketAvoir ta = dlOrder.findTicketAvoirByBarCode(num);

                            // A known note must not be in this popup already, not be used and not
                            // be past its expiry date; an unknown code is built and accepted
                            // through avoirService.
                            if (ta != null) {
                                boolean used = false;
                                for (Map.Entry<Integer, TicketAvoir> entry : ticketAvoirs.entrySet()) {
                                    TicketAvoir value = entry.getValue();
                                    if (value.getBarCode().equals(ta.getBarCode())) {
                                        used = true;
                                    }
                                }
                                if (!used && !ta.isUsed()) {
                                    if (new Date().before(ta.getExpirationDate())) {
                                        addPayment(ta.getAmount());
                                        ticketAvoirs.put(index, ta);
                                        textTA.setText("");
                                    } else {
                                        new NotifyWindow(new JFrame(),
                                                NotifyType.ERROR_NOTIFICATION,
                                                "Ce ticket Avoir a \u0623\u00a9t\u0623\u00a9 expir\u0623\u00a9.",
                                                4000,
                                                NPosition.BOTTOM_RIGHT);
                                    }
                                } else {
                                    new NotifyWindow(new JFrame(),
                                            NotifyType.ERROR_NOTIFICATION,
                                            "Ce ticket Avoir a \u0623\u00a9t\u0623\u00a9 utilis\u0623\u00a9.",
                                            4000,
                                            NPosition.BOTTOM_RIGHT);
                                    textTA.setText("");

                                }
                            } else {
                                ta = avoirService.buildAndAddTicketAvoir(num, "Avoir");
                                addPayment(ta.getAmount());
                                ticketAvoirs.put(index, ta);
                                textTA.setText("");
                            }
                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }

                    }
                }
            }
        });

        // Both window kinds route closing to closePopupPayements, so machine payments are refunded
        // whichever host is used.
        if (stage != null) {
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent we) {
                    closePopupPayements();
                }
            });
        }
        if (dialog != null) {

            // Only windowClosed acts; the other window events are ignored.
            dialog.addWindowListener(new WindowListener() {
                @Override
                public void windowOpened(java.awt.event.WindowEvent e) {
                }

                @Override
                public void windowClosing(java.awt.event.WindowEvent e) {
                }

                @Override
                public void windowClosed(java.awt.event.WindowEvent e) {
                    closePopupPayements();
                }

                @Override
                public void windowIconified(java.awt.event.WindowEvent e) {
                }

                @Override
                public void windowDeiconified(java.awt.event.WindowEvent e) {
                }

                @Override
                public void windowActivated(java.awt.event.WindowEvent e) {
                }

                @Override
                public void windowDeactivated(java.awt.event.WindowEvent e) {
                }
            });
        }
        bar = new ProgressBar();
        body_pane.getChildren().clear();
        body_pane.getChildren().add(keyborad_coins_pane);
        // The address comes from payment.cashDro.ip, with a built-in default when the property is
        // absent.
        cashDro = CashDro.getInstance("admin", "<cashdro-password>", m_App.getProperties().getProperty("payment.cashDro.ip") != null ? m_App.getProperties().getProperty("payment.cashDro.ip") : "192.168.0.170");

        // Opens in FCC machine mode when enabled, which starts a sale at once because typePayment
        // is still null; otherwise in cash mode.
        if (modeCashGlory) {
            selectCashGlory();
        } else {
            selectCash();
        }
    }

    /**
     * Validates with kitchen printing.
     */
    public void ValiderPayment() {
        Valider(true);
    }

    /**
     * Validates without kitchen printing.
     */
    public void ValiderPrint() {

        Valider(false);
    }

    /**
     * Re-enables the line list, then either closes when paidAll holds or books the selection as a
     * partial paid ticket; any exception is only logged.
     */
    public void Valider(boolean printKitchen) {
        try {
            listView.setDisable(false);
            printTicketKitchen = printKitchen;
            if (newOrder) {
                if (paidAll()) {

                    // listChoices keys are line positions, so getLine marks exactly the selected
                    // lines.
                    for (Integer index : listChoices.keySet()) {
                        ticket.getLine(index).setPaid(true);
                    }
                    // Free lines carry no price to select, so they are marked paid with the rest.
                    for (TicketLineInfo line : ticket.getLines()) {
                        if (line.isFree()) {
                            line.setPaid(true);
                        }

                    }

                    validpayment = true;
                    if (stage != null) {
                        stage.close();
                    } else {
                        dialog.dispose();
                    }
                } else {
                    saveOrder(printKitchen, false);
                    firstPayment = false;
                }
            } else {
                if (paidAll()) {
                    validpayment = true;
                    if (stage != null) {
                        stage.close();
                    } else {
                        dialog.dispose();
                    }

                } else {
                    saveOrder(false, true);
                }

            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }

    }

    /**
     * Outside split mode always true. In split mode every unpaid line must be selected with all
     * its remaining units: multiply 2, units_paid 0 and unit_help 1 give false.
     */
    public boolean paidAll() {
        boolean flag = true;
        if (separe) {
            boolean sameSize = ticket.getLinesNotPaidCount() == listChoices.size();
            boolean paidAllUnit = true;
            for (TicketLineInfo line : listChoices.values()) {

                double unit = line.getUnits_paid() + line.getUnit_help();
                if (line.getMultiply() != unit) {
                    paidAllUnit = false;
                    break;
                }
            }
            if (sameSize && paidAllUnit) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Closes without marking the payment accepted.
     */
    public void close() {
        accepted = false;
        if (stage != null) {
            stage.close();
        } else {
            dialog.dispose();

        }
    }

    /**
     * Switching is refused while the FCC machine is busy or the cashDro task has not finished;
     * READY counts as unfinished too.
     */
    public void selectCash() {
        if (gloryOccuped) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler l'operation de Glory .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else if (cheacker != null && (cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY)) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "cash";
            selectBtnPayment(btn_cach);
            deselectBtnPayment(btn_cb);
            deselectBtnPayment(btn_tr);
            deselectBtnPayment(btn_free);
            deselectBtnPayment(btn_cheque);
            deselectBtnPayment(btn_cashDro);
            deselectBtnPayment(btn_cashGlory);
            deselectBtnPayment(btn_debit);
            right_footer_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            // The amount due is prefilled and the first digit typed replaces it.
            first_click_payment = true;
            fill_label_price = true;
            label_price.setText(Formats.DOUBLE.formatValue(remaining));
            loadPaneCoins();
            // Leaving FCC machine mode cancels any outstanding operation and stops its listener
            // thread.
            doEndListeningGlory();
        }
    }

    public void selectCB() {
        if (gloryOccuped) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler l'operation de Glory .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else if (cheacker != null && (cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY)) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "cb";
            first_click_payment = true;
            fill_label_price = true;
            label_price.setText(Formats.DOUBLE.formatValue(remaining));
            deselectBtnPayment(btn_cach);
            selectBtnPayment(btn_cb);
            deselectBtnPayment(btn_tr);
            deselectBtnPayment(btn_free);
            deselectBtnPayment(btn_cheque);
            deselectBtnPayment(btn_cashDro);
            deselectBtnPayment(btn_cashGlory);
            deselectBtnPayment(btn_debit);

            right_footer_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            loadPaneCoins();
            doEndListeningGlory();

        }
    }

    /**
     * Debit keeps label_price as the previous mode left it; the payment later requires a customer
     * matching listCustomer.
     */
    public void selectDebit() {
        if (gloryOccuped) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler l'operation de Glory .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else if (cheacker != null && (cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY)) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "debit";
            deselectBtnPayment(btn_cach);
            deselectBtnPayment(btn_cb);
            deselectBtnPayment(btn_tr);
            deselectBtnPayment(btn_free);
            deselectBtnPayment(btn_cheque);
            deselectBtnPayment(btn_cashDro);
            deselectBtnPayment(btn_cashGlory);
            selectBtnPayment(btn_debit);
            right_footer_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            loadPaneDebit();
            doEndListeningGlory();

        }
    }

    /**
     * Meal tickets start with an empty amount, focus the code field and reset the multiplier pane.
     */
    public void selectTR() {
        if (gloryOccuped) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler l'operation de Glory .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else if (cheacker != null && (cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY)) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "ticketresto";
            deselectBtnPayment(btn_cach);
            deselectBtnPayment(btn_cb);
            selectBtnPayment(btn_tr);
            deselectBtnPayment(btn_free);
            deselectBtnPayment(btn_cheque);
            deselectBtnPayment(btn_cashDro);
            deselectBtnPayment(btn_cashGlory);
            deselectBtnPayment(btn_debit);
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            fill_label_price = false;
            label_price.setText("");
            right_footer_pane.getChildren().clear();
            right_footer_pane.add(textTR, 0, 0);
            textTR.requestFocus();
            loadPaneMultiplTR();
            doEndListeningGlory();
        }
    }

    /**
     * Credit mode focuses the barcode field and leaves the amount empty.
     */
    public void selectFree() {
        if (gloryOccuped) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler l'operation de Glory .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else if (cheacker != null && (cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY)) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "free";
            deselectBtnPayment(btn_cach);
            deselectBtnPayment(btn_cb);
            deselectBtnPayment(btn_tr);
            selectBtnPayment(btn_free);
            deselectBtnPayment(btn_cheque);
            deselectBtnPayment(btn_cashDro);
            deselectBtnPayment(btn_cashGlory);
            deselectBtnPayment(btn_debit);
            right_footer_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            right_footer_pane.getChildren().clear();
            right_footer_pane.add(textTA, 0, 0);
            textTA.requestFocus();
            fill_label_price = false;
            label_price.setText("");
            loadPaneCoins();
            doEndListeningGlory();

        }
    }

    /**
     * Cheque entry behaves like cash: amount due prefilled, replaced by the first digit.
     */
    public void selectCheque() {
        if (gloryOccuped) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler l'operation de Glory .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else if (cheacker != null && (cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY)) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "cheque";
            deselectBtnPayment(btn_cach);
            deselectBtnPayment(btn_cb);
            deselectBtnPayment(btn_tr);
            deselectBtnPayment(btn_free);
            selectBtnPayment(btn_cheque);
            deselectBtnPayment(btn_cashDro);
            deselectBtnPayment(btn_cashGlory);
            deselectBtnPayment(btn_debit);
            right_footer_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            first_click_payment = true;
            fill_label_price = true;
            label_price.setText(Formats.DOUBLE.formatValue(remaining));
            loadPaneCoins();
            doEndListeningGlory();

        }
    }

    /**
     * Switches only when not already in cashDro mode and doTest answers 1; a sale for the whole
     * amount due then starts immediately.
     */
    public void selectCashDro() {
        if (gloryOccuped) {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler l'operation de Glory .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        } else if (!typePayment.equals("cashdro") && cashDro.doTest() == 1) {

            typePayment = "cashdro";
            deselectBtnPayment(btn_cach);
            deselectBtnPayment(btn_cb);
            deselectBtnPayment(btn_tr);
            deselectBtnPayment(btn_free);
            deselectBtnPayment(btn_cheque);
            deselectBtnPayment(btn_cashGlory);
            selectBtnPayment(btn_cashDro);
            deselectBtnPayment(btn_debit);
            montant_text.setText(Formats.DOUBLE.formatValue(remaining));
            // Pay is disabled only when remaining is negative.
            payButton.setDisable(remaining < 0);
            cancelButton.setDisable(true);
            finishButton.setDisable(true);
            totalIn_label.setText(Formats.CURRENCY.formatValue(0));
            totalRest_label.setText(Formats.CURRENCY.formatValue(remaining));
            body_pane.getChildren().clear();
            body_pane.getChildren().add(cashdro_pane);
            // The code fields are hidden while the machine pane is shown.
            textTR.setVisible(false);
            textTA.setVisible(false);
            new NotifyWindow(new JFrame(),
                    NotifyType.SUCCESS_NOTIFICATION,
                    "Connexion au CashDro a r\u0623\u00a9ussis.",
                    4000,
                    NPosition.BOTTOM_RIGHT);
            doEndListeningGlory();
            doSaleOnCashDro();
        } else {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "Connexion au CashDro a echou\u0623\u00a9.",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        }
    }

    /**
     * In multiplier mode a digit replaces the multiplier, so it takes one digit and 0 or 1 fall
     * back to a single payment; otherwise the digit is appended to the amount.
     */
    private void selectNum(int number) {
        if (first_click_payment) {
            label_price.setText("");
            first_click_payment = false;
        }

        if (CHOOSE_MULTIPL) {
            MULTIPL_TR = number;
            multipl_tr.setText("* " + MULTIPL_TR);
        } else {
            label_price.setText(label_price.getText() + number);
        }
    }

    public void select0() {
        selectNum(0);
    }

    public void select1() {
        selectNum(1);
    }

    public void select2() {
        selectNum(2);
    }

    public void select3() {
        selectNum(3);
    }

    public void select4() {
        selectNum(4);
    }

    public void select5() {
        selectNum(5);
    }

    public void select6() {
        selectNum(6);
    }

    public void select7() {
        selectNum(7);
    }

    public void select8() {
        selectNum(8);
    }

    public void select9() {
        selectNum(9);
    }

    /**
     * Allows one decimal separator and not as the first character: 12 becomes 12., while an empty
     * field or 12.5 stays unchanged.
     */
    public void selectPoint() {

        if (label_price.getText().length() >= 1 && !label_price.getText().contains(".") && !label_price.getText().contains(",")) {
            label_price.setText(label_price.getText() + ".");
        }
    }

    /**
     * Removes the last character; an empty field stays empty.
     */
    public void selectBack() {

        if (label_price.getText().length() >= 1) {
            label_price.setText(label_price.getText().substring(0, label_price.getText().length() - 1));
        }
    }

    /**
     * Records a payment of the active mode only while money is owed; the counted total is capped
     * at remaining while paid keeps the full amount. Example: remaining 12.40 and 20 in cash give
     * total 12.40, paid 20, and remaining -7.60 shown as change.
     */
    public void addPayment(double m_dPaid) throws BasicException {
        // Locks the line list once payments exist so the selection cannot change under them;
        // deletePayment unlocks it when remaining returns to the full total.
        listView.setDisable(true);
        if (remaining > 0) {

            PaymentInfo payment = null;

            switch (typePayment) {
                case "cash":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfo("Espece", remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfo("Espece", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    break;
                case "debit":
                    // Debit needs a customer matching the typed name; otherwise BasicException is
                    // thrown before any payment is recorded.
                    CustomerInfo customer = mCustomerService.findeOneByName(listCustomer.getText());
                    if (customer == null) {
                        throw new BasicException();
                    }
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfo("Debit", remaining, m_dPaid, transfer_num.getText(), customer.getId().intValue());
                    } else {
                        payment = new PaymentInfo("Debit", m_dPaid, m_dPaid, transfer_num.getText(), customer.getId().intValue());
                    }
                    payment.setIndex(++index);
                    break;
                case "cashdro":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfo("cashdro", remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfo("cashdro", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    break;
                case "cashglory":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfo("Cashglory", remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfo("Cashglory", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    break;
                case "ticketresto":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfo("Ticket Resto", remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfo("Ticket Resto", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    break;
                case "free":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfo("Avoir", remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfo("Avoir", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    break;

                case "cheque":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfo("cheque", remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfo("cheque", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    break;
                case "cb":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfo("CB", remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfo("CB", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    // With a terminal port configured, the full entered amount is also sent to the
                    // card terminal.
                    if (portTpe != null) {
                        TPEAndBipper tpe = new TPEAndBipper(portTpe);
                        tpe.initAndSend(m_dPaid);
                    }

                    break;

                default:

                    break;
            }
            if (payment != null) {
                m_aPaymentInfo.add(payment);
            }
            loadPayment();

            label_price.setText("");
            // Rounding to cents removes binary residue: 0.1 + 0.2 - 0.3 leaves about 5.55e-17,
            // which rounds to 0 instead of still asking for payment.
            remaining -= m_dPaid;
            remaining = round(remaining, 2);
            if (remaining > 0) {
                total_pane.getChildren().clear();
                total_pane.add(label_reste, 0, 0);
                label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
                accepted = false;
            } else if (remaining < 0) {

                // An overpayment becomes a credit note instead of change when a meal ticket or
                // credit note overshoots by more than the cash paid in total. Example: a 10.00
                // meal ticket counted as 8.00 leaves 2.00 over; with no cash that gives a credit
                // note, with 5.00 in cash it gives change.
                int printAvoir = -1;
                double totalAvoir = 0;
                double totalCash = 0;
                for (PaymentInfo paymentInfo : m_aPaymentInfo) {
                    if (paymentInfo.getName().equals("Espece")) {
                        totalCash += paymentInfo.getPaid();
                    }
                }
                for (PaymentInfo paymentInfo : m_aPaymentInfo) {

                    if (paymentInfo.getName().equals("Ticket Resto") && paymentInfo.getPaid() > paymentInfo.getTotal()) {
                        double diffAvoir = paymentInfo.getPaid() - paymentInfo.getTotal();

                        if (totalCash < diffAvoir) {
                            printAvoir = 1;
                        }
                    }
                    if (paymentInfo.getName().equalsIgnoreCase("avoir") && paymentInfo.getPaid() > paymentInfo.getTotal()) {
                        double diffAvoir = paymentInfo.getPaid() - paymentInfo.getTotal();

                        if (totalCash < diffAvoir) {
                            printAvoir = 1;
                        }
                    }
                }

                total_pane.getChildren().clear();
                total_pane.add(valid_pane, 0, 0);
                right_footer_pane.getChildren().clear();
                right_footer_pane.add(pane_widthout_print, 0, 0);
                // With credit-note printing off, the validate button just reads Terminer.
                if (printAvoir == 1) {
                    if (AppLocal.print_avoir) {
                        btn_Valider.setText("Imprimer Avoir : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                    } else {
                        showTerminer();
                    }
                } else {
                    // rendu is set only in the change case.
                    rendu = Math.abs(remaining);
                    btn_Valider.setText("A rendre : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));

                }
                accepted = true;
            } else {
                // Exactly zero remaining shows the finish button.
                showTerminer();

            }

        }
    }

    /**
     * Scales, rounds with Math.round and scales back: 7.6000000000000005 with 2 places becomes
     * 760.0000000000001, rounds to 760 and returns 7.6. Ties round toward positive infinity, so
     * -0.125 gives -0.12. Negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PaymentInfo> getSelectedPayments() {
        return m_aPaymentInfo;
    }

    /**
     * Redraws one row per payment with its name, handed-over amount and a delete button; the row
     * width is 35% of the payment side's width.
     */
    public void loadPayment() {

        payment_pane.getChildren().clear();
        double widthPaneLoadPayment;
        if (separe) {
            widthPaneLoadPayment = AppVarUtils.getScreenDimension().getWidth() * 0.9 * 0.7 * 0.35;
        } else {
            widthPaneLoadPayment = AppVarUtils.getScreenDimension().getWidth() * 0.6 * 0.35;
        }
        for (PaymentInfo paymentInfo : m_aPaymentInfo) {
            FlowPane panePayment = new FlowPane();
            panePayment.setPrefWidth(widthPaneLoadPayment);
            panePayment.setPrefHeight(20);
            Label namePayment = new Label(paymentInfo.getName());
            Label totalPayment = new Label(paymentInfo.printPaid());
            Button btnDelete = new Button("X");
            btnDelete.getStyleClass().add("btn_delete_list");
            namePayment.setPrefWidth(panePayment.getPrefWidth() * 0.4);
            totalPayment.setPrefWidth(panePayment.getPrefWidth() * 0.4);
            btnDelete.setPrefWidth(panePayment.getPrefWidth() * 0.1);
            panePayment.getChildren().add(namePayment);
            panePayment.getChildren().add(totalPayment);
            panePayment.getChildren().add(btnDelete);
            // Each delete button captures its own PaymentInfo and passes it to deletePayment.
            btnDelete.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    deletePayment(paymentInfo);
                }
            });
            payment_pane.getChildren().add(panePayment);
        }
    }

    /**
     * Reverses a payment: remaining rises by the handed-over amount, so deleting the 20.00 cash
     * above turns -7.60 back into 12.40. A voucher is dropped only when its index key and the
     * payment's name both match.
     */
    public void deletePayment(final PaymentInfo paymentInfo) {

        remaining += paymentInfo.getPaid();
        m_aPaymentInfo.remove(paymentInfo);
        if (ticketAvoirs.get(paymentInfo.getIndex()) != null && paymentInfo.getName().equalsIgnoreCase("avoir")) {
            ticketAvoirs.remove(paymentInfo.getIndex());
        }
        if (ticketsRestau.get(paymentInfo.getIndex()) != null && paymentInfo.getName().equalsIgnoreCase("Ticket Resto")) {
            ticketsRestau.remove(paymentInfo.getIndex());
        }
        loadPayment();
        label_price.setText("");
        // Both sides are rounded so a full reversal is recognised despite floating residue.
        if (round(remaining, 2) == round(m_dTotal, 2)) {
            listView.setDisable(false);

        }
        if (remaining > 0) {

            total_pane.getChildren().clear();
            total_pane.add(label_reste, 0, 0);
            right_footer_pane.getChildren().clear();
            label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
            accepted = false;
        } else if (remaining < 0) {

            int printAvoir = -1;
            for (PaymentInfo payment : m_aPaymentInfo) {
                // After a deletion the credit-note rule checks only for a meal ticket whose
                // handed-over amount reaches the whole order total.
                if ("Ticket Resto".equals(payment.getName()) && payment.getPaid() >= m_dTotal) {
                    printAvoir = 1;
                }
            }
            total_pane.getChildren().clear();
            total_pane.add(valid_pane, 0, 0);
            right_footer_pane.getChildren().clear();
            right_footer_pane.add(pane_widthout_print, 0, 0);
            if (printAvoir == 1) {
                if (AppLocal.print_avoir) {
                    btn_Valider.setText("Imprimer Avoir : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                } else {
                    showTerminer();
                }
            } else {
                rendu = Math.abs(remaining);
                btn_Valider.setText("A rendre : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
            }

            accepted = true;
        } else {
            showTerminer();

        }

        // Money taken by a machine is given back by that machine: a cashDro payment starts a
        // dispense, an FCC one a negative change request followed by a sequence-number increment.
        if (paymentInfo.getName().equalsIgnoreCase("cashdro")) {
            doPaymentOnCashDro(paymentInfo.getPaid());
        }
        if (paymentInfo.getName().equalsIgnoreCase("cashGlory")) {
            System.out.println("deletePayment");
            doPaymentOnCashGlory(paymentInfo.getPaid());
            getFccInstance().addSequenceNumber();
        }
    }

    /**
     * Collects kitchen lines and the distinct printers they need. Lines flagged diver are skipped;
     * a separator becomes a fresh line carrying only the next flag; a menu is sent if any of its
     * products or the menu product itself has a printer.
     */
    public void prepareTicketCuisine(TicketInfo newTicket) {
        printers.clear();
        productToSend.clear();
        productEMP.clear();
        productSpLater.clear();
        productEmpLater.clear();

        for (TicketLineInfo line : newTicket.getLines()) {
            if (!line.isDiver()) {
                if (!line.isNext()) {
                    if (line.isMenu()) {
                        boolean sendProduct = false;
                        try {
                            for (ProductTicket product : line.getListProducts()) {
                                if (product.getPrinterID() != -1) {
                                    sendProduct = true;
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                    int found = -1;
                                    // Printers are kept once per id.
                                    for (PrinterInfo printer : printers) {
                                        if (printer.getId() == printerTmp.getId()) {
                                            found = 1;
                                        }
                                    }
                                    if (found == -1) {
                                        printers.add(printerTmp);
                                    }
                                }
                            }

                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if (productTmp.getPrinterID() != -1) {
                                sendProduct = true;
                                line.setPrinterID(productTmp.getPrinterID());
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                int found = -1;
                                for (PrinterInfo printer : printers) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }
                                if (found == -1) {
                                    printers.add(printerTmp);
                                }
                            }
                            if (sendProduct) {
                                productToSend.add(line);
                            }

                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }

                    } else {
                        try {
                            // A plain line is sent only when its product has a printer; the
                            // printer id is copied onto the line for sortLines and the printer
                            // helper.
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if (productTmp.getPrinterID() != -1) {
                                line.setPrinterID(productTmp.getPrinterID());
                                productToSend.add(line);
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                int found = -1;
                                for (PrinterInfo printer : printers) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }
                                if (found == -1) {
                                    printers.add(printerTmp);

                                }
                            }
                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }

                    }
                } else {
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }

        }
    }

    /**
     * Adds supplements that have a printer, and their printers, to the shared set; run after
     * prepareTicketCuisine, which clears the printer list.
     */
    public void prepareTicketOptions(TicketInfo newTicket) {
        optionsToprint.clear();

        for (TicketLineInfo line : newTicket.getLines()) {
            if (!line.isDiver() && !line.isNext()) {
                for (OptionItemOrder supplement : line.getListSupplements()) {
                    try {
                        if (supplement.getPrinter() != -1) {
                            optionsToprint.add(supplement);
                            PrinterInfo printerTmp = dlSales.getPrinterByID(supplement.getPrinter());
                            // A printer id with no record adds no printer, but the supplement
                            // stays in optionsToprint.
                            if (printerTmp != null) {
                                int found = -1;
                                for (PrinterInfo printer : printers) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }
                                if (found == -1) {
                                    printers.add(printerTmp);
                                }
                            }

                        }
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }
            }

        }
    }

    /**
     * Fixed-amount buttons; failures such as a debit without a customer are only logged.
     */
    public void add5() {
        try {
            addPayment(5);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    public void add10() {
        try {
            addPayment(10);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    public void add20() {
        try {
            addPayment(20);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    public void add50() {
        try {
            addPayment(50);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    public void add100() {
        try {
            addPayment(100);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    public void add200() {
        try {
            addPayment(200);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Pays the typed amount, accepting a comma: 12,5 becomes 12.5 and 5. becomes 5.0. An empty
     * field does nothing; debit without a known customer throws BasicException before the amount
     * is used.
     */
    public void addTotal() throws BasicException {

        if (!label_price.getText().isEmpty()) {
            double m_dPaid = Double.parseDouble(label_price.getText().replace(',', '.'));

            if (typePayment.equals("debit")) {
                CustomerInfo customer = mCustomerService.findeOneByName(listCustomer.getText());
                if (customer == null) {
                    throw new BasicException();
                }
                addPayment(m_dPaid);
            } else {
                // In machine modes the status label takes over the footer.
                if (typePayment.equalsIgnoreCase("cashdro")) {
                    right_footer_pane.getChildren().clear();
                    right_footer_pane.add(loadingCashDro, 0, 0);
                    right_footer_pane.setVisible(true);
                }
                if (typePayment.equalsIgnoreCase("Cashglory")) {
                    right_footer_pane.getChildren().clear();
                    right_footer_pane.add(loadingCashDro, 0, 0);
                    right_footer_pane.setVisible(true);
                }
                // A multiplier of 3 on 8.00 records three payments totalling 24.00.
                if (typePayment.equals("ticketresto") && IS_MULTIPL_TR && MULTIPL_TR > 1) {
                    for (int i = 0; i < MULTIPL_TR; i++) {
                        addPayment(m_dPaid);
                    }
                } else {
                    addPayment(m_dPaid);
                }
            }
            // The multiplier is cleared after every typed payment, whatever the mode.
            IS_MULTIPL_TR = false;
            MULTIPL_TR = 1;
            multipl_tr.setText("* " + MULTIPL_TR);
        }
    }

    /**
     * Slots: 0 payments, 1 full-payment close, 2 first-payment flag, 3 lines, 4 discount
     * percentage, 5 credit notes, 6 kitchen print choice, 7 meal tickets, 8 change. Slot 3 holds
     * all ticket lines for a new order, otherwise the selected lines plus the free ones.
     */
    public Object[] getResult() {
        result[0] = m_aPaymentInfo;
        result[1] = validpayment;
        result[2] = firstPayment;
        if (newOrder) {
            result[3] = ticket.getLines();
        } else {
            List<TicketLineInfo> lines = new ArrayList<>();
            lines.addAll(listChoices.values());
            for (TicketLineInfo line : ticket.getLines()) {
                if (line.isFree()) {
                    lines.add(line);
                }
            }
            result[3] = lines;
        }
        result[4] = discountOrder;
        result[5] = ticketAvoirs;
        result[6] = printTicketKitchen;
        result[7] = ticketsRestau;
        result[8] = rendu;

        return result;
    }

    // Start CashDro API
    public void insertTR() {
    }

    /**
     * Requests a sale for montant_text. Code 1 starts a daemon polling task whose progress drives
     * the bar; code -2 means the machine is busy, which is shown, and the request is retried after
     * 3 seconds on the FX thread.
     */
    public void doSaleOnCashDro() {
        payButton.setDisable(true);
        cancelButton.setDisable(false);
        finishButton.setDisable(false);
        double m_dPaid = Double.parseDouble(montant_text.getText().replace(',', '.'));
        JSONObject operationResult = cashDro.doSale(AppLocal.user.getName(), m_dPaid);
        if (operationResult.getInt("code") == 1) {
            right_footer_pane.getChildren().clear();
            right_footer_pane.add(bar, 0, 0);
            new NotifyWindow(new JFrame(),
                    NotifyType.SUCCESS_NOTIFICATION,
                    "Commande enregistr\u0623\u00a9 dans CashDro.",
                    1500,
                    NPosition.BOTTOM_RIGHT);
            // The operation id comes from the data field of the machine's answer.
            idOperationCashDro = operationResult.getString("data");
            cheacker = new OperationCheackerSales(idOperationCashDro, "sale");
            bar.progressProperty().bind(cheacker.progressProperty());

            cheackerThread = new Thread(cheacker);
            cheackerThread.setDaemon(true);
            cheackerThread.start();

        } else if (operationResult.getInt("code") == -2) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    right_footer_pane.getChildren().clear();
                    loadingCashDro.setStyle("-fx-text-fill: red ; -fx-background-color : white ; -fx-alignment-adjust: center;");
                    loadingCashDro.setText("CashDro est occup\u0623\u00a9 .");
                    right_footer_pane.add(loadingCashDro, 0, 0);
                }
            });

            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    Platform.runLater(() -> doSaleOnCashDro());
                }
            }, 3, TimeUnit.SECONDS);
        }

    }

    /**
     * Asks the machine to pay out the total and tracks it on a non-daemon thread, which keeps the
     * JVM running until that tracking ends.
     */
    public void doPaymentOnCashDro(double total) {
        payButton.setDisable(true);
        cancelButton.setDisable(true);
        finishButton.setDisable(true);
        JSONObject operationResult = cashDro.doPayment(AppLocal.user.getName(), total);
        if (operationResult.getInt("code") == 1) {
            right_footer_pane.getChildren().clear();
            right_footer_pane.add(bar, 0, 0);
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "Payement en cours .",
                    4000,
                    NPosition.BOTTOM_RIGHT);
            idOperationCashDro = operationResult.getString("data");
            cheacker = new OperationCheackerSales(idOperationCashDro, "payment");
            bar.progressProperty().bind(cheacker.progressProperty());

            cheackerThread = new Thread(cheacker);
            cheackerThread.setDaemon(false);
            cheackerThread.start();

        }

    }

    /**
     * cancelType must be set before cancel(), because cancelled reads it; requires a polling task
     * to exist.
     */
    public void cancelCashDroSale() {
        cancelType = "C";
        cheacker.cancel();
    }

    /**
     * Finishing is a cancel with type F, after which the task's cancelled handler finishes the
     * operation and credits what was kept.
     */
    public void finishCashDroSale() {
        cancelType = "F";
        cheacker.cancel();
    }

    /**
     * Swaps style classes so only the selected style remains on the button.
     */
    private void selectBtnPayment(Button btn) {
        if (btn.getStyleClass().contains("btn_payment")) {
            btn.getStyleClass().remove("btn_payment");
        }
        if (!btn.getStyleClass().contains("btn_payment_selected")) {
            btn.getStyleClass().add("btn_payment_selected");
        }
    }

    /**
     * Restores the normal style, removing the selected one.
     */
    private void deselectBtnPayment(Button btn) {
        if (btn.getStyleClass().contains("btn_payment_selected")) {
            btn.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn.getStyleClass().contains("btn_payment")) {
            btn.getStyleClass().add("btn_payment");
        }
    }

    /**
     * Toggles whether the keypad sets the multiplier; IS_MULTIPL_TR stays on until a meal-ticket
     * scan, addTotal or loadPaneMultiplTR resets it.
     */
    public void addMultiplTr() {
        CHOOSE_MULTIPL = !CHOOSE_MULTIPL;

        IS_MULTIPL_TR = true;

    }

    /**
     * For an on-site ticket with at least one take-away or later line, distributes productToSend
     * into four lists by place and time and keeps only on-site now lines in productToSend; any
     * other ticket is left as is.
     */
    private void sortLines(TicketInfo ticket) {

        List<TicketLineInfo> linesSP = new ArrayList<>();

        boolean printLater = false;
        printLater = (ticket.getType().equals("Sur Place"));

        if (printLater) {
            int found_take_away = -1;
            for (TicketLineInfo line : productToSend) {
                if ((line.getPlace_served() != null && line.getPlace_served().equals("A Emporter")) || (line.getTime_served() != null && line.getTime_served().equals("later"))) {
                    found_take_away = 1;
                    break;
                }
            }
            if (found_take_away == -1) {
                printLater = false;
            }
        }
        if (printLater) {
            for (TicketLineInfo line : productToSend) {
                // Copies keep the printer id and update type of the source line.
                final TicketLineInfo newLine = new TicketLineInfo(line);
                newLine.setPrinterID(line.getPrinterID());
                newLine.setTypeUpdate(line.getTypeUpdate());
                // dispatch the line to its list: take-away / later / on site
                if (line.getPlace_served() != null && line.getPlace_served().equals("A Emporter")) {
                    if (line.getTime_served() != null && line.getTime_served().equals("later")) {
                        productEmpLater.add(newLine);
                    } else {
                        productEMP.add(newLine);
                    }
                } else {
                    if (line.getTime_served() != null && line.getTime_served().equals("later")) {
                        productSpLater.add(newLine);
                    } else {
                        linesSP.add(newLine);
                    }
                }
            }
            productToSend.clear();
            productToSend.addAll(linesSP);
        }
    }

    /**
     * Looks up the TestRMI binding on the display's host; returns null when the display has no
     * host address, the bound object has another type, or the lookup fails.
     */
    public AddOrderInterface getRemoteAddOrder(PrinterInfo ecran) {

        try {

            if (ecran == null || ecran.getIp() == null || ecran.getIp().isEmpty()) {
                return null;
            }
            String ip = ecran.getIp();
            Remote r = Naming.lookup("rmi://" + ip + "/TestRMI");

            if (!(r instanceof AddOrderInterface)) {
                return null;
            }
            return (AddOrderInterface) r;

        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
            return null;
        }
    }

    private void prepareLineKitchen(TicketInfo ticket) {
        int index = 1;
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                if (line.isLabel()) {
                    line.setNumero_line(index);
                    index++;
                } else {
                    line.setNumero_line(0);
                }
                if (line.getPlace_served() == null) {
                    line.setPlace_served(ticket.getType());
                }
                if (line.getTime_served() == null) {
                    line.setTime_served("now");
                }

            }
        }

    }

    /**
     * Prints labels marked PAYEE for a paid ticket and EN ATTENTE otherwise; a failure shows a
     * notification and is logged.
     */
    public void printLabel(final TicketInfo ticket) {
        try {
            prepareLabel(ticket);
            PrinterHelper printer = new PrinterHelper();
            Decreaser decreaser = new Decreaser(dlSales, ticket.getId(), "Etiquette", null, ticket.getNumero_order());
            if (ticket.getStatus().equals("paid")) {
                printer.printLabel(ticket, "PAYEE", printersLabel, decreaser);
            } else {
                printer.printLabel(ticket, "EN ATTENTE", printersLabel, decreaser);
            }
        } catch (Exception ex) {
            new NotifyWindow(new JFrame(),
                    NotifyType.ERROR_NOTIFICATION,
                    "L'impression de l'etiquette a \u0623\u00a9chou\u0623\u00a9.",
                    1500,
                    NPosition.CENTER);
            LogToFile.log("sever", ex.getMessage(), ex);

        }
    }

    /**
     * Replaces printersLabel with the list read from the database, then attaches ingredients and
     * the label printer to each line whose product has one.
     */
    public void prepareLabel(TicketInfo ticket) {
        printersLabel.clear();
        try {
            printersLabel = dlSales.getPrintersLabel();

        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {

                try {
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    if (productTmp != null && productTmp.getPrinterLabel() != -1) {
                        List<SupplementItemInfo> ingrediens = dlSales.getIngredientsByProducts(line.getProductID());
                        line.setListIngredientsIN(ingrediens);
                        line.setPrinterLabel(productTmp.getPrinterLabel());
                    }
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Opens the drawer on a new thread so the caller does not wait for the printer.
     */
    public void openDrawer() {
        ExecutorService drawer = Executors.newSingleThreadExecutor();
        drawer.execute(new Runnable() {
            @Override
            public void run() {
                PrinterHelper printer = new PrinterHelper();
                printer.openCashDrawer(null);
            }
        });
        drawer.shutdown();
    }

    /**
     * Only stores the stage; the extra argument is ignored.
     */
    @Override
    public void init(Stage mStage, Object object) {
        stage = mStage;
    }

    @Override
    public void init(Stage mStage, Object... objects) {
        stage = mStage;
    }

    /**
     * Callback for startChangeAsync. Result 0 credits the deposited amount; 10, 99 or 100 with
     * change still owed refunds what was inserted; another code that is neither 1 nor cancelled
     * reports the machine busy; 1 or a cancelled operation restores the cancelled state.
     */
    class ChangeCompleteEvent extends BrueBoxServiceCallbackHandler {

        /**
         * Sums face value times pieces into amount[0], used as an out parameter, and lists each
         * denomination. Example: two 500-cent notes and one 200-cent coin add 1200. A manual
         * amount above zero is added too; with no denominations and no manual amount it returns
         * Nothing.
         */
        private String getDetailDenom(BrueBoxServiceStub.DenominationType dnm[], int[] amount, String manual) {
            String retStr = "";
            if (dnm == null && Integer.parseInt(manual) <= 0) {
                retStr = "Nothing";
            } else {
                if (dnm != null) {
                    for (int i = 0; i < dnm.length; i++) {
                        amount[0] += (dnm[i].getFv().intValue() * dnm[i].getPiece().intValue());
                        retStr += "\n  " + (decimalFormat.format(dnm[i].getFv().intValue() / 100.0)) + "Euro " + dnm[i].getPiece().intValue() + " Pieces, ";
                    }
                }
                if (Integer.parseInt(manual) > 0) {
                    amount[0] += Integer.parseInt(manual);
                    retStr += "\n  Manual Input " + (decimalFormat.format(Double.parseDouble(manual) / 100)) + "Euro, ";
                }
            }
            return retStr;
        }

        @Override
        public void receiveResultchangeOperation(BrueBoxServiceStub.ChangeResponse result) {
            System.out.println("______________                     _________________________");
            if (result.getChangeResponse().getResult().intValue() == 0) {
                System.out.println("2873 : FCC_SUCCESS ");
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        enableEncaisserGloryButton(true);
                        right_footer_pane.getChildren().clear();
                        right_footer_pane.add(loadingCashDro, 0, 0);

                        try {
                            // Amounts are in cents: 1250 becomes 12.50; each credited deposit also
                            // advances the client's sequence number.
                            double inDepot = (Integer.parseInt(result.getChangeResponse().getAmount()) / 100.0);
                            System.out.println("______________inDepot" + inDepot);
                            if (inDepot > 0) {
                                addPayment(inDepot);
                                getFccInstance().addSequenceNumber();
                            }
                            if (remaining > 0) {
                                montant_text_Glory.setText(Formats.DOUBLE.formatValue(remaining));
                            } else {
                                montant_text_Glory.setText(Formats.DOUBLE.formatValue(0));
                            }

                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }
                        setGuidance("Fin d'encaissement en CashGlory");

                    }
                });
            } else if ((result.getChangeResponse().getResult().intValue() != 1) && (!getFccInstance().isCancelled())) {
                // 10, 99 and 100: shortage, internal error, machine error
                if ((result.getChangeResponse().getResult().intValue() == 10)
                        || (result.getChangeResponse().getResult().intValue() == 99)
                        || (result.getChangeResponse().getResult().intValue() == 100)) {
                    System.out.println("FCC_SHORTAGE || FCC_INTERNAL_ERROR || FCC_MACHINE_ERROR");
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            String insertedDenom = "";
                            String dispensedDenom = "";
                            int insertedAmount[] = new int[1];
                            int dispensedAmount[] = new int[1];

                            insertedDenom = getDetailDenom(result.getChangeResponse().getCash()[0].getDenomination(),
                                    insertedAmount,
                                    result.getChangeResponse().getManualDeposit());

                            dispensedDenom = getDetailDenom(result.getChangeResponse().getCash()[1].getDenomination(),
                                    dispensedAmount,
                                    "0");

                            // Inserted minus the sale amount minus what came back is change still
                            // owed: 2000 in, 1250 due, 500 returned leaves 250, so the whole 20.00
                            // inserted is refunded.
                            long changeAmount = insertedAmount[0] - Integer.parseInt(result.getChangeResponse().getAmount()) - dispensedAmount[0];
                            if (changeAmount > 0) {

                                setGuidance("Echec de rendre la monnai. Op\u0623\u00a9ration annul\u0623\u00a9e");
                                totalRest_label_Glory.setText(Formats.DOUBLE.formatValue(remaining));
                                totalIn_label_Glory.setText(Formats.DOUBLE.formatValue(0));
                                enableEncaisserGloryButton(true);
                                new NotifyWindow(new JFrame(),
                                        NotifyType.ERROR_NOTIFICATION,
                                        "Cash Glory n'a pas pu payer les monnaies en raison d'un stock insuffisant."
                                        + "\nMontant ins\u0623\u00a9r\u0623\u00a9 est " + insertedDenom + "\nLa monnaie est " + dispensedDenom
                                        + "\nL'op\u0623\u00a9ration a \u0623\u00a9t\u0623\u00a9 annul\u0623\u00a9e.",
                                        4000,
                                        NPosition.BOTTOM_RIGHT);
                                doPaymentOnCashGlory(((double) insertedAmount[0]) / 100);

                            }
                        }
                    });
                } else {
                    System.out.println("else");
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            right_footer_pane.getChildren().clear();
                            loadingCashDro.setStyle("-fx-text-fill: red ; -fx-background-color : white ; -fx-alignment-adjust: center;");
                            setGuidance("CashGlory est occup\u0623\u00a9 .");
                            right_footer_pane.add(loadingCashDro, 0, 0);
                            enableEncaisserGloryButton(true);
                        }
                    });

                }
            } else {
                // Result 1 or a cancelled operation ends here, resetting the labels and buttons.
                setGuidance("L'operation est annul\u0623\u00a9e ");

                System.out.println("2909 : FCC_CANCEL ");
                if (remaining > 0) {

                    montant_text.setText(Formats.DOUBLE.formatValue(remaining));
                } else {
                    montant_text.setText(Formats.DOUBLE.formatValue(0));
                }
                enableEncaisserGloryButton(true);

                totalRest_label_Glory.setText(Formats.DOUBLE.formatValue(remaining));
                totalIn_label_Glory.setText(Formats.DOUBLE.formatValue(0));
            }

            // Runs after every branch, so the machine counts as free again.
            getFccInstance().setCancelled(false);
            gloryOccuped = false;
            System.out.println("End");
        }
    }

    /**
     * Posts the text to the shared status label on the FX thread, so callback threads can call it.
     */
    @Override
    public void setGuidance(String msg) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                loadingCashDro.setText(msg);
                loadingCashDro.setStyle("-fx-text-fill: white  ; -fx-alignment-adjust: center;");
            }
        });

    }

    /**
     * Requests a reset and shows the resulting status text; on error it asks for the status with
     * the same handler.
     */
    public void reset() {
        setGuidance("Réinitialisation en cours ...");
        getFccInstance().resetOperationAsync(new BrueBoxServiceCallbackHandler() {
            @Override
            public void receiveResultresetOperation(BrueBoxServiceStub.ResetResponse result) {
                setGuidance(getStatusString(result.getResetResponse().getStatus().getCode().intValue()));
            }

            @Override
            public void receiveErrorresetOperation(Exception e) {

                getFccInstance().getStatusAsync(this);

            }
        });
    }

    /**
     * Shows the inserted amount and its difference from the amount due: 15,00 against 12,40 gives
     * 2.60 labelled Rendu, 10,00 gives 2.40 labelled Reste. rendu takes the signed difference.
     */
    @Override
    public void setDeposit(String amount) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                totalIn_label_Glory.setText(amount);
                double d = Double.parseDouble(totalIn_label_Glory.getText().replaceAll(",", "."))
                        - Double.parseDouble(montant_text_Glory.getText().replaceAll(",", "."));
                totalRest_label_Glory.setText(decimalFormat.format(Math.abs(d)) + "");
                renduGlory.setText(d > 0 ? "Rendu" : "Reste");
                rendu = d;
            }
        });
    }

    @Override
    public void setStatus(int devid, String msg) {

    }

    /**
     * Codes at or beyond the end of FCCConst.STATUS_STRING give Unknown.
     */
    @Override
    public String getStatusString(int statusCode) {
        if (FCCConst.STATUS_STRING.length > statusCode) {
            return FCCConst.STATUS_STRING[statusCode];
        } else {
            return "Unknown";
        }
    }

    @Override
    public void showRecoveryScreen(String errCode, String text) {
    }

    @Override
    public void setWarningLabel(int proc, String devid, String fv) {

    }

    @Override
    public void startRepFC() {
        System.out.println("startRepFC");
    }

    @Override
    public boolean getRepFCState() {
        return false;
    }

    @Override
    public void setEventInventory(org.jdom.Element node) {
        System.out.println("setEventInventory");
    }

    /**
     * Enters FCC machine mode and checks the machine; the listener thread created here is the one
     * CashGlorySelected starts. On the very first selection, with typePayment still null, a sale
     * for the amount due starts at once; selecting the mode again while active only warns.
     */
    public void selectCashGlory() {
        boolean encaisseDirect = false;
        eventListenerGlory = new Thread(new EventHandleClass(this));
        if (typePayment == null) {
            typePayment = "";
            encaisseDirect = true;
        }
        if (!typePayment.equals("cashglory")) {
            typePayment = "cashglory";
            deselectBtnPayment(btn_cach);
            deselectBtnPayment(btn_cb);
            deselectBtnPayment(btn_tr);
            deselectBtnPayment(btn_free);
            deselectBtnPayment(btn_cheque);
            deselectBtnPayment(btn_cashDro);
            selectBtnPayment(btn_cashGlory);
            deselectBtnPayment(btn_debit);
            montant_text_Glory.setText(Formats.DOUBLE.formatValue(remaining));
            payButtonGlory.setDisable(remaining < 0);
            cancelButtonGlory.setDisable(true);
            totalIn_label_Glory.setText(Formats.CURRENCY.formatValue(0));
            totalRest_label_Glory.setText(Formats.CURRENCY.formatValue(remaining));
            body_pane.getChildren().clear();
            body_pane.getChildren().add(cashGlory_pane);
            textTR.setVisible(false);
            textTA.setVisible(false);
            CashGlorySelected();
            if (encaisseDirect) {
                doSaleOnCashGlory();
            }
        } else {
            new NotifyWindow(new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "Connexion au CashGlory a echou\u0623\u00a9.",
                    4000,
                    NPosition.BOTTOM_RIGHT);
        }
    }

    /**
     * Marks the machine busy and requests a change operation for montant_text_Glory on the FX
     * thread; the outcome arrives in ChangeCompleteEvent.
     */
    public void doSaleOnCashGlory() {
        gloryOccuped = true;
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                setGuidance("Opération en cours... ");
                enableEncaisserGloryButton(false);
                double m_dPaid = Double.parseDouble(montant_text_Glory.getText().replace(',', '.'));
                System.out.println("___________________--begin sale");
                getFccInstance().startChangeAsync(m_dPaid, new ChangeCompleteEvent());
                System.out.println("___________________--end sale");

            }
        });

    }

    /**
     * A negative amount asks the machine to pay out: total 15.50 sends -15.50.
     */
    public void doPaymentOnCashGlory(double total) {
        gloryOccuped = true;
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                right_footer_pane.getChildren().clear();
                right_footer_pane.add(loadingCashDro, 0, 0);
                setGuidance("Décaissement en cours... ");
                payButtonGlory.setDisable(true);
                cancelButtonGlory.setDisable(true);
                getFccInstance().startChangeAsync(-total, new ChangeCompleteEvent());

            }
        });

    }

    /**
     * Cancels the running change operation, resets the deposit display to 0.0 and re-enables pay;
     * a remote failure shows an error dialog.
     */
    public void cancelCashGlorySale() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                right_footer_pane.getChildren().clear();
                right_footer_pane.add(loadingCashDro, 0, 0);
                try {
                    getFccInstance().cancelChangeOperation();
                    setGuidance("L'operation est annulée ");
                    setDeposit("0.0");
                    enableEncaisserGloryButton(true);
                } catch (RemoteException e) {
                    JOptionPane.showMessageDialog(null, "Change Cancel could not be achieved.", "", JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Parses the deposit label, then asks the client to end the deposit and prints the result
     * code.
     */
    public void finishCashGlorySale() {
        try {
            Double.valueOf(totalIn_label_Glory.getText().replace(",", "."));
            System.out.println("_______________" + getFccInstance().endDeposit().getResult());
        } catch (RemoteException ex) {
            Logger.getLogger(PopUpPaymentController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Creates the client on first use with gloryIp; later calls reuse it.
     */
    public FCCClient getFccInstance() {
        if (fcc == null) {
            fcc = new FCCClient(gloryIp);
        }

        return fcc;
    }

    /**
     * Checks the machine's status in a loop, then makes sure event notifications are registered.
     * Result 0 with code 1 stops; code 0 or 8 polls again after 2 seconds; other codes above 1 are
     * only logged; a non-zero result or an error polls again after 1 second.
     */
    public void CashGlorySelected() {

        right_footer_pane.getChildren().clear();
        right_footer_pane.add(loadingCashDro, 0, 0);
        loadingCashDro.setMinWidth(right_footer_pane.getWidth() - 10);
        payButtonGlory.setDisable(true);
        setGuidance("Vérification du controleur de périphérique...");
        getFccInstance().getStatusAsync(new BrueBoxServiceCallbackHandler() {
            @Override
            public void receiveErrorgetStatus(Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
                new NotifyWindow(new JFrame(),
                        NotifyType.ERROR_NOTIFICATION,
                        "Connexion au Monnayeur a \u0623\u00a9chou\u0623\u00a9.",
                        4000,
                        NPosition.BOTTOM_RIGHT);
                super.receiveErrorgetStatus(ex);

                setGuidance("Le controleur de périphérique ne peut pas etre atteint. Réessayer...");

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    LogToFile.log("sever", e1.getMessage(), e1);
                }
                getFccInstance().getStatusAsync(this);
            }

            @Override
            public void receiveResultgetStatus(BrueBoxServiceStub.StatusResponse result) {
                setGuidance(getStatusString(result.getStatusResponse().getStatus().getCode().intValue()));
                if (result.getStatusResponse().getResult().intValue() == 0) {
                    if (result.getStatusResponse().getStatus().getCode().intValue() > 1
                            && result.getStatusResponse().getStatus().getCode().intValue() != 8) {
                        System.out.println("Try Reset" + result.getStatusResponse().getStatus().getCode().intValue());
                    } else if (result.getStatusResponse().getStatus().getCode().intValue() != 1) {
                        System.out.println("Get Status again.");
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();

                        }
                        getFccInstance().getStatusAsync(this);

                    }
                } else {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    getFccInstance().getStatusAsync(this);
                }
            }
        });

        int jikkiMode = 1;
        // Captured here because inside the anonymous handler this would be the handler itself.
        IUserInterface iu = this;
        // Registration happens once; afterwards only the thread created by selectCashGlory is
        // started, which works because doEndListeningGlory discards used threads and
        // selectCashGlory creates a new one each time.
        if (!registred) {

            System.out.println("__________________not registred");
            getFccInstance().registerEvent(jikkiMode, new BrueBoxServiceCallbackHandler() {
                @Override
                public void receiveResultregisterEventOperation(BrueBoxServiceStub.RegisterEventResponse result) {
                    BrueBoxServiceStub.RegisterEventResponseType response = result.getRegisterEventResponse();
                    if (response.getResult().intValue() == 0) {
                        registred = true;
                        eventListenerGlory = new Thread(new EventHandleClass(iu));
                        eventListenerGlory.start();
                    } else {
                        System.out.println(" response.getResult().intValue() : " + response.getResult().intValue());
                    }
                }
            });
        } else {
            eventListenerGlory.start();
        }

    }

    /**
     * Handler for a cancelled cash-in: results 0 and 10 pass, others show a dialog with the code;
     * both paths clear the status, re-enable pay and free the machine.
     */
    class CancelCashinCompleteEvent extends BrueBoxServiceCallbackHandler {

        @Override
        public void receiveErrorcashinCancelOperation(Exception ex) {
            setGuidance("");
            enableEncaisserGloryButton(true);
            JOptionPane.showMessageDialog(null, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        @Override
        public void receiveResultcashinCancelOperation(BrueBoxServiceStub.CashinCancelResponse result) {
            if ((result.getCashinCancelResponse().getResult().intValue() == 0)
                    || (result.getCashinCancelResponse().getResult().intValue() == 10)) {
                System.out.println("result.getCashinCancelResponse().getResult().intValue() == FCC_SUCCESS)\n"
                        + "                    || (result.getCashinCancelResponse().getResult().intValue() == FCC_SHORTAGE)");
            } else {
                JOptionPane.showMessageDialog(null, "Cancel Cashin failed. " + result.getCashinCancelResponse().getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
            }
            setGuidance("");
            enableEncaisserGloryButton(true);
            gloryOccuped = false;
        }
    }

    /**
     * Pay and cancel are always in opposite states.
     */
    public void enableEncaisserGloryButton(Boolean enable) {
        payButtonGlory.setDisable(!enable);
        cancelButtonGlory.setDisable(enable);
    }

    /**
     * Cancels an outstanding machine operation first, then interrupts and forgets the listener
     * thread.
     */
    public void doEndListeningGlory() {
        if (eventListenerGlory != null && gloryOccuped) {
            cancelCashGlorySale();
        }
        if (eventListenerGlory != null) {
            eventListenerGlory.interrupt();
            eventListenerGlory = null;
        }
    }

    /**
     * Runs when the popup closes: stops an active cashDro task, then refunds everything recorded
     * from each machine. Example: cashdro payments of 10.00 and 5.50 start one payout of 15.50.
     * With no FCC payments, a busy FCC operation is cancelled instead.
     */
    public void closePopupPayements() {
        double totalCashDro = 0;
        double totalCashGlory = 0;
        // Only RUNNING and SCHEDULED tasks are cancelled here, with type C, so nothing inserted in
        // that operation is credited.
        if (cheacker != null && (cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED)) {
            cancelCashDroSale();
        }
        for (PaymentInfo paymentInfo : m_aPaymentInfo) {
            if (paymentInfo.getName().equalsIgnoreCase("cashdro")) {
                totalCashDro += paymentInfo.getPaid();
            }
            if (paymentInfo.getName().equalsIgnoreCase("CashGlory")) {
                totalCashGlory += paymentInfo.getPaid();
            }
        }
        if (totalCashDro > 0) {
            doPaymentOnCashDro(totalCashDro);
        }
        if (totalCashGlory > 0) {
            System.out.println("totoCashGlory " + totalCashGlory);
            doPaymentOnCashGlory(totalCashGlory);
        } else if (gloryOccuped) {
            cancelCashGlorySale();
        }
        doEndListeningGlory();

    }

    /**
     * Shows the validate area labelled Terminer; used when remaining is exactly 0 or when a credit
     * note is due but credit-note printing is off.
     */
    private void showTerminer() {
        total_pane.getChildren().clear();
        total_pane.add(valid_pane, 0, 0);
        right_footer_pane.getChildren().clear();
        right_footer_pane.add(pane_widthout_print, 0, 0);
        btn_Valider.setText("Terminer");
        accepted = true;
    }

}
