package com.telvozo.pos.util;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Values of the machine the program runs on.
 */
public class AppVarUtils {

    /**
     * Size of the screen, in pixels.
     */
    public static Dimension getScreenDimension() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }
}
