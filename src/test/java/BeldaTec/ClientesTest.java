/*
 * Drives the client screens of Principal under Robolectric and checks what they show and store.
 * Every test first calls abrir, which starts the app, resets the licence fields and inserts client
 * rows straight into SQLite. It then works forms, searches, deletion, combo lists and the
 * open-window list by clicks, and reads the results from alerts, adapter rows and SQL through
 * App.local. App.esperar polls a condition, and consultar and esperarMsg wrap it so asynchronous
 * screens have settled before an assertion.
 */
package BeldaTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import BeldaTec.Consultas.ConsultarClientes;
import Telas.Vendas.Consultas.FiltrosPedidos;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quarerex.junior.App;
import br.com.quarerex.junior.Principal;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's "Clientes" jobs on the local database, begun behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

    /**
     * Set by abrir; every helper and test reads the screens through it.
     */
    private Principal p;

    /** Starts the app with the device and seller the licence step would set, and no client form yet. */
    private void abrir(String... clientes) throws Exception {
        p = App.iniciar();
        // arrayClientes is static and can keep forms from an earlier test in the same run, which
        // would count toward the open-form limit checked in the last test.
        Principal.arrayClientes.clear();
        // These values come back in the assertions: "7" as cod_smart at the save check, "000003"
        // and "CARLOS" as the seller picked in the combo test.
        Principal.idAparelho = "7";
        Principal.idUsuario = Principal.chaveUsuario = "000003";
        Principal.nomeUsuario = "CARLOS";
        // split keeps an empty middle field, so "0277|JOSE|ZE|11144477735|SANTOS|0|0||1" binds
        // nine values with bloquea "", but a trailing empty field would be dropped and leave too
        // few values.
        for (String c : clientes) {
            // chave|nome|apelido|cpf|cidade|limite|debito|bloquea|status_exportar, as the import leaves them
            Principal.bancoDados.getWritableDatabase().execSQL("INSERT INTO clientes (chave_interna, nome, apelido, cpf_cnpj, cidade, limite,"
                + " saldo_devedor, bloquea, status_exportar, estado, endereco, fone, sincronizar, sr_deleted) VALUES (?,?,?,?,?,?,?,?,?, 'SP', 'RUA A', '', 0, '')", c.split("\\|"));
        }
    }

    /** Taps the list row whose campo is valor. */
    private static void tocar(ListView lista, String campo, String valor) {
        // Rows are matched on the adapter's Map item, not on the view, so this works before any
        // row is drawn.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            Object linha = lista.getAdapter().getItem(i);
            if (linha != null && valor.equals(((Map) linha).get(campo))) {
                // The list's item listener receives only the position; the view is null and the id
                // 0.
                lista.performItemClick(null, i, 0);
                return;
            }
        }
        // A missing row fails the test instead of letting it go on without the tap.
        throw new AssertionError("sem linha " + valor);
    }

    /** Text the row view shows under tag. */
    private static String mostra(View linha, String tag) {
        // A tag absent from the row gives a null view and a NullPointerException here.
        return ((TextView) linha.findViewWithTag(tag)).getText().toString();
    }

    /**
     * Returns the count that the search writes into quant.
     */
    private String consultar(String nome, String cidade) throws Exception {
        ConsultarClientes cc = p.consultarClientes;
        cc.filtrosClientes.filtroNome.setText(nome);
        cc.filtrosClientes.filtroCidade.setText(cidade);
        // Clearing quant keeps the wait below from passing on the previous search's count.
        cc.quant.setText("");
        cc.filtrosClientes.btConsultar.performClick();
        Thread.sleep(300); // the UI thread busy a while: the search still waits for its filter
        App.esperar(() -> cc.quant.length() > 0);
        return cc.quant.getText().toString();
    }

    private static void esperarMsg(String msg) throws Exception {
        // The text is compared too, so an earlier alert still showing another message does not end
        // the wait.
        App.esperar(() -> Principal.alertaMsg.isShowing() && Principal.alertaMsg.getMensagem().equals(msg));
    }

    @Test
    public void cadastrarExigeNomeEDocumentoValidoEUnicoEGravaComOProximoCodigo() throws Exception {
        // JOSE's CPF is the one later refused as a duplicate.
        abrir("0277|JOSE|ZE|11144477735|SANTOS|0|0||1");
        // With 41 as the last code, the new client must get 000042, and the counter must become
        // 42.
        Principal.bancoDados.executarSql("INSERT INTO controle_id_cadastros (ultimo, nome) VALUES (41, 'controle_id_cliente')");
        Principal.popularDadosIniciais(""); // a reload, as after each import
        App.esperar(() -> true);
        assertEquals(27, Principal.listaEstados.listaView.getTamanho());

        CadastroCliente c = (CadastroCliente) p.chamaTela("CADASTRO CLIENTE");
        c.btSalvar.performClick();
        assertEquals("NOME OBRIGATÓRIO", Principal.alertaErro.getMensagem());
        c.nome.setText("maria");
        // Checked in this order: wrong CPF check digit, wrong CNPJ check digit, then a valid CPF
        // that JOSE already has.
        String[][] recusados = {{"11144477736", "CPF INVÁLIDO"}, {"11222333000182", "CPNJ INVÁLIDO"},
            {"11144477735", "JÁ EXISTE OUTRO CLIENTE COM ESSE CPF/CNPJ"}};
        for (String[] r : recusados) {
            c.cpf_cnpj.setText(r[0]);
            c.btSalvar.performClick();
            assertEquals(r[1], Principal.alertaErro.getMensagem());
        }
        assertEquals("11144477735", c.cpf_cnpj.getText().toString()); // only wrong check digits clear it
        c.cpf_cnpj.setText("11222333000181");
        c.estado.performClick();
        assertTrue(p.janelaEstados.isShowing());
        tocar(Principal.listaEstados.listaView, "cod", "SP");
        assertFalse(p.janelaEstados.isShowing());
        assertEquals("SP - SÃO PAULO", c.estado.getNome());
        // Typed as money text, stored as the number 1500.
        c.limite.setText("1.500,00");
        c.btSalvar.performClick();
        esperarMsg("CLIENTE GRAVADO COM SUCESSO");
        // One string for six columns: code 000042, state SP, sincronizar 1, limit 1500, cod_smart
        // from idAparelho, and the name saved in capitals.
        assertEquals("000042 SP 1 1500 7 MARIA", App.local("SELECT codigo||' '||estado||' '||sincronizar||' '||limite||' '||cod_smart||' '||nome"
            + " FROM clientes WHERE cpf_cnpj = '11222333000181' AND chave_interna = '" + c.idInterno + "'"));
        assertEquals("42", App.local("SELECT ultimo FROM controle_id_cadastros"));
    }

    @Test
    public void toqueNaConsultaAbreOClienteESalvarAltera() throws Exception {
        abrir("0277|JOSE|ZE|11144477735|SANTOS|500|120||1");
        p.chamaTela("CONSULTAR CLIENTES");
        // Empty filters match every client, here the single one.
        assertEquals("1", consultar("", ""));
        tocar(p.consultarClientes.telaListaClientes.listaView, "cod", "0277");
        CadastroCliente c = Principal.arrayClientes.get(0);
        App.esperar(() -> c.nome.length() > 0);
        List<View> janelas = WindowManagerGlobal.getInstance().getWindowViews(); // the form opens over the search
        assertTrue(janelas.indexOf(p.janelaCadClientes.getWindow().getDecorView()) > janelas.indexOf(p.janelaConsultarClientes.getWindow().getDecorView()));
        // The saved limit and debt come back as money text, and the limit field is disabled for an
        // existing client.
        assertEquals("11144477735 SP - SÃO PAULO 500,00 120,00 ZE false", c.cpf_cnpj.getText() + " " + c.estado.getNome() + " "
            + c.limite.getText() + " " + c.saldo.getText() + " " + ((TextView) c.campos.get("apelido")).getText() + " " + c.limite.isEnabled());
        c.cidade.setText("GUARUJA");
        c.btSalvar.performClick();
        esperarMsg("CLIENTE ALTERADO COM SUCESSO");
        // A count of 1 shows the save updated the row instead of adding one, and sincronizar is 1
        // after the change.
        assertEquals("1 JOSE GUARUJA 1", App.local("SELECT count(*)||' '||nome||' '||cidade||' '||sincronizar FROM clientes"));
    }

    @Test
    public void consultaPorNomeApelidoECidadeMostraLinhasEQuantidade() throws Exception {
        abrir("0201|MARIA DA SILVA|NEGA|11144477735|SANTOS|500|120||0", "0202|JOAO SOUZA|JOTA|11222333000181|CAMPINAS|0|50|S|0");
        p.chamaTela("CONSULTAR CLIENTES");
        ListView lista = p.consultarClientes.telaListaClientes.listaView;
        assertEquals("2", consultar("", ""));
        // "MARIA SILVA" finds "MARIA DA SILVA", so the words are matched apart, not as one phrase.
        assertEquals("1", consultar("MARIA SILVA", ""));
        View linha = lista.getAdapter().getView(0, null, lista);
        // The shown balance is limit minus debt, 500 - 120 = 380, and an empty bloquea reads as
        // released.
        assertEquals("0201 MARIA DA SILVA RUA A, SANTOS - SP 500,00 120,00 380,00 CLIENTE LIBERADO", mostra(linha, "cod") + " " + mostra(linha, "nome")
            + " " + mostra(linha, "endereco") + " " + mostra(linha, "limite") + " " + mostra(linha, "debito") + " " + mostra(linha, "saldo") + " " + mostra(linha, "bloqueado"));
        assertEquals("1", consultar("", "CAMP"));
        linha = lista.getAdapter().getView(0, null, lista);
        // With limit 0 and debt 50 the balance shows 0,00 rather than a negative value, and
        // bloquea "S" reads as blocked.
        assertEquals("JOAO SOUZA 0,00 CLIENTE BLOQUEADO", mostra(linha, "nome") + " " + mostra(linha, "saldo") + " " + mostra(linha, "bloqueado"));
        // The radio button makes the name filter search the apelido column.
        p.consultarClientes.filtrosClientes.radioapelido.performClick();
        assertEquals("1", consultar("NEGA", ""));
        assertEquals("0201", ((Map) lista.getAdapter().getItem(0)).get("cod"));
    }

    @Test
    public void excluirApagaOsMarcadosNaoExportadosDepoisDaConfirmacao() throws Exception {
        abrir("0201|ANA|A|11144477735|SANTOS|0|0||0", "0202|BETO|B|11222333000181|SANTOS|0|0||0", "0203|CAIO|C|52998224725|SANTOS|0|0||1");
        p.chamaTela("CONSULTAR CLIENTES");
        ListView lista = p.consultarClientes.telaListaClientes.listaView;
        consultar("", "");
        p.consultarClientes.botao_excluir.performClick();
        assertEquals("NENHUM REGISTRO SELECIONADO", Principal.alertaMsg.getMensagem());
        // CAIO has status_exportar 1, so its row offers no checkbox.
        assertEquals(View.GONE, lista.getAdapter().getView(2, null, lista).findViewWithTag("check").getVisibility());
        // Marks BETO, the second row.
        lista.getAdapter().getView(1, null, lista).findViewWithTag("check").performClick();
        p.consultarClientes.botao_excluir.performClick();
        assertEquals("1 REGISTRO(S) SELECIONADO(S) CONFIRMAR EXCLUSÃO?", Principal.alertaOpcoes.getMensagem());
        Principal.alertaOpcoes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperarMsg("CLIENTE(S) EXCLUÍDO(S) COM SUCESSO!");
        // Only BETO is gone; ANA was not marked and CAIO could not be.
        assertEquals("0201 0203", App.local("SELECT group_concat(chave_interna, ' ') FROM clientes"));
        // The count on screen is refreshed after the delete.
        assertEquals("2", p.consultarClientes.quant.getText().toString());
    }

    @Test
    public void combosDeClienteEVendedorPreenchemOCampo() throws Exception {
        abrir("0201|MARIA SILVA|A|11144477735|SANTOS|0|0||1", "0202|MARCOS|B|11222333000181|SANTOS|0|0||1", "0203|JOAO|C|52998224725|SANTOS|0|0||1");
        Principal.bancoDados.executarSql("INSERT INTO vendedor (chave_interna, codigo, nome, sr_deleted) VALUES ('000003', '000003', 'CARLOS', '')");
        Principal.popularDadosIniciais("");
        App.esperar(() -> true);
        p.chamaTela("Consultar Pedido");
        FiltrosPedidos filtros = p.consultarPedidos.filtrosPedidos;

        filtros.filtroCliente.performClick();
        assertSame(p.janelaCombos, ShadowDialog.getLatestDialog());
        p.listaClientes.campoFiltro.setText("M"); // the first character asks the database
        // MARIA SILVA and MARCOS start with "M"; JOAO does not.
        assertEquals(2, p.listaClientes.listaView.getTamanho());
        p.listaClientes.campoFiltro.setText("MARI"); // then the list filters itself
        // Waiting, since the narrowed list is not shown at once.
        App.esperar(() -> p.listaClientes.listaView.getTamanho() == 1);
        tocar(p.listaClientes.listaView, "nome", "MARIA SILVA");
        assertEquals("0201 MARIA SILVA", filtros.filtroCliente.getCod() + " " + filtros.filtroCliente.getNome());

        filtros.filtroVendedor.limpar();
        filtros.chamaTela("VENDEDOR"); // the field itself is locked to the licence's seller
        tocar(Principal.listaFuncionarios.listaView, "nome", "CARLOS");
        assertEquals("000003 CARLOS", filtros.filtroVendedor.getCod() + " " + filtros.filtroVendedor.getNome());
        // Picking a row closes the combo window.
        assertFalse(p.janelaCombos.isShowing());

        p.chamaTela("CONSULTAR CLIENTES");
        p.consultarClientes.filtrosClientes.chamaTela("Cliente");
        p.consultarClientes.filtrosClientes.chamaTela("Cliente"); // reopened, the "<Todos>" row is put back once
        assertEquals(1, ((AllaVo.AdapterCustom) p.listaClientes.listaView.adapterCustom).listaCompleta.stream().filter(l -> "<Todos>".equals(l.get("nome"))).count());
    }

    @Test
    public void minimizarFecharERestaurarPelaListaDeTelasAbertas() throws Exception {
        abrir();
        ListView abertas = Principal.listaTelasAbertas.listaView;
        CadastroCliente c = (CadastroCliente) p.chamaTela("CADASTRO CLIENTE");
        c.nome.setText("ANA");
        // Minimising keeps the form in the open-window list.
        p.janelaCadClientes.findViewById(janela.modal.R.id.botaoMine).performClick();
        p.botaoRodape.performClick();
        assertSame(p.janelaTelasAbertas, ShadowDialog.getLatestDialog());
        View linha = abertas.getAdapter().getView(0, null, abertas);
        // The row names the screen type and the client name typed so far.
        assertEquals("TELA CLIENTE ANA", mostra(linha, "nome") + " " + mostra(linha, "descricao"));
        abertas.performItemClick(null, 0, 0);
        assertSame(p.janelaCadClientes, ShadowDialog.getLatestDialog());
        // Restored, the window shows the same form object, with its typed text.
        assertSame(c, ((janela.modal.TelaModal) p.janelaCadClientes).tela);
        assertEquals("ANA", c.nome.getText().toString());

        p.janelaCadClientes.findViewById(janela.modal.R.id.botaofechar).performClick();
        // Closing, unlike minimising, removes the form from the list.
        assertEquals(0, abertas.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(p.chamaTela("CADASTRO CLIENTE") != null);
            p.janelaCadClientes.findViewById(janela.modal.R.id.botaoMine).performClick();
        }
        assertSame(c, Principal.arrayClientes.get(0)); // the closed form was taken again
        // A fourth form is refused while three are open, with the message below.
        assertNull(p.chamaTela("CADASTRO CLIENTE"));
        assertEquals("EXISTEM 3 TELAS CLIENTE ABERTAS FECHE UMA PARA ABRIR UMA NOVA", Principal.alertaMsg.getMensagem());
        // The footer button shows how many windows are open.
        assertEquals("3", p.legBotaoRodape.getText().toString());
    }
}
