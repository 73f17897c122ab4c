package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.components.CatalogCatagory;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.LogToFile;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import org.apache.commons.io.FileUtils;

public class CatalogueController {
    @FXML
    ListView listCategories;

    @FXML
    GridPane pane_previous_goption;

    @FXML
    Button btn_goption_previous;

    @FXML
    GridPane list_goptions;

    @FXML
    GridPane pane_next_goption;

    @FXML
    Button btn_goption_next;

    @FXML
    Label pic_product;

    private HashMap<Integer, String> firstElementOfPage;
    private HashMap<Integer, SupplementProduct> firstGOptions;
    private HashMap<Integer, SupplementProduct> groupeOption;
    private HashMap<Integer, CarteOrderInfo> groupePlat;
    private HashMap<Integer, Button> goButtons;
    private HashMap<Integer, Integer> options_pages;
    private HashMap<Integer, String> allGroupe;

    private int indexAllG;

    private int rowGO = 0;
    private int indexGO = 0;
    private Button btnGIngredient;

    private List<OptionItemOrder> listChoiceSupplement;
    private List<SupplementProduct> options;
    private List<SupplementItemInfo> ingredients;

    private int pageGO;
    private int step = 1;
    private int indexGroupe;
    private int rowSupported;

    private FilerUtils m_FilerUtils = null;
    private HashMap<Integer, SoftReference> refOptions, refProducts, refPlats;
    private List<Double> image_option_heights, image_plats_height, image_plats_width;

    private int numberPageGO;
    private GridPane[] panesGO;
    private int MAX_COLUMN_ADDITIONNAL;

    private Image image_ingredient_selected;

