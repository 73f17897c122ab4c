/*
 * Opens a fixed-size, screen-centred window that hosts the database migration panel, configured
 * from properties loaded from the command-line arguments. `main` builds the frame on the Swing
 * event thread, and the constructor sets the icon and title, adds the panel and activates it.
 * Closing is intercepted: the window is disposed only when the panel agrees to deactivate, and
 * once it is closed an event is written to the journal and the JVM exits.
 */
package com.telvozo.pos.migrate;

import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppProperties;
import com.telvozo.pos.forms.JRootFrame;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.LogToFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.WindowConstants;

public class JFrmMigrate extends javax.swing.JFrame {

    /**
     * The close listener reads this panel too, so it must be set before the window can be closed.
     */
    private JPaneldbMigrate config;

    public JFrmMigrate(AppProperties props) {
        initComponents();
        try {
            setIconImage(javax.imageio.ImageIO.read(JRootFrame.class.getResourceAsStream("/com/telvozo/images/favicon.png")));

        } catch (Exception ex) {

            LogToFile.log("sever", ex.getMessage(), ex);
        }

        setTitle("Procaisse - 5.0.14 - " + AppLocal.getIntString("Menu.Configuration"));

        addWindowListener(new MyFrameListener());

        config = new JPaneldbMigrate(props);

        getContentPane().add(config, BorderLayout.CENTER);

        try {
            // If activation fails, the failure is only logged and the window still opens.
            config.activate();
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    private class MyFrameListener extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent evt) {

            // Returning false from `deactivate` keeps the window open, because the default close
            // operation does nothing.
            if (config.deactivate()) {
                dispose();
            }
        }

        @Override
        public void windowClosed(WindowEvent evt) {
            try {
                // A failed journal write is logged but does not prevent the exit below.
                Journal.writeToJET(new Event(40, "Arret de l'application", " ", " ", new Date().getTime(), " "));
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
            System.exit(0);
        }
    }

    private void initComponents() {

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = 702;
        int height = 325;
        // Integer division centres the window, e.g. a 1920x1080 screen gives x=609 and y=377.
        this.setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);

    }

    public static void main(final String args[]) {

        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {

                AppConfig config = new AppConfig(args);
                config.load();

                new JFrmMigrate(config).setVisible(true);
            }

        });

    }

}
