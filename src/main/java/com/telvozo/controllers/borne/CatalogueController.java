/*
 * Runs the ordering screen in JavaFX. It shows categories and products as paged grids of buttons,
 * takes the customer through a product's ingredient, option-group and dish steps, and writes the
 * result as lines into the shared ticket AppLocal.ticketBorne. Most state lives in fields that one
 * step fills and the next reads: chooseProduct, chooseAdditionnal or showUpdate load the
 * ingredients, options and plats; loadAll builds the numbered group bar; nextOption and
 * previousOption then move indexAllG through it until addProduct_Options or validateUpdate commits
 * the working lists. After the catalog, nextStep offers additional products as dessert lines, and
 * validOrder swaps in the summary scene. Images are cached per id in soft-reference maps, and
 * their measured sizes decide button sizes and how many buttons fit on each page.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.components.CatalogCatagory;
import com.telvozo.dao.DataLogicItems;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.events.CustomCatalogCategories;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.LogToFile;

import java.awt.Color;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;
import com.telvozo.pos.ticket.TaxInfo;
import java.io.File;
import java.io.InputStream;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import org.apache.commons.io.FileUtils;
import com.telvozo.format.Formats;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import java.io.IOException;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

/**
 * All widget work happens on the JavaFX thread; the one background task, the catalog refresh
 * timer, hands its work to that thread through Platform.runLater before it touches any node.
 */
public class CatalogueController {


    @FXML
    GridPane main_pane;
    @FXML
    Label label_type_order;
    @FXML
    Label label_total_order;
    @FXML
    ListView listCategories;
    @FXML
    FlowPane button_products;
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
    GridPane pane_grid_option;
    @FXML
    GridPane additionnal_pane;
    @FXML
    Button btn_valid_additional;
    @FXML
    FlowPane button_additional;
    @FXML
    Label qtt;

    @FXML
    FlowPane detail_line;
    @FXML
    ImageView pic;
    @FXML
    ImageView pic_additional;
    @FXML
    Label name_line_product;
    @FXML
    ImageView pic_line;
    @FXML
    Label name_product;
    @FXML
    GridPane pane_name_product;
    @FXML
    FlowPane button_products_panier;
    @FXML
    GridPane pane_line;
    @FXML
    GridPane info_product;
    @FXML
    GridPane center_pane;
    @FXML
    Label price_product;
    @FXML
    Label options_product;
    @FXML
    GridPane first_pane;

    @FXML
    GridPane pane_info_order;

    @FXML
    Label title_dessert;
    @FXML
    Button btn_delete;

    @FXML
    Button btn_finish;

    @FXML
    Button btn_update;

    @FXML
    Button btn_cancel;

    @FXML
    Button btn_cancel_option;

    @FXML
    Button btn_retour;

    @FXML
    ScrollPane scroll_products_panier;
    @FXML
    ScrollPane scroll_detail_line;

    @FXML
    GridPane first_page_product;

    @FXML
    GridPane first_page_catalog;

    @FXML
    Label label_recette;

    @FXML
    GridPane pane_body_catalog;

    @FXML
    GridPane pane_scroll_categories;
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
    GridPane pane_scroll_product;
    @FXML
    GridPane list_products;
    @FXML
    Button btn_products_previous;
    @FXML
    Button btn_products_next;

    @FXML
    Button btn_previous_pane;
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
    GridPane pane_groupe_option;

    @FXML
    GridPane pic_catalog_pane;

    @FXML
    GridPane catalog_left_pane;

    @FXML
    Label label_pic;

    @FXML
    GridPane catalog_right_pane;

    @FXML
    Label name_category;

    @FXML
    GridPane pane_back;

    @FXML
    GridPane second_pane_back;

    @FXML
    GridPane pic_additionnal_pane;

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
    GridPane pane_groupe_option_1;
    @FXML
    GridPane pane_next_goption;
    @FXML
    Button btn_goption_next;
    @FXML
    Button btn_cancel_product;

    @FXML
    Label pic_product;

    @FXML
    GridPane pane_cancel_product;

    @FXML
    GridPane top_pane_product;

    @FXML
    GridPane pane_header_catalog;

    /**
     * Height in pixels of the header picture after setImageLogo scales it. It stays 0 when no
     * advertising photo or file is found, and getNewPosition adds it to its result.
     */
    private double height_header;
    /**
     * Type of the group shown first on the option screen: "ingredients", "options" or "plats".
     * loadAll sets it and keeps the old value when a product has none of the three.
     */
    private String firstElement;

    private JRootApp m_App;
    private Scene scene;
    private List<ProductInfoExt> momentProducts;
    private List<CategoryInfo> momentCategories;
    /**
     * Running estimate of the detail list's content height. The loadXxxLine helpers add to it, and
     * showDetailLine compares it with the visible area to choose the list width.
     */
    private double heightDetailLineReal;
    private TicketLineInfo currentLine;
    private List<CatalogCatagory> listItemsCategories;
    private ObservableList observableListCategories;
    private DataLogicSales dlSales;
    private DataLogicItems dlItems;
    private List<CategoryInfo> categories;
    /**
     * Maps a page index of the group bar to the type of the first group button on that page.
     * nextPageGroupe and lastPageGroupe read it to open that group when the page changes.
     */
    private HashMap<Integer, String> firstElementOfPage;
    /**
     * Maps a page index to the option group placed first on that page. loadFirst reads it, and
     * isFirst_GOptions uses it to draw the white left border.
     */
    private HashMap<Integer, SupplementProduct> firstGOptions;
    /**
     * Maps a group index (position in the step bar) to its option group, so nextOption and
     * previousOption can load the group at indexAllG.
     */
    private HashMap<Integer, SupplementProduct> groupeOption;
    /**
     * Maps a group index to its dish group (plat), filled by loadAll and read when indexAllG
     * reaches a "plats" entry.
     */
    private HashMap<Integer, CarteOrderInfo> groupePlat;
    private HashMap<Integer, CarteOrderInfo> firstPlat;
    /**
     * Maps an option group id to its button in the step bar. selectButton and deselectBtnOption
     * use it for highlighting, and selectGroupeOption reads the button's stored index.
     */
    private HashMap<Integer, Button> goButtons;
    /**
     * Maps an option group id to the page of the step bar that holds its button, so
     * selectGroupeOption can show the right page when validation jumps back to a group.
     */
    private HashMap<Integer, Integer> options_pages;
    /**
     * Maps a plat id to its button in the step bar, used for highlighting and for widening the
     * buttons to the widest image.
     */
    private HashMap<Integer, Button> platButtons;
    /**
     * Maps each group index to "ingredients", "options" or "plats". Indexes run from 0 without
     * gaps in step-bar order, so size() - 1 is the last step.
     */
    private HashMap<Integer, String> allGroupe;
    /**
     * Index into allGroupe of the group whose items are shown. It moves through nextOption,
     * previousOption, the page methods and direct clicks on group buttons.
     */
    private int indexAllG;
    /**
     * The single step-bar button that stands for all ingredients of the product. It is rebuilt by
     * addIngredients only when the product has ingredients, so it can still refer to the button of
     * an earlier product.
     */
    private Button btnGIngredient;

    /**
     * Product being configured or edited. Set by chooseProduct, showDetailLine and
     * chooseAdditionnal, and reset to null once a line is committed or the choice is cancelled.
     * getProductPrice falls back to currentLine when it is null.
     */
    private ProductInfoExt productCurrent;
    /**
     * Additional products the customer has picked on the additional screen. existAdditionnal
     * searches it, and valider turns entries without a dessert line into ticket lines.
     */
    private List<ProductInfoExt> listChoiceAdditionnals;
    private List<ProductInfoExt> itemsAdditionnals;
    /**
     * Working list of chosen option items for the product on screen. loadPanier and the
     * choose/cancel methods replace it with new lists, so committed lines keep their own list
     * objects.
     */
    private List<OptionItemOrder> listChoiceSupplement;
    /**
     * Remaining free option credits for the current product, starting from the product's
     * option_free. chooseOption spends one per free pick, deselecting a free pick gives it back,
     * and showUpdate subtracts the credits an existing line already uses.
     */
    private int optionFree;

    /**
     * Maps a chosen option item id to its on-screen button, so chooseOption can restyle an evicted
     * choice and calculFreeAfterDelete can relabel a choice that became free.
     */
    private HashMap<Integer, Button> buttonOptions;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<SupplementProduct> options;
    private List<CarteOrderInfo> plats;

    private List<ProductTicket> listProducts;
    private List<SupplementItemInfo> ingredients;
    private CategoryInfo currentCategory;
    /**
     * Page of the step bar that is shown; indexes panesGO.
     */
    private int pageGO;
    /**
     * Next group index to hand out while loadAll builds the step bar; it becomes the key in
     * allGroupe, groupeOption and groupePlat.
     */
    private int indexGroupe;
    private int indexHelp;
    /**
     * Number of group buttons per page of the step bar, computed in loadAll; the page and index
     * formulas in nextOption, previousOption and nextPageGroupe divide by or multiply with it.
     */
    private int rowSupported;
    private int indexPane;
    /**
     * Where the option screen was opened from: "catalog" or "additional". addProduct_Options reads
     * it to decide whether the line is a normal line or a dessert line and which screen follows.
     */
    private String source_product;


    private int numberPage;
    private Timer timer;
    private TimerTask task;
    private List<PhotoDispaly> listPhoto;
    private int x;
    private double heightPub;
    private double widthPub;
    /**
     * True while an existing ticket line is being viewed or edited through showDetailLine, which
     * makes nextOption commit through validateUpdate and makes cancelLine return to the detail
     * view.
     */
    private boolean update;


    /**
     * Column of the next button in the step-bar page being filled; it wraps to 0 when it reaches
     * rowSupported.
     */
    private int rowGO = 0;
    /**
     * Page of the step bar being filled while loadAll places buttons.
     */
    private int indexGO = 0;

    private FilerUtils m_FilerUtils = null;

    private static final int SCALE_FACTOR = 6;
    /**
     * Property key under which each step-bar button stores its group index, so its click handler
     * can set indexAllG.
     */
    private final String DATA_KEY_INDEX = "KEY_INDEX";

    private String color_hex;
    private String color_light_hex;
    private Color color_light;

    /**
     * Next number to print in a step badge. loadAll resets it to 1, and each placed group
     * increments it.
     */
    private int step = 1;

    /**
     * Soft-reference image caches keyed by id, so the garbage collector may free images under
     * memory pressure. After that, get() returns null and callers load the file again.
     */
    private HashMap<Integer, SoftReference> refOptions;
    private HashMap<Integer, SoftReference> refProducts;
    private HashMap<Integer, SoftReference> refPlats;
    private HashMap<Integer, SoftReference> refGOptions;
    private HashMap<Integer, SoftReference> refAddtionals;

    private Label labelText;

    /**
     * Sizes in pixels of the images just placed, filled by the addImage helpers and read through
     * grand_height to resize a whole grid of buttons to its largest image.
     */
    private List<Double> image_option_heights;
    private List<Double> image_goption_heights;
    private List<Double> image_products_height;
    private List<Double> image_additionnal_height;
    private List<Double> image_plats_height;
    private List<Double> image_option_width;
    private List<Double> image_goption_width;
    private List<Double> image_products_width;
    private List<Double> image_additionnal_width;
    private List<Double> image_plats_width;
    private List<Double> image_categories_height;
    private List<Double> image_categories_width;

    private List<Button> buttonItems;
    private List<Button> buttonPlats;

    /**
     * Number of pages in the step bar, ceil(groups / rowSupported).
     */
    private int numberPageGO;

    /**
     * One GridPane per step-bar page; list_goptions shows the one at pageGO.
     */
    private GridPane[] panesGO;

    private GridPane[] pane_products;
    private GridPane[] pane_categories;

    private List<Button> buttons_products;
    private List<Button> buttons_categories;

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
    private List<GridPane> paneAdditionnals;

    /**
     * Grid limits for option and ingredient items. initialize sets them by orientation, and
     * loadItemOption overwrites them on non-horizontal screens based on the item count, which also
     * changes the layout that loadItemIngredient uses afterwards.
     */
    private int MAX_LINE_OPTION;
    private int MAX_COLUMN_OPTION;

    private int MAX_LINE_PRODUCT;
    private int MAX_COLUMN_PRODUCT;

    private int MAX_LINE_ADDITIONNAL;
    private int MAX_COLUMN_ADDITIONNAL;

    private int MAX_LINE_CATEGORY;
    private int MAX_COLUMN_CATEGORY;

    private boolean display_time_enabled;
    /**
     * Static, so the timer is shared by every instance; a new initialize cancels the previous
     * timer before scheduling its own.
     */
    private static Timer m_timer_catalog;
    /**
     * Refresh period in milliseconds for the product reload; 60000 ms is one minute.
     */
    private final int TIMER_INTERVAL_CATALOG = 60000;

    /**
     * True when the "lateral.bar" property is "yes". It only has an effect when type_borne is not
     * "horizontal", where categories sit in a side list and products fill 75% of the width.
     */
    private boolean lateral_bar;
    private boolean hide_name_product;
    private boolean hide_name_category;

    /**
     * Advertising photos fetched at startup; only the first one is used, as the header picture.
     */
    private List<PhotoDispaly> photosPub;

    /**
     * Mark drawn over an ingredient button when the customer removes that ingredient.
     */
    private Image image_ingredient_selected;

    /**
     * When true, the ingredient step comes before the option groups in the step bar and is the
     * step shown first.
     */
    private boolean ingredient_first;

