package com.telvozo.pos.ticket;

import java.io.Serializable;

// the table of a ticket served in the room
public class TableInfo implements Serializable {

    private int number;

    public int getNumber() {
        return number;
    }
}
