package com.telvozo.events;

import com.telvozo.components.CatalogCatagory;
import com.telvozo.pos.forms.AppLocal;

import java.util.List;

import javafx.scene.control.ListCell;
import javafx.scene.input.MouseEvent;

/**
 * Cell of the kiosk's category list: shows the category's button; the drag steps over it are kept in
 * AppLocal.step_drag so that a drag through the list is not taken for a choice.
 */
public class CustomCatalogCategories extends ListCell<CatalogCatagory> {

    public CustomCatalogCategories(List<CatalogCatagory> items) {
        addEventFilter(MouseEvent.MOUSE_DRAGGED, event -> {
            AppLocal.step_drag.add(event.getSceneY());
            AppLocal.event_drag = true;
        });
    }

    @Override
    protected void updateItem(CatalogCatagory item, boolean empty) {
        super.updateItem(item, empty);
        setText(null);
        setGraphic(empty || item == null ? null : item.getButton());
    }
}
