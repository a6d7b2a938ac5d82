/*
 * Drives the masked fields Cpf, Celular, TelefoneFixo and Generico as a keyboard does and checks
 * the masked text, how a backspace inside that text shifts the later digits, and Generico's
 * validation. The helpers edit the field's Editable directly, so the masks see each edit as it is
 * typed and reformat the text after every single digit.
 */
package componentes.junior.mascara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typing digits into each masked field gives its masked text. */
@RunWith(RobolectricTestRunner.class)
public class MascarasTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Types the digits one by one at the cursor, as the keyboard does. */
    private static String digitar(EditText campo, String digitos) {
        campo.requestFocus();
        for (char c : digitos.toCharArray()) {
            // Before the field has a cursor the selection is -1, so the digit goes at the end;
            // afterwards it goes at the cursor, which the mask moves past the separators it
            // inserts.
            campo.getText().insert(campo.getSelectionStart() < 0 ? campo.length() : campo.getSelectionStart(), String.valueOf(c));
        }
        return campo.getText().toString();
    }

    /** Backspace with the cursor at posicao; gives the text with "|" at the cursor. */
    private static String apagar(EditText campo, int posicao) {
        campo.setSelection(posicao);
        // Removes the one character just before the cursor, as a backspace does.
        campo.getText().delete(posicao - 1, posicao);
        // The "|" goes where the cursor sits after the mask has reformatted, so one expected
        // string checks both the text and the cursor.
        return new StringBuilder(campo.getText()).insert(campo.getSelectionStart(), '|').toString();
    }

    @Test
    public void cpfCelularETelefoneFixo() {
        assertEquals("111.444.777-35", digitar(new Cpf(context), "11144477735"));
        assertEquals("(11)98765-4321", digitar(new Celular(context), "11987654321"));
        assertEquals("(11)3333-4444", digitar(new TelefoneFixo(context), "1133334444"));
    }

    @Test
    public void apagarNoMeioTiraUmSoDigito() {
        Cpf cpf = new Cpf(context);
        digitar(cpf, "11144477735");
        // Cursor 6 sits after "111.44", so the second 4 is removed: the digits 1114477735 are
        // masked again as 111.447.773-5_, with "_" in the freed last place and the cursor left at
        // 5.
        assertEquals("111.4|47.773-5_", apagar(cpf, 6));
        Celular cel = new Celular(context);
        digitar(cel, "11987654321");
        assertEquals("(11)98|654-321_", apagar(cel, 7));
        TelefoneFixo fixo = new TelefoneFixo(context);
        digitar(fixo, "1133334444");
        assertEquals("(11)33|34-444_", apagar(fixo, 7));
        Generico generico = new Generico(context);
        generico.criarCpf();
        digitar(generico, "11144477735");
        assertEquals("111.4|47.773-5_", apagar(generico, 6));
    }

    @Test
    public void generico() {
        Generico cpf = new Generico(context);
        cpf.criarCpf();
        assertEquals("111.444.777-35", digitar(cpf, "11144477735"));
        Generico cel = new Generico(context);
        cel.criarCelular();
        assertEquals("(11)98765-4321", digitar(cel, "11987654321"));
        Generico fixo = new Generico(context);
        fixo.criarTelafoneFixo();
        assertEquals("(11)3333-4444", digitar(fixo, "1133334444"));
        assertTrue(Generico.validarCPF("11144477735"));
        // Changing only the last check digit from 5 to 6 makes the same number fail.
        assertFalse(Generico.validarCPF("11144477736"));
        Generico parcial = new Generico(context);
        parcial.criarCpf();
        digitar(parcial, "11144");
        // A CPF with only five digits typed does not validate.
        assertFalse(parcial.validar());
        Generico data = new Generico(context);
        data.criarData();
        // Six digits fill day, month and two places of the year; "_" marks the unfilled places,
        // and validar rejects the unfinished date.
        assertEquals("12/05/20__", digitar(data, "120520"));
        assertFalse(data.validar());
    }
}
