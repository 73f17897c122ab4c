package fr.brivevio.procaisse.dao.config;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Base of the Hibernate DAOs: one Hibernate session per DAO. HQL updates run inside beginTransaction() / commit().
 */
public abstract class DaoConfig<T> {

    protected Session s = HibernateUtils.getSession();

    protected abstract Class<T> classType();

    public Transaction beginTransaction() {
        return s.beginTransaction();
    }
}
