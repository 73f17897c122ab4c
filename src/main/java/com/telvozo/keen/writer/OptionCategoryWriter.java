/*
 * Binds OptionCategory to "option_category" with ORDER_TAGS; the lookup hands select the account
 * id first and the order id second.
 */
package com.telvozo.keen.writer;

import com.telvozo.keen.pojo.OptionCategory;

import java.util.List;

public class OptionCategoryWriter extends InfluxWriter<OptionCategory> {

    public OptionCategoryWriter() {
        super("option_category", OptionCategory.class, ORDER_TAGS);
    }

    public List<OptionCategory> findByIdOrderAndUserKeen(String userKeenId, String idOrder) {
        return select(userKeenId, idOrder);
    }
}
