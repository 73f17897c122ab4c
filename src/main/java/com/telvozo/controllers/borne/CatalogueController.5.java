package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class CatalogueController {

    @FXML
    GridPane detail_line_pane;
    @FXML
    FlowPane detail_line;
    @FXML
    Label price_product;
    private JRootApp m_App;
    private Scene scene;
    private List<ProductInfoExt> momentProducts;
    private List<CategoryInfo> momentCategories;
    private double heightDetailLineReal;
    private TicketLineInfo currentLine;
    private DataLogicSales dlSales;
    private ProductInfoExt productCurrent;
    private List<OptionItemOrder> listChoiceSupplement;
    private int optionFree;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<ProductTicket> listProducts;
    private boolean update;
    private FilerUtils m_FilerUtils = null;
    private String color_hex;
    private HashMap<Integer, SoftReference> refOptions;
    private HashMap<Integer, SoftReference> refPlats;
    private List<Double> image_option_heights;
    private List<Double> image_plats_height;
    private List<Double> image_option_width;

    //Selection d'un plat s'il n'est pas déjà sélectionné ou déselection d'un plat dans le cas d'un changement plat
   
    public void chooseItem(ProductInfoExt item, CarteOrderInfo plat, GridPane paneItemPlat, Button btnItem, Label nameProduct) {
        if (existItem(item, plat) == -1) {
            btnItem.getStyleClass().remove("cell_borne");
            btnItem.getStyleClass().add("text-white");
            btnItem.setStyle("-fx-background-color: " + color_hex + ";");
            listProducts.add(new ProductTicket(plat.getId(), plat.getName(), item.getID(), item.getName(), 1, item.getPriceSell(), item.getPrinterID(), plat.getIndex_carte(), item.getRef_web(), plat.getRef_web(), item.getPrinterLabel(), item.getPath()));
         
        } else {
            btnItem.getStyleClass().remove("text-white");
            btnItem.setStyle("-fx-background-color: #F2F1F1;");
            btnItem.getStyleClass().add("cell_borne");
            listProducts.remove(existItem(item, plat));
        }
        price_product.setText(printPrice(getProductPrice()));
        printName();
       
    }

    public int existItem(ProductInfoExt item, CarteOrderInfo plat) {
        int found = -1;
        int i = 0;
        //Vérifie qu'un item existe ou non dans la liste
        for (ProductTicket itemPlat : listProducts) {
            if (itemPlat.getIdProduct() == item.getID() && itemPlat.getIdCarte() == plat.getId() && itemPlat.getIndex_carte() == plat.getIndex_carte()) {
                found = i;
            }
            i++;
        }
        return found;
    }

    //Ajout d'une ligne ingrédient à la ligne du ticket 
    private void loadIngredientsLine(TicketLineInfo line) throws BasicException {
        double width = detail_line_pane.getPrefWidth() - 90;
        detail_line.setPrefWidth(width);
        Label nameOption = new Label("Ingredients");
        nameOption.getStyleClass().add("text-size");
        nameOption.setPrefHeight(40);
        heightDetailLineReal = heightDetailLineReal + 40;
        nameOption.setPrefWidth(width);
        nameOption.setAlignment(Pos.CENTER);
        detail_line.getChildren().add(nameOption);

        for (ItemOrderInfo ingredient : line.getListIngredients()) {
            Button btnOption = new Button(ingredient.getNameSupplement());
            btnOption.setPrefHeight(50);
            btnOption.getStyleClass().add("text-black");
            btnOption.getStyleClass().add("bg-white");
            heightDetailLineReal = heightDetailLineReal + 50;
            btnOption.setPrefWidth(width / 5 - 7);
            detail_line.getChildren().add(btnOption);

        }
    }

    //Ajout d'une ligne supplément à la ligne du ticket 
    private void loadSupplementLine(TicketLineInfo line) throws BasicException {
        List<SupplementProduct> optionsProduct = dlSales.getSupplementsByProduct(line.getProductID(), true);

        for (SupplementProduct optionProduct : optionsProduct) {
            int found = -1;
            List<OptionItemOrder> optionsLine = new ArrayList<>();
            for (OptionItemOrder supplement : line.getListSupplements()) {
                if (optionProduct.getiD() == supplement.getId_groupe_option()) {
                    found = 1;
                    optionsLine.add(supplement);
                }

            }
            if (found != -1) {
                double width = detail_line_pane.getPrefWidth() - 90;
                detail_line.setPrefWidth(width);
                Label nameOption = new Label(optionProduct.getName().toUpperCase());
                nameOption.getStyleClass().add("text-size");
                nameOption.setAlignment(Pos.CENTER);
                nameOption.setPrefHeight(40);
                heightDetailLineReal = heightDetailLineReal + 40;
                nameOption.setPrefWidth(width);
                detail_line.getChildren().add(nameOption);
                int index = 0;
                image_option_heights.clear();
                List<Button> btnItems = new ArrayList<>();
                for (OptionItemOrder option : optionsLine) {
                    Button btnOption = new Button(option.getNameSupplement());
                    btnOption.setPrefWidth(width / 4 - 7);
                    btnOption.setPrefHeight(100);
                    addImageUpdate(btnOption, option, index);
                    btnOption.getStyleClass().add("bg-white");
                    btnItems.add(btnOption);
                    index++;
                }
                double height_button = 0;
                if (!AppLocal.type_borne.equals("horizontal") && image_option_heights.size() > 0) {
                    height_button = grand_height(image_option_heights) / 0.7;
                    for (Button buttonItem : btnItems) {
                        heightDetailLineReal = heightDetailLineReal + height_button;
                        buttonItem.setPrefHeight(height_button);
                        if (buttonItem.getProperties().get("label") != null) {
                            ((Label) buttonItem.getProperties().get("label")).setPrefHeight(buttonItem.getPrefHeight() * 0.3);
                        }
                        if (buttonItem.getProperties().get("image") != null) {
                            ((Label) buttonItem.getProperties().get("image")).setPrefHeight(buttonItem.getPrefHeight() * 0.7);
                        }
                    }
                }

                for (Button btnItem : btnItems) {
                    detail_line.getChildren().add(btnItem);
                }
            }
        }
    }

    //Ajout d'une ligne plat à la ligne du ticket 
    private void loadPlatLine(TicketLineInfo line) throws BasicException {
        List<CarteOrderInfo> platsProduct = dlSales.getCartesByItem(line.getProductID());

        for (CarteOrderInfo platProduct : platsProduct) {
            int found = -1;
            List<ProductTicket> platLine = new ArrayList<>();
            for (ProductTicket item : line.getListProducts()) {
                if (platProduct.getId() == item.getIdCarte()) {
                    found = 1;
                    platLine.add(item);
                }
            }
            if (found != -1) {
                double width = detail_line_pane.getPrefWidth() - 90;
                Label namePlat = new Label(platProduct.getName().toUpperCase());
                namePlat.getStyleClass().add("text-size");
                namePlat.setAlignment(Pos.CENTER);
                namePlat.setPrefHeight(40);
                heightDetailLineReal = heightDetailLineReal + 40;
                namePlat.setPrefWidth(width);
                detail_line.getChildren().add(namePlat);
                image_plats_height.clear();
                List<Button> btnItems = new ArrayList<>();
                for (ProductTicket itemPlat : platLine) {
                    Button btnPlat = new Button(itemPlat.getNameProduct());
                    btnPlat.setPrefHeight(50);
                    btnPlat.getStyleClass().add("bg-white");
                    heightDetailLineReal = heightDetailLineReal + 100;
                    btnPlat.setPrefWidth(width / 4 - 5);
                    addImagePlatUpdate(btnPlat, itemPlat);
                    btnItems.add(btnPlat);
                }
                if (!AppLocal.type_borne.equals("horizontal")) {
                    double height_button = 0;
                    if (image_plats_height.size() > 0) {
                        height_button = grand_height(image_plats_height) / 0.7;
                        for (Button buttonItem : btnItems) {
                            buttonItem.setPrefHeight(height_button);
                        }
                    }
                }
                for (Button buttonItem : btnItems) {
                    detail_line.getChildren().add(buttonItem);
                }

            }
        }
    }

    //Validation des modifictions de la ligne du ticket
    private void validateUpdate() throws BasicException {
        currentLine.setListIngredients(listChoiceIngredient);
        currentLine.setListProducts(listProducts);
        currentLine.setListSupplements(listChoiceSupplement);
        showDetailLine(currentLine);
    }

    //Bouton modifier qui ouvre la page de modification 
    public void showUpdate() {
        try {
            ProductInfoExt produitLine = productCurrent;
            if (produitLine != null) {
                optionFree = produitLine.getOption_free();
                for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
                    if (optionItemOrder.getIdProduct() == -1) {
                        optionFree = optionFree - optionItemOrder.getNumber_free();
                    }
                }
                showNameProduct(produitLine);
                showGridOption("catalog");
            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }

    }

    //Bouton annuler commande
    public void cancelOrder() {
        showCatalog();
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/cancelOrder_page.fxml"));
            Parent rootNode = (Parent) loader.load();
            CancelOrderBornecontroller controller = (CancelOrderBornecontroller) loader.getController();
            Scene cancelScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());

            cancelScene.getStylesheets().add("/styles/styles.css");
            cancelScene.getStylesheets().add("/styles/app.css");
            controller.initialize(m_App, scene);
            m_App.getFxPanel().setScene(cancelScene);

        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    //Bouton annuler ligne (vide les listes et retour au détail de la ligne ou au catalogue)
    public void cancelLine() {
        try {
            if (update) {
                listChoiceSupplement = new ArrayList<>();
                listChoiceIngredient = new ArrayList<>();
                listProducts = new ArrayList<>();
                showDetailLine(currentLine);
            
            } else {
                loadPanier();
                listChoiceSupplement = new ArrayList<>();
                listChoiceIngredient = new ArrayList<>();
                listProducts = new ArrayList<>();
                productCurrent = null;
                showCatalog();
               
            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    //Vérifie si une ligne de ticket possède déjà le produit, les options et les ingrédients pour ne créer qu'une seule ligne de ticket
    private int existProduct() {
        int exist = 0;
        int index = -1;
        int j = 0;
        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {

            if (productCurrent.getID() == line.getProductID() && line.getId_dessert() != -1) {
                int sameOption = 0;
                int sameIngredient = 0;
                exist = 1;
         
                for (ItemOrderInfo ingredientTicket : line.getListIngredients()) {
                    for (ItemOrderInfo ingredientNew : listChoiceIngredient) {
                        if (ingredientNew.getIdCarte() == ingredientTicket.getIdCarte() && ingredientTicket.getIdProduct() == ingredientNew.getIdProduct() && ingredientTicket.getSupplement() == ingredientNew.getSupplement()) {
                            sameIngredient++;
                        }
                    }

                }

                for (OptionItemOrder ingredientTicket : line.getListSupplements()) {

                    for (OptionItemOrder ingredientNew : listChoiceSupplement) {
                        if (ingredientNew.getIdCarte() == ingredientTicket.getIdCarte() && ingredientTicket.getIdProduct() == ingredientNew.getIdProduct()
                                && ingredientTicket.getSupplement() == ingredientNew.getSupplement() && ingredientTicket.getNumberOption() == ingredientNew.getNumberOption()) {
                            sameOption++;
                        }
                    }

                }

                if (sameOption == line.getListSupplements().size() && sameOption == listChoiceSupplement.size()
                        && sameIngredient == line.getListIngredients().size() && sameIngredient == listChoiceIngredient.size()) {
                    exist = 1;
                } else {
                
                    exist = 0;
                }
        
            }
            if (exist == 1 && line.getListIngredients().size() == listChoiceIngredient.size() && line.getListSupplements().size() == listChoiceSupplement.size()) {
                
                index = j;
                break;
            }
            j++;
        }
       
        return index;
    }

  
    //Rechargement des catégories et produits du moment
    private void loadMomentProduct() throws BasicException {
        loadProducts(momentCategories, momentProducts);
    }

  
    private void addImage(Button btnOption, SupplementItemInfo optionItem, boolean is_ingredient) {
        String nameOption = "";
        if (is_ingredient) {
            nameOption = "Sans " + optionItem.getName().toUpperCase();
        } else {
            nameOption = optionItem.getName().toUpperCase();
            if (optionItem.getPrice() != 0) {
                nameOption += "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());
            }

        }

        boolean existImage = false;
        double heightImage = btnOption.getPrefHeight() * 0.7 * 0.8;
        double widthImage = btnOption.getPrefWidth() * 0.8;

        GridPane paneName = new GridPane();
        paneName.setPrefHeight(btnOption.getPrefHeight());
        paneName.setPrefWidth(btnOption.getPrefWidth());

        Label nameCategory = null;
       
        File image = null;
        // Check if the image for this option is stored in the soft reference map.

        Image image_option = null;

        if (refOptions.containsKey(optionItem.getiD()) && refOptions.get(optionItem.getiD()) != null) {
            image_option = (Image) refOptions.get(optionItem.getiD()).get();
        }

        if (image_option == null) {
            if (optionItem.getPath() != null) {
                image = m_FilerUtils.getFileFullPath("images/supplements/" + optionItem.getPath());
            }
            if (image != null && image.exists()) {
                image_option = new Image(image.toURI().toString());
                if (!refOptions.containsKey(optionItem.getiD())) {
                    refOptions.put(optionItem.getiD(), new SoftReference<>(image_option));
                } else if (refOptions.get(optionItem.getiD()) == null) {

                    refOptions.replace(optionItem.getiD(), new SoftReference(image_option));
                }

            }
        }

        if (image_option != null) {
            final ImageView iv2 = new ImageView();
            iv2.setImage(image_option);
            if (AppLocal.type_borne.equals("horizontal")) {
                iv2.setFitHeight(heightImage);
            } else {
                iv2.setFitWidth(widthImage);
            }

            iv2.setPreserveRatio(true);
            iv2.setSmooth(true);
            iv2.setCache(true);
            nameCategory = new Label(nameOption);
            nameCategory.getStyleClass().add("padding-1");
            nameCategory.setAlignment(Pos.CENTER);
            nameCategory.setWrapText(true);
            Label labelImage = new Label();
            labelImage.setAlignment(Pos.CENTER);
            labelImage.setGraphic(iv2);
            nameCategory.setPrefHeight(paneName.getPrefHeight() * 0.3);
            nameCategory.setPrefWidth(paneName.getPrefWidth());
            labelImage.setPrefHeight(paneName.getPrefHeight() * 0.7);
            labelImage.setPrefWidth(paneName.getPrefWidth());
            paneName.add(labelImage, 0, 0);
            paneName.add(nameCategory, 0, 1);
            btnOption.getProperties().put("image", labelImage);
            image_option_heights.add(iv2.getBoundsInLocal().getHeight());
            image_option_width.add(iv2.getBoundsInLocal().getWidth());
            existImage = true;
            btnOption.getProperties().put("label", nameCategory);

        }

        if (!existImage) {
            Label label_name = new Label(nameOption);
            label_name.setAlignment(Pos.CENTER);
            label_name.setWrapText(true);
            label_name.setPrefHeight(paneName.getPrefHeight());
            label_name.setPrefWidth(paneName.getPrefWidth());
            paneName.add(label_name, 0, 0);
            btnOption.getProperties().put("label", label_name);
        }
        if (is_ingredient) {
            StackPane stack_pane = new StackPane();
            stack_pane.setPrefHeight(btnOption.getPrefHeight());
            stack_pane.setPrefWidth(btnOption.getPrefWidth());
            stack_pane.getChildren().add(paneName);
            ImageView image_select_ingredient = new ImageView();

            stack_pane.getChildren().add(image_select_ingredient);
            btnOption.getProperties().put("image_select_ingredient", image_select_ingredient);
            btnOption.setGraphic(stack_pane);

        } else {
            btnOption.setGraphic(paneName);
        }

    }

    private void addImagePlat(Button btnIngredient, ProductInfoExt item) {
        String nameItem = item.getName().toUpperCase();
        if (item.getPriceSell() > 0) {
            nameItem += "\n" + Formats.CURRENCY.formatValue(item.getPriceSell());
        }

        boolean existImage = false;
        double heightImage = btnIngredient.getPrefHeight() * 0.7 * 0.8;
        double widthImage = btnIngredient.getPrefWidth() * 0.8;
        File image = null;

        Image image_plat = null;

        if (refPlats.containsKey(item.getID()) && refPlats.get(item.getID()) != null) {
            image_plat = (Image) refPlats.get(item.getID()).get();
        }

        if (image_plat == null) {
            if (item.getPath() != null) {
                image = m_FilerUtils.getFileFullPath("images/products/" + item.getPath());
            }

            if (image != null && image.exists()) {
                image_plat = new Image(image.toURI().toString());
                if (!refPlats.containsKey(item.getID())) {
                    refPlats.put(item.getID(), new SoftReference<>(image_plat));
                } else if (refPlats.get(item.getID()) == null) {

                    refPlats.replace(item.getID(), new SoftReference(image_plat));
                }

            }
        }

        if (image_plat != null) {
            final ImageView iv2 = new ImageView();
            iv2.setImage(image_plat);
            iv2.setFitWidth(widthImage);
            iv2.setPreserveRatio(true);
            iv2.setSmooth(true);
            iv2.setCache(true);
            GridPane paneName = new GridPane();
            paneName.setPrefHeight(btnIngredient.getPrefHeight());
            paneName.setPrefWidth(btnIngredient.getPrefWidth());
            Label nameCategory = new Label(nameItem);
            nameCategory.getStyleClass().add("padding-1");
            nameCategory.setAlignment(Pos.CENTER);
            nameCategory.setWrapText(true);
            Label labelImage = new Label();
            labelImage.setAlignment(Pos.CENTER);
            labelImage.setGraphic(iv2);
            nameCategory.setPrefHeight(paneName.getPrefHeight() * 0.3);
            nameCategory.setPrefWidth(paneName.getPrefWidth());
            labelImage.setPrefHeight(paneName.getPrefHeight() * 0.7);
            labelImage.setPrefWidth(paneName.getPrefWidth());
            paneName.add(labelImage, 0, 0);
            paneName.add(nameCategory, 0, 1);
            btnIngredient.setGraphic(paneName);
            image_plats_height.add(iv2.getBoundsInLocal().getHeight());
            existImage = true;

        }
        if (!existImage) {
            btnIngredient.setText(nameItem);
        }

    }

}
