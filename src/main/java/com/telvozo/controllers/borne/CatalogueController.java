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

    private double height_header;
    private String firstElement;

    private JRootApp m_App;
    private Scene scene;
    private List<ProductInfoExt> momentProducts;
    private List<CategoryInfo> momentCategories;
    private double heightDetailLineReal;
    private TicketLineInfo currentLine;
    private List<CatalogCatagory> listItemsCategories;
    private ObservableList observableListCategories;
    private DataLogicSales dlSales;
    private DataLogicItems dlItems;
    private List<CategoryInfo> categories;
    private HashMap<Integer, String> firstElementOfPage;
    private HashMap<Integer, SupplementProduct> firstGOptions;
    private HashMap<Integer, SupplementProduct> groupeOption;
    private HashMap<Integer, CarteOrderInfo> groupePlat;
    private HashMap<Integer, CarteOrderInfo> firstPlat;
    private HashMap<Integer, Button> goButtons;
    private HashMap<Integer, Integer> options_pages;
    private HashMap<Integer, Button> platButtons;
    private HashMap<Integer, String> allGroupe;
    private int indexAllG;
    private Button btnGIngredient;

    private ProductInfoExt productCurrent;
    private List<ProductInfoExt> listChoiceAdditionnals;
    private List<ProductInfoExt> itemsAdditionnals;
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
    private int indexGroupe;
    private int indexHelp;
    private int rowSupported;
    private int indexPane;
    private String source_product;


    private int numberPage;
    private Timer timer;
    private TimerTask task;
    private List<PhotoDispaly> listPhoto;
    private int x;
    private double heightPub;
    private double widthPub;
    private boolean update;


    private int rowGO = 0;
    private int indexGO = 0;

    private FilerUtils m_FilerUtils = null;

    private static final int SCALE_FACTOR = 6;
    private final String DATA_KEY_INDEX = "KEY_INDEX";

    private String color_hex;
    private String color_light_hex;
    private Color color_light;

    private int step = 1;

    private HashMap<Integer, SoftReference> refOptions;
    private HashMap<Integer, SoftReference> refProducts;
    private HashMap<Integer, SoftReference> refPlats;
    private HashMap<Integer, SoftReference> refGOptions;
    private HashMap<Integer, SoftReference> refAddtionals;

    private Label labelText;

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

    private int numberPageGO;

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

    private int MAX_LINE_OPTION;
    private int MAX_COLUMN_OPTION;

    private int MAX_LINE_PRODUCT;
    private int MAX_COLUMN_PRODUCT;

    private int MAX_LINE_ADDITIONNAL;
    private int MAX_COLUMN_ADDITIONNAL;

    private int MAX_LINE_CATEGORY;
    private int MAX_COLUMN_CATEGORY;

    private boolean display_time_enabled;
    private Timer m_timer_catalog;
    private final int TIMER_INTERVAL_CATALOG = 60000;

    private boolean lateral_bar;
    private boolean hide_name_product;
    private boolean hide_name_category;

    private List<PhotoDispaly> photosPub;

    private Image image_ingredient_selected;

    private boolean ingredient_first;

    public void initialize(JRootApp app, Scene scene) throws BasicException, URISyntaxException {

        m_App = app;
        ingredient_first = m_App.getProperties().getProperty("first.ingredient") != null && "yes".equals(m_App.getProperties().getProperty("first.ingredient"));

        lateral_bar = m_App.getProperties().getProperty("lateral.bar") != null && "yes".equals(m_App.getProperties().getProperty("lateral.bar"));
        hide_name_product = m_App.getProperties().getProperty("hide.name.products") != null && "yes".equals(m_App.getProperties().getProperty("hide.name.products"));
        hide_name_category = m_App.getProperties().getProperty("hide.name.categories") != null && "yes".equals(m_App.getProperties().getProperty("hide.name.categories"));
        MAX_LINE_OPTION = AppLocal.type_borne.equals("horizontal") ? 2 : 4;
        MAX_COLUMN_OPTION = AppLocal.type_borne.equals("horizontal") ? 6 : 5;

        MAX_LINE_PRODUCT = AppLocal.type_borne.equals("horizontal") ? 2 : 3;
        MAX_COLUMN_PRODUCT = lateral_bar && !AppLocal.type_borne.equals("horizontal") ? 2 : AppLocal.type_borne.equals("horizontal") ? 4 : 3;

        MAX_LINE_ADDITIONNAL = AppLocal.type_borne.equals("horizontal") ? 2 : 3;
        MAX_COLUMN_ADDITIONNAL = 3;

        MAX_LINE_CATEGORY = AppLocal.type_borne.equals("horizontal") ? 2 : 3;
        MAX_COLUMN_CATEGORY = AppLocal.type_borne.equals("horizontal") ? 4 : 3;

        Image imageNext = new Image(getClass().getResource("/com/telvozo/images/btn_next.png").toURI().toString(), 40, 30, false, false);
        Image imagebPrevious = new Image(getClass().getResource("/com/telvozo/images/btn_previous.png").toURI().toString(), 40, 30, false, false);
        Image imageRight = new Image(getClass().getResource("/com/telvozo/images/btn_right.png").toURI().toString(), 40, 30, false, false);
        Image imageLeft = new Image(getClass().getResource("/com/telvozo/images/btn_left.png").toURI().toString(), 40, 30, false, false);

        Image imageBack = new Image(getClass().getResourceAsStream("/com/telvozo/images/go_back_xhdpi.png"));
        Image imageTrash = new Image(getClass().getResourceAsStream("/com/telvozo/images/trash.png"));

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

            pane_body_catalog.getChildren().clear();
            pane_scroll_categories.setPrefWidth(AppVarUtils.getScreenDimension().getWidth());
            pane_scroll_product.setPrefWidth(AppVarUtils.getScreenDimension().getWidth());
            pane_body_catalog.add(pane_scroll_categories, 0, 0);
            pane_preview_product.setAlignment(Pos.CENTER);
            pane_next_products.setAlignment(Pos.CENTER);

        }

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

        color_hex = ColorUtils.getColor(AppLocal.color_borne);
        color_light_hex = ColorUtils.getColor(AppLocal.color_light_borne);

        catalog_pane.setVgap(0);
        catalog_pane.setHgap(0);
        catalog_pane.setAlignment(Pos.TOP_CENTER);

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

        m_FilerUtils = FilerUtils.getInstance();
        heightPub = AppVarUtils.getScreenDimension().getHeight() * 0.15;
        widthPub = AppVarUtils.getScreenDimension().getWidth();

        this.scene = scene;
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        dlItems = (DataLogicItems) m_App.getBean("com.telvozo.dao.DataLogicItems");
        dlSales.setDlItems(dlItems);
        buttonOptions = new HashMap<>();
        setImageLogo();
        showCatalog();
        productCurrent = null;
        observableListCategories = FXCollections.observableArrayList();
        listItemsCategories = new ArrayList<CatalogCatagory>();
        listChoiceSupplement = new ArrayList();
        listChoiceIngredient = new ArrayList();
        listChoiceAdditionnals = new ArrayList();
        itemsAdditionnals = new ArrayList();
        categories = dlSales.getParentCategories(true);
        AppLocal.new_position_category = getNewPosition();
        listCategories.setCellFactory(new Callback<ListView<CatalogCatagory>, ListCell<CatalogCatagory>>() {
            @Override
            public CustomCatalogCategories call(ListView<CatalogCatagory> listView) {
                return new CustomCatalogCategories(listCategories.getItems());
            }
        });

        display_time_enabled = m_App.getProperties().getProperty("display.time") != null && "yes".equals(m_App.getProperties().getProperty("display.time"));
        m_timer_catalog = new Timer();
        if(display_time_enabled){
            // periodically reload the products of the current category
            m_timer_catalog.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {

                                if(currentCategory != null)
                                {
                                    try {

                                        List<ProductInfoExt> products = dlSales.getProductCatalogBorne(currentCategory.getID());
                                        loadProducts(currentCategory.getSub_categories(), products);
                                    } catch (BasicException ex) {
                                        LogToFile.log("sever", ex.getMessage(), ex);
                                    }

                                }
                        }
                    });
                }
            }, 0, TIMER_INTERVAL_CATALOG);
        }

        loadCategories();
        loadInfoOrder();
        if (lateral_bar && !AppLocal.type_borne.equals("horizontal")) {
            momentProducts = dlSales.getMomentProducts();
            momentCategories = dlSales.getMomentCategories();
            loadMomentProduct();
        }

    }


}
