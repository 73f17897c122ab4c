/*
 * Holds one order record; its field names are the map keys MappedModel reads and writes, so
 * renaming a field changes its key.
 */
package com.telvozo.keen.pojo;

import com.telvozo.keen.MappedModel;

/**
 * An order (ticket) of the statistics
 *
 */
public class Order extends MappedModel {

    private String keenio_user_id;
    private long procaisse_licence_id;
    private String order_id;
    private long timestamp;
    private long paid_at;
    private int at_spot;
    private int delivery;
    private int take_away;
    private double total;
    private double real_total;
    private String type;
    private String user_id;
    private String user_name;
}
