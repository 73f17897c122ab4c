package com.telvozo.events;

import com.telvozo.models.HBoxBorne;

import javafx.scene.control.ListCell;

/**
 * Cell of the kiosk's order summary: shows the line's HBoxBorne.
 */
public class CustomBasketListBorne extends ListCell<HBoxBorne> {

    @Override
    protected void updateItem(HBoxBorne item, boolean empty) {
        super.updateItem(item, empty);
        setText(null);
        setGraphic(empty ? null : item);
    }
}
