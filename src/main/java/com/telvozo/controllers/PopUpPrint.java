/*
 * Shows the orders of one business day in a JavaFX pop-up and lets the user reprint, cancel or
 * duplicate the selected one. setTime turns the shown date into a query window, and loadOrder
 * fills orders and the parallel rows list shown in the table. The selection listener maps the
 * chosen row back to currentOrder and loads its header, credit note, address, customer and lines.
 * Actions read currentOrder and the shared printer and line lists, copy what they need into
 * finals, and print on a fresh single-thread executor. One of the init overloads must run first,
 * since initializer creates the lists and the result array that the other methods use.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.DateUtils;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.components.interfaces.RootController;
import com.telvozo.controllers.displayKitchen.AddOrderInterface;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.dao.DataLogicItems;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.admin.DataLogicAdmin;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketInfoViewRappel;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.norm.beans.Duplicata;
import fr.brivevio.norm.beans.EnteteInfo;
import fr.brivevio.procaisse.services.AddressService;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.JFrame;

/**
 * Entry points are the three init overloads of RootController; each stores the stage and calls
 * initializer, and the caller reads getResult after the stage closes.
 */
public class PopUpPrint implements RootController {

    /**
     * The buttons below are injected from FXML, but loadPaneFooter decides which of them are
     * placed in footer_btns for the current user and licence.
     */
    @FXML
    Button btn_avoir;
    @FXML
    Button btn_next_date;
    @FXML
    Button btn_previous_date;
    @FXML
    Label jdate;
    @FXML
    TableView tableView;
    @FXML
    TableColumn num_order;
    @FXML
    TableColumn date_order;
    @FXML
    TableColumn hour_order;
    @FXML
    TableColumn type_order;
    @FXML
    TableColumn etat_order;
    @FXML
    TableColumn total_order;
    @FXML
    TableColumn serveur_order;
    @FXML
    Button btn_kitchen;
    @FXML
    Button btn_dk;
    @FXML
    Button btn_label;
    @FXML
    Button btn_caisse;
    @FXML
    Button btn_cancel;
    @FXML
    Button btn_duplicate;
    @FXML
    GridPane footer_print_pane;
    @FXML
    GridPane footer_btns;
    @FXML
    GridPane footer_cancel;
    @FXML
    GridPane pane_main;
    @FXML
    FlowPane pane_raison;
    @FXML
    TextArea raison;
    @FXML
    Button btn_justificatif;
    /**
     * Credit note of the selected order, reloaded by the selection listener, printCaisse and
     * cancelOrder; printAvoir does nothing while it is null.
     */
    private TicketAvoir avoir;
    /**
     * Hour count used only when isLimitedByHours is set; both come from the rappelTicket.limited
     * properties read in initializer.
     */
    private int numberHours = 0;
    private boolean isLimitedByHours = false;
    /**
     * Both formatters are static, so every instance of this pop-up shares them; loadOrder uses
     * them to split an order's date into the date and hour columns.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    @FXML
    TableColumn table_order;
    @FXML
    TableColumn bipper_order;
    private Stage stage;
    private AppView app;
    /**
     * Day shown in the header; next and previous move it by one calendar day and setTime derives
     * dateStart and dateEnd from it.
     */
    private Date date;
    protected DataLogicSales dlSales;
    private DataLogicCustomers dlCustomers;
    private DataLogicOrder dlOrders;
    /**
     * Query window passed to the sales DAO; loadOrder may replace it with the last numberHours
     * hours for role "2" users.
     */
    private Date dateStart;
    private Date dateEnd;
    /**
     * Kitchen printers needed by the selected order, each id at most once, rebuilt by
     * prepareTicketCuisine.
     */
    private List<PrinterInfo> printers;
    /**
     * Lines to send to the kitchen; sortLines may move some of them into the three lists below.
     */
    List<TicketLineInfo> productToSend;
    /**
     * Take-away lines to prepare now, filled only by sortLines.
     */
    private List<TicketLineInfo> productEMP;
    /**
     * On-site lines to prepare later, filled only by sortLines.
     */
    private List<TicketLineInfo> productSpLater;
    /**
     * Take-away lines to prepare later, filled only by sortLines.
     */
    private List<TicketLineInfo> productEmpLater;
    /**
     * Orders returned by the last loadOrder; the selection listener indexes into this list.
     */
    private List<TicketInfo> orders;
    // the rows of the table in the order of orders (the table sorts its own items)
    private List<TicketInfoViewRappel> rows;
    /**
     * Order the action buttons work on; null until a row is selected and set back to null by every
     * loadOrder.
     */
    private TicketInfo currentOrder;
    /**
     * Header of the document to print, shared between the selection listener, printAvoir,
     * cancelOrder, printCanceledOrder and printTicketSansDetail.
     */
    private EnteteInfo entetTicket;
    protected DataLogicAdmin dlUsers;
    /**
     * True while the cancel-reason panel is shown under the table.
     */
    private boolean editRaison;
    // this variable is used to get data from pop up 
    private Object[] result;
    /**
     * Print options read from the application properties in initializer and passed as they stand
     * to the kitchen printing calls.
     */
    private boolean printFond;
    private boolean isSeparate;
    private boolean displayNumOrder;
    private boolean displayNameServeur;
    private boolean displayQuantity;
    /**
     * Both sizes are 70% of the screen and are computed once when the class loads; layout widths
     * and heights in this class are fractions of them.
     */
    private static double widthPane = AppVarUtils.getScreenDimension().getWidth() * 0.7;
    private static double heightPane = AppVarUtils.getScreenDimension().getHeight() * 0.7;
    AddressService mAddressService = AddressService.getInstance();
    /**
     * Label printers for the order being labelled; printLabel also locks on this list so two label
     * prints do not rebuild and read it at the same time.
     */
    protected List<PrinterInfo> printersLabel = new ArrayList<>();
    /**
     * Set only when kitchen.composite is "yes"; cancelOrder calls it only in that case.
     */
    private OrderService orderService;
    private boolean kitchen_composite;
    /**
     * Set only when AppLocal.IS_STATS_ONLINE_ENABLED is true; cancelOrder checks both before using
     * it.
     */
    private OKeenProject m_keenProject = null;
    protected DataLogicItems dlItems;

