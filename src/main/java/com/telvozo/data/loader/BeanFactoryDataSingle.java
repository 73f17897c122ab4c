/*
 * Base of the data-access beans: init hands over the Session that every subclass query uses, and
 * the protected methods run its transaction calls.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.SQLException;

public abstract class BeanFactoryDataSingle {

    protected Session s;

    /**
     * Must be called before any subclass query, since they all use s.
     */
    public void init(Session s) {
        this.s = s;
    }

    /**
     * Lets the session be shared, as DataLogicItems does by passing its own to a DataLogicSales.
     */
    public Session getCurrentSession() {
        return s;
    }

    // the transaction of the session, its SQL errors as BasicException (the Session's own methods throw SQLException, as DataLoaderInfos expects)
    protected void begin() throws BasicException {
        try {
            s.begin();
        } catch (SQLException ex) {
            // The SQLException is kept as the cause.
            throw new BasicException(ex.getMessage(), ex);
        }
    }

    protected void commit() throws BasicException {
        try {
            s.commit();
        } catch (SQLException ex) {
            throw new BasicException(ex.getMessage(), ex);
        }
    }

    protected void rollback() throws BasicException {
        try {
            s.rollback();
        } catch (SQLException ex) {
            throw new BasicException(ex.getMessage(), ex);
        }
    }
}
