/*
 * Binds Cashier to "cashier" with ORDER_TAGS; the lookup passes the account id, then the order id,
 * to select.
 */
package com.telvozo.keen.writer;

import com.telvozo.keen.pojo.Cashier;

import java.util.List;

public class CashierWriter extends InfluxWriter<Cashier> {

    public CashierWriter() {
        super("cashier", Cashier.class, ORDER_TAGS);
    }

    public List<Cashier> findByIdOrderAndUserKeen(String userKeenId, String idOrder) {
        return select(userKeenId, idOrder);
    }
}
