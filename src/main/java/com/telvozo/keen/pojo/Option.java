/*
 * Holds one option record of an order line, filled by name through MappedModel.fromMap. Numbers
 * pass through BigDecimal, so a quantity of "2.7" becomes 2, and is_ingredient is true only for
 * the text "true", in any case.
 */
package com.telvozo.keen.pojo;

import com.telvozo.keen.MappedModel;

/**
 * An option of an order line
 *
 */
public class Option extends MappedModel {

    private String item_uuid;
    private String keenio_user_id;
    private long procaisse_licence_id;
    private String order_id;
    private String order_type;
    private long timestamp;
    private long paid_at;
    private int at_spot;
    private int delivery;
    private int take_away;
    private int item_id;
    private int option_id;
    private String name;
    private int quantity;
    private double price;
    private double amount;
    private double amount_total;
    private boolean is_ingredient;
    private int option_category_id;
    private String option_category_name;
}
