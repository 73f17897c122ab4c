package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.pos.util.LogToFile;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

import javax.swing.JFrame;

public class CatalogueController {

    @FXML
    GridPane main_pane;

    @FXML
    GridPane pane_order;

    @FXML
    GridPane pane_detail_product;

    @FXML
    GridPane options_pane;

    @FXML
    GridPane catalog_pane;

    @FXML
    GridPane detail_line_pane;

    @FXML
    Label qtt;

    @FXML
    FlowPane detail_line;

    @FXML
    GridPane pane_line;

    @FXML
    Label price_product;

    @FXML
    Label options_product;

    @FXML
    Button btn_update;

    @FXML
    ScrollPane scroll_detail_line;

    @FXML
    GridPane pane_body_catalog;

    @FXML
    GridPane pane_scroll_categories;

    @FXML
    Button btn_previous_pane;

    @FXML
    Label name_category;


    private double heightDetailLineReal;
    private TicketLineInfo currentLine;
    private DataLogicSales dlSales;

    private HashMap<Integer, SupplementProduct> groupeOption;
    private HashMap<Integer, CarteOrderInfo> groupePlat;

    private HashMap<Integer, String> allGroupe;
    private int indexAllG;
    private ProductInfoExt productCurrent;
    private List<OptionItemOrder> listChoiceSupplement;

    private int optionFree;
    private HashMap<Integer, Button> buttonOptions;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<SupplementProduct> options;
    private List<CarteOrderInfo> plats;
    private List<ProductTicket> listProducts;
    private List<SupplementItemInfo> ingredients;
    private CategoryInfo currentCategory;

    private int pageGO;
    private int rowSupported;


    ///  manage pane detail line
    private int indexPane;
    private String source_product;

    private boolean update;

    private String color_hex;
    private boolean lateral_bar;


    public void showDetailLine(TicketLineInfo line) throws BasicException {
        update = true;
        currentLine = line;
        listChoiceIngredient = currentLine.getListIngredients();
        listChoiceSupplement = currentLine.getListSupplements();
        listProducts = currentLine.getListProducts();

        ProductInfoExt produitLine = dlSales.getProductInfoById(line.getProductID());
        productCurrent = produitLine;
        ingredients = dlSales.getIngredientsByProductsPop(produitLine.getID());
        options = dlSales.getSupplementsByProduct(produitLine.getID(), true);
        plats = dlSales.getCartesByItem(produitLine.getID());

        showFirstPaneProduct(produitLine, true);

        detail_line.getChildren().clear();

        heightDetailLineReal = 0d;
        double heightDetail_line = pane_line.getPrefHeight() * 0.8 * 0.9;

        if (line.getListIngredients().size() > 0) {
            loadIngredientsLine(line);
        }
        if (line.getListSupplements().size() > 0) {
            loadSupplementLine(line);
        }

        if (line.getListProducts().size() > 0) {
            loadPlatLine(line);
        }
        if (heightDetailLineReal > heightDetail_line) {
            detail_line.setPrefWidth(detail_line_pane.getPrefWidth() - 90d);
        } else {
            detail_line.setPrefWidth(detail_line_pane.getPrefWidth() - 60d);
        }


        if (line.getListIngredients().size() > 0 || line.getListSupplements().size() > 0 || line.getListProducts().size() > 0) {
            scroll_detail_line.setVisible(true);
        } else {
            scroll_detail_line.setVisible(false);
        }
        if (ingredients.size() > 0 || options.size() > 0 || plats.size() > 0) {
            btn_update.setVisible(true);
        } else {
            btn_update.setVisible(false);
        }
        main_pane.getChildren().clear();
        main_pane.add(pane_order, 0, 0);
        pane_detail_product.getChildren().clear();
        pane_detail_product.add(detail_line_pane, 0, 0);
        qtt.setText(line.printMultiply());

    }

