package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.ticket.OrderKitchenView;

import javafx.scene.control.TableRow;

class MainKitchenControllerClosure5x5 extends TableRow<OrderKitchenView> {

	MainKitchenControllerClosure5x5(MainKitchenController$5 mainKitchenController$5) {
		this.outer = mainKitchenController$5;
	}

	final MainKitchenController$5 outer;

	@Override
	public void updateItem(OrderKitchenView item, boolean empty) {
		super.updateItem(item, empty);

			setStyle("");

		int nb_bg_white = 0;
		int nb_bg_ebeff2 = 0;


		for (String styleClas : getStyleClass()) {
				if (styleClas.equalsIgnoreCase("bg-white")) {
					nb_bg_white++;
				}

		}
		for (String styleClas : getStyleClass()) {
			if (styleClas.equalsIgnoreCase("bg-ebeff2")) {
				nb_bg_ebeff2++;
			}
		}
		for (int i = 0; i < nb_bg_white; i++) {
			getStyleClass().remove("bg-white");
		}
		for (int i = 0; i < nb_bg_ebeff2; i++) {
			getStyleClass().remove("bg-ebeff2");
		}
		
		if (item != null) {
			super.setStyle("");

			if (!item.getNum_order().isEmpty() && item.getFinished()) { //commande fini
				if (getStyleClass().contains("border-0")) {
					getStyleClass().remove("border-0");
				}

				if (!getStyleClass().contains("border_89d3d6"))
					getStyleClass().add("border_89d3d6");
				if (!getStyleClass().contains("bg_1bbc9b"))
					getStyleClass().add("bg_1bbc9b");
				if (!getStyleClass().contains("top_border"))
					getStyleClass().add("top_border");

			} else if (!item.getNum_order().isEmpty() && !item.getFinished()) { //commande en cours
				if (getStyleClass().contains("bg_1bbc9b")) {
					getStyleClass().remove("bg_1bbc9b");
				}
				if (getStyleClass().contains("border-0")) {
					getStyleClass().remove("border-0");
				}

				if (!getStyleClass().contains("border_89d3d6"))
					getStyleClass().add("border_89d3d6");
				if (!getStyleClass().contains("top_border"))
					getStyleClass().add("top_border");
				if (!getStyleClass().contains(outer.controller.getBackgroundRow(item.getColor())))
					getStyleClass().add(outer.controller.getBackgroundRow(item.getColor()));

			} else if (item.getNum_order().isEmpty() && item.getFinished()) { //ligne prodduit de la commande fini
				if (getStyleClass().contains("top_border")) {
					getStyleClass().remove("top_border");
				}
				if (getStyleClass().contains("border_89d3d6")) {
					getStyleClass().remove("border_89d3d6");
				}
				if (getStyleClass().contains("bg-ebeff2")) {
					getStyleClass().remove("bg-ebeff2");
				}
				if (getStyleClass().contains("bg-white")) {
					getStyleClass().remove("bg-white");
				}
				if (getStyleClass().contains("border-0")) {
					getStyleClass().remove("border-0");
				}

				if (!getStyleClass().contains("bg_1bbc9b"))
					getStyleClass().add("bg_1bbc9b");
			} else { //ligne produit de l le commande pas fini
				if (getStyleClass().contains("top_border")) {
					getStyleClass().remove("top_border");
				}
				
				if (getStyleClass().contains("border_89d3d6")) {
					getStyleClass().remove("border_89d3d6");
				}
				if (getStyleClass().contains("bg_1bbc9b")) {
					getStyleClass().remove("bg_1bbc9b");
				}
				if (getStyleClass().contains("border-0")) {
					getStyleClass().remove("border-0");
				}
				
				
				if (!getStyleClass().contains(outer.controller.getBackgroundRow(item.getColor())))
					getStyleClass().add(outer.controller.getBackgroundRow(item.getColor()));

				getStyleClass().add(outer.controller.getBackgroundRow(item.getColor()));
			}

		} else {
			if (getStyleClass().contains("bg-ebeff2"))
				getStyleClass().remove("bg-ebeff2");
			if (getStyleClass().contains("top_border")) {
				getStyleClass().remove("top_border");
			}
			if (getStyleClass().contains("border_89d3d6")) {
				getStyleClass().remove("border_89d3d6");
			}
			if (getStyleClass().contains("bg_1bbc9b")) {
				getStyleClass().remove("bg_1bbc9b");
			}

			if (!getStyleClass().contains("bg-white"))
				getStyleClass().add("bg-white");

			if (!getStyleClass().contains("border-0"))
				getStyleClass().add("border-0");
		}
	}
}
