/*
 * Hibernate entity mapped to table caisse. A field maps to the column of its own name unless
 * @Column names another, and the two users are rows of people joined through user_open and
 * user_close. id, token and ouverte have no setter here, so only Hibernate fills them from the
 * row.
 */
package fr.brivevio.procaisse.dao.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The till of a machine (one row per machine.token): opened with a float, closed with the counted float.
 */
@Entity
@Table(name = "caisse")
public class CaisseInfo {

    @Id
    private int id;
    private String token;
    @Column(name = "date_open")
    private Date dateOpen;
    @Column(name = "date_close")
    private Date dateClose;
    @Column(name = "fond_caisse")
    private double fondCaisse;
    @Column(name = "fond_close")
    private double fondClose;
    private boolean ouverte;
    /**
     * Many tills can refer to one user; user_open holds that user's id in people.
     */
    @ManyToOne
    @JoinColumn(name = "user_open")
    private User userOpen;
    @ManyToOne
    @JoinColumn(name = "user_close")
    private User userClose;

    public int getId() {
        return id;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public Date getDateClose() {
        return dateClose;
    }

    public double getFondCaisse() {
        return fondCaisse;
    }

    public double getFondClose() {
        return fondClose;
    }

    public User getUser_open() {
        return userOpen;
    }

    public User getUser_close() {
        return userClose;
    }

    public boolean isOuverte() {
        return ouverte;
    }

    public void setDateOpen(Date dateOpen) {
        this.dateOpen = dateOpen;
    }

    public void setFondCaisse(double fondCaisse) {
        this.fondCaisse = fondCaisse;
    }

    public void setUser_open(User userOpen) {
        this.userOpen = userOpen;
    }

    public void setDateClose(Date dateClose) {
        this.dateClose = dateClose;
    }

    public void setFondClose(double fondClose) {
        this.fondClose = fondClose;
    }

    public void setUser_close(User userClose) {
        this.userClose = userClose;
    }
}
