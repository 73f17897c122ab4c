package fr.brivevio.procaisse.services;

import fr.brivevio.procaisse.dao.entities.AddressInfo;
import fr.brivevio.procaisse.dao.impl.AddressInfoDao;

// the delivery addresses (Hibernate); each call reads the database of the running POS
public class AddressService {

    private static final AddressService INSTANCE = new AddressService();

    public static AddressService getInstance() {
        return INSTANCE;
    }

    // the address of this id, null if there is none (a ticket without address has -1)
    public AddressInfo findOne(int id) {
        AddressInfoDao dao = new AddressInfoDao();
        try {
            return dao.findOne(id);
        } finally {
            dao.close();
        }
    }
}
