/*
 * The constructor loads the FXML and sets up the stage; show must then be called to pass the
 * arguments and open it. On hiding, the stage leaves AppLocal.listPopUp before the
 * EventHiddenModal is told, and destroyEvents removes that whole handler.
 */
package com.telvozo.components.base;

import com.telvozo.components.interfaces.EventHiddenModal;
import com.telvozo.components.interfaces.RootController;
import com.telvozo.pos.forms.AppLocal;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * Opens a popup: loads its FXML, gives the stage and the arguments to its controller, shows it and calls the
 * EventHiddenModal when it is hidden.
 */
public class AppLoaderBuilder {

    private final Stage stage = new Stage();
    private final RootController controller;

    public AppLoaderBuilder(String fxml, String title, Window owner) throws IOException {
        // The path is looked up through this class, so a path starting with "/" is read from the
        // classpath root.
        FXMLLoader loader = new FXMLLoader(getClass().getResource(fxml));
        Parent rootNode = loader.load();
        // The FXML's controller must implement RootController, or this assignment throws
        // ClassCastException.
        controller = loader.getController();
        Scene scenePop = new Scene(rootNode);
        scenePop.getStylesheets().add("/styles/styles.css");
        stage.setResizable(false);
        // the popup takes the size of its current view when the view changes, within the screen
        scenePop.addPostLayoutPulseListener(() -> {
            double width = rootNode.prefWidth(-1);
            // The one-pixel tolerance ignores fractional gaps, e.g. a preferred width of 400.4
            // against a 400-wide scene causes no resize.
            if (Math.abs(width - scenePop.getWidth()) >= 1 || Math.abs(rootNode.prefHeight(width) - scenePop.getHeight()) >= 1) {
                stage.sizeToScene();
                stage.centerOnScreen();
            }
        });
        stage.setScene(scenePop);
        stage.setTitle(title);
        if (owner != null) {
            // Owner, modality and style must be set before the stage is first shown, which is why
            // they are set here and not in show.
            stage.initOwner(owner);
        }
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UTILITY);
    }

    public AppLoaderBuilder show(EventHiddenModal event, Object... objects) {
        // The controller gets the stage and arguments before the popup becomes visible.
        controller.init(stage, objects);
        stage.setOnHidden(e -> {
            AppLocal.listPopUp.remove(stage);
            event.onHidden(this);
        });
        // The stage is listed as open until its hidden handler removes it.
        AppLocal.listPopUp.add(stage);
        stage.show();
        return this;
    }

    public RootController getController() {
        return controller;
    }

    public Stage getStage() {
        return stage;
    }

    public void destroyEvents() {
        // After this, hiding the stage neither calls the event nor removes it from
        // AppLocal.listPopUp.
        stage.setOnHidden(null);
    }
}
