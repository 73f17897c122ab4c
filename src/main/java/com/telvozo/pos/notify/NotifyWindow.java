/*
 * Builds an always-on-top toast with a coloured background and white text, places it from the
 * screen's usable bounds, and shows it. After duration milliseconds it disposes both the toast and
 * the frame that owns it.
 */
package com.telvozo.pos.notify;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Toast shown for a given time at a corner or the centre of the screen.
 */
public class NotifyWindow extends JWindow {

    public NotifyWindow(JFrame owner, NotifyType type, String message, int duration, NPosition position) {
        super(owner);
        JLabel label = new JLabel("<html>" + message + "</html>");
        label.setForeground(Color.WHITE);
        label.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
        getContentPane().setBackground(type.color);
        getContentPane().add(label);
        pack();
        // Widths below 300 px are raised to 300; the height stays what pack computed.
        setSize(new Dimension(Math.max(getWidth(), 300), getHeight()));
        // These bounds exclude the taskbar, so the corners keep a 20 px margin inside the usable
        // area.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        switch (position) {
            case TOP_RIGHT:
                setLocation(screen.x + screen.width - getWidth() - 20, screen.y + 20);
                break;
            case CENTER:
                setLocationRelativeTo(null);
                break;
            // Reached by BOTTOM_RIGHT and by any other value.
            default:
                setLocation(screen.x + screen.width - getWidth() - 20, screen.y + screen.height - getHeight() - 20);
        }
        setAlwaysOnTop(true);
        SwingUtilities.invokeLater(() -> setVisible(true));
        // A single-shot Swing Timer, fired on the event thread once duration milliseconds have
        // passed.
        Timer timer = new Timer(duration, e -> {
            dispose();
            owner.dispose();
        });
        timer.setRepeats(false);
        timer.start();
    }
}
