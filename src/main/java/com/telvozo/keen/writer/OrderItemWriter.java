/*
 * Binds OrderItem to "order_item" with ORDER_TAGS; the lookup hands select the account id first,
 * then the order id.
 */
package com.telvozo.keen.writer;

import com.telvozo.keen.pojo.OrderItem;

import java.util.List;

public class OrderItemWriter extends InfluxWriter<OrderItem> {

    public OrderItemWriter() {
        super("order_item", OrderItem.class, ORDER_TAGS);
    }

    public List<OrderItem> findByIdOrderAndUserKeen(String userKeenId, String idOrder) {
        return select(userKeenId, idOrder);
    }
}
