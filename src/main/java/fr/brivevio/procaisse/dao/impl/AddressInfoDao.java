/*
 * Loads one AddressInfo by primary key through the session inherited from DaoConfig; close must be
 * called after use to release it.
 */
package fr.brivevio.procaisse.dao.impl;

import fr.brivevio.procaisse.dao.config.DaoConfig;
import fr.brivevio.procaisse.dao.entities.AddressInfo;

public class AddressInfoDao extends DaoConfig<AddressInfo> {

    @Override
    protected Class<AddressInfo> classType() {
        return AddressInfo.class;
    }

    public AddressInfo findOne(int id) {
        return s.get(classType(), id);
    }

    public void close() {
        s.close();
    }
}
