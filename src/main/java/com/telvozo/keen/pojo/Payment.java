/*
 * Holds one payment record of an order; MappedModel sets and reads these fields by reflection,
 * keyed by their names.
 */
package com.telvozo.keen.pojo;

import com.telvozo.keen.MappedModel;

/**
 * A payment of an order
 *
 */
public class Payment extends MappedModel {

    private String keenio_user_id;
    private long procaisse_licence_id;
    private String order_id;
    private String order_type;
    private long timestamp;
    private long paid_at;
    private int at_spot;
    private int delivery;
    private int take_away;
    private String name;
    private double amount;
}
