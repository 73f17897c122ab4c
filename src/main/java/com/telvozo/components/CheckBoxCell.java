package com.telvozo.components;

import com.telvozo.format.Formats;
import com.telvozo.pos.ticket.TicketLineInfo;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * One unit of a line of the ticket in the split payment list (unit -1: the whole line, for a product sold by weight).
 */
public class CheckBoxCell extends HBox {

    private final TicketLineInfo line;
    private final int index;
    private final CheckBox checkBox;

    public CheckBoxCell(TicketLineInfo line, int index, boolean checked, double discountOrder, int unit) {
        super(10);
        this.line = line;
        this.index = index;
        double quantity = unit == -1 ? line.getMultiply() : 1;
        checkBox = new CheckBox((unit == -1 ? line.printMultiply() + " " : "") + line.getNameProduct());
        checkBox.setSelected(checked);
        getChildren().addAll(checkBox, new Label(Formats.CURRENCY.formatValue(line.getPriceByUnit() * quantity * (1 - discountOrder / 100))));
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public int getIndex() {
        return index;
    }

    public TicketLineInfo getLine() {
        return line;
    }
}
