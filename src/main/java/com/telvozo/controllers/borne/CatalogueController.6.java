package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.LogToFile;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

public class CatalogueController {
    
    private DataLogicSales dlSales;
    private HashMap<Integer, Button> goButtons;
    private Button btnGIngredient;
    private List<OptionItemOrder> listChoiceSupplement;
    private HashMap<Integer, Button> buttonOptions;
    private FilerUtils m_FilerUtils = null;
    private String color_hex;
    // option group images, cached by option id
    private HashMap<Integer, SoftReference> refGOptions;
    // heights 
    private List<Double> image_option_heights;
    private List<Double> image_products_height;
    // widths
    private List<Double> image_option_width;
    private List<Double> image_goption_width;
    private List<Double> image_products_width;
    private List<Double> image_categories_height;
    private List<Double> image_categories_width;
    
    private List<Button> buttonItems;
    
    private int MAX_LINE_OPTION;
    private int MAX_COLUMN_OPTION;
    
    private boolean hide_name_product;
    private boolean hide_name_category;
    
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
       
            
        ImageView iv2 = new ImageView();
        iv2.setImage(image_goption);
        iv2.setFitHeight(heightImage);
        iv2.setPreserveRatio(true);
        iv2.setSmooth(true); // improve image quality when it is resized
        iv2.setCache(true);
        
        Label labelImage = new Label();
        labelImage.setAlignment(Pos.CENTER);
        labelImage.setGraphic(iv2);
        name_groupe_option.setPrefHeight(paneName.getPrefHeight() * .2);
        name_groupe_option.setPrefWidth(paneName.getPrefWidth());
        labelImage.setPrefHeight(paneName.getPrefHeight() * 0.6);
        labelImage.setPrefWidth(paneName.getPrefWidth());
        
        
        paneName.add(paneStep, 0, 0);
        paneName.add(labelImage, 0, 1);
        paneName.add(name_groupe_option, 0, 2);
        
        image_goption_width.add(iv2.getBoundsInLocal().getWidth());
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
       
            
        ImageView iv2 = new ImageView();
        iv2.setImage(image_product);
         if(AppLocal.type_borne.equals("horizontal"))//type border = horizontal
            iv2.setFitHeight(heightImage);
        else
        iv2.setFitWidth(widthImage);
 
        iv2.setPreserveRatio(true);
        iv2.setSmooth(true); // improve image quality when it is resized
        iv2.setCache(true);
        
        Label labelImage = new Label();
        labelImage.setAlignment(Pos.CENTER);
        labelImage.setGraphic(iv2);
        labelImage.setPrefHeight(heightImage);
        labelImage.setPrefWidth(btnProduct.getPrefWidth());
        
        nameProduct.setPrefHeight(heightName);
        
        GridPane panePrice = new GridPane();
        panePrice.setPrefWidth(labelImage.getPrefWidth());
        panePrice.setPrefHeight(labelImage.getPrefHeight());
        panePrice.setAlignment(Pos.BOTTOM_CENTER);
        
        GridPane pane_bottom_price = new GridPane();
        pane_bottom_price.setPrefWidth(iv2.getBoundsInLocal().getWidth());
        pane_bottom_price.setPrefHeight(labelImage.getPrefHeight()*.2);
        pane_bottom_price.setAlignment(Pos.BOTTOM_RIGHT);
        
        pane_bottom_price.add(priceProduct, 0, 0);
        panePrice.add(pane_bottom_price, 0, 0);
        
        StackPane stackPane = new StackPane();
        stackPane.setPrefWidth(labelImage.getPrefWidth());
        stackPane.setPrefHeight(labelImage.getPrefHeight());
        stackPane.getChildren().add(labelImage);//add image 
        stackPane.getChildren().add(panePrice);//add price
        
        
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
       
       
        image_products_height.add(iv2.getBoundsInLocal().getHeight());//calcule of the min height of produits
       image_products_width.add(iv2.getBoundsInLocal().getWidth());
        existImage = true;
        }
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
}
