/*
 * Holds one cashier record of an order; MappedModel.fromMap and toMap set and read these private
 * fields by reflection, each field name being its map key.
 */
package com.telvozo.keen.pojo;

import com.telvozo.keen.MappedModel;

/**
 * The cashier who took an order
 *
 */
public class Cashier extends MappedModel {

    private String keenio_user_id;
    private long procaisse_licence_id;
    private String order_id;
    private String order_type;
    private long timestamp;
    private long paid_at;
    private int at_spot;
    private int delivery;
    private int take_away;
    private String user_id;
    private String name;
    private double total;
}