    /**
     * Must be called after FXML injection. The order matters: dlSales is fetched before
     * setImageLogo, which reads advertising photos through it, and setImageLogo runs before
     * getNewPosition, which adds the measured header height.
     */
    public void initialize(JRootApp app, Scene scene) throws BasicException, URISyntaxException {

        m_App = app;
        // Each flag is true only when its property equals "yes" exactly; a missing property or any
        // other value, such as "YES", leaves it false.
        ingredient_first = m_App.getProperties().getProperty("first.ingredient") != null && "yes".equals(m_App.getProperties().getProperty("first.ingredient"));

        lateral_bar = m_App.getProperties().getProperty("lateral.bar") != null && "yes".equals(m_App.getProperties().getProperty("lateral.bar"));
        hide_name_product = m_App.getProperties().getProperty("hide.name.products") != null && "yes".equals(m_App.getProperties().getProperty("hide.name.products"));
        hide_name_category = m_App.getProperties().getProperty("hide.name.categories") != null && "yes".equals(m_App.getProperties().getProperty("hide.name.categories"));
        // Grid sizes by orientation. Horizontal: options 2x6, products 2x4, additional 2x3,
        // categories 2x4. Otherwise: options 4x5, products 3x3, or 3x2 with the lateral bar,
        // additional 3x3, categories 3x3.
        MAX_LINE_OPTION = AppLocal.type_borne.equals("horizontal") ? 2 : 4;
        MAX_COLUMN_OPTION = AppLocal.type_borne.equals("horizontal") ? 6 : 5;

        MAX_LINE_PRODUCT = AppLocal.type_borne.equals("horizontal") ? 2 : 3;
        // With the lateral bar on a non-horizontal screen, products get only 75% of the width, so
        // the column count drops to 2.
        MAX_COLUMN_PRODUCT = lateral_bar && !AppLocal.type_borne.equals("horizontal") ? 2 : AppLocal.type_borne.equals("horizontal") ? 4 : 3;

        MAX_LINE_ADDITIONNAL = AppLocal.type_borne.equals("horizontal") ? 2 : 3;
        MAX_COLUMN_ADDITIONNAL = 3;

        MAX_LINE_CATEGORY = AppLocal.type_borne.equals("horizontal") ? 2 : 3;
        MAX_COLUMN_CATEGORY = AppLocal.type_borne.equals("horizontal") ? 4 : 3;

        // The four arrow images are decoded at 40x30 pixels without keeping the ratio or
        // smoothing, which matches the small navigation buttons.
        Image imageNext = new Image(getClass().getResource("/com/telvozo/images/btn_next.png").toURI().toString(), 40, 30, false, false);
        Image imagebPrevious = new Image(getClass().getResource("/com/telvozo/images/btn_previous.png").toURI().toString(), 40, 30, false, false);
        Image imageRight = new Image(getClass().getResource("/com/telvozo/images/btn_right.png").toURI().toString(), 40, 30, false, false);
        Image imageLeft = new Image(getClass().getResource("/com/telvozo/images/btn_left.png").toURI().toString(), 40, 30, false, false);

        Image imageBack = new Image(getClass().getResourceAsStream("/com/telvozo/images/go_back_xhdpi.png"));
        Image imageTrash = new Image(getClass().getResourceAsStream("/com/telvozo/images/trash.png"));

        // Kept in a field because selectButtonIngredient puts it on each removed ingredient.
        image_ingredient_selected = new Image(getClass().getResourceAsStream("/com/telvozo/images/ingredient_selected.png"));

        btn_previous_pane.setGraphic(new ImageView(imageBack));
        btn_cancel_product.setGraphic(new ImageView(imageTrash));
        btn_products_next.setGraphic(new ImageView(imageNext));
        btn_products_previous.setGraphic(new ImageView(imagebPrevious));
        btn_categories_next.setGraphic(new ImageView(imageNext));
        btn_categories_previous.setGraphic(new ImageView(imagebPrevious));
        btn_item_previous.setGraphic(new ImageView(imagebPrevious));
        btn_item_next.setGraphic(new ImageView(imageNext));
        btn_additional_previous.setGraphic(new ImageView(imagebPrevious));
        btn_additional_next.setGraphic(new ImageView(imageNext));
        btn_goption_previous.setGraphic(new ImageView(imageLeft));
        btn_goption_next.setGraphic(new ImageView(imageRight));
        buttons_products = new ArrayList<>();
        buttons_categories = new ArrayList<>();

        // Lateral layout: the category ListView sits in column 0 and the product pager in column 1
        // at 75% of the screen width. The back button is hidden because the categories stay
        // visible, and the product pager's top area keeps only the right-aligned previous slot.
        if (lateral_bar && !AppLocal.type_borne.equals("horizontal")) {

            pane_body_catalog.getChildren().clear();
            pane_scroll_product.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() * 0.75);
            pane_body_catalog.add(listCategories, 0, 0);
            pane_body_catalog.add(pane_scroll_product, 1, 0);
            top_pane_product.getChildren().clear();
            top_pane_product.add(pane_preview_product, 0, 0);
            top_pane_product.setAlignment(Pos.CENTER_RIGHT);
            pane_preview_product.setAlignment(Pos.CENTER_RIGHT);
            pane_next_products.setAlignment(Pos.CENTER_RIGHT);
            btn_previous_pane.setVisible(false);
            pane_preview_product.getChildren().clear();
        } else {

            // Default layout: the body starts with the full-width category pager, and loadProducts
            // swaps the product pager into the same cell when a category is chosen.
            pane_body_catalog.getChildren().clear();
            pane_scroll_categories.setPrefWidth(AppVarUtils.getScreenDimension().getWidth());
            pane_scroll_product.setPrefWidth(AppVarUtils.getScreenDimension().getWidth());
            pane_body_catalog.add(pane_scroll_categories, 0, 0);
            pane_preview_product.setAlignment(Pos.CENTER);
            pane_next_products.setAlignment(Pos.CENTER);

        }

        // The image caches and size lists start empty on each initialize; the caches then fill
        // lazily as images are first shown.
        refOptions = new HashMap<>();
        refProducts = new HashMap<>();
        refPlats = new HashMap<>();
        refGOptions = new HashMap<>();
        refAddtionals = new HashMap<>();

        image_option_heights = new ArrayList<>();
        image_plats_height = new ArrayList<>();
        image_goption_heights = new ArrayList<>();
        image_products_height = new ArrayList<>();
        image_additionnal_height = new ArrayList<>();
        image_option_width = new ArrayList<>();
        image_plats_width = new ArrayList<>();
        image_goption_width = new ArrayList<>();
        image_products_width = new ArrayList<>();
        image_additionnal_width = new ArrayList<>();
        image_categories_height = new ArrayList<>();
        image_categories_width = new ArrayList<>();

        buttonItems = new ArrayList<>();
        buttonPlats = new ArrayList<>();

        paneAdditionnals = new ArrayList<>();

        // Brand colours as hex strings, spliced into the inline CSS of buttons, headers and labels
        // below.
        color_hex = ColorUtils.getColor(AppLocal.color_borne);
        color_light_hex = ColorUtils.getColor(AppLocal.color_light_borne);

        catalog_pane.setVgap(0);
        catalog_pane.setHgap(0);
        catalog_pane.setAlignment(Pos.TOP_CENTER);

        // Only the background of these panes and buttons is set inline, so the sizes and fonts
        // from the stylesheet stay in effect.
        pic_additionnal_pane.setStyle("-fx-background-color: " + color_hex + ";");

        btn_products_next.setStyle("-fx-background-color: " + color_hex + ";");
        btn_products_previous.setStyle("-fx-background-color: " + color_hex + ";");
        btn_categories_next.setStyle("-fx-background-color: " + color_hex + ";");
        btn_categories_previous.setStyle("-fx-background-color: " + color_hex + ";");
        btn_previous_pane.setStyle("-fx-background-color: " + color_hex + ";");
        btn_item_next.setStyle("-fx-background-color: " + color_hex + ";");
        btn_item_previous.setStyle("-fx-background-color: " + color_hex + ";");
        btn_additional_next.setStyle("-fx-background-color: " + color_hex + ";");
        btn_additional_previous.setStyle("-fx-background-color: " + color_hex + ";");
        btn_goption_next.setStyle("-fx-background-color: " + color_hex + ";");
        btn_goption_previous.setStyle("-fx-background-color: " + color_hex + ";");

        pane_header_catalog.setStyle("-fx-background-color: " + color_hex + ";");
        pane_info_order.setStyle("-fx-background-color: " + color_hex + ";");
        label_recette.setStyle("-fx-background-color: " + color_hex + ";");
        name_product.setStyle("-fx-background-color: " + color_hex + ";");
        pane_name_product.setStyle("-fx-background-color: " + color_hex + ";");
        price_product.setStyle("-fx-text-fill: " + color_hex + ";");
        options_product.setStyle("-fx-text-fill: white ; -fx-background-color: " + color_light_hex + ";");
        options_product.setWrapText(true);
        btn_delete.setStyle("-fx-border-color: " + color_hex + "; -fx-text-fill: " + color_hex + ";");
        btn_update.setStyle("-fx-border-color: " + color_hex + "; -fx-text-fill: " + color_hex + ";");
        btn_cancel.setStyle("-fx-border-color: " + color_hex + "; -fx-text-fill: " + color_hex + ";");
        btn_cancel_option.setStyle("-fx-border-color: " + color_hex + "; -fx-text-fill: " + color_hex + ";");
        btn_retour.setStyle("-fx-border-color: " + color_hex + "; -fx-text-fill: " + color_hex + ";");
        scroll_products_panier.setStyle("-fx-border-color: " + color_hex + ";");
        pane_cancel_product.setStyle("-fx-background-color: " + color_hex + ";");
        btn_cancel_product.setStyle("-fx-background-color: " + color_hex + ";");

        firstGOptions = new HashMap<>();
        groupeOption = new HashMap<>();
        groupePlat = new HashMap<>();
        firstElementOfPage = new HashMap<>();
        firstPlat = new HashMap<>();
        goButtons = new HashMap<>();
        options_pages = new HashMap<>();
        allGroupe = new HashMap<>();
        platButtons = new HashMap<>();

        // FilerUtils resolves relative image paths such as "images/products/..." into files on
        // disk.
        m_FilerUtils = FilerUtils.getInstance();
        heightPub = AppVarUtils.getScreenDimension().getHeight() * 0.15;
        widthPub = AppVarUtils.getScreenDimension().getWidth();

        this.scene = scene;
        // The data access objects are looked up from the application by class name; DataLogicSales
        // is then given the items DAO that it uses for item queries.
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        dlItems = (DataLogicItems) m_App.getBean("com.telvozo.dao.DataLogicItems");
        dlSales.setDlItems(dlItems);
        buttonOptions = new HashMap<>();
        // Reads the first advertising photo and measures its height into height_header, which
        // getNewPosition needs a few lines below.
        setImageLogo();
        // Puts the catalog pane into main_pane before any category or product content is built.
        showCatalog();
        productCurrent = null;
        observableListCategories = FXCollections.observableArrayList();
        listItemsCategories = new ArrayList<CatalogCatagory>();
        listChoiceSupplement = new ArrayList();
        listChoiceIngredient = new ArrayList();
        listChoiceAdditionnals = new ArrayList();
        itemsAdditionnals = new ArrayList();
        // Top-level categories, kept in a field because both loadCategories variants build their
        // buttons from it.
        categories = dlSales.getParentCategories(true);
        // Shared position value: the header height plus 30% of the screen height, i.e. the middle
        // of the 60% catalog band below the header.
        AppLocal.new_position_category = getNewPosition();
        // Each cell of the category list is drawn by CustomCatalogCategories, which receives the
        // list's own items, i.e. the CatalogCatagory objects built in loadCategories_Vertical.
        listCategories.setCellFactory(new Callback<ListView<CatalogCatagory>, ListCell<CatalogCatagory>>() {
            @Override
            public CustomCatalogCategories call(ListView<CatalogCatagory> listView) {
                return new CustomCatalogCategories(listCategories.getItems());
            }
        });

