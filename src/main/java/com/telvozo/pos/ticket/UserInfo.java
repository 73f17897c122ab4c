package com.telvozo.pos.ticket;

import java.io.Serializable;

// the user of a ticket
public class UserInfo implements Serializable {

    private String id;
    private String name;
    private int counter;

    public UserInfo(String id, String name, int counter) {
        this.id = id;
        this.name = name;
        this.counter = counter;
    }

    // the kiosk's user, from AppUser (integer id)
    public UserInfo(int id, String name, int counter) {
        this(String.valueOf(id), name, counter);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
