/*
 * Accumulator for one export row. The caller sets the period key and adds amounts into the total,
 * each payment type and each VAT rate, all starting at 0, and setTotal is the only way to replace
 * a sum. toCsv then writes the row.
 */
package fr.brivevio.procaisse.orders.export;

import com.telvozo.format.Formats;

import java.util.stream.Collectors;
import java.util.stream.Stream;

// one row of the sales export: a period, its payments per type and its VAT per rate
public class ModelRowItem {

    /**
     * The header's order must match the order of the values in toCsv: the period key, then the
     * total, the five payment types and the three VAT rates.
     */
    public static final String CSV_HEADER = "Période;Total;Espece;CB;Ticket Resto;Cheque;Avoir;TVA 5,5 %;TVA 10 %;TVA 20 %";

    private String key;
    private double total, espece, cb, ticketResto, cheque, avoir, tax5_5, tax10, tax20;

    public void setKey(String key) {
        this.key = key;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void addToTotal(double amount) {
        total += amount;
    }

    public void addToEspece(double amount) {
        espece += amount;
    }

    public void addToCb(double amount) {
        cb += amount;
    }

    public void addToTicketResto(double amount) {
        ticketResto += amount;
    }

    public void addToCheque(double amount) {
        cheque += amount;
    }

    public void addToAvoir(double amount) {
        avoir += amount;
    }

    public void addToTax5_5(double amount) {
        tax5_5 += amount;
    }

    public void addToTax10(double amount) {
        tax10 += amount;
    }

    public void addToTax20(double amount) {
        tax20 += amount;
    }

    // the row as a line of the CSV file (columns of CSV_HEADER)
    public String toCsv() {
        // Only the amounts go through Formats.DOUBLE; the key is written as is, so a key that was
        // never set prints as "null".
        return key + ";" + Stream.of(total, espece, cb, ticketResto, cheque, avoir, tax5_5, tax10, tax20)
                .map(Formats.DOUBLE::formatValue).collect(Collectors.joining(";"));
    }
}
