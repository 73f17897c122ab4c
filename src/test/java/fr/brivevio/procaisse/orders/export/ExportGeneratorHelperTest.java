/*
 * Checks how ExportGeneratorHelper splits a closed till's period into rows by hour, day or month.
 * A single test starts a POS on a new database and inserts payments directly into the payments
 * table. It then compares the first page of several exports in a short text form, and ends with a
 * sales source whose tax query fails.
 */
package fr.brivevio.procaisse.orders.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telvozo.basic.BasicException;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicStats;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.test.Fx;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ExportGeneratorHelperTest {

    static JRootApp app;

    static Date d(int month, int day, int hour, int minute) {
        // Calendar months count from 0, hence month - 1. The year is fixed at 2024, and the
        // default time zone applies.
        return new GregorianCalendar(2024, month - 1, day, hour, minute).getTime();
    }

    // "page: row;row;..." with the period and the CB and Espece columns of each row
    static String export(Date start, Date end) throws BasicException {
        ExportGeneratorHelper export = new ExportGeneratorHelper(start, end);
        export.setIsForClosedCaisse(true);
        export.setDlSales((DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales"));
        export.setDlStats((DataLogicStats) app.getBean("com.telvozo.dao.DataLogicStats"));
        export.loadData();
        String page = export.getPages().keySet().iterator().next();
        List<ModelRowItem> rows = export.getPages().get(page);
        // Keeps each row's first four CSV fields: the period, the total, then two payment columns.
        // For example, the CB payment of 4,00 at 11:20 gives "11h;4,00;0,00;4,00".
        return page + ": " + rows.stream().map(r -> String.join(";", List.of(r.toCsv().split(";")).subList(0, 4))).collect(Collectors.joining(" "));
    }

    @Test
    void periodsOfUpTo32HoursGoByHourThenByDayUpTo31DaysThenByMonth() throws Exception {
        app = Fx.start(Fx.config());
        DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        Object[][] payments = {{"CB", 8.0, d(5, 13, 10, 10)}, {"CB", 4.0, d(5, 13, 11, 20)}, {"Espece", 5.0, d(5, 14, 0, 30)}, {"cashdro", 1.0, d(4, 2, 9, 0)},
            {"CB", 2.0, new Date(d(5, 21, 11, 59).getTime() + 59500)}};
        for (Object[] p : payments) {
            // The id joins the name and the date, which is distinct for each payment here. All
            // payments share ticket 't'.
            dlSales.getCurrentSession().exec("INSERT INTO payments (id, ticket_id, name, total, paid, date_payment) VALUES (?, 't', ?, ?, ?, ?)",
                    p[0] + "" + p[2], p[0], p[1], p[1], p[2]);
        }
        // a closed till: its first hour starts at the opening (the 10:10 payment is before it)
        assertEquals("13/05/2024: 10h;0,00;0,00;0,00 11h;4,00;0,00;4,00 12h;0,00;0,00;0,00 TOTAL;4,00;0,00;4,00",
                export(d(5, 13, 10, 30), d(5, 13, 12, 15)));
        // Crossing midnight keeps hourly rows, and the rows of the next day carry its date.
        assertEquals("13/05/2024: 23h;0,00;0,00;0,00 14/05/2024 00h;5,00;5,00;0,00 14/05/2024 01h;0,00;0,00;0,00 TOTAL;5,00;5,00;0,00",
                export(d(5, 13, 23, 0), d(5, 14, 1, 30)));
        // 59 hours is over 32, so the rows go by day. 13/05 now includes the 10:10 payment: 8,00 +
        // 4,00 = 12,00.
        assertEquals("mai 2024: 12/05/2024;0,00;0,00;0,00 13/05/2024;12,00;0,00;12,00 14/05/2024;5,00;5,00;0,00 TOTAL;17,00;5,00;12,00",
                export(d(5, 12, 9, 0), d(5, 14, 20, 0)));
        // More than 31 days goes by month. April's cashdro 1,00 brings the total to 17,00 + 1,00 =
        // 18,00, and the 21/05 payment falls after the end.
        assertEquals("2024: mars 2024;0,00;0,00;0,00 avril 2024;1,00;1,00;0,00 mai 2024;17,00;5,00;12,00 TOTAL;18,00;6,00;12,00",
                export(d(3, 10, 0, 0), d(5, 20, 0, 0)));
        // paid in the last second of an hour
        assertEquals("21/05/2024: 11h;2,00;0,00;2,00 12h;0,00;0,00;0,00 TOTAL;2,00;0,00;2,00", export(d(5, 21, 11, 0), d(5, 21, 12, 30)));

        // a query that fails for a period fails the export: its payments are already in the TOTAL row
        ExportGeneratorHelper failing = new ExportGeneratorHelper(d(5, 13, 10, 30), d(5, 13, 12, 15));
        failing.setDlStats((DataLogicStats) app.getBean("com.telvozo.dao.DataLogicStats"));
        // Only getTaxesBetwen is replaced, and its BasicException must come out of loadData.
        failing.setDlSales(new DataLogicSales() {
            @Override
            public List<TaxeLine> getTaxesBetwen(Date start, Date end) throws BasicException {
                throw new BasicException("base indisponible");
            }
        });
        assertThrows(BasicException.class, failing::loadData);
    }
}
