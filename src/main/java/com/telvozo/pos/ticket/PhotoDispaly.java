package com.telvozo.pos.ticket;

// an advertising photo of the kiosk
public class PhotoDispaly {

    private String path;

    public PhotoDispaly(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
