/*
 * Holds the statistics account tied to a licence. MappedModel fills and reads all eight fields by
 * reflection under their names, and the setters let an account be built field by field before it
 * is mapped.
 */
package com.telvozo.keen.pojo;

import com.telvozo.keen.MappedModel;

/**
 * The statistics account of a licence
 *
 */
public class User extends MappedModel {

    /**
     * Only keen_id has a getter; the other fields are read back solely through toMap.
     */
    private String keen_id;
    private String email;
    private String company;
    private String full_name;
    private String activation_id;
    private long licence_id;
    private String pos_token;
    private long timestamp;

    public String getKeen_id() {
        return keen_id;
    }

    public void setKeen_id(String keen_id) {
        this.keen_id = keen_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setActivation_id(String activation_id) {
        this.activation_id = activation_id;
    }

    public void setLicence_id(long licence_id) {
        this.licence_id = licence_id;
    }

    public void setPos_token(String pos_token) {
        this.pos_token = pos_token;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
