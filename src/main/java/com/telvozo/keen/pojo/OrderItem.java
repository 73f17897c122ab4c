/*
 * Holds one order line record filled by MappedModel.fromMap under each field's name. item_id and
 * category_id go through BigDecimal.intValue, so "12.0" gives 12, while menu is true only for the
 * text "true".
 */
package com.telvozo.keen.pojo;

import com.telvozo.keen.MappedModel;

/**
 * A line of an order
 *
 */
public class OrderItem extends MappedModel {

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
    private String name;
    private double quantity;
    private double price;
    private double price_amount;
    private double ht_amount;
    private double ttc_amount;
    private double tax_rate;
    private double tax_amount;
    private boolean menu;
    private double price_buy;
    private String category_name;
    private int category_id;
}
