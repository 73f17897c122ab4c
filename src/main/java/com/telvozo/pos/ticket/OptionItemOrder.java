/*
 * Holds one chosen option or supplement line of an order: the ids and names of its carte, product
 * and supplement, plus its price, bold flag, free-count, grouping and printing settings. Instances
 * come from one of five constructors, which fill different subsets of fields, or from the row
 * reader returned by getSerializerRead, which fills twenty columns by position. Two constructors
 * also copy kitchen alias, send_color, flame count and (in one case) ref_web out of a
 * SupplementItemInfo. Those copies are only made at construction, so later changes to the option
 * reference do not update them. printPrice turns the price into display text, and clone gives a
 * shallow copy.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;
import com.telvozo.pos.util.LogToFile;

import java.io.Serializable;

/**
 * Cloneable makes the inherited Object.clone usable, which clone below relies on, and Serializable
 * lets the whole object graph, including the SupplementItemInfo reference, be serialized when that
 * type allows it.
 */
public class OptionItemOrder implements Serializable, Cloneable {

    private int id;
    private int idCarte;
    private int idProduct;
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;
    private int numberOption;
    /**
     * Boxed so it can stay null: the no-arg constructor and the eight-argument constructor never
     * set it, so getIsBold can return null.
     */
    private Boolean isBold;
    /**
     * Boxed Double; it stays null after the no-arg constructor until the reader or setPrice fills
     * it, and printPrice needs it non-null because the comparison unboxes it.
     */
    private Double price;
    private int index_carte;
    private int number_free;
    private boolean separate;
    private boolean multiple;
    private String ref_web;
    private String weight;
    private boolean display_free;
    private int id_groupe_option;
    private String path;
    private boolean force_free;
    private int order_option;
    private int printer;
    private int shift_option;
    private boolean display_screen_sorti;
    private String color;
    private String alias_name_supplement;
    private boolean send_color;
    private int number_flame;
    /**
     * Source of the alias, send_color, number_flame and sometimes ref_web values; those fields are
     * snapshots taken when a constructor runs.
     */
    private SupplementItemInfo option;

