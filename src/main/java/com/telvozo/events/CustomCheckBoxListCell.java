package com.telvozo.events;

import com.telvozo.components.CheckBoxCell;

import javafx.scene.control.ListCell;

// shows a CheckBoxCell in the split payment list
public class CustomCheckBoxListCell extends ListCell<CheckBoxCell> {

    @Override
    protected void updateItem(CheckBoxCell item, boolean empty) {
        super.updateItem(item, empty);
        setText(null);
        // The CheckBoxCell itself is the graphic, so text stays null; an empty, reused cell must
        // drop the old graphic.
        setGraphic(empty ? null : item);
    }
}