    public void removeLine() {
        update=false;
        removeDessert(currentLine);
        AppLocal.ticketBorne.getLines().remove(currentLine);

        currentLine = null;
        loadPanier();
        showCatalog();
    }

    public void Terminer() {
        update=false;
        double price = 0d;
        if (productCurrent != null) {
            price = productCurrent.getPriceSell();
        } else {
            price = currentLine.getPriceProduct();
        }
        for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
            price += optionItemOrder.getPrice();
        }
        for (ProductTicket item : listProducts) {
            price += item.getPriceProduct();
        }
        currentLine.setPrice(price);
        loadPanier();
        showCatalog();
    }

    public void increaseQtt() {

        currentLine.setMultiply(currentLine.getMultiply() + 1d);

        price_product.setText(printPrice(getProductPrice()));

        qtt.setText(currentLine.printMultiply());
    }

    public void decreaseQtt() {
        if (currentLine.getMultiply() > 1d) {
            currentLine.setMultiply(currentLine.getMultiply() - 1d);
            price_product.setText(printPrice(getProductPrice()));
            qtt.setText(currentLine.printMultiply());
        }
    }

    public void loadPaneCategories() {
        name_category.setText("");
        pane_body_catalog.getChildren().clear();
        pane_body_catalog.add(pane_scroll_categories, 0, 0);
        btn_previous_pane.setVisible(false);
    }

    public void showCatalog() {
        main_pane.getChildren().clear();
        main_pane.add(catalog_pane, 0, 0);
        if (!lateral_bar || AppLocal.type_borne.equals("horizontal")) {
            name_category.setText("");
            pane_body_catalog.getChildren().clear();
            pane_body_catalog.add(pane_scroll_categories, 0, 0);
            btn_previous_pane.setVisible(false);
        } else {
            if (currentCategory != null) {
                name_category.setText(currentCategory.getName());
            } else {
                name_category.setText("");
            }
        }
    }

    public void showNameProduct(ProductInfoExt product) {
        printName();
        showFirstPaneProduct(product, false);
    }

    public void showNameLine(ProductInfoExt produitLine) throws BasicException {
        showFirstPaneProduct(produitLine, false);
        price_product.setText(produitLine.printPriceSell());
        printName();
    }

    private void showGridOption(String source) throws BasicException, URISyntaxException {
        source_product = source;
        vloadAll(ingredients, options, plats);
        indexPane = 0;
        main_pane.getChildren().clear();
        main_pane.add(pane_order, 0, 0);
        pane_detail_product.getChildren().clear();
        pane_detail_product.add(options_pane, 0, 0);
    }


    public void chooseIngredient(SupplementItemInfo ingredient, Button btnIngredient) {
        //// si cet ingrédient n'est pas encore sélectionné
        if (existIngredient(ingredient) == -1) {
            listChoiceIngredient.add(new ItemOrderInfo(-1, -1, ingredient.getiD(), ingredient.getName(),
                    null, null, -1, ingredient.getRef_web(), ingredient.getAlias_kitchen()));

            selectButtonIngredient(btnIngredient);
        } else {
            //// si cet ingrédient est déjà sélectionné
            deselectButtonIngredient(btnIngredient);
            listChoiceIngredient.remove((int) existIngredient(ingredient));
        }
        printName();
    }


    public void chooseOption(SupplementItemInfo optionItem, Button btnOption, SupplementProduct option) {
        //// si cette option n'est pas encore sélectionnée
        if (existOption(optionItem) == -1) {
            ///// si max_option_choisi
            if (listChoiceSupplement.size() > 0 && option.getHas_options() && option.getMax_options() == sizeOptions(option)) {
                OptionItemOrder itemToDelete = lastOption(option.getiD());
                ////// delete old btn option selected
                buttonOptions.get(itemToDelete.getSupplement()).getStyleClass().remove("cell_borne_selected");
                buttonOptions.get(itemToDelete.getSupplement()).setStyle("-fx-background-color: #F2F1F1;");
                buttonOptions.get(itemToDelete.getSupplement()).getStyleClass().add("cell_borne");
                ///////// delete old btn option selected from HashMap
                buttonOptions.remove(itemToDelete.getSupplement());
                //////  remove option from list listChoiceSupplement
                listChoiceSupplement.remove(itemToDelete);

            }
            buttonOptions.put(optionItem.getiD(), btnOption);
            boolean free = false;
            if (option.isFree_able() && optionItem.getPrice() > 0d && optionFree > 0) {
                free = true;
                listChoiceSupplement.add(new OptionItemOrder(-1, -1, optionItem.getiD(), optionItem.getName(),
                        null, null, 1, option.getIsBold(), 0.0, -1, 1, option.isSeparate(), false,
                        optionItem.getRef_web(), option.getiD(), optionItem.getPath(), option.getPrinter(),
                        option.getShift_option(), option.isDisplay_screen_sorti(), ColorUtils.getColor(option.getColor()), optionItem));
                optionFree -= 1;
            } else {
                listChoiceSupplement.add(new OptionItemOrder(-1, -1, optionItem.getiD(), optionItem.getName(),
                        null, null, 1, option.getIsBold(), optionItem.getPrice(), -1, 0, option.isSeparate(), false,
                        optionItem.getRef_web(), option.getiD(), optionItem.getPath(), option.getPrinter(),
                        option.getShift_option(), option.isDisplay_screen_sorti(), ColorUtils.getColor(option.getColor()), optionItem));
            }

            if (btnOption.getProperties().get("label") != null) {

                if (free) {
                    ((Label) btnOption.getProperties().get("label")).setText(optionItem.getName().toUpperCase());
                }
                selectLabelItem(((Label) btnOption.getProperties().get("label")));
            } else {
                if (free) {
                    btnOption.setText(optionItem.getName().toUpperCase());
                }
            }
            btnOption.getStyleClass().remove("cell_borne");

            btnOption.getStyleClass().add("text-white");
            btnOption.setStyle("-fx-background-color: " + color_hex + ";");

            if (listChoiceSupplement.size() > 0 && option.getHas_options() && option.getMax_options() == sizeOptions(option)) {
                try {
                    nextOption();
                } catch (BasicException ex) {
                    Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }


        } else {
            //if*** si cette option est gratuite on mis a jour optionFree
            if (listChoiceSupplement.get(existOption(optionItem)).getNumber_free() > 0) {
                optionFree += 1;
                listChoiceSupplement.remove((int) existOption(optionItem));
                try {
                    calculFreeAfterDelete();
                } catch (Exception e) {
                    LogToFile.log("sever", e.getMessage(), e);
                }
            } else {
                //// si cette option est n'est pas une option gratuite
                listChoiceSupplement.remove((int) existOption(optionItem));
            }
            buttonOptions.remove(optionItem.getiD());
            String nameOption = optionItem.getName().toUpperCase();
            if (optionItem.getPrice() != 0d) {
                nameOption += "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());
            }
            if (btnOption.getProperties().get("label") != null) {

                if (optionItem.getPrice() != 0d) {
                    ((Label) btnOption.getProperties().get("label")).setText(nameOption);
                }
                deselectLabelItem(((Label) btnOption.getProperties().get("label")));
            } else {
                if (optionItem.getPrice() != 0d) {
                    btnOption.setText(nameOption);
                }
            }
            btnOption.getStyleClass().remove("text-white");
            btnOption.setStyle("-fx-background-color: #F2F1F1;");
            btnOption.getStyleClass().add("cell_borne");
        }
        printName();
        price_product.setText(printPrice(getProductPrice()));
    }

    private void printName() {
        String infoProduct = "";

        for (ItemOrderInfo ingredient : listChoiceIngredient) {
            if (ingredient.getIdProduct() == -1) {
                infoProduct += "Sans " + ingredient.getNameSupplement() + " ";
            }
        }
        for (OptionItemOrder option : listChoiceSupplement) {
            if (option.getIdProduct() == -1) {
                for (int i = 0; i < option.getNumberOption(); i++) {
                    String nameOption = "";
                    if (option.getPrice() != 0d) {
                        if (i < option.getNumber_free()) {
                            nameOption += "-" + option.getNameSupplement() + " ";
                        } else {
                            nameOption += "-" + option.getNameSupplement() + "+" + option.printPrice() + " ";
                        }
                    } else {
                        nameOption += "-" + option.getNameSupplement() + " ";
                    }
                    infoProduct += nameOption;
                }
            }
        }
        for (ProductTicket product : listProducts) {
            infoProduct += "-" + product.getNameProduct() + " ";
            for (ItemOrderInfo ingredient : listChoiceIngredient) {
                if (ingredient.getIdCarte() == product.getIdCarte() && ingredient.getIdProduct() == product.getIdProduct()
                        && ingredient.getIndex_carte() == product.getIndex_carte()) {
                    infoProduct += "Sans " + ingredient.getNameSupplement() + " ";
                }
            }
            for (OptionItemOrder option : listChoiceSupplement) {
                if (option.getIdCarte() == product.getIdCarte() && option.getIdProduct() == product.getIdProduct()
                        && option.getIndex_carte() == product.getIndex_carte()) {
                    for (int i = 0; i < option.getNumberOption(); i++) {
                        String nameOption = "";
                        if (option.getPrice() > 0d) {
                            nameOption += "-" + option.getNameSupplement() + "+" + option.printPrice() + " ";
                        } else {
                            nameOption += "-" + option.getNameSupplement() + " ";
                        }
                        infoProduct += nameOption;
                    }
                }
            }
        }
        options_product.setText(infoProduct);
    }

    private void calculFreeAfterDelete() throws BasicException {
        if (optionFree > 0) {
            for (int i = 0; i < listChoiceSupplement.size(); i++) {

                if (optionFree > 0 && isFree(listChoiceSupplement.get(i)) && listChoiceSupplement.get(i).getNumber_free() == 0
                        && listChoiceSupplement.get(i).getPrice() > 0d) {
                    listChoiceSupplement.get(i).setPrice(0d);
                    listChoiceSupplement.get(i).setNumber_free(1);
                    Button btnOption = buttonOptions.get(listChoiceSupplement.get(i).getSupplement());
                    if (btnOption != null) {

                        if (btnOption.getProperties().get("label") != null) {

                            ((Label) btnOption.getProperties().get("label")).setText(listChoiceSupplement.get(i).getNameSupplement().toUpperCase());
                        } else {
                            btnOption.setText(listChoiceSupplement.get(i).getNameSupplement().toUpperCase());
                        }
                    }
                    optionFree -= 1;
                }
            }
        }
    }

    private boolean isFree(OptionItemOrder supplement) throws BasicException {
        for (SupplementProduct option : options) {
            List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItem(option.getiD());
            for (SupplementItemInfo supplementTmp : optionsItem) {
                if (supplement.getSupplement() == supplementTmp.getiD()) {
                    return (boolean) option.isFree_able();
                }
            }
        }
        return false;
    }

    public int existIngredient(SupplementItemInfo ingredient) {
        int found = -1, i = 0;
        for (ItemOrderInfo itemOrderInfo : listChoiceIngredient) {
            if (ingredient.getiD() == itemOrderInfo.getSupplement()) {
                found = i;
            }
            i++;
        }
        return found;
    }

    public int existOption(SupplementItemInfo optionItem) {
        int found = -1, i = 0;
        for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
            if (optionItem.getiD() == optionItemOrder.getSupplement()) {
                found = i;
            }
            i++;
        }
        return found;
    }

    public void nextOption() throws BasicException {
        /// pagination
        if (indexAllG < (allGroupe.size() - 1) && ((indexAllG + 1) / (pageGO + 1)) == rowSupported) {
            System.out.println("+++++++++++++++++++ rowSupported : " + rowSupported);
            System.out.println("+++++++++++++++++++ allGroupe.size() : " + allGroupe.size());
            System.out.println("+++++++++++++++++++ pageGO: " + pageGO);

            nextPageGroupe();
        } else if (indexAllG < (allGroupe.size() - 1)) {
            boolean valid = true;
            boolean validMin = true;
            boolean validMax = true;
            String oldtypeGroupe = allGroupe.get(indexAllG);
            SupplementProduct option = groupeOption.get(indexAllG);
            if (oldtypeGroupe.equals("options") && option.getHas_options()) {
                int number = 0;
                for (OptionItemOrder supplement : listChoiceSupplement) {
                    SupplementItemInfo optionDB = dlSales.getSuppelementById(supplement.getSupplement());
                    if (optionDB.getId_supplement() == option.getiD()) {
                        number += supplement.getNumberOption();
                    }
                }
                if (number < option.getMin_options()) {
                    valid = false;
                    validMin = false;
                }

                if (number > option.getMax_options()) {
                    valid = false;
                    validMax = false;
                }
            }
            if (!valid) {
                if (!validMin && !validMax) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
                            "merci de prendre en consédiration le nombre minimum "
                                    + option.getMin_options() + " et maximum " + option.getMax_options()
                                    + " de groupe  d'option " + option.getName() + ".", 1500, NPosition.TOP_RIGHT);
                }
                if (!validMin && validMax) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
                            "merci de sélectionner le nombre minimum " + option.getMin_options() + " de groupe d'options " + option.getName() + ".",
                            1500, NPosition.TOP_RIGHT);
                }
                if (validMin && !validMax) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
                            "merci de ne pas dépasser le nombre maximum " + option.getMax_options() + " de groupe d'options " + option.getName() + ".",
                            1500, NPosition.TOP_RIGHT);
                }
            }
            indexAllG += 1;
            disableButton(indexAllG);
            String typeGroupe = allGroupe.get(indexAllG);
            switch (typeGroupe) {

                case "ingredients":
                    loadItemIngredient(ingredients);
                    break;
                case "options":
                    loadItemOption(groupeOption.get(indexAllG));
                    break;
                case "plats":
                    loadItemPlat(groupePlat.get(indexAllG));
                    break;
                default:
                    break;
            }
        } else {
            boolean validG = true;
            boolean validMinG = true;
            boolean validMaxG = true;
            SupplementProduct option_error = null;
            for (SupplementProduct option : options) {
                if (option.getHas_options()) {
                    int number = 0;
                    for (OptionItemOrder supplement : listChoiceSupplement) {
                        SupplementItemInfo optionDB = dlSales.getSuppelementById(supplement.getSupplement());
                        if (optionDB.getId_supplement() == option.getiD()) {
                            number += supplement.getNumberOption();
                        }
                    }
                    if (number < option.getMin_options()) {
                        validG = false;
                        validMinG = false;
                        option_error = option;
                    }

                    if (number > option.getMax_options()) {
                        validG = false;
                        validMaxG = false;
                        option_error = option;
                    }
                }
            }
            if (validG) {
                if (update) {
                    validateUpdate();
                } else {
                    addProduct_Options();
                }
            } else {
                if (!validMinG && !validMaxG) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
                            "merci de prendre en consédiration le nombre minimum et maximum des option.", 1500, NPosition.TOP_RIGHT);
                }
                if (!validMinG && validMaxG) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
                            "merci de sélectionner le nombre minimum des options.",
                            1500, NPosition.TOP_RIGHT);
                }
                if (validMinG && !validMaxG) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
                            "merci de ne pas dépasser le nombre maximum des options.",
                            1500, NPosition.TOP_RIGHT);
                }
                if (option_error != null) {
                    loadItemOption(option_error);
                    selectGroupeOption(option_error.getiD());
                }


            }

        }

    }

}
