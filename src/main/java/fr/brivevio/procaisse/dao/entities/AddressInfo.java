/*
 * JPA entity of the addresses table, keyed by an int id; callers can only read the address text,
 * latitude and longitude that Hibernate fills in.
 */
package fr.brivevio.procaisse.dao.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "addresses")
public class AddressInfo implements Serializable {

    @Id
    private int id;
    private String address;
    private double lat;
    private double lon;

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
