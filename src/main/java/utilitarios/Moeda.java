package utilitarios;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Money text without a currency sign: "." groups thousands, "," separates two decimals, so
 * 1234.5 gives "1.234,50" and -5 gives "-5,00".
 */
public class Moeda {
    public static final int DINHEIRO_REAL = 1;

    public static String mascaraDinheiro(double valor, int tipo) {
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
        simbolos.setGroupingSeparator('.');
        simbolos.setDecimalSeparator(',');
        return new DecimalFormat("#,##0.00", simbolos).format(valor);
    }
}
