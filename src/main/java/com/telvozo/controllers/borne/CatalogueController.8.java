package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class CatalogueController {
    @FXML
    GridPane pane_preview_categories;
    @FXML
    GridPane list_categories;
    @FXML
    GridPane pane_next_categories;

    @FXML
    Button btn_categories_previous;
    @FXML
    Button btn_categories_next;

    @FXML
    GridPane list_products;

    @FXML
    Button btn_products_previous;
    @FXML
    Button btn_products_next;
    @FXML
    GridPane pane_preview_product;
    @FXML
    GridPane pane_next_products;

    @FXML
    GridPane pane_items_option;
    @FXML
    GridPane pane_previous_item;
    @FXML
    GridPane list_items;
    @FXML
    GridPane pane_next_item;

    @FXML
    Button btn_item_previous;
    @FXML
    Button btn_item_next;

    @FXML
    GridPane scroll_additional;
    @FXML
    GridPane pane_preview_additional;
    @FXML
    GridPane list_additional;
    @FXML
    GridPane pane_next_additional;
    @FXML
    Button btn_additional_next;
    @FXML
    Button btn_additional_previous;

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

    private double height_header;
    private HashMap<Integer, String> firstElementOfPage;
    private HashMap<Integer, SupplementProduct> firstGOptions;
    private HashMap<Integer, CarteOrderInfo> firstPlat;
    private int indexAllG;

    private List<ProductInfoExt> listChoiceAdditionnals;
    private int pageGO;
    private int rowSupported;
    private int numberPageGO;
    private GridPane[] panesGO;
    private GridPane[] pane_products;
    private GridPane[] pane_categories;
    private int number_pages_products;
    private int number_pages_categories;
    private int page_product;
    private int page_categories;
    private GridPane[] pane_items;
    private int number_page_item;
    private int page_item;
    private GridPane[] pane_additionnals;
    private int number_page_additionnal;
    private int page_additionnal;

    private int MAX_LINE_OPTION;
    private int MAX_COLUMN_OPTION;
    private int MAX_LINE_PRODUCT;
    private int MAX_COLUMN_PRODUCT;
    private int MAX_LINE_ADDITIONNAL;
    private int MAX_COLUMN_ADDITIONNAL;
    private int MAX_LINE_CATEGORY;
    private int MAX_COLUMN_CATEGORY;

    private boolean lateral_bar;


    private double grand_height(List<Double> heights) {
        double max = heights.get(0);
        for (double image_height : heights) if (max < image_height) max = image_height;

        return max;
    }

    private void selectLabelItem(Label labelText) {
        int number_black = 0;
        for (String styleClas : labelText.getStyleClass())
            if (styleClas.equals("text-black")) number_black++;

        for (int i = 0; i < number_black; i++) labelText.getStyleClass().remove("text-black");
        labelText.getStyleClass().add("text-white");
    }

    private void deselectLabelItem(Label labelText) {
        int number_white = 0;
        for (String styleClas : labelText.getStyleClass())
            if (styleClas.equals("text-white")) number_white++;

        for (int i = 0; i < number_white; i++) labelText.getStyleClass().remove("text-white");
        labelText.getStyleClass().add("text-black");
    }


    public void nextPageGroupe() {
        if (pageGO < numberPageGO - 1) {
            pageGO++;

            try {
                loadFirst(firstElementOfPage.get(pageGO));
            } catch (BasicException exception) {
                LogToFile.log("sever", exception.getMessage(), exception);
            }

            list_goptions.getChildren().clear();
            list_goptions.add(panesGO[pageGO], 0, 0);
            indexAllG = rowSupported * pageGO;

            disableButton(indexAllG);

            pane_previous_goption.getChildren().clear();
            pane_previous_goption.add(btn_goption_previous, 0, 0);

            if (pageGO == (numberPageGO - 1)) pane_next_goption.getChildren().clear();
            else {
                pane_next_goption.getChildren().clear();
                pane_next_goption.add(btn_goption_next, 0, 0);
            }
        }
    }

    private boolean isFirst_Plat(CarteOrderInfo plat) {
        boolean found = false;
        for (CarteOrderInfo value : firstPlat.values()) {
            if (value.getId() == plat.getId()) {
                found = true;
                break;
            }
        }

        return found;
    }

    private boolean isFirst_GOptions(SupplementProduct option) {
        boolean found = false;
        for (SupplementProduct value : firstGOptions.values()) {
            if (value.getiD() == option.getiD()) {
                found = true;
                break;
            }
        }

        return found;
    }

    private double getNewPosition() {
        double position = height_header;
        position += (AppVarUtils.getScreenDimension().getHeight() * 0.60) / 2;

        return position;
    }

    /// ///////category css
    private double getHeight_Category() {
        return AppVarUtils.getScreenDimension().getHeight() * 0.6;
    }

    private double getWidth_Category() {
        return AppVarUtils.getScreenDimension().getWidth();
    }

    /// ///////////products css
    private double getHeight_Product() {
        return AppVarUtils.getScreenDimension().getHeight() * 0.6;
    }

    private double getWidth_Product() {
        if (lateral_bar && !AppLocal.type_borne.equals("horizontal"))
            return AppVarUtils.getScreenDimension().getWidth() * 0.75;
        else return AppVarUtils.getScreenDimension().getWidth();
    }

    private double getHeight_itemsOptions() {
        return (AppVarUtils.getScreenDimension().getHeight() * 0.9) * 0.75 * 0.8;
    }

    private double getWidth_itemsOptions() {
        return AppVarUtils.getScreenDimension().getWidth();
    }

    private double getMinWidthOption() {
        return (getWidth_itemsOptions() / MAX_COLUMN_OPTION);
    }

    private double getMinHeightOption() {
        return getHeight_itemsOptions() / MAX_LINE_OPTION;
    }

    private double getMinWidthCategory() {
        return (getWidth_Category() / MAX_COLUMN_CATEGORY);
    }

    private double getMinHeightCategory() {
        return getHeight_Category() / MAX_LINE_CATEGORY;
    }

    private double getMinWidthProduct() {
        return (getWidth_Product() / MAX_COLUMN_PRODUCT);
    }

    private double getMinHeightProduct() {
        return getHeight_Product() / MAX_LINE_PRODUCT;
    }

    private double getMinWidthAditionnal() {
        return (getWidth_additionnals() / MAX_COLUMN_ADDITIONNAL);
    }

    private double getMinHeightAdditionnal() {
        return getHeight_additionnals() / MAX_LINE_ADDITIONNAL;
    }

    private double getHeight_additionnals() {
        return AppVarUtils.getScreenDimension().getHeight() * 0.75 * 0.9;
    }

    private double getHeight_groupeOptions() {
        return (AppVarUtils.getScreenDimension().getHeight() * 0.9) * 0.75 * 0.2;
    }

    public void lastPaneProduct() {
        if (page_product > 0) {
            page_product--;
            list_products.getChildren().clear();
            list_products.add(pane_products[page_product], 0, 0);
            pane_next_products.getChildren().clear();
            pane_next_products.add(btn_products_next, 0, 0);

            if (page_product == 0) pane_preview_product.getChildren().clear();
            else {
                pane_preview_product.getChildren().clear();
                pane_preview_product.add(btn_products_previous, 0, 0);
            }
        }
    }

    public void nextPageProduct() {
        if (page_product < number_pages_products - 1) {
            page_product++;
            list_products.getChildren().clear();
            list_products.add(pane_products[page_product], 0, 0);
            pane_preview_product.getChildren().clear();
            pane_preview_product.add(btn_products_previous, 0, 0);

            if (page_product == (number_pages_products - 1)) {
                pane_next_products.getChildren().clear();
            } else {
                pane_next_products.getChildren().clear();
                pane_next_products.add(btn_products_next, 0, 0);
            }
        }
    }

    public void lastPaneCategory() {
        if (page_categories > 0) {
            page_categories--;
            list_categories.getChildren().clear();
            list_categories.add(pane_categories[page_categories], 0, 0);
            pane_next_categories.getChildren().clear();
            pane_next_categories.add(btn_categories_next, 0, 0);

            if (page_categories == 0) pane_preview_categories.getChildren().clear();
            else {
                pane_preview_categories.getChildren().clear();
                pane_preview_categories.add(btn_categories_previous, 0, 0);
            }
        }
    }

    public void nextPageCategory() {
        if (page_categories < number_pages_categories - 1) {
            page_categories++;
            list_categories.getChildren().clear();
            list_categories.add(pane_categories[page_categories], 0, 0);
            pane_preview_categories.getChildren().clear();
            pane_preview_categories.add(btn_categories_previous, 0, 0);

            if (page_categories == (number_pages_categories - 1)) pane_next_categories.getChildren().clear();
            else {
                pane_next_categories.getChildren().clear();
                pane_next_categories.add(btn_categories_next, 0, 0);
            }
        }
    }

    private void showItems(List<Button> items, double height_button, double width_button) {
        double height_items = getHeight_itemsOptions();
        int buttons_of_line = (int) (getWidth_itemsOptions() / width_button);
        buttons_of_line = buttons_of_line > MAX_COLUMN_OPTION ? MAX_COLUMN_OPTION : buttons_of_line;
        double max_lines = (int) Math.round(height_items / height_button);
        number_page_item = (int) Math.ceil((items.size() / (max_lines * buttons_of_line)));
        pane_items = new GridPane[number_page_item];

        // create panes
        for (int i = 0; i < number_page_item; i++) {
            pane_items[i] = new GridPane();
            pane_items[i].setVgap(2);
            pane_items[i].setHgap(2);
            pane_items[i].setAlignment(Pos.CENTER);
            pane_items[i].getStyleClass().add("bg-F2F1F1");
        }

        int index_item = 0;
        int column_item = 0;
        int row_item = 0;
        // place the buttons on the pages
        for (Button buttonItem : items) {
            pane_items[index_item].add(buttonItem, column_item, row_item);
            if (column_item < buttons_of_line - 1) column_item++;
            else if (row_item < max_lines - 1) {
                row_item++;
                column_item = 0;
            } else {
                index_item++;
                row_item = 0;
                column_item = 0;
            }
        }

        pane_items_option.getChildren().clear();
        list_items.getChildren().clear();

        if (number_page_item > 0) {
            page_item = 0;
            list_items.add(pane_items[page_item], 0, 0);

            if (number_page_item <= 1) pane_items_option.add(list_items, 0, 0);
            else {
                pane_previous_item.getChildren().clear();
                pane_next_item.getChildren().clear();
                pane_next_item.add(btn_item_next, 0, 0);
                pane_items_option.add(pane_previous_item, 0, 0);
                pane_items_option.add(list_items, 0, 1);
                pane_items_option.add(pane_next_item, 0, 2);
            }
        }
    }

    public void lastPaneItem() {
        if (page_item > 0) {
            page_item--;
            list_items.getChildren().clear();
            list_items.add(pane_items[page_item], 0, 0);
            pane_next_item.getChildren().clear();
            pane_next_item.add(btn_item_next, 0, 0);

            if (page_item == 0) pane_previous_item.getChildren().clear();
            else {
                pane_previous_item.getChildren().clear();
                pane_previous_item.add(btn_item_previous, 0, 0);
            }
        }
    }

    public void nextPageItem() {
        if (page_item < number_page_item - 1) {
            page_item++;
            list_items.getChildren().clear();
            list_items.add(pane_items[page_item], 0, 0);
            pane_previous_item.getChildren().clear();
            pane_previous_item.add(btn_item_previous, 0, 0);

            if (page_item == (number_page_item - 1)) pane_next_item.getChildren().clear();
            else {
                pane_next_item.getChildren().clear();
                pane_next_item.add(btn_item_next, 0, 0);
            }
        }
    }

    private int indice_line_dessert(int id_dessert) {
        int found = -1;
        int index = 0;

        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
            if (line.getId_dessert() == id_dessert) {
                found = index;
                break;
            }
            index++;
        }

        return found;
    }

    private void removeLine_dessert(ProductInfoExt product) {
        if (indice_line_dessert(product.getID()) != -1) {
            TicketLineInfo line = AppLocal.ticketBorne.getLine(indice_line_dessert(product.getID()));
            AppLocal.ticketBorne.getLines().remove(line);
            loadPanier();
        }
    }

    private void removeDessert(TicketLineInfo line) {
        if (line.getId_dessert() != -1) {
            try {
                listChoiceAdditionnals.remove(existAdditionnal(line.getId_dessert()));
                loadAdditionnals();
            } catch (BasicException ex) {
                Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private String printMultiplity(double multiply) {
        if (multiply == Math.round(multiply)) return Formats.INT.formatValue(multiply);
        else return Formats.DOUBLE.formatValue(multiply);
    }


    public void lastPaneAdditionnal() {
        if (page_additionnal > 0) {
            page_additionnal--;
            list_additional.getChildren().clear();
            list_additional.add(pane_additionnals[page_additionnal], 0, 0);

            pane_next_additional.getChildren().clear();
            pane_next_additional.add(btn_additional_next, 0, 0);

            if (page_additionnal == 0) pane_preview_additional.getChildren().clear();
            else {
                pane_preview_additional.getChildren().clear();
                pane_preview_additional.add(btn_additional_previous, 0, 0);
            }
        }
    }

    public void nextPageAdditionnal() {
        if (page_additionnal < number_page_additionnal - 1) {
            page_additionnal++;
            list_additional.getChildren().clear();
            list_additional.add(pane_additionnals[page_additionnal], 0, 0);

            pane_preview_additional.getChildren().clear();
            pane_preview_additional.add(btn_additional_previous, 0, 0);

            if (page_additionnal == (number_page_additionnal - 1))
                pane_next_additional.getChildren().clear();
            else {
                pane_next_additional.getChildren().clear();
                pane_next_additional.add(btn_additional_next, 0, 0);
            }
        }
    }

    private void showAdditionnal(List<GridPane> items, double height_pane, double width_button) {
        double height_additionnals = getHeight_additionnals();
        double max_lines = (int) Math.round(height_additionnals / height_pane);

        int buttons_of_line = (int) (getWidth_additionnals() / width_button);
        buttons_of_line = buttons_of_line > MAX_COLUMN_ADDITIONNAL ? MAX_COLUMN_ADDITIONNAL : buttons_of_line;

        number_page_additionnal = (int) Math.ceil((items.size() / (max_lines * buttons_of_line)));
        pane_additionnals = new GridPane[number_page_additionnal];

        // create panes
        for (int i = 0; i < number_page_additionnal; i++) {
            pane_additionnals[i] = new GridPane();
            pane_additionnals[i].setVgap(5);
            pane_additionnals[i].setHgap(5);
            pane_additionnals[i].setAlignment(Pos.CENTER);
            pane_additionnals[i].getStyleClass().add("bg-white");
        }

        int index_additionnal = 0;
        int column_additionnal = 0;
        int row_additionnal = 0;
        // place the items on the pages
        for (GridPane paneItem : items) {
            pane_additionnals[index_additionnal].add(paneItem, column_additionnal, row_additionnal);

            if (column_additionnal < buttons_of_line - 1) column_additionnal++;
            else if (row_additionnal < max_lines - 1) {
                row_additionnal++;
                column_additionnal = 0;
            } else {
                index_additionnal++;
                row_additionnal = 0;
                column_additionnal = 0;
            }
        }

        scroll_additional.getChildren().clear();
        list_additional.getChildren().clear();

        if (number_page_additionnal > 0) {
            page_additionnal = 0;

            list_additional.add(pane_additionnals[page_additionnal], 0, 0);

            if (number_page_additionnal <= 1)
                scroll_additional.add(list_additional, 0, 0);
            else {
                pane_preview_additional.getChildren().clear();
                pane_next_additional.getChildren().clear();
                pane_next_additional.add(btn_additional_next, 0, 0);

                pane_preview_additional.getChildren().clear();

                scroll_additional.add(pane_preview_additional, 0, 0);
                scroll_additional.add(list_additional, 0, 1);
                scroll_additional.add(pane_next_additional, 0, 2);
            }
        }
    }

    public void lastPageGroupe() {
        System.out.println("++++++ indexAllG lastPageGroupe : " + indexAllG);
        System.out.println("++++++ pageGO lastPageGroupe : " + pageGO);
        System.out.println("++++++ rowSupported lastPageGroupe : " + rowSupported);
        if (pageGO > 0) {
            pageGO--;

            try {
                loadFirst(firstElementOfPage.get(pageGO));
            } catch (BasicException exception) {
                LogToFile.log("sever", exception.getMessage(), exception);
            }

            list_goptions.getChildren().clear();
            list_goptions.add(panesGO[pageGO], 0, 0);
            indexAllG = rowSupported * pageGO;

            pane_next_goption.getChildren().clear();
            pane_next_goption.add(btn_goption_next, 0, 0);

            if (pageGO == 0) pane_previous_goption.getChildren().clear();
            else {
                pane_previous_goption.getChildren().clear();
                pane_previous_goption.add(btn_goption_previous, 0, 0);
            }
        }
    }

    private double getWidth_goptions() {
        return AppVarUtils.getScreenDimension().getWidth() - 100;
    }

}