    private void addImageUpdate(Button btnItem, OptionItemOrder optionItem, int index) {

        String nameOption = optionItem.getNameSupplement().toUpperCase();
        boolean existImage = false;
        double heightImage = btnItem.getPrefHeight() * 0.7 * 0.8;
        double widthImage = btnItem.getPrefWidth() * 0.8;
        Label nameCategory = null;
        File image = null;
        Image image_option = null;

        if (refOptions.containsKey(optionItem.getSupplement()) && refOptions.get(optionItem.getSupplement()) != null) {
            image_option = (Image) refOptions.get(optionItem.getSupplement()).get();
        }

        if (image_option == null) {

            if (optionItem.getPath() != null) {
                image = m_FilerUtils.getFileFullPath("images/supplements/" + optionItem.getPath());
            }

            if (image == null || !image.exists()) {
                try {
                    InputStream inputStream = getClass().getResourceAsStream("/com/telvozo/images/product.png");
                    image = new File("src/main/resources/targetFile.tmp");
                    FileUtils.copyInputStreamToFile(inputStream, image);
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }

            if (image.exists()) {
                image_option = new Image(image.toURI().toString());

                if (!refOptions.containsKey(optionItem.getSupplement())) {
                    refOptions.put(optionItem.getSupplement(), new SoftReference<>(image_option));
                } else if (refOptions.get(optionItem.getSupplement()) == null) {
                    refOptions.replace(optionItem.getSupplement(), new SoftReference<>(image_option));
                }
            }
        }

        if (image_option != null) {

            ImageView iv2 = new ImageView();
            iv2.setImage(image_option);
            if (AppLocal.type_borne.equals("horizontal")) {
                iv2.setFitWidth(widthImage);
            } else {
                iv2.setFitWidth(widthImage);
            }
            iv2.setPreserveRatio(true);
            iv2.setSmooth(true);
            iv2.setCache(true);

            GridPane paneName = new GridPane();
            paneName.setPrefHeight(btnItem.getPrefHeight());
            paneName.setPrefWidth(btnItem.getPrefWidth());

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

            btnItem.getProperties().put("image", labelImage);
            btnItem.getProperties().put("label", nameCategory);

            btnItem.setGraphic(paneName);

            image_option_heights.add(iv2.getBoundsInLocal().getHeight());

            existImage = true;

        }

        if (!existImage) {
            btnItem.setText(nameOption);
            btnItem.setWrapText(true);
        }
    }

    private void addImagePlatUpdate(Button btnIngredient, ProductTicket item) {

        String nameItem = item.getNameProduct().toUpperCase();
        boolean existImage = false;
        double heightImage = btnIngredient.getPrefHeight() * 0.7 * 0.8;
        double widthImage = btnIngredient.getPrefWidth() * 0.8;
        File image = null;
        Image image_plat = null;

        if (refPlats.containsKey(item.getIdProduct()) && refPlats.get(item.getIdProduct()) != null) {
            image_plat = (Image) refPlats.get(item.getIdProduct()).get();
        }

        if (image_plat == null) {

            if (item.getPath() != null) {
                image = m_FilerUtils.getFileFullPath("images/products/" + item.getPath());
            }

            if (image == null || !image.exists()) {
                try {
                    InputStream inputStream = getClass().getResourceAsStream("/com/telvozo/images/product.png");
                    image = new File("src/main/resources/targetFile.tmp");
                    FileUtils.copyInputStreamToFile(inputStream, image);
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }

            if (image.exists()) {
                image_plat = new Image(image.toURI().toString());

                if (!refPlats.containsKey(item.getIdProduct())) {
                    refPlats.put(item.getIdProduct(), new SoftReference<>(image_plat));
                } else if (refPlats.get(item.getIdProduct()) == null) {
                    refPlats.replace(item.getIdProduct(), new SoftReference<>(image_plat));
                }
            }
        }

        if (image_plat != null) {

            ImageView iv2 = new ImageView();
            iv2.setImage(image_plat);

            if (AppLocal.type_borne.equals("horizontal")) {
                iv2.setFitWidth(widthImage);
            } else {
                iv2.setFitWidth(widthImage);
            }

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
            image_plats_width.add(iv2.getBoundsInLocal().getWidth());

            existImage = true;
        }

        if (!existImage) {
            btnIngredient.setText(nameItem);
        }
    }

    private void selectGroupeOption(int idGOption) {

        // idGOption : id de l'option, clé de options_pages et goButtons
        pageGO = options_pages.get(idGOption);

        list_goptions.getChildren().clear();
        list_goptions.add(panesGO[pageGO], 0, 0);

        // change indexAllG
        indexAllG = (int) goButtons.get(idGOption).getProperties().get("KEY_INDEX");

        if (pageGO == 0) {

            pane_previous_goption.getChildren().clear();

        } else {

            pane_previous_goption.getChildren().clear();
            pane_previous_goption.add(btn_goption_previous, 0, 0);

        }

        if (pageGO == numberPageGO - 1) {
            pane_next_goption.getChildren().clear();
        } else {
            pane_next_goption.getChildren().clear();
            pane_next_goption.add(btn_goption_next, 0, 0);
        }
    }

    private double getWidth_additionnals() {
        return AppVarUtils.getScreenDimension().getWidth() - 4.0 - 5 * MAX_COLUMN_ADDITIONNAL;
    }

    private void deselectAllCategories() {

        for (Object item : listCategories.getItems()) {
            ((CatalogCatagory) item).getButton().setStyle(
                    "-fx-background-color: #ffffff; -fx-text-fill: #000000; -fx-border-width: 0; -fx-border-style: none; -fx-border-color: #ffffff #ffffff #ffffff #ffffff;");
        }
    }

    private OptionItemOrder lastOption(int group_option) {

        OptionItemOrder optionItem = null;

        for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
            if (optionItemOrder.getId_groupe_option() == group_option) {
                optionItem = optionItemOrder;
            }
        }

        return optionItem;
    }

    public void previousOption() throws BasicException {

        if (indexAllG > 0) {

            indexAllG--;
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

            if (pageGO > 0) {

                if ((indexAllG + 1 / pageGO) == rowSupported) {

                    pageGO--;

                    list_goptions.getChildren().clear();
                    list_goptions.add(panesGO[pageGO], 0, 0);

                    pane_next_goption.getChildren().clear();
                    pane_next_goption.add(btn_goption_next, 0, 0);

                    if (pageGO == 0) {
                        pane_previous_goption.getChildren().clear();
                    } else {
                        pane_previous_goption.getChildren().clear();
                        pane_previous_goption.add(btn_goption_previous, 0, 0);
                    }
                }
            }

        } else {
            cancelLine();
        }
    }

    private Image getImageProduct(ProductInfoExt product) {

        Image image_product = null;
        File image = null;
        if (refProducts.containsKey(product.getID()) && refProducts.get(product.getID()) != null) {
            image_product = (Image) refProducts.get(product.getID()).get();
        }
        if (image_product == null) {

            if (product.getPath() != null) {
                image = m_FilerUtils.getFileFullPath("images/products/" + product.getPath());
            }

            if (image != null && image.exists()) {

                image_product = new Image(image.toURI().toString());

                if (!refProducts.containsKey(product.getID())) {
                    refProducts.put(product.getID(), new SoftReference<>(image_product));
                } else if (refProducts.get(product.getID()) == null) {
                    refProducts.replace(product.getID(), new SoftReference<>(image_product));
                }
            }
        }

        return image_product;
    }

    private void setImageProduct(ProductInfoExt product) {

        Image image_product = getImageProduct(product);
        double heightImage = AppVarUtils.getScreenDimension().getHeight() * 0.1;

        if (image_product != null) {

            ImageView iv2 = new ImageView();
            iv2.setImage(image_product);

            iv2.setFitHeight(heightImage);
            iv2.setPreserveRatio(true);
            iv2.setSmooth(true);
            iv2.setCache(true);

            pic_product.setGraphic(iv2);
        } else {
            pic_product.setGraphic(null);
        }
    }

    private void selectButtonIngredient(Button btnIngredient) {

        if (btnIngredient.getProperties().get("label") != null) {
            ((Label) btnIngredient.getProperties().get("label")).getStyleClass().add("text-white");
        }
        btnIngredient.getStyleClass().add("text-white");

        if (btnIngredient.getProperties().get("image_select_ingredient") != null) {

            ((ImageView) btnIngredient.getProperties().get("image_select_ingredient"))
                    .setImage(image_ingredient_selected);

            if (AppLocal.type_borne.equals("horizontal")) {
                ((ImageView) btnIngredient.getProperties().get("image_select_ingredient"))
                        .setFitHeight(btnIngredient.getPrefHeight() * 0.6);
            } else {
                ((ImageView) btnIngredient.getProperties().get("image_select_ingredient"))
                        .setFitWidth(btnIngredient.getPrefWidth() * 0.6);
            }

            ((ImageView) btnIngredient.getProperties().get("image_select_ingredient")).setPreserveRatio(true);
            ((ImageView) btnIngredient.getProperties().get("image_select_ingredient")).setSmooth(true);
            ((ImageView) btnIngredient.getProperties().get("image_select_ingredient")).setCache(true);
        }
    }

    private void deselectButtonIngredient(Button btnIngredient) {

        btnIngredient.getStyleClass().add("cell_borne");
        if (btnIngredient.getProperties().get("label") != null) {
            ((Label) btnIngredient.getProperties().get("label")).getStyleClass().add("text-black");
        }
        if (btnIngredient.getStyleClass().contains("text-white")) {

            btnIngredient.getStyleClass().remove("text-white");
        }

        if (btnIngredient.getProperties().get("image_select_ingredient") != null) {
            ((ImageView) btnIngredient.getProperties().get("image_select_ingredient")).setImage(null);
        }
    }

    private void addStepPane(Button btnGIngredient, int step, String text) {

        GridPane paneName = new GridPane();
        paneName.setAlignment(Pos.CENTER);
        paneName.setPrefHeight(btnGIngredient.getPrefHeight());
        paneName.setPrefWidth(btnGIngredient.getPrefWidth());

        GridPane paneStep = new GridPane();
        paneStep.setAlignment(Pos.CENTER);

        Label label_step = new Label();
        label_step.setText(String.valueOf(step));
        label_step.setAlignment(Pos.CENTER);
        label_step.getStyleClass().add("bg_radius_3");
        label_step.getStyleClass().add("border_radius_3");

        paneStep.setPrefHeight(paneName.getPrefHeight() * 0.2);
        paneStep.setPrefWidth(paneName.getPrefWidth());
        label_step.setPrefHeight(paneStep.getPrefHeight());
        label_step.setPrefWidth(paneStep.getPrefHeight());

        paneStep.add(label_step, 0, 0);

        Label name_groupe_ingredient = new Label();
        name_groupe_ingredient.setText(text);
        name_groupe_ingredient.setAlignment(Pos.CENTER);

        name_groupe_ingredient.setPrefHeight(paneName.getPrefHeight() * 0.3);
        name_groupe_ingredient.setPrefWidth(paneName.getPrefWidth());

        paneName.add(paneStep, 0, 0);
        paneName.add(name_groupe_ingredient, 0, 1);

        btnGIngredient.getProperties().put("step", label_step);

        btnGIngredient.setGraphic(paneName);
    }

    private void addGroupeOptions(List<SupplementProduct> options, double widthGO) {

        for (SupplementProduct option : options) {

            Button btnGOption = new Button();

            btnGOption.setPrefHeight(getHeight_groupeOptions());
            btnGOption.setPrefWidth(widthGO);

            try {
                addImageGOption(btnGOption, option, step);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }

            btnGOption.getStyleClass().add("go-cell-borne");
            btnGOption.getProperties().put("KEY_INDEX", indexGroupe);

            btnGOption.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    try {
                        int index = ((int) btnGOption.getProperties().get("KEY_INDEX"));
                        loadItemOption(option);
                        indexAllG = index;
                        disableButton(indexAllG);

                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }
            });

            // gestion precedent
            allGroupe.put(indexGroupe, "options");
            groupeOption.put(indexGroupe, option);
            goButtons.put(option.getiD(), btnGOption);

            if (rowGO == 0) {
                firstElementOfPage.put(indexGO, "options");
                firstGOptions.put(indexGO, option);
            }
            panesGO[indexGO].add(btnGOption, rowGO, 0);

            options_pages.put(option.getiD(), indexGO);

            // change index
            if (rowSupported - 1 == rowGO) {
                rowGO = 0;
                indexGO++;
            } else {

                rowGO++;
            }

            // CONTROL INDEX
            indexGroupe++;
            // INCREASE STEP
            step++;
        }
    }

    private void addIngredients(double widthGO) {

        if (ingredients.size() > 0) {
            btnGIngredient = new Button();

            btnGIngredient.setPrefHeight(getHeight_groupeOptions());
            btnGIngredient.setPrefWidth(widthGO);

            btnGIngredient.getStyleClass().add("go-cell-borne");
            btnGIngredient.getProperties().put("KEY_INDEX", indexGroupe);

            addStepPane(btnGIngredient, step, "Ingredients");

            btnGIngredient.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    try {

                        int index = ((int) btnGIngredient.getProperties().get("KEY_INDEX"));
                        loadItemIngredient(ingredients);
                        indexAllG = index;
                        disableButton(indexAllG);
                        System.out.println("++++++++++++++++ indexAllG : " + indexAllG);

                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }
            });

            allGroupe.put(indexGroupe, "ingredients");

            panesGO[indexGO].add(btnGIngredient, rowGO, 0);

            if (rowGO == 0) {
                firstElementOfPage.put(indexGO, "ingredients");
                btnGIngredient.getProperties().put("first", "yes");
            }

            if (rowSupported - 1 == rowGO) {
                rowGO = 0;
                indexGO++;
            } else {
                rowGO++;
            }

            // CONTROL INDEX
            indexGroupe++;
            // INCREASE STEP
            step++;
        }
    }
}
