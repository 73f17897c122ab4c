/*
 * Binds Payment to "payment" with ORDER_TAGS; the lookup passes the account id, then the order id,
 * to select.
 */
package com.telvozo.keen.writer;

import com.telvozo.keen.pojo.Payment;

import java.util.List;

public class PaymentWriter extends InfluxWriter<Payment> {

    public PaymentWriter() {
        super("payment", Payment.class, ORDER_TAGS);
    }

    public List<Payment> findByIdOrderAndUserKeen(String userKeenId, String idOrder) {
        return select(userKeenId, idOrder);
    }
}
