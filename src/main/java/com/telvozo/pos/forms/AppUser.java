/*
 * Holds one immutable user row: id, name, role and counter. getUserInfo builds a new UserInfo on
 * each call with the id as text, so 7 becomes "7".
 */
package com.telvozo.pos.forms;

import com.telvozo.pos.ticket.UserInfo;

public class AppUser {

    private final int id;
    private final String name;
    private final String role;
    private final int counter;

    public AppUser(int id, String name, String role, int counter) {
        this.id = id;
        this.name = name;
        this.role = role;
        this.counter = counter;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public int getCounter() {
        return counter;
    }

    public UserInfo getUserInfo() {
        return new UserInfo(String.valueOf(id), name, counter);
    }
}
