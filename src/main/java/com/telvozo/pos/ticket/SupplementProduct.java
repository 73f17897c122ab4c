/*
 * Keeps the settings of one option group as values fixed at construction: the constructor takes
 * all thirteen in declaration order, and each getter returns one field unchanged. There is no
 * setter, so an instance cannot be altered after it is built. Values are stored as given, with no
 * range or null check.
 */
package com.telvozo.pos.ticket;

// an option group of a product
public class SupplementProduct {

    private int iD;
    private String name;
    private String path;
    private String color;
    private boolean has_options;
    private int min_options;
    private int max_options;
    private boolean free_able;
    /**
     * Unlike the other flags this is a boxed Boolean, so it can hold null, and unboxing the result
     * of getIsBold into a boolean would then throw NullPointerException.
     */
    private Boolean isBold;
    private boolean separate;
    private int printer;
    private int shift_option;
    private boolean display_screen_sorti;

    /**
     * Several arguments share a type (int or boolean), so a call that swaps two of them, such as
     * min_options and max_options, still compiles; keep the order of the parameters.
     */
    public SupplementProduct(int iD, String name, String path, String color, boolean has_options, int min_options, int max_options,
            boolean free_able, Boolean isBold, boolean separate, int printer, int shift_option, boolean display_screen_sorti) {
        this.iD = iD;
        this.name = name;
        this.path = path;
        this.color = color;
        this.has_options = has_options;
        this.min_options = min_options;
        this.max_options = max_options;
        this.free_able = free_able;
        this.isBold = isBold;
        this.separate = separate;
        this.printer = printer;
        this.shift_option = shift_option;
        this.display_screen_sorti = display_screen_sorti;
    }

    public int getiD() {
        return iD;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getColor() {
        return color;
    }

    public boolean getHas_options() {
        return has_options;
    }

    public int getMin_options() {
        return min_options;
    }

    public int getMax_options() {
        return max_options;
    }

    public boolean isFree_able() {
        return free_able;
    }

    public Boolean getIsBold() {
        return isBold;
    }

    public boolean isSeparate() {
        return separate;
    }

    public int getPrinter() {
        return printer;
    }

    public int getShift_option() {
        return shift_option;
    }

    public boolean isDisplay_screen_sorti() {
        return display_screen_sorti;
    }
}
