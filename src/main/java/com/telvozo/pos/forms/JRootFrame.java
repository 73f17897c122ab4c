/*
 * Starts the till. main runs on the Swing event thread, loads the configuration from the
 * command-line arguments and opens a window whose whole content is the JRootApp panel. Any
 * exception while building the window is logged and the process exits with status 1.
 */
package com.telvozo.pos.forms;

import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class JRootFrame extends JFrame {

    public JRootFrame(AppProperties props) throws Exception {
        setTitle("Procaisse - 5.0.14");
        // A missing icon resource gives ImageIO.read a null URL, which throws. That exception
        // reaches main's catch and ends the program.
        setIconImage(javax.imageio.ImageIO.read(JRootFrame.class.getResource("/com/telvozo/images/favicon.png")));
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        getContentPane().add(new JRootApp(props), BorderLayout.CENTER);
        setSize(1024, 768);
        if ("Borne".equals(props.getProperty("mode.display"))) {
            // the kiosk pages are laid out for the whole screen
            setSize(AppVarUtils.getScreenDimension());
        }
        // Centred on the screen only after the final size is set, so the kiosk size is centred
        // too.
        setLocationRelativeTo(null);
    }

    public static void main(final String args[]) {

        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {

                AppConfig config = new AppConfig(args);
                config.load();

                try {
                    new JRootFrame(config).setVisible(true);
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                    System.exit(1);
                }
            }

        });

    }
}
