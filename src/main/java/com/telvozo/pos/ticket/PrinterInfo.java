package com.telvozo.pos.ticket;

// a ticket printer or a kitchen screen; number is the count of copies of a receipt
public class PrinterInfo {

    private int id;
    private String name;
    private String ip;
    private int number;

    public PrinterInfo(int id, String name, String ip, int number) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.number = number;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getNumber() {
        return number;
    }
}
