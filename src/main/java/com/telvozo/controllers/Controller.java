/*
 * Controller of the sale screen: it holds the current ticket, shows its lines and total in the
 * basket list, fills the customer autocomplete field, and opens a popup for each button. init must
 * run once after the FXML fields are injected, since every handler reads app, dlSales and ticket.
 * The helper classes of this package (DiversListener, EncaisserListener, PaymentPopupClosed,
 * PrintPopupClosed) read and replace the package-visible fields ticket, dlSales, app and panier,
 * then call loadPanier to redraw. Most popups are built with AppLoaderBuilder and given a callback
 * that runs when they close.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.base.AppLoaderBuilder;
import com.telvozo.components.interfaces.EventHiddenModal;
import com.telvozo.controlFX.AutoCompleteTextField;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicSystem;
import com.telvozo.format.Formats;
import com.telvozo.pos.config.JDialogConfigModules;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.maps.MapsClient;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.LogToFile;
import com.valvidex.fcc.service.FCCClient;

import fr.brivevio.procaisse.dao.entities.AddressInfo;
import fr.brivevio.procaisse.dao.entities.CustomerInfo;
import fr.brivevio.procaisse.services.AddressService;
import fr.brivevio.procaisse.services.CustomerService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The sale screen: the basket of the current ticket and the buttons of the popups.
 */
public class Controller {

    @FXML
    Button btn_divers;
    @FXML
    ListView<String> panier;
    @FXML
    Label label_total;

    /**
     * Set by init; null until then, so no handler may run before init.
     */
    JRootApp app;
    DataLogicSales dlSales;
    /**
     * The ticket being sold; PaymentPopupClosed and PrintPopupClosed replace it with a new
     * TicketInfo and then call loadPanier.
     */
    TicketInfo ticket;
    List<OptionItemOrder> listChoiceSupplement = new ArrayList<>();
    List<ItemOrderInfo> listChoiceIngredient = new ArrayList<>();
    List<ProductTicket> listProducts = new ArrayList<>();
    AppLoaderBuilder mLazyModalPopUpDivers;
    EventHiddenModal mActionEventPopUpDivers;
    @FXML
    Button btn_trajet;
    /**
     * The address of the selected customer, set by selectCustomer; null when the field names no
     * known customer or that customer has no address.
     */
    AddressInfo address;
    MapsClient client;
    @FXML
    AutoCompleteTextField listCustomer;
    /**
     * Loaded once in init; selectCustomer matches only against this list, so a customer created
     * later is not found until init runs again.
     */
    List<CustomerInfo> customers;

    /**
     * The order matters: dlSales and ticket must exist before loadPanier and the listeners, and
     * the customer list must be loaded before the text listener can match names. A BasicException
     * thrown part way leaves the later steps undone.
     */
    public void init(JRootApp app) throws BasicException {
        this.app = app;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        ticket = new TicketInfo();
        btn_divers.setOnAction(new DiversListener(this));
        loadPanier();
        initGlory();
        // This may show the opening-float dialog; that dialog does not block, so init goes on
        // while it is open.
        GestionCaisse.ouvrir(app);
        client = new MapsClient(app.getProperties());
        btn_trajet.setOnAction(new TrajetUpdater(this));
        customers = CustomerService.getInstance().getCustomers();
        for (CustomerInfo customer : customers) {
            // Only the names go into the entries, so two customers with the same name cannot be
            // told apart and selectCustomer takes the first.
            listCustomer.getEntries().add(customer.getName());
        }
        // Every change of the text, including each typed letter, calls selectCustomer; a partial
        // name matches no one, so it clears the ticket's customer and sets its address to -1.
        listCustomer.textProperty().addListener((observable, oldValue, name) -> selectCustomer(name));
    }

    /**
     * Rebuilds the whole list on every call, one row per ticket line: a line of quantity 2 named
     * Café shows as "2 x Café" followed by three spaces and the formatted line value.
     */
    void loadPanier() {
        panier.getItems().clear();
        for (TicketLineInfo line : ticket.getLines()) {
            panier.getItems().add(Formats.INT.formatValue(line.getMultiply()) + " x " + line.getNameProduct() + "   " + Formats.CURRENCY.formatValue(line.getValue()));
        }
        label_total.setText("Total : " + Formats.CURRENCY.formatValue(ticket.getTotal()));
    }

    public void openConfiguration() {
        DataLogicSystem dlSystem = (DataLogicSystem) app.getBean("com.telvozo.dao.DataLogicSystem");
        // The configuration dialog is a Swing window, so it is built on the Swing event thread
        // through invokeLater, with the Swing ancestor of app as its owner.
        SwingUtilities.invokeLater(() -> new JDialogConfigModules(SwingUtilities.getWindowAncestor(app), dlSystem, (AppConfig) app.getProperties()).setVisible(true));
    }

    @FXML
    Button btn_glory;
    @FXML
    Button btn_setting_glory;
    AppLoaderBuilder mLazyModalPopUpGlory;

    /**
     * The Glory cash machine buttons, shown when module.glory is "yes".
     */
    void initGlory() {
        // Any value other than exactly "yes", including an absent property, hides both buttons.
        boolean glory = "yes".equals(app.getProperties().getProperty("module.glory"));
        btn_glory.setVisible(glory);
        // setManaged(false) also takes the hidden button out of the layout, so it leaves no gap.
        btn_glory.setManaged(glory);
        btn_setting_glory.setVisible(glory);
        btn_setting_glory.setManaged(glory);
    }

