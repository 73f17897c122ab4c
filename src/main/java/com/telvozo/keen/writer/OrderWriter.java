/*
 * Binds Order to "order" with ORDER_TAGS; the lookup keeps only the first record select returns,
 * or null when it returns none.
 */
package com.telvozo.keen.writer;

import com.telvozo.keen.pojo.Order;

import java.util.List;

public class OrderWriter extends InfluxWriter<Order> {

    public OrderWriter() {
        super("order", Order.class, ORDER_TAGS);
    }

    public Order findByIdOrderAndUserKeen(String userKeenId, String idOrder) {
        List<Order> orders = select(userKeenId, idOrder);
        return orders.isEmpty() ? null : orders.get(0);
    }
}
