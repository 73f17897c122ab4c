package com.telvozo.pos.config;

import com.telvozo.pos.forms.AppConfig;

import java.awt.Component;

/**
 * A page of the configuration: loads its settings from the config and saves them back.
 */
public interface PanelConfig {

    boolean hasChanged();

    Component getConfigComponent();

    void loadProperties(AppConfig config);

    void saveProperties(AppConfig config);
}
