/*
 * JavaFX controller for the kiosk order-summary screen, which shows the lines of the shared
 * AppLocal.ticketBorne and turns it into a saved order when the customer confirms. initialize must
 * run after FXML injection and before anything else, because it reads the configuration flags,
 * looks up the sales and product data logic and fills the basket view. AddOrder then splits each
 * line into tax-free and tax amounts and fills the kitchen printer list and line list. It saves
 * the ticket as pending, optionally pushes a clone to the kitchen server, and swaps the panel to
 * the payment or counter-message scene. The printers, productToSend and productLater lists are
 * shared state: prepareTicketCuisine rebuilds them, and printKitchen later reads and reshapes them
 * on a worker thread.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicProduct;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.events.CustomBasketListBorne;
import com.telvozo.format.Formats;
import com.telvozo.models.HBoxBorne;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.forms.JRootApp;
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
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.qrcode.QrCodeHelper;

import fr.brivevio.kitchen.services.OrderDetailService;
import fr.brivevio.norm.beans.EnteteInfo;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.FlowPane;
import javafx.util.Callback;

import javax.swing.JFrame;

public class SummaryOrdercontroller {
    /**
     * Scene shown by updateOrder and handed to the payment controller so that screen can return to
     * the catalog.
     */
    private Scene catalogScene;
     @FXML
    ListView list_detail;
    @FXML
    Label total_order_label;
    @FXML
    FlowPane main_pane;
    @FXML
    Button btn_update;
    
    private JRootApp m_App;
    private DataLogicSales dlSales;
    private DataLogicProduct dlProduct;
    /**
     * Kitchen printers needed by the current order, each printer id kept at most once; cleared and
     * refilled by prepareTicketCuisine.
     */
    private List<PrinterInfo> printers;
    protected List<PrinterInfo> printersLabel;
    /**
     * Lines to print in the kitchen, including empty placeholder lines flagged as next that mark
     * where a "next" line stood in the ticket.
     */
    private List<TicketLineInfo> productToSend;
    /**
     * Take-away copies split off by sortLines; only prepareTicketCuisine clears this list.
     */
    private List<TicketLineInfo> productLater;
    private boolean printFond;
    private boolean isSeparate;
    private boolean displayNumOrder;
    private boolean displayQuantity;
    private boolean displayNameServeur;
    private boolean payment_borne;
    private boolean kitchen_composite; 
    /**
     * Only checked for null before orders are sent to the kitchen server.
     */
    private String hostname_db;
    public SummaryOrdercontroller() {
        
    }
    
    /**
     * Reads each flag from the application properties. kitchen.composite, display.nameServeur,
     * print.fondNoir and separate.option are on only when set to "yes". display.numberOrder is on
     * unless set to "no", and payment.borne is on when absent or "yes".
     */
    public void initialize(JRootApp app, Scene scene) throws BasicException{
        m_App = app;
        String color_hex = ColorUtils.getColor(AppLocal.color_borne);
        main_pane.setStyle("-fx-background-color: " + color_hex + ";");
        btn_update.setStyle("-fx-background-color: " + color_hex + ";");
        kitchen_composite = m_App.getProperties().getProperty("kitchen.composite") != null && m_App.getProperties().getProperty("kitchen.composite").equals("yes");
        hostname_db = m_App.getProperties().getProperty("kitchendb.hostname");
        displayQuantity = false;
        displayNameServeur = m_App.getProperties().getProperty("display.nameServeur") != null && "yes".equals(m_App.getProperties().getProperty("display.nameServeur"));

        displayNumOrder = (m_App.getProperties().getProperty("display.numberOrder") == null
                || !"no".equals(m_App.getProperties().getProperty("display.numberOrder")));

        printFond = m_App.getProperties().getProperty("print.fondNoir") != null && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"));
        payment_borne = (m_App.getProperties().getProperty("payment.borne")==null
                || "yes".equals(m_App.getProperties().getProperty("payment.borne")));
        isSeparate = m_App.getProperties().getProperty("separate.option") != null && "yes".equals(m_App.getProperties().getProperty("separate.option"));
        // Inverted flag: deactive.quantity set to "yes" turns quantity display off; any other
        // value or no value leaves it on.
        displayQuantity = (m_App.getProperties().getProperty("deactive.quantity")  == null
                        || !"yes".equals(m_App.getProperties().getProperty("deactive.quantity")));
        
        catalogScene = scene;
        printers = new ArrayList<>();
        printersLabel = new ArrayList<>();
        productToSend = new ArrayList<>();
        productLater = new ArrayList<>();
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        dlProduct = (DataLogicProduct) app.getBean("com.telvozo.dao.DataLogicProduct");
        // Every HBoxBorne item in the basket list is drawn by a CustomBasketListBorne cell.
        list_detail.setCellFactory(new Callback<ListView<HBoxBorne>, ListCell<HBoxBorne>>() {
            @Override
            public CustomBasketListBorne call(
                    ListView<HBoxBorne> listView) {
                return new CustomBasketListBorne();
            }
        });
        // Needs the injected label and list, so it runs last, after the data logic beans are in
        // place.
        loadPanier();
    }
    /**
     * Steps run in a fixed order: tax split, cash and date, user, kitchen preparation, default
     * place and time per line, save, kitchen-server push, then scene change. Any exception stops
     * the rest and shows the error notification instead.
     */
    public void AddOrder() {
        try {
            for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
                // Lines flagged as next carry no product and are left without amounts.
                if(!line.isNext()){
                    // Price is treated as tax-inclusive. Example: price 12, discount 2, tax rate
                    // 0.10 gives ht = 10 / 1.1 ≈ 9.09. With multiply 2, the ht amount is ≈ 18.18
                    // and the tax amount is (10 − 9.09) × 2 ≈ 1.82.
                    Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                    line.setHtAmount(ht * line.getMultiply());
                    line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
                }
                
            }
            AppLocal.ticketBorne.setActiveCash(m_App.getActiveCashIndex());
            AppLocal.ticketBorne.setDate(new Date()); // Le momento de la venta
            // The logged-in user's id, name and counter are copied onto the ticket below. If login
            // returns no user, the call on it throws and ends in the catch block.
            AppUser user = m_App.login("123666", false);
            // Fills printers and productToSend now, so that a later printKitchen call has its
            // input.
            prepareTicketCuisine();
            AppLocal.ticketBorne.setUser(new UserInfo(user.getId(), user.getName(), user.getCounter())); // se configura el usuario que se logueo
            AppLocal.ticketBorne.setAddress(-1);
            // Runs before the save so the stored lines already carry a place and a serving time.
            prepareLineKitchen(AppLocal.ticketBorne);
            // Guardo el recibo.
            dlSales.saveTicketAttente(AppLocal.ticketBorne, m_App.getInventoryLocation(), true);
            // save order into order kitchen db to show kitchen when paying
            TicketInfo ticketToSendToDisplay = (TicketInfo) AppLocal.ticketBorne.clone();
            // The kitchen server receives the clone, not AppLocal.ticketBorne itself.
            if (kitchen_composite) {
                sendOrderToKitchen(ticketToSendToDisplay);
            }
            // With payment at the kiosk disabled, the customer is sent to the counter message
            // screen instead.
            if(payment_borne) {
                showPayment();
            }
            else{
                showMessageComptoir();
            }
            
        } catch (Exception ex) {
            LogToFile.log("sever",ex.getMessage(),ex);
            // The notification stays up for 3000 ms, and the screen does not change, so the
            // customer remains on this summary.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est survenue, merci de vous adresser au comptoir.",
                    3000, NPosition.CENTER);
        }
    }
    /**
     * Loads the payment FXML into a full-screen scene with both stylesheets. It passes the catalog
     * scene on and only then swaps the panel. A load or init failure is only logged, so the
     * current scene stays.
     */
    private void showPayment() {
        FXMLLoader loader;
        try {
            loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/typePayment_page.fxml"));

            Parent rootNode = loader.load();
            PaymentOrdercontroller controller = loader.getController();

            Scene paymentScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());

            paymentScene.getStylesheets().add("/styles/styles.css");
            paymentScene.getStylesheets().add("/styles/app.css");
            controller.initialize(m_App, catalogScene);

            m_App.getFxPanel().setScene(paymentScene);
        } catch (IOException | BasicException ex) {
            LogToFile.log("sever",ex.getMessage(),ex);
        }
    }
    
    /**
     * Same flow as showPayment, but the message controller is given only the app and no scene to
     * return to.
     */
    private void showMessageComptoir() {
        FXMLLoader loader;
        try {
            loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/payment_message_comptoir.fxml"));

            Parent rootNode = loader.load();
            MessageComptoirController controller = loader.getController();

            Scene paymentScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());

            paymentScene.getStylesheets().add("/styles/styles.css");
            paymentScene.getStylesheets().add("/styles/app.css");
            controller.initialize(m_App);
            m_App.getFxPanel().setScene(paymentScene);
        } catch (IOException | BasicException ex) {
            LogToFile.log("sever",ex.getMessage(),ex);
        }
    }

    /**
     * Rebuilds printersLabel from scratch. For each non-next line, it loads the product and its
     * ingredients and stores the ingredients on the line. If the product's label printer is not
     * -1, it records that id on the line and adds the printer once per id. A failure on one line
     * is logged and the loop moves on to the next.
     */
    public void prepareLabel(){
        printersLabel.clear();
        for(TicketLineInfo line:AppLocal.ticketBorne.getLines()){
             if(!line.isNext()){
                 try {
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    List<SupplementItemInfo> ingrediens = dlSales.getIngredientsByProducts(line.getProductID());
                    line.setListIngredientsIN(ingrediens);
                    int found=-1;
                     if(productTmp!=null){
                         if(productTmp.getPrinterLabel()!=-1){
                             line.setPrinterLabel(productTmp.getPrinterLabel());
                             PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterLabel());

                             // Linear search by id; found stays -1 only when no stored printer has
                             // the same id, so a printer shared by several products is added once.
                             for (PrinterInfo printer : printersLabel) {
                                 if (printer.getId() == printerTmp.getId()) {
                                     found = 1;
                                 }
                             }
                             if (found == -1) {
                                 printersLabel.add(printerTmp);
                             }
                         }
                     }
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
             }
        }
    }

    /**
     * Refreshes the label printer list on every call, then prints with the status "PAYEE" and a
     * Decreaser tagged "Etiquette" for this ticket's id and order number.
     */
    public void printLabel(){
       prepareLabel();
        PrinterHelper printer = new PrinterHelper();
        try {
            Decreaser decreaser = new Decreaser(dlSales, AppLocal.ticketBorne.getId(), "Etiquette", null, AppLocal.ticketBorne.getNumero_order());
            printer.printLabel(AppLocal.ticketBorne, "PAYEE", printersLabel, decreaser);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
        
    }
    
    /**
     * Lines flagged as diver are skipped entirely. A next line becomes an empty placeholder in
     * productToSend. A menu line is sent if any of its products or the menu product itself has a
     * printer. A plain line is sent if its product has a printer. Every printer met is added once
     * by id.
     */
    public void prepareTicketCuisine(){
        printers.clear();
        productToSend.clear();
        productLater.clear();
        for(TicketLineInfo line:AppLocal.ticketBorne.getLines()){
            if (!line.isDiver()) {
                if(!line.isNext()){
                    if(line.isMenu()){
                        boolean sendProduct =false;
                        try {
                            //Loop dans chaque produit pour verifier s'il a un printerID
                            for (ProductTicket product:line.getListProducts()){

                                int found=-1;
                                if(product.getPrinterID()!=-1){
                                   //on recupere l'ID printer et on l'ajoute dans la liste printers
                                   sendProduct =true;
                                   PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                   for (PrinterInfo printer:printers){
                                       if(printer.getId()==printerTmp.getId())
                                          found=1;
                                   }
                                   if(found==-1)
                                      printers.add(printerTmp);
                                }
                            }
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if(productTmp!=null && productTmp.getPrinterID()!=-1){
                               sendProduct =true; 
                               line.setPrinterID(productTmp.getPrinterID());
                               PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                               int found=-1;
                               for (PrinterInfo printer:printers){
                                   if(printer.getId()==printerTmp.getId())
                                        found=1;
                               }
                               if(found==-1)
                                    printers.add(printerTmp);

                            }
                                   // A menu whose products and menu product all have printer -1 is
                                   // left out of productToSend. An exception part-way through also
                                   // leaves it out, though printers already found stay in the
                                   // list.
                                   if(sendProduct) {
                                       productToSend.add(line);
                                   }
                        } catch (Exception ex) {
                            LogToFile.log("sever",ex.getMessage(),ex);
                        }
                    }
                    else{
                            try {
                                ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                                // A printer id of -1 means the product is not printed in the
                                // kitchen.
                                if(productTmp.getPrinterID()!=-1){
                                    line.setPrinterID(productTmp.getPrinterID());
                                    productToSend.add(line);
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                    int found=-1;
                                    for (PrinterInfo printer:printers){
                                        if(printer.getId()==printerTmp.getId())
                                             found=1;
                                    }
                                    if(found==-1)
                                         printers.add(printerTmp);

                                }
                            } catch (Exception ex) {
                                LogToFile.log("sever",ex.getMessage(),ex);
                            }
                       }
                   
                }
                else{
                    // Blank line carrying only the next flag, kept in order so the printer can
                    // tell where the break falls.
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }
        }
    }
    /**
     * Sets the ticket type before the task starts, because sortLines reads it. The print runs on a
     * new single-thread executor that is shut down right after submission, so the thread ends once
     * the task is done and the caller never waits for printing.
     */
    public void printKitchen(String type){
        AppLocal.ticketBorne.setType(type);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PrinterHelper printer = new PrinterHelper();
                Decreaser decreaser = new Decreaser(dlSales, AppLocal.ticketBorne.getId(), "Ticket cuisine", null, AppLocal.ticketBorne.getNumero_order());

                // Runs on the worker thread and may replace the contents of productToSend before
                // it is passed to the printer.
                sortLines();
                printer.printKitchenTickets(AppLocal.ticketBorne, type, printers, productToSend, null, null, null, displayQuantity, printFond, isSeparate, displayNumOrder, displayNameServeur, null, decreaser, null);
            }
        });
        executor.shutdown();
    }
    /**
     * Builds a QR code image of the order for the kiosk and prints the customer ticket with a
     * header. Any failure, including the QR build, is only logged.
     */
    private void printTicketCaisse(TicketInfo ticketInfo){
        try {
            BufferedImage result = QrCodeHelper.orderToImageQrCode(ticketInfo, "borne");

            // Get information about the owner of the point of sales
            MarqueNFC marqueNF = MarqueNFC.fetchOrStore(dlSales);
            // The header combines company details from MarqueNFC with the ticket's date, line
            // count and id, the AppLocal header and footer, and the status "pending".
            EnteteInfo entetTicket = new EnteteInfo("", "0", "5.0.14", 0, marqueNF.getCompany(),
                    marqueNF.getAdresse1(), marqueNF.getZipCode(), marqueNF.getCity(),
                    marqueNF.getCountry(), marqueNF.getSiret(),
                    marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), ticketInfo.getDate(), "Commande",
                    ticketInfo.getLinesCount(), ticketInfo.getId(), AppLocal.header, AppLocal.footer, "pending", "");
            PrinterHelper printer = new PrinterHelper();
            printer.printTicketBorneCustomer(ticketInfo, entetTicket, 1L, result, null);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);

        }
    }
    
    /**
     * With no current ticket, nothing is touched and the label and list keep whatever they showed
     * before.
     */
    public void loadPanier(){
        if(AppLocal.ticketBorne!=null){
            total_order_label.setText(AppLocal.ticketBorne.printTotal());
            list_detail.getItems().clear();
            List<HBoxBorne> list = new ArrayList<>();
             // Next-flagged lines are left out of the view, so the list shows only real products.
             for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
                 if(!line.isNext()){
                     HBoxBorne componentLine = new HBoxBorne(line);               
                     list.add(componentLine);
                 }
            }
            // Items are swapped in one call so the list view refreshes once with the full basket.
            ObservableList observableList = FXCollections.observableArrayList();
            observableList.setAll(list);
            list_detail.setItems(observableList);
    }
    }
    /**
     * Zero gives an empty string so free items show no price; for example 0.0 gives "" and 3.5
     * gives the currency format.
     */
    public String printPrice(double price){
        if(price != 0.0) return Formats.CURRENCY.formatValue(price);
        else return "";
    }
    /**
     * Whole quantities use the integer format and others the decimal format; for example 2.0 uses
     * INT and 1.5 uses DOUBLE.
     */
    public String printQuantity(double multiply){
        if (multiply == Math.round(multiply)) {
            return Formats.INT.formatValue(multiply);
        } else {
            return Formats.DOUBLE.formatValue(multiply);
        }
    }
    /**
     * Does nothing until initialize has set the app and its panel exists.
     */
    public void updateOrder() {
        if (m_App != null && m_App.getFxPanel() != null)
            m_App.getFxPanel().setScene(catalogScene);
    }
    /**
     * impression cuisine entre emporter et sur place
     */
    private void sortLines() {
        // The split applies only when the ticket type is "Sur Place" and at least one line in
        // productToSend is served "A Emporter". Example: a sit-in burger and a take-away fries
        // give productToSend = [burger copy] and productLater gets the fries copy. Lines with no
        // place, such as placeholders, count as sit-in.
        List<TicketLineInfo> linesSP = new ArrayList<>();
        boolean printLater = AppLocal.ticketBorne.getType().equals("Sur Place");
        if (printLater) {
            int found_take_away = -1;
            for (TicketLineInfo line : productToSend) {
                if (line.getPlace_served() != null) {
                    if (line.getPlace_served().equals("A Emporter")) {
                        found_take_away = 1;
                        break;
                    }
                }

            }
            if (found_take_away == -1) {
                printLater = false;
            }
        }
        if (printLater) {
            for (TicketLineInfo line : productToSend) {
                // Every line is copied, so productToSend and productLater end up holding new
                // objects rather than the ticket's own lines.
                TicketLineInfo newLine = new TicketLineInfo(line);
                newLine.setPrinterID(line.getPrinterID());
                if (line.getPlace_served() != null) {
                    if (line.getPlace_served().equals("A Emporter")) {
                        productLater.add(newLine);
                        continue;
                    }
                }
                linesSP.add(newLine);
            }
            // Replaced in place so that the caller's reference to productToSend, used right after
            // in printKitchen, sees the sit-in lines.
            productToSend.clear();
            productToSend.addAll(linesSP);
        }
    }
    /**
     * Lines without a place get the ticket's type, and lines without a time get "now"; values
     * already set are kept, and next lines are skipped.
     */
    private void prepareLineKitchen(TicketInfo ticket) {
          for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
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
     * The false argument is passed as given; nothing is sent when no kitchen database host is
     * configured.
     */
    private void sendOrderToKitchen(TicketInfo ticket) {
        // Send the order to the kitchen server when one is configured
         if (hostname_db != null) {
              OrderDetailService orderDetailService = new OrderDetailService(dlSales, dlProduct);
              orderDetailService.sendOrderToKitchen(ticket, false);
        }
    }
    
}