    /**
     * "Monnayeur": the Glory popup.
     */
    public void openGlory() {
        try {
            mLazyModalPopUpGlory = new AppLoaderBuilder("/fxml/popUp_glory.fxml", "Monnayeur", btn_glory.getScene().getWindow())
                    .show(new EventHiddenModal() {
                        @Override
                        public void onHidden() {
                        }

                        @Override
                        public void onHidden(AppLoaderBuilder mBuilder) {
                            // The field is cleared when the popup closes, so a non-null value
                            // means the popup is open.
                            mLazyModalPopUpGlory = null;
                        }
                    }, FCCClient.getFccInstance());
        } catch (IOException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * "Réglages Glory": the settings page of the Glory machine.
     */
    public void openSettingGlory() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/settingGlory.fxml"));
            Scene scene = new Scene(loader.load());
            scene.getStylesheets().add("/styles/styles.css");
            SettingGloryController controller = loader.getController();
            Stage stage = new Stage();
            stage.setScene(scene);
            stage.setTitle("Réglages Glory");
            stage.initOwner(btn_setting_glory.getScene().getWindow());
            stage.initModality(Modality.APPLICATION_MODAL);
            // The controller is initialised before the stage is shown.
            controller.init(app, scene);
            stage.setOnHidden(e -> {
                AppLocal.listPopUp.remove(stage);
                // Whenever the settings window closes, it leaves the open-popup list and the
                // controller stops listening to the machine.
                controller.doEndListeningGlory();
            });
            AppLocal.listPopUp.add(stage);
            stage.show();
        } catch (IOException | BasicException | URISyntaxException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    public void encaisser() {
        // The handler does not use its event, so null is passed.
        new EncaisserListener(this).handle(null);
    }

    // "Tickets": the ticket recall of the day
    public void openTickets() {
        try {
            // PrintPopupClosed turns a duplicated ticket into the new current ticket when this
            // popup closes.
            new AppLoaderBuilder("/fxml/popUp_print.fxml", "Tickets", panier.getScene().getWindow()).show(new PrintPopupClosed(this), app);
        } catch (IOException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    // "Remise": the discount of the ticket, a percent or an amount of its lines
    public void remise() {
        popUp("/fxml/popUp_discount.fxml", "Remise", builder -> {
            // result[0] is the discount value, result[1] its type and result[2] whether it was
            // confirmed. Only a confirmed result changes the ticket, so cancelling keeps the old
            // discount.
            Object[] result = ((DiscountController) builder.getController()).getResult();
            if ((boolean) result[2]) {
                ticket.setDiscount((double) result[0]);
                ticket.setTypeDiscount((String) result[1]);
                loadPanier();
            }
        }, ticket.getSumTotal(), ticket.getTypeDiscount(), ticket.getDiscount());
    }

    public void fondCaisse() {
        // existe shows an error and returns false when machine.token is not set, so no popup
        // opens.
        if (GestionCaisse.existe()) {
            popUp("/fxml/popUp_fondCaisse.fxml", "Fond de caisse", builder -> {
            }, app);
        }
    }

    public void cloture() {
        if (GestionCaisse.existe()) {
            GestionCaisse.cloturer(app);
        }
    }

    // behind the licence
    public void infoNorme() {
        if (AppLocal.licenseText == null) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Aucune licence active.", 3000, NPosition.BOTTOM_RIGHT);
        } else {
            // Only reached when a licence text is loaded; the close callback does nothing.
            popUp("/fxml/popUp_infoNorme.fxml", "Info NF525", builder -> {
            });
        }
    }

    public void checkList() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/checkList.fxml"));
            // Unlike the settings window, the check-list window is not modal and is not added to
            // AppLocal.listPopUp.
            Scene scene = new Scene(loader.load());
            scene.getStylesheets().add("/styles/styles.css");
            ((CheckListController) loader.getController()).init(app, scene);
            Stage stage = new Stage();
            stage.initOwner(panier.getScene().getWindow());
            stage.setTitle("Check-list");
            stage.setScene(scene);
            stage.show();
        } catch (IOException | BasicException | URISyntaxException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Wraps the consumer in an EventHiddenModal so callers pass only a lambda; only the builder
     * form of onHidden runs it. An IOException is logged and no popup is shown.
     */
    private void popUp(String fxml, String title, Consumer<AppLoaderBuilder> hidden, Object... args) {
        try {
            new AppLoaderBuilder(fxml, title, panier.getScene().getWindow()).show(new EventHiddenModal() {
                @Override
                public void onHidden() {
                }

                @Override
                public void onHidden(AppLoaderBuilder builder) {
                    hidden.accept(builder);
                }
            }, args);
        } catch (IOException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    // the customer named in the field: the ticket's customer and address, and the address of "Trajet"
    void selectCustomer(String name) {
        try {
            // The match is an exact, case-sensitive comparison of the whole name, and the first
            // match wins; no match gives null.
            CustomerInfo chosen = customers.stream().filter(customer -> customer.getName().equals(name)).findFirst().orElse(null);
            // With no customer there is no database lookup, and the address stays null.
            Integer idAddress = chosen == null ? null : dlSales.findAddressOfCustomer(chosen.getId());
            ticket.setCustomer(chosen);
            // -1 is stored when there is no address.
            ticket.setAddress(idAddress == null ? -1 : idAddress);
            address = idAddress == null ? null : AddressService.getInstance().findOne(idAddress);
        } catch (BasicException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }
}
