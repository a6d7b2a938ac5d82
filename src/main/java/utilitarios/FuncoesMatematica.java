package utilitarios;

import java.text.DecimalFormat;

public class FuncoesMatematica {
    private static DecimalFormat decimal3 = new DecimalFormat("0.000");

    /**
     * The input may use a comma or a point. Output always has three decimals with a comma and no
     * grouping: "1,5" becomes "1,500". Empty input returns "".
     */
    public static String formatarValor(String campo) {
        if (!campo.equals("")) {
            return decimal3.format(Double.parseDouble(campo.replace(" ", "").replace(",", "."))).replace(".", ",");
        } else {
            return "";
        }
    }

    public static String formatarValor(Double valor) {
        return decimal3.format(valor).replace(".", ",");
    }

    /**
     * Text with a comma is read as money text ("1.234,56"), text without one as a database number
     * ("1500.5"). Either way the result is money text: "1.500,50".
     */
    public static String formatarMoeda(String valor) {
        if (valor.contains(",")) {
            valor = valor.replace(".", "").replace(",", ".");
        }
        return Moeda.mascaraDinheiro(Double.parseDouble(valor), Moeda.DINHEIRO_REAL);
    }

    /**
     * "1.234,56" gives 1234.56.
     */
    public static double stringToDouble(String valor) {
        return Double.parseDouble(valor.replace(".", "").replace(",", "."));
    }

    /**
     * Money text times a quantity ("1,5" or "2"), as money text: "10,00" and "3" give "30,00".
     */
    public static String calcula(String valor, String quantidade) {
        return Moeda.mascaraDinheiro(stringToDouble(valor) * Double.parseDouble(quantidade.replace(",", ".")), Moeda.DINHEIRO_REAL);
    }

    /**
     * The percentage is taken off the value: 50.00 with 10 gives 45.00.
     */
    public static double calcularDesconto(double valor, double porcentagem) {
        return valor - valor * porcentagem / 100;
    }
}
