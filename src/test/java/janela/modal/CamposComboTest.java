/*
 * Exercises the library's combo list and filter fields inside a plain Activity. TelaCombo shows
 * itself inside the TelaModal registered under the key it is given, builds its rows from a JSON
 * array on a worker thread, and on a tap writes the row's code and name into two TextViews, closes
 * the window and calls the target method by name. CampoFiltro calls its target with its tag when
 * clicked and empties itself through its clear button; CustomFiltro and CampoTexto take title,
 * hint and text from layout attributes.
 */
package janela.modal;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CampoFiltro.CampoFiltro;
import Custom.ComboBox.TelaCombo;
import janela.modal.CampoFiltro.CustomFiltro;
import janela.modal.EditText.CampoTexto;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's fields and combo list (they need jsonCustom.Regs to compile). */
@RunWith(RobolectricTestRunner.class)
public class CamposComboTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Alvo alvo = new Alvo();

    /**
     * Target for callbacks the library calls by method name; each method appends its arguments in
     * order, so a test can check both which calls ran and their order.
     */
    public static class Alvo {
        public List<Object> chamadas = new ArrayList<>();
        public void chamaTela(String tela) { chamadas.add(tela); }
        public void escolheu(String cod, String nome) { chamadas.add(cod); chamadas.add(nome); }
    }

    private static String texto(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void comboAbreNaJanelaDaChaveEEscolhaPreencheCamposEFecha() throws Exception {
        // The window is built first under "janelaCombos"; the combo is given that key and is later
        // found inside this window's raiz.
        TelaModal janela = new TelaModal(activity, R.style.DialogStyle, "janelaCombos");
        TelaCombo combo = new TelaCombo(activity, "janelaCombos", "setTela2", "ESTADOS");
        TextView cod = new TextView(activity);
        TextView nome = new TextView(activity);
        // cod and nome are the views that will receive the chosen row's code and name.
        combo.abreCombo(cod, nome);
        combo.popularLista(new JSONArray("[{\"cod\":\"SP\",\"nome\":\"São Paulo\"},{\"cod\":\"RJ\",\"nome\":\"Rio de Janeiro\"}]"), alvo, "escolheu");
        // the rows are posted to the main thread from a worker thread
        while (combo.camadaPai.getChildCount() < 2) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(janela.isShowing());
        assertEquals("ESTADOS", texto(janela.findViewById(R.id.titulo)));
        assertSame(janela.findViewById(R.id.raiz), combo.getParent());
        // Taps the second row, the RJ entry of the array above.
        combo.camadaPai.getChildAt(1).performClick();
        assertEquals("RJ", cod.getText().toString());
        assertEquals("Rio de Janeiro", nome.getText().toString());
        assertFalse(janela.isShowing());
        // The callback receives the code and then the name, so the log holds exactly these two
        // entries.
        assertEquals(asList("RJ", "Rio de Janeiro"), alvo.chamadas);
    }

    @Test
    public void campoFiltroAbreListaMostraEscolhaELimpa() {
        CampoFiltro campo = new CampoFiltro(activity);
        // The tag is the value the list function receives when the field is clicked.
        campo.setTag("CLIENTE");
        campo.configLimpar(true);
        campo.addFuncaoLista(alvo, "chamaTela");
        campo.performClick();
        assertEquals(asList("CLIENTE"), alvo.chamadas);
        // what the list's return callback does with the chosen row
        campo.setCod("00000007");
        campo.setNome("MARIA");
        assertEquals("MARIA", texto(campo.findViewById(R.id.nomeFiltro)));
        // The clear button, enabled by configLimpar(true), empties both the code and the shown
        // name.
        campo.findViewById(R.id.limpar).performClick();
        assertEquals("", campo.getCod());
        assertEquals("", texto(campo.findViewById(R.id.nomeFiltro)));
    }

    @Test
    public void customFiltroECampoTextoMostramAtributosDoLayout() {
        // One attribute set feeds both views, so both must show the same title and hint.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titulo, "Cliente")
                .addAttribute(R.attr.hint, "Escolha")
                .addAttribute(R.attr.texto, "MARIA")
                .build();
        CustomFiltro filtro = new CustomFiltro(activity, attrs);
        CampoTexto campo = new CampoTexto(activity, attrs);
        for (View v : new View[] {filtro, campo}) {
            TextView titulo = v.findViewById(R.id.titulo);
            assertEquals("Cliente", titulo.getText().toString());
            assertEquals(View.VISIBLE, titulo.getVisibility());
        }
        assertEquals("Escolha", ((TextView) filtro.findViewById(R.id.nomeFiltro)).getHint().toString());
        assertEquals("Escolha", campo.texto.getHint().toString());
        // CampoTexto's getText gives the text set by the texto attribute.
        assertEquals("MARIA", campo.getText());
    }
}
