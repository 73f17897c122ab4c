/*
 * Models one line of a ticket: a product or a free "Divers" entry with its quantity, unit price,
 * line discount and VAT rate, plus flags and the lists of chosen ingredients, options and menu
 * products. Amounts are derived on each call: getValue is price times multiply less discount, and
 * getHtAmount and getTax use the saved amounts when present and otherwise derive them from
 * getValue and taxRate. Lines come from the product constructor, the "Divers" constructor, the
 * copy constructor or getSerializerRead, the last without any of the lists. TicketInfo sums
 * getValue over its lines not marked next.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;

public class TicketLineInfo implements Serializable {

    /**
     * Is -1 when the line was not built from a product, as with the "Divers" and no-argument
     * constructors; readValues replaces it from column 1.
     */
    private int productID = -1;
    private String nameProduct;
    /**
     * Quantity of the line; it may be fractional, and printMultiply then shows it with decimals.
     */
    private double multiply;
    // unit price of the line: the product with its options and menu courses
    private double price;
    /**
     * Price of the product alone: the "Divers" constructor copies price into it, and the product
     * constructor takes it from product.getPriceSell() while price comes from the caller.
     */
    private double priceProduct;
    /**
     * An amount for the whole line, not per unit: getValue subtracts it once and getPriceByUnit
     * divides it by multiply.
     */
    private double discount;
    private TaxInfo tax;
    /**
     * A fraction rather than a percent, since getHtAmount divides by 1 + taxRate: 0.1 stands for
     * 10 percent.
     */
    private double taxRate;
    /**
     * Null means no amount was saved, and getHtAmount and getTax then derive the amount each time.
     */
    private Double htAmount;
    private Double taxAmount;
    private boolean menu;
    private boolean diver;
    /**
     * Lines with next set are left out of the ticket's sum, its taxes and its count of lines not
     * paid.
     */
    private boolean next;
    private boolean paid;
    private boolean free;
    private String unitProduct;
    private double units_paid;
    private double unit_help;
    /**
     * Both start at -1; isLabel is true only once printerLabel holds another value, which the
     * product constructor copies from the product.
     */
    private int printerID = -1;
    private int printerLabel = -1;
    private int numero_line;
    private String typeUpdate;
    private String place_served;
    private String time_served;
    private int id_dessert = -1;
    /**
     * Being transient, the image is lost when a line is serialized, and the line comes back with
     * null.
     */
    private transient Image image_product;
    private List<ItemOrderInfo> listIngredients = new ArrayList<>();
    private List<OptionItemOrder> listSupplements = new ArrayList<>();
    private List<ProductTicket> listProducts = new ArrayList<>();
    /**
     * Unlike the other lists it has no initial value and can be null, which getIngredientsInclus
     * checks.
     */
    private List<SupplementItemInfo> listIngredientsIN;

    public TicketLineInfo() {
    }

    /**
     * Copies every field. The ingredient, option and product lists get new containers holding the
     * same items, while tax, image_product and listIngredientsIN are shared with the source line.
     */
    public TicketLineInfo(TicketLineInfo line) {
        this.productID = line.productID;
        this.nameProduct = line.nameProduct;
        this.multiply = line.multiply;
        this.price = line.price;
        this.priceProduct = line.priceProduct;
        this.discount = line.discount;
        this.tax = line.tax;
        this.taxRate = line.taxRate;
        this.htAmount = line.htAmount;
        this.taxAmount = line.taxAmount;
        this.menu = line.menu;
        this.diver = line.diver;
        this.next = line.next;
        this.paid = line.paid;
        this.free = line.free;
        this.unitProduct = line.unitProduct;
        this.units_paid = line.units_paid;
        this.unit_help = line.unit_help;
        this.printerID = line.printerID;
        this.printerLabel = line.printerLabel;
        this.numero_line = line.numero_line;
        this.typeUpdate = line.typeUpdate;
        this.place_served = line.place_served;
        this.time_served = line.time_served;
        this.id_dessert = line.id_dessert;
        this.image_product = line.image_product;
        this.listIngredients = new ArrayList<>(line.listIngredients);
        this.listSupplements = new ArrayList<>(line.listSupplements);
        this.listProducts = new ArrayList<>(line.listProducts);
        this.listIngredientsIN = line.listIngredientsIN;
    }

    // a "Divers" line: free name and price, no product
    public TicketLineInfo(String nameProduct, double multiply, double price, TaxInfo tax, double taxRate, boolean diver,
            List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, List<ProductTicket> listProducts) {
        // The lists are stored as given, not copied, so the caller's later changes show in the
        // line.
        this.nameProduct = nameProduct;
        this.multiply = multiply;
        this.price = price;
        // With no product, the product price is the entered price, so getValueProduct equals price
        // times multiply.
        this.priceProduct = price;
        this.tax = tax;
        this.taxRate = taxRate;
        this.diver = diver;
        this.listIngredients = listIngredients;
        this.listSupplements = listSupplements;
        this.listProducts = listProducts;
    }

    public TicketLineInfo(ProductInfoExt product, double multiply, double price, TaxInfo tax, List<ItemOrderInfo> listIngredients,
            List<OptionItemOrder> listSupplements, boolean menu, double taxRate, List<ProductTicket> listProducts, String place_served,
            String time_served, double discount, String typeUpdate, boolean free, String unitProduct,
            List<SupplementItemInfo> listIngredientsIN, Image image_product) {
        // Reads the product once, so changing the product afterwards does not change the line.
        this.productID = product.getID();
        this.nameProduct = product.getName();
        this.priceProduct = product.getPriceSell();
        this.printerLabel = product.getPrinterLabel();
        this.multiply = multiply;
        this.price = price;
        this.tax = tax;
        this.listIngredients = listIngredients;
        this.listSupplements = listSupplements;
        this.menu = menu;
        this.taxRate = taxRate;
        this.listProducts = listProducts;
        this.place_served = place_served;
        this.time_served = time_served;
        this.discount = discount;
        this.typeUpdate = typeUpdate;
        this.free = free;
        this.unitProduct = unitProduct;
        this.listIngredientsIN = listIngredientsIN;
        this.image_product = image_product;
    }

    public int getProductID() {
        return productID;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public double getMultiply() {
        return multiply;
    }

    public void setMultiply(double multiply) {
        this.multiply = multiply;
    }

    public String printMultiply() {
        // A whole quantity such as 2.0 is shown with the integer format, and 1.5 with the decimal
        // one.
        if (multiply == Math.round(multiply)) {
            return Formats.INT.formatValue(multiply);
        }
        return Formats.DOUBLE.formatValue(multiply);
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPriceProduct() {
        return priceProduct;
    }

    public double getDiscount() {
        return discount;
    }

    // unit price less the share of the line discount
    public double getPriceByUnit() {
        // With price 10, multiply 2 and discount 4 this gives 8; a multiply of 0 makes the double
        // division give an infinite or NaN result instead of throwing.
        return price - discount / multiply;
    }

    // total TTC of the line
    public double getValue() {
        // With price 10, multiply 2 and discount 4 this gives 16.
        return price * multiply - discount;
    }

    public String printValue() {
        return Formats.CURRENCY.formatValue(getValue());
    }

    // the product alone, without its options, for the quantity
    public double getValueProduct() {
        // Neither the line discount nor the difference between price and priceProduct enters this
        // amount.
        return priceProduct * multiply;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public Double getHtAmount() {
        // Without a saved amount, a value of 11 at rate 0.1 gives 10.
        return htAmount != null ? htAmount : getValue() / (1 + taxRate);
    }

    public void setHtAmount(Double htAmount) {
        this.htAmount = htAmount;
    }

    // amount of VAT of the line
    public double getTax() {
        // Without a saved tax this is the value less getHtAmount, so 11 - 10 gives 1; with only
        // htAmount saved, the tax is derived from that saved amount.
        return taxAmount != null ? taxAmount : getValue() - getHtAmount();
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public boolean isMenu() {
        return menu;
    }

    public boolean isDiver() {
        return diver;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isFree() {
        return free;
    }

    // the product of the line prints a label
    public boolean isLabel() {
        // The check is against -1 only, so any other number, 0 included, counts as having a label.
        return printerLabel != -1;
    }

    public String getUnitProduct() {
        return unitProduct;
    }

    public double getUnits_paid() {
        return units_paid;
    }

    public void setUnits_paid(double units_paid) {
        this.units_paid = units_paid;
    }

    public double getUnit_help() {
        return unit_help;
    }

    public void setUnit_help(double unit_help) {
        this.unit_help = unit_help;
    }

    public int getPrinterID() {
        return printerID;
    }

    public void setPrinterID(int printerID) {
        this.printerID = printerID;
    }

    public void setPrinterLabel(int printerLabel) {
        this.printerLabel = printerLabel;
    }

    public void setNumero_line(int numero_line) {
        this.numero_line = numero_line;
    }

    public String getTypeUpdate() {
        return typeUpdate;
    }

    public void setTypeUpdate(String typeUpdate) {
        this.typeUpdate = typeUpdate;
    }

    public String getPlace_served() {
        return place_served;
    }

    public void setPlace_served(String place_served) {
        this.place_served = place_served;
    }

    public String getTime_served() {
        return time_served;
    }

    public void setTime_served(String time_served) {
        this.time_served = time_served;
    }

    public int getId_dessert() {
        return id_dessert;
    }

    public void setId_dessert(int id_dessert) {
        this.id_dessert = id_dessert;
    }

    public Image getImage_product() {
        return image_product;
    }

    public void setImage_product(Image image_product) {
        this.image_product = image_product;
    }

    public List<ItemOrderInfo> getListIngredients() {
        return listIngredients;
    }

    public void setListIngredients(List<ItemOrderInfo> listIngredients) {
        this.listIngredients = listIngredients;
    }

    public List<OptionItemOrder> getListSupplements() {
        return listSupplements;
    }

    public void setListSupplements(List<OptionItemOrder> listSupplements) {
        this.listSupplements = listSupplements;
    }

    public List<ProductTicket> getListProducts() {
        return listProducts;
    }

    public void setListProducts(List<ProductTicket> listProducts) {
        this.listProducts = listProducts;
    }

    public void setListIngredientsIN(List<SupplementItemInfo> listIngredientsIN) {
        this.listIngredientsIN = listIngredientsIN;
    }

    // the ingredients of the product that the customer did not take out ("Sans X")
    public String getIngredientsInclus() {
        // Returns the names joined with ", ", or an empty string when listIngredientsIN is null or
        // every ingredient was taken out.
        StringBuilder names = new StringBuilder();
        if (listIngredientsIN != null) {
            for (SupplementItemInfo ingredient : listIngredientsIN) {
                boolean removed = false;
                // listIngredients must not be null here once listIngredientsIN has entries.
                for (ItemOrderInfo item : listIngredients) {
                    // An item with idProduct -1 whose supplement equals the ingredient's id marks
                    // that ingredient as taken out. With ingredients 3 and 5 and one such item for
                    // 5, only the name of 3 is returned.
                    if (item.getIdProduct() == -1 && item.getSupplement() == ingredient.getiD()) {
                        removed = true;
                    }
                }
                if (!removed) {
                    names.append(names.length() > 0 ? ", " : "").append(ingredient.getName());
                }
            }
        }
        return names.toString();
    }

    public int getPrinterLabel() {
        return printerLabel;
    }

    public int getNumero_line() {
        return numero_line;
    }

    /**
     * The column order must match the indices read in readValues (23 columns, line table aliased
     * l); adding or moving a column means changing both.
     */
    public static final String SELECT_FIELDS = "l.product_id, l.name, l.multiply, l.price, l.price_product, l.discount, l.tax_rate, "
            + "l.ht_amount, l.tax_amount, l.menu, l.diver, l.next, l.paid, l.free, l.unit_product, l.units_paid, l.printer_id, "
            + "l.printer_label, l.numero_line, l.type_update, l.place_served, l.time_served, l.id_dessert";

    // a saved line without its options, columns as SELECT_FIELDS
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The no-argument constructor leaves tax, listIngredientsIN and image_product
                // null, the three other lists empty and unit_help at 0.
                TicketLineInfo l = new TicketLineInfo();
                l.productID = dr.getInt(1);
                l.nameProduct = dr.getString(2);
                l.multiply = dr.getDouble(3);
                l.price = dr.getDouble(4);
                l.priceProduct = dr.getDouble(5);
                l.discount = dr.getDouble(6);
                l.taxRate = dr.getDouble(7);
                // When these columns give values, getHtAmount and getTax return the saved amounts
                // instead of deriving them from the value.
                l.htAmount = dr.getDouble(8);
                l.taxAmount = dr.getDouble(9);
                l.menu = dr.getBoolean(10);
                l.diver = dr.getBoolean(11);
                l.next = dr.getBoolean(12);
                l.paid = dr.getBoolean(13);
                l.free = dr.getBoolean(14);
                l.unitProduct = dr.getString(15);
                // unit_help is not among the columns and stays 0.
                l.units_paid = dr.getDouble(16);
                l.printerID = dr.getInt(17);
                l.printerLabel = dr.getInt(18);
                l.numero_line = dr.getInt(19);
                l.typeUpdate = dr.getString(20);
                l.place_served = dr.getString(21);
                l.time_served = dr.getString(22);
                l.id_dessert = dr.getInt(23);
                return l;
            }
        };
    }
}
