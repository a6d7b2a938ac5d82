/*
 * Robolectric tests that fix the expected output of the money and quantity formatters, the CPF and
 * CNPJ check-digit validators, and the decimal input filter on a real EditText.
 */
package utilitarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Money and quantity texts, document check digits and the decimal filter. */
@RunWith(RobolectricTestRunner.class)
public class FormatosTest {

    @Test
    public void dinheiroEQuantidade() {
        assertEquals("1.234,50", Moeda.mascaraDinheiro(1234.5, Moeda.DINHEIRO_REAL));
        assertEquals("0,00", Moeda.mascaraDinheiro(0, Moeda.DINHEIRO_REAL));
        assertEquals("-5,00", Moeda.mascaraDinheiro(-5, Moeda.DINHEIRO_REAL));
        // Floating-point noise is dropped by rounding to two decimals.
        assertEquals("3,34", Moeda.mascaraDinheiro(3.3400000000000003, Moeda.DINHEIRO_REAL));
        assertEquals("1.500,50", FuncoesMatematica.formatarMoeda("1500.5"));
        // Comma-decimal and already-grouped input are also accepted.
        assertEquals("12,50", FuncoesMatematica.formatarMoeda("12,5"));
        assertEquals("1.234,56", FuncoesMatematica.formatarMoeda("1.234,56"));
        assertEquals("1,500", FuncoesMatematica.formatarValor("1,5"));
        // Quantities use three decimals and no thousands separator.
        assertEquals("1234,000", FuncoesMatematica.formatarValor(1234.0));
        // Multiplies: 1234.56 × 2 = 2469.12, grouped back.
        assertEquals("2.469,12", FuncoesMatematica.calcula("1.234,56", "2"));
        assertEquals("15,00", FuncoesMatematica.calcula("10,00", "1,5"));
    }

    @Test
    public void digitosCpfCnpj() {
        assertTrue(FuncoesValidarDocs.validarCPF("11144477735"));
        assertFalse(FuncoesValidarDocs.validarCPF("11144477736"));
        assertTrue(FuncoesValidarDocs.validarCNPJ("11222333000181"));
        // Changing either check digit, the first here, must fail.
        assertFalse(FuncoesValidarDocs.validarCNPJ("11222333000191"));
        assertFalse(FuncoesValidarDocs.validarCNPJ("11222333000182"));
    }

    @Test
    public void filtroDecimal() {
        // Robolectric's application context lets the widget exist off-device.
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        campo.setFilters(new InputFilter[]{new FiltroDecimal(campo, 2).filter});
        campo.setText("1.234,56");
        assertEquals("1.234,56", campo.getText().toString());
        campo.setText("");
        // Typed one character at a time, the second comma and the third decimal digit are
        // rejected, leaving "12,34".
        for (char c : "12,3,45".toCharArray()) {
            campo.getText().append(c);
        }
        assertEquals("12,34", campo.getText().toString());
    }
}
