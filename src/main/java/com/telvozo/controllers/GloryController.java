/*
 * Runs a JavaFX screen for a cash machine that it reaches through FCCClient. A menu leads to
 * cash-float, withdrawal, entry and inventory views, and each view is built by clearing and
 * refilling the same GridPanes with shared sub-panes. Device data arrives in two ways. First,
 * getGloryStatus asks for a status and then an inventory, whose callback feeds setInventory.
 * Second, once registerEventListener has run, the client calls the IUserInterface methods such as
 * setEventInventory and setReplenishCounting. Each denomination is a DenominationRow kept in
 * coinRows or noteRows under its formatted face-value text. The replenishing flag keeps the screen
 * open while an entry is running, and the updateInventory flag decides whether inventory results
 * are drawn.
 */
package com.telvozo.controllers;

import com.valvidex.fcc.service.BrueBoxServiceCallbackHandler;
import com.valvidex.fcc.service.BrueBoxServiceStub;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashUnitType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashUnitsType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CollectResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.DenominationType;
import com.valvidex.fcc.service.BrueBoxServiceStub.EndReplenishmentFromEntranceResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.InventoryResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.InventoryResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.LockUnitResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.LockUnitResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.PowerControlResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.ReplenishmentFromEntranceCancelResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyCollectionContainerType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyDenominationType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyInfosType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyMixStackerType;
import com.valvidex.fcc.service.BrueBoxServiceStub.StartReplenishmentFromEntranceResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.StatusResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.UnLockUnitResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.UnLockUnitResponseType;
import com.valvidex.fcc.service.FCCClient;
import com.valvidex.fcc.service.FCCConst;
import com.valvidex.fcc.service.IUserInterface;
import com.telvozo.components.interfaces.DenominationRow;
import com.telvozo.components.interfaces.RootController;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import java.math.BigInteger;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * Serves as both the window controller (the RootController init overloads) and the device callback
 * target (IUserInterface), so the same instance is handed to FCCClient and receives its pushed
 * events.
 */
public class GloryController implements RootController, IUserInterface {

    /**
     * Set by every init overload and closed by closePopUp, but only once no entry replenishment is
     * open.
     */
    private Stage stage;

    @FXML
    GridPane pane_main;

    @FXML
    GridPane pane_menu;

    @FXML
    GridPane pane_fond_caisse;

    @FXML
    GridPane pane_back;
    @FXML
    Button btn_back;

    @FXML
    GridPane pane_money;

    @FXML
    GridPane pane_infos_global;

    @FXML
    GridPane pane_info_sortie;

    @FXML
    GridPane pane_info_entree;

    @FXML
    GridPane pane_info_inventory;

    @FXML
    GridPane pane_info_fdc;

    @FXML
    GridPane pane_footer;

    @FXML
    Label title;

    @FXML
    Label guidance_label;

    /**
     * Count labels, one per denomination. Their order is matched by position with the status_, mt_
     * and label_ labels in initArraysOfControls, so a row is put together by array index rather
     * than by name.
     */
    @FXML
    Label qtt_2;
    @FXML
    Label qtt_1;
    @FXML
    Label qtt_0_5;
    @FXML
    Label qtt_0_2;
    @FXML
    Label qtt_0_1;
    @FXML
    Label qtt_0_05;
    @FXML
    Label qtt_0_02;
    @FXML
    Label qtt_0_01;
    /**
     * Last entry of txtCoinValueObjArray. setInventory writes the coin cassette amount here, and
     * it is left out of coinRows.
     */
    @FXML
    Label cassette_piece;
    @FXML
    Label status_2;
    @FXML
    Label status_1;
    @FXML
    Label status_0_5;
    @FXML
    Label status_0_2;
    @FXML
    Label status_0_1;
    @FXML
    Label status_0_05;
    @FXML
    Label status_0_02;
    @FXML
    Label status_0_01;

    @FXML
    Label qtt_5;
    @FXML
    Label qtt_10;
    @FXML
    Label qtt_20;
    /**
     * Last entry of txtNoteValueObjArray. setInventory writes the note cassette amount here, and
     * it is left out of noteRows.
     */
    @FXML
    Label cassete_billet;
    @FXML
    Label status_5;
    @FXML
    Label status_10;
    @FXML
    Label status_20;

    // Labels
    @FXML
    Label mt_5;
    @FXML
    Label mt_10;
    @FXML
    Label mt_20;
    @FXML
    Label label_0_01;
    @FXML
    Label label_0_02;
    @FXML
    Label label_0_05;
    @FXML
    Label label_0_10;
    @FXML
    Label label_0_20;
    @FXML
    Label label_0_5;
    @FXML
    Label label_1;
    @FXML
    Label label_2;
    /**
     * Last entry of txtCoinLabelObjArray. setInventory renames it for the coin cassette, and the
     * coinRows loop stops before it, so it never becomes a map key.
     */
    @FXML
    Label cofbLabel;
    @FXML
    Label label_5;
    @FXML
    Label label_10;
    @FXML
    Label label_20;
    /**
     * Last entry of txtNoteLabelObjArray. The noteRows loop covers only the first three labels, so
     * this one stays outside the map.
     */
    @FXML
    Label label_cst;
    /**
     * Gets the same float total as fond_caisse. Each setInventory call rewrites both labels
     * together.
     */
    @FXML
    Label fond_caisse_inventory;

    // total
    @FXML
    Label total_glory;
    /**
     * Running amount of the current entry. setReplenishCounting rewrites it after each counting
     * event, and clearRows resets it to "0.0 €".
     */
    @FXML
    Label total_entree_caisse;
    @FXML
    Label fond_caisse;

    @FXML
    Label mt_2;
    @FXML
    Label mt_1;
    @FXML
    Label mt_0_5;
    @FXML
    Label mt_0_2;
    @FXML
    Label mt_0_1;
    @FXML
    Label mt_0_05;
    @FXML
    Label mt_0_02;
    @FXML
    Label mt_0_01;

    // Buttons
    @FXML
    Button btn_leave;
    @FXML
    Button print_btn;
    @FXML
    Button btn_print_cassette;
    @FXML
    Button btn_valid;
    @FXML
    Button btn_extract;
    @FXML
    Button btn_collect;
    @FXML
    Button btn_print_filter_cassette;

    @FXML
    Label icon_2;
    @FXML
    Label icon_1;
    @FXML
    Label icon_0_5;
    @FXML
    Label icon_0_2;
    @FXML
    Label icon_0_1;
    @FXML
    Label icon_0_05;
    @FXML
    Label icon_0_02;
    @FXML
    Label icon_0_01;
    @FXML
    Label icon_5;
    @FXML
    Label icon_10;
    @FXML
    Label icon_20;

    /// sub pane
    @FXML
    GridPane pane_status_coins;
    @FXML
    GridPane pane_qtt_sortie_coins;
    @FXML
    GridPane pane_lack_of_fdc_coins;

    @FXML
    GridPane pane_status_banknotes;
    @FXML
    GridPane pane_qtt_sortie_banknotes;
    @FXML
    GridPane pane_mt_banknotes;
    @FXML
    GridPane pane_lack_of_fdc_banknotes;

    @FXML
    GridPane pane_banknotes;
    @FXML
    GridPane pane_qtt_banknotes;
    @FXML
    GridPane pane_mt_coins;
    @FXML
    GridPane pane_coins;
    @FXML
    GridPane pane_qtt_coins;

    @FXML
    GridPane pane_info_coins;
    @FXML
    GridPane pane_info_banknotes;

    /**
     * Collected into tabButtonQtt by initializer, which gives each of them the text ">>".
     */
    @FXML
    Button btn_qtt_2;
    @FXML
    Button btn_qtt_1;
    @FXML
    Button btn_qtt_0_5;
    @FXML
    Button btn_qtt_0_2;
    @FXML
    Button btn_qtt_0_1;
    @FXML
    Button btn_qtt_0_05;
    @FXML
    Button btn_qtt_0_02;
    @FXML
    Button btn_qtt_0_01;
    @FXML
    Button btn_qtt_5;
    @FXML
    Button btn_qtt_10;
    @FXML
    Button btn_qtt_20;

    /**
     * These cassette buttons get the filter icon in addIcons. The matching coin_verro and
     * note_verro images show the lock state.
     */
    @FXML
    Button btn_cassette_peice;

    @FXML
    Button unlock_cassette_peice;

    @FXML
    Button btn_cassette_billet;

