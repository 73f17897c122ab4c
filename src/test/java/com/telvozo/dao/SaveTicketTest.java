/*
 * Saves tickets through DataLogicSales against a freshly started app, and checks the rows written
 * for the fiscal norm tables. It also checks the chained signatures of two paid tickets, the
 * signed print of one header built by hand, and how a kiosk order's menu courses and removed
 * ingredients are stored. The ticket helper makes paid dine-in tickets from price/rate pairs.
 * count and entete read back what saveTicket wrote through the same session.
 */
package com.telvozo.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.OrderKitchenView;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TicketResto;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.test.Fx;

import fr.brivevio.norm.beans.EnteteInfo;
import fr.brivevio.norm.beans.GrandTotalTicket;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SaveTicketTest {

    /**
     * Adds one line of quantity 1 for each price/rate pair, taxed at that rate. For example,
     * ticket(2.5, 0.1, 10, 0.2) gives a 2.5 line at 10 % and a 10 line at 20 %, 12.5 in all. An
     * odd count of values throws on the missing rate.
     */
    static TicketInfo ticket(double... priceRatePairs) {
        TicketInfo t = new TicketInfo();
        t.setUser(new UserInfo("1", "Administrateur", 0));
        t.setType("Sur Place");
        t.setStatus("paid");
        for (int i = 0; i < priceRatePairs.length; i += 2) {
            t.addLine(new TicketLineInfo("Divers " + i, 1, priceRatePairs[i], new TaxInfo("TVA", priceRatePairs[i + 1]), priceRatePairs[i + 1], true,
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        }
        return t;
    }

    static int count(Session s, String table, String ticketId) throws Exception {
        // Only the ticket id is bound. The table name is concatenated into the SQL, so callers
        // pass literal table names.
        return (Integer) s.find("SELECT COUNT(*) FROM " + table + " WHERE ticket_id = ?", dr -> dr.getInt(1), ticketId);
    }

    static EnteteInfo entete(Session s, String ticketId) throws Exception {
        // The column list must follow the order in which getSerializerReadWithGrandTotal reads a
        // header together with its grand total.
        return (EnteteInfo) s.find("SELECT e.id, e.numDoc, e.versionSoft, e.nbPrint, e.company, e.address, e.zipCode, e.city, e.country, e.siret, "
                + "e.codeNAF, e.tvaIntra, e.timestampGDH, e.typeOperation, e.nb_lines, e.ticket, e.header, e.footr, e.statutTicket, e.signature, "
                + "g.id, g.ticket_id, g.date_total, g.total, g.cumul, g.type_operation, g.tva5, g.tva10, g.tva20, e.signature "
                + "FROM entete e JOIN grand_total_ticket g ON g.ticket_id = e.ticket WHERE e.ticket = ?",
                EnteteInfo.getSerializerReadWithGrandTotal(), ticketId);
    }

    @Test
    void twoPaidTicketsGetTheirNormRowsAndChainedSignatures() throws Exception {
        // The header.restaurant setting is what e1.getHeader must return below.
        JRootApp app = Fx.start(Fx.config("header.restaurant", "Chez Paul"));
        DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        Session s = dlSales.getCurrentSession();

        TicketInfo first = ticket(2.5, 0.1, 10, 0.2);
        // A total of 12.5 paid with 20 in cash. The stored payment keeps the 20 tendered, as
        // checked below.
        first.setPayments(new ArrayList<>(List.of(new PaymentInfo("Espece", 12.5, 20))));
        Map<Integer, TicketResto> restos = new HashMap<>();
        // Only this voucher code is saved, so looking up the code that follows it must return
        // null.
        restos.put(1, TicketResto.parse("123456789080026000000001"));
        dlSales.saveTicket(first, "0", 0, true, false, restos);

        // 4 at 5.5 % less 25 % gives 3, paid by card.
        TicketInfo second = ticket(4, 0.055);
        second.setDiscount(25);
        second.setPayments(new ArrayList<>(List.of(new PaymentInfo("CB", 3, 3))));
        dlSales.saveTicket(second, "0", 0, true, false, null);

        assertEquals(2, (Integer) s.find("SELECT COUNT(*) FROM tickets WHERE status = 'paid' AND paid = TRUE", dr -> dr.getInt(1)));
        assertEquals(2, second.getNumero_order());
        // A paid ticket's lines are read back through getTicketLineExterne, while loadLines finds
        // none for it.
        assertEquals(2, dlSales.getTicketLineExterne(first.getId()).size());
        assertTrue(dlSales.loadLines(first.getId()).isEmpty());
        assertEquals(20, dlSales.findPaymetsByIdTicket(first.getId()).get(0).getPaid());
        assertNotNull(dlSales.getTicketResto("123456789080026000000001"));
        assertNull(dlSales.getTicketResto("123456789080026000000002"));

        // Two tax rates give two total_tax rows, two lines give two norm_lines rows, and one
        // payment gives one payment norm row.
        assertEquals(2, count(s, "total_tax", first.getId()));
        assertEquals(2, count(s, "norm_lines", first.getId()));
        assertEquals(1, count(s, "ticket_payment_norm", first.getId()));
        assertEquals(1, count(s, "total_encaissement", second.getId()));

        EnteteInfo e1 = entete(s, first.getId());
        EnteteInfo e2 = entete(s, second.getId());
        assertTrue(Integer.parseInt(e2.getNumDoc()) > Integer.parseInt(e1.getNumDoc()));
        assertEquals("Chez Paul", e1.getHeader());
        assertEquals(2, e1.getNb_lines());
        assertEquals(12.5, e1.getGrandTotalTicket().getCumul(), 1e-9);
        // The cumul adds each ticket's total: 12.5 after the first, then 12.5 + 3 = 15.5.
        assertEquals(15.5, e2.getGrandTotalTicket().getCumul(), 1e-9);
        assertEquals(DataLogicSales.sign(e1.getEmprinteWithoutPreviousSignature(), null), e1.getSignature());
        // Each signature covers the print with the previous ticket's signature, null for the
        // first, so the two form a chain.
        assertEquals(DataLogicSales.sign(e2.getEmprinteWithoutPreviousSignature(), e1.getSignature()), e2.getSignature());
        // 300 is the second ticket's 3.00 at the 5.5 % rate in cents, and 1550 is its cumul of
        // 15.5 in cents.
        assertTrue(e2.getEmprinteWithoutPreviousSignature().startsWith("0550:300,1550,"));
    }

    @Test
    void theSignedPrintHasTheCentsOfAmountsJustBelowAWholeNumberOfCents() {
        // 0.29, 1.15 and 4.35 times 100 are just below 29, 115 and 435 in double; 2.5 is exact
        Date d = new GregorianCalendar(2024, 4, 13, 10, 0).getTime();
        EnteteInfo e = new EnteteInfo("1", "7", "5.0.14", 0, null, null, null, null, null, null, null, null, d, "Vente", 3, "t", null, null, "paid", null,
                new GrandTotalTicket("g", "t", d, 3.94, 4.35, "Vente", 0.29, 2.5, 1.15, null));
        assertEquals("0550:29|1000:250|2000:115,435,20240513100000,7,Vente", e.getEmprinteWithoutPreviousSignature());
    }

    @Test
    void aKioskOrderKeepsTheCoursesOfItsMenuAndTheIngredientsTakenOut() throws Exception {
        JRootApp app = Fx.start(Fx.config());
        DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        // Product 1 is a menu and product 2 is not.
        dlSales.getCurrentSession().exec("INSERT INTO products (id, name, price_sell, menu) VALUES (1, 'Menu Maxi', 12, TRUE), (2, 'Salade', 7, FALSE)");
        // the lines as the kiosk's CatalogueController builds them
        TaxInfo tva = new TaxInfo("TVA 10 %", 0.1);
        TicketInfo order = new TicketInfo();
        order.setType("A Emporter");
        order.addLine(new TicketLineInfo(dlSales.getProductInfoById(1), 1, 12, tva, new ArrayList<>(), new ArrayList<>(), true, 0.1,
                new ArrayList<>(List.of(new ProductTicket(1, "Accompagnement", 5, "Frites", 1, 0, 2, 1, null, null, -1, null),
                        new ProductTicket(2, "Boisson", 6, "Coca", 1, 0, 3, 2, null, null, -1, null))),
                null, null, 0, null, false, null, null, null));
        order.addLine(new TicketLineInfo(dlSales.getProductInfoById(2), 1, 7.5, tva,
                new ArrayList<>(List.of(new ItemOrderInfo(-1, -1, 9, "Croutons", null, null, -1, null, null))),
                new ArrayList<>(List.of(new OptionItemOrder(-1, -1, 4, "Vinaigrette", null, null, 1, 0.5))), false, 0.1, new ArrayList<>(),
                null, null, 0, null, false, null, null, null));
        // A pending order is saved through saveTicketAttente, so its lines come back through
        // loadLines, unlike a paid ticket's.
        dlSales.saveTicketAttente(order, "0", true);

        List<TicketLineInfo> saved = dlSales.loadLines(order.getId());
        // as the kitchen screen shows them, the courses' products to their kitchen printers
        assertEquals("- Frites\n- Coca", OrderKitchenView.options(saved.get(0)));
        assertEquals("+ Vinaigrette\nSans Croutons", OrderKitchenView.options(saved.get(1)));
        // Coca was built with 3 in its printer position, and it comes back as the second course's
        // printer.
        assertEquals(3, saved.get(0).getListProducts().get(1).getPrinterID());
        // The removed ingredient was built with 9 in its third argument, which comes back as its
        // supplement.
        assertEquals(9, saved.get(1).getListIngredients().get(0).getSupplement());
    }
}
