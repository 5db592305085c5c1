/*
 * Converts between BigDecimal and Brazilian-style text using a new pt-BR DecimalFormat with two
 * decimal places on each call. Null numbers format as zero, and the OrZero variants turn bad or
 * null text into zero.
 */
package br.com.biblioteca;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Conversões entre BigDecimal e o texto no formato brasileiro ("1.234,56").
 */
public class BibliotecaBigDecimal {

    private static DecimalFormat formato() {
        DecimalFormat formato = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("pt", "BR")));
        // Makes parse return a BigDecimal instead of a Long or Double, which is what the cast in
        // stringToBigDecimal relies on.
        formato.setParseBigDecimal(true);
        return formato;
    }

    public static String bigDecimalToString(BigDecimal valor) {
        // A null value prints as "0,00", and 1234.5 prints as "1.234,50".
        return formato().format(getBigDecimalOrZero(valor));
    }

    /**
     * Lança NumberFormatException para um texto vazio ou que não comece por um número.
     */
    public static BigDecimal stringToBigDecimal(String valor) {
        try {
            // "1.234,56" parses to 1234.56. Parsing stops at the first character that is not part
            // of the number, so "12,5x" gives 12.5. A null text fails at trim with
            // NullPointerException.
            return (BigDecimal) formato().parse(valor.trim());
        } catch (ParseException ex) {
            throw new NumberFormatException("Valor inválido: " + valor);
        }
    }

    public static BigDecimal stringToBigDecimalOrZero(String valor) {
        try {
            return stringToBigDecimal(valor);
        } catch (NumberFormatException | NullPointerException ex) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal getBigDecimalOrZero(BigDecimal valor) {
        return valor == null ? BigDecimal.ZERO : valor;
    }
}
