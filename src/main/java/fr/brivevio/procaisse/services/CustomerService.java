package fr.brivevio.procaisse.services;

import fr.brivevio.procaisse.dao.entities.CustomerInfo;
import fr.brivevio.procaisse.dao.impl.CustomerInfoDao;

import java.util.List;

// the customers (Hibernate); each call reads the database of the running POS
public class CustomerService {

    private static final CustomerService INSTANCE = new CustomerService();

    public static CustomerService getInstance() {
        return INSTANCE;
    }

    public List<CustomerInfo> getCustomers() {
        CustomerInfoDao dao = new CustomerInfoDao();
        try {
            return dao.findAll();
        } finally {
            dao.close();
        }
    }

    // the customer of this name, null if there is none
    public CustomerInfo findeOneByName(String name) {
        CustomerInfoDao dao = new CustomerInfoDao();
        try {
            return dao.findOneByName(name);
        } finally {
            dao.close();
        }
    }
}
