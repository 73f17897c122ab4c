/*
 * Keeps a caller-filled set of entries and, on every change of the text, rebuilds a context menu
 * of the entries that contain it. Picking an item puts it in the field and closes the menu, and
 * any gain or loss of focus closes it too.
 */
package com.telvozo.controlFX;

import java.util.SortedSet;
import java.util.TreeSet;

import javafx.geometry.Side;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

/**
 * A text field that proposes the entries containing the typed text; choosing one fills the field.
 */
public class AutoCompleteTextField extends TextField {

    private static final int MAX_ENTRIES = 10;

    /**
     * Case-insensitive order makes entries that differ only in case count once and lists them
     * alphabetically ignoring case.
     */
    private final SortedSet<String> entries = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final ContextMenu entriesPopup = new ContextMenu();

    public AutoCompleteTextField() {
        textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null || newValue.isEmpty()) {
                entriesPopup.hide();
                return;
            }
            // The menu is rebuilt from scratch on each change of the text.
            entriesPopup.getItems().clear();
            for (String entry : entries) {
                // Matching is a case-insensitive substring test capped at 10 items; for "pa",
                // "Pain" and "Spa" match but "Pâtes" does not. An entry equal to the text, case
                // included, is skipped so a chosen entry is not offered again.
                if (entriesPopup.getItems().size() < MAX_ENTRIES && entry.toLowerCase().contains(newValue.toLowerCase()) && !entry.equals(newValue)) {
                    MenuItem item = new MenuItem(entry);
                    item.setOnAction(event -> {
                        // setText fires the text listener again, which may show other entries
                        // containing this one; the hide below closes the menu afterwards.
                        setText(entry);
                        positionCaret(entry.length());
                        entriesPopup.hide();
                    });
                    entriesPopup.getItems().add(item);
                }
            }
            if (entriesPopup.getItems().isEmpty()) {
                entriesPopup.hide();
            } else if (!entriesPopup.isShowing() && getScene() != null && getScene().getWindow() != null) {
                entriesPopup.show(this, Side.BOTTOM, 0, 0);
            }
        });
        focusedProperty().addListener((observable, oldValue, newValue) -> entriesPopup.hide());
    }

    public SortedSet<String> getEntries() {
        return entries;
    }

    public ContextMenu getEntriesPopup() {
        return entriesPopup;
    }
}