    /**
     * Go to next day
     */
    public void next() {
        // cal becomes the new shown day, one day after date; today starts at the current time.
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);
        // yesterday is the calendar day before DateUtils.getToday, used only to pick the "Hier"
        // label.
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(DateUtils.getToday());
        yesterday.add(Calendar.DATE, -1);
        jdate.setText(Formats.DATE.formatValue(cal.getTime()));
        // Before the AppLocal.dateEnd hour the business day has not closed, so today and yesterday
        // both step back one day. Example: with dateEnd 4 at 02:30 on the 10th, today counts as
        // the 9th and yesterday as the 8th.
        if (today.getTime().getHours() >= 0 && today.getTime().getHours() < AppLocal.dateEnd) {
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            today.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Year, month and day of month are compared one by one so the time of day is ignored;
        // reaching today hides the next button, so the user cannot step past the current business
        // day.
        if ((today.getTime().getYear() == cal.getTime().getYear()) && (today.getTime().getMonth() == cal.getTime().getMonth()) && (today.getTime().getDate() == cal.getTime().getDate())) {
            //today
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        } else {
            btn_next_date.setVisible(true);
        }
        // Checked after the today test, so "Hier" replaces the formatted date; the two cases
        // cannot both match because today and yesterday differ by a day.
        if ((yesterday.getTime().getYear() == cal.getTime().getYear()) && (yesterday.getTime().getMonth() == cal.getTime().getMonth()) && (yesterday.getTime().getDate() == cal.getTime().getDate())) {
            //yestoday
            jdate.setText("Hier");
        }

        // The window must be recomputed before loadOrder, which reads dateStart and dateEnd; a
        // failed load is only logged.
        date = cal.getTime();
        setTime(date);
        try {
            loadOrder();
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Go to previous day
     */
    public void previous() {
        // Same steps as next, one day back; here the label is set after the today shift, which
        // gives the same result because the comparisons come later.
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(DateUtils.getToday());
        yesterday.add(Calendar.DATE, -1);
        if (today.getTime().getHours() >= 0 && today.getTime().getHours() < AppLocal.dateEnd) {
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            today.add(Calendar.DAY_OF_YEAR, -1);
        }
        jdate.setText(Formats.DATE.formatValue(cal.getTime()));
        if ((today.getTime().getYear() == cal.getTime().getYear()) && (today.getTime().getMonth() == cal.getTime().getMonth()) && (today.getTime().getDate() == cal.getTime().getDate())) {
            //today
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        } else {
            btn_next_date.setVisible(true);
        }
        if ((yesterday.getTime().getYear() == cal.getTime().getYear()) && (yesterday.getTime().getMonth() == cal.getTime().getMonth()) && (yesterday.getTime().getDate() == cal.getTime().getDate())) {
            //yestoday
            jdate.setText("Hier");
        }
        date = cal.getTime();
        setTime(date);
        try {
            loadOrder();
        } catch (Exception ex) {
            // Failures are logged and not shown to the user.
            LogToFile.log("sever", null, ex);
        }
    }

    /**
     * concatenate different products to send kitchen by printer
     */
    public void prepareTicketCuisine() {
        // All five shared lists are cleared first, so repeated prints of the same or another order
        // never accumulate lines or printers; the three later lists stay empty until sortLines
        // runs.
        printers.clear();
        productToSend.clear();
        productEMP.clear();
        productEmpLater.clear();
        productSpLater.clear();
        // Walks currentOrder lines, so a row must be selected and its lines loaded; lines marked
        // isDiver are skipped.
        for (TicketLineInfo line : currentOrder.getLines()) {
            if (!line.isDiver()) {
                // A line marked next becomes an empty line flagged next in productToSend, keeping
                // the separator at its place among the kitchen lines.
                if (!line.isNext()) {
                    // A menu line is sent when its main product or any of its sub-products has a
                    // printer; only the main product's printer is stored on the line.
                    if (line.isMenu()) {
                        /**
                         * test if there are a product to send to kitchen on this menu
                         */
                        boolean sendProduct = false;
                        try {
                            //product main of menu
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            // A printer id of -1 means the product is not printed in the kitchen.
                            if (productTmp.getPrinterID() != -1) {
                                sendProduct = true;
                                line.setPrinterID(productTmp.getPrinterID());
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                // found goes from -1 to 1 when the printer id is already listed,
                                // so printers holds each printer once, in order of first use.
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

                            //product secondary of menu
                            for (ProductTicket product : line.getListProducts()) {
                                if (product.getPrinterID() != -1) {
                                    sendProduct = true;
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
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

                            // The menu line is added once, however many printers its products use.
                            if (sendProduct) {
                                productToSend.add(line);
                            }
                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }
                    } else {
                        /**
                         * Prepare Product with just it printer
                         */
                        try {
                            // A plain product is sent only when its product record names a
                            // printer, and the line gets that printer id.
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
                    //next
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }

        }
    }

    /**
     * create interval of loadig day
     *
     * @param date
     */
    public void setTime(Date date) {

        // The start is date plus AppLocal.dateStart hours; hours are added to date as it stands,
        // so the window starts at that hour only when date holds midnight.
        Calendar calStart = Calendar.getInstance();
        calStart.setTime(date);

        calStart.add(Calendar.HOUR_OF_DAY, AppLocal.dateStart);
        dateStart = calStart.getTime();

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(date);

        // When the start hour is not before the end hour the business day crosses midnight, so the
        // end falls on the next day. Example: start 6, end 4, date the 10th at 00:00 gives 10th
        // 06:00 to 11th 04:00; start 8, end 22 gives 10th 08:00 to 10th 22:00.
        if (AppLocal.dateStart >= AppLocal.dateEnd) {
            calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd + 24);
        } else {
            calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd);
        }
        dateEnd = calEnd.getTime();
    }

    /**
     * get list of order by date
     *
     * @throws BasicException
     */
    private void loadOrder() throws BasicException {

        // Dropping the selection keeps the actions from working on an order of the previous list.
        currentOrder = null;

        // Users whose role is "2" see only their own tickets; with the hour limit the window
        // becomes the last numberHours hours ending now, replacing setTime's window, and both date
        // buttons are disabled. Example: numberHours 3 at 14:00 gives 11:00 to 14:00.
        if ("2".equals(app.getAppUserView().getUser().getRole())) {
            if (isLimitedByHours) {
                Calendar cal = Calendar.getInstance();
                dateEnd = new Date();
                cal.setTime(dateEnd);
                cal.add(Calendar.HOUR, -numberHours);
                this.dateStart = cal.getTime();
                //disable navigation to other date
                btn_previous_date.setDisable(true);
                btn_next_date.setDisable(true);
            }
            orders = dlSales.loadAllTicketByuser(dateStart, dateEnd, app.getAppUserView().getUser().getId());

        } else {
            // Every other role gets every ticket in the window from loadTicketToPrint.
            orders = dlSales.loadTicketToPrint(dateStart, dateEnd);
        }

        List<TicketInfoViewRappel> items = new ArrayList<>();
        // Null orders get no row.
        for (TicketInfo order : orders) {
            if (order != null) {
                String table = "";
                // An idTable of -1 means no table, which leaves the table cell empty.
                if (order.getIdTable() != -1) {
                    table = String.valueOf(order.getTable().getNumber());
                }
                String status = getStatus(order.getStatus());
                String nameCustomer = order.getCustomer() != null ? order.getCustomer().getName() : order.getName_customer();
                // When a till code is set it is joined in front of the order number as text, for
                // example "C" and 12 give "C12"; a kitchen number other than -1 then replaces
                // both.
                String orderNum = order.getCaisse() != null ? order.getCaisse() + order.getNumero_order() : String.valueOf(order.getNumero_order());
                if (order.getNum_order_kitchen() != -1) {
                    orderNum = String.valueOf(order.getNum_order_kitchen());
                }
                // Each row holds display-ready text: formatted date and hour, the French status
                // label and the printed total.
                items.add(new TicketInfoViewRappel(orderNum, nameCustomer, table,
                        order.getBipper(),
                        dateFormatter.format(order.getDate()),
                        timeFormatter.format(order.getDate()), order.getType(), status, order.printTotalOrder(), order.getUser().getName(), order.getSource_order()));
            }
        }
        // rows keeps the rows in the order they were built, so the selection listener can find the
        // order of a row after the table has been sorted.
        rows = items;
        ObservableList<TicketInfoViewRappel> data = FXCollections.observableArrayList(items);
        tableView.setItems(data);
    }

    /**
     * print kitchen and service Tickets for selected order
     */
    public void printKitchen() {
        // Nothing is printed without a selection or for cancelled or refunded orders; the status
        // test ignores case.
        if (currentOrder != null && !currentOrder.getStatus().equalsIgnoreCase("cancel") && !currentOrder.getStatus().equalsIgnoreCase("Refund")) {
            // The order matters: sortLines splits the productToSend that prepareTicketCuisine has
            // just rebuilt.
            prepareTicketCuisine();
            sortLines(currentOrder);
            // the thread prints this order and its lists as they are now, whatever the screen does meanwhile
            final TicketInfo currentOrder = this.currentOrder;
            final List<PrinterInfo> printers = new ArrayList<>(this.printers);
            final List<TicketLineInfo> productToSend = new ArrayList<>(this.productToSend), productSpLater = new ArrayList<>(this.productSpLater),
                    productEMP = new ArrayList<>(this.productEMP), productEmpLater = new ArrayList<>(this.productEmpLater);
            // Each print gets its own executor; shutdown after submitting lets the queued task
            // finish and then ends the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                /**
                 * print Ticket In other thread to prevent freezing screen
                 */
                @Override
                public void run() {
                    // The Decreaser gets the order id, the document label and the order number,
                    // and is handed to the printer helper with the lines.
                    Decreaser decreaser = new Decreaser(dlSales, currentOrder.getId(), "Ticket cuisine", null, currentOrder.getNumero_order());
                    new PrinterHelper().printKitchenTickets(currentOrder, currentOrder.getType(), printers, productToSend, productSpLater, productEMP, productEmpLater, displayQuantity, printFond, isSeparate, displayNumOrder, displayNameServeur, null, decreaser,null);
                }
            });
            executor.shutdown();
        }
    }

    /**
     * print ticket caisse for selected order
     */
    public void printCaisse() {

        // Three cases: a paid cancelled order prints its refund ticket, any other order with lines
        // prints its note or ticket, and no selection or no lines only shows a notice.
        if (currentOrder != null && currentOrder.getStatus().equalsIgnoreCase("cancel") && currentOrder.isPaid()) {
            try {
                new NotifyWindow(new JFrame(), NotifyType.DEFAULT_NOTIFICATION, "La commande que vous avez sélectionné est annulé .", 1500, NPosition.BOTTOM_RIGHT);
                // The refund ticket is found from the original order's id; its header, credit
                // note, address, customer and internal plus external lines are loaded on the FX
                // thread before the print task starts.
                final TicketInfo ticketRefund = dlSales.getTicketByOrigin(currentOrder.getId());
                final EnteteInfo entetTicket = dlSales.getEnteteByTicket(ticketRefund.getId(), true);
                // This also replaces the avoir field, so a later printAvoir sees the refund's
                // credit note.
                avoir = dlOrders.findTicketAvoirByTicket(ticketRefund.getId());
                ticketRefund.setAddressInfo(mAddressService.findOne(ticketRefund.getAddress()));
                ticketRefund.setCustomer(dlSales.loadCustomerExt(ticketRefund.getCustomerId()));
                List<TicketLineInfo> lines = dlSales.loadLines(ticketRefund.getId());
                List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(ticketRefund.getId());
                lines.addAll(linesExterne);
                ticketRefund.setLines(lines);
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A header never printed before (nbPrint 0) prints as the original
                        // "TICKET"; otherwise it prints as a duplicata numbered with the count of
                        // earlier duplicata prints.
                        if (entetTicket.getNbPrint() == 0) {
                            /**
                             * Print Tikcet with Decreaser
                             */
                            Decreaser decreaser = new Decreaser(dlSales, ticketRefund.getId(), "TICKET", null, ticketRefund.getNumero_order());
                            new PrinterHelper().printRappelTickets(ticketRefund.getNumero_order(), ticketRefund, entetTicket, 0, decreaser);
                        } else {
                            /**
                             * reprint duplicata with decreaser
                             */
                            try {
                                // The duplicata record carries the ticket ids, the current user
                                // and the header's document number; any failure here is only
                                // logged.
                                Duplicata d = new Duplicata(ticketRefund.getTicketId(), ticketRefund.getId(), "Ticket", app.getAppUserView().getUser().getId(), new Integer(entetTicket.getNumDoc()));
                                long impressionNumber = dlSales.getNumberPrintDuplicata(ticketRefund.getId(), "Ticket");
                                d.setImpression_Number(impressionNumber);
                                Decreaser decreaser = new Decreaser(dlSales, ticketRefund.getId(), "DUPLICATA", d, ticketRefund.getNumero_order());

                                new PrinterHelper().printRappelTickets(ticketRefund.getNumero_order(), ticketRefund, entetTicket, impressionNumber, decreaser);
                            } catch (Exception ex) {
                                LogToFile.log("sever", null, ex);
                            }
                        }
                    }
                });
                executor.shutdown();
            } catch (BasicException ex) {
                LogToFile.log("sever", null, ex);
            }
        } else if (currentOrder != null && currentOrder.getLinesCount() > 0) {
            final PrinterHelper printer = new PrinterHelper();
            try {
                /**
                 * set payments of tiket
                 */
                currentOrder.setPayments(dlSales.findPaymetsByIdTicket(currentOrder.getId()));
                // the thread prints this order, whatever the screen selects meanwhile
                final TicketInfo currentOrder = this.currentOrder;
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // An unpaid order first gets a header stored by addEnteteNoteAfterPrint,
                        // then prints as a "Commande" note with print count 0.
                        if (!currentOrder.isPaid()) {
                            /**
                             * print note with addNoteAfter insert RAPPEL TICKET
                             * FROM ORDER
                             */
                            try {
                                dlSales.addEnteteNoteAfterPrint(currentOrder);
                                Decreaser decreaser = new Decreaser(dlSales, currentOrder.getId(), "Commande", null, currentOrder.getNumero_order());
                                EnteteInfo entetTicket = dlSales.getEnteteByTicket(currentOrder.getId(), currentOrder.isPaid());
                                printer.printRappelTickets(currentOrder.getNumero_order(), currentOrder, entetTicket, 0, decreaser);
                            } catch (BasicException ex) {
                                LogToFile.log("sever", null, ex);
                            }

                        } else {
                            try {
                                EnteteInfo entetTicket = dlSales.getEnteteByTicket(currentOrder.getId(), currentOrder.isPaid());
                                // A paid order follows the same original-or-duplicata rule as the
                                // refund ticket above.
                                if (entetTicket.getNbPrint() == 0) {
                                    Decreaser decreaser = new Decreaser(dlSales, currentOrder.getId(), "TICKET", null, currentOrder.getNumero_order());
                                    printer.printRappelTickets(currentOrder.getNumero_order(), currentOrder, entetTicket, 0, decreaser);
                                } else {
                                    Duplicata d = new Duplicata(currentOrder.getTicketId(), currentOrder.getId(), "Ticket", app.getAppUserView().getUser().getId(), new Integer(entetTicket.getNumDoc()));
                                    long impressionNumber = dlSales.getNumberPrintDuplicata(currentOrder.getId(), "Ticket");
                                    d.setImpression_Number(impressionNumber);
                                    Decreaser decreaser = new Decreaser(dlSales, currentOrder.getId(), "DUPLICATA", d, currentOrder.getNumero_order());
                                    printer.printRappelTickets(currentOrder.getNumero_order(), currentOrder, entetTicket, impressionNumber, decreaser);

                                }
                            } catch (BasicException ex) {
                                LogToFile.log("sever", null, ex);
                            }

                        }
                    }
                });
                executor.shutdown();
            } catch (Exception ex) {
                LogToFile.log("sever", null, ex);
            }

        } else {
            // Shown when no order is selected or the selected order has no lines.
            new NotifyWindow(new JFrame(), NotifyType.DEFAULT_NOTIFICATION, "Veuillez séléctionner la commande à imprimer.", 1500, NPosition.BOTTOM_RIGHT);
        }
    }

    /**
     * Opens the cancel-reason panel unless the order is partly paid.
     */
    public void showRaison() {
        if (currentOrder != null) {

            boolean paid = false;

            /**
             * search if there are at least one line has paid quantity
             */
            for (TicketLineInfo line : currentOrder.getLines()) {
                // Any line with paid units other than zero counts as paid; the loop stops at the
                // first one.
                if (line.getUnits_paid() != 0) {
                    paid = true;
                    break;
                }
            }

            // Partly paid means some units are paid but the order as a whole is not; fully paid
            // and unpaid orders both reach the panel.
            if (paid && !currentOrder.isPaid()) {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Vous ne pouvez pas annuler une commande partiellement encaissé", 1500, NPosition.BOTTOM_RIGHT);
            } else {
                // The table takes 80% and the reason pane 20% of 65% of the pane height. Example:
                // heightPane 700 gives 455, split into 364 and 91.
                pane_main.getChildren().clear();
                tableView.setPrefHeight(heightPane * 0.65 * 0.8);
                pane_raison.setPrefHeight(heightPane * 0.65 * 0.2);
                pane_main.add(tableView, 0, 0);
                pane_main.add(pane_raison, 0, 1);
                switchToCancel();
                editRaison = true;
            }

        }
    }

    /**
     * cancel the selected order and print its tickets
     */
    public void cancelOrder() {

        // An empty reason only shows a warning; nothing is cancelled.
        if (raison.getText().isEmpty()) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de saisir la raison d'annulation de la commande !", 1500, NPosition.BOTTOM_RIGHT);
        } else {
            if (currentOrder != null) {
                try {
                    // The clone keeps the order as it was before cancelling, for the statistics
                    // thread below.
                    final TicketInfo ticketTracked = (TicketInfo) currentOrder.clone();
                    // With the composite kitchen the kitchen service is told first, before the
                    // database changes.
                    if (kitchen_composite) {
                        orderService.cancelOrder(currentOrder.getId());
                    }
                    // Payments are reloaded because isPaid picks the path: paid orders get a
                    // cancellation ticket printed, unpaid ones are only marked cancelled.
                    currentOrder.setPayments(dlSales.findPaymetsByIdTicket(currentOrder.getId()));
                    if (currentOrder.isPaid()) {
                        // cancelOrder returns the ticket to print; its header, credit note,
                        // address, customer and lines are loaded before printCanceledOrder, and
                        // result slot 2 tells the caller a paid order was cancelled.
                        TicketInfo ti = dlSales.cancelOrder(currentOrder, raison.getText(), app.getAppUserView().getUser().getId());
                        // The statistics removal runs on its own thread so the cancel does not
                        // wait on it.
                        if (AppLocal.IS_STATS_ONLINE_ENABLED && m_keenProject != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    m_keenProject.removeAttachedOrder(ticketTracked.getId(), true);
                                }
                            }).start();
                        }

                        entetTicket = dlSales.getEnteteByTicket(ti.getId(), currentOrder.isPaid());
                        avoir = dlOrders.findTicketAvoirByTicket(ti.getId());
                        ti.setAddressInfo(mAddressService.findOne(ti.getAddress()));
                        ti.setCustomer(dlSales.loadCustomerExt(ti.getCustomerId()));
                        List<TicketLineInfo> lines = dlSales.loadLines(ti.getId());
                        List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(ti.getId());
                        lines.addAll(linesExterne);
                        ti.setLines(lines);
                        printCanceledOrder(ti);
                        result[2] = true;
                    } else {
                        // A pending order is cancelled with the reason and user, and no
                        // cancellation ticket is printed.
                        dlSales.cancelOrderPending(currentOrder, raison.getText(), app.getAppUserView().getUser().getId());

                    }
                    // The kitchen cancellation is sent for paid and pending orders alike;
                    // sortLines is not called, so every kitchen line stays in productToSend.
                    prepareTicketCuisine();
                    // The clone and list copies are what the print thread reads, whatever
                    // loadOrder and later selections do to the fields.
                    final TicketInfo tikcetToSend = (TicketInfo) currentOrder.clone();
                    final List<PrinterInfo> printers = new ArrayList<>(this.printers);
                    final List<TicketLineInfo> productToSend = new ArrayList<>(this.productToSend);
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * Print Tikcet with Decreaser
                             */
                            Decreaser decreaser = new Decreaser(dlSales, tikcetToSend.getId(), "Ticket cuisine", null, tikcetToSend.getNumero_order());
                            new PrinterHelper().printKitchenTicketCanceld(tikcetToSend, printers, productToSend, displayNumOrder, displayNameServeur, decreaser);
                        }
                    });
                    executor.shutdown();

                    new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Commande annulé.", 1500, NPosition.BOTTOM_RIGHT);
                    // The reload clears currentOrder, then the reason panel closes and the normal
                    // footer returns; on any exception these steps are skipped and the error is
                    // only logged.
                    loadOrder();
                    hideRaison();
                    switchToBtns();
                } catch (Exception ex) {
                    LogToFile.log("sever", null, ex);
                }
            }
        }
    }

    /**
     * Gatekeeper for the cancel button: orders in a closed period are refused, cancelled, refunded
     * and negative-total orders are refused, and only the rest reach showRaison.
     */
    public void cancel() {
        if (currentOrder != null) {

            if (currentOrder.getClosed()) {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Impossible d'annuler ce Ticket,il appartient à une periode cloturé .", 2500, NPosition.BOTTOM_RIGHT);
            } else if (!currentOrder.getStatus().equalsIgnoreCase("cancel") && !currentOrder.getStatus().equalsIgnoreCase("Refund") && currentOrder.getTotal() >= 0) {
                showRaison();
            } else {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Impossible d'annuler cette commande .", 2500, NPosition.BOTTOM_RIGHT);
            }

        }

    }

    /**
     * Clears the reason and puts the table back alone at its full 65% height.
     */
    public void hideRaison() {
        raison.setText("");
        pane_main.getChildren().clear();
        tableView.setPrefHeight(heightPane * 0.65);
        pane_main.add(tableView, 0, 0);
        editRaison = false;
    }

    /**
     * prepare the ticket data to pos
     */
    public void duplicate() {
        // A normal order is handed back as it is; a refund hands back the original cancelled
        // ticket, loaded with address, customer and all its lines. Either way the stage closes so
        // the caller can read result.
        if (currentOrder != null) {
            if (!currentOrder.getStatus().equalsIgnoreCase("Refund")) {
                result[0] = currentOrder;
                result[1] = true;
                stage.close();
            } else {
                TicketInfo canceldTicket;
                try {
                    canceldTicket = dlSales.getTicketById(currentOrder.getOrigineCanceledTicketString());
                    canceldTicket.setAddressInfo(mAddressService.findOne(canceldTicket.getAddress()));
                    canceldTicket.setCustomer(dlSales.loadCustomerExt(canceldTicket.getCustomerId()));
                    List<TicketLineInfo> lines = dlSales.loadLines(canceldTicket.getId());
                    List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(canceldTicket.getId());
                    lines.addAll(linesExterne);
                    canceldTicket.setLines(lines);
                    result[0] = canceldTicket;
                    result[1] = true;
                    stage.close();
                } catch (BasicException ex) {
                    LogToFile.log("sever", null, ex);
                }

            }
        } else {
            new NotifyWindow(new JFrame(), NotifyType.DEFAULT_NOTIFICATION, "Veuillez séléctionner la commande à dupliquer .", 1500, NPosition.BOTTOM_RIGHT);
        }
    }

    /**
     * Holds the three slots set up by initializer; it is null until an init overload has run.
     */
    public Object[] getResult() {
        return result;
    }

    /**
     * Clearing first leaves only one footer grid in cell 0,0; switchToCancel swaps in the cancel
     * footer the same way.
     */
    public void switchToBtns() {
        footer_print_pane.getChildren().clear();
        footer_print_pane.add(footer_btns, 0, 0);
    }

    public void switchToCancel() {
        footer_print_pane.getChildren().clear();
        footer_print_pane.add(footer_cancel, 0, 0);
    }

    /**
     * Maps stored status codes to the French labels shown in the table; the match is
     * case-sensitive and any other value, or null, gives null.
     */
    private String getStatus(String status) {
        if (status != null) {
            switch (status) {
                case "paid":
                    return "Terminée";
                case "cancel":
                    return "Annulée";
                case "pending":
                    return "En cours";
                case "livre":
                    return "Livrée";
                case "Refund":
                    return "remboursement";
            }
        }
        return null;
    }

    /**
     * load all buttons here (it's depend of current admin)
     *
     * @throws BasicException
     */
    private void loadPaneFooter() throws BasicException {
        // Users with permission "3" also get the cancel button; the "venteDetail" licence shows
        // only the till, cancel and duplicate buttons.
        footer_btns.getChildren().clear();
        List<Button> buttons = new ArrayList<>();
        if (dlUsers.hasPermission(app.getAppUserView().getUser().getId(), "3")) {
            if ("venteDetail".equals(AppLocal.licence)) {
                buttons.add(btn_caisse);
                buttons.add(btn_cancel);
                buttons.add(btn_duplicate);

            } else {
                buttons.add(btn_dk);
                buttons.add(btn_kitchen);
                buttons.add(btn_label);
                buttons.add(btn_caisse);
                buttons.add(btn_avoir);
                buttons.add(btn_cancel);
                buttons.add(btn_duplicate);
                buttons.add(btn_justificatif);
            }

        } else {
            if ("venteDetail".equals(AppLocal.licence)) {
                buttons.add(btn_caisse);
                buttons.add(btn_duplicate);
            } else {
                buttons.add(btn_dk);
                buttons.add(btn_kitchen);
                buttons.add(btn_label);
                buttons.add(btn_caisse);
                buttons.add(btn_avoir);
                buttons.add(btn_duplicate);
                buttons.add(btn_justificatif);
            }

        }
        // Buttons share the pane width equally. Example: a 1920-pixel screen gives widthPane 1344,
        // so 8 buttons are 168 wide and 7 are 192.
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setPrefWidth(widthPane / buttons.size());
            footer_btns.add(buttons.get(i), i, 0);
        }
    }

    public void closePopUp() {
        this.stage.close();
    }

    public void printLabel() {
        // Same selection and status filter as printKitchen.
        if (currentOrder != null && !currentOrder.getStatus().equalsIgnoreCase("cancel") && !currentOrder.getStatus().equalsIgnoreCase("Refund")) {
            // the thread prints this order, whatever the screen selects meanwhile; one label print at a time on printersLabel
            final TicketInfo currentOrder = this.currentOrder;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (printersLabel) {
                        try {
                            // prepareLabel runs inside the lock on the background thread, so its
                            // product and printer lookups do not hold up the screen.
                            prepareLabel(currentOrder);
                            PrinterHelper printer = new PrinterHelper();
                            /**
                             * print Label with Decreaser
                             */
                            Decreaser decreaser = new Decreaser(dlSales, currentOrder.getId(), "Etiquette", null, currentOrder.getNumero_order());
                            // The label text says "PAYEE" for paid orders and "EN ATTENTE"
                            // otherwise.
                            if (currentOrder.isPaid()) {
                                printer.printLabel(currentOrder, "PAYEE", printersLabel, decreaser);
                            } else {
                                printer.printLabel(currentOrder, "EN ATTENTE", printersLabel, decreaser);
                            }
                        } catch (IOException ex) {
                            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
                            LogToFile.log("sever", null, ex);
                        } catch (Exception ex) {
                            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
                            LogToFile.log("sever", null, ex);
                        }
                    }
                }
            });
            executor.shutdown();
        }
    }

    public void prepareLabel(TicketInfo ticket) {
        // Rebuilds printersLabel from the ticket lines; lines marked next are skipped.
        printersLabel.clear();
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                try {
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    // Only products with a label printer other than -1 are labelled; their lines
                    // get the ingredient list and the label printer id.
                    if (productTmp != null && productTmp.getPrinterLabel() != -1) {
                        List<SupplementItemInfo> ingrediens = dlSales.getIngredientsByProducts(line.getProductID());
                        line.setListIngredientsIN(ingrediens);
                        line.setPrinterLabel(productTmp.getPrinterLabel());
                        PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterLabel());
                        // Same -1/1 found flag as in prepareTicketCuisine, so each label printer
                        // id is listed once.
                        int found = -1;
                        for (PrinterInfo printer : printersLabel) {
                            if (printer != null && printerTmp != null) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = 1;
                                }
                            }
                        }
                        if (found == -1) {
                            printersLabel.add(printerTmp);
                        }
                    }
                } catch (Exception ex) {
                    LogToFile.log("sever", null, ex);
                }
            }

        }
    }

    private void sortLines(TicketInfo ticket) {
        List<TicketLineInfo> linesSP = new ArrayList<>();
        // Splitting happens only for "Sur Place" orders with at least one take-away line or one
        // line served later; otherwise productToSend is left as it is.
        boolean printLater = ticket.getType().equals("Sur Place");
        if (printLater) {
            int found_take_away = -1;
            for (TicketLineInfo line : productToSend) {
                // && binds tighter than ||, so the test reads (take-away) or (served later).
                if (line.getPlace_served() != null && (line.getPlace_served().equals("A Emporter")) || line.getTime_served() != null && line.getTime_served().equals("later")) {
                    found_take_away = 1;
                    break;
                }
            }
            if (found_take_away == -1) {
                printLater = false;

            }
        }
        if (printLater) {
            // Each line is copied with its printer id and update type. Example: take-away A now,
            // on-site B later and on-site C give productEMP [A], productSpLater [B] and
            // productToSend [C].
            for (TicketLineInfo line : productToSend) {
                TicketLineInfo newLine = new TicketLineInfo(line);
                newLine.setPrinterID(line.getPrinterID());
                newLine.setTypeUpdate(line.getTypeUpdate());
                // A take-away line served later goes to productEmpLater, not to productEMP.
                if (line.getPlace_served() != null && line.getPlace_served().equals("A Emporter")) {
                    if (line.getTime_served() != null && line.getTime_served().equals("later")) {
                        productEmpLater.add(newLine);
                    } else {
                        productEMP.add(newLine);
                    }
                } else if (line.getTime_served() != null && line.getTime_served().equals("later")) {
                    productSpLater.add(newLine);
                } else {
                    linesSP.add(newLine);
                }
            }
            // Only plain on-site lines served now stay in productToSend.
            productToSend.clear();
            productToSend.addAll(linesSP);
        }
    }

    public void printAvoir() {
        // Needs a selection and a loaded credit note, and skips cancelled and refunded orders.
        if (currentOrder != null && avoir != null && !currentOrder.getStatus().equalsIgnoreCase("cancel") && !currentOrder.getStatus().equalsIgnoreCase("refund")) {
            final PrinterHelper printer = new PrinterHelper();
            // Paid orders print with their stored header; pending orders get a header built from
            // the MarqueNFC company data, typed "Commande" with status "pending".
            if (currentOrder.isPaid()) {
                try {
                    entetTicket = dlSales.getEnteteByTicket(currentOrder.getId(), currentOrder.isPaid());
                } catch (Exception ex) {

                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            } else {//pending order
                try {
                    MarqueNFC marqueNF = MarqueNFC.fetchOrStore(dlSales);
                    entetTicket = new EnteteInfo("", "0",
                            "5.0.14", 0, marqueNF.getCompany(), marqueNF.getAdresse1(), marqueNF.getZipCode(),
                            marqueNF.getCity(), marqueNF.getCountry(), marqueNF.getSiret(), marqueNF.getCodeNAF(), marqueNF.getIntraTVA(),
                            currentOrder.getDate(), "Commande", currentOrder.getLinesCount(), currentOrder.getId(), AppLocal.header, AppLocal.footer, "pending", "");
                } catch (Exception ex) {

                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }

            // the thread prints this order's avoir, whatever the screen selects meanwhile
            final TicketInfo currentOrder = this.currentOrder;
            final TicketAvoir avoir = this.avoir;
            final EnteteInfo entetTicket = this.entetTicket;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Decreaser decreaser = new Decreaser(dlSales, currentOrder.getId(), "Ticket Avoir", null, currentOrder.getNumero_order());
                    // The printed amount is the credit note's own amount.
                    printer.printAvoir(avoir.getAmount(), entetTicket, avoir, decreaser);
                }
            });
            executor.shutdown();

        }
    }

    /**
     * Looks up the screen's remote object through RMI naming at the screen's IP and returns it
     * only when it implements AddOrderInterface.
     */
    public AddOrderInterface getRemoteAddOrder(PrinterInfo ecran) {
        try {
            if (ecran != null) {
                if (ecran.getIp() != null && !ecran.getIp().isEmpty()) {
                    String ip = ecran.getIp();
                    Remote r = Naming.lookup("rmi://" + ip + "/TestRMI");
                    if (r instanceof AddOrderInterface) {
                        return (AddOrderInterface) r;
                    }
                }
            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
        // Every other outcome (null screen, empty IP, failed lookup, wrong type) shows this error
        // and returns null.
        new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "La connexion à l'ecran de suivi a échoué.", 4000, NPosition.CENTER);
        return null;
    }

    public void resendToDK() {
        // Same selection and status filter as printKitchen.
        if (currentOrder != null && !currentOrder.getStatus().equalsIgnoreCase("cancel") && !currentOrder.getStatus().equalsIgnoreCase("Refund")) {
            // One clone is reused for every screen: its lines are cleared and refilled per display
            // kitchen.
            final TicketInfo ticketToSendToDisplay = (TicketInfo) currentOrder.clone();
            final TicketInfo currentOrder = this.currentOrder;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<PrinterInfo> displayKitchens = dlSales.getDisplayKitchens();
                        for (PrinterInfo displayKitchen : displayKitchens) {
                            ticketToSendToDisplay.getLines().clear();
                            // Lines marked next are always copied; product lines are copied when
                            // their product's display kitchen is this screen; a product id of -1
                            // is skipped.
                            for (TicketLineInfo line : currentOrder.getLines()) {
                                if (line.isNext()) {
                                    ticketToSendToDisplay.getLines().add(line);
                                } else if (line.getProductID() != -1 && dlSales.getProductInfoById(line.getProductID()).getDisplayKitchen() == displayKitchen.getId()) {
                                    List<SupplementItemInfo> ingrediens = dlSales.getIngredientsByProducts(line.getProductID());
                                    line.setListIngredientsIN(ingrediens);
                                    String ingredientInclus = line.getIngredientsInclus();
                                    ticketToSendToDisplay.getLines().add(line);
                                }
                            }

                            // A screen is contacted only when its list is not empty, which
                            // includes a list of separator lines only.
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
            executor.shutdown();

        }

    }

    /**
     * Prints the cancellation ticket built by cancelOrder; with no ticket or no lines it only
     * shows a notice.
     */
    public void printCanceledOrder(final TicketInfo ti) {
        if (ti != null && ti.getLinesCount() > 0) {
            final PrinterHelper printer = new PrinterHelper();
            try {
                /**
                 * set payments of tiket
                 */
                ti.setPayments(dlSales.findPaymetsByIdTicket(ti.getId()));
                // The header is refetched only for a paid ticket; otherwise the field is used as
                // cancelOrder left it, and the print task reads that value.
                if (ti.isPaid()) {
                    entetTicket = dlSales.getEnteteByTicket(ti.getId(), currentOrder.isPaid());
                }
                final EnteteInfo entetTicket = this.entetTicket;
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // An unprinted header prints as "TICKET"; a header printed before is
                        // reprinted as a duplicata only when the ticket is paid, and nothing is
                        // printed otherwise.
                        if (entetTicket.getNbPrint() == 0) {
                            /**
                             * Print Tikcet with Decreaser
                             */
                            Decreaser decreaser = new Decreaser(dlSales, ti.getId(), "TICKET", null, ti.getNumero_order());
                            printer.printRappelTickets(ti.getNumero_order(), ti, entetTicket, 0, decreaser);
                        } else {
                            if (ti.isPaid()) {
                                try {
                                    /**
                                     * reprint duplicata with decreaser
                                     */
                                    Duplicata d = new Duplicata(ti.getTicketId(), ti.getId(), "Ticket", app.getAppUserView().getUser().getId(), new Integer(entetTicket.getNumDoc()));
                                    long impressionNumber = dlSales.getNumberPrintDuplicata(ti.getId(), "Ticket");
                                    d.setImpression_Number(impressionNumber);
                                    Decreaser decreaser = new Decreaser(dlSales, ti.getId(), "DUPLICATA", d, ti.getNumero_order());

                                    printer.printRappelTickets(ti.getNumero_order(), ti, entetTicket, impressionNumber, decreaser);
                                } catch (Exception ex) {
                                    LogToFile.log("sever", null, ex);
                                }
                            }
                        }
                    }
                }
                );
                executor.shutdown();

            } catch (Exception ex) {
                LogToFile.log("sever", null, ex);
            }

        } else {
            new NotifyWindow(new JFrame(), NotifyType.DEFAULT_NOTIFICATION, "Veuillez séléctionner la commande à imprimer .", 1500, NPosition.BOTTOM_RIGHT);
        }
    }

    public void loadPopUpCouvert() {
        // Offered only for paid orders with a positive total.
        if (currentOrder != null && currentOrder.isPaid() && currentOrder.getTotalOrder() > 0) {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/popUp_couvert.fxml"));
                final Parent rootNode = loader.load();
                final PopUpCouvertController controller = loader.getController();
                Scene scenePop = new Scene(rootNode, 400, 400);
                scenePop.getStylesheets().add("/styles/styles.css");

                Stage modalStage = new Stage();
                modalStage.setResizable(false);
                modalStage.setScene(scenePop);
                modalStage.setTitle("Dupliquer commande");
                // The modal shares this pop-up's owner and blocks the whole application until
                // closed; it is kept in AppLocal.listPopUp while open.
                modalStage.initOwner(stage.getOwner());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                controller.init(modalStage);
                modalStage.show();
                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        // When the modal hides, slot 1 of its result says whether to print, and
                        // slot 0 holds the cover count passed to printTicketSansDetail.
                        AppLocal.listPopUp.remove(modalStage);
                        Object[] result = controller.getResult();
                        if ((Boolean) result[1]) {
                            int couvert = (Integer) result[0];
                            printTicketSansDetail(couvert);

                        }
                    }
                });
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);

            }
        }
    }

    /**
     * Header and payments are reloaded on the FX thread; the print task gets the order, header and
     * cover count.
     */
    private void printTicketSansDetail(final int couvert) {
        try {
            entetTicket = dlSales.getEnteteByTicket(currentOrder.getId(), currentOrder.isPaid());
            currentOrder.setPayments(dlSales.findPaymetsByIdTicket(currentOrder.getId()));
            final TicketInfo currentOrder = this.currentOrder;
            final EnteteInfo entetTicket = this.entetTicket;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    final PrinterHelper printer = new PrinterHelper();
                    printer.printTikcetSansDetail(currentOrder, entetTicket, null, couvert);
                }
            });
            executor.shutdown();
        } catch (BasicException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Runs once per init: sets up result, stage style, print options, DAOs, shared lists, footer
     * and columns, then loads the first day; the lists must exist before loadPaneFooter and
     * loadOrder.
     */
    private void initializer() {
        try {
            result = new Object[3];
            result[0] = null;
            result[1] = false;
            result[2] = false;
            // A stage style can only be set before the stage is first shown, so init must run
            // before show.
            stage.initStyle(StageStyle.UNDECORATED);
            printFond = false;
            isSeparate = false;
            displayQuantity = false;
            // Order numbers are shown unless display.numberOrder is "no"; server names only when
            // display.nameServeur is "yes".
            if (app.getProperties().getProperty("display.numberOrder") != null && "no".equals(app.getProperties().getProperty("display.numberOrder"))) {
                displayNumOrder = false;
            } else {
                displayNumOrder = true;
            }
            if (app.getProperties().getProperty("display.nameServeur") != null && "yes".equals(app.getProperties().getProperty("display.nameServeur"))) {
                displayNameServeur = true;
            } else {
                displayNameServeur = false;
            }

            if (app.getProperties().getProperty("print.fondNoir") != null && "yes".equals(app.getProperties().getProperty("print.fondNoir"))) {
                printFond = true;
            }

            if (app.getProperties().getProperty("separate.option") != null && "yes".equals(app.getProperties().getProperty("separate.option"))) {
                isSeparate = true;
            }

            // deactive.quantity "yes" turns quantities off; any other value leaves them on.
            if (app.getProperties().getProperty("deactive.quantity") != null && "yes".equals(app.getProperties().getProperty("deactive.quantity"))) {
                displayQuantity = false;
            } else {
                displayQuantity = true;
            }
            // The hour limit applies only when rappelTicket.limited is "yes" and a count is set;
            // the count is parsed as an integer.
            if (app.getProperties().getProperty("rappelTicket.limited") != null && "yes".equals(app.getProperties().getProperty("rappelTicket.limited")) && app.getProperties().getProperty("rappelTicket.limited.count") != null) {
                isLimitedByHours = true;
                numberHours = new Integer(app.getProperties().getProperty("rappelTicket.limited.count"));
            } else {
                isLimitedByHours = false;
            }
            editRaison = false;
            dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
            dlOrders = (DataLogicOrder) app.getBean("com.telvozo.dao.DataLogicOrder");
            dlCustomers = (DataLogicCustomers) app.getBean("com.telvozo.dao.DataLogicCustomers");
            dlUsers = (DataLogicAdmin) app.getBean("com.telvozo.pos.admin.DataLogicAdmin");
            Image imageNext = new Image(getClass().getResource("/com/telvozo/images/1rightarrow.png").toExternalForm());
            btn_next_date.setGraphic(new ImageView(imageNext));
            Image imagebPrevious = new Image(getClass().getResource("/com/telvozo/images/1leftarrow.png").toExternalForm());
            btn_previous_date.setGraphic(new ImageView(imagebPrevious));
            btn_next_date.setVisible(false);
            printers = new ArrayList<PrinterInfo>();
            productToSend = new ArrayList<TicketLineInfo>();
            productEMP = new ArrayList<TicketLineInfo>();
            productSpLater = new ArrayList<TicketLineInfo>();
            productEmpLater = new ArrayList<TicketLineInfo>();
            jdate.setText("Aujourd'hui");
            loadPaneFooter();
            switchToBtns();
            pane_main.getChildren().clear();
            tableView.setPrefHeight(heightPane * 0.65);
            pane_main.add(tableView, 0, 0);
            currentOrder = null;
            entetTicket = null;

            // Keeps currentOrder in step with the table selection and loads the order's details
            // when a row is picked.
            tableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

                @Override
                public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                    // The index is -1 when the selection is cleared, for example when loadOrder
                    // replaces the items.
                    if (tableView.getSelectionModel().getSelectedIndex() != -1) {
                        int row = tableView.getSelectionModel().getSelectedIndex();

                        if (row != -1) {
                            // The order is found through the row's position in rows, not through
                            // the table index, because the table may be sorted.
                            currentOrder = orders.get(rows.indexOf(tableView.getSelectionModel().getSelectedItem()));
                            // Picking another row closes any open reason panel and restores the
                            // normal footer.
                            hideRaison();
                            switchToBtns();
                            /**
                             * get detail of the order
                             */
                            try {
                                // Details load on the FX thread; on failure the error is logged
                                // and currentOrder stays set with whatever was loaded.
                                entetTicket = dlSales.getEnteteByTicket(currentOrder.getId(), currentOrder.isPaid());
                                avoir = dlOrders.findTicketAvoirByTicket(currentOrder.getId());
                                currentOrder.setAddressInfo(mAddressService.findOne(currentOrder.getAddress()));
                                currentOrder.setCustomer(dlSales.loadCustomerExt(currentOrder.getCustomerId()));
                                List<TicketLineInfo> lines = dlSales.loadLines(currentOrder.getId());
                                List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(currentOrder.getId());
                                lines.addAll(linesExterne);
                                currentOrder.setLines(lines);
                            } catch (Exception ex) {

                                LogToFile.log("sever", ex.getMessage(), ex);
                            }
                        }
                    }
                }
            });

            Calendar calToday = Calendar.getInstance();
            date = DateUtils.getToday();
            // Each PropertyValueFactory name must match a property or getter on
            // TicketInfoViewRappel, or its column stays empty.
            num_order.setCellValueFactory(new PropertyValueFactory<>("numOrder"));
            table_order.setCellValueFactory(new PropertyValueFactory<>("tableOrder"));
            bipper_order.setCellValueFactory(new PropertyValueFactory<>("bipperOrder"));
            date_order.setCellValueFactory(new PropertyValueFactory<>("dateOrder"));
            hour_order.setCellValueFactory(new PropertyValueFactory<>("hourOrder"));
            type_order.setCellValueFactory(new PropertyValueFactory<>("typeOrder"));
            etat_order.setCellValueFactory(new PropertyValueFactory<>("etatOrder"));
            total_order.setCellValueFactory(new PropertyValueFactory<>("totalOrder"));
            serveur_order.setCellValueFactory(new PropertyValueFactory<>("serveurOrder"));

            // The "venteDetail" licence drops the table, type and bipper columns; both layouts use
            // 95% of widthPane (5 x 0.15 + 0.20, and 0.10 + 0.08 + 0.08 + 0.15 + 0.10 x 4 + 0.14).
            if ("venteDetail".equals(AppLocal.licence)) {
                tableView.getColumns().remove(table_order);
                tableView.getColumns().remove(type_order);
                tableView.getColumns().remove(bipper_order);

                num_order.setPrefWidth(widthPane * 0.15);
                date_order.setPrefWidth(widthPane * 0.15);
                hour_order.setPrefWidth(widthPane * 0.15);
                etat_order.setPrefWidth(widthPane * 0.15);
                total_order.setPrefWidth(widthPane * 0.20);
                serveur_order.setPrefWidth(widthPane * 0.15);

            } else {
                num_order.setPrefWidth(widthPane * 0.10);
                table_order.setPrefWidth(widthPane * 0.08);
                bipper_order.setPrefWidth(widthPane * 0.08);
                date_order.setPrefWidth(widthPane * 0.15);
                hour_order.setPrefWidth(widthPane * 0.10);
                type_order.setPrefWidth(widthPane * 0.10);
                etat_order.setPrefWidth(widthPane * 0.10);
                total_order.setPrefWidth(widthPane * 0.10);
                serveur_order.setPrefWidth(widthPane * 0.14);
            }

            // Same rule as next and previous: before the AppLocal.dateEnd hour the shown day is
            // the previous calendar day. Example: opened at 01:00 on the 10th with dateEnd 4, the
            // 9th is loaded while the label still reads "Aujourd'hui".
            if (calToday.getTime().getHours() >= 0 && calToday.getTime().getHours() < AppLocal.dateEnd) {
                calToday.setTime(date);
                calToday.add(Calendar.DAY_OF_YEAR, -1);
                date = calToday.getTime();
            }

            setTime(date);
            try {
                loadOrder();
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }

            // The composite kitchen is on only when kitchen.composite is exactly "yes".
            kitchen_composite = app.getProperties().getProperty("kitchen.composite") != null && app.getProperties().getProperty("kitchen.composite").equals("yes");
            if (kitchen_composite) {
                orderService = OrderService.getInstance();
            }
            // Statistics use the items DAO, handed to the shared project instance.
            if (AppLocal.IS_STATS_ONLINE_ENABLED) {
                dlItems = (DataLogicItems) app.getBean("com.telvozo.dao.DataLogicItems");
                m_keenProject = OKeenProject.getInstance();
                m_keenProject.setDlItems(dlItems);
            }
        } catch (
                BasicException ex) {
            LogToFile.log("sever", null, ex);
        }

    }

    /**
     * Stores only the stage; app keeps whatever it already holds.
     */
    @Override
    public void init(Stage mStage) {
        stage = mStage;
        initializer();
    }

    /**
     * The second argument is cast to AppView before initializer reads its properties and beans.
     */
    @Override
    public void init(Stage mStage, Object app) {
        stage = mStage;
        this.app = (AppView) app;
        initializer();
    }

    /**
     * Takes the last AppView found among the arguments and ignores the rest; without one, app is
     * unchanged.
     */
    @Override
    public void init(Stage mStage, Object... objects) {
        stage = mStage;
        if (objects != null) {
            for (Object object : objects) {
                if (object instanceof AppView) {
                    this.app = (AppView) object;
                }
            }
        }

        initializer();
    }
}