        // The periodic product reload only runs when the "display.time" property is "yes".
        display_time_enabled = m_App.getProperties().getProperty("display.time") != null && "yes".equals(m_App.getProperties().getProperty("display.time"));
        if (m_timer_catalog != null) m_timer_catalog.cancel();
        m_timer_catalog = new Timer();
        // The first run happens at once (delay 0) and then every TIMER_INTERVAL_CATALOG ms on the
        // Timer's background thread.
        if(display_time_enabled){
            // periodically reload the products of the current category
            m_timer_catalog.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Nodes may only be changed on the JavaFX thread, so the reload is handed to
                    // Platform.runLater instead of running on the Timer thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {

                                // Nothing reloads while no category is open, e.g. on the category
                                // pager or on the option screen after showCatalog cleared it.
                                if(currentCategory != null)
                                {
                                    try {

                                        List<ProductInfoExt> products = dlSales.getProductCatalogBorne(currentCategory.getID());
                                        // loadProducts resets page_product to 0, so the page is
                                        // saved first and restored by calling nextPageProduct that
                                        // many times. Example: on page 2, two calls return there.
                                        // If the new list has fewer pages, nextPageProduct stops
                                        // at the last one.
                                        int page = page_product;
                                        loadProducts(currentCategory.getSub_categories(), products);
                                        for (int i = 0; i < page; i++) nextPageProduct();
                                    } catch (BasicException ex) {
                                        LogToFile.log("sever", ex.getMessage(), ex);
                                    }

                                }
                        }
                    });
                }
            }, 0, TIMER_INTERVAL_CATALOG);
        }

        // Builds the category view for the chosen layout and then writes the order type and total
        // into the header.
        loadCategories();
        loadInfoOrder();
        // With the lateral bar, the product area would otherwise be empty until a category is
        // clicked, so it starts with the "moment" categories and products.
        if (lateral_bar && !AppLocal.type_borne.equals("horizontal")) {
            momentProducts = dlSales.getMomentProducts();
            momentCategories = dlSales.getMomentCategories();
            loadMomentProduct();
        }

    }

	/**
	 * Picks the category layout that matches the layout set up in initialize. The horizontal pager
	 * hides the back button because the categories themselves are on screen.
	 */
	public void loadCategories() {
		if (lateral_bar && !AppLocal.type_borne.equals("horizontal")) {
			loadCategories_Vertical();
		} else {
			btn_previous_pane.setVisible(false);
			loadCategories_Horizontal();
		}
	}

	/**
	 * Rebuilds one CatalogCatagory per top-level category for the side ListView and clears
	 * currentCategory, so the periodic reload does nothing until a category is clicked again.
	 */
	public void loadCategories_Vertical() {
		if (listCategories.getItems().isEmpty())
			listCategories.getItems().clear();
		if (!listItemsCategories.isEmpty())
			listItemsCategories.clear();
		if (!observableListCategories.isEmpty())
			observableListCategories.clear();
		int index = 0;
		currentCategory = null;
		for (CategoryInfo category : categories) {
			CatalogCatagory componentLine = new CatalogCatagory(category, index, hide_name_category);
			// A click only opens the category when the last mouse release was not judged a drag,
			// so scrolling the list with a finger does not open a category.
			componentLine.getButton().setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					if (AppLocal.click_list_category) {
						try {
							// All other entries lose their highlight first, so only the clicked
							// category keeps the coloured border.
							deselectAllCategories();
							componentLine.getButton().setStyle("-fx-background-color: #ffffff; -fx-text-fill: #000000; -fx-border-width: 2; -fx-border-color: " + color_hex + " " + color_hex + " " + color_hex + " " + color_hex + ";");
							loadProductOfCategory(componentLine.getCategory());
							// Both flags are reset after a real click, so the next gesture starts
							// from a clean state.
							AppLocal.event_drag = false;
							AppLocal.event_action = false;
						} catch (Exception ex) {
							LogToFile.log("sever", ex.getMessage(), ex);
						}
					}
				}

			});
			componentLine.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Marks that the button fired; the release handler combines this with the drag
                    // trace to tell a drag from a tap.
                    AppLocal.event_action = true;
                }

            });
            componentLine.getButton().setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // More than four entries in AppLocal.step_drag together with a fired action
                    // count as a drag, which suppresses the click. Any other combination allows
                    // it. The trace is cleared after each release, so each gesture is judged on
                    // its own.
                    boolean drag = false;
                    if (AppLocal.step_drag.size() > 4) drag = true;
                    if (AppLocal.event_action && drag) {
                        AppLocal.click_list_category = false;
                    } else {
                        AppLocal.click_list_category = true;
                    }
                    AppLocal.event_action = false;
                    AppLocal.step_drag.clear();
                }

            });
			listItemsCategories.add(componentLine);
			index++;
		}
		// setAll replaces the whole content in one change, and the ListView is pointed at that
		// list again.
		observableListCategories.setAll(listItemsCategories);
		listCategories.setItems(observableListCategories);
	}

	/**
	 * Builds one button per top-level category, sizes them from their images, and splits them into
	 * pages of up to MAX_LINE_CATEGORY rows by MAX_COLUMN_CATEGORY columns.
	 */
	public void loadCategories_Horizontal() {
		buttons_categories.clear();
		// Starting size of a grid cell. Example on a 1920x1080 horizontal screen: 1920/4 = 480
		// wide and 1080*0.6/2 = 324 high.
		double width_category = getWidth_Category() / MAX_COLUMN_CATEGORY;
		double height_category = getHeight_Category() / MAX_LINE_CATEGORY;
		image_categories_height.clear();
		image_categories_width.clear();
		for (CategoryInfo category : categories) {
			Button btnCategory = new Button();
			btnCategory.setPrefWidth(width_category);
			btnCategory.setPrefHeight(height_category);
			btnCategory.setStyle("-fx-background-color: #ffffff; -fx-text-fill: #000000;");
			//set image
			try {
				// addImageCategory records the image bounds into the category size lists.
				// Categories without an image file show only their name and add nothing, which is
				// why the lists can be empty below.
				addImageCategory(btnCategory, category, false);
			} catch (Exception ex) {
				LogToFile.log("sever", ex.getMessage(), ex);
			}
			btnCategory.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					try {
						loadProductOfCategory(category);
					} catch (Exception ex) {
						LogToFile.log("sever", ex.getMessage(), ex);
					}
				}
			});
			buttons_categories.add(btnCategory);
		}
		double width_button = width_category;
		double height_button = height_category;
		if (AppLocal.type_borne != null) {
			if (AppLocal.type_borne.equals("horizontal")) {
				if (image_categories_width.size() > 0) {
					// Horizontal: every button takes the width of the widest image, but never less
					// than a full column, getMinWidthCategory(). Example: images 300 and 420 wide
					// on 1920 pixels give max(420, 480) = 480.
					width_button = grand_height(image_categories_width);
					width_button = width_button < getMinWidthCategory() ? getMinWidthCategory() : width_button;
					//change the width of buttons
					for (Button buttonItem : buttons_categories) {
						buttonItem.setPrefWidth(width_button);
					}
				}
			} else {
				if (image_categories_height.size() > 0) {
					height_button = grand_height(image_categories_height);
					// Vertical: the image row takes 75% of the button height in addImageCategory,
					// so dividing the tallest image by 0.75 gives a button that fits it. Example:
					// 240 / 0.75 = 320, raised to the minimum 1920*0.6/3 = 384 on a 1080x1920
					// screen.
					height_button = height_button / 0.75;
					height_button = height_button < getMinHeightCategory() ? getMinHeightCategory() : height_button;
					//change the height of buttons
					for (Button buttonItem : buttons_categories) {
						buttonItem.setPrefHeight(height_button);
					}
				}
			}
		}

		//Division of Categories in Panels
		double height_categories = getHeight_Category();
		// Page size: how many buttons fit across, capped at the column limit, times how many rows
		// fit. Example: (int)(1920/480) = 4 columns and round(648/324) = 2 rows hold 8 per page,
		// so 10 categories give ceil(10/8) = 2 pages. max_lines is a double, so the division is
		// not truncated.
		int buttons_of_line = (int) (getWidth_Category() / width_button);
		buttons_of_line = buttons_of_line > MAX_COLUMN_CATEGORY ? MAX_COLUMN_CATEGORY : buttons_of_line; //column categories
		double max_lines = (int) Math.round ((height_categories / height_button));
		number_pages_categories = (int) Math.ceil(buttons_categories.size() / (max_lines * buttons_of_line));
		pane_categories = new GridPane[number_pages_categories];
		for (int i = 0; i < number_pages_categories; i++) {
			pane_categories[i] = new GridPane();
			pane_categories[i].setVgap(2);
			pane_categories[i].setHgap(2);
			pane_categories[i].setAlignment(Pos.CENTER);
			pane_categories[i].getStyleClass().add("bg-white");
		}
		// Fills each page row by row: the column advances until the row is full, then the row
		// advances, and after the last row the next page starts at (0, 0).
		int index_category = 0;
		int column_category = 0;
		int row_category = 0;
		for (Button buttonItem : buttons_categories) {
			pane_categories[index_category].add(buttonItem, column_category, row_category) ;
			if (column_category < (buttons_of_line - 1)) {
				column_category++;
			} else {
				if (row_category < max_lines - 1) {
					row_category++;
					column_category = 0;
				} else {
					index_category++;
					row_category = 0;
					column_category = 0;
				}
			}
		}

		// No categories gives 0 pages, so the pager stays empty. One page shows the grid alone.
		// Several pages add an empty previous slot above and the next button below; the page
		// methods then swap the arrows in and out.
		pane_scroll_categories.getChildren().clear();
		list_categories.getChildren().clear();
		if (number_pages_categories > 0) {
			page_categories = 0;
			list_categories.add(pane_categories[page_categories], 0, 0);
			if (number_pages_categories <= 1) {
				pane_scroll_categories.add(list_categories, 0, 0);
			} else {
				pane_preview_categories.getChildren().clear();
				pane_next_categories.getChildren().clear();
				pane_next_categories.add(btn_categories_next, 0, 0);
				pane_scroll_categories.add(pane_preview_categories, 0, 0);
				pane_scroll_categories.add(list_categories, 0, 1);
				pane_scroll_categories.add(pane_next_categories, 0, 2);
			}
		}
	}

	/**
	 * Remembers the category for the periodic reload and the header, then shows its sub-categories
	 * followed by its products in the product pager.
	 */
	public void loadProductOfCategory(CategoryInfo category) throws BasicException {
		currentCategory = category;
		name_category.setText(category.getName());
		List<ProductInfoExt> products = dlSales.getProductCatalogBorne(category.getID());
		loadProducts(category.getSub_categories(), products);
	}

	/**
	 * Builds the product pager from sub-category buttons followed by product buttons, with the
	 * same sizing and paging rules as the category pager. It resets page_product to 0, which the
	 * timer relies on when it restores the page.
	 */
	public void loadProducts(List<CategoryInfo> sub_categories, List<ProductInfoExt> products) throws BasicException {
		//without the lateral bar, show the products pane and the back button
		if (!lateral_bar || AppLocal.type_borne.equals("horizontal")) {
			pane_body_catalog.getChildren().clear();
			pane_body_catalog.add(pane_scroll_product, 0, 0);
			btn_previous_pane.setVisible(true);
		}

		buttons_products.clear();
		double width_product = getWidth_Product() / MAX_COLUMN_PRODUCT;
		double height_product = getHeight_Product() / MAX_LINE_PRODUCT;
		image_products_height.clear();
		image_products_width.clear();
		//Sub Categories&Products
		if (sub_categories != null) {
			for (CategoryInfo sub_category : sub_categories) {
				Button btnSubCategory = new Button();
				btnSubCategory.setPrefWidth(width_product);
				btnSubCategory.setPrefHeight(height_product);
				btnSubCategory.setStyle("-fx-background-color: #ffffff;");
				try {
					// With sub_category true, the image sizes go into the product size lists, so
					// sub-category images take part in sizing the product grid they sit in.
					addImageCategory(btnSubCategory, sub_category, true);
				} catch (Exception ex) {
					LogToFile.log("sever", ex.getMessage(), ex);
				}
				btnSubCategory.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						try {
							loadProductOfCategory(sub_category);
						} catch (Exception ex) {
							LogToFile.log("sever", ex.getMessage(), ex);
						}
					}
				});
				buttons_products.add(btnSubCategory);
			}
		}
		for (ProductInfoExt product : products) {
			Button btnProdcut = new Button();
			btnProdcut.setPrefWidth(width_product);
			btnProdcut.setPrefHeight(height_product);
			// Sold-out products are still listed, but their button is disabled, so they cannot be
			// chosen.
			if (product.isSold_out()) btnProdcut.setDisable(true);
			btnProdcut.setStyle("-fx-background-color: #ffffff;");
			try {
				addImageProduct(btnProdcut, product);
			} catch (Exception ex) {
				LogToFile.log("sever", ex.getMessage(), ex);
			}
			btnProdcut.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					try {
						chooseProduct(product);
					} catch (Exception ex) {
						LogToFile.log("sever", ex.getMessage(), ex);
					}
				}
			});
			buttons_products.add(btnProdcut);
		}
		double width_button = width_product;
		double height_button = height_product;
		if (AppLocal.type_borne != null) {
			if (AppLocal.type_borne.equals("horizontal")) {
				if (image_products_width.size() > 0) {
					width_button = grand_height(image_products_width);
					width_button = width_button < getMinWidthProduct() ? getMinWidthProduct() : width_button;
					//change the width of buttons
					for (Button buttonItem : buttons_products) {
						buttonItem.setPrefWidth(width_button);
					}
				}
			} else {
				if (image_products_height.size() > 0) {
					height_button = grand_height(image_products_height);
					// The divisor 0.75 matches the image share of a product without a description.
					// Example: tallest image 270 gives 360, raised to the minimum
					// getMinHeightProduct() when smaller.
					height_button = height_button / 0.75;
					height_button = height_button < getMinHeightProduct() ? getMinHeightProduct() : height_button;
					//change the height of buttons
					for (Button buttonItem : buttons_products) {
						buttonItem.setPrefHeight(height_button);
					}
				}
			}
		}

		//Division of products in Panels
		double height_products = getHeight_Product();
		// Example on a 1080x1920 screen without the lateral bar: cells are 1080/3 = 360 wide and
		// 1152/3 = 384 high, so 3 columns and round(1152/384) = 3 rows give 9 per page, and 14
		// buttons need ceil(14/9) = 2 pages.
		int buttons_of_line = (int) (getWidth_Product() / width_button);
		buttons_of_line = buttons_of_line > MAX_COLUMN_PRODUCT ? MAX_COLUMN_PRODUCT : buttons_of_line; //column products
		double max_lines = (int) Math.round((height_products / height_button));
		number_pages_products = (int) Math.ceil(buttons_products.size() / (max_lines * buttons_of_line));
		pane_products = new GridPane[number_pages_products];
		for (int i = 0; i < number_pages_products; i++) {
			pane_products[i] = new GridPane();
			pane_products[i].setVgap(2);
			pane_products[i].setHgap(2);
			pane_products[i].setAlignment(Pos.CENTER);
			pane_products[i].getStyleClass().add("bg-white");
		}
		int index_product = 0;
		int column_product = 0;
		int row_product = 0;
		for (Button buttonItem : buttons_products) {
			pane_products[index_product].add(buttonItem, column_product, row_product);
			if (column_product < (buttons_of_line - 1)) {
				column_product++;
			} else {
				if (row_product < max_lines - 1) {
					row_product++;
					column_product = 0;
				} else {
					index_product++;
					row_product = 0;
					column_product = 0;
				}
			}
		}

		list_products.getChildren().clear();
		// With no buttons there are 0 pages: the grid stays empty and the navigation slots keep
		// whatever they held before.
		if (number_pages_products > 0) {
			page_product = 0;
			list_products.add(pane_products[page_product], 0, 0);
			// A single page needs no arrows; with several, only "next" is shown because page 0 is
			// displayed.
			if (number_pages_products <= 1) {
				pane_next_products.getChildren().clear();
				pane_preview_product.getChildren().clear();
			} else {
				pane_preview_product.getChildren().clear();
				pane_next_products.getChildren().clear();
				pane_next_products.add(btn_products_next, 0, 0);
			}
		}

	
	}
	
	/**
	 * Entry point when a product button is pressed. It resets the working choices, loads the
	 * product's ingredients, option groups and dishes, and either opens the step screen or adds
	 * the product straight to the ticket.
	 */
	public void chooseProduct(ProductInfoExt product) throws BasicException, URISyntaxException {
		productCurrent = product ;
		//Option choice
		listChoiceSupplement = new ArrayList<>();
		listChoiceIngredient = new ArrayList<>();
		buttonOptions = new HashMap<>();
		listProducts = new ArrayList<>();
		ingredients = dlSales.getIngredientsByProductsPop(product.getID());
		options = dlSales.getSupplementsByProduct(product.getID(), true);
		plats = dlSales.getCartesByItem(product.getID());
		if (product != null)
		optionFree = product.getOption_free();
		// Any ingredient, option group or dish means the customer has choices to make, so the step
		// screen opens with source "catalog" and the line is written later by addProduct_Options.
		if (ingredients.size() > 0 || options.size() > 0 || plats.size() > 0) {
			showNameProduct(productCurrent);
			showGridOption("catalog");

		} else {
			//check if item exists
			int index = existProduct();
			if (index == -1) {
				addTicketLine(product,  product.getM_dPriceSell(), listChoiceSupplement, listChoiceIngredient, listProducts, false);
			} else {
				//increment item
				AppLocal.ticketBorne.getLine(index).setMultiply(AppLocal.ticketBorne.getLine(index).getMultiply() + 1);
			}
			loadPanier();
		}
		
	}


	/**
	 * Header texts: the order type of the shared ticket and its formatted total.
	 */
	public void loadInfoOrder() {
		label_type_order.setText("Ma commande  : " +  AppLocal.ticketBorne.getType());
		label_total_order.setText("Total : " + AppLocal.ticketBorne.printTotal());
	}

	/**
	 * Creates a quantity-1 ticket line at the given unit price, with the product's tax and copies
	 * of nothing: the lists passed in become the line's lists. Dessert lines carry id_dessert so
	 * the additional screen can find them again; each line also gets a picture for the detail
	 * view.
	 */
	private void addTicketLine(ProductInfoExt product, double price, List<OptionItemOrder> listChoiceSupplement, List<ItemOrderInfo> listChoiceIngredient, List<ProductTicket> listproducts, boolean dessert) throws BasicException {
		// The tax comes from the product's tax category; its rate is passed as a separate argument
		// as well.
		TaxInfo tax = dlSales.getTaxById(product.getTaxCategoryID());
		TicketLineInfo line = new TicketLineInfo(product, 1, price, tax, listChoiceIngredient, listChoiceSupplement, product.isMenu(), tax.getRate(), listproducts, null, null, 0, null, false, null, null, null);
		// Dessert lines get id_dessert equal to the product id; indice_line_dessert searches for
		// exactly that value, and existProduct skips such lines.
		if (dessert) {
			line.setId_dessert(product.getID());
			// Dessert pictures are cached in refAddtionals and other pictures in refProducts, both
			// keyed by product id, so the same picture object is reused while the garbage
			// collector keeps it.
			if (refAddtionals.containsKey(product.getID()) && refAddtionals.get(product.getID()) != null)
			{
				line.setImage_product((Image)refAddtionals.get(product.getID()).get());
			}
			if (line.getImage_product() == null) {
				File image = null;
				//check if image is copied or the original file
				if (product.getPath() != null) {
					image = m_FilerUtils.getFileFullPath("images/products/"+ product.getPath());
				}
				if (image == null || !image.exists()) {
					try {
						InputStream inputStream = getClass().getResourceAsStream("/com/telvozo/images/product.png");
						// With no product file, the bundled default picture is copied to
						// "targetFile.tmp" in the system temp folder so it can be loaded by URI;
						// each fallback overwrites that same file.
						image = new File(System.getProperty("java.io.tmpdir"), "targetFile.tmp");
						FileUtils.copyInputStreamToFile(inputStream, image);
					} catch (Exception ex) {
						LogToFile.log("sever", ex.getMessage(), ex);
					}
				}
				if (image.exists()) {
					 Image image_additional = new Image(image.toURI().toString());
					line.setImage_product(image_additional);
					if (!refAddtionals.containsKey(product.getID())) {
						refAddtionals.put(product.getID(), new SoftReference<>(image_additional));
					}
					else if (refAddtionals.get(product.getID()) == null) {
						refAddtionals.replace(product.getID(), new SoftReference(image_additional));
					}
				} 
			}
		} else {
			if (refProducts.containsKey(product.getID()) && refProducts.get(product.getID()) != null)
			{
				line.setImage_product((Image)refProducts.get(product.getID()).get());
			}
			if (line.getImage_product() == null) {
				File image = null;
				//check if image is copied or the original file
				if (product.getPath() != null) {
					image = m_FilerUtils.getFileFullPath("images/products/"+ product.getPath());
				}
				if (image == null || !image.exists()) {
					try {
						InputStream inputStream = getClass().getResourceAsStream("/com/telvozo/images/product.png");
						image = new File(System.getProperty("java.io.tmpdir"), "targetFile.tmp");
						FileUtils.copyInputStreamToFile(inputStream, image);
					} catch (Exception ex) {
						LogToFile.log("sever", ex.getMessage(), ex);
					}
				}
				if (image.exists()) {
					Image image_additional = new Image(image.toURI().toString());
					line.setImage_product(image_additional);
					if (!refProducts.containsKey(product.getID())) {
						refProducts.put(product.getID(), new SoftReference<>(image_additional));
					}
					else if (refProducts.get(product.getID()) == null) {
						refProducts.replace(product.getID(), new SoftReference(image_additional));
					}
				} 
			}
		}
		// The line is appended to the shared ticket; callers refresh the basket afterwards with
		// loadPanier.
		AppLocal.ticketBorne.addLine(line);
	}

	/**
	 * Rebuilds the basket strip: one button per ticket line showing name, quantity and value,
	 * which opens the line's detail when pressed. It also replaces the working choice lists with
	 * empty ones, so any unfinished selection is dropped.
	 */
	private void loadPanier() {
		listChoiceSupplement = new ArrayList<>();
		listChoiceIngredient = new ArrayList<>();
		listProducts = new ArrayList<>();
		if (button_products_panier != null && button_products_panier.getChildren() != null)  button_products_panier.getChildren().clear();
		button_products_panier.setVgap(2);
		button_products_panier.setHgap(2);
		double heightLine = button_products_panier.getPrefHeight();
		double widthLine = button_products_panier.getPrefWidth();
		if (AppLocal.ticketBorne != null) {
			// 30 pixels of width are held back as soon as there is at least one line before the
			// sixths are computed.
			if (AppLocal.ticketBorne.getLinesCount() > 0)
				widthLine -= 30;
			for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
				Button btnLine = new Button();
				// Horizontal screens use one row of full-height buttons; other screens fit two
				// rows at half height. Either way a button is one sixth of the usable width minus
				// the 2-pixel gap.
				if(AppLocal.type_borne.equals("horizontal")) {
					btnLine.setPrefHeight(heightLine - 2);
				} else {
					btnLine.setPrefHeight((heightLine / 2) - 2);	
				}
				
				btnLine.setPrefWidth((widthLine / 6) - 2);
				btnLine.getStyleClass().add("btn_empty");
				btnLine.setStyle("-fx-border-color: " + color_hex + "; -fx-text-fill: " + color_hex + ";");
				btnLine.setWrapText(true);
				btnLine.setText(line.getNameProduct() + "\n" + "X" + line.printMultiply() + "\n" + line.printValue());
				btnLine.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						try {
							showDetailLine(line);
						} catch (Exception ex) {
							LogToFile.log("sever", ex.getMessage(), ex);
						}
					}
				});
				button_products_panier.getChildren().add(btnLine);
			}
			// The header total is refreshed together with the strip, since every change to the
			// lines goes through here.
			label_total_order.setText("Total : " + AppLocal.ticketBorne.printTotal());
		
		}
	}

    /**
     * Opens the detail view of an existing ticket line. The working lists become copies of the
     * line's lists, so later edits only reach the line through validateUpdate; the product's
     * current ingredients, options and dishes are reloaded for the "modify" step.
     */
    public void showDetailLine(TicketLineInfo line) throws BasicException {
        update = true;
        currentLine = line;
        listChoiceIngredient = new ArrayList<>(currentLine.getListIngredients());
        listChoiceSupplement = new ArrayList<>(currentLine.getListSupplements());
        listProducts = new ArrayList<>(currentLine.getListProducts());
        printName();

        ProductInfoExt produitLine = dlSales.getProductInfoById(line.getProductID());
        productCurrent = produitLine;
        ingredients = dlSales.getIngredientsByProductsPop(produitLine.getID());
        options = dlSales.getSupplementsByProduct(produitLine.getID(), true);
        plats = dlSales.getCartesByItem(produitLine.getID());

        // old_line true leaves out the trash button, because an existing line is removed through
        // btn_delete instead.
        showFirstPaneProduct(produitLine, true);

        detail_line.getChildren().clear();

        // The estimate starts at 0 and each loadXxxLine helper adds the heights of what it places.
        heightDetailLineReal = 0d;
        // Visible height of the list: 80% of the line pane, then 90% of that, i.e. 72% of its
        // preferred height.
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
        // When the estimated content is taller than the visible area, the list is made 30 pixels
        // narrower (90 instead of 60 subtracted). This runs after the helpers, so it overrides the
        // width they set.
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
        // The modify button only makes sense if the product still has ingredients, option groups
        // or dishes to choose from.
        if (ingredients.size() > 0 || options.size() > 0 || plats.size() > 0) {
            btn_update.setVisible(true);
        } else {
            btn_update.setVisible(false);
        }
        main_pane.getChildren().clear();
        main_pane.add(pane_order, 0, 0);
        pane_detail_product.getChildren().clear();
        pane_detail_product.add(detail_line_pane, 0, 0);
        // The quantity label shows the line's multiplier as formatted by the line itself.
        qtt.setText(line.printMultiply());

    }

    /**
     * Deletes the line shown in the detail view. removeDessert runs first because it needs the
     * line's id_dessert to unselect the matching additional product; the line is then removed from
     * the shared ticket and the basket is rebuilt.
     */
    public void removeLine() {
        update=false;
        removeDessert(currentLine);
        AppLocal.ticketBorne.getLines().remove(currentLine);

        currentLine = null;
        loadPanier();
        showCatalog();
    }

    /**
     * Closes the detail view and writes the unit price back into the line: the product's sell
     * price, or the line's product price when no product is loaded, plus every chosen supplement
     * and dish item. The quantity stays a separate multiplier. currentLine must be set, as
     * showDetailLine does.
     */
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
        currentLine = null;
        loadPanier();
        showCatalog();
    }

    /**
     * Quantity changes apply to the line at once. The price label shows the total, unit price
     * times quantity. Example: 8.50 with a 1.00 supplement at quantity 3 shows 28.50.
     */
    public void increaseQtt() {

        currentLine.setMultiply(currentLine.getMultiply() + 1d);

        price_product.setText(printPrice(getProductPrice()));

        qtt.setText(currentLine.printMultiply());
    }

    /**
     * The quantity cannot go below 1; deleting the line is left to removeLine.
     */
    public void decreaseQtt() {
        if (currentLine.getMultiply() > 1d) {
            currentLine.setMultiply(currentLine.getMultiply() - 1d);
            price_product.setText(printPrice(getProductPrice()));
            qtt.setText(currentLine.printMultiply());
        }
    }

    /**
     * Returns the body to the category pager and clears currentCategory, which also pauses the
     * periodic product reload.
     */
    public void loadPaneCategories() {
        currentCategory = null;
        name_category.setText("");
        pane_body_catalog.getChildren().clear();
        pane_body_catalog.add(pane_scroll_categories, 0, 0);
        btn_previous_pane.setVisible(false);
    }

    /**
     * Shows the catalog pane. Without the lateral bar it also goes back to the category pager;
     * with it, the open category and its products stay and only the header name is refreshed.
     */
    public void showCatalog() {
        main_pane.getChildren().clear();
        main_pane.add(catalog_pane, 0, 0);
        if (!lateral_bar || AppLocal.type_borne.equals("horizontal")) {
            currentCategory = null;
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

    /**
     * Fills the product header of the step screen; printName writes the current selection summary,
     * and the trash button is shown because this is a new product.
     */
    public void showNameProduct(ProductInfoExt product) {
        printName();
        showFirstPaneProduct(product, false);
    }

    public void showNameLine(ProductInfoExt produitLine) throws BasicException {
        showFirstPaneProduct(produitLine, false);
        price_product.setText(produitLine.printPriceSell());
        printName();
    }

    /**
     * Builds the step bar for the current product, records where the screen was opened from, and
     * swaps options_pane into the order pane.
     */
    private void showGridOption(String source) throws BasicException, URISyntaxException {
        source_product = source;
        loadAll(ingredients, options, plats);
        indexPane = 0;
        main_pane.getChildren().clear();
        main_pane.add(pane_order, 0, 0);
        pane_detail_product.getChildren().clear();
        pane_detail_product.add(options_pane, 0, 0);
    }


    /**
     * Toggles an ingredient as removed: the first press adds it to listChoiceIngredient and shows
     * the "selected" mark, the second press removes it again.
     */
    public void chooseIngredient(SupplementItemInfo ingredient, Button btnIngredient) {
        //// si cet ingrédient n'est pas encore sélectionné
        if (existIngredient(ingredient) == -1) {
            listChoiceIngredient.add(new ItemOrderInfo(-1, -1, ingredient.getiD(), ingredient.getName(),
                    null, null, -1, ingredient.getRef_web(), ingredient.getAlias_kitchen()));

            selectButtonIngredient(btnIngredient);
        } else {
            //// si cet ingrédient est déjà sélectionné
            deselectButtonIngredient(btnIngredient);
            // The index is looked up again after the button is restyled; it points at the last
            // entry with this ingredient id.
            listChoiceIngredient.remove(existIngredient(ingredient));
        }
        printName();
    }


    /**
     * Toggles one option item of a group while keeping the group's maximum and the product's free
     * credits. Selecting into a full group first drops that group's latest pick, a free credit
     * makes a priced pick cost 0, and a pick that fills the group moves on to the next step.
     */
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
            // The button is registered under the item id so a later eviction or free-credit change
            // can find it.
            buttonOptions.put(optionItem.getiD(), btnOption);
            boolean free = false;
            // A credit is only spent on a priced item of a group marked free_able. The entry is
            // stored with price 0 and a nonzero free count, which deselection checks. Example: 2
            // credits and three priced picks make the first two free and charge the third.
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

            // Buttons with an image keep their text in a separate Label stored under "label";
            // plain buttons carry the text themselves. A free pick shows only the upper-case name,
            // without a price.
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

            // Filling the group to its maximum moves straight to the next step, so single-choice
            // groups advance on one tap.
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
                listChoiceSupplement.remove(existOption(optionItem));
                try {
                    calculFreeAfterDelete();
                } catch (Exception e) {
                    LogToFile.log("sever", e.getMessage(), e);
                }
            } else {
                //// si cette option est n'est pas une option gratuite
                listChoiceSupplement.remove(existOption(optionItem));
            }
            buttonOptions.remove(optionItem.getiD());
            // The button text is restored with the price on a second line, as addImage first built
            // it; items priced 0 keep their text as it is.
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
        // Both the summary line and the price label are refreshed after every toggle.
        printName();
        price_product.setText(printPrice(getProductPrice()));
    }

    /**
     * Builds the text summary under the product name. First come the main product's removed
     * ingredients and options (entries whose product id is -1), then each chosen dish followed by
     * the ingredients and options that match its carte id, product id and index_carte.
     */
    private void printName() {
        String infoProduct = "";

        for (ItemOrderInfo ingredient : listChoiceIngredient) {
            if (ingredient.getIdProduct() == -1) {
                infoProduct += "Sans " + ingredient.getNameSupplement() + " ";
            }
        }
        for (OptionItemOrder option : listChoiceSupplement) {
            if (option.getIdProduct() == -1) {
                // An option with numberOption n appears n times. Its first number_free copies are
                // shown without a price, so a pick with two copies and one free copy reads "-X
                // -X+price".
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
                        // For dish entries only a positive price is shown, and free copies are not
                        // taken into account here.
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

    /**
     * Hands remaining free credits to priced picks of free-able groups, in list order, after a
     * free pick was removed. Each such pick is set to price 0 with a free count of 1, and its
     * button label loses the price.
     */
    private void calculFreeAfterDelete() throws BasicException {
        if (optionFree > 0) {
            for (int i = 0; i < listChoiceSupplement.size(); i++) {

                if (optionFree > 0 && isFree(listChoiceSupplement.get(i)) && listChoiceSupplement.get(i).getNumber_free() == 0
                        && listChoiceSupplement.get(i).getPrice() > 0d) {
                    // The entry is replaced by its clone before the price and free count change,
                    // so the change lands on the clone and not on an object that a ticket line's
                    // list may still hold.
                    listChoiceSupplement.set(i, (OptionItemOrder) listChoiceSupplement.get(i).clone());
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

    /**
     * Finds the group that owns the supplement by loading each option group's items from the
     * database, and returns that group's free_able flag; false when no group contains it. This
     * costs one query per group per call.
     */
    private boolean isFree(OptionItemOrder supplement) throws BasicException {
        for (SupplementProduct option : options) {
            List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItem(option.getiD());
            for (SupplementItemInfo supplementTmp : optionsItem) {
                if (supplement.getSupplement() == supplementTmp.getiD()) {
                    return option.isFree_able();
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the last entry in listChoiceIngredient with the ingredient's id, or -1
     * when it was not removed.
     */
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

    /**
     * Returns the index of the last chosen entry with this option item id, or -1. chooseOption
     * uses -1 to mean "not chosen yet".
     */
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

    /**
     * Moves to the next step. When the current step is the last one on its page, it turns the
     * page. Otherwise it checks the current option group's minimum and maximum, warns on a breach
     * and loads the next step. From the last step it checks every group and commits the product or
     * the line.
     */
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
            // Only option groups with has_options carry limits; the count sums numberOption of
            // every pick whose database record belongs to this group.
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
            // A breach shows a notice for 1.5 seconds, but the index still advances below, so the
            // limits are enforced for good only on the final step.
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
            // indexAllG is below the last index here, so allGroupe has an entry for the
            // incremented value.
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
            // Final step: every limited group is checked. option_error keeps the last failing
            // group in options order, which is where the customer is sent back.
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
            // update decides whether the choices go back into an existing line (validateUpdate) or
            // become a new line (addProduct_Options).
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
                // After the notice, the failing group's items are loaded and the step bar jumps to
                // its page, with indexAllG set to its index.
                if (option_error != null) {
                    loadItemOption(option_error);
                    selectGroupeOption(option_error.getiD());
                }


            }

        }

    }

    /**
     * Commits the configured product. From the catalog it merges with an identical line or adds a
     * new one at sell price plus supplements and dish items, then returns to the catalog. From the
     * additional screen it adds a dessert line and returns there.
     */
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
                // The working lists are copied, so the new line owns its lists even though the
                // same field objects would otherwise be passed on.
                List<OptionItemOrder> listSupplement = new ArrayList<>();
                List<ItemOrderInfo> listIngredient = new ArrayList<>();
                List<ProductTicket> listPlat = new ArrayList<>();
                listSupplement.addAll(listChoiceSupplement);
                listIngredient.addAll(listChoiceIngredient);
                listPlat.addAll(listProducts);
                addTicketLine(productCurrent, price, listSupplement, listIngredient, listPlat, false);
            } else {
                // An identical line already exists, so its quantity goes up by one; the unit price
                // of that line is left as it was.
                AppLocal.ticketBorne.getLine(index).setMultiply(AppLocal.ticketBorne.getLine(index).getMultiply() + 1.0);
            }
            loadPanier();
            productCurrent = null;
            showCatalog();
        } else {
            // No merge is tried for additional products; each configured dessert becomes its own
            // line.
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

    /**
     * Next button of the catalog. It does nothing while the ticket is empty; otherwise it shows
     * the additional products when there are any, or goes straight to the summary.
     */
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

    /**
     * Opens the summary screen in a new full-screen scene with both stylesheets. showCatalog runs
     * first, so the catalog is reset behind it. The summary controller receives the application
     * and this controller's scene.
     */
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

    /**
     * The button text depends on whether any additional product has been picked, so it is
     * refreshed after every pick or removal.
     */
    private void renameBtnAdditional() {
        if (listChoiceAdditionnals.isEmpty()) {
            btn_valid_additional.setText("Non merci");
        } else {
            btn_valid_additional.setText("Valider");
        }
    }

    /**
     * Builds one tile per additional product: a picture button (70% of the height), a name label
     * (15%) and a footer with minus, quantity and plus (15%). Selected tiles show the footer,
     * unselected ones only picture and name. The tiles are then resized and paged.
     */
    public void loadAdditionnals() throws BasicException {
        paneAdditionnals.clear();
        // Example on a 1080x1920 screen: usable width 1080 - 4 - 15 = 1061 gives about 353.7 per
        // tile, and 1920*0.75*0.9/3 = 432 in height.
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

            // The price badge is 20% of the tile width and 20% of the picture height;
            // addImageAdditional lays it over the picture.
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

            // If the ticket already holds a dessert line for this product, the quantity label
            // starts from that line's multiplier.
            if (indice_line_dessert(product.getID()) != -1) {
                TicketLineInfo line = AppLocal.ticketBorne.getLine(indice_line_dessert(product.getID()));
                labelQtt.setText(line.printMultiply());
            }

            /**
             * *****************************************
             * add prop name Label et maagePore to pane grid ajout
             */
            try {
                // addImageAdditional puts button, name and footer into the tile and stores them
                // under "button", "name", "footer" and "price". The code below rebuilds the tile
                // from those properties.
                addImageAdditional(product, btnProdcut, paneProduct, priceProduct, pane_footer);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }

            // The tile's children are cleared and added again from the stored properties, so the
            // footer only appears for products that are already picked.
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
        // Horizontal: every tile takes the widest picture width. Vertical: the tallest picture
        // divided by 0.7 (the picture share), used only when it exceeds the minimum height;
        // otherwise the minimum is passed on, which equals the tiles' starting height, so the
        // paging matches their real size.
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

        // The final tile size goes to showAdditionnal, which works out how many tiles fit per
        // page.
        showAdditionnal(paneAdditionnals, height_pane, width_button);
    }

    /**
     * Toggles an additional product. Picking it adds a dessert line at once when it has no
     * choices, or opens the step screen with source "additional" so addProduct_Options adds the
     * line later. Unpicking removes it from the picks and deletes its dessert line.
     */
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
            // The product becomes the one being configured, with fresh working lists and free
            // credits, just as chooseProduct does for catalog products.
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

            // removeLine_dessert deletes the first ticket line whose id_dessert matches this
            // product and rebuilds the basket.
            removeLine_dessert(product);
            paneProduct.getChildren().clear();
            paneProduct.add((Button) paneProduct.getProperties().get("button"), 0, 0);
            paneProduct.add(((Label) paneProduct.getProperties().get("name")), 0, 1);

        }

        // The basket and the button text are refreshed for both directions of the toggle.
        loadPanier();
        renameBtnAdditional();

    }

    /**
     * Plus button of a tile. On an unpicked product it acts like a first tap; on a picked one it
     * raises the dessert line's quantity by one. When the pick has no dessert line yet, nothing
     * changes.
     */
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

    /**
     * Minus button of a tile. At quantity 1 it unpicks the product and deletes its line; above 1
     * it lowers the quantity. Unpicked products or picks without a line are left alone.
     */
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

    /**
     * Returns the index of the last picked additional product with this id, or -1.
     */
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

    /**
     * Confirms the additional screen. Every pick that still has no dessert line, e.g. one whose
     * step screen was left, is added at plain sell price with no choices, and then the summary
     * opens.
     */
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

    //Selection d'un plat s'il n'est pas déjà sélectionné ou déselection d'un plat dans le cas d'un changement plat
   
    public void chooseItem(ProductInfoExt item, CarteOrderInfo plat, GridPane paneItemPlat, Button btnItem, Label nameProduct) {
        // Not yet chosen: the button is highlighted and a quantity-1 ProductTicket is added with
        // the dish's id, name, index_carte and reference, and the item's price, printer and
        // picture path. Chosen: it is restyled and removed again.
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

    /**
     * An item counts as chosen only for the same dish and the same index_carte, so one product can
     * be picked separately in two dishes. The last matching index or -1 is returned.
     */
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
        // Header for the removed ingredients: 40 pixels for the title and 50 per ingredient are
        // added to the height estimate. Ingredient buttons are a fifth of the list width minus 7,
        // so about five fit in a row.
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
        // For each option group of the product, in database order, collects the line's picks with
        // that group id and shows them under the group name, four buttons per row. Groups without
        // a pick are skipped.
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
                // The size list is shared with addImage and cleared per group, so each group's
                // buttons are sized from their own pictures.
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
                // On non-horizontal screens each button becomes the tallest picture divided by
                // 0.7, the picture's share in addImageUpdate, and its height is added to the
                // estimate.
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
        // Same layout for dishes: each dish of the product with items on this line gets a title
        // and one button per chosen item, four per row. 40 pixels per title and 100 per item are
        // added to the estimate.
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
        // The working lists become the line's lists. showDetailLine then copies them into new
        // working lists, so later edits do not reach the line again until the next commit.
        currentLine.setListIngredients(listChoiceIngredient);
        currentLine.setListProducts(listProducts);
        currentLine.setListSupplements(listChoiceSupplement);
        showDetailLine(currentLine);
    }

    //Bouton modifier qui ouvre la page de modification 
    public void showUpdate() {
        // Modify button of the detail view. Free credits are recomputed as the product's
        // option_free minus those used by the line's main-product picks. Example: 2 credits and
        // one free pick leave 1. The step screen then opens with source "catalog", and update is
        // still true.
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
        // Resets the catalog behind and swaps in the cancel-order screen, built the same way as
        // the summary screen in validOrder.
        showCatalog();
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/cancelOrder_page.fxml"));
            Parent rootNode = loader.load();
            CancelOrderBornecontroller controller = loader.getController();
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
        // Cancel on the step screen. While editing a line, the choices are dropped and the detail
        // view is rebuilt from the line. Otherwise the basket is refreshed and the screen returns
        // to the catalog with no product loaded.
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
        // Returns the index of the first non-dessert line for productCurrent whose ingredients,
        // options (including numberOption) and dish items match the working lists pair for pair,
        // or -1. Matches are counted across both lists and have to equal both list sizes.
        // productCurrent must be set.
        int exist = 0;
        int index = -1;
        int j = 0;
        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {

            if (productCurrent.getID() == line.getProductID() && line.getId_dessert() == -1) {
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

                int samePlat = 0;
                for (ProductTicket platTicket : line.getListProducts()) {
                    for (ProductTicket platNew : listProducts) {
                        if (platNew.getIdCarte() == platTicket.getIdCarte() && platTicket.getIdProduct() == platNew.getIdProduct() && platTicket.getIndex_carte() == platNew.getIndex_carte()) {
                            samePlat++;
                        }
                    }
                }

                if (sameOption == line.getListSupplements().size() && sameOption == listChoiceSupplement.size()
                        && sameIngredient == line.getListIngredients().size() && sameIngredient == listChoiceIngredient.size()
                        && samePlat == line.getListProducts().size() && samePlat == listProducts.size()) {
                    exist = 1;
                } else {
                
                    exist = 0;
                }
        
            }
            // The extra size checks repeat part of the test above; a line is taken only when both
            // its ingredient and option counts equal the working lists.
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
        // Fills the product pager with the moment categories and products loaded in initialize,
        // through the same builder as a normal category.
        loadProducts(momentCategories, momentProducts);
    }

  
    /**
     * Builds the content of an option or ingredient button. Ingredients are labelled "Sans " plus
     * the name; options show the name and, for a nonzero price, the price on a second line. With a
     * picture, the picture takes 70% of the height and the label 30%; without one, the label fills
     * the button.
     */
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
        // The picture is fitted to 80% of the picture row's height on horizontal screens, or to
        // 80% of the button width otherwise, keeping its ratio.
        double heightImage = btnOption.getPrefHeight() * 0.7 * 0.8;
        double widthImage = btnOption.getPrefWidth() * 0.8;

        GridPane paneName = new GridPane();
        paneName.setPrefHeight(btnOption.getPrefHeight());
        paneName.setPrefWidth(btnOption.getPrefWidth());

        Label labelName = null;
       
        File image = null;
        // Check if the image for this option is stored in the soft reference map.

        Image image_option = null;

        // The cache is keyed by option item id, the same key addImageUpdate uses through
        // getSupplement, so both screens share pictures.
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
            final ImageView imageView = new ImageView();
            imageView.setImage(image_option);
            if (AppLocal.type_borne.equals("horizontal")) {
                imageView.setFitHeight(heightImage);
            } else {
                imageView.setFitWidth(widthImage);
            }

            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);
            labelName = new Label(nameOption);
            labelName.getStyleClass().add("padding-1");
            labelName.setAlignment(Pos.CENTER);
            labelName.setWrapText(true);
            Label labelImage = new Label();
            labelImage.setAlignment(Pos.CENTER);
            labelImage.setGraphic(imageView);
            labelName.setPrefHeight(paneName.getPrefHeight() * 0.3);
            labelName.setPrefWidth(paneName.getPrefWidth());
            labelImage.setPrefHeight(paneName.getPrefHeight() * 0.7);
            labelImage.setPrefWidth(paneName.getPrefWidth());
            paneName.add(labelImage, 0, 0);
            paneName.add(labelName, 0, 1);
            // "image" and "label" let loadItemOption resize the parts and let chooseOption and the
            // select helpers rewrite or restyle the text.
            btnOption.getProperties().put("image", labelImage);
            // The scaled bounds are recorded for sizing. Example: a 400x300 picture fitted to
            // width 200 records 200x150; loadItemOption then resizes all buttons to the largest
            // one.
            image_option_heights.add(imageView.getBoundsInLocal().getHeight());
            image_option_width.add(imageView.getBoundsInLocal().getWidth());
            existImage = true;
            btnOption.getProperties().put("label", labelName);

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
        // Ingredient buttons wrap the content in a StackPane with an empty ImageView on top,
        // stored under "image_select_ingredient", which selectButtonIngredient fills to mark a
        // removed ingredient.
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

    /**
     * Builds a dish item button: the picture fitted to 80% of the width over a two-line label with
     * name and price (price only when above 0). Without a picture file the text goes straight onto
     * the button. Only the picture height is recorded.
     */
    private void addImagePlat(Button btnItem, ProductInfoExt item) {
        String nameItem = item.getName().toUpperCase();
        if (item.getPriceSell() > 0) {
            nameItem += "\n" + Formats.CURRENCY.formatValue(item.getPriceSell());
        }

        boolean existImage = false;
        double heightImage = btnItem.getPrefHeight() * 0.7 * 0.8;
        double widthImage = btnItem.getPrefWidth() * 0.8;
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
            final ImageView imageView = new ImageView();
            imageView.setImage(image_plat);
            imageView.setFitWidth(widthImage);
            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);
            GridPane paneName = new GridPane();
            paneName.setPrefHeight(btnItem.getPrefHeight());
            paneName.setPrefWidth(btnItem.getPrefWidth());
            Label labelName = new Label(nameItem);
            labelName.getStyleClass().add("padding-1");
            labelName.setAlignment(Pos.CENTER);
            labelName.setWrapText(true);
            Label labelImage = new Label();
            labelImage.setAlignment(Pos.CENTER);
            labelImage.setGraphic(imageView);
            labelName.setPrefHeight(paneName.getPrefHeight() * 0.3);
            labelName.setPrefWidth(paneName.getPrefWidth());
            labelImage.setPrefHeight(paneName.getPrefHeight() * 0.7);
            labelImage.setPrefWidth(paneName.getPrefWidth());
            paneName.add(labelImage, 0, 0);
            paneName.add(labelName, 0, 1);
            btnItem.setGraphic(paneName);
            image_plats_height.add(imageView.getBoundsInLocal().getHeight());
            existImage = true;

        }
        if (!existImage) {
            btnItem.setText(nameItem);
        }

    }

   /**
    * Builds a step-bar button for an option group: a numbered badge (20% of the height), then the
    * picture (60%) and the name (20%). Without a picture only badge and name (30%) are shown. The
    * badge label is stored under "step" so selectButton and deselectButton can recolour it.
    */
   private void addImageGOption(Button btnGOption, SupplementProduct option, int step){
        boolean existImage = false;
       double heightImage = btnGOption.getPrefHeight() * 0.6 * 0.8 ;
       double widthImage = btnGOption.getPrefWidth() * 0.8 ;
       GridPane paneName = new GridPane();
       paneName.setAlignment(Pos.CENTER);
       paneName.setPrefHeight(btnGOption.getPrefHeight());
       paneName.setPrefWidth(btnGOption.getPrefWidth());
       
       //label of Steps
       GridPane paneStep = new GridPane();
        paneStep.setAlignment(Pos.CENTER);
        Label label_step = new Label();
        label_step.setText(String.valueOf(step));
        label_step.setAlignment(Pos.CENTER);
        label_step.getStyleClass().add("bg_radius_3");
        label_step.getStyleClass().add("border_radius_3");
        paneStep.setPrefHeight(paneName.getPrefHeight() * .2);
        paneStep.setPrefWidth(paneName.getPrefWidth());
        label_step.setPrefHeight(paneStep.getPrefHeight());
        label_step.setPrefWidth(paneStep.getPrefHeight());
        paneStep.add(label_step, 0, 0);
        //****************************************
        Label name_groupe_option = new Label();
        name_groupe_option.setWrapText(true);
        name_groupe_option.setText(option.getName());
        name_groupe_option.setAlignment(Pos.CENTER);
       
       
        // image
        Image image_goption = null;
        File image = null;
            if(refGOptions.containsKey(option.getiD()) && refGOptions.get(option.getiD()) != null ){//reuse the cached image
                image_goption = (Image) refGOptions.get(option.getiD()).get();
            }
           
            if(image_goption == null){// if image is not initialize create it
                if(option.getPath() != null){
                    image = m_FilerUtils.getFileFullPath("images/options/"+option.getPath());
                }
                    if(image != null && image.exists()){
                    
                    image_goption = new Image(image.toURI().toString());

                    if(!refGOptions.containsKey(option.getiD())){
                        
                        refGOptions.put(option.getiD(), new SoftReference<Image>(image_goption));
                    }else if(refGOptions.get(option.getiD()) == null)
                        refGOptions.replace(option.getiD(),new SoftReference(image_goption));
                  
                }
            }
        if(image_goption != null){//check if there is an image of the option group
       
            
        ImageView imageView = new ImageView();
        imageView.setImage(image_goption);
        imageView.setFitHeight(heightImage);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true); // improve image quality when it is resized
        imageView.setCache(true);
        
        Label labelImage = new Label();
        labelImage.setAlignment(Pos.CENTER);
        labelImage.setGraphic(imageView);
        name_groupe_option.setPrefHeight(paneName.getPrefHeight() * .2);
        name_groupe_option.setPrefWidth(paneName.getPrefWidth());
        labelImage.setPrefHeight(paneName.getPrefHeight() * 0.6);
        labelImage.setPrefWidth(paneName.getPrefWidth());
        
        
        paneName.add(paneStep, 0, 0);
        paneName.add(labelImage, 0, 1);
        paneName.add(name_groupe_option, 0, 2);
        
        // Only widths are recorded; loadAll widens every step-bar button when the widest picture
        // exceeds the default 200 pixels.
        image_goption_width.add(imageView.getBoundsInLocal().getWidth());
        existImage = true;
        }else {//no image of the option group
          name_groupe_option.setPrefHeight(paneName.getPrefHeight() * 0.3);
          name_groupe_option.setPrefWidth(paneName.getPrefWidth());
          
          paneName.add(paneStep, 0, 0);
          paneName.add(name_groupe_option, 0, 1);
        }
        btnGOption.getProperties().put("step", label_step);
        btnGOption.setGraphic(paneName);
    }
        
 /**
  * Builds a category or sub-category button: the picture (75% of the height) over the upper-case
  * name (25%), or the picture alone when names are hidden. This method has no cache and reads the
  * file each time. Without a file the button shows the plain name.
  */
 private void addImageCategory(Button button, CategoryInfo category ,boolean sub_category ){
        boolean existImage = false;
        File image = null;
        if(category.getPath() != null)
            image = m_FilerUtils.getFileFullPath("images/catagories/"+category.getPath());
       
        if(image != null && image.exists()){//check if there is an image of category
          GridPane paneName = new GridPane();
          paneName.setPrefHeight(button.getPrefHeight());
          paneName.setPrefWidth(button.getPrefWidth());
        
            
        //Image of the category
       double widthImage = paneName.getPrefWidth() * 0.8 ;//80% of the pane width
       double heightImage = paneName.getPrefHeight() * 0.75 ;//75% of the pane height
            Image image_category = new Image(image.toURI().toString());
            ImageView image_back = new ImageView();
            image_back.setImage(image_category);
             if(AppLocal.type_borne.equals("horizontal"))//type border = horizontal
                    image_back.setFitHeight(heightImage);
                else
            image_back.setFitWidth(widthImage);
            image_back.setPreserveRatio(true);
            image_back.setSmooth(true); // improve image quality when it is resized
            image_back.setCache(true);
           
       //******************************************************************
      
       Label nameCategory = new Label(category.getName().toUpperCase()); // text
       nameCategory.getStyleClass().add("padding-1");// style css
       nameCategory.setAlignment(Pos.CENTER);// alignment text
       nameCategory.setTextAlignment(TextAlignment.CENTER);
       nameCategory.setWrapText(true);// enable multiline text
     
        Label labelImage = new Label();
        labelImage.setAlignment(Pos.CENTER);
        labelImage.setGraphic(image_back);
        nameCategory.setPrefHeight(paneName.getPrefHeight() * .25);
        nameCategory.setPrefWidth(paneName.getPrefWidth());
        labelImage.setPrefHeight(paneName.getPrefHeight() * 0.75);
        labelImage.setPrefWidth(paneName.getPrefWidth());
        
        paneName.add(labelImage, 0, 0);// row add an image
        if(!hide_name_category)
        paneName.add(nameCategory, 0, 1);// row add the texte 
       
        button.setGraphic(paneName);
        existImage = true;
       
        // Sub-category sizes go to the product lists because those buttons sit in the product
        // grid; top-level sizes go to the category lists.
        if(sub_category){
        // save the image size of the sub category
        image_products_height.add(image_back.getBoundsInLocal().getHeight());
        image_products_width.add(image_back.getBoundsInLocal().getWidth());
        }else{
        // save the image size of the category
        image_categories_height.add(image_back.getBoundsInLocal().getHeight());
        image_categories_width.add(image_back.getBoundsInLocal().getWidth());
        }
 
        
        }
        if(!existImage)
            button.setText(category.getName());
    }
     
   
     /**
      * Builds a product button. Shares of the height: with a description, picture 60%, name 15%,
      * description 25% (70% and 30% when names are hidden); without one, picture 75%, or 100% when
      * names are hidden. The price badge is drawn over the bottom-right of the picture.
      */
     private void addImageProduct(Button btnProduct, ProductInfoExt product){
        boolean existImage = false;
       GridPane paneProduct = new GridPane();
       paneProduct.setPrefHeight(btnProduct.getPrefHeight());
       paneProduct.setPrefWidth(btnProduct.getPrefWidth());
       
       double heightImage = 0,heightName = btnProduct.getPrefHeight() * 0.25,heightDescription = 0;
       Label label_description = null;
       if(product.getDescription() != null && !product.getDescription().isEmpty()){
          
       heightImage = hide_name_product? btnProduct.getPrefHeight() * 0.7 : btnProduct.getPrefHeight() * 0.6 ;
       heightName = btnProduct.getPrefHeight() * 0.15 ;
       heightDescription = hide_name_product? btnProduct.getPrefHeight() * 0.3 : btnProduct.getPrefHeight() *.25 ;
       label_description = new Label(product.getDescription());
       label_description.setWrapText(true);
       label_description.setAlignment(Pos.CENTER);
       }else{
      heightImage = hide_name_product? btnProduct.getPrefHeight() : btnProduct.getPrefHeight() * .75 ;
       }
       double widthImage = btnProduct.getPrefWidth() * 0.8 ;//80% of the button width
       
      //Price of Product
       Label priceProduct = new Label(Formats.CURRENCY.formatValue(product.getPriceSell())); 
       if(AppLocal.type_borne.equals("horizontal"))//type border = horizontal
           priceProduct.setStyle("-fx-font-size: 12pt; -fx-text-fill: #ffffff; -fx-border-color: "+color_hex+"; -fx-background-color: "+color_hex+";");
      else
        priceProduct.setStyle("-fx-font-size: 16pt; -fx-text-fill: #ffffff; -fx-border-color: "+color_hex+"; -fx-background-color: "+color_hex+";");
       priceProduct.setAlignment(Pos.CENTER);
     
       // The price badge is 35% of the picture width and 20% of the picture height.
       priceProduct.setPrefWidth(widthImage * 0.35);
       priceProduct.setPrefHeight(heightImage *.2);
       //******************************************************************
      
       Label nameProduct = new Label(product.getName());
       nameProduct.setAlignment(Pos.CENTER);
       nameProduct.setTextAlignment(TextAlignment.CENTER);
       nameProduct.setPrefWidth(paneProduct.getPrefWidth());
       nameProduct.setStyle("-fx-text-fill: #000000;");
        
        
        
       // image
        Image image_product = getImageProduct(product);
        
      
            
            
            if(image_product != null){//check if there is an image of product
       
            
        ImageView imageView = new ImageView();
        imageView.setImage(image_product);
         if(AppLocal.type_borne.equals("horizontal"))//type border = horizontal
            imageView.setFitHeight(heightImage);
        else
        imageView.setFitWidth(widthImage);
 
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true); // improve image quality when it is resized
        imageView.setCache(true);
        
        Label labelImage = new Label();
        labelImage.setAlignment(Pos.CENTER);
        labelImage.setGraphic(imageView);
        labelImage.setPrefHeight(heightImage);
        labelImage.setPrefWidth(btnProduct.getPrefWidth());
        
        nameProduct.setPrefHeight(heightName);
        
        GridPane panePrice = new GridPane();
        panePrice.setPrefWidth(labelImage.getPrefWidth());
        panePrice.setPrefHeight(labelImage.getPrefHeight());
        panePrice.setAlignment(Pos.BOTTOM_CENTER);
        
        GridPane pane_bottom_price = new GridPane();
        pane_bottom_price.setPrefWidth(imageView.getBoundsInLocal().getWidth());
        pane_bottom_price.setPrefHeight(labelImage.getPrefHeight()*.2);
        pane_bottom_price.setAlignment(Pos.BOTTOM_RIGHT);
        
        pane_bottom_price.add(priceProduct, 0, 0);
        panePrice.add(pane_bottom_price, 0, 0);
        
        // The StackPane layers the price grid, aligned bottom-centre and holding a right-aligned
        // strip as wide as the scaled picture, over the picture label.
        StackPane stackPane = new StackPane();
        stackPane.setPrefWidth(labelImage.getPrefWidth());
        stackPane.setPrefHeight(labelImage.getPrefHeight());
        stackPane.getChildren().add(labelImage);//add image 
        stackPane.getChildren().add(panePrice);//add price
        
        
        // j counts rows so that the description lands on row 1 or 2 depending on whether the name
        // row is shown.
        int j = 0;
        paneProduct.add(stackPane, 0, j);// row add an image
        j++;
        if(!hide_name_product){
        paneProduct.add(nameProduct, 0, j);// row add the texte
        j++;
        }
        if(product.getDescription() != null && !product.getDescription().isEmpty()){
            label_description.setPrefHeight(heightDescription);
            label_description.setPrefWidth(btnProduct.getPrefWidth());
            paneProduct.add(label_description, 0, j);  
        }
        
       btnProduct.setGraphic(paneProduct);
       
       
        image_products_height.add(imageView.getBoundsInLocal().getHeight());//calcule of the min height of produits
       image_products_width.add(imageView.getBoundsInLocal().getWidth());
        existImage = true;
        }
        // Without a picture: name 40%, description 50% and price 10% of the height, or name 90%
        // and price 10% when there is no description. The hide-names flag is not used on this
        // path.
        if(!existImage){//if there is no image of product
              paneProduct.setAlignment(Pos.CENTER);
              GridPane panePrice = new GridPane();
              panePrice.setPrefWidth(nameProduct.getPrefWidth());
              panePrice.setPrefHeight(btnProduct.getPrefHeight() * 0.1);
              panePrice.setAlignment(Pos.CENTER);
              panePrice.add(priceProduct, 0, 0);
              
             if(product.getDescription() != null && !product.getDescription().isEmpty()){
              
              nameProduct.setPrefHeight(btnProduct.getPrefHeight() * 0.4);
              
              label_description.setPrefHeight(btnProduct.getPrefHeight() * 0.5);
              label_description.setPrefWidth(btnProduct.getPrefWidth());
              paneProduct.add(nameProduct, 0, 0);
              paneProduct.add(label_description, 0, 1);
              paneProduct.add(panePrice, 0, 2);
              }else{
                  
                   nameProduct.setPrefHeight(btnProduct.getPrefHeight() * 0.9); 
                 paneProduct.add(nameProduct, 0, 0);
                 paneProduct.add(panePrice, 0, 1);
              }
             
            btnProduct.setGraphic(paneProduct);
        }
    }
    
    
    
   /* counts the chosen supplements that belong to the given option group */
     private int sizeOptions(SupplementProduct option) {
        // Loads the group's kiosk items from the database and counts the working picks whose id
        // appears in them. A database error is logged and the count found so far is returned.
        int size = 0;
        try {
            List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItemBorne(option.getiD());
            for (OptionItemOrder optionItem : listChoiceSupplement) {
                for (SupplementItemInfo supplement : optionsItem) {
                    if (optionItem.getSupplement() == supplement.getiD()) {
                    size++;
                    }
                }
            }
        } catch (Exception ex) {
             LogToFile.log("sever",ex.getMessage(),ex);
        }
        
        return size;
    }
    
    /**
     * Shows the items of one option group. The group's button is highlighted and each item becomes
     * a button marked when it is already picked. On non-horizontal screens the grid shape follows
     * the item count, then the buttons are resized to their pictures and paged.
     */
    private void loadItemOption( SupplementProduct option) throws BasicException {
        deselectButton(btnGIngredient);
        deselectBtnOption();
        deselectBtnPlat();
        boolean first_option = isFirst_GOptions(option);
        selectButton(goButtons.get(option.getiD()),first_option);
        buttonItems.clear();
        List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItemBorne(option.getiD());
        int size = optionsItem.size();
        if(!AppLocal.type_borne.equals("horizontal")){
        // Item count to grid: up to 6 gives 2x3, up to 9 gives 3x3, up to 12 gives 3x4, more gives
        // 4x5. The fields are changed, so the minimum sizes and showItems use the new shape.
        if(size <= 6){ MAX_LINE_OPTION = 2; MAX_COLUMN_OPTION = 3;}
        else if ( size <= 9){ MAX_LINE_OPTION = 3; MAX_COLUMN_OPTION = 3;}
        else if ( size <= 12){ MAX_LINE_OPTION = 3; MAX_COLUMN_OPTION = 4;}
        else { MAX_LINE_OPTION = 4; MAX_COLUMN_OPTION = 5;}
        }
        double height_option = getHeight_itemsOptions() / MAX_LINE_OPTION;
        double width_option = AppVarUtils.getScreenDimension().getWidth() / MAX_COLUMN_OPTION;
        image_option_heights.clear();
        image_option_width.clear();
        
        for(SupplementItemInfo optionItem: optionsItem){
            
            Button btnItemOption = new Button();
            btnItemOption.setPrefHeight(height_option);
            btnItemOption.setPrefWidth(width_option);
            btnItemOption.setWrapText(true);//multiline text in button
            try {
                addImage(btnItemOption, optionItem, false);
            } catch (Exception ex) {
                LogToFile.log("sever",ex.getMessage(),ex);
            }
            // Items already picked are highlighted and re-registered in buttonOptions, because
            // these buttons are new objects. A pick stored at price 0 (free) shows only its name.
            if(existOption(optionItem) != -1){
                OptionItemOrder item = listChoiceSupplement.get(existOption(optionItem));
                if(btnItemOption.getProperties().get("label") != null){
                    if(item != null && item.getPrice() == 0){//price == 0 , only the name is shown
                    ((Label)btnItemOption.getProperties().get("label")).setText(optionItem.getName().toUpperCase());
                    }
                   ((Label)btnItemOption.getProperties().get("label")).getStyleClass().add("text-white");
                } else if(item != null && item.getPrice() == 0)//price == 0 , only the name is shown
                    btnItemOption.setText(optionItem.getName().toUpperCase());
                btnItemOption.getStyleClass().add("text-white");
                btnItemOption.setStyle("-fx-background-color: "+color_hex+";");
                buttonOptions.put(optionItem.getiD(), btnItemOption);
            }else{
                btnItemOption.getStyleClass().add("cell_borne");
                if(btnItemOption.getProperties().get("label") != null)
                    ((Label)btnItemOption.getProperties().get("label")).getStyleClass().add("text-black");
            }
            
            btnItemOption.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                 chooseOption(optionItem, btnItemOption, option);
                   
                    
                }
            });
             buttonItems.add(btnItemOption);
            
        }
        
        double height_button = height_option;
        double width_button = width_option;
        if(AppLocal.type_borne != null){
        // Horizontal: the widest picture divided by 0.8 (its share of the width), but at least one
        // column. Example: 240/0.8 = 300 on a 1920 screen with 6 columns stays 320.
        if(AppLocal.type_borne.equals("horizontal")){//horizontal borne: fit the button width to the widest image
                if(image_option_width.size() > 0){
                width_button = grand_height(image_option_width) / 0.8; //0.8 = 80 %
                width_button = width_button < getMinWidthOption()? getMinWidthOption():width_button;
                 for(Button buttonItem: buttonItems){
                    buttonItem.setPrefWidth(width_button);
                     if(buttonItem.getProperties().get("label") != null)
                    ((Label)buttonItem.getProperties().get("label")).setPrefWidth(width_button);
                 if(buttonItem.getProperties().get("image") != null)
                    ((Label)buttonItem.getProperties().get("image")).setPrefWidth(width_button);
                 }
             }
        }else{
            // Vertical: the tallest picture divided by 0.7 (its share of the height), at least one
            // row. The label and picture areas are rescaled to 30% and 70% of the new height.
            if(image_option_heights.size()>0){
                height_button = grand_height(image_option_heights) / 0.7 ;
                height_button = height_button < getMinHeightOption()? getMinHeightOption():height_button;
                for(Button buttonItem: buttonItems){    
                    buttonItem.setPrefHeight(height_button);
                    if(buttonItem.getProperties().get("label") != null){
                      ((Label)buttonItem.getProperties().get("label")).setPrefHeight(buttonItem.getPrefHeight() * 0.3);
                    } 
                    if(buttonItem.getProperties().get("image") != null){
                      ((Label)buttonItem.getProperties().get("image")).setPrefHeight(buttonItem.getPrefHeight() * 0.7);
                    } 
                }
                
            }
        }
        }
        
        showItems(buttonItems, height_button, width_button);
       
    }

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
        // isFirst_Plat decides whether the highlighted button gets a white left border. Items are
        // 80% of the item area high on horizontal screens, half of it otherwise, and a fifth of
        // the screen wide.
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

            // Items already chosen for this dish are highlighted again, since the buttons are
            // rebuilt on each visit.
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
                // The width path reads image_plats_width, which addImagePlat does not fill, so on
                // horizontal screens the default size stays.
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
                // Vertical: the tallest picture divided by 0.7, at least one option row; only the
                // button height changes, the inner panes keep their sizes.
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

    /**
     * Shows all ingredients of the product as toggle buttons, marked when already removed, in the
     * current MAX_LINE_OPTION by MAX_COLUMN_OPTION grid. btnGIngredient must exist; it does
     * whenever the product has ingredients.
     */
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

    /**
     * Price shown on the step and detail screens: the base price (productCurrent's sell price, or
     * else the line's product price) plus every picked supplement and dish item, times the line's
     * quantity when a line is open.
     */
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

    /**
     * Currency formatting of the locale formats used in the rest of the screen.
     */
    private String printPrice(double price) {
        return Formats.CURRENCY.formatValue(price);
    }

    /**
     * Builds the step bar for the current product. It chooses the first step type, lays out one
     * button per option group, one for all ingredients and one per dish across pages, widens
     * buttons to the widest picture, and opens the first step.
     */
    private void loadAll(final List<SupplementItemInfo> ingredients, final List<SupplementProduct> options, List<CarteOrderInfo> plats) throws URISyntaxException, BasicException {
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
        // Buttons per page: ceil((screen width - 100) / 200). Example: 1820/200 = 9.1 gives 10 on
        // a 1920 screen, so 12 steps need ceil(12/10) = 2 pages; 980/200 = 4.9 gives 5 on a 1080
        // screen.
        final int supportedGO = (int) Math.ceil(width_goptions / widthGO);
        numberPageGO = (int) Math.ceil(((double) sizeGO / (double) supportedGO));
        // check if the paning of the list of the bottom of group of options
        // if true we ve get to add the two pane previous and next
        // creation of panes ro groups of options
        panesGO = new GridPane[numberPageGO];
        // With more than one page, 100 pixels are held back for the previous and next arrows
        // beside the list.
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
        // Option groups and the ingredient step are placed in the configured order; dish steps
        // always follow them.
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
            // The index is captured for the click handler and stored on the button; a click sets
            // indexAllG to it so that next and previous continue from the dish.
            final int index = indexGroupe;
            btnPlat.getProperties().put(DATA_KEY_INDEX, index);
            addStepPane(btnPlat, step, plat.getName());
            btnPlat.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    try {
                        loadItemPlat(plat);
                        int index = (int) btnPlat.getProperties().get(DATA_KEY_INDEX);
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

            // A dish that starts a page is recorded as that page's first step, which the page
            // methods open when turning to it.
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
        // Step buttons are only widened when the widest group picture is wider than the default
        // 200 pixels.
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

        // Page 0 is shown and its first step opened, and indexAllG starts at 0, the first index
        // handed out.
        list_goptions.getChildren().clear();
        list_goptions.add(panesGO[pageGO], 0, 0);
        pane_groupe_option_1.getChildren().clear();
        loadFirst(firstElement);
        // the first groupe added is selected by default
        indexAllG = 0;
        disableButton(indexAllG);
        // With several pages the previous slot stays empty and only next is shown; one page shows
        // just the list.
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

    /**
     * Highlights a step-bar button. Its style classes are swapped, the top and right borders take
     * the brand colour, the bottom turns light grey, and the left border is white for the first
     * button of a page; its step badge is recoloured as well. A null button is ignored.
     */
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

    /**
     * Restores a step-bar button: white borders except a coloured bottom, and a badge with the
     * brand colour as background. A null button is ignored, which covers btnGIngredient before any
     * ingredient step exists.
     */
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

    /**
     * Opens the given step type using page pageGO: the ingredient list, or the first option group
     * or dish recorded for that page. A null or empty type, or one whose map has no entry for the
     * page, does nothing or fails in the load method.
     */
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

    /**
     * Loads the first advertising photo as the header picture of both the catalog and the
     * additional screen. It fits 8% of the screen height on horizontal screens or 63% of the width
     * otherwise, and its scaled height becomes height_header. Nothing changes when there is no
     * photo or file.
     */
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
        // The price uses getProductPrice, so it already includes the working picks; the picture
        // comes from the shared product cache.
        price_product.setText(printPrice(getProductPrice()));
        name_product.setText(product.getName());
        setImageProduct(product);//either the defaut or what the user chose
        pane_cancel_product.getChildren().clear();
        // The trash button is only offered for a product being added; an existing line has its own
        // delete button in the detail view.
        if (!old_line) {
            pane_cancel_product.add(btn_cancel_product, 0, 0);
        }
    }

    /**
     * Builds the picture button, name label and property keys of an additional-product tile. The
     * picture fits the tile's height share on horizontal screens or its width otherwise, and the
     * scaled size is recorded for loadAdditionnals. Pictures are cached in refAddtionals by
     * product id.
     */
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

        // The tile is filled here and the parts stored under fixed keys; loadAdditionnals and the
        // pick methods later rebuild the tile from those keys.
        paneProduct.add(btnProdcut, 0, 0);
        paneProduct.add(nameProduct, 0, 1);
        paneProduct.add(pane_footer, 0, 2);
        paneProduct.getProperties().put("button", btnProdcut);
        paneProduct.getProperties().put("name", nameProduct);
        paneProduct.getProperties().put("footer", pane_footer);
        paneProduct.getProperties().put("price", priceProduct);
    }

    /**
     * Returns the largest value in the list. The list must not be empty, because the first element
     * is read directly; every caller checks the size before calling.
     */
    private double grand_height(List<Double> heights) {
        double max = heights.get(0);
        for (double image_height : heights) if (max < image_height) max = image_height;

        return max;
    }

    /**
     * Style classes can be added more than once, and remove(Object) removes one occurrence, so
     * every "text-black" is counted and removed before "text-white" is added.
     */
    private void selectLabelItem(Label labelText) {
        int number_black = 0;
        for (String styleClas : labelText.getStyleClass())
            if (styleClas.equals("text-black")) number_black++;

        for (int i = 0; i < number_black; i++) labelText.getStyleClass().remove("text-black");
        labelText.getStyleClass().add("text-white");
    }

    /**
     * Mirror of selectLabelItem: all "text-white" occurrences are removed, then "text-black" is
     * added.
     */
    private void deselectLabelItem(Label labelText) {
        int number_white = 0;
        for (String styleClas : labelText.getStyleClass())
            if (styleClas.equals("text-white")) number_white++;

        for (int i = 0; i < number_white; i++) labelText.getStyleClass().remove("text-white");
        labelText.getStyleClass().add("text-black");
    }


    /**
     * Shows the next page of the step bar and opens its first step. indexAllG becomes rowSupported
     * * pageGO, the index of that page's first button, because indexes are handed out page by
     * page. Example: 5 per page, page 1, index 5.
     */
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

    /**
     * True when the dish starts some page of the step bar; such a button is drawn with a white
     * left border when selected.
     */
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

    /**
     * Position stored in AppLocal.new_position_category: the header height plus half of 60% of the
     * screen height. Example: header 90 on a 1920-high screen gives 90 + 576 = 666.
     */
    private double getNewPosition() {
        double position = height_header;
        position += (AppVarUtils.getScreenDimension().getHeight() * 0.60) / 2;

        return position;
    }

    /// ///////category css
    private double getHeight_Category() {
        // The category and product grids use 60% of the screen height; the item grid gets 0.9 *
        // 0.75 * 0.8 = 54% and the step bar 0.9 * 0.75 * 0.2 = 13.5%. Example: 1080 pixels give
        // 648, 583.2 and 145.8.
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

    /**
     * The minimum cell sizes are a full column width or row height of the grid, so a small picture
     * never shrinks a button below the grid.
     */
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

    /**
     * Additional tiles get 0.75 * 0.9 = 67.5% of the screen height.
     */
    private double getHeight_additionnals() {
        return AppVarUtils.getScreenDimension().getHeight() * 0.75 * 0.9;
    }

    private double getHeight_groupeOptions() {
        return (AppVarUtils.getScreenDimension().getHeight() * 0.9) * 0.75 * 0.2;
    }

    /**
     * Shows the previous product page. Next is shown again, since a later page exists, and
     * previous disappears on page 0.
     */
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

    /**
     * Shows the next product page, adds the previous arrow, and removes next on the last page. The
     * periodic reload calls this to restore the page it left.
     */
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

    /**
     * Lays the given item buttons out in pages with the same rule as the catalog: columns that
     * fit, capped at MAX_COLUMN_OPTION, times round(area height / button height) rows. Example:
     * 583.2 / 291.6 = 2 rows by 3 columns holds 6, so 8 items give 2 pages.
     */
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

        // An empty list leaves the item area empty. One page shows the grid alone; several add an
        // empty previous slot above and the next arrow below.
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

    /**
     * Steps back one item page; next is shown again and previous disappears on page 0.
     */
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

    /**
     * Index of the first ticket line whose id_dessert equals the product id, or -1. Dessert lines
     * are created with that id in addTicketLine.
     */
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

    /**
     * When a dessert line is deleted from its detail view, the product is also unpicked and the
     * tiles rebuilt, so the additional screen does not show it as selected. Lines with id_dessert
     * -1 are not desserts and are left alone.
     */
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

    /**
     * Whole quantities use the integer format and others the decimal one. Example: 2.0 prints as
     * "2", 1.5 as a decimal.
     */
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

    /**
     * Same paging rule for additional tiles with a 5-pixel gap: rows are round(67.5% of the height
     * / tile height) and columns are capped at MAX_COLUMN_ADDITIONNAL. Example: 1296/432 = 3 rows
     * by 3 columns holds 9 tiles, so 10 tiles need 2 pages.
     */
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

    /**
     * Shows the previous page of the step bar and opens its first step; indexAllG moves to
     * rowSupported * pageGO, and next is shown again.
     */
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

    /**
     * Width available for step buttons when arrows are present: the screen minus 100 pixels.
     */
    private double getWidth_goptions() {
        return AppVarUtils.getScreenDimension().getWidth() - 100;
    }

    /**
     * Builds a button for a picked option in the detail view: the picture, fitted to 80% of the
     * width, over the upper-case name. When the file is missing it falls back to the bundled
     * default copied to the temp file. The picture height is recorded for loadSupplementLine.
     */
    private void addImageUpdate(Button btnItem, OptionItemOrder optionItem, int index) {

        String nameOption = optionItem.getNameSupplement().toUpperCase();
        boolean existImage = false;
        double heightImage = btnItem.getPrefHeight() * 0.7 * 0.8;
        double widthImage = btnItem.getPrefWidth() * 0.8;
        Label labelName = null;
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
                    image = new File(System.getProperty("java.io.tmpdir"), "targetFile.tmp");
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

            ImageView imageView = new ImageView();
            imageView.setImage(image_option);
            if (AppLocal.type_borne.equals("horizontal")) {
                imageView.setFitWidth(widthImage);
            } else {
                imageView.setFitWidth(widthImage);
            }
            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);

            GridPane paneName = new GridPane();
            paneName.setPrefHeight(btnItem.getPrefHeight());
            paneName.setPrefWidth(btnItem.getPrefWidth());

            labelName = new Label(nameOption);
            labelName.getStyleClass().add("padding-1");
            labelName.setAlignment(Pos.CENTER);
            labelName.setWrapText(true);

            Label labelImage = new Label();
            labelImage.setAlignment(Pos.CENTER);
            labelImage.setGraphic(imageView);

            labelName.setPrefHeight(paneName.getPrefHeight() * 0.3);
            labelName.setPrefWidth(paneName.getPrefWidth());

            labelImage.setPrefHeight(paneName.getPrefHeight() * 0.7);
            labelImage.setPrefWidth(paneName.getPrefWidth());

            paneName.add(labelImage, 0, 0);
            paneName.add(labelName, 0, 1);

            btnItem.getProperties().put("image", labelImage);
            btnItem.getProperties().put("label", labelName);

            btnItem.setGraphic(paneName);

            image_option_heights.add(imageView.getBoundsInLocal().getHeight());

            existImage = true;

        }

        if (!existImage) {
            btnItem.setText(nameOption);
            btnItem.setWrapText(true);
        }
    }

    /**
     * Same builder for a chosen dish item in the detail view; its picture shares refPlats with
     * addImagePlat under the product id.
     */
    private void addImagePlatUpdate(Button btnItem, ProductTicket item) {

        String nameItem = item.getNameProduct().toUpperCase();
        boolean existImage = false;
        double heightImage = btnItem.getPrefHeight() * 0.7 * 0.8;
        double widthImage = btnItem.getPrefWidth() * 0.8;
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
                    image = new File(System.getProperty("java.io.tmpdir"), "targetFile.tmp");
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

            ImageView imageView = new ImageView();
            imageView.setImage(image_plat);

            if (AppLocal.type_borne.equals("horizontal")) {
                imageView.setFitWidth(widthImage);
            } else {
                imageView.setFitWidth(widthImage);
            }

            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);

            GridPane paneName = new GridPane();
            paneName.setPrefHeight(btnItem.getPrefHeight());
            paneName.setPrefWidth(btnItem.getPrefWidth());

            Label labelName = new Label(nameItem);
            labelName.getStyleClass().add("padding-1");
            labelName.setAlignment(Pos.CENTER);
            labelName.setWrapText(true);

            Label labelImage = new Label();
            labelImage.setAlignment(Pos.CENTER);
            labelImage.setGraphic(imageView);

            labelName.setPrefHeight(paneName.getPrefHeight() * 0.3);
            labelName.setPrefWidth(paneName.getPrefWidth());

            labelImage.setPrefHeight(paneName.getPrefHeight() * 0.7);
            labelImage.setPrefWidth(paneName.getPrefWidth());

            paneName.add(labelImage, 0, 0);
            paneName.add(labelName, 0, 1);

            btnItem.setGraphic(paneName);

            image_plats_height.add(imageView.getBoundsInLocal().getHeight());
            image_plats_width.add(imageView.getBoundsInLocal().getWidth());

            existImage = true;
        }

        if (!existImage) {
            btnItem.setText(nameItem);
        }
    }

    /**
     * Shows the page of the step bar that holds the given option group and sets indexAllG to that
     * button's index, then updates both arrows for that page. The group id must be in
     * options_pages and goButtons.
     */
    private void selectGroupeOption(int idGOption) {

        // idGOption : id de l'option, clé de options_pages et goButtons
        pageGO = options_pages.get(idGOption);

        list_goptions.getChildren().clear();
        list_goptions.add(panesGO[pageGO], 0, 0);

        // change indexAllG
        indexAllG = (int) goButtons.get(idGOption).getProperties().get(DATA_KEY_INDEX);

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

    /**
     * Usable tile width: screen width minus 4 pixels and 5 pixels per column, matching the 5-pixel
     * gap of the pages.
     */
    private double getWidth_additionnals() {
        return AppVarUtils.getScreenDimension().getWidth() - 4.0 - 5 * MAX_COLUMN_ADDITIONNAL;
    }

    /**
     * Removes the highlight from every entry of the side category list; the list's items must be
     * CatalogCatagory objects.
     */
    private void deselectAllCategories() {

        for (Object item : listCategories.getItems()) {
            ((CatalogCatagory) item).getButton().setStyle(
                    "-fx-background-color: #ffffff; -fx-text-fill: #000000; -fx-border-width: 0; -fx-border-style: none; -fx-border-color: #ffffff #ffffff #ffffff #ffffff;");
        }
    }

    /**
     * Returns the last pick of the given group in list order, which is the most recent one because
     * picks are appended; null when the group has none.
     */
    private OptionItemOrder lastOption(int group_option) {

        OptionItemOrder optionItem = null;

        for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
            if (optionItemOrder.getId_groupe_option() == group_option) {
                optionItem = optionItemOrder;
            }
        }

        return optionItem;
    }

    /**
     * Moves to the previous step. At step 0 it behaves like cancel. Stepping back from the first
     * button of a page shows the page before. Example: 5 per page on page 1, going from index 5 to
     * 4 gives (4 + 1) / 1 = 5, so page 0 is shown.
     */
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

                if (((indexAllG + 1) / pageGO) == rowSupported) {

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

    /**
     * Looks up the product picture in refProducts and otherwise loads it from images/products;
     * returns null when the product has no path or the file is missing.
     */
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

    /**
     * Shows the product picture in the step and detail header at 10% of the screen height, or
     * clears it when there is none.
     */
    private void setImageProduct(ProductInfoExt product) {

        Image image_product = getImageProduct(product);
        double heightImage = AppVarUtils.getScreenDimension().getHeight() * 0.1;

        if (image_product != null) {

            ImageView imageView = new ImageView();
            imageView.setImage(image_product);

            imageView.setFitHeight(heightImage);
            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);

            pic_product.setGraphic(imageView);
        } else {
            pic_product.setGraphic(null);
        }
    }

    /**
     * Marks an ingredient as removed: its label and the button get "text-white", and the overlay
     * shows the selected mark at 60% of the button height (horizontal) or width (otherwise).
     */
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

    /**
     * Clears the mark: "cell_borne" and "text-black" are added, one "text-white" is removed and
     * the overlay image is emptied.
     */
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

    /**
     * Fills a step-bar button with a numbered badge (20% of its height) above a text label (30%),
     * and stores the badge under "step" for recolouring.
     */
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

    /**
     * Adds one step button per option group at the current page and column. Each button gets the
     * next group index, its group id is mapped to its button and page, and the first button of a
     * page is recorded for the page methods.
     */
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
            btnGOption.getProperties().put(DATA_KEY_INDEX, indexGroupe);

            btnGOption.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    try {
                        int index = ((int) btnGOption.getProperties().get(DATA_KEY_INDEX));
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

    /**
     * Adds the single ingredient step when the product has ingredients. It marks the button
     * "first" when it starts a page, which loadItemIngredient uses for the white left border.
     */
    private void addIngredients(double widthGO) {

        if (ingredients.size() > 0) {
            btnGIngredient = new Button();

            btnGIngredient.setPrefHeight(getHeight_groupeOptions());
            btnGIngredient.setPrefWidth(widthGO);

            btnGIngredient.getStyleClass().add("go-cell-borne");
            btnGIngredient.getProperties().put(DATA_KEY_INDEX, indexGroupe);

            addStepPane(btnGIngredient, step, "Ingredients");

            btnGIngredient.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    try {

                        int index = ((int) btnGIngredient.getProperties().get(DATA_KEY_INDEX));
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
