package com.telvozo.keen.writer;

import com.telvozo.keen.pojo.User;
import com.telvozo.pos.forms.AppLocal;

import java.util.List;

public class UserWriter extends InfluxWriter<User> {

    public UserWriter() {
        super("user", User.class, "licence_id");
    }

    /**
     * The last account pushed for the licence of this installation
     *
     * @return null when there is none or no licence
     */
    public User find() {
        if (AppLocal.licenseText == null) {
            return null;
        }
        List<User> users = select(AppLocal.licenseText.getLicenseID());
        return users.isEmpty() ? null : users.get(users.size() - 1);
    }
}
