/*
 * Binds Option to "option" with ORDER_TAGS; the lookup passes the account id, then the order id,
 * to select.
 */
package com.telvozo.keen.writer;

import com.telvozo.keen.pojo.Option;

import java.util.List;

public class OptionWriter extends InfluxWriter<Option> {

    public OptionWriter() {
        super("option", Option.class, ORDER_TAGS);
    }

    public List<Option> findByIdOrderAndUserKeen(String userKeenId, String idOrder) {
        return select(userKeenId, idOrder);
    }
}
