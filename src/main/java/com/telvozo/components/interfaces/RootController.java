/*
 * Popup controller contract; AppLoaderBuilder calls the varargs init before showing.
 */
package com.telvozo.components.interfaces;

import javafx.stage.Stage;

public interface RootController {

    void init(Stage mStage);

    void init(Stage mStage, Object object);

    void init(Stage mStage, Object... objects);
}
