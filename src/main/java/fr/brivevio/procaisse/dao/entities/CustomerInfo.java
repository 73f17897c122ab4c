/*
 * Hibernate entity of table customers with only id and name mapped; Hibernate fills the fields
 * directly, and there are getters only.
 */
package fr.brivevio.procaisse.dao.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "customers")
public class CustomerInfo implements Serializable {

    @Id
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
