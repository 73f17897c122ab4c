/*
 * Entity of table people that maps only its id; it is the target of CaisseInfo's user columns.
 */
package fr.brivevio.procaisse.dao.entities;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "people")
public class User {

    @Id
    private int id;

    public int getId() {
        return id;
    }
}
