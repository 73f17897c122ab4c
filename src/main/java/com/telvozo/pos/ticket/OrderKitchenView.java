package com.telvozo.pos.ticket;

// a row of the kitchen screen: the header of an order (with its number) or one of its lines (empty number)
public class OrderKitchenView {

    private String num_order;
    private boolean finished;
    private String color;

    public String getNum_order() {
        return num_order;
    }

    public boolean getFinished() {
        return finished;
    }

    public String getColor() {
        return color;
    }
}
