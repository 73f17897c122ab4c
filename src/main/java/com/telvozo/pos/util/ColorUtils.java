package com.telvozo.pos.util;

import java.awt.Color;

/**
 * Colours of the settings and of the option groups ("#rrggbb", "0xrrggbb" or the integer RGB value) as CSS "#rrggbb".
 */
public class ColorUtils {

    public static String getColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return null;
        }
        Color c = Color.decode(color.trim());
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }
}
