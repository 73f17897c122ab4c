package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.components.CatalogCatagory;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.LogToFile;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

import org.apache.commons.io.FileUtils;

public class CatalogueController {
	
	@FXML Label label_type_order;
	@FXML Label label_total_order;

	@FXML ListView listCategories;
	private List<CatalogCatagory> listItemsCategories;
	private ObservableList observableListCategories;
	//Detail ticket
	
	@FXML FlowPane button_products_panier;
	private DataLogicSales dlSales;

	private List<CategoryInfo> categories;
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
	private FilerUtils m_FilerUtils = null;

	//Default Colors
	private String color_hex;

	private HashMap<Integer, SoftReference> refProducts;
	private HashMap<Integer, SoftReference> refAddtionals;

	@FXML GridPane pane_body_catalog;

	@FXML GridPane pane_scroll_categories;
	@FXML GridPane pane_preview_categories;
	@FXML GridPane list_categories;
	@FXML GridPane pane_next_categories;
	@FXML Button btn_categories_next;

	@FXML GridPane pane_scroll_product;
	@FXML GridPane list_products;
	@FXML Button btn_products_next;

	@FXML Button btn_previous_pane;

	@FXML GridPane pane_preview_product;
	@FXML GridPane pane_next_products;

	@FXML Label name_category;

	//listes des hauteurs des images
	private List<Double> image_products_height;
	private List<Double> image_products_width;
	private List<Double> image_categories_height;
	private List<Double> image_categories_width;

	//List of All panels Categories and Products
	private GridPane[] pane_products;
	private GridPane[] pane_categories;

	//List of all buttons image to set in panels
	private List<Button> buttons_products;
	private List<Button> buttons_categories;

	private int number_pages_products;
	private int number_pages_categories;

	private int page_product;
	private int page_categories;

	private int MAX_LINE_PRODUCT;
	private int MAX_COLUMN_PRODUCT;
	private int MAX_LINE_CATEGORY;
	private int MAX_COLUMN_CATEGORY;

	private boolean lateral_bar;
	private boolean hide_name_category;

	public void loadCategories() {
		if (lateral_bar && !AppLocal.type_borne.equals("horizontal")) {
			loadCategories_Vertical();
		} else {
			btn_previous_pane.setVisible(false);
			loadCategories_Horizontal();
		}
	}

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
			componentLine.getButton().setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					if (AppLocal.click_list_category) {
						try {
							deselectAllCategories();
							componentLine.getButton().setStyle("-fx-background-color: #ffffff; -fx-text-fill: #000000; -fx-border-width: 2; -fx-border-color: " + color_hex + " " + color_hex + " " + color_hex + " " + color_hex + ";");
							loadProductOfCategory(componentLine.getCategory());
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
                    AppLocal.event_action = true;
                }

            });
            componentLine.getButton().setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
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
		observableListCategories.setAll(listItemsCategories);
		listCategories.setItems(observableListCategories);
	}

	public void loadCategories_Horizontal() {
		buttons_categories.clear();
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

	public void loadProductOfCategory(CategoryInfo category) throws BasicException {
		currentCategory = category;
		name_category.setText(category.getName());
		List<ProductInfoExt> products = dlSales.getProductCatalogBorne(category.getID());
		loadProducts(category.getSub_categories(), products);
	}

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
		if (number_pages_products > 0) {
			page_product = 0;
			list_products.add(pane_products[page_product], 0, 0);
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


	public void loadInfoOrder() {
		label_type_order.setText("Ma commande  : " +  AppLocal.ticketBorne.getType());
		label_total_order.setText("Total : " + AppLocal.ticketBorne.printTotal());
	}

	private void addTicketLine(ProductInfoExt product, double price, List<OptionItemOrder> listChoiceSupplement, List<ItemOrderInfo> listChoiceIngredient, List<ProductTicket> listproducts, boolean dessert) throws BasicException {
		TaxInfo tax = dlSales.getTaxById(product.getTaxCategoryID());
		TicketLineInfo line = new TicketLineInfo(product, 1, price, tax, listChoiceIngredient, listChoiceSupplement, product.isMenu(), tax.getRate(), listproducts, null, null, 0, null, false, null, null, null);
		if (dessert) {
			line.setId_dessert(product.getID());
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
						image = new File("src/main/resources/targetFile.tmp");
						FileUtils.copyInputStreamToFile(inputStream, image);
					} catch (Exception ex) {
						LogToFile.log("sever", ex.getMessage(), ex);
					}
				}
				if (image.exists()) {
					 Image image_additional = new Image(image.toURI().toString());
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
						image = new File("src/main/resources/targetFile.tmp");
						FileUtils.copyInputStreamToFile(inputStream, image);
					} catch (Exception ex) {
						LogToFile.log("sever", ex.getMessage(), ex);
					}
				}
				if (image.exists()) {
					Image image_additional = new Image(image.toURI().toString());
					if (!refProducts.containsKey(product.getID())) {
						refProducts.put(product.getID(), new SoftReference<>(image_additional));
					}
					else if (refProducts.get(product.getID()) == null) {
						refProducts.replace(product.getID(), new SoftReference(image_additional));
					}
				} 
			}
		}
		AppLocal.ticketBorne.addLine(line);
	}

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
			if (AppLocal.ticketBorne.getLinesCount() > 0)
				widthLine -= 30;
			for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
				Button btnLine = new Button();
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
			label_total_order.setText("Total : " + AppLocal.ticketBorne.printTotal());
		
		}
	}
}
