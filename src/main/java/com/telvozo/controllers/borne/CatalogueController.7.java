package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.LogToFile;
import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class CatalogueController {

    @FXML
    ImageView pic;
    @FXML
    ImageView pic_additional;
    @FXML
    Label name_product;
    @FXML
    Label price_product;
    @FXML
    GridPane pane_previous_goption;
    @FXML
    GridPane list_goptions;
    @FXML
    GridPane pane_groupe_option_1;
    @FXML
    GridPane pane_next_goption;
    @FXML
    Button btn_goption_next;
    @FXML
    Button btn_cancel_product;
    @FXML
    GridPane pane_cancel_product;

    private double height_header;
    private String firstElement;
    private TicketLineInfo currentLine;
    private DataLogicSales dlSales;

    private HashMap<Integer, String> firstElementOfPage;
    private HashMap<Integer, SupplementProduct> firstGOptions;
    private HashMap<Integer, CarteOrderInfo> groupePlat;
    // en cas ou c'est un plat qui occupe le premier element de la page
    private HashMap<Integer, CarteOrderInfo> firstPlat;

    private HashMap<Integer, Button> goButtons;
    private HashMap<Integer, Integer> options_pages;

    private HashMap<Integer, Button> platButtons;
    private HashMap<Integer, String> allGroupe;
    private int indexAllG;

    private Button btnGIngredient;

    private ProductInfoExt productCurrent;
    private List<OptionItemOrder> listChoiceSupplement;
    private List<SupplementProduct> options;
    private List<CarteOrderInfo> plats;
    private List<ProductTicket> listProducts;
    private List<SupplementItemInfo> ingredients;
    // vriable pour le indice des groupe option
    private int pageGO;
    private int indexGroupe;
    private int rowSupported;
    private FilerUtils m_FilerUtils = null;
    private String color_hex;

    // la dimension d'element
    private HashMap<Integer, SoftReference> refAddtionals;
    private List<Double> image_additionnal_height;
    private List<Double> image_plats_height;
    private List<Double> image_goption_width;
    private List<Double> image_additionnal_width;
    private List<Double> image_plats_width;

    private List<Button> buttonPlats;
    private int numberPageGO;
    private GridPane[] panesGO;
    private int MAX_LINE_OPTION;
    private int MAX_COLUMN_OPTION;
    private List<PhotoDispaly> photosPub;
    private boolean ingredient_first;

    private int rowGO = 0;
    private int indexGO = 0;
    private int step = 1;

    /**
     * La fonction permet d'afficher les produits du plat en question
     */
    private void loadItemPlat(CarteOrderInfo plat) throws BasicException {
        // desactivate button groupe_ingredients
        deselectButton(btnGIngredient);
        // reset the bg-color of others group options
        deselectBtnOption();
        // reset the bg-color of others plats the plat
        deselectBtnPlat();
        // first plat
        boolean first_plat = isFirst_Plat(plat);
        selectButton(platButtons.get(plat.getId()), first_plat);
        // ajouter les elements de l'options
        double height_plat = AppLocal.type_borne.equals("horizontal") ? getHeight_itemsOptions() * 0.8 : getHeight_itemsOptions() / 2;
        double width_plat = AppVarUtils.getScreenDimension().getWidth() / 5;

        buttonPlats.clear();
        image_plats_height.clear();
        image_plats_width.clear();

        List<ProductInfoExt> itemsPlat = dlSales.getProductsByPlat(plat.getId());
        for (final ProductInfoExt item : itemsPlat) {
            GridPane paneItemPlat = new GridPane();
            String nameItem = item.getName();
            if (item.getPriceSell() > 0.0) {
                nameItem += "\n" + Formats.CURRENCY.formatValue(item.getPriceSell());
            }
            final Button btnItem = new Button();
            final Label nameProduct = new Label(nameItem);
            btnItem.setPrefHeight(height_plat);
            btnItem.setPrefWidth(width_plat);
            try {
                addImagePlat(btnItem, item);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }

            if (existItem(item, plat) != -1) {
                btnItem.getStyleClass().add("cell_borne_selected");
                btnItem.setStyle("-fx-background-color: " + color_hex + ";");
            } else {
                btnItem.getStyleClass().add("cell_borne");
            }
            btnItem.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    chooseItem(item, plat, paneItemPlat, btnItem, nameProduct);
                }
            });
            buttonPlats.add(btnItem);
        }
        double height_button = height_plat;
        double width_button = width_plat;
        // ameliorer la taille 
        if (AppLocal.type_borne != null) {
            if (AppLocal.type_borne.equals("horizontal")) {
                if (image_plats_width.size() > 0) {
                    // get the largest image width
                    width_button = grand_height(image_plats_width);
                    // get a width button for all the button plat
                    width_button = width_button / 0.7;
                    width_button = width_button < getMinWidthOption() ? getMinWidthOption() : width_button;
                    for (Button btn : buttonPlats) {
                        btn.setPrefWidth(width_button);
                    }
                }
            } else {
                if (image_plats_height.size() > 0) {
                    // get the longest height image
                    height_button = grand_height(image_plats_height);
                    // get a height button for all the button plat
                    height_button = height_button / 0.7;
                    height_button = height_button < getMinHeightOption() ? getMinHeightOption() : height_button;
                    for (Button btn : buttonPlats) {
                        btn.setPrefHeight(height_button);
                    }
                }
            }
        }
        showItems(buttonPlats, height_button, width_button);
    }

    private void loadItemIngredient(List<SupplementItemInfo> ingredients) throws BasicException {
        String first = (String) btnGIngredient.getProperties().get("first");
        if (first != null && first.equals("yes")) {
            selectButton(btnGIngredient, true);
        } else {
            selectButton(btnGIngredient, false);
        }
        // reset the bg-color of others group options
        deselectBtnOption();
        // reset the bg-color of others plats the plat
        deselectBtnPlat();
        // ajouter les elements de l'options
        double height_ingredient = getHeight_itemsOptions() / MAX_LINE_OPTION;
        double width_ingredient = AppVarUtils.getScreenDimension().getWidth() / MAX_COLUMN_OPTION;
        List<Button> btnIngredients = new ArrayList<>();
        for (final SupplementItemInfo ingredient : ingredients) {
            final Button btnIngredient = new Button();
            btnIngredient.setPrefHeight(height_ingredient);
            btnIngredient.setPrefWidth(width_ingredient);
            btnIngredient.getStyleClass().add("padding-1");
            btnIngredient.setWrapText(true);
            btnIngredient.setStyle("-fx-background-color: transparent;");
            try {
                addImage(btnIngredient, ingredient, true);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
            if (existIngredient(ingredient) != -1) {
                selectButtonIngredient(btnIngredient);
            } else {
                deselectButtonIngredient(btnIngredient);
            }
            btnIngredient.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    chooseIngredient(ingredient, btnIngredient);
                }
            });
            btnIngredients.add(btnIngredient);
        }
        showItems(btnIngredients, height_ingredient, width_ingredient);
    }

    private double getProductPrice() {
        double price = 0.0;
        if (productCurrent != null) {
            price = productCurrent.getPriceSell();
        } else if (currentLine != null) {
            price = currentLine.getPriceProduct();
        }

        for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
            price += optionItemOrder.getPrice();
        }
        for (ProductTicket item : listProducts) {
            price += item.getPriceProduct();
        }
        double unit = 1.0;
        if (currentLine != null) {
            unit = currentLine.getMultiply();
        }
        return price * unit;
    }

    private String printPrice(double price) {
        return Formats.CURRENCY.formatValue(price);
    }

    private void vloadAll(final List<SupplementItemInfo> ingredients, final List<SupplementProduct> options, List<CarteOrderInfo> plats) throws URISyntaxException, BasicException {
        // detecter le premier element
        if (ingredient_first) {
            if (ingredients.size() > 0) {
                firstElement = "ingredients";
            } else if (options.size() > 0) {
                firstElement = "options";
            } else if (plats.size() > 0) {
                firstElement = "plats";
            }
        } else {
            if (options.size() > 0) {
                firstElement = "options";
            } else if (ingredients.size() > 0) {
                firstElement = "ingredients";
            } else if (plats.size() > 0) {
                firstElement = "plats";
            }
        }

        allGroupe.clear();
        firstGOptions.clear();
        firstElementOfPage.clear();
        goButtons.clear();
        options_pages.clear();
        firstPlat.clear();
        platButtons.clear();

        double width_button;
        // le nombre de grouep to show associated to the group-ingredient
        final int sizeGO = options.size() + plats.size() + (ingredients.size() > 0 ? 1 : 0);
        final double widthGO = 200;
        double width_goptions = getWidth_goptions();
        final int supportedGO = (int) Math.ceil(width_goptions / widthGO);
        numberPageGO = (int) Math.ceil(((double) sizeGO / (double) supportedGO));
        // check if the paning of the list of the bottom of group of options
        // if true we ve get to add the two pane previous and next
        // creation of panes ro groups of options
        panesGO = new GridPane[numberPageGO];
        if (numberPageGO > 1) {
            list_goptions.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() - 100);
        } else {
            list_goptions.setPrefWidth(AppVarUtils.getScreenDimension().getWidth());
        }
        for (int j = 0; j < numberPageGO; j++) {
            panesGO[j] = new GridPane();
            panesGO[j].setAlignment(Pos.BOTTOM_CENTER);
            panesGO[j].setPrefWidth(list_goptions.getPrefWidth());
            panesGO[j].getStyleClass().add("bg-white");
        }

        rowSupported = supportedGO;

        rowGO = 0;
        indexGO = 0;
        pageGO = 0;
        indexGroupe = 0;
        step = 1;
        image_goption_width.clear();
        if (ingredient_first) {
            addIngredients(widthGO);
            addGroupeOptions(options, widthGO);
        } else {
            addGroupeOptions(options, widthGO);
            addIngredients(widthGO);
        }

        for (final CarteOrderInfo plat : plats) {
            final Button btnPlat = new Button();
            btnPlat.setWrapText(true);
            btnPlat.setPrefHeight(getHeight_groupeOptions());
            btnPlat.setPrefWidth(widthGO);
            btnPlat.getStyleClass().add("go-cell-borne");
            final int index = indexGroupe;
            btnPlat.getProperties().put("KEY_INDEX", index);
            addStepPane(btnPlat, step, plat.getName());
            btnPlat.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    try {
                        loadItemPlat(plat);
                        int index = (int) btnPlat.getProperties().get("KEY_INDEX");
                        indexAllG = index;
                        disableButton(indexAllG);
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }
            });
            allGroupe.put(index, "plats");
            groupePlat.put(index, plat);
            platButtons.put(plat.getId(), btnPlat);

            if (rowGO == 0) {
                firstElementOfPage.put(indexGO, "plats");
                firstPlat.put(indexGO, plat);
            }
            panesGO[indexGO].add(btnPlat, rowGO, 0);

            // if there ara more than the supported = ième next page
            if ((rowSupported - 1) == rowGO) {
                rowGO = 0;
                indexGO++;
            } else {
                rowGO++;
            }
            indexGroupe++;
            step++;
        }

        width_button = widthGO;
        if (image_goption_width.size() > 0) {
            // get the largest image width
            width_button = grand_height(image_goption_width);
            if (width_button > widthGO) {
                // set the new width of the buttons
                if (btnGIngredient != null) {
                    btnGIngredient.setPrefWidth(width_button);
                }
                for (Button btn : platButtons.values()) {
                    btn.setPrefWidth(width_button);
                }
                for (Button btn : goButtons.values()) {
                    btn.setPrefWidth(width_button);
                }
            }
        }

        // set panes height
        pane_groupe_option_1.setPrefHeight(getHeight_groupeOptions());

        list_goptions.getChildren().clear();
        list_goptions.add(panesGO[pageGO], 0, 0);
        pane_groupe_option_1.getChildren().clear();
        loadFirst(firstElement);
        // the first groupe added is selected by default
        indexAllG = 0;
        disableButton(indexAllG);
        if (numberPageGO > 1) {
            pane_previous_goption.getChildren().clear();
            pane_next_goption.getChildren().clear();
            pane_next_goption.add(btn_goption_next, 0, 0);
            pane_groupe_option_1.add(pane_previous_goption, 0, 0);
            pane_groupe_option_1.add(list_goptions, 1, 0);
            pane_groupe_option_1.add(pane_next_goption, 2, 0);
        } else {
            pane_groupe_option_1.add(list_goptions, 0, 0);
        }
    }

    private void deselectBtnOption() {
        for (Button btn : goButtons.values()) {
            deselectButton(btn);
        }
    }

    // reset the bg-color of others plats the plat
    private void deselectBtnPlat() {
        for (Button btn : platButtons.values()) {
            deselectButton(btn);
        }
    }

    private void disableButton(int index) {
    }

    private void selectButton(Button btn, boolean first) {

        if (btn != null) {
            if (btn.getStyleClass().contains("go-cell-borne")) {
                btn.getStyleClass().remove("go-cell-borne");
            }
            if (!btn.getStyleClass().contains("go-cell-borne-selected")) {
                btn.getStyleClass().add("go-cell-borne-selected");
            }

            String border_left = color_hex;
            if (first) {
                border_left = "#ffffff";
            }
            btn.setStyle("-fx-border-color: " + color_hex + " " + color_hex + " #F2F1F1 " + border_left + ";");
            if (btn.getProperties().get("step") != null) {
                ((Label) btn.getProperties().get("step")).setStyle("-fx-border-color: " + color_hex + "; -fx-background-color : #F2F1F1;");
            }
        }
    }

    private void deselectButton(Button btn) {
        if (btn != null) {
            if (btn.getStyleClass().contains("go-cell-borne-selected")) {
                btn.getStyleClass().remove("go-cell-borne-selected");
            }
            if (!btn.getStyleClass().contains("go-cell-borne")) {
                btn.getStyleClass().add("go-cell-borne");
            }
            btn.setStyle("-fx-border-color: #ffffff  #ffffff " + color_hex + " #ffffff;");
            if (btn.getProperties().get("step") != null) {
                ((Label) btn.getProperties().get("step")).setStyle("-fx-border-color: white; -fx-background-color : " + color_hex + ";");
            }
        }
    }

    private void loadFirst(String firstElement) throws BasicException {
        if (firstElement != null && !firstElement.isEmpty()) {
            switch (firstElement) {
                case "ingredients":
                    loadItemIngredient(ingredients);
                    break;
                case "options":
                    loadItemOption(firstGOptions.get(pageGO));
                    break;
                case "plats":
                    loadItemPlat(firstPlat.get(pageGO));
                    break;
                default:
                    break;
            }
        }
    }

    public void returnToCatalog() {
        showCatalog();
    }

    private void setImageLogo() {
        try {
            double widthImage = AppVarUtils.getScreenDimension().getWidth() * 0.7 * 0.9;
            double heightImage = AppVarUtils.getScreenDimension().getHeight() * 0.1 * 0.8;
            File image = null;
            Image img_logo = null;
            photosPub = dlSales.getPubPhoto();

            if (photosPub.size() > 0) {
                String path = photosPub.get(0).getPath();
                if (path != null && !path.isEmpty()) {
                    image = m_FilerUtils.getFileFullPath("images/photosPub/" + path);
                }
                if (image != null && image.exists()) {
                    img_logo = new Image(image.toURI().toString());
                }
                if (img_logo != null) {
                    pic.setImage(img_logo);
                    pic_additional.setImage(img_logo);
                    if (AppLocal.type_borne.equals("horizontal")) {
                        pic.setFitHeight(heightImage);
                        pic_additional.setFitHeight(heightImage);
                    } else {
                        pic.setFitWidth(widthImage);
                        pic_additional.setFitWidth(widthImage);
                    }
                    pic.setPreserveRatio(true);
                    pic.setSmooth(true);
                    pic.setCache(true);

                    pic_additional.setPreserveRatio(true);
                    pic_additional.setSmooth(true);
                    pic_additional.setCache(true);

                    height_header = pic.getBoundsInLocal().getHeight();
                }
            }
        } catch (BasicException ex) {
            Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // update first the first pane of the encart menu
    private void showFirstPaneProduct(ProductInfoExt product, boolean old_line) {
        price_product.setText(printPrice(getProductPrice()));
        name_product.setText(product.getName());
        setImageProduct(product);//either the defaut or what the user chose
        pane_cancel_product.getChildren().clear();
        if (!old_line) {
            pane_cancel_product.add(btn_cancel_product, 0, 0);
        }
    }

    private void addImageAdditional(final ProductInfoExt product, Button btnProdcut, GridPane paneProduct, Label priceProduct, GridPane pane_footer) {
        double widthImage = paneProduct.getPrefWidth();
        double heightImage = paneProduct.getPrefWidth() * 0.7;
        Image image_additional = null;
        File image = null;
        if (refAddtionals.get(product.getID()) != null) {
            image_additional = (Image) refAddtionals.get(product.getID()).get();
        }
        if (image_additional == null) {
            if (product.getPath() != null) {
                image = m_FilerUtils.getFileFullPath("images/products/" + product.getPath());
            }
            if (image != null && image.exists()) {
                image_additional = new Image(image.toURI().toString());
                if (!refAddtionals.containsKey(product.getID())) {
                    refAddtionals.put(product.getID(), new SoftReference<>(image_additional));
                } else if (refAddtionals.get(product.getID()) == null) {
                    refAddtionals.replace(product.getID(), new SoftReference(image_additional));
                }
            }
        }

        GridPane panePrice = new GridPane();
        panePrice.setPrefWidth(widthImage);
        panePrice.setPrefHeight(btnProdcut.getPrefHeight());
        panePrice.setAlignment(Pos.BOTTOM_LEFT);

        GridPane pane_bottom_price = new GridPane();
        pane_bottom_price.setPrefWidth(widthImage);
        pane_bottom_price.setPrefHeight(btnProdcut.getPrefHeight() * 0.2);
        pane_bottom_price.setAlignment(Pos.BOTTOM_RIGHT);
        pane_bottom_price.add(priceProduct, 0, 0);
        panePrice.setAlignment(Pos.BOTTOM_RIGHT);
        panePrice.add(priceProduct, 0, 0);
        panePrice.setAlignment(Pos.BOTTOM_RIGHT);
        Label labelImage = new Label();
        labelImage.setPrefWidth(widthImage);
        labelImage.setPrefHeight(btnProdcut.getPrefHeight());

        StackPane stackPane = new StackPane();
        stackPane.setPrefWidth(widthImage);
        stackPane.setPrefHeight(labelImage.getPrefHeight());
        stackPane.getChildren().add(labelImage);
        stackPane.getChildren().add(panePrice);
        btnProdcut.setGraphic(stackPane);

        Label nameProduct = new Label(product.getName());
        nameProduct.setPrefWidth(widthImage);
        nameProduct.setPrefHeight(paneProduct.getPrefHeight() * 0.15);
        nameProduct.setAlignment(Pos.CENTER);
        if (image_additional != null) {
            ImageView image_back = new ImageView();
            image_back.setImage(image_additional);
            if (AppLocal.type_borne.equals("horizontal")) {
                image_back.setFitHeight(heightImage);
            } else {
                image_back.setFitWidth(widthImage);
            }
            pane_bottom_price.setPrefWidth(image_back.getBoundsInLocal().getWidth());

            image_back.setPreserveRatio(true);
            image_back.setSmooth(true);
            image_back.setCache(true);
            labelImage.setGraphic(image_back);
            image_additionnal_height.add(image_back.getBoundsInLocal().getHeight());
            image_additionnal_width.add(image_back.getBoundsInLocal().getWidth());
        }

        paneProduct.add(btnProdcut, 0, 0);
        paneProduct.add(nameProduct, 0, 1);
        paneProduct.add(pane_footer, 0, 2);
        paneProduct.getProperties().put("button", btnProdcut);
        paneProduct.getProperties().put("name", nameProduct);
        paneProduct.getProperties().put("footer", pane_footer);
        paneProduct.getProperties().put("price", priceProduct);
    }
}
