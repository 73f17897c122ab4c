/*
 * Told when a popup closes; AppLoaderBuilder.show calls the builder-taking variant.
 */
package com.telvozo.components.interfaces;

import com.telvozo.components.base.AppLoaderBuilder;

public interface EventHiddenModal {

    void onHidden();

    void onHidden(AppLoaderBuilder mBuilder);
}
