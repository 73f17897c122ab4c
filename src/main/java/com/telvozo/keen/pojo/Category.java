package com.telvozo.keen.pojo;

import com.telvozo.keen.MappedModel;

/**
 * The quantity and amount of one product category in an order
 *
 */
public class Category extends MappedModel {

    private String keenio_user_id;
    private long procaisse_licence_id;
    private String order_id;
    private String order_type;
    private long timestamp;
    private long paid_at;
    private int at_spot;
    private int delivery;
    private int take_away;
    private int category_id;
    private String category_name;
    private double quantity;
    private double amount;
}