    @FXML
    Button unlock_cassette_billet;

    @FXML
    GridPane pane_info_filter;
    @FXML
    GridPane pane_info_money;
    @FXML
    GridPane pane_message;

    @FXML
    GridPane pane_guidance;
    @FXML
    GridPane pane_title_filter_inventory;

    @FXML
    Button btn_back_filter;

    @FXML
    Label title_filter_inventory;

    /**
     * Same eleven buttons as the btn_qtt_ fields, in the order 2 down to 0_01 and then 5, 10, 20.
     */
    private Button[] tabButtonQtt;
    FCCClient fcc;

    Thread eventListenerGlory;

    /**
     * Parallel arrays filled by initArraysOfControls, in which index i in the status, mt, qtt and
     * label arrays refers to the same denomination. The value and label arrays carry one extra
     * last slot for a cassette total.
     */
    Label[] statesNoteValueObjArray;
    Label[] statesCoinValueObjArray;
    Label[] mtNoteValueObjArray;
    Label[] mtCoinValueObjArray;
    Label[] txtNoteValueObjArray;
    Label[] txtCoinValueObjArray;
    Label[] txtCoinLabelObjArray;
    Label[] txtNoteLabelObjArray;
    Label[] txtStatus;
    /**
     * Indexed by a denomination's device status code, using the same index as bkColors. For
     * example, code 0 gives "Vide" in RED and code 4 gives "Plein" in BROWN.
     */
    String[] denominationStatus
            = {
                "Vide",
                "Presque vide",
                "Exist",
                "Presque plein",
                "Plein"
            };
    /**
     * Keyed by the label text that was read when initArraysOfControls ran. setInventory and
     * setReplenishCounting look rows up with decimalFormat.format(value) + "€", so the FXML label
     * texts must match that format.
     */
    Map<String, DenominationRow> coinRows;
    Map<String, DenominationRow> noteRows;

    /**
     * Only ENTREE changes behaviour. loadMenu sets MENU and loadEntree sets ENTREE, while the
     * other views leave the value as it was.
     */
    private String currentView = "menu";
    private final String MENU = "menu";
    private final String ENTREE = "entree";
    private final String SORTIE = "sortie";
    private final String INVENTAIRE = "inventaire";

    /**
     * Order matters here. loadIconsLock has to fill the lock images before addIcons uses
     * image_unlock, and the listener is registered before getGloryStatus so that the inventory
     * that follows reaches this controller. loadMenu queues initArraysOfControls with runLater, so
     * the maps appear a little after this method returns.
     */
    private void initializer() {
        loadMenu();

        // One Image backs two ImageViews. A JavaFX node can sit in only one parent, so each button
        // needs its own view, but the bitmap can be shared.
        Image imageBack_blue = new Image(getClass().getResourceAsStream("/com/telvozo/images/go_back.png"));
        this.btn_back.setGraphic(new ImageView(imageBack_blue));
        this.btn_back_filter.setGraphic(new ImageView(imageBack_blue));
        // verrouillage 
        this.loadIconsLock();
        this.addIcons();

        tabButtonQtt = new Button[]{
            this.btn_qtt_2, this.btn_qtt_1, this.btn_qtt_0_5,
            this.btn_qtt_0_2, this.btn_qtt_0_1, this.btn_qtt_0_05,
            this.btn_qtt_0_02, this.btn_qtt_0_01, this.btn_qtt_5,
            this.btn_qtt_10, this.btn_qtt_20
        };

        // Fixed text for every quantity button, set once at start-up.
        for (Button button : tabButtonQtt) {
            button.setText(">>");
        }
        // Puts coins in column 0 and banknotes in column 1. filterCoins and fiterBanknotes replace
        // this layout, and backInventory restores it.
        pane_info_money.getChildren().clear();
        pane_info_money.add(pane_info_coins, 0, 0);
        pane_info_money.add(pane_info_banknotes, 1, 0);
        // Passes this controller to the client so that pushed events call back into it. closePopUp
        // undoes this with unRegisterEvent.
        this.registerEventListener();
        this.getGloryStatus();
    }

