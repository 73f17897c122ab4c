/*
 * Answers login and rights queries: a card maps to the AppUser of its people row, or null when
 * none matches, and a permission holds when a permissions row has that user and name.
 */
package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.pos.forms.AppUser;

public class DataLogicAdmin extends BeanFactoryDataSingle {

    public AppUser findPeopleByCard(String card) throws BasicException {
        return (AppUser) s.find("SELECT id, name, role, counter FROM people WHERE card = ?",
                dr -> new AppUser(dr.getInt(1), dr.getString(2), dr.getString(3), dr.getInt(4)), card);
    }

    public boolean hasPermission(int userId, String permission) throws BasicException {
        return s.find("SELECT permission FROM permissions WHERE people_id = ? AND permission = ?", dr -> dr.getString(1), userId, permission) != null;
    }
}
