package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.ticket.OrderKitchenView;

import javafx.scene.control.TableCell;
import javafx.scene.text.Text;

class MainKitchenControllerClosure4x4 extends TableCell<OrderKitchenView, String> {

	MainKitchenControllerClosure4x4(MainKitchenController$4 mainKitchenController$4) {
		this.outer = mainKitchenController$4;
	}

	final MainKitchenController$4 outer;

	@Override
	public void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (item != null && !empty) {

			Text text = new Text(item);
			text.setStyle("-fx-padding: 5px 30px 5px 5px;" + "-fx-text-alignment:center;");
			text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(35));
			setGraphic(text);

		} else {
			setGraphic(null);
		}
	}
}
