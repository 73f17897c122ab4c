/*
 * Fills a read-only JavaFX summary screen with the point-of-sale settings in force, one label per
 * setting. The FXML loader injects the labels and calls initialize. A caller must then invoke
 * init, which looks up the sales data bean, loads a fresh AppConfig from the application's config
 * file and runs each load method in a fixed sequence. Most values are config properties turned
 * into "Activé"/"Désactivé" or a fallback text; licence details come from AppLocal, company
 * details and the ticket counter from DataLogicSales, and backup settings from a text file in the
 * user's home directory. Some loaders set labels at once, while others defer through
 * Platform.runLater and read config only when they run.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.util.LogToFile;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.apache.commons.io.FileUtils;

public class CheckListController {

    /**
     * Application context handed to init, used there to find the sales DAO bean and the config
     * file path.
     */
    private AppView m_App;
    /**
     * Sales data access for the company record and the receipt printer counter; null until init
     * assigns it.
     */
    private DataLogicSales dlSales;
    /**
     * Settings loaded by init; each loader queries it by key, and a missing key (null) selects
     * that label's default text.
     */
    private AppConfig config;
    private Scene scene;
    private String styleCss = "/styles/styles.css";

    @FXML
    TabPane parent_print_pane;
    @FXML
    Tab backuptab;
    @FXML
    Label licenceStatut;
    @FXML
    Label dateExpire;
    @FXML
    Label softVersionLicence;
    @FXML
    Label email;
    @FXML
    Label company;
    @FXML
    Label timeBackup;
    @FXML
    Label nbQuotidien;
    @FXML
    Label nbHebdo;
    @FXML
    Label nbMensuel;
    @FXML
    Label emplacemcentBackup;
    @FXML
    Label sgbd;
    @FXML
    Label driverClass;
    @FXML
    Label driverLibrary;
    @FXML
    Label url;
    @FXML
    Label companyName;
    @FXML
    Label siret;
    @FXML
    Label TVAIntra;
    @FXML
    Label emailCompany;
    @FXML
    Label adress;
    @FXML
    Label tel;
    @FXML
    Label city;
    @FXML
    Label zipCode;
    @FXML
    Label country;
    @FXML
    Label localName;
    @FXML
    Label integerFormat;
    @FXML
    Label doubleFormat;
    @FXML
    Label currencyFormat;
    @FXML
    Label percentFormat;
    @FXML
    Label dateFormat;
    @FXML
    Label timeFormat;
    @FXML
    Label dateTimeFormat;
    @FXML
    Label radius;
    @FXML
    Label adressPos;
    @FXML
    Label cleDallas;
    @FXML
    Label qrScanner;
    @FXML
    Label tpe;
    @FXML
    Label tpePort;
    @FXML
    Label balance;
    @FXML
    Label balancePort;
    @FXML
    Label bipper;
    @FXML
    Label bipperPort;
    @FXML
    Label afficheurParams;
    @FXML
    Label afficheurType;
    @FXML
    Label enteteTicket;
    @FXML
    Label piedTicket;
    @FXML
    Label telPOS;
    @FXML
    Label renduMonnaie;
    @FXML
    Label printCommande;
    @FXML
    Label pickTicket;
    @FXML
    Label printAvoir;
    @FXML
    Label numberTicket;
    @FXML
    Label caisseName;
    @FXML
    Label token;
    @FXML
    Label modeCaisse;
    @FXML
    Label typeCaisse;
    /**
     * Kiosk colour labels, made visible only in Borne mode.
     */
    @FXML
    Label color1Born;
    @FXML
    Label color2Born;
    /**
     * Caption and value for the kiosk link, shown for Caisse, Tabletto or an unset display mode.
     */
    @FXML
    Label labelConnectedToBorn;
    @FXML
    Label connectedToborn;
    /**
     * Label printer details, shown only in Ecran cuisine mode.
     */
    @FXML
    Label ipLabelPrinter;
    @FXML
    Label modelLabelPrinter;
    /**
     * Shown only when model.caisse reads Esclave, ignoring case.
     */
    @FXML
    Label ipMaitre;
    @FXML
    Label typeAffichage;
    @FXML
    Label welcomeMsg;
    @FXML
    Label paimentBorne;
    @FXML
    Label printNumOrdre;
    @FXML
    Label fondNoirCuisine;
    @FXML
    Label printAllProduct;
    @FXML
    Label serveurCuisin;
    @FXML
    Label tailleProduct;
    @FXML
    Label tailleOptions;
    @FXML
    Label cutLabel;
    @FXML
    Label exclusIngredients;
    @FXML
    Label inclusIngredients;
    @FXML
    Label commentLabel;
    @FXML
    Label encaissementRapid;
    @FXML
    Label paimentBorneLabel;
    @FXML
    Label tailleProductPlausible;
    @FXML
    Label encaissementSeparate;
    @FXML
    Label openTiroir;
    @FXML
    Label modeCommande;
    @FXML
    Label tauxPromo;
    @FXML
    Label nbHeursHistorique;
    @FXML
    Label plusTard;
    @FXML
    Label methodPayement;
    @FXML
    Label typeCommandePlausible;
    @FXML
    Label rapportMail;
    @FXML
    Label ordreOnline;
    @FXML
    Label course;
    @FXML
    Label stock;
    @FXML
    Label stockLabel;
    @FXML
    Label alloResto;
    @FXML
    Label statsOnLine;
    @FXML
    Label orderAttente;
    @FXML
    Label modeCommadeOnBipper;
    @FXML
    Label viewPectureCat;
    @FXML
    Label desableQuantity;
    @FXML
    Label groupOptions;
    @FXML
    Label separateOptionsUnit;
    @FXML
    Label tableObligatoire;
    @FXML
    Label bipperObligatoire;
    @FXML
    Label desablePlanTable;
    @FXML
    Label viewTableNumber;
    @FXML
    Label fondCaisse;
    /**
     * Hidden together with paimentBorne and its caption unless the machine runs in Borne mode.
     */
    @FXML
    Separator paimentBorneSeparator;

    /**
     * Company record fetched by init and again by loadCordonnes; while it stays null the company
     * labels keep their FXML text.
     */
    private MarqueNFC marqueNFC = null;

    /**
     * Sets module flags on the calling thread, each Activé only for an exact "yes". The online
     * label also appends online.id, so online.enabled=yes with id 42 reads "Activé ,ID :42".
     */
    public void loadModulesParams() {
        ordreOnline.setText(config.getProperty("online.enabled") != null && ("yes".equals(config.getProperty("online.enabled"))) ? "Activé ,ID :" + config.getProperty("online.id") : "Désactivé");
        rapportMail.setText(config.getProperty("email.synthese") != null && ("yes".equals(config.getProperty("email.synthese"))) ? "Activé" : "Désactivé");
        course.setText(config.getProperty("module.course") != null && ("yes".equals(config.getProperty("module.course"))) ? "Activé" : "Désactivé");
        // Stock management is reported only for a "livraison" licence; any other licence shows
        // Désactivé whatever gestion.stock holds.
        if (AppLocal.licence.equals("livraison")) {
            stock.setText(config.getProperty("gestion.stock") != null && ("yes".equals(config.getProperty("gestion.stock"))) ? "Activé" : "Désactivé");
        } else {
            stock.setText("Désactivé");
        }

        // Same licence gate as stock: allo.resto is read only under a "livraison" licence.
        if (AppLocal.licence.equals("livraison")) {
            alloResto.setText(config.getProperty("allo.resto") != null && ("yes".equals(config.getProperty("allo.resto"))) ? "Activé" : "Désactivé");
        } else {
            alloResto.setText("Désactivé");
        }
        statsOnLine.setText(config.getProperty("stats.online") != null && ("yes".equals(config.getProperty("stats.online"))) ? "Activé" : "Désactivé");

    }

    /**
     * Each flag reads Activé only for an exact, case-sensitive "yes"; an absent key or any other
     * value gives Désactivé.
     */
    public void loadAdvancedParams() {
        tableObligatoire.setText(config.getProperty("mandatory.table") != null && ("yes".equals(config.getProperty("mandatory.table"))) ? "Activé" : "Désactivé");
        bipperObligatoire.setText(config.getProperty("mandatory.bip") != null && ("yes".equals(config.getProperty("mandatory.bip"))) ? "Activé" : "Désactivé");
        orderAttente.setText(config.getProperty("source.order") != null && ("yes".equals(config.getProperty("source.order"))) ? "Activé" : "Désactivé");
        modeCommadeOnBipper.setText(config.getProperty("cache.typeOrder") != null && ("yes".equals(config.getProperty("cache.typeOrder"))) ? "Activé" : "Désactivé");
        viewPectureCat.setText(config.getProperty("image.category") != null && ("yes".equals(config.getProperty("image.category"))) ? "Activé" : "Désactivé");
        desableQuantity.setText(config.getProperty("deactive.quantity") != null && ("yes".equals(config.getProperty("deactive.quantity"))) ? "Activé" : "Désactivé");
        groupOptions.setText(config.getProperty("option.groupe") != null && ("yes".equals(config.getProperty("option.groupe"))) ? "Activé" : "Désactivé");
        separateOptionsUnit.setText(config.getProperty("separate.option") != null && "yes".equals(config.getProperty("separate.option")) ? ("Activé") : ("Désactivé"));
        // Inverted: deactive.plan=yes means the table plan is switched off, so the label shows
        // Désactivé, and an absent or other value shows Activé.
        desablePlanTable.setText(config.getProperty("deactive.plan") != null && "yes".equals(config.getProperty("deactive.plan")) ? ("Désactivé") : ("Activé"));
        viewTableNumber.setText(config.getProperty("order.table") != null && "yes".equals(config.getProperty("order.table")) ? ("Activé") : ("Désactivé"));
        fondCaisse.setText(config.getProperty("show.fondCaisse") != null && ("yes".equals(config.getProperty("show.fondCaisse"))) ? "Activé" : "Désactivé");

    }

    /**
     * Builds the general-settings labels on the calling thread; multi-valued settings are joined
     * as "| item |" segments, so neighbouring items meet as "||".
     */
    public void loadGeneralsParams() {
        encaissementRapid.setText(config.getProperty("encaisse.rapide") != null && ("yes".equals(config.getProperty("encaisse.rapide"))) ? "Activé" : "Désactivé");
        encaissementSeparate.setText(config.getProperty("payment.separe") != null && ("yes".equals(config.getProperty("payment.separe"))) ? "Activé" : "Désactivé");
        openTiroir.setText(config.getProperty("open.drawer") != null && ("yes".equals(config.getProperty("open.drawer"))) ? "Activé" : "Désactivé");
        plusTard.setText(config.getProperty("commande.plustard") != null && ("yes".equals(config.getProperty("commande.plustard"))) ? "---Emporter Plus Tard---" : "---Faire suivre---");
        // The stored value is shown verbatim; only a missing key falls back to Sur Place, while an
        // empty string stays empty.
        modeCommande.setText(config.getProperty("default.modeOrder") != null ? config.getProperty("default.modeOrder") : "Sur Place");
        // When the recall history is limited, the stored count is shown with an hours suffix, e.g.
        // rappelTicket.limited.count=24 gives "24 heures".
        nbHeursHistorique.setText(config.getProperty("rappelTicket.limited") != null && ("yes".equals(config.getProperty("rappelTicket.limited"))) ? config.getProperty("rappelTicket.limited.count") + " heures" : "Désactivé");
        StringBuilder payements = new StringBuilder();
        // Cash, meal voucher, card, credit note and cheque are listed when their key is absent and
        // dropped only when it holds something other than yes. CashDro and debit need an explicit
        // yes. With payment.cb=no and the other keys absent the text is "| Espèce || Ticket Resto
        // || Avoir || Chèque |".
        if (config.getProperty("payment.cash") != null) {
            if ("yes".equals(config.getProperty("payment.cash"))) {
                payements.append("| Espèce |");
            }
        } else {
            payements.append("| Espèce |");
        }
        if (config.getProperty("payment.ticketResto") != null) {
            if ("yes".equals(config.getProperty("payment.ticketResto"))) {
                payements.append("| Ticket Resto |");
            }
        } else {
            payements.append("| Ticket Resto |");
        }
        if (config.getProperty("payment.cb") != null) {
            if ("yes".equals(config.getProperty("payment.cb"))) {
                payements.append("| Carte Blue |");
            }
        } else {
            payements.append("| Carte Blue |");
        }
        if (config.getProperty("payment.free") != null) {
            if ("yes".equals(config.getProperty("payment.free"))) {
                payements.append("| Avoir |");
            }
        } else {
            payements.append("| Avoir |");
        }
        if (config.getProperty("payment.cheque") != null) {
            if ("yes".equals(config.getProperty("payment.cheque"))) {
                payements.append("| Chèque |");
            }
        } else {
            payements.append("| Chèque |");
        }

        if (config.getProperty("payment.cashDro") != null && ("yes".equals(config.getProperty("payment.cashDro")))) {
            payements.append("| CashDro |");
        }

        if (config.getProperty("payment.debit") != null && ("yes".equals(config.getProperty("payment.debit")))) {
            payements.append("| Débit |");
        }

        methodPayement.setText(payements.toString());

        StringBuilder tailles = new StringBuilder();
        // The three built-in sizes are always listed; up to three custom names from
        // product.size1..3 follow when non-empty, e.g. size1=XL gives "| Junior || Senior || Mega
        // || XL |".
        tailles.append("| Junior || Senior || Mega |");

        if (config.getProperty("product.size1") != null && !config.getProperty("product.size1").isEmpty()) {
            tailles.append("| ").append(config.getProperty("product.size1")).append(" |");
        }
        if (config.getProperty("product.size2") != null && !config.getProperty("product.size2").isEmpty()) {
            tailles.append("| ").append(config.getProperty("product.size2")).append(" |");
        }
        if (config.getProperty("product.size3") != null && !config.getProperty("product.size3").isEmpty()) {
            tailles.append("| ").append(config.getProperty("product.size3")).append(" |");
        }

        tailleProductPlausible.setText(tailles.toString());

        StringBuilder typeCommandes = new StringBuilder();
        // Sur place and emporter count as on when their key is absent; bar, terrasse and happy
        // hour need an explicit yes. With no order keys set the text is "| Sur Place || EMPORTER
        // |".
        if (config.getProperty("order.sp") == null || config.getProperty("order.sp").equals("yes")) {
            typeCommandes.append("| ").append("Sur Place").append(" |");
        }
        if (config.getProperty("order.emp") == null || config.getProperty("order.emp").equals("yes")) {
            typeCommandes.append("| ").append("EMPORTER").append(" |");
        }
        if (config.getProperty("order.bar") != null && config.getProperty("order.bar").equals("yes")) {
            typeCommandes.append("| ").append("BAR").append(" |");
        }
        if (config.getProperty("order.terasse") != null && config.getProperty("order.terasse").equals("yes")) {
            typeCommandes.append("| ").append("TERASSE").append(" |");
        }
        if (config.getProperty("order.happyHour") != null && config.getProperty("order.happyHour").equals("yes")) {
            typeCommandes.append("| ").append("HAPPY HOUR").append(" |");
        }

        typeCommandePlausible.setText(typeCommandes.toString());

        StringBuilder tauxPromoString = new StringBuilder();
        // Each rate is shown only when set and non-empty, with a percent sign added:
        // discount.emp=10 gives "| EMPORTER: 10% |". Delivery (lv) comes last and has no matching
        // entry in the order-type list above.
        if (config.getProperty("discount.sp") != null && !config.getProperty("discount.sp").isEmpty()) {
            tauxPromoString.append("| ").append("Sur Place: ").append(config.getProperty("discount.sp")).append("% |");
        }
        if (config.getProperty("discount.emp") != null && !config.getProperty("discount.emp").isEmpty()) {
            tauxPromoString.append("| ").append("EMPORTER: ").append(config.getProperty("discount.emp")).append("% |");
        }
        if (config.getProperty("discount.bar") != null && !config.getProperty("discount.bar").isEmpty()) {
            tauxPromoString.append("| ").append("BAR: ").append(config.getProperty("discount.bar")).append("% |");
        }
        if (config.getProperty("discount.terasse") != null && !config.getProperty("discount.terasse").isEmpty()) {
            tauxPromoString.append("| ").append("TERASSE: ").append(config.getProperty("discount.terasse")).append("% |");
        }
        if (config.getProperty("discount.happyHour") != null && !config.getProperty("discount.happyHour").isEmpty()) {
            tauxPromoString.append("| ").append("HAPPY HOUR: ").append(config.getProperty("discount.happyHour")).append("% |");
        }

        if (config.getProperty("discount.lv") != null && !config.getProperty("discount.lv").isEmpty()) {
            tauxPromoString.append("| ").append("LIVRAISON: ").append(config.getProperty("discount.lv")).append("% |");
        }

        tauxPromo.setText(tauxPromoString.toString());

    }

    /**
     * Must run after FXML injection. It assigns m_App, dlSales and a newly loaded config before
     * the loaders, which all depend on them. Loaders that call setText directly finish before init
     * returns; the runLater ones run afterwards on the FX thread.
     */
    public void init(AppView app, Scene scene) throws BasicException, URISyntaxException {
        m_App = app;
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        // A BasicException here leaves init before any label is filled, unlike the same query
        // inside loadCordonnes, which catches and logs it.
        marqueNFC = dlSales.getMarqueNF();
        // Builds and loads a separate AppConfig from the application's config file path, so the
        // labels show what load reads at this moment.
        config = new AppConfig(m_App.getProperties().getConfigFile());
        config.load();
        loadLicenceInfos();
        loadCordonnes();
        loadDBconfig();
        loadMachineParams();
        loadLocalParams();
        loadPeripheralParams();
        loadTicketCaisseParams();
        loadNotesCuisineParams();
        loadGeneralsParams();
        loadAdvancedParams();
        loadModulesParams();
        // Reload the backup settings each time the backup tab is shown
        backuptab.setOnSelectionChanged(new EventHandler<Event>() {
            @Override
            public void handle(Event t) {
                // The selection-changed event fires both when the tab is entered and when it is
                // left, so this check limits the reload to entering.
                if (backuptab.isSelected()) {
                    loadBackupParams();
                }
            }
        });
       
    }
    
    
    public void initialize() {
        parent_print_pane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        loadBackupParams();
    }

    /**
     * Reads the static AppLocal.licenseText on the FX thread; the status label gets a fixed text
     * whatever the licence holds.
     */
    public void loadLicenceInfos() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                licenceStatut.setText("VALID - ACTIVATED");
                Calendar cal = Calendar.getInstance();
                // Only the expiry year picks between a timestamp and Illimité; a year of 3999 is
                // still printed in full as yyyy-MM-dd HH:mm:ss.
                cal.setTime(AppLocal.licenseText.getLicenseExpireDate());
                int year = cal.get(Calendar.YEAR);

                // An expiry year of 4000 or later means an unlimited licence
                if (year < 4000) {
                    dateExpire.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(AppLocal.licenseText.getLicenseExpireDate()));
                } else {
                    dateExpire.setText("Illimité");
                }
                // A missing edition becomes a dash placeholder, but the version is appended as
                // returned.
                softVersionLicence.setText((AppLocal.licenseText.getLicenseValidProductEdition() == null ? "-------------" : AppLocal.licenseText.getLicenseValidProductEdition()) + " " + AppLocal.licenseText.getLicenseValidProductVersion());
                email.setText(AppLocal.licenseText.getUserEMail() != null ? AppLocal.licenseText.getUserEMail() : "-------------");
                company.setText(AppLocal.licenseText.getUserCompany() != null ? AppLocal.licenseText.getUserCompany() : "-------------");
            }
        });

    }

    /**
     * Kitchen ticket flags. The first three count as Activé when their key is absent, and only a
     * value other than yes turns them off; the rest need an explicit yes. The font sizes show the
     * raw value, or 1 when unset.
     */
    public void loadNotesCuisineParams() {
        printNumOrdre.setText(config.getProperty("display.numberOrder") != null && !"yes".equals(config.getProperty("display.numberOrder")) ? ("Désactivé") : ("Activé"));
        exclusIngredients.setText(config.getProperty("label.printIngredientExclus") != null && !"yes".equals(config.getProperty("label.printIngredientExclus")) ? ("Désactivé") : ("Activé"));
        inclusIngredients.setText(config.getProperty("label.printIngredient") != null && !"yes".equals(config.getProperty("label.printIngredient")) ? ("Désactivé") : ("Activé"));
        fondNoirCuisine.setText(config.getProperty("print.fondNoir") != null && "yes".equals(config.getProperty("print.fondNoir")) ? "Activé" : "Désactivé");
        printAllProduct.setText(config.getProperty("print.ticketCuisine") != null && "yes".equals(config.getProperty("print.ticketCuisine")) ? "Activé" : "Désactivé");
        serveurCuisin.setText(config.getProperty("display.nameServeur") != null && "yes".equals(config.getProperty("display.nameServeur")) ? "Activé" : "Désactivé");
        cutLabel.setText(config.getProperty("label.autocutter") != null && "yes".equals(config.getProperty("label.autocutter")) ? "Activé" : "Désactivé");
        commentLabel.setText(config.getProperty("label.printnote") != null && "yes".equals(config.getProperty("label.printnote")) ? "Activé" : "Désactivé");
        tailleProduct.setText(config.getProperty("size.product") != null ? config.getProperty("size.product") : "1");
        tailleOptions.setText(config.getProperty("size.supplement") != null ? config.getProperty("size.supplement") : "1");
    }

    /**
     * Deferred to the FX thread. Header, footer and phone fall back to dashes when missing or
     * empty.
     */
    public void loadTicketCaisseParams() {

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                enteteTicket.setText(config.getProperty("header.restaurant") != null && !config.getProperty("header.restaurant").isEmpty() ? config.getProperty("header.restaurant") : "-------------");
                piedTicket.setText(config.getProperty("footer.restaurant") != null && !config.getProperty("footer.restaurant").isEmpty() ? config.getProperty("footer.restaurant") : "-------------");
                telPOS.setText(config.getProperty("phone.restaurant") != null && !config.getProperty("phone.restaurant").isEmpty() ? config.getProperty("phone.restaurant") : "-------------");
                renduMonnaie.setText(config.getProperty("ticket.rendMonnaie") != null && ("yes".equals(config.getProperty("ticket.rendMonnaie"))) ? "Activé" : "Désactivé");
                printCommande.setText(config.getProperty("pending.ticket") != null && ("yes".equals(config.getProperty("pending.ticket"))) ? "Activé" : "Désactivé");
                // When enabled, the expiry shows delay and unit side by side, e.g. delai 30 and
                // unit jours gives "... après : 30 jours".
                printAvoir.setText(config.getProperty("print.avoir") != null && ("yes".equals(config.getProperty("print.avoir"))) ? ("Activé : Ticket Avoir s'expire après : " + config.getProperty("print.avoir.delai") + " " + config.getProperty("print.avoir.unit")) : "Désactivé");
                // The logo path is built under images/logos in the user's home directory; only the
                // file name comes from pic.ticket, and the file's existence is not checked.
                pickTicket.setText(config.getProperty("pic.ticket") != null && !config.getProperty("pic.ticket").isEmpty() ? new File(System.getProperty("user.home"), "images/logos/" + config.getProperty("pic.ticket")).getAbsolutePath() : "non définit");
                // Runs inside the same runnable, so the printer query in setNumberTicket executes
                // on the FX thread after the ticket labels are set.
                setNumberTicket();
            }
        });
    }

    /**
     * Shows the counter of the printer with ID 1, e.g. a number of 153 gives "153 Ticket(s)". On a
     * BasicException it logs the error and leaves the label as it was.
     */
    public void setNumberTicket() {
        PrinterInfo printerCaisse;
        try {
            printerCaisse = dlSales.getPrinterByID(1);
            numberTicket.setText(printerCaisse.getNumber() + " Ticket(s)");
        } catch (BasicException ex) {
            Logger.getLogger(CheckListController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads backup.properties from the procaisse-properties folder under the user's home on the FX
     * thread; if the file is absent, nothing changes.
     */
    public void loadBackupParams() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                final String BACKUP_CONFIG = System.getProperty("user.home") + File.separator + "procaisse-properties" + File.separator + "backup.properties";
                File fConfig = new File(BACKUP_CONFIG);
                if (fConfig.exists()) {
                    try {
                        // Expected lines: location, daily, weekly, monthly, time
                        String[] configBackupString = FileUtils.readFileToString(new File(BACKUP_CONFIG)).split("\n");
                        // Any other part count leaves all five labels untouched. String.split
                        // drops trailing empty strings, so a final newline still yields five
                        // parts; with CRLF endings a carriage return stays on each value.
                        if (configBackupString.length == 5) {
                            emplacemcentBackup.setText(configBackupString[0]);
                            nbQuotidien.setText(configBackupString[1]);
                            nbHebdo.setText(configBackupString[2]);
                            nbMensuel.setText(configBackupString[3]);
                            timeBackup.setText(configBackupString[4]);
                        }
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }

            }
        });
    }

    /**
     * Peripheral flags compare with equalsIgnoreCase, so YES or Yes also count as enabled, unlike
     * the other sections. Each port label is emptied when its key is missing or empty.
     */
    public void loadPeripheralParams() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cleDallas.setText(config.getProperty("finger.print") != null && (config.getProperty("finger.print").equalsIgnoreCase("yes")) ? "Activé" : "Désactivé");
                qrScanner.setText(config.getProperty("scan.qr") != null && (config.getProperty("scan.qr").equalsIgnoreCase("yes")) ? "Activé" : "Désactivé");
                tpe.setText(config.getProperty("payment.cb.tpe") != null && (config.getProperty("payment.cb.tpe").equalsIgnoreCase("yes")) ? "Activé" : "Désactivé");
                tpePort.setText(config.getProperty("payment.cb.tpe.port") != null && !config.getProperty("payment.cb.tpe.port").isEmpty() ? "Port : " + config.getProperty("payment.cb.tpe.port") : "");
                balance.setText(config.getProperty("units.balance") != null && (config.getProperty("units.balance").equalsIgnoreCase("yes")) ? "Activé" : "Désactivé");
                balancePort.setText(config.getProperty("units.balance.port") != null && !config.getProperty("units.balance.port").isEmpty() ? "Port : " + config.getProperty("units.balance.port") : "");
                bipper.setText(config.getProperty("bipper.auto") != null && (config.getProperty("bipper.auto").equalsIgnoreCase("yes")) ? "Activé" : "Désactivé");
                bipperPort.setText(config.getProperty("bipper.auto.port") != null && !config.getProperty("bipper.auto.port").isEmpty() ? "Port : " + config.getProperty("bipper.auto.port") : "");
                // machine.display holds the display type, optionally followed by comma-separated
                // parameters: "screen,COM1,9600" shows type screen and parameters "COM1,9600",
                // everything after the first comma kept whole.
                String[] aficheurparams = config.getProperty("machine.display").split(",");
                String type = aficheurparams[0];
                afficheurType.setText(type);
                // With no comma the parameter label keeps its previous text.
                if (aficheurparams.length > 1) {
                    String params = config.getProperty("machine.display").substring(config.getProperty("machine.display").indexOf(",") + 1);
                    afficheurParams.setText(params);
                }
                // Any value containing window replaces the parameters with the slide interval,
                // which is 0 when time.slide is unset, e.g. "slider time : 5 s".
                if (config.getProperty("machine.display").contains("window")) {
                    afficheurParams.setText("slider time : " + (config.getProperty("time.slide") == null ? "0" : config.getProperty("time.slide")) + " s");
                }
            }
        });
    }

    /**
     * Locale and format labels show the raw property, or par défaut when it is missing or empty;
     * the delivery radius and restaurant address use non définit instead.
     */
    public void loadLocalParams() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                localName.setText(config.getProperty("user.language") != null && !config.getProperty("user.language").isEmpty() ? config.getProperty("user.language") : "par défaut");
                integerFormat.setText(config.getProperty("format.integer") != null && !config.getProperty("format.integer").isEmpty() ? config.getProperty("format.integer") : "par défaut");
                doubleFormat.setText(config.getProperty("format.double") != null && !config.getProperty("format.double").isEmpty() ? config.getProperty("format.double") : "par défaut");
                currencyFormat.setText(config.getProperty("format.currency") != null && !config.getProperty("format.currency").isEmpty() ? config.getProperty("format.currency") : "par défaut");
                percentFormat.setText(config.getProperty("format.percent") != null && !config.getProperty("format.percent").isEmpty() ? config.getProperty("format.percent") : "par défaut");
                dateFormat.setText(config.getProperty("format.date") != null && !config.getProperty("format.date").isEmpty() ? config.getProperty("format.date") : "par défaut");
                timeFormat.setText(config.getProperty("format.time") != null && !config.getProperty("format.time").isEmpty() ? config.getProperty("format.time") : "par défaut");
                dateTimeFormat.setText(config.getProperty("format.datetime") != null && !config.getProperty("format.datetime").isEmpty() ? config.getProperty("format.datetime") : "par défaut");
                radius.setText(config.getProperty("address.radius") != null && !config.getProperty("address.radius").isEmpty() ? config.getProperty("address.radius") : "non définit");
                adressPos.setText(config.getProperty("address.resto") != null && !config.getProperty("address.resto").isEmpty() ? config.getProperty("address.resto") : "non définit");
            }
        });
    }

    /**
     * Fetches the company record again; if the query fails, the previous value, possibly from
     * init, is kept and the failure is logged.
     */
    public void loadCordonnes() {
        try {
            marqueNFC = dlSales.getMarqueNF();
        } catch (BasicException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // A null record leaves every company label untouched. Otherwise each null field
                // becomes dashes, and the VAT number also treats an empty string as missing.
                if (marqueNFC != null) {
                    companyName.setText(marqueNFC.getCompany() != null ? marqueNFC.getCompany() : "-------------");
                    siret.setText(marqueNFC.getSiret() != null ? marqueNFC.getSiret() : "-------------");
                    TVAIntra.setText(marqueNFC.getIntraTVA() != null && !marqueNFC.getIntraTVA().isEmpty() ? marqueNFC.getIntraTVA() : "-------------");
                    emailCompany.setText(marqueNFC.getEmail() != null ? marqueNFC.getEmail() : "-------------");
                    adress.setText(marqueNFC.getAdresse1() != null ? marqueNFC.getAdresse1() : "-------------");
                    tel.setText(marqueNFC.getTel() != null ? marqueNFC.getTel() : "-------------");
                    city.setText(marqueNFC.getCity() != null ? marqueNFC.getCity() : "-------------");
                    zipCode.setText(marqueNFC.getZipCode() != null ? marqueNFC.getZipCode() : "-------------");
                    country.setText(marqueNFC.getCountry() != null ? marqueNFC.getCountry() : "-------------");
                }
            }
        });
    }

    /**
     * Shows the database settings verbatim on the calling thread, with no fallback text for a
     * missing key.
     */
    public void loadDBconfig() {
        sgbd.setText(config.getProperty("db.engine"));
        driverClass.setText(config.getProperty("db.driver"));
        driverLibrary.setText(config.getProperty("db.driverlib"));
        url.setText(config.getProperty("db.URL"));
    }

    /**
     * Shows or hides machine-specific labels according to mode.display; the Borne-only payment
     * widgets are hidden first and revealed only in Borne mode.
     */
    public void loadMachineParams() {
        caisseName.setText(config.getProperty("machine.hostname"));
        token.setText(config.getProperty("machine.token"));
        modeCaisse.setText(config.getProperty("mode.display"));
        String typeCaisseString = config.getProperty("mode.display");
        paimentBorne.setVisible(false);
        paimentBorneLabel.setVisible(false);
        paimentBorneSeparator.setVisible(false);
        // Borne mode: an absent payment.borne counts as Activé, the mode label gains type.borne
        // after a slash, and the kiosk colours are shown while the link and label-printer labels
        // are hidden.
        if (typeCaisseString != null && typeCaisseString.equalsIgnoreCase("Borne")) {
            paimentBorne.setVisible(true);
            paimentBorneLabel.setVisible(true);
            paimentBorneSeparator.setVisible(true);
            if (config.getProperty("payment.borne") != null) {
                if ("yes".equals(config.getProperty("payment.borne"))) {
                    paimentBorne.setText("Activé");
                } else {
                    paimentBorne.setText("Désactivé");
                }
            } else {
                paimentBorne.setText("Activé");
            }
            modeCaisse.setText(config.getProperty("mode.display") + " / " + config.getProperty("type.borne"));
            labelConnectedToBorn.setVisible(false);
            connectedToborn.setVisible(false);
            ipLabelPrinter.setVisible(false);
            modelLabelPrinter.setVisible(false);
            color1Born.setVisible(true);
            color2Born.setVisible(true);
            color1Born.setText("coleur 1 : RGB(" + config.getProperty("color.borne") + ")");
            color2Born.setText("coleur 2 : RGB(" + config.getProperty("color_light.borne") + ")");
        } else {
            // Among modes other than Caisse and Tabletto only Ecran cuisine has a case, showing
            // the label printer's IP and model; any other value leaves those labels' visibility as
            // FXML or an earlier call set it.
            if (typeCaisseString != null && !typeCaisseString.equalsIgnoreCase("Caisse") && !typeCaisseString.equalsIgnoreCase("Tabletto")) {
                if (typeCaisseString.equalsIgnoreCase("Ecran cuisine")) {
                    ipLabelPrinter.setText("IP : " + config.getProperty("ip.label"));
                    modelLabelPrinter.setText("model : " + config.getProperty("model.label"));
                    ipLabelPrinter.setVisible(true);
                    modelLabelPrinter.setVisible(true);
                    color1Born.setVisible(false);
                    color2Born.setVisible(false);
                    labelConnectedToBorn.setVisible(false);
                    connectedToborn.setVisible(false);
                }
            } else {
                // Reached for Caisse, Tabletto and also an unset mode.display, since the null
                // check above fails; it shows whether a kiosk is connected.
                labelConnectedToBorn.setVisible(true);
                connectedToborn.setVisible(true);
                connectedToborn.setText(config.getProperty("exist.borne"));
                color1Born.setVisible(false);
                color2Born.setVisible(false);
                ipLabelPrinter.setVisible(false);
                modelLabelPrinter.setVisible(false);
            }
        }
        typeCaisse.setText(config.getProperty("model.caisse"));
        ipMaitre.setVisible(false);
        // Reads back the label just set from model.caisse and ignores case, so "esclave" also
        // reveals the master IP.
        if ("Esclave".equalsIgnoreCase(typeCaisse.getText())) {
            ipMaitre.setVisible(true);
            ipMaitre.setText("IP de la caisse Maitre : " + config.getProperty("ip.master"));
        }
        typeAffichage.setText(config.getProperty("machine.screenmode"));
        // A missing welcome message shows non définit; an empty one stays empty.
        welcomeMsg.setText(config.getProperty("message.welcome") != null ? config.getProperty("message.welcome") : "non définit");

    }

}
