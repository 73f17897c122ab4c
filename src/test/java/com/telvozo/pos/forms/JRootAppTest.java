/*
 * Starts the application on a fresh database and checks the first start: the administrator is
 * logged in, the instance is registered in BasicStorage, three tax rates exist, and the Hibernate
 * DAOs see the same data. A second start on the same config leaves the tax table unchanged.
 */
package com.telvozo.pos.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.telvozo.basic.BasicStorage;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.test.Fx;

import fr.brivevio.procaisse.dao.entities.CaisseInfo;
import fr.brivevio.procaisse.dao.impl.CaisseInfoDao;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class JRootAppTest {

    @Test
    void startCreatesTheDatabaseAndLogsTheAdministratorIn() throws Exception {
        AppConfig config = Fx.config("machine.token", "caisse-1");
        JRootApp app = Fx.start(config);

        assertEquals("Administrateur", app.getAppUserView().getUser().getName());
        assertSame(app, BasicStorage.getObject("APP_ROOT_INSTANCE"));
        // Code "123666" logs in as "Borne", yet the next line shows AppLocal.user still holds the
        // administrator after this call with false.
        assertEquals("Borne", app.login("123666", false).getName());
        assertEquals("Administrateur", AppLocal.user.getName());
        List<TaxInfo> taxes = ((DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales")).getTaxes();
        assertEquals(List.of(0.055, 0.1, 0.2), taxes.stream().map(TaxInfo::getRate).collect(Collectors.toList()));
        // getBean returns the same instance for the same name on each call.
        assertSame(app.getBean("com.telvozo.dao.DataLogicSales"), app.getBean("com.telvozo.dao.DataLogicSales"));

        // the Hibernate DAOs work on the same database
        ((DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales")).getCurrentSession()
                .exec("UPDATE caisse SET fond_caisse = ? WHERE token = ?", 50.0, "caisse-1");
        // A value written through the Session is read back by the Hibernate DAO, so both use one
        // database.
        CaisseInfo caisse = new CaisseInfoDao().findByToken("caisse-1");
        assertEquals(50.0, caisse.getFondCaisse());

        // a second start on the same database keeps it as it is
        JRootApp again = Fx.start(config);
        // Three rows and not six, so the seeding isn't repeated on an existing database.
        assertEquals(3, ((DataLogicSales) again.getBean("com.telvozo.dao.DataLogicSales")).getTaxes().size());
    }
}
