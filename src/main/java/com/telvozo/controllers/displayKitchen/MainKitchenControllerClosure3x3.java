package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.ticket.OrderKitchenView;

import java.net.URISyntaxException;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

class MainKitchenControllerClosure3x3 extends TableCell<OrderKitchenView, String> {

	MainKitchenControllerClosure3x3(MainKitchenController$3 mainKitchenController$3) {
		this.outer = mainKitchenController$3;
	}

	final MainKitchenController$3 outer;

	@Override
	public void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (item != null && !empty) {

			// The last character flags a print warning, the rest is the text to display
			String item_display = "";
			String item_print = item;
			if (item.length() > 1) {
				item_display = item.substring(0, item.length() - 1);
				item_print = item.substring(item.length() - 1, item.length());
			}

			boolean print_warning = item_print.equals("1");

			if (print_warning) {
				try {
					Image img_logo = new Image(getClass().getResource("/com/telvozo/images/warning_print.png").toURI().toString(), 30, 30, false, false);
					Label label_print = new Label();
					label_print.setGraphic(new ImageView(img_logo));

					GridPane pane = new GridPane();
					pane.setAlignment(Pos.CENTER);

					Text text = new Text(item_display);
					text.setStyle("-fx-padding: 5px 30px 5px 5px;" + "-fx-text-alignment:center;");
					text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(35));

					pane.add(text, 0, 0);
					pane.add(label_print, 1, 0);

					setGraphic(pane);
				} catch (URISyntaxException ex) {
					com.telvozo.pos.util.LogToFile.log("sever", ex.getMessage(), ex);
				}
			} else {
				Text text = new Text(item_display);
				text.setStyle("-fx-padding: 5px 30px 5px 5px;" + "-fx-text-alignment:center;");
				text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(35));
				setGraphic(text);
			}

		} else {
			setGraphic(null);
		}
	}
}
