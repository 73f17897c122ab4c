/*
 * Binds Category to "category" with ORDER_TAGS; the lookup hands select the account id first, then
 * the order id.
 */
package com.telvozo.keen.writer;

import com.telvozo.keen.pojo.Category;

import java.util.List;

public class CategoryWriter extends InfluxWriter<Category> {

    public CategoryWriter() {
        super("category", Category.class, ORDER_TAGS);
    }

    public List<Category> findByIdOrderAndUserKeen(String userKeenId, String idOrder) {
        return select(userKeenId, idOrder);
    }
}
