/*
 * Checks that a paid ticket whose NF525 rows are gone gets them back when the POS starts again on
 * the same database. The test saves a pending kiosk order and a paid, discounted ticket. It
 * snapshots the paid ticket's rows in six norm tables with normRows and deletes those rows. It
 * then starts a second POS on the same configuration and compares the rows it rebuilds with the
 * snapshot.
 */
package fr.brivevio.procaisse.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.test.Fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class RestoreSystemTicketTest {

    /**
     * Each query takes the ticket id as its only parameter. The ORDER BY clauses keep multi-row
     * results in a fixed order for comparison.
     */
    static final String[] NORM_ROWS = {
        "SELECT COUNT(*) FROM documents WHERE ticket_id = ?",
        "SELECT rate, total_ttc, total_tva FROM total_tax WHERE ticket_id = ? ORDER BY rate",
        "SELECT total FROM total_encaissement WHERE ticket_id = ?",
        "SELECT name, quantity, total_ttc, rate, reduction FROM norm_lines WHERE ticket_id = ? ORDER BY name",
        "SELECT name, total FROM ticket_payment_norm WHERE ticket_id = ?",
        "SELECT total, cumul, tva5, tva10, tva20, reduction FROM grand_total_ticket WHERE ticket_id = ?"};

    static String normRows(Session s, String ticketId) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (String sql : NORM_ROWS) {
            // The column count is the number of commas plus one, for example 3 for the total_tax
            // query. This holds only while commas appear in the select list alone.
            int columns = sql.split(",").length;
            for (Object row : s.list(sql, dr -> {
                StringBuilder r = new StringBuilder();
                for (int i = 1; i <= columns; i++) {
                    // A space follows each value and a newline each row, so a ticket without norm
                    // rows gives only "0 \n", from the COUNT.
                    r.append(dr.getString(i)).append(' ');
                }
                return r.toString();
            }, ticketId)) {
                rows.append(row).append('\n');
            }
        }
        return rows.toString();
    }

    @Test
    void aTicketWithoutItsNormRowsGetsThemAtTheNextStart() throws Exception {
        AppConfig config = Fx.config();
        DataLogicSales dlSales = (DataLogicSales) Fx.start(config).getBean("com.telvozo.dao.DataLogicSales");
        // a kiosk order waiting to be paid, before the first sale, gets its NF525 rows only when paid
        TicketInfo pending = new TicketInfo();
        pending.addLine(new TicketLineInfo("Café", 1, 4.5, new TaxInfo("TVA", 0.1), 0.1, true, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        dlSales.saveTicketAttente(pending, "0", true);
        TicketInfo ticket = new TicketInfo();
        ticket.setStatus("paid");
        ticket.addLine(new TicketLineInfo("Plat", 1, 12, new TaxInfo("TVA", 0.1), 0.1, true, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        ticket.addLine(new TicketLineInfo("Vin", 1, 8, new TaxInfo("TVA", 0.2), 0.2, true, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        // The discount takes 10 % off each line: 12 × 0.9 = 10,80 and 8 × 0.9 = 7,20, which add to
        // 18.
        ticket.setDiscount(10);
        ticket.setPayments(new ArrayList<>(List.of(new PaymentInfo("Espece", 18, 20))));
        dlSales.saveTicket(ticket, "0", 0, true, false, null);
        // The VAT is inside the price: 10,80 − 10,80 / 1,1 ≈ 0,98 and 7,20 − 7,20 / 1,2 = 1,20.
        Session s = dlSales.getCurrentSession();
        // the discount shared between the rates: VAT 0,98 of 10,80 at 10 %, 1,20 of 7,20 at 20 %, so too in the grand total
        assertEquals(List.of("10.80 0.98", "7.20 1.20"), s.list("SELECT total_ttc, total_tva FROM total_tax WHERE ticket_id = ? ORDER BY rate",
                dr -> String.format(Locale.ROOT, "%.2f %.2f", dr.getDouble(1), dr.getDouble(2)), ticket.getId()));
        // tva10 and tva20 hold the discounted totals including VAT. Locale.ROOT keeps '.' as the
        // decimal point whatever the default locale.
        assertEquals("10.80 7.20", s.find("SELECT tva10, tva20 FROM grand_total_ticket WHERE ticket_id = ?",
                dr -> String.format(Locale.ROOT, "%.2f %.2f", dr.getDouble(1), dr.getDouble(2)), ticket.getId()));
        String saved = normRows(s, ticket.getId());
        for (String table : new String[]{"documents", "total_tax", "total_encaissement", "norm_lines", "ticket_payment_norm", "grand_total_ticket"}) {
            dlSales.getCurrentSession().exec("DELETE FROM " + table + " WHERE ticket_id = ?", ticket.getId());
        }
        assertEquals("0 \n", normRows(dlSales.getCurrentSession(), ticket.getId()));

        // The same config means the same database, and this second start is what rebuilds the
        // rows.
        Session again = ((DataLogicSales) Fx.start(config).getBean("com.telvozo.dao.DataLogicSales")).getCurrentSession();
        long end = System.currentTimeMillis() + 20000;
        // find gives null while the table is empty, and the wait ends at the first row or after 20
        // s. Only grand_total_ticket is polled, so the 300 ms pause gives the other tables more
        // time.
        while (again.find("SELECT id FROM grand_total_ticket", dr -> dr.getString(1)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(saved, normRows(again, ticket.getId()));
        // The unpaid kiosk order must still have no norm rows after the restart.
        assertEquals("0 \n", normRows(again, pending.getId()));
    }
}
