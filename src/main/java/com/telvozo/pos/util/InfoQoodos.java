/*
 * Plain mutable holder: the three fields start null and can only be read or changed through their
 * own getters and setters, which store and return values exactly as given.
 */
package com.telvozo.pos.util;

/**
 * The Qoodos account of the restaurant: e-mail, password and device id.
 */
public class InfoQoodos {

    private String username;
    private String password;
    private String device_id;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
