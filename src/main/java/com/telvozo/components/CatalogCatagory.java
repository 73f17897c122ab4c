/*
 * Builds one JavaFX button per category at construction and keeps the category beside it for the
 * caller. The image is a file under images/catagories/, resolved through FilerUtils, and is left
 * out when the category has no path or the file is missing.
 */
package com.telvozo.components;

import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.util.FilerUtils;

import java.io.File;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * A category of the kiosk's side list: a button with the category's image and, unless hidden, its name.
 */
public class CatalogCatagory {

    private final CategoryInfo category;
    private final Button button;

    public CatalogCatagory(CategoryInfo category, int index, boolean hideName) {
        this.category = category;
        // An empty text leaves only the image; otherwise the name is upper-cased, e.g. "Boissons"
        // shows as "BOISSONS".
        button = new Button(hideName ? "" : category.getName().toUpperCase());
        button.setWrapText(true);
        // An unbounded maximum width lets the button stretch to the width of its container.
        button.setMaxWidth(Double.MAX_VALUE);
        button.setContentDisplay(ContentDisplay.TOP);
        button.setStyle("-fx-background-color: #ffffff; -fx-text-fill: #000000;");
        if (category.getPath() != null) {
            File image = FilerUtils.getInstance().getFileFullPath("images/catagories/" + category.getPath());
            if (image.exists()) {
                // Image takes a URL string, so the file is turned into a file: URI first.
                ImageView view = new ImageView(new Image(image.toURI().toString()));
                // With the ratio kept, only the width is fixed: a 240×160 image shows as 120×80.
                view.setFitWidth(120);
                view.setPreserveRatio(true);
                button.setGraphic(view);
            }
        }
    }

    public Button getButton() {
        return button;
    }

    public CategoryInfo getCategory() {
        return category;
    }
}
