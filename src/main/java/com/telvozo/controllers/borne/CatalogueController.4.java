package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class CatalogueController {

    @FXML
    GridPane main_pane, additionnal_pane;
    @FXML
    Button btn_valid_additional;
    private JRootApp m_App;
    private Scene scene;
    /*
     * Services
     */
    private DataLogicSales dlSales;
    /*
     * Items
     */
    private ProductInfoExt productCurrent;
    private List<ProductInfoExt> listChoiceAdditionnals, itemsAdditionnals;
    private List<OptionItemOrder> listChoiceSupplement;


    private int optionFree;
    private HashMap<Integer, Button> buttonOptions;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<SupplementProduct> options;
    private List<CarteOrderInfo> plats;
    private List<ProductTicket> listProducts;
    private List<SupplementItemInfo> ingredients;
    private String source_product;
    private String color_hex;


    private List<Double> image_additionnal_height, image_additionnal_width;
    private List<GridPane> paneAdditionnals;
    private int MAX_LINE_ADDITIONNAL, MAX_COLUMN_ADDITIONNAL;

    public void addProduct_Options() throws BasicException {
        if (source_product.equals("catalog")) {
            int index = existProduct();
            if (index == -1) {
                double price = productCurrent.getPriceSell();
                for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
                    price += optionItemOrder.getPrice();
                }
                for (ProductTicket item : listProducts) {
                    price += item.getPriceProduct();
                }
                List<OptionItemOrder> listSupplement = new ArrayList<>();
                List<ItemOrderInfo> listIngredient = new ArrayList<>();
                List<ProductTicket> listPlat = new ArrayList<>();
                listSupplement.addAll(listChoiceSupplement);
                listIngredient.addAll(listChoiceIngredient);
                listPlat.addAll(listProducts);
                addTicketLine(productCurrent, price, listSupplement, listIngredient, listPlat, false);
            } else {
                AppLocal.ticketBorne.getLine(index).setMultiply(AppLocal.ticketBorne.getLine(index).getMultiply() + 1.0);
            }
            loadPanier();
            productCurrent = null;
            showCatalog();
        } else {
            double price = productCurrent.getPriceSell();
            for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
                price += optionItemOrder.getPrice();
            }
            for (ProductTicket item : listProducts) {
                price += item.getPriceProduct();
            }
            List<OptionItemOrder> listSupplement = new ArrayList<>();
            List<ItemOrderInfo> listIngredient = new ArrayList<>();
            List<ProductTicket> listPlat = new ArrayList<>();
            listSupplement.addAll(listChoiceSupplement);
            listIngredient.addAll(listChoiceIngredient);
            listPlat.addAll(listProducts);
            addTicketLine(productCurrent, price, listSupplement, listIngredient, listPlat, true);
            loadPanier();
            productCurrent = null;
            showAdditionnals();
        }
    }

    public void nextStep() {
        try {
            if (AppLocal.ticketBorne != null && AppLocal.ticketBorne.getLines().size() > 0) {
                itemsAdditionnals = dlSales.getAdditionnalProducts();
                if (itemsAdditionnals.size() > 0) {
                    showAdditionnals();
                } else {
                    validOrder();
                }
            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    public void validOrder() {
        if (AppLocal.ticketBorne.getLines().size() > 0) {
            try {
                showCatalog();
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/summary_page.fxml"));
                Parent rootNode = loader.load();

                SummaryOrdercontroller controller = loader.getController();

                Scene orderScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
                orderScene.getStylesheets().add("/styles/styles.css");
                orderScene.getStylesheets().add("/styles/app.css");

                controller.initialize(m_App, scene);
                m_App.getFxPanel().setScene(orderScene);

            } catch (IOException | BasicException ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }

        }
    }

    private void showAdditionnals() throws BasicException {
        main_pane.getChildren().clear();
        main_pane.add(additionnal_pane, 0, 0);
        renameBtnAdditional();
        loadAdditionnals();
    }

    private void renameBtnAdditional() {
        if (listChoiceAdditionnals.isEmpty()) {
            btn_valid_additional.setText("Non merci");
        } else {
            btn_valid_additional.setText("Valider");
        }
    }

    public void loadAdditionnals() throws BasicException {
        paneAdditionnals.clear();
        double width_additionnal = getWidth_additionnals() / MAX_COLUMN_ADDITIONNAL;
        double height_additionnal = getHeight_additionnals() / MAX_LINE_ADDITIONNAL;
        image_additionnal_height.clear();
        image_additionnal_width.clear();

        for (ProductInfoExt product : itemsAdditionnals) {
            GridPane paneProduct = new GridPane();
            Button btnProdcut = new Button(), increaseQtt = new Button("+"), decreaseQtt = new Button("-");
            Label labelQtt = new Label();
            GridPane pane_footer = new GridPane();

            //contraitre size   
            /**
             * ***********************************
             * set size Pane FOR grid ajout
             */
            paneProduct.setPrefWidth(width_additionnal);
            paneProduct.setPrefHeight(height_additionnal);

            /**
             * ***********************************
             * set size Button FOR grid ajout
             */
            btnProdcut.setPrefHeight(paneProduct.getPrefHeight() * 0.7);
            btnProdcut.setPrefWidth(paneProduct.getPrefWidth());

            paneProduct.setVgap(2);
            paneProduct.setHgap(2);

            pane_footer.setPrefHeight(paneProduct.getPrefHeight() * 0.15);
            pane_footer.setPrefWidth(paneProduct.getPrefWidth());

            labelQtt.setPrefHeight(pane_footer.getPrefHeight());
            increaseQtt.setPrefHeight(pane_footer.getPrefHeight());
            decreaseQtt.setPrefHeight(pane_footer.getPrefHeight());

            labelQtt.setPrefWidth(pane_footer.getPrefWidth() * 0.4);
            labelQtt.setAlignment(Pos.CENTER);
            increaseQtt.setPrefWidth(pane_footer.getPrefWidth() * 0.3);
            decreaseQtt.setPrefWidth(pane_footer.getPrefWidth() * 0.3);

            pane_footer.add(decreaseQtt, 0, 0);
            pane_footer.add(labelQtt, 1, 0);
            pane_footer.add(increaseQtt, 2, 0);
            pane_footer.setAlignment(Pos.CENTER);

            increaseQtt.setStyle("-fx-text-fill: " + color_hex + "; -fx-background-color: #ffffff;-fx-border-color: " + color_hex + "; -fx-font-size: 14px;");

            decreaseQtt.setStyle("-fx-text-fill: " + color_hex + "; -fx-background-color: #ffffff;-fx-border-color: " + color_hex + "; -fx-font-size: 14px;");

            labelQtt.setStyle("-fx-text-fill: " + color_hex + "; -fx-background-color: #ffffff;-fx-border-color: " + color_hex + "; -fx-font-size: 14px;");

            Label priceProduct = new Label(Formats.CURRENCY.formatValue(product.getPriceSell()));

            priceProduct.setStyle("-fx-font-size: 14pt; -fx-text-fill: #ffffff; -fx-border-color: " + color_hex + "; -fx-background-color: " + color_hex + ";");
            priceProduct.setAlignment(Pos.CENTER);
            priceProduct.setPrefWidth(paneProduct.getPrefWidth() * 0.2);
            priceProduct.setPrefHeight(height_additionnal * 0.7 * 0.2);

            /**
             * ***********************************
             * Action Button FOR grid ajout
             */
            increaseQtt.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        addAdditionnal(product, paneProduct, btnProdcut, labelQtt);
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }
            });
            decreaseQtt.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    decreaseAdditionnal(product, paneProduct, btnProdcut, labelQtt);
                }
            });

            if (indice_line_dessert(product.getID()) != -1) {
                TicketLineInfo line = AppLocal.ticketBorne.getLine(indice_line_dessert(product.getID()));
                labelQtt.setText(line.printMultiply());
            }

            /**
             * *****************************************
             * add prop name Label et maagePore to pane grid ajout
             */
            try {
                addImageAdditional(product, btnProdcut, paneProduct, priceProduct, pane_footer);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }

            if (existAdditionnal(product.getID()) != -1) {

                paneProduct.getStyleClass().add("cell_additionnal_selected");
                paneProduct.setStyle("-fx-background-color: " + color_hex + ";");
                btnProdcut.getStyleClass().add("cell_additionnal_selected");
                btnProdcut.setStyle("-fx-background-color: " + color_hex + ";");
                ((Label) paneProduct.getProperties().get("name")).setStyle("-fx-text-fill: #ffffff;");

                paneProduct.getChildren().clear();
                paneProduct.add((Button) paneProduct.getProperties().get("button"), 0, 0);
                paneProduct.add(((Label) paneProduct.getProperties().get("name")), 0, 1);
                paneProduct.add((GridPane) paneProduct.getProperties().get("footer"), 0, 2);
            } else {
                paneProduct.getStyleClass().add("cell_additionnal");
                btnProdcut.getStyleClass().add("cell_additionnal");
                btnProdcut.setStyle("-fx-background-color: #ffffff;");
                paneProduct.setStyle("-fx-background-color: #ffffff;");
                ((Label) paneProduct.getProperties().get("name")).setStyle("-fx-text-fill: #000000;");
                paneProduct.getChildren().clear();
                paneProduct.add((Button) paneProduct.getProperties().get("button"), 0, 0);
                paneProduct.add(((Label) paneProduct.getProperties().get("name")), 0, 1);
            }

            btnProdcut.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        chooseAdditionnal(product, paneProduct, btnProdcut, labelQtt);
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }

                }
            });

            paneAdditionnals.add(paneProduct);

        }
        double height_pane = height_additionnal, width_button = width_additionnal;
        if (AppLocal.type_borne != null) {
            if (AppLocal.type_borne.equals("horizontal")) {
                if (image_additionnal_width.size() > 0) {
                    width_button = grand_height(image_additionnal_width);
                    for (GridPane paneAdditionnal : paneAdditionnals) {
                        paneAdditionnal.setPrefWidth(width_button);
                        if (paneAdditionnal.getProperties().get("button") != null) {
                            ((Button) paneAdditionnal.getProperties().get("button")).setPrefWidth(width_button);
                        }
                        if (paneAdditionnal.getProperties().get("name") != null) {
                            ((Label) paneAdditionnal.getProperties().get("name")).setPrefWidth(width_button);
                        }
                        if (paneAdditionnal.getProperties().get("footer") != null) {
                            ((GridPane) paneAdditionnal.getProperties().get("footer")).setPrefWidth(width_button);
                        }
                    }
                }
            } else {
                if (image_additionnal_height.size() > 0) {
                    height_pane = grand_height(image_additionnal_height) / 0.7;
                    if (height_pane > getMinHeightAdditionnal()) {
                        for (GridPane paneAdditionnal : paneAdditionnals) {
                            paneAdditionnal.setPrefHeight(height_pane);
                            if (paneAdditionnal.getProperties().get("button") != null) {
                                ((Button) paneAdditionnal.getProperties().get("button")).setPrefHeight(paneAdditionnal.getPrefHeight() * 0.7);
                            }
                            if (paneAdditionnal.getProperties().get("name") != null) {
                                ((Label) paneAdditionnal.getProperties().get("name")).setPrefHeight(paneAdditionnal.getPrefHeight() * 0.15);
                            }
                            if (paneAdditionnal.getProperties().get("footer") != null) {
                                ((GridPane) paneAdditionnal.getProperties().get("footer")).setPrefHeight(paneAdditionnal.getPrefHeight() * 0.15);
                            }
                            if (paneAdditionnal.getProperties().get("price") != null) {
                                ((Label) paneAdditionnal.getProperties().get("price")).setPrefHeight(paneAdditionnal.getPrefHeight() * 0.7 * 0.2);
                            }
                        }
                    } else {
                        height_pane = getMinHeightAdditionnal();
                    }
                }
            }
        }        

        showAdditionnal(paneAdditionnals, height_pane, width_button);
    }

    public void chooseAdditionnal(ProductInfoExt product, GridPane paneProduct, Button btnProdcut, Label labelQtt) throws BasicException, URISyntaxException {
        if (existAdditionnal(product.getID()) == -1) {

            listChoiceAdditionnals.add(product);
            paneProduct.getStyleClass().remove("cell_additionnal");
            paneProduct.getStyleClass().add("cell_additionnal_selected");
            paneProduct.setStyle("-fx-background-color: " + color_hex + ";");
            btnProdcut.getStyleClass().remove("cell_additionnal");
            btnProdcut.getStyleClass().add("cell_additionnal_selected");
            btnProdcut.setStyle("-fx-background-color: " + color_hex + ";");
            ((GridPane) paneProduct.getProperties().get("footer")).setStyle("-fx-background-color: " + color_hex + ";");
            labelQtt.setText("1");
            productCurrent = product;
            listChoiceSupplement = new ArrayList<>();
            listChoiceIngredient = new ArrayList<>();
            buttonOptions = new HashMap<>();
            listProducts = new ArrayList<>();
            ingredients = dlSales.getIngredientsByProductsPop(product.getID());
            options = dlSales.getSupplementsByProduct(product.getID(), true);
            plats = dlSales.getCartesByItem(product.getID());
            optionFree = product.getOption_free();
            paneProduct.getChildren().clear();
            paneProduct.add((Button) paneProduct.getProperties().get("button"), 0, 0);
            paneProduct.add(((Label) paneProduct.getProperties().get("name")), 0, 1);
            paneProduct.add((GridPane) paneProduct.getProperties().get("footer"), 0, 2);
            ((Label) paneProduct.getProperties().get("name")).setStyle("-fx-text-fill: #ffffff;");

            if (ingredients.size() > 0 || options.size() > 0 || plats.size() > 0) {
                showNameProduct(productCurrent);
                showGridOption("additional");
            } else {
                try {
                    addTicketLine(product, product.getPriceSell(), listChoiceSupplement, listChoiceIngredient, listProducts, true);
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }

        } else {
            paneProduct.getStyleClass().remove("cell_additionnal_selected");
            paneProduct.getStyleClass().add("cell_additionnal");
            btnProdcut.getStyleClass().remove("cell_additionnal_selected");
            btnProdcut.getStyleClass().add("cell_additionnal");
            btnProdcut.setStyle("-fx-background-color: #ffffff;");
            paneProduct.setStyle("-fx-background-color: #ffffff;");
            ((Label) paneProduct.getProperties().get("name")).setStyle("-fx-text-fill: #000000;");
            listChoiceAdditionnals.remove(existAdditionnal(product.getID()));
            labelQtt.setText("");

            removeLine_dessert(product);
            paneProduct.getChildren().clear();
            paneProduct.add((Button) paneProduct.getProperties().get("button"), 0, 0);
            paneProduct.add(((Label) paneProduct.getProperties().get("name")), 0, 1);

        }

        loadPanier();
        renameBtnAdditional();

    }

    public void addAdditionnal(ProductInfoExt product, GridPane paneProduct, Button btnProdcut, Label labelQtt) throws BasicException, URISyntaxException {
        if (existAdditionnal(product.getID()) == -1) {
            chooseAdditionnal(product, paneProduct, btnProdcut, labelQtt);
        } else {
            if (indice_line_dessert(product.getID()) != -1) {

                AppLocal.ticketBorne.getLine(indice_line_dessert(product.getID())).setMultiply(AppLocal.ticketBorne.getLine(indice_line_dessert(product.getID())).getMultiply() + 1);
                labelQtt.setText(printMultiplity(AppLocal.ticketBorne.getLine(indice_line_dessert(product.getID())).getMultiply()));

                loadPanier();
            }
        }
        renameBtnAdditional();
    }

    public void decreaseAdditionnal(ProductInfoExt product, GridPane paneProduct, Button btnProdcut, Label labelQtt) {
        if (existAdditionnal(product.getID()) != -1) {
            if (indice_line_dessert(product.getID()) != -1) {
                double unit = AppLocal.ticketBorne.getLine(indice_line_dessert(product.getID())).getMultiply();
                if (unit == 1) {

                    paneProduct.getStyleClass().remove("cell_additionnal_selected");
                    paneProduct.getStyleClass().add("cell_additionnal");
                    btnProdcut.getStyleClass().remove("cell_additionnal_selected");
                    btnProdcut.getStyleClass().add("cell_additionnal");
                    btnProdcut.setStyle("-fx-background-color: #ffffff;");
                    paneProduct.setStyle("-fx-background-color: #ffffff;");
                    ((Label) paneProduct.getProperties().get("name")).setStyle("-fx-text-fill: #000000;");
                    listChoiceAdditionnals.remove(existAdditionnal(product.getID()));
                    labelQtt.setText("");
                    removeLine_dessert(product);
                    paneProduct.getChildren().clear();
                    paneProduct.add((Button) paneProduct.getProperties().get("button"), 0, 0);
                    paneProduct.add(((Label) paneProduct.getProperties().get("name")), 0, 1);
                } else {
                    AppLocal.ticketBorne.getLine(indice_line_dessert(product.getID())).setMultiply(AppLocal.ticketBorne.getLine(indice_line_dessert(product.getID())).getMultiply() - 1);
                    labelQtt.setText(printMultiplity(AppLocal.ticketBorne.getLine(indice_line_dessert(product.getID())).getMultiply()));
                }
                loadPanier();
            }
        }
        renameBtnAdditional();
    }

    public int existAdditionnal(int product) {
        int rep = -1, i = 0;
        for (ProductInfoExt item : listChoiceAdditionnals) {
            if (item.getID() == product) {
                rep = i;
            }
            i++;
        }
        return rep;
    }

    public void valider() {
        if (listChoiceAdditionnals.size() > 0) {
            for (ProductInfoExt product : listChoiceAdditionnals) {
                if (indice_line_dessert(product.getID()) == -1) {
                    listChoiceSupplement = new ArrayList<>();
                    listChoiceIngredient = new ArrayList<>();
                    listProducts = new ArrayList<>();
                    try {
                        addTicketLine(product, product.getPriceSell(), listChoiceSupplement, listChoiceIngredient, listProducts, true);
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }

                }
            }
            loadPanier();
        }
        validOrder();
    }

}
