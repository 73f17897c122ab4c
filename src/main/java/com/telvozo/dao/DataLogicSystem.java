/*
 * Keeps the username, password and device id in the single row with id 1 of the qoodos table, read
 * into and saved from an InfoQoodos.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.pos.util.InfoQoodos;

public class DataLogicSystem extends BeanFactoryDataSingle {

    public InfoQoodos getInfoQoodos() throws BasicException {
        // Always row 1; the three columns map to username, password and device id in that order.
        return (InfoQoodos) s.find("SELECT username, password, device_id FROM qoodos WHERE id = 1", dr -> {
            InfoQoodos info = new InfoQoodos();
            info.setUsername(dr.getString(1));
            info.setPassword(dr.getString(2));
            info.setDevice_id(dr.getString(3));
            return info;
        });
    }

    public void persistInfoQoodos(InfoQoodos info) throws BasicException {
        // A count of 0 means row 1 does not exist yet, so it is inserted with id 1; later saves
        // update it.
        if (s.exec("UPDATE qoodos SET username = ?, password = ?, device_id = ? WHERE id = 1", info.getUsername(), info.getPassword(), info.getDevice_id()) == 0) {
            s.exec("INSERT INTO qoodos (id, username, password, device_id) VALUES (1, ?, ?, ?)", info.getUsername(), info.getPassword(), info.getDevice_id());
        }
    }
}
