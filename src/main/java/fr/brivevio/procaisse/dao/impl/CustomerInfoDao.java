/*
 * Reads customers through the inherited Hibernate session; close releases that session.
 */
package fr.brivevio.procaisse.dao.impl;

import fr.brivevio.procaisse.dao.config.DaoConfig;
import fr.brivevio.procaisse.dao.entities.CustomerInfo;

import java.util.List;

import org.hibernate.Query;

public class CustomerInfoDao extends DaoConfig<CustomerInfo> {

    @Override
    protected Class<CustomerInfo> classType() {
        return CustomerInfo.class;
    }

    public List<CustomerInfo> findAll() {
        return s.createQuery("from CustomerInfo c ORDER BY c.name").list();
    }

    public CustomerInfo findOneByName(String name) {
        Query q = s.createQuery("from CustomerInfo c WHERE c.name = :name");
        q.setParameter("name", name);
        // When several customers share a name, setMaxResults(1) stops uniqueResult from throwing
        // and returns one of them, in no set order. If none matches, the result is null.
        q.setMaxResults(1);
        return (CustomerInfo) q.uniqueResult();
    }

    public void close() {
        s.close();
    }
}
