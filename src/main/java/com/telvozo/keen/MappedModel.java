package com.telvozo.keen;

import com.telvozo.pos.util.LogToFile;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A statistics model: its fields are named after the keys of the map that fills it
 *
 */
public abstract class MappedModel {

    /**
     * Fills the fields of this model from the values of the same name
     *
     * @param values
     * @return this model, or null when a value does not fit its field
     */
    public MappedModel fromMap(Map<String, Object> values) {
        for (Field field : getClass().getDeclaredFields()) {
            Object value = values.get(field.getName());
            if (value != null) {
                try {
                    field.setAccessible(true);
                    field.set(this, convert(value, field.getType()));
                } catch (Exception ex) {
                    LogToFile.log("sever", field.getName() + " : " + value, ex);
                    return null;
                }
            }
        }
        return this;
    }

    /**
     * The fields of this model by name
     *
     * @return
     */
    public Map<String, Object> toMap() {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Field field : getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                values.put(field.getName(), field.get(this));
            } catch (IllegalAccessException ex) {
                LogToFile.log("sever", field.getName(), ex);
            }
        }
        return values;
    }

    private static Object convert(Object value, Class<?> type) {
        String text = String.valueOf(value);
        if (type == String.class) {
            return text;
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        BigDecimal number = new BigDecimal(text);
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        return number.doubleValue();
    }
}