    /**
     * Leaves isBold null and every other unlisted field at its default (0, false or null); the
     * primitive price is boxed into the Double field.
     */
    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, double price) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.price = price;
    }

    /**
     * Same as the previous constructor but also sets isBold, boxing the primitive flag.
     */
    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, boolean isBold, double price) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.isBold = isBold;
        this.price = price;
    }

    /**
     * Accepts a null option: then alias_name_supplement and ref_web stay null, send_color stays
     * false and number_flame stays 0. path and order_option are not set here.
     */
    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, Boolean isBold, Double price, int index_carte, int number_free, boolean separate, String weight, boolean multiple, boolean display_free, int id_groupe_option,
            boolean force_free, int printer, int shift_option, boolean display_screen_sorti, String color, SupplementItemInfo option) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.isBold = isBold;
        this.price = price;
        this.index_carte = index_carte;
        this.number_free = number_free;
        this.separate = separate;
        this.weight = weight;
        this.multiple = multiple;
        this.display_free = display_free;
        this.id_groupe_option = id_groupe_option;
        this.force_free = force_free;
        this.printer = printer;
        this.shift_option = shift_option;
        this.display_screen_sorti = display_screen_sorti;
        this.color = color;
        this.option = option;
        // The guard keeps this constructor usable without option data; the other option-taking
        // constructor has no such guard.
        if (option != null) {
            this.alias_name_supplement = option.getAlias_kitchen();
            this.send_color = option.isSend_color();
            this.number_flame = option.getNumber_flame();
            this.ref_web = option.getRef_web();
        }

        // Prints the copied send_color value to standard output on each call of this constructor,
        // false whenever option was null.
        System.out.println("send_color  const: " + this.send_color);
    }

    /**
     * Unlike the previous constructor, ref_web and path come from parameters, and weight,
     * display_free and force_free keep their defaults. option must be non-null because it is
     * dereferenced without a check.
     */
    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, Boolean isBold, Double price, int index_carte, int number_free, boolean separate, boolean multiple, String ref_web, int id_groupe_option, String path,
            int printer, int shift_option, boolean display_screen_sorti, String color, SupplementItemInfo option) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.isBold = isBold;
        this.price = price;
        this.index_carte = index_carte;
        this.number_free = number_free;
        this.separate = separate;
        this.multiple = multiple;
        this.ref_web = ref_web;
        this.id_groupe_option = id_groupe_option;
        this.path = path;
        this.printer = printer;
        this.shift_option = shift_option;
        this.display_screen_sorti = display_screen_sorti;
        this.color = color;
        this.option = option;
        // A null option fails here with a NullPointerException before any option-derived field is
        // set.
        this.alias_name_supplement = option.getAlias_kitchen();
        this.send_color = option.isSend_color();
        this.number_flame = option.getNumber_flame();
    }

    public int getNumber_free() {
        return number_free;
    }

    public void setNumber_free(int number_free) {
        this.number_free = number_free;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public void setIndex_carte(int index_carte) {
        this.index_carte = index_carte;
    }

    /**
     * Used by the row reader, which then assigns fields directly; every field starts at its
     * default.
     */
    public OptionItemOrder() {
    }

    public int getIdCarte() {
        return idCarte;
    }

    public void setIdCarte(int idCarte) {
        this.idCarte = idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public int getSupplement() {
        return supplement;
    }

    public void setSupplement(int supplement) {
        this.supplement = supplement;
    }

    public String getNameSupplement() {
        return nameSupplement;
    }

    public void setNameSupplement(String nameSupplement) {
        this.nameSupplement = nameSupplement;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public String getNameCarte() {
        return nameCarte;
    }

    public void setNameCarte(String nameCarte) {
        this.nameCarte = nameCarte;
    }

    public int getNumberOption() {
        return numberOption;
    }

    public void setNumberOption(int numberOption) {
        this.numberOption = numberOption;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSeparate() {
        return separate;
    }

    public void setSeparate(boolean separate) {
        this.separate = separate;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public boolean isForce_free() {
        return force_free;
    }

    public void setForce_free(boolean force_free) {
        this.force_free = force_free;
    }

    /**
     * Returns a reader that maps one result row by fixed position, so the query must select its
     * columns in exactly this order: id, idCarte, nameCarte, idProduct, nameProduct, supplement,
     * nameSupplement, numberOption, isBold, price, index_carte, number_free, separate, multiple,
     * weight, display_free, id_groupe_option, force_free, printer, shift_option.
     */
    public static SerializerRead getSerializerRead() {

        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Fields not read here (ref_web, path, order_option, display_screen_sorti, color,
                // option and the option-derived values) keep their defaults on a loaded item.
                OptionItemOrder orderItem = new OptionItemOrder();
                // Positions start at 1, so column 1 is the id and column 20 is shift_option.
                orderItem.id = dr.getInt(1);
                orderItem.idCarte = dr.getInt(2);
                orderItem.nameCarte = dr.getString(3);
                orderItem.idProduct = dr.getInt(4);
                orderItem.nameProduct = dr.getString(5);
                orderItem.supplement = dr.getInt(6);
                orderItem.nameSupplement = dr.getString(7);
                orderItem.numberOption = dr.getInt(8);
                orderItem.isBold = dr.getBoolean(9);
                orderItem.price = dr.getDouble(10);
                orderItem.index_carte = dr.getInt(11);
                orderItem.number_free = dr.getInt(12);
                orderItem.separate = dr.getBoolean(13);
                orderItem.multiple = dr.getBoolean(14);
                orderItem.weight = dr.getString(15);
                orderItem.display_free = dr.getBoolean(16);
                orderItem.id_groupe_option = dr.getInt(17);
                orderItem.force_free = dr.getBoolean(18);
                orderItem.printer = dr.getInt(19);
                orderItem.shift_option = dr.getInt(20);

                return orderItem;
            }
        };
    }

    public boolean isDisplay_free() {
        return display_free;
    }

    public void setDisplay_free(boolean display_free) {
        this.display_free = display_free;
    }

    public Boolean getIsBold() {
        return isBold;
    }

    public void setIsBold(Boolean isBold) {
        this.isBold = isBold;
    }

    /**
     * A price of exactly 0.0 gives an empty string, so free options print no amount, while any
     * other value, such as 1.5 or -0.5, goes through Formats.CURRENCY. A null price throws when
     * the comparison unboxes it.
     */
    public String printPrice() {
        if (price != 0.0) {
            return Formats.CURRENCY.formatValue(price);
        } else {
            return "";
        }
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    public int getId_groupe_option() {
        return id_groupe_option;
    }

    public void setId_groupe_option(int id_groupe_option) {
        this.id_groupe_option = id_groupe_option;
    }

    /**
     * Only the constructor that takes a path, or this setter, sets this value. Every other way of
     * building the object leaves it null.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * No constructor or the row reader sets this; it is 0 unless setOrder_option is called.
     */
    public int getOrder_option() {
        return order_option;
    }

    public void setOrder_option(int order_option) {
        this.order_option = order_option;
    }

    public int getPrinter() {
        return printer;
    }

    public void setPrinter(int printer) {
        this.printer = printer;
    }

    public int getShift_option() {
        return shift_option;
    }

    public void setShift_option(int shift_option) {
        this.shift_option = shift_option;
    }

    /**
     * The copy is shallow: the clone shares the same SupplementItemInfo and String references as
     * the source. Because the class implements Cloneable, the catch branch does not run in
     * practice, and callers must cast the returned Object.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
            return null;
        }

    }

    public boolean isDisplay_screen_sorti() {
        return display_screen_sorti;
    }

    public void setDisplay_screen_sorti(boolean display_screen_sorti) {
        this.display_screen_sorti = display_screen_sorti;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Filled from option.getAlias_kitchen() by the two option-taking constructors; otherwise null
     * unless set here.
     */
    public String getAlias_name_supplement() {
        return alias_name_supplement;
    }

    public void setAlias_name_supplement(String alias_name_supplement) {
        this.alias_name_supplement = alias_name_supplement;
    }

    /**
     * Copied from option.isSend_color() at construction; false when no option was supplied.
     */
    public boolean isSend_color() {
        return send_color;
    }

    public void setSend_color(boolean send_color) {
        this.send_color = send_color;
    }

    /**
     * Copied from option.getNumber_flame() at construction; 0 when no option was supplied or when
     * the item came from the row reader.
     */
    public int getNumber_flame() {
        return number_flame;
    }

    public void setNumber_flame(int number_flame) {
        this.number_flame = number_flame;
    }

    public SupplementItemInfo getOption() {
        return option;
    }

    /**
     * Replaces only the reference: alias_name_supplement, send_color, number_flame and ref_web
     * keep the values copied from the earlier option, so set those explicitly if they must match.
     */
    public void setOption(SupplementItemInfo option) {
        this.option = option;
    }

}