    /**
     * Resolves both icons to URI strings. If a URISyntaxException occurs, it is logged and the
     * fields stay null, which leaves the lock icons without an image.
     */
    public void loadIconsLock() {
        try {
            this.image_lock = new Image(this.getClass().getResource("/com/telvozo/images/lock.png").toURI().toString());
            this.image_unlock = new Image(this.getClass().getResource("/com/telvozo/images/unlock.png").toURI().toString());
        } catch (URISyntaxException ex) {
            Logger.getLogger(GloryController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * initialisation des tableaau pour contien les controles
     * [status_2,status_1,status_0_5,status_0_2, status_0_1,
     * status_0_05,status_0_02,status_0_01]
     */
    public void initArraysOfControls() {
        // Runs inside loadMenu's runLater block, so the maps are rebuilt each time the menu is
        // shown. Label texts are read at that moment, so a label that setInventory has renamed
        // (for example to "MIX") is stored under its new text.
        this.mtNoteValueObjArray = new Label[]{this.mt_5, this.mt_10, this.mt_20};
        this.mtCoinValueObjArray = new Label[]{this.mt_2, this.mt_1, this.mt_0_5,
            this.mt_0_2, this.mt_0_1, this.mt_0_05, this.mt_0_02, this.mt_0_01
        };

        this.statesCoinValueObjArray = new Label[]{this.status_2, this.status_1, this.status_0_5,
            this.status_0_2, this.status_0_1, this.status_0_05, this.status_0_02, this.status_0_01
        };
        this.statesNoteValueObjArray = new Label[]{this.status_5, this.status_10, this.status_20};

        this.txtNoteValueObjArray = new Label[]{this.qtt_5, this.qtt_10, this.qtt_20, this.cassete_billet};
        this.txtCoinValueObjArray = new Label[]{this.qtt_2, this.qtt_1, this.qtt_0_5,
            this.qtt_0_2, this.qtt_0_1, this.qtt_0_05, this.qtt_0_02, this.qtt_0_01, this.cassette_piece
        };
        this.txtCoinLabelObjArray = new Label[]{this.label_2, this.label_1, this.label_0_5,
            this.label_0_20, this.label_0_10, this.label_0_05, this.label_0_02, this.label_0_01, this.cofbLabel
        };
        this.txtNoteLabelObjArray = new Label[]{this.label_5, this.label_10, this.label_20, this.label_cst};

        // The loop is bounded by the eight status labels, so only indices 0 to 7 of the nine-entry
        // value and label arrays go into coinRows. Index 8, the cassette slot, is never a row.
        this.coinRows = new HashMap<>();
        for (int i = 0; i < this.statesCoinValueObjArray.length; i++) {
            coinRows.put(this.txtCoinLabelObjArray[i].getText(), new DenominationRow(this.txtCoinLabelObjArray[i], this.txtCoinValueObjArray[i],
                    this.statesCoinValueObjArray[i], this.mtCoinValueObjArray[i]));
        }

        // Same pattern for notes: three status labels, so three of the four value and label
        // entries become rows.
        this.noteRows = new HashMap<>();
        for (int i = 0; i < this.statesNoteValueObjArray.length; i++) {
            noteRows.put(this.txtNoteLabelObjArray[i].getText(), new DenominationRow(this.txtNoteLabelObjArray[i], this.txtNoteValueObjArray[i],
                    this.statesNoteValueObjArray[i], this.mtNoteValueObjArray[i]));
        }

    }

    /**
     * Loading the main menu
     */
    public void loadMenu() {
        // Leaving the entry view asks for confirmation first. If OK is chosen, the replenishment
        // is cancelled and replenishing is cleared.
        if (currentView.equals(ENTREE)) {
            cancelReplenishementCanfirm();
        }

        // If a replenishment is still open, because cancelling was refused or the end failed, the
        // view stays where it is.
        if (!this.replenishing) {
            // The view switch runs on the FX thread. currentView changes only when this block
            // runs, not when loadMenu returns.
            Platform.runLater(() -> {
                currentView = MENU;
                // Turns inventory drawing back on, after loadEntree and the validate or cancel
                // paths had turned it off.
                updateInventory = true;
                title.setText("Réglement Monnayeur");
                pane_main.getChildren().clear();
                pane_main.add(pane_menu, 0, 0);
                pane_back.getChildren().clear();
                pane_message.getChildren().clear();
                pane_message.add(pane_guidance, 0, 0);

                // Rebuilds coinRows and noteRows from the current label texts.
                initArraysOfControls();

            });
        }

    }

    /**
     * Shows the cash float: three columns per side, each 25% of getWidth, after which a status
     * refresh fills the rows.
     */
    public void loadFondCaisse() {
        loadPaneMoney();
        title.setText("Fond de Caisse monnayeur");
        pane_infos_global.getChildren().clear();
        pane_infos_global.add(pane_info_fdc, 0, 0);

        pane_footer.getChildren().clear();
        pane_footer.add(btn_valid, 0, 0);
        pane_footer.add(btn_leave, 1, 0);

        // Example: with a 1920-pixel-wide screen, getWidth gives 1920 × 0.7 − 20 = 1324, so each
        // column asks for 331 pixels.
        pane_qtt_coins.setPrefWidth(getWidth() * 0.25);
        pane_coins.setPrefWidth(getWidth() * 0.25);
        pane_mt_coins.setPrefWidth(getWidth() * 0.25);
        pane_info_coins.getChildren().clear();
        pane_info_coins.add(pane_qtt_coins, 0, 0);
        pane_info_coins.add(pane_coins, 1, 0);
        pane_info_coins.add(pane_mt_coins, 2, 0);
        pane_qtt_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_mt_banknotes.setPrefWidth(getWidth() * 0.25);

        pane_info_banknotes.getChildren().clear();
        pane_info_banknotes.add(pane_qtt_banknotes, 0, 0);
        pane_info_banknotes.add(pane_banknotes, 1, 0);
        pane_info_banknotes.add(pane_mt_banknotes, 2, 0);

        this.getGloryStatus();
    }

    /**
     * Withdrawal view with five columns per side whose shares add up to 1.0 of getWidth. It asks
     * for no status, so the rows show whatever they last held.
     */
    public void loadSortie() {
        loadPaneMoney();
        title.setText("Sortie Caisse Glory");
        pane_infos_global.getChildren().clear();
        pane_infos_global.add(pane_info_sortie, 0, 0);

        pane_footer.getChildren().clear();
        pane_footer.add(btn_extract, 0, 0);
        pane_footer.add(btn_collect, 1, 0);
        pane_footer.add(btn_leave, 2, 0);

        pane_qtt_coins.setPrefWidth(getWidth() * 0.2);
        pane_coins.setPrefWidth(getWidth() * 0.2);
        pane_status_coins.setPrefWidth(getWidth() * 0.15);
        pane_qtt_sortie_coins.setPrefWidth(getWidth() * 0.25);
        pane_mt_coins.setPrefWidth(getWidth() * 0.2);

        pane_info_coins.getChildren().clear();
        pane_info_coins.add(pane_qtt_coins, 0, 0);
        pane_info_coins.add(pane_coins, 1, 0);
        pane_info_coins.add(pane_status_coins, 2, 0);
        pane_info_coins.add(pane_qtt_sortie_coins, 3, 0);
        pane_info_coins.add(pane_mt_coins, 4, 0);

        pane_qtt_banknotes.setPrefWidth(getWidth() * 0.2);
        pane_banknotes.setPrefWidth(getWidth() * 0.2);
        pane_status_banknotes.setPrefWidth(getWidth() * 0.15);
        pane_qtt_sortie_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_mt_banknotes.setPrefWidth(getWidth() * 0.2);

        pane_info_banknotes.getChildren().clear();
        pane_info_banknotes.add(pane_qtt_banknotes, 0, 0);
        pane_info_banknotes.add(pane_banknotes, 1, 0);
        pane_info_banknotes.add(pane_status_banknotes, 2, 0);
        pane_info_banknotes.add(pane_qtt_sortie_banknotes, 3, 0);
        pane_info_banknotes.add(pane_mt_banknotes, 4, 0);
    }
    /**
     * Summed over all counting events of one entry by setReplenishCounting. Only loadEntree resets
     * it.
     */
    double totalEntreeGlory = 0f;

    /**
     * Sets up an entry. Drawing is turned off first, so status and inventory replies cannot
     * overwrite the counting rows. clearRows runs before repFromEntrance so that every row starts
     * at "0", which the first counting event relies on.
     */
    public void loadEntree() {

        totalEntreeGlory = 0f;
        this.currentView = this.ENTREE;
        this.updateInventory = false;

        loadPaneMoney();
        title.setText("Entrée Caisse Glory");
        pane_infos_global.getChildren().clear();
        pane_infos_global.add(pane_info_entree, 0, 0);

        pane_footer.getChildren().clear();
        pane_footer.add(btn_leave, 0, 0);
        pane_footer.add(btn_valid, 1, 0);

        pane_qtt_coins.setPrefWidth(getWidth() * 0.25);
        pane_coins.setPrefWidth(getWidth() * 0.25);
        pane_mt_coins.setPrefWidth(getWidth() * 0.3);
        pane_lack_of_fdc_coins.setPrefWidth(getWidth() * 0.20);

        pane_info_coins.getChildren().clear();
        pane_info_coins.add(pane_qtt_coins, 0, 0);
        pane_info_coins.add(pane_coins, 1, 0);
        pane_info_coins.add(pane_mt_coins, 2, 0);
        pane_info_coins.add(pane_lack_of_fdc_coins, 3, 0);

        pane_qtt_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_mt_banknotes.setPrefWidth(getWidth() * 0.3);
        pane_lack_of_fdc_banknotes.setPrefWidth(getWidth() * 0.20);

        pane_info_banknotes.getChildren().clear();
        pane_info_banknotes.add(pane_qtt_banknotes, 0, 0);
        pane_info_banknotes.add(pane_banknotes, 1, 0);
        pane_info_banknotes.add(pane_mt_banknotes, 2, 0);
        pane_info_banknotes.add(pane_lack_of_fdc_banknotes, 3, 0);
        this.clearRows();
        // A synchronous call that sets replenishing. If the start fails, the flag is cleared again
        // and loadMenu stays allowed.
        this.repFromEntrance();
        this.getGloryStatus();
    }
    private boolean repFC_state = false;
    /**
     * Gate checked by setInventory. It is true on the menu and inventory views and false while an
     * entry is counting, ended or cancelled.
     */
    private boolean updateInventory = true;

    /**
     * Inventory view: four columns per side, inventory drawing on, and a fresh status and
     * inventory request.
     */
    public void loadInventory() {
        this.updateInventory = true;
        loadPaneMoney();
        title.setText("Inventaire Glory");
        pane_infos_global.getChildren().clear();
        pane_infos_global.add(pane_info_inventory, 0, 0);

        pane_footer.getChildren().clear();
        pane_footer.add(print_btn, 0, 0);
        pane_footer.add(btn_print_cassette, 1, 0);
        pane_footer.add(btn_leave, 2, 0);

        pane_qtt_coins.setPrefWidth(getWidth() * 0.25);
        pane_coins.setPrefWidth(getWidth() * 0.25);
        pane_status_coins.setPrefWidth(getWidth() * 0.20);
        pane_mt_coins.setPrefWidth(getWidth() * 0.3);

        pane_info_coins.getChildren().clear();
        pane_info_coins.add(pane_qtt_coins, 0, 0);
        pane_info_coins.add(pane_coins, 1, 0);
        pane_info_coins.add(pane_status_coins, 2, 0);
        pane_info_coins.add(pane_mt_coins, 3, 0);

        pane_qtt_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_status_banknotes.setPrefWidth(getWidth() * 0.20);
        pane_mt_banknotes.setPrefWidth(getWidth() * 0.3);

        pane_info_banknotes.getChildren().clear();
        pane_info_banknotes.add(pane_qtt_banknotes, 0, 0);
        pane_info_banknotes.add(pane_banknotes, 1, 0);
        pane_info_banknotes.add(pane_status_banknotes, 2, 0);
        pane_info_banknotes.add(pane_mt_banknotes, 3, 0);

        this.getGloryStatus();
    }

    /**
     * Uses the same guard as loadMenu. The window closes and the client stops calling this
     * controller only when no replenishment is open.
     */
    public void closePopUp() {

        if (currentView.equals(ENTREE)) {
            cancelReplenishementCanfirm();
        }

        if (!this.replenishing) {
            getFccInstance().unRegisterEvent();
            stage.close();
        }
    }

    /**
     * The client is always taken from FCCClient.getFccInstance by the other methods, so this
     * overload needs no client argument.
     */
    @Override
    public void init(Stage mStage) {
        this.stage = mStage;
        this.initializer();
    }

    @Override
    public void init(Stage mStage, Object object) {
        this.stage = mStage;
        // The argument must be an FCCClient, otherwise the cast throws ClassCastException.
        fcc = (FCCClient) object;
        // A null argument fails here with NullPointerException before initializer runs.
        System.out.println("fcc" + fcc.toString());
        this.initializer();
    }

    @Override
    public void init(Stage mStage, Object... objects) {
        System.out.println("_______init(Stage mStage, Object... objects)");
        this.stage = mStage;
        // A null or empty argument list leaves fcc unchanged and still initializes the screen.
        if (objects != null && objects.length > 0) {
            this.fcc = (FCCClient) objects[0];
        }
        this.initializer();
    }

    /**
     * Loads a fresh Image for each denomination icon and button graphic from the classpath.
     * printer24.png and filter.png are each shared by several buttons through separate ImageViews.
     */
    private void addIcons() {
        Image imageIcon_001 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_001.png"));
        this.icon_0_01.setGraphic(new ImageView(imageIcon_001));

        Image imageIcon_002 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_002.png"));
        this.icon_0_02.setGraphic(new ImageView(imageIcon_002));

        Image imageIcon_005 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_005.png"));
        this.icon_0_05.setGraphic(new ImageView(imageIcon_005));

        Image imageIcon_01 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_01.png"));
        this.icon_0_1.setGraphic(new ImageView(imageIcon_01));

        Image imageIcon_02 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_02.png"));
        this.icon_0_2.setGraphic(new ImageView(imageIcon_02));

        Image imageIcon_05 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_05.png"));
        this.icon_0_5.setGraphic(new ImageView(imageIcon_05));

        Image imageIcon_1 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_1.png"));
        this.icon_1.setGraphic(new ImageView(imageIcon_1));

        Image imageIcon_2 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_2.png"));
        this.icon_2.setGraphic(new ImageView(imageIcon_2));

        Image imageIcon_5 = new Image(getClass().getResourceAsStream("/com/telvozo/images/banknote_5.jpg"));
        this.icon_5.setGraphic(new ImageView(imageIcon_5));

        Image imageIcon_10 = new Image(getClass().getResourceAsStream("/com/telvozo/images/banknote_10.jpg"));
        this.icon_10.setGraphic(new ImageView(imageIcon_10));

        Image imageIcon_20 = new Image(getClass().getResourceAsStream("/com/telvozo/images/banknote_20.jpg"));
        this.icon_20.setGraphic(new ImageView(imageIcon_20));

        Image imageLeave = new Image(getClass().getResourceAsStream("/com/telvozo/images/leave.png"));
        this.btn_leave.setGraphic(new ImageView(imageLeave));

        Image imageValid = new Image(getClass().getResourceAsStream("/com/telvozo/images/valid.png"));
        this.btn_valid.setGraphic(new ImageView(imageValid));

        Image imagePrint = new Image(getClass().getResourceAsStream("/com/telvozo/images/printer24.png"));
        this.print_btn.setGraphic(new ImageView(imagePrint));
        this.btn_print_cassette.setGraphic(new ImageView(imagePrint));

        Image imageExtract = new Image(getClass().getResourceAsStream("/com/telvozo/images/extract.png"));
        this.btn_extract.setGraphic(new ImageView(imageExtract));

        Image imageCollect = new Image(getClass().getResourceAsStream("/com/telvozo/images/collect.png"));
        this.btn_collect.setGraphic(new ImageView(imageCollect));
        Image imageFilter = new Image(getClass().getResourceAsStream("/com/telvozo/images/filter.png"));
        this.btn_cassette_peice.setGraphic(new ImageView(imageFilter));
        // Both lock icons start on image_unlock, which matches RCWUNLocked and RBWUNLocked
        // starting as false.
        this.coin_verro.setImage(image_unlock);

        this.btn_cassette_billet.setGraphic(new ImageView(imageFilter));
        this.note_verro.setImage(image_unlock);

        // imprimmer filtre
        this.btn_print_filter_cassette.setGraphic(new ImageView(imagePrint));

    }

    /**
     * loading main pane_money
     */
    private void loadPaneMoney() {
        // Adds btn_back without clearing pane_back, so it relies on loadMenu or loadFilter having
        // cleared that pane, because JavaFX refuses the same child twice in one pane.
        pane_main.getChildren().clear();
        pane_main.add(pane_money, 0, 0);
        pane_back.add(btn_back, 0, 0);
    }

    /**
     * Reset Function
     */
    public void reset() {
        // Shows a progress message and then asks the device asynchronously to reset. A result
        // replaces the message with the text for the returned status code, and an error triggers a
        // status refresh instead.
        setGuidance("Réinitialisation en cours ...");
        getFccInstance().resetOperationAsync(new BrueBoxServiceCallbackHandler() {
            @Override
            public void receiveResultresetOperation(BrueBoxServiceStub.ResetResponse result) {
                System.out.println("__+_+_+_+_" + getStatusString(result.getResetResponse().getStatus().getCode().intValue()));
                setGuidance(getStatusString(result.getResetResponse().getStatus().getCode().intValue()));
            }

            @Override
            public void receiveErrorresetOperation(Exception e) {
                getGloryStatus();
            }
        });
    }

    /**
     * Every device call in this class goes through this static accessor.
     */
    public FCCClient getFccInstance() {
        return FCCClient.getFccInstance();
    }

    /**
     * Posts the change to the FX thread, so background threads and device callbacks can call it.
     */
    @Override
    public void setGuidance(String msg) {
        Platform.runLater(() -> {
            guidance_label.setText(msg);
        });
    }

    @Override
    public void setDeposit(String amount) {

    }

    @Override
    public void setStatus(int devid, String msg) {

    }

    /**
     * Maps a device status code to its FCCConst text. With a table of n entries, code n or higher
     * gives "Unknown".
     */
    @Override
    public String getStatusString(int statusCode) {
        if (FCCConst.STATUS_STRING.length <= statusCode) {
            return "Unknown";
        }
        return FCCConst.STATUS_STRING[statusCode];
    }

    @Override
    public void showRecoveryScreen(String errCode, String text) {
    }

    @Override
    public void setWarningLabel(int proc, String devid, String fv) {
    }

    @Override
    public void startRepFC() {
    }

    @Override
    public boolean getRepFCState() {
        return false;
    }

    /**
     * Rebuilds an InventoryResponseType from pushed XML: Cash elements with their denominations,
     * and CashUnits elements, each holding CashUnit entries and their denominations. It then
     * passes the result to setInventory, which still draws only while updateInventory is true.
     */
    @Override
    public void setEventInventory(Element node) {
        InventoryResponseType inv = new InventoryResponseType();
        inv.setId(node.getChild("Id").getText());
        inv.setSeqNo(node.getChild("SeqNo").getText());
        inv.setUser(node.getChild("User").getText());
        List<Element> nodeListCash = node.getChildren("Cash");
        int nodeCashCnt = 0;
        // Each array is sized from the child count and filled in document order by a separate
        // counter, so its length always matches the number of XML children.
        CashType[] cashCashArray = new CashType[nodeListCash.size()];
        for (Iterator<Element> cashIterator = nodeListCash.iterator();
                cashIterator.hasNext();) {
            Element nodeCash = cashIterator.next();
            CashType cash = new CashType();
            // Numeric attributes go through Long.parseLong. A non-numeric value throws
            // NumberFormatException, which is not caught here and propagates to the caller.
            cash.setType(BigInteger.valueOf(Long.parseLong(nodeCash.getAttributeValue("type"))));

            List<Element> nodeListDenomi = nodeCash.getChildren("Denomination");
            DenominationType[] cashDenomiArray = this.getCashDenomiArrayFromNodeListDenomi(nodeListDenomi);
            cash.setDenomination(cashDenomiArray);
            cashCashArray[nodeCashCnt] = cash;
            nodeCashCnt++;
        }
        inv.setCash(cashCashArray);

        //////////////// CashUnit
        List<Element> nodeListUnits = node.getChildren("CashUnits");
        int nodeUnitsCnt = 0;
        CashUnitsType[] cashUnitsArray = new CashUnitsType[nodeListUnits.size()];
        for (Iterator<Element> unitsIterator = nodeListUnits.iterator();
                unitsIterator.hasNext();) {
            Element nodeUnits = unitsIterator.next();
            CashUnitsType cashUnits = new CashUnitsType();
            cashUnits.setDevid(BigInteger.valueOf(Long.parseLong(nodeUnits.getAttributeValue("devid"))));

            List<Element> nodeListUnit = nodeUnits.getChildren("CashUnit");
            int nodeUnitCnt = 0;
            CashUnitType[] cashUnitArray = new CashUnitType[nodeListUnit.size()];
            for (Iterator<Element> unitIterator = nodeListUnit.iterator();
                    unitIterator.hasNext();) {
                Element nodeUnit = unitIterator.next();
                CashUnitType cashUnit = new CashUnitType();
                // Unit number, st, nf, ne and max are all required numeric attributes, parsed the
                // same way as type.
                cashUnit.setUnitno(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("unitno"))));
                cashUnit.setSt(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("st"))));
                cashUnit.setNf(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("nf"))));
                cashUnit.setNe(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("ne"))));
                cashUnit.setMax(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("max"))));

                List<Element> nodeListDenomi = nodeUnit.getChildren("Denomination");
                DenominationType[] cashDenomiArray = this.getCashDenomiArrayFromNodeListDenomi(nodeListDenomi);
                cashUnit.setDenomination(cashDenomiArray);
                cashUnitArray[nodeUnitCnt] = cashUnit;
                nodeUnitCnt++;
            }
            cashUnits.setCashUnit(cashUnitArray);
            cashUnitsArray[nodeUnitsCnt] = cashUnits;
            nodeUnitsCnt++;
        }
        inv.setCashUnits(cashUnitsArray);
        setInventory(inv);
    }

    /**
     * Delegates to the client's parser, which builds the DenominationType array that both
     * setEventInventory and setReplenishCounting use.
     */
    public DenominationType[] getCashDenomiArrayFromNodeListDenomi(List<Element> nodeListDenomi) throws NumberFormatException {
        return this.getFccInstance().getCashDenomiArrayFromNodeListDenomi(nodeListDenomi);
    }

    /**
     * Draws an inventory on the FX thread. Floats come from Cash entries of type 4 split by devid
     * (1 into noteRows, 2 into coinRows), and cassette amounts come from selected cash unit
     * numbers. All amounts are the face value in hundredths divided by 100, multiplied by the
     * piece count.
     */
    private void setInventory(InventoryResponseType inv) {
        System.out.println("updateInventory=" + this.updateInventory);
        if (this.updateInventory) {
            Platform.runLater(() -> {
                int k = 0;
                int coinId = 0, noteId = 0;
                int colNoteSum = 0;
                double sommeCst = 0;
                double fondCaisseNote = 0;
                double fondCaisseCoin = 0;
                double sommeCoinCst = 0;
                int colCoinSum = 0;
                // The null check on txtNoteValueObjArray skips drawing until initArraysOfControls
                // has run. Cash entries of any type other than 4 are ignored.
                for (int i = 0; i < inv.getCash().length; i++) {
                    if (this.txtNoteValueObjArray != null) {
                        if (inv.getCash()[i].getType().intValue() == 4) {
                            DenominationType[] denominations = inv.getCash()[i].getDenomination();
                            // Sorted in place from largest face value to smallest. noteId and
                            // coinId only count the rows used; they do not select a row.
                            this.sortDenomination(denominations);
                            // A Cash entry holding a single denomination is skipped entirely,
                            // including its amount.
                            if (denominations.length > 1) {
                                for (int j = 0; j < denominations.length; j++) {
                                    if (denominations[j].getDevid().intValue() == 1) {
                                        // Capped at four note entries, the length of
                                        // txtNoteValueObjArray. A key missing from noteRows gives
                                        // a null row that is not drawn, but its amount still adds
                                        // to fondCaisseNote.
                                        if (noteId >= this.txtNoteValueObjArray.length) {
                                            break;
                                        }
                                        double fValue = denominations[j].getFv().doubleValue();
                                        // Example: fv 1000 becomes 10.0, which forms the key
                                        // decimalFormat.format(10.0) + "€".
                                        fValue /= 100;
                                        String key = this.decimalFormat.format(fValue) + "€";
                                        DenominationRow row = this.noteRows.get(key);
                                        this.setRowDenominationProperties(row, key, denominations, j, fValue);
                                        // Example: 4 pieces at fv 50 add 4 × 0.5 = 2.0 to the note
                                        // float.
                                        fondCaisseNote += Double.valueOf(denominations[j].getPiece().toString()) * fValue;
                                        noteId++;
                                    } else if (denominations[j].getDevid().intValue() == 2) {
                                        if (coinId >= this.txtCoinValueObjArray.length) {
                                            break;
                                        }
                                        double fValue = denominations[j].getFv().doubleValue();
                                        fValue /= 100;
                                        String key = this.decimalFormat.format(fValue) + "€";
                                        DenominationRow row = this.coinRows.get(key);
                                        this.setRowDenominationProperties(row, key, denominations, j, fValue);
                                        fondCaisseCoin += Double.valueOf(denominations[j].getPiece().toString()) * fValue;
                                        coinId++;
                                    }
                                }

                            }

                        }

                    }
                }

                //Cashunits
                CashUnitsType[] cashUnits = inv.getCashUnits();
                // With no CashUnits, both cassette sums stay at 0 and only the float reaches the
                // totals.
                if (cashUnits != null) {
                    for (int i = 0; i < cashUnits.length; i++) {
                        CashUnitType[] cashUnit = cashUnits[i].getCashUnit();
                        // For devid 1, only units whose number is in the listed set add to
                        // sommeCst. The total is written as plain double text, not through
                        // decimalFormat, so 35.5 shows as "35.5€".
                        if (cashUnits[i].getDevid().intValue() == 1) {
                            for (int j = 0; j < cashUnit.length; j++) {
 
                            int unitno = cashUnit[j].getUnitno().intValue();
                            if (unitno == 4056 || unitno == 4057 || unitno == 4058 || unitno == 4059|| unitno == 4060) {
                                DenominationType[] denominations = cashUnit[j].getDenomination();

                                for (k = 0; k < denominations.length; k++) {
                                    colNoteSum += denominations[k].getPiece().intValue();
                                    sommeCst += (denominations[k].getPiece().intValue()) * denominations[k].getFv().doubleValue() / 100;
                                }
                            }

                            }
                            this.txtNoteValueObjArray[this.txtNoteValueObjArray.length - 1].setText(sommeCst + "€");

                        } else if (cashUnits[i].getDevid().intValue() == 2) {
                            for (int j = 0; j < cashUnit.length; j++) {

                                int unitno = cashUnit[j].getUnitno().intValue();
                                // For devid 2, only unit 4084 feeds sommeCoinCst, and a unit with
                                // no denomination array adds nothing.
                                if (unitno == 4084) {
                                    DenominationType[] denominations = cashUnit[j].getDenomination();
                                    if (denominations != null) {

                                    for (k = 0; k < denominations.length; k++) {
                                        colCoinSum += denominations[k].getPiece().intValue();
                                        sommeCoinCst += (denominations[k].getPiece().intValue()) * denominations[k].getFv().doubleValue() / 100;
                                    }
                                }}

                            }
                            // The ninth coin row is reused as the coin cassette line: its label is
                            // renamed, and it and its value are made visible.
                            this.txtCoinLabelObjArray[this.txtCoinLabelObjArray.length - 1].setText("La cassette pièce");
                            this.txtCoinLabelObjArray[this.txtCoinLabelObjArray.length - 1].setVisible(true);
                            this.txtCoinValueObjArray[this.txtCoinValueObjArray.length - 1].setText(sommeCoinCst + "€");
                            this.txtCoinValueObjArray[this.txtCoinValueObjArray.length - 1].setVisible(true);

                            // The coin row just before the cassette line (label_0_01 and qtt_0_01)
                            // becomes a MIX line when its value text is empty or its label already
                            // reads MIX. colCoinSum is then restarted and counts only the pieces
                            // of unit 4165, with no amount.
                            if (this.txtCoinValueObjArray[this.txtCoinLabelObjArray.length - 2].getText().isEmpty() || this.txtCoinLabelObjArray[this.txtCoinLabelObjArray.length - 2].getText() == "MIX") {
                                colCoinSum = 0;
                                for (int j = 0; j < cashUnit.length; j++) {
                                int unitno = cashUnit[j].getUnitno().intValue();
                                if (unitno == 4165) {
                                    DenominationType[] denominations = cashUnit[j].getDenomination();
                                    if (denominations != null) {
                                        for (k = 0; k < denominations.length; k++) {
                                            colCoinSum += denominations[k].getPiece().intValue();
                                            
                                        }
                                    }
                                }
                            }
                                this.txtCoinLabelObjArray[this.txtCoinLabelObjArray.length - 2].setText("MIX");
                                this.txtCoinLabelObjArray[this.txtCoinLabelObjArray.length - 2].setVisible(true);
                                this.txtCoinValueObjArray[this.txtCoinValueObjArray.length - 2].setText(Integer.toString(colCoinSum));
                                this.txtCoinValueObjArray[this.txtCoinValueObjArray.length - 2].setVisible(true);
                            }
                        }

                    }

                }

                // Float only, meaning coins plus notes from the Cash entries, shown in both the
                // float and inventory labels.
                this.fond_caisse_inventory.setText(decimalFormat.format(fondCaisseCoin + fondCaisseNote) + "€");
                this.fond_caisse.setText(decimalFormat.format(fondCaisseCoin + fondCaisseNote) + "€");

                // Adds both cassette sums to the float. Example: a float of 150 with cassettes of
                // 30 and 10.5 shows decimalFormat.format(190.5) + "€".
                this.total_glory.setText(decimalFormat.format(fondCaisseCoin + fondCaisseNote + (sommeCoinCst + sommeCst)) + "€");

            });
        }
    }

    /**
     * Blocks the caller until the device replies. A result of 0 shows the restart message, any
     * other result shows a failure, and a RemoteException adds its text to the failure message.
     */
    public void reboot() {
        try {
            PowerControlResponseType res = getFccInstance().powerControlOperation(1);
            if (res.getResult().intValue() == 0) {
                setGuidance("Redémarage en cours...");
            } else {
                setGuidance("Echec de l'opération");
            }
        } catch (RemoteException e) {

            setGuidance("Echec de l'opération : " + e.toString());
        }
    }

    public void registerEventListener() {

        getFccInstance().registerEventHadler(this);
    }

    /**
     * Base width for every column share: 70% of the screen width minus 20 pixels.
     */
    private double getWidth() {

        return AppVarUtils.getScreenDimension().getWidth() * .7 - 20;
    }

    /**
     * Sorts in place with d2 − d1, so higher face values come first. For example, fv 2000 sorts
     * ahead of fv 500.
     */
    public void sortDenomination(DenominationType[] denominations) {
        Arrays.sort(denominations, (d1, d2) -> {
            return d2.getFv().intValue() - d1.getFv().intValue();
        });
    }

    /**
     * Handles a counting event during an entry. Each denomination updates its row, and
     * totalEntreeGlory grows by the change in count times the value, so repeated events for the
     * same count add nothing. Everything runs on the FX thread.
     */
    @Override
    public void setReplenishCounting(List<Element> denomination) {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                DenominationType[] denominations = getFccInstance().getCashDenomiArrayFromNodeListDenomi(denomination);
                int noteId = 0, coinId = 0;

                sortDenomination(denominations);

                for (int j = 0; j < denominations.length; j++) {
                    double fValue = denominations[j].getFv().doubleValue();
                    fValue /= 100;
                    String key = IUserInterface.decimalFormat.format(fValue) + "€";
                    if (denominations[j].getDevid().intValue() == 1) {
                        // Uses the same caps as setInventory: four note entries and nine coin
                        // entries at most per event.
                        if (noteId >= txtNoteValueObjArray.length) {
                            break;
                        }
                        DenominationRow row = noteRows.get(key);
                        incremantTotalEntreAndSetRowDenom(row, denominations, j, fValue, key);
                        noteId++;
                    } else if (denominations[j].getDevid().intValue() == 2) {
                        if (coinId >= txtCoinValueObjArray.length) {
                            break;
                        }
                        DenominationRow row = coinRows.get(key);
                        incremantTotalEntreAndSetRowDenom(row, denominations, j, fValue, key);
                        coinId++;
                    }

                }

                // Rewritten after every event from the running total kept across events.
                total_entree_caisse.setText(IUserInterface.decimalFormat.format(totalEntreeGlory) + "€");
            }

            // Treats the row's shown count as the previous count. Example: a row showing 3 at 2.0
            // that receives 5 adds (5 − 3) × 2.0 = 4.0. A null row changes neither the total nor
            // the screen.
            public void incremantTotalEntreAndSetRowDenom(DenominationRow row, DenominationType[] denominations, int j, double fValue, String key) throws NumberFormatException {
                if (row == null) {
                    return;
                }
                // "0" is the text clearRows writes, so the first event for a row adds its whole
                // count.
                if (row.getQtt().getText().equals("0")) {
                    totalEntreeGlory += Double.valueOf(denominations[j].getPiece().toString()) * fValue;
                } else {
                    totalEntreeGlory += (Double.valueOf(denominations[j].getPiece().toString()) - Double.valueOf(row.getQtt().getText())) * fValue;
                }
                setRowDenominationProperties(row, key, denominations, j, fValue);
            }
        });

    }

    /**
     * Asks asynchronously for the device status. An error is logged, raises a notification window
     * and shows a no-communication message. A reply shows the status text and then always requests
     * an inventory, whose reply goes to InventoryUpdatedEvent.
     */
    public void getGloryStatus() {
        getFccInstance().getStatusAsync(new BrueBoxServiceCallbackHandler() {
            @Override
            public void receiveErrorgetStatus(Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);

                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Connexion au Monnayeur a échoué.", 4000, NPosition.BOTTOM_RIGHT);
                super.receiveErrorgetStatus(ex);
                setGuidance("Pas de communication");
            }

            @Override
            public void receiveResultgetStatus(StatusResponse rsp) {
                setGuidance(getStatusString(rsp.getStatusResponse().getStatus().getCode().intValue()));
                if (rsp.getStatusResponse().getStatus().getCode().intValue() == 1) {
                }
                if (rsp.getStatusResponse().getResult().intValue() == 0 && (rsp.getStatusResponse().getStatus().getCode().intValue() <= 1 || rsp.getStatusResponse().getStatus().getCode().intValue() == 8) && rsp.getStatusResponse().getStatus().getCode().intValue() != 1) {
                }

                // A new InventoryUpdatedEvent is made for each status reply, so its retries stay
                // tied to this one request.
                getFccInstance().updateInventory(new InventoryUpdatedEvent());

            }
        });

    }
    /**
     * Verification data used by the next successful inventory reply, which passes it to
     * setVerifyInfo and then sets it back to null.
     */
    private RequireVerifyInfosType gobjVerify;

    /**
     * Clears warning categories 3 and 4 for devids 1 and 2, and category 6 for devid 2. It then
     * raises category 1 per face value of each flagged denomination, category 2 per flagged
     * container and category 5 per flagged mix stacker. A flag is a val that parses to 1.
     */
    private void setVerifyInfo(RequireVerifyInfosType objVerify) {
        int j = 0;
        this.setWarningLabel(3, String.valueOf(1), "");
        this.setWarningLabel(3, String.valueOf(2), "");
        this.setWarningLabel(4, String.valueOf(1), "");
        this.setWarningLabel(4, String.valueOf(2), "");
        this.setWarningLabel(6, String.valueOf(2), "");

        // ---- Denomination devid 1 billet,2pièce
        RequireVerifyDenominationType[] objVerifyDenomi = objVerify.getRequireVerifyDenominationInfos().getRequireVerifyDenomination();
        if (objVerifyDenomi != null) {
            for (int i = 0; i <= objVerifyDenomi.length - 1; i++) {
                String devid = objVerifyDenomi[i].getDevid().toString(),
                        val = objVerifyDenomi[i].getVal().toString();
                CashType objCash = objVerifyDenomi[i].getCash();

                // A denomination needs both val 1 and a Cash object. Each of its face values then
                // gets its own call.
                if (Integer.parseInt(val) == 1 && objCash != null) {
                    DenominationType[] objDenomi = objCash.getDenomination();
                    for (j = 0; j <= objDenomi.length - 1; j++) {
                        String fv = objDenomi[j].getFv().toString();
                        this.setWarningLabel(1, devid, fv);
                    }
                }
            }
        }

        // ---- ReyclingBox(Cassette) devid 1 billet,2pièce
        RequireVerifyCollectionContainerType[] objVerifyContainer = objVerify.getRequireVerifyCollectionContainerInfos().getRequireVerifyCollectionContainer();
        if (objVerifyContainer != null) {
            for (int i = 0; i <= objVerifyContainer.length - 1; i++) {
                String devid = objVerifyContainer[i].getDevid().toString(),
                        val = objVerifyContainer[i].getVal().toString();
                if (Integer.parseInt(val) == 1) {
                    this.setWarningLabel(2, devid, "");
                }
            }
        }

        // ---- Stacker
        RequireVerifyMixStackerType[] objVerifyMix = objVerify.getRequireVerifyMixStackerInfos().getRequireVerifyMixStacker();
        if (objVerifyMix != null) {
            for (int i = 0; i <= objVerifyMix.length - 1; i++) {
                String devid = objVerifyMix[i].getDevid().toString(),
                        val = objVerifyMix[i].getVal().toString();
                if (Integer.parseInt(val) == 1) {
                    this.setWarningLabel(5, devid, "");
                }
            }
        }
    }

    /**
     * Stays true until the first inventory reply with result 0. While it is true, failed replies
     * trigger a retry.
     */
    boolean initial_state = true;

    /**
     * Shows only the coin side, with label, quantity and amount columns, next to the filter pane.
     * loadFilter then swaps the footer and message area.
     */
    public void filterCoins() {
        pane_info_money.getChildren().clear();
        pane_info_coins.getChildren().clear();
        pane_info_coins.add(pane_coins, 0, 0);
        pane_info_coins.add(pane_qtt_coins, 1, 0);
        pane_info_coins.add(pane_mt_coins, 2, 0);
        pane_info_money.add(pane_info_coins, 0, 0);
        pane_info_money.add(pane_info_filter, 1, 0);
        loadFilter();
        title_filter_inventory.setText("Contenu de la cassette pièces");

    }

    /**
     * Banknote version of filterCoins. The title is set before loadFilter, which works because
     * loadFilter does not touch title_filter_inventory.
     */
    public void fiterBanknotes() {
        pane_info_money.getChildren().clear();
        pane_info_banknotes.getChildren().clear();
        pane_info_banknotes.add(pane_banknotes, 0, 0);
        pane_info_banknotes.add(pane_qtt_banknotes, 1, 0);
        pane_info_banknotes.add(pane_mt_banknotes, 2, 0);
        pane_info_money.add(pane_info_banknotes, 0, 0);
        pane_info_money.add(pane_info_filter, 1, 0);
        title_filter_inventory.setText("Contenu de la cassette billets");
        loadFilter();
    }

    /**
     * Leaves the filter view. It restores the two-column money layout, calls loadInventory and
     * then replaces the footer that loadInventory set, so the print-filter button and leave button
     * are the ones that remain.
     */
    public void backInventory() {
        pane_info_money.getChildren().clear();
        pane_info_money.add(pane_info_coins, 0, 0);
        pane_info_money.add(pane_info_banknotes, 1, 0);

        // loadFilter hid this pane, and loadInventory does not show it again on its own.
        pane_info_inventory.setVisible(true);

        this.loadInventory();
        pane_footer.getChildren().clear();
        pane_footer.add(btn_print_filter_cassette, 0, 0);
        pane_footer.add(btn_leave, 1, 0);

        pane_back.getChildren().clear();
        pane_back.add(btn_back, 0, 0);

        pane_message.getChildren().clear();
        pane_message.add(pane_guidance, 0, 0);

    }

    /**
     * Hides the inventory info, puts the filter title in place of the guidance text and empties
     * pane_back. backInventory later puts btn_back back.
     */
    private void loadFilter() {
        pane_info_inventory.setVisible(false);
        pane_footer.getChildren().clear();
        pane_footer.add(btn_print_filter_cassette, 0, 0);
        pane_footer.add(btn_leave, 1, 0);

        pane_message.getChildren().clear();
        pane_message.add(pane_title_filter_inventory, 0, 0);

        pane_back.getChildren().clear();

    }
    /**
     * True means the unit is currently unlocked, so the next call locks it. RBW uses async lock
     * calls with no unit argument, and RCW uses synchronous calls on unit 2.
     */
    boolean RBWUNLocked = false;
    boolean RCWUNLocked = false;
    Image image_lock;
    Image image_unlock;

    /**
     * Toggles RBW through async calls. The flag and icon change only on a successful result. A
     * failed lock leaves everything as it was, and a failed unlock also clears repFC_state.
     */
    public void lockUnlockRBW() {
        if (RBWUNLocked) {
            getFccInstance().lockUnitOperationAsync(new BrueBoxServiceCallbackHandler() {
                @Override
                public void receiveErrorlockUnitOperation(Exception ex) {
                    JOptionPane.showMessageDialog(null, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
                }

                @Override
                public void receiveResultlockUnitOperation(LockUnitResponse result) {
                    if (result.getLockUnitResponse().getResult().intValue() != 0) {
                        JOptionPane.showMessageDialog(null, "LockUnit failed. " + result.getLockUnitResponse().getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
                    } else {
                        // Advances the client's sequence number before the flag flips back to
                        // locked.
                        clearInput();
                        RBWUNLocked = !RBWUNLocked;
                        setLockUnlockRbwButtonStyle();
                    }
                }
            });

        } else {
            getFccInstance().unlockUnitOperationAsync(new BrueBoxServiceCallbackHandler() {
                @Override
                public void receiveErrorunLockUnitOperation(Exception ex) {
                    repFC_state = false;
                    JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
                }

                @Override
                public void receiveResultunLockUnitOperation(UnLockUnitResponse result) {
                    if (result.getUnLockUnitResponse().getResult().intValue() != 0) { // UNLOCK ERROR
                        repFC_state = false;
                        JOptionPane.showMessageDialog(null, "UnlockUnit failed. " + result.getUnLockUnitResponse().getResult());
                    } else { // UNLOCK SUCCESS
                        System.out.println("UnlockUnit success");
                        RBWUNLocked = !RBWUNLocked;
                        setLockUnlockRbwButtonStyle();
                    }

                }
            });

        }
        // Fires as soon as the request is sent, not after the lock or unlock callback has
        // answered.
        this.getGloryStatus();

    }
    @FXML
    private ImageView coin_verro;
    @FXML
    private ImageView note_verro;

    /**
     * Posts to the FX thread because it is called from device callbacks. When the flag is true,
     * the icon shows image_lock.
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

    /**
     * Locks or unlocks unit 2 synchronously on the caller's thread. A nonzero result shows the
     * code and refreshes the status without flipping the flag.
     */
    public void lockUnlockRCW() {
        System.out.println("_________lockUnlockRCW");
        if (RCWUNLocked) {
            try {
                LockUnitResponseType res = this.getFccInstance().lockUnitOperation(2);
                if (res.getResult().intValue() != 0) {
                    JOptionPane.showMessageDialog(null, "LockUnit failed. " + res.getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
                    this.getGloryStatus();
                } else {
                    RCWUNLocked = !RCWUNLocked;
                    //CashUnit Verroullliage
                }
            } catch (RemoteException e) {
                JOptionPane.showMessageDialog(null, e.toString(), "", JOptionPane.ERROR_MESSAGE);
            }
        } else {

            try {
                UnLockUnitResponseType res = this.getFccInstance().unLockUnitOperation(2);
                if (res.getResult().intValue() != 0) {
                    JOptionPane.showMessageDialog(null, "UnlockUnit failed. " + res.getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
                    this.getGloryStatus();
                } else {
                    RCWUNLocked = !RCWUNLocked;
                    //CashUnit Déverroullliage
                }
            } catch (RemoteException e) {
                JOptionPane.showMessageDialog(null, e.toString(), "", JOptionPane.ERROR_MESSAGE);
            }
        }

        // Runs on every path, including after a RemoteException, so the icon always matches
        // RCWUNLocked.
        this.setLockUnlockRcwButtonStyle();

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
     * Called after a successful end of replenishment, a successful RBW lock or a successful
     * collect, and in the failure branch of repFromEntrance.
     */
    private void clearInput() {
        this.getFccInstance().addSequenceNumber();
        this.repFC_state = false;
    }

    /**
     * Needs coinRows and noteRows, which exist only once loadMenu's queued initArraysOfControls
     * has run.
     */
    private void clearRows() {
        this.clearRowsForMap(this.coinRows);
        this.clearRowsForMap(this.noteRows);
        this.total_entree_caisse.setText("0.0 €");
    }

    /**
     * Sets each row's count to "0" and amount to "0.0 €". A HashMap's entry set has no defined
     * order, so forEachOrdered does not fix the order of the rows.
     */
    public void clearRowsForMap(Map<String, DenominationRow> map) {
        map.entrySet().stream()
                .map((entry) -> {
                    entry.getValue().getQtt().setText("0");
                    return entry;
                })
                .forEachOrdered((entry) -> {
                    entry.getValue().getMt().setText("0.0 €");
                });
    }
    /**
     * True from the start of an entry until it ends successfully or is cancelled. loadMenu and
     * closePopUp refuse to leave while it is set.
     */
    private boolean replenishing = false;

    /**
     * Sets the flag before the synchronous start call. Both failure paths, a nonzero result or a
     * RemoteException, clear it again.
     */
    public void repFromEntrance() {
        replenishing = true;
        setGuidance("Réapprovisionnement à partir de l'entrée... ");
        try {
            StartReplenishmentFromEntranceResponseType res = getFccInstance().startRepFEOperation();
            if (res.getResult().intValue() != 0) {
                JOptionPane.showMessageDialog(null, "Echec de la réapprovisionnement à partir de l'entrée. " + res.getResult().intValue());
                this.clearInput();
                setGuidance("");
                replenishing = false;
            }
        } catch (RemoteException e) {
            replenishing = false;
            JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes label, count, amount and status for a row, and ignores a null row. The status code
     * must be between 0 and 4 because it indexes both bkColors and denominationStatus, and
     * anything else throws ArrayIndexOutOfBoundsException.
     */
    public void setRowDenominationProperties(DenominationRow row, String key, DenominationType[] denominations, int j, double fValue) {
        if (row != null) {
            row.getLabel().setText(key);

            row.getQtt().setText(denominations[j].getPiece().toString());
            // Example: 3 pieces at fValue 0.2 give decimalFormat.format(0.6) + "€".
            row.getMt().setText(this.decimalFormat.format(denominations[j].getPiece().doubleValue() * fValue) + "€");
            row.getStatus().setTextFill(this.bkColors[denominations[j].getStatus().intValue()]);
            System.out.println("bkColors[denominations[j].getStatus().intValue()]" + this.bkColors[denominations[j].getStatus().intValue()]);
            row.getStatus().setText(this.denominationStatus[denominations[j].getStatus().intValue()]);
        }
    }
    /**
     * Colours in the same order as denominationStatus. Example: status 1 shows "Presque vide" in
     * #f1c40f.
     */
    private final Color bkColors[] = {Color.RED, Color.web("#f1c40f"), Color.GREEN, Color.BLUE, Color.BROWN};

    /**
     * Only the entry view reacts. Drawing is turned off before the end request, so inventory
     * replies cannot overwrite the counts just validated.
     */
    @FXML
    private void validateCurrentOperation() {
        switch (currentView) {
            case ENTREE:
                this.updateInventory = false;
                
                this.endRepFromEntrance();
                break;

            default:
                break;
        }
        System.out.println("validate not defined");
    }

    /**
     * Ends the entry synchronously. Only result 0 clears replenishing, so after a failure the
     * screen still refuses to leave until the entry is cancelled.
     */
    public void endRepFromEntrance() {
        try {
            EndReplenishmentFromEntranceResponseType res = getFccInstance().endRepFEOperation();
            if (res.getResult().intValue() != 0) {
                JOptionPane.showMessageDialog(null, "End Replenishment failed. " + res.getResult().intValue(), "", JOptionPane.ERROR_MESSAGE);
            } else {
                this.clearInput();
                setGuidance("");
                this.replenishing = false;
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Only the entry view has something to cancel, and for it this goes through the same
     * confirmation as leaving.
     */
    public void cancelCurrentOperation() {
        switch (currentView) {
            case ENTREE:
                this.cancelReplenishementCanfirm();

                break;

            default:
                System.out.println("validate not defined");
        }
    }

    /**
     * Asks for confirmation in a blocking modal window built from an Alert's DialogPane. Nothing
     * happens unless an entry is running. OK stops drawing, sends the cancel in the background,
     * clears replenishing and returns to the menu.
     */
    public void cancelReplenishementCanfirm() {

        if (this.replenishing) {
            Alert alert = new Alert(
                    AlertType.CONFIRMATION,
                    "Etes vous sur de vouloir Annuler l'opération ?!",
                    ButtonType.OK,
                    ButtonType.CANCEL
            );
            // retrieve the root this dialog

            DialogPane root = alert.getDialogPane();
            Stage dialogStage = new Stage(StageStyle.UTILITY);
            // assign the done button action
            root.getButtonTypes().forEach(buttonType -> {
                // Each button stores its ButtonType as user data and closes the window. Closing it
                // any other way leaves the user data null, so the Optional below is empty and
                // nothing is cancelled.
                ButtonBase button = (ButtonBase) root.lookupButton(buttonType);

                button.setOnAction(evt -> {

                    root.setUserData(buttonType);
                    dialogStage.close();

                });
            });

            // create scene graph
            root.getScene().setRoot(new Group());
            // Just before this, the alert scene's root was swapped for an empty Group. JavaFX lets
            // a node be the root of only one scene, so that swap is what allows new Scene(root) to
            // take the DialogPane.
            root.setPadding(new Insets(10, 0, 10, 0));
            Scene scene = new Scene(root);
            dialogStage.setScene(scene);
            // Application-modal and shown with showAndWait, so the caller blocks until a choice is
            // made. showAndWait must run on the FX thread.
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.setAlwaysOnTop(true);
            dialogStage.setResizable(false);
            // show the dialog
            dialogStage.showAndWait();
            // get result
            Optional<ButtonType> result = Optional.ofNullable((ButtonType) root.getUserData());

            // replenishing is cleared before loadMenu so that its guard lets the view change.
            if (result.isPresent() && result.get() == ButtonType.OK) {
                this.updateInventory=false;
                this.cancelRepFromEntrance();
                this.replenishing = false;
                this.loadMenu();
            }
        }

    }

    /**
     * Sends the cancel on a new thread so the FX thread keeps running. Results 0 and 10 are both
     * treated as not failed, and anything else shows a failure message.
     */
    public void cancelRepFromEntrance() {
        setGuidance("Annulation de l'opération en cours...");
        new Thread(() -> {
            try {
                ReplenishmentFromEntranceCancelResponseType res = getFccInstance().cancelRepFEOperation();
                if (res.getResult().intValue() != 0 && res.getResult().intValue() != 10) {
                    System.out.println("@@@@@@@@@@res.getResult().intValue()" + res.getResult().intValue());
                    setGuidance("Echec de l'opération");
                } else {
                    System.out.println("FCC_SUCCESS || FCC_SHORTAGE ");
                }

            } catch (
                    RemoteException e) {
                setGuidance("Echec de l'opération : " + e.toString());
            }

        }).start();

    }

    /**
     * Asks the client to collect surplus with argument 0. Results 0 and 12 count as success and
     * advance the sequence number, other results show the code, and exceptions from the callback
     * or the call appear in a dialog.
     */
    public void collectExitSurPlus() {
        try {
            getFccInstance().collectSurplus(0, new BrueBoxServiceCallbackHandler() {
                @Override
                public void receiveErrorcollectOperation(Exception ex) {
                    JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
                }

                @Override
                public void receiveResultcollectOperation(CollectResponse result) {
                    if (result.getCollectResponse().getResult().intValue() == 0 || result.getCollectResponse().getResult().intValue() == 12) {
                        clearInput();
                    } else {
                        JOptionPane.showMessageDialog(null, "Collect Surplus failed. " + result.getCollectResponse().getResult().intValue());
                    }
                }
            });
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Callback for inventory replies. A reply with result 0 clears initial_state, draws the
     * inventory and applies any pending verification data. A failed reply requests the inventory
     * again with this same handler, but only until the first success.
     */
    class InventoryUpdatedEvent extends BrueBoxServiceCallbackHandler {

        @Override
        public void receiveResultinventoryOperation(InventoryResponse result) {
            InventoryResponseType response = result.getInventoryResponse();
            if (response.getResult().intValue() == 0) {
                if (initial_state) {
                    initial_state = false;
                }

                System.out.println("clsBrueBoxService_InventoryOperationCompleted");
                setInventory(response);
                if (gobjVerify != null) {
                    setVerifyInfo(gobjVerify);
                    gobjVerify = null;
                }

            } else {
                if (initial_state) {
                    // Retries with this same handler, so one status request keeps asking until an
                    // inventory reply succeeds. After any success, failed replies are ignored.
                    getFccInstance().updateInventory(this);
                }
            }
        }
    }
}
