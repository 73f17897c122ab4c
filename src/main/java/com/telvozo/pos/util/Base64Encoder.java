package com.telvozo.pos.util;

import java.util.Base64;

/**
 * Base64 form of the passwords kept in the configuration file.
 */
public class Base64Encoder {

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
