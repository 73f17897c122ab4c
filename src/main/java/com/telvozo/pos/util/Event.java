package com.telvozo.pos.util;

/**
 * An event of the NF525 technical journal (JET): its code, label, operator, kind of information, time and information.
 */
public class Event {

    final int code;
    final String libelle;
    final String operateur;
    final String typeInfo;
    final long date;
    final String info;

    public Event(int code, String libelle, String operateur, String typeInfo, long date, String info) {
        this.code = code;
        this.libelle = libelle;
        this.operateur = operateur;
        this.typeInfo = typeInfo;
        this.date = date;
        this.info = info;
    }
}
