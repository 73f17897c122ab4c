package com.telvozo.pos.util;

import java.util.UUID;

public class StringUtils {

    /**
     * A new unique token
     *
     * @return
     */
    public static String getToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A new id, unique at each call, starting with the current time
     *
     * @return
     */
    public static String uuidTimestamp() {
        return System.currentTimeMillis() + "-" + UUID.randomUUID();
    }
}
