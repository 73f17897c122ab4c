package com.telvozo.pos.ticket;

// an advertising photo of the kiosk
public class PhotoDispaly {

    private String path;

    public String getPath() {
        return path;
    }
}
