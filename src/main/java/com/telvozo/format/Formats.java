/*
 * Offers shared formatters fixed to the French locale: currency, two-decimal number, integer and
 * day/month/year date. formatValue gives "" for null and otherwise locks on the shared Format, as
 * java.text formats are not thread-safe.
 */
package com.telvozo.format;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class Formats {

    private static final Locale LOCALE = Locale.FRANCE;

    public static final Formats CURRENCY = new FormatsText(NumberFormat.getCurrencyInstance(LOCALE));
    /**
     * Always two decimals, a comma and no grouping: 3.5 gives "3,50" and 1234.567 gives "1234,57".
     */
    public static final Formats DOUBLE = new FormatsText(new DecimalFormat("#0.00", new java.text.DecimalFormatSymbols(LOCALE)));
    public static final Formats INT = new FormatsText(NumberFormat.getIntegerInstance(LOCALE));
    public static final Formats DATE = new FormatsText(new SimpleDateFormat("dd/MM/yyyy", LOCALE));

    public abstract String formatValue(Object value);

    public static String getCurrency() {
        return NumberFormat.getCurrencyInstance(LOCALE).getCurrency().getSymbol(LOCALE);
    }

    private static class FormatsText extends Formats {

        private final Format format;

        FormatsText(Format format) {
            this.format = format;
        }

        @Override
        public String formatValue(Object value) {
            if (value == null) {
                return "";
            }
            synchronized (format) {
                return format.format(value);
            }
        }
    }
}
