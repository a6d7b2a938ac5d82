/*
 * Drives the modal library as the app does: TelaModal windows registered by key in Controle,
 * Alertas dialogs of each type, MenuCustom rows, and the two tab hosts TabHostV and TabHostCustom.
 * Callbacks are given as an object and a method name; Alvo logs each call's arguments in order, so
 * each test ends by comparing that log with the calls its actions should have made. The main
 * looper is drained wherever the window or the dialog posts work to the main thread.
 */
package janela.modal;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import Alertas.Alertas;
import BralaLio.TabBotao;
import BralaLio.TabHostV;
import Custom.Controle.Controle;
import GalleVik.TabHostCustom;
import GalleVik.TabBotaoCustom;
import MenuCustom.ItemMenuCustom;
import MenuCustom.MenuCustom;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's window, alerts, menu and tab hosts, driven as the app drives them. */
@RunWith(RobolectricTestRunner.class)
public class JanelaModalTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Alvo alvo = new Alvo();

    /** Receives the library's callbacks by name, as Principal and the screens do. */
    public static class Alvo {
        public List<Object> chamadas = new ArrayList<>();
        public void fechar(Object tela, String param) { chamadas.add(tela); chamadas.add(param); }
        public void chamaTela(String param) { chamadas.add(param); }
        public void confirmar() { chamadas.add("confirmar"); }
        public void cancelar() { chamadas.add("cancelar"); }
    }

    private static String texto(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void telaModalMostraTelaEAvisaAoMinimizarEFechar() throws Exception {
        TelaModal janela = new TelaModal(activity, R.style.DialogStyle, "janelapedido");
        janela.setMinimizar(0, 70);
        // fechar receives the view being shown and a word naming the action, which the last
        // assertion checks.
        janela.addFuncao(alvo, "fechar");
        TextView tela = new TextView(activity);
        // as Principal.abreTela does
        janela.getClass().getMethod("setTela2", View.class).invoke(janela, tela);
        janela.setTitulo("PEDIDO");
        janela.show();
        // show registers the window in Controle under its key.
        assertSame(janela, Controle.getTela("janelapedido"));
        assertEquals("PEDIDO", texto(janela.findViewById(R.id.titulo)));
        // The screen is placed inside the window's raiz container.
        assertSame(janela.findViewById(R.id.raiz), tela.getParent());

        // Minimise hides the window and reports "minimizar"; the close button and Back both report
        // "fechar".
        janela.findViewById(R.id.botaoMine).performClick();
        assertFalse(janela.isShowing());
        janela.show();
        janela.findViewById(R.id.botaofechar).performClick();
        assertFalse(janela.isShowing());
        janela.show();
        shadowOf(Looper.getMainLooper()).idle(); // attaches the window, which tracks the key
        // Back needs both events: a dialog acts on the key's release only after it tracked the
        // press.
        janela.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        janela.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(janela.isShowing());
        // Each of the three actions adds the view and then its action word, six entries in all.
        assertEquals(asList(tela, "minimizar", tela, "fechar", tela, "fechar"), alvo.chamadas);
    }

    @Test
    public void janelaReabertaFicaNaFrenteComATelaQueOutraMostrava() {
        // Both windows share one view, which cadastro has to take back from consulta.
        TelaModal cadastro = new TelaModal(activity, R.style.DialogStyle, "janelaCadClientes");
        TelaModal consulta = new TelaModal(activity, R.style.DialogStyle, "janelaConsultarClientes");
        TextView tela = new TextView(activity);
        cadastro.setTela2(tela);
        cadastro.show();
        cadastro.hide();
        // The view can have only one parent, so setTela moves it into consulta.
        consulta.setTela(tela);
        consulta.show();
        // Giving the view back to cadastro must take it out of consulta and put cadastro in front.
        cadastro.setTela2(tela);
        cadastro.show();
        ArrayList<View> janelas = WindowManagerGlobal.getInstance().getWindowViews();
        // The last view in WindowManagerGlobal's list is the topmost window.
        assertSame(cadastro.getWindow().getDecorView(), janelas.get(janelas.size() - 1));
        assertSame(cadastro.findViewById(R.id.raiz), tela.getParent());
    }

    @Test
    public void alertasMostramTituloEMensagemEOpcoesChamamFuncoes() {
        // One pass for each of the five alert types; the message is HTML, so the bold tags are
        // dropped and only the text is shown.
        for (String tipo : new String[] {Alertas.Msg, Alertas.Erro, Alertas.Padrao, Alertas.Opcoes, Alertas.Processando}) {
            Alertas alerta = new Alertas(activity, tipo);
            alerta.addTitulo("Aviso " + tipo);
            alerta.abrirAlerta("<b>Pedido salvo</b>");
            assertEquals("Aviso " + tipo, texto(alerta.findViewById(R.id.tituloAlerta)));
            assertEquals("Pedido salvo", texto(alerta.findViewById(R.id.msgAlerta)));
        }
        Alertas opcoes = new Alertas(activity, Alertas.Opcoes);
        opcoes.addFuncao(alvo, "confirmar");
        opcoes.addFuncaoCancel(alvo, "cancelar");
        // The Opcoes alert gets a positive and a negative button, wired through addFuncao and
        // addFuncaoCancel.
        opcoes.show();
        opcoes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        opcoes.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog buttons reach their listeners through a message on the main looper, so it is
        // drained before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("confirmar", "cancelar"), alvo.chamadas);
    }

    @Test
    public void menuMostraLinhasEChamaFuncaoComCodigo() {
        MenuCustom menu = new MenuCustom(activity);
        menu.cor = Color.parseColor("#47a5ae");
        menu.alturaDiv = 1;
        ColorDrawable icone = new ColorDrawable(Color.RED);
        // Each row takes a title, a description, an icon, a code and a target method; a tap passes
        // the code to that method.
        menu.addItem("Novo pedido", "Cadastrar um novo pedido", icone, "PEDIDO", alvo, "chamaTela");
        menu.addItem("Consultar pedido", "Consultar pedidos", icone, "CONSULTAR PEDIDO", alvo, "chamaTela");
        // The cast shows conteudo holds only rows, so index 1 is the second row added.
        ItemMenuCustom linha = (ItemMenuCustom) menu.conteudo.getChildAt(1);
        assertEquals("Consultar pedido", texto(linha.findViewById(R.id.titulo)));
        assertEquals("Consultar pedidos", texto(linha.findViewById(R.id.descricao)));
        assertSame(icone, ((ImageView) linha.findViewById(R.id.imagem)).getDrawable());
        linha.performClick();
        assertEquals(asList("CONSULTAR PEDIDO"), alvo.chamadas);
    }

    @Test
    public void tabHostMarcaAbaTocadaEChamaFuncaoComLegenda() {
        TabHostV host = new TabHostV(activity);
        host.addFuncao(alvo, "chamaTela");
        // addBotao returns the button, so its marca can be checked after the taps.
        TabBotao filtros = host.addBotao("Filtros", Color.BLUE, true);
        TabBotao clientes = host.addBotao("Clientes", Color.BLUE, false);
        // Tapping a button shows its mark, hides the other's mark and calls the target with the
        // button's caption.
        clientes.performClick();
        assertEquals(View.VISIBLE, clientes.marca.getVisibility());
        assertEquals(View.INVISIBLE, filtros.marca.getVisibility());
        assertEquals(asList("Clientes"), alvo.chamadas);
        // A button given only its caption still calls the same target with that caption.
        host.addBotao("Pedidos").performClick(); // a button given only its caption
        assertEquals(asList("Clientes", "Pedidos"), alvo.chamadas);
    }

    @Test
    public void galleVikMostraPaginaDoBotaoTocado() {
        TabHostCustom abas = new TabHostCustom(activity, Color.BLUE);
        View cabecalho = new LinearLayout(activity);
        View itens = new LinearLayout(activity);
        TabBotaoCustom botaoCabecalho = abas.addBotao("Cabeçalho", cabecalho);
        // Tapping a button shows its page and sets the other page to GONE.
        TabBotaoCustom botaoItens = abas.addBotao("Itens", Color.GRAY, itens);
        botaoItens.performClick();
        assertEquals(View.GONE, cabecalho.getVisibility());
        assertEquals(View.VISIBLE, itens.getVisibility());
        assertEquals(View.VISIBLE, botaoItens.marca.getVisibility());
        botaoCabecalho.performClick();
        assertEquals(View.VISIBLE, cabecalho.getVisibility());
        assertEquals(View.GONE, itens.getVisibility());
        assertEquals(View.INVISIBLE, botaoItens.marca.getVisibility());
        // A button with a caption but no page.
        TabBotaoCustom total = abas.addBotao("Total"); // caption only, no page
        assertEquals("Total", texto(total.legenda));
        // Tapping Itens after the page-less button was added still shows the Itens page.
        botaoItens.performClick();
        assertEquals(View.VISIBLE, itens.getVisibility());
    }
}
