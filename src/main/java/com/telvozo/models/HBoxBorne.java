/*
 * Builds one kiosk summary row from a TicketLineInfo in three columns: fixed-width quantity,
 * growing name column, right-aligned value. The name column stacks the product name over a wrapped
 * detail line of products, options, then removed ingredients.
 */
package com.telvozo.models;

import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketLineInfo;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * A line of the kiosk's order summary: quantity, product with its courses, options and removed ingredients, value.
 */
public class HBoxBorne extends HBox {

    public HBoxBorne(TicketLineInfo line) {
        super(10);
        setAlignment(Pos.CENTER_LEFT);
        Label quantity = new Label("X" + line.printMultiply());
        quantity.setMinWidth(60);
        StringBuilder detail = new StringBuilder();
        for (ProductTicket product : line.getListProducts()) {
            // Each part ends with a space that the final trim removes: product "Frites", option
            // "Sauce" and ingredient "Oignon" give "-Frites -Sauce Sans Oignon".
            detail.append("-").append(product.getNameProduct()).append(" ");
        }
        for (OptionItemOrder option : line.getListSupplements()) {
            detail.append("-").append(option.getNameSupplement()).append(" ");
        }
        for (ItemOrderInfo ingredient : line.getListIngredients()) {
            detail.append("Sans ").append(ingredient.getNameSupplement()).append(" ");
        }
        Label detailLabel = new Label(detail.toString().trim());
        detailLabel.setWrapText(true);
        VBox name = new VBox(new Label(line.getNameProduct()), detailLabel);
        // With no width limit the middle column takes all width left by the two minimum-width
        // labels, so long details wrap instead of pushing the value out.
        HBox.setHgrow(name, Priority.ALWAYS);
        name.setMaxWidth(Double.MAX_VALUE);
        Label value = new Label(line.printValue());
        value.setMinWidth(100);
        value.setAlignment(Pos.CENTER_RIGHT);
        getChildren().addAll(quantity, name, value);
    }
}
