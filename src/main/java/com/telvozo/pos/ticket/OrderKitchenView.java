package com.telvozo.pos.ticket;

// a row of the kitchen screen: the header of an order (with its number) or one of its lines (empty number)
public class OrderKitchenView {

    private String id_order;
    private String num_order;
    private String product;
    private String options;
    private boolean finished;
    private String color;

    public OrderKitchenView(String id_order, String num_order, String product, String options, boolean finished, String color) {
        this.id_order = id_order;
        this.num_order = num_order;
        this.product = product;
        this.options = options;
        this.finished = finished;
        this.color = color;
    }

    // the order the row belongs to
    public String getId_order() {
        return id_order;
    }

    public String getNum_order() {
        return num_order;
    }

    // the text of the row; its last character is "1" when the line is not paid yet
    public String getProduct() {
        return product;
    }

    public String getOptions() {
        return options;
    }

    public boolean getFinished() {
        return finished;
    }

    public String getColor() {
        return color;
    }

    // the text of a line on the kitchen screen: "2 x Burger"
    public static String product(TicketLineInfo line) {
        return line.printMultiply() + " x " + line.getNameProduct();
    }

    // the options of a line, one a row: added options, ingredients taken out, products of a menu
    public static String options(TicketLineInfo line) {
        StringBuilder text = new StringBuilder();
        for (OptionItemOrder option : line.getListSupplements()) {
            String name = option.getAlias_name_supplement() != null && !option.getAlias_name_supplement().isEmpty()
                    ? option.getAlias_name_supplement() : option.getNameSupplement();
            text.append(text.length() > 0 ? "\n" : "").append("+ ").append(option.getNumberOption() > 1 ? option.getNumberOption() + " x " : "").append(name);
        }
        for (ItemOrderInfo ingredient : line.getListIngredients()) {
            text.append(text.length() > 0 ? "\n" : "").append("Sans ").append(ingredient.getNameSupplement());
        }
        for (ProductTicket course : line.getListProducts()) {
            text.append(text.length() > 0 ? "\n" : "").append("- ").append(course.getNameProduct());
        }
        return text.toString();
    }
}
