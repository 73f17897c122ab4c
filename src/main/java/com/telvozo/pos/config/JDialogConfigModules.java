/*
 * Shows the "Modules" settings panel in a modal dialog, filled from the config when built. Saving
 * copies the panel values into the config, then writes the config out and reports success or
 * failure in a notification; closing only disposes the dialog.
 */
package com.telvozo.pos.config;

import com.telvozo.dao.DataLogicSystem;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.LogToFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The "Modules" configuration of the sale screen: the panel loaded from the config, "Enregistrer" writes it to the config file.
 */
public class JDialogConfigModules extends JDialog {

    public JDialogConfigModules(Window owner, DataLogicSystem dlSystem, AppConfig config) {
        // APPLICATION_MODAL blocks the application's other windows until the dialog is disposed.
        super(owner, "Procaisse - " + AppLocal.getIntString("Menu.Configuration"), ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanelConfigModules panel = new JPanelConfigModules(dlSystem);
        // The panel is filled before its component is added, so it opens on the current settings.
        panel.loadProperties(config);
        getContentPane().add(panel.getConfigComponent(), BorderLayout.CENTER);

        JButton save = new JButton("Enregistrer");
        save.addActionListener(evt -> {
            // Values enter the in-memory config first, so they stay there even when writing it out
            // below fails.
            panel.saveProperties(config);
            try {
                config.save();
                new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Configuration enregistrée", 3000, NPosition.BOTTOM_RIGHT);
            } catch (IOException ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Enregistrement impossible : " + ex.getMessage(), 5000, NPosition.BOTTOM_RIGHT);
            }
        });
        JButton close = new JButton("Fermer");
        // Closing does not call saveProperties, so unsaved edits never reach the config.
        close.addActionListener(evt -> dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        setSize(950, 600);
        setLocationRelativeTo(owner);
    }
}
