/*
 * Keeps objects by string key in one static map shared by the whole process, so any class can
 * store and read values without passing them around.
 */
package com.telvozo.basic;

import java.util.concurrent.ConcurrentHashMap;

public class BasicStorage {

    private static final ConcurrentHashMap<String, Object> STORAGE = new ConcurrentHashMap<>();

    public static Object getObject(String key) {
        return STORAGE.get(key);
    }

    public static void setObject(String key, Object value) {
        // Replaces any earlier value for the key; ConcurrentHashMap throws NullPointerException on
        // a null key or value.
        STORAGE.put(key, value);
    }
}
