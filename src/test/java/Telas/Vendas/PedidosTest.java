/*
 * Robolectric tests of the order screens (new order, change, consultation, deletion, sending, PDF,
 * barcode and draft) on the local database, all kept in Principal's static lists and dialogs.
 * dados() seeds the tables and the seller statics, then waits for popularDadosIniciais to fill the
 * lists. abrir() opens a new order with MARIA and A PRAZO picked, and pedido() builds on it to
 * store order 00000007, which the later tests consult, change, send or print. gravado() keeps
 * feeding a GPS fix until the save message appears, and aberto() waits out the background load
 * started by chamaDetalhes. The two shadows at the top replace Robolectric's TabHost handling so
 * the consultation screen's tabs work.
 */
package Telas.Vendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import Linhas.RowProdutos;
import MivaLin.CustomListView;
import Telas.Vendas.Consultas.ConsultarPedidos;
import Telas.Vendas.Consultas.FiltrosPedidos;
import Telas.Vendas.Pagamento.TelaAddParcelas;
import br.com.quarerex.junior.App;
import br.com.quarerex.junior.Principal;
import utilitarios.FuncoesPedidos;
import utilitarios.Relogio;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Order jobs as the drawer's "Pedidos" menu reaches them, on the local database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PedidosTest.TabHostReal.class, PedidosTest.TabReal.class})
public class PedidosTest {

    /** TabHost as on a device: Robolectric's own shadow finds the tab widget only in an activity's content view. */
    @Implements(TabHost.class)
    public static class TabHostReal extends ShadowViewGroup {
    }

    // With no methods of its own, this shadow lets TabSpec calls run their real code.
    @Implements(TabHost.TabSpec.class)
    public static class TabReal {
    }

    // The activity set by dados(); every helper below works on it.
    private Principal p;

    /** Seller, clients, payment forms, products and counters as the licence and import steps leave them. */
    private void dados(Principal inicio) throws Exception {
        p = inicio;
        // The list is static and would otherwise carry open orders over from earlier work in the
        // same process.
        Principal.arrayPedidos.clear();
        Principal.idUsuario = Principal.chaveUsuario = "000001";
        Principal.nomeUsuario = "ANA";
        Principal.contSaldo = Principal.contLimite = "N";
        Principal.alterarPreco = "S";
        // A PRAZO's formula gives precovndi × (1 + 2/20) = 1.1 × price, so CAFE at 10 sells for
        // 11,00 and CHA at 4 for 4,40; A VISTA sells at the plain price. With controle_id_orcament
        // at 6, the next order stored gets key 00000007.
        for (String sql : new String[] {
                "INSERT INTO vendedor (codigo, chave_interna, nome, sr_deleted) VALUES ('000001', '000001', 'ANA', '')",
                "INSERT INTO clientes (codigo, chave_interna, nome, cidade, endereco, estado, limite, saldo_devedor, sr_deleted) VALUES ('000010', '000010', 'MARIA', 'CRATO', 'RUA A', 'CE', 1000, 100, ''), ('000020', '000020', 'JOSE', '', '', '', 0, 0, '')",
                "INSERT INTO formaved (codigo, chave_interna, nome, receber, formula, sr_deleted) VALUES ('001', '001', 'A VISTA', 'N', 'produtos->precovndi', ''), ('002', '002', 'A PRAZO', 'S', 'produtos->precovndi * (1 + formaved->codigo / 20.0)', '')",
                "INSERT INTO produtos (codigo, chave_interna, nome, precovndi, saldo, ativo, sr_deleted) VALUES ('000100', '000100', 'CAFE', 10, 50, 'S', ''), ('000200', '000200', 'CHA', 4, 20, 'S', '')",
                "INSERT INTO controle_id_cadastros (nome, ultimo) VALUES ('controle_id_orcament', 6), ('controle_id_cliente', 0)",
                "INSERT INTO filiais (sr_recno, fantasia, endereco, bairro, cidade, estado, telefone, email) VALUES ('1', 'LOJA SOL', 'RUA B', 'CENTRO', 'CRATO', 'CE', '88 5555', 'sol@loja')"})
            Principal.bancoDados.inserir(sql);
        // Fills the lists in the background; the wait ends once both payment forms are listed.
        Principal.popularDadosIniciais("");
        App.esperar(() -> Principal.listaFormaPagamento.listaView.getTamanho() == 2);
    }

    /** "Novo pedido" with MARIA and A PRAZO picked in their combos, and the product list open on "C". */
    private TelaPedidos abrir() {
        TelaPedidos t = (TelaPedidos) p.chamaTela("PEDIDO");
        t.cabecalhoPedido.filtroCliente.performClick();
        // The filter "M" leaves only MARIA, so item 0 is her.
        p.listaClientes.campoFiltro.setText("M");
        p.listaClientes.listaView.performItemClick(null, 0, 0);
        t.cabecalhoPedido.filtroFormaPagamento.performClick();
        // Position 0 of the unfiltered list is A PRAZO, as novoPedido's first assertion shows.
        Principal.listaFormaPagamento.listaView.performItemClick(null, 0, 0);
        t.botao_novo_prod.performClick();
        // "C" lists CAFE at position 0 and CHA at position 1, the order the tests rely on.
        p.listaProdutos.campoFiltro.setText("C");
        return t;
    }

    /** Order 00000007 stored through its screen: 2 CAFE and 1 CHA at the formula's price (26,40), one installment. */
    private TelaPedidos pedido(Principal inicio) throws Exception {
        dados(inicio);
        TelaPedidos t = abrir();
        RowProdutos cafe = (RowProdutos) linha(p.listaProdutos.listaView, 0);
        // btMais raises CAFE to 2 before it is added and CHA goes in at 1, so the order is 2 ×
        // 11,00 + 4,40 = 26,40.
        cafe.btMais.performClick();
        cafe.btAdd.performClick();
        ((RowProdutos) linha(p.listaProdutos.listaView, 1)).btAdd.performClick();
        t.botao_nova_parcela.performClick();
        // Confirming with the defaults makes one installment of the whole balance.
        t.listaParcelasPedido.telaAddParcelas.btConfirmar.performClick();
        t.cabecalhoPedido.observacao.setText(new String(new char[209]).replace('\0', 'O')); // held to the 180 characters sending splits
        t.cabecalhoPedido.btFechar.performClick();
        gravado("PEDIDO GRAVADO COM SCUCESSO!");
        return t;
    }

    /** The screen of the order chamaDetalhes is loading, once loaded. */
    private static TelaPedidos aberto() throws Exception {
        // chamaDetalhes loads in the background behind alertaProcessandoPedido; once that is
        // hidden, telaVez is the loaded screen.
        App.esperar(() -> !Principal.alertaProcessandoPedido.isShowing());
        return (TelaPedidos) Principal.telaVez;
    }

    private ConsultarPedidos consultar() throws Exception {
        ConsultarPedidos cp = p.consultarPedidos;
        // Tab 0 holds the filters; the query switches to tab 1, the list, once it has run.
        cp.tabHost.setCurrentTab(0);
        cp.filtrosPedidos.btConsultar.performClick();
        Thread.sleep(300); // the UI thread busy a while: the query still waits for its filter
        App.esperar(() -> cp.tabHost.getCurrentTab() == 1);
        return cp;
    }

    private static View linha(ListView lista, int i) {
        // Builds a fresh row from the adapter with no view to reuse, so clicks reach that row's
        // own buttons and data.
        return lista.getAdapter().getView(i, null, lista);
    }

    private static String texto(TextView v) {
        return v.getText().toString();
    }

    private static void confirmar() {
        Principal.alertaOpcoes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted to the main thread before the test reads its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device gives its position while the order waits for it, until the order is stored. */
    private void gravado(String msg) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-7.2);
        l.setLongitude(-39.4);
        // The position is simulated again on each poll because the save waits for a fix that may
        // come after the first one; polling stops when the expected message shows.
        App.esperar(() -> {
            shadowOf((LocationManager) p.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
            return msg.equals(Principal.alertaMsg.getMensagem());
        });
    }

    /** The given columns of every row of a list. */
    private static String colunas(CustomListView l, String... cols) {
        // Each value is followed by a space, so expected strings end with one.
        String s = "";
        for (int i = 0; i < l.getTamanho(); i++)
            for (String c : cols)
                s += l.getLinha(i).get(c) + " ";
        return s;
    }

    private static String itens(TelaPedidos t) {
        return colunas(t.telaItensVendas.listaView, "nome", "total");
    }

    @Test
    public void novoPedido() throws Exception {
        dados(App.iniciar());
        TelaPedidos t = abrir();
        CabecalhoPedido c = t.cabecalhoPedido;
        assertEquals("ANA MARIA A PRAZO CLIENTE", texto(c.filtroVendedor.nome) + " " + texto(c.filtroCliente.nome) + " " + texto(c.filtroFormaPagamento.nome) + " " + c.filtroCliente.nome.getHint());
        RowProdutos cafe = (RowProdutos) linha(p.listaProdutos.listaView, 0);
        // 10 × 1.1 from the A PRAZO formula.
        assertEquals("11,00", cafe.dados.get("valor"));
        cafe.btMais.performClick();
        cafe.btAdd.performClick();
        RowProdutos cha = (RowProdutos) linha(p.listaProdutos.listaView, 1);
        cha.btConfirmar.performClick();
        TelaAddProduto a = p.telaAddProduto;
        assertEquals("4,40", texto(a.valor));
        // 30 is more than CHA's stock of 20, hence the stock alert.
        a.valor.setText("5,00");
        a.desconto.setText("10");
        a.quantidade.setText("30");
        a.btConfirmar.performClick();
        assertEquals("ESTOQUE INSUFICIENTE", Principal.alertaMsg.getMensagem());
        a.quantidade.setText("0,125");
        // 0,125 × 5,00 = 0,625, less 10 % = 0,5625, shown as 0,56; the discount field is a
        // percentage.
        assertEquals("0,56", texto(a.total));
        a.quantidade.setText("4");
        // 4 × 5,00 less 10 % gives the 18,00 below.
        a.btConfirmar.performClick();
        // A second CAFE line is added; row 0 is then raised to 3 (33,00) and row 2, the second
        // CAFE, is deleted.
        cafe.btAdd.performClick();
        ListView itens = t.telaItensVendas.listaView;
        linha(itens, 0).findViewWithTag("alterar_produto").performClick();
        a.quantidade.setText("3");
        a.btConfirmar.performClick();
        linha(itens, 2).findViewWithTag("excluir_produto").performClick();
        confirmar();
        assertEquals("CAFE 33,00 CHA 18,00 ", itens(t));
        assertEquals("3 4", App.local("SELECT group_concat(qtde, ' ') FROM orcament_temporario"));
        c.desconto.setText("1.000,00");
        c.acrescimo.setText("1.001,00");
        // 51,00 − 1.000,00 + 1.001,00 = 52,00; the dotted thousands are parsed as Brazilian
        // format.
        assertEquals("51,00 52,00", texto(c.subtotal) + " " + texto(c.total));

        t.botao_nova_parcela.performClick();
        TelaAddParcelas ap = t.listaParcelasPedido.telaAddParcelas;
        ap.dataInicio.setText("10/01/2030");
        ap.quantParcelas.setText("3");
        ap.btConfirmar.performClick();
        CustomListView parcelas = t.listaParcelasPedido.listaView;
        // 52 / 3 = 17,333…, so two installments get 17,33 and the middle one 17,34 to close the
        // total; dates step 30 days, 10/01 → 09/02 → 11/03.
        assertEquals("10/01/2030 17,33 09/02/2030 17,34 11/03/2030 17,33 ", colunas(parcelas, "data", "valor"));
        linha(parcelas, 2).findViewWithTag("excluir_parcela").performClick();
        confirmar();
        linha(parcelas, 0).findViewWithTag("alterar_parcela").performClick();
        ap.valorInicio.setText("20,00");
        ap.btConfirmar.performClick();
        t.botao_nova_parcela.performClick();
        ap.btConfirmar.performClick();
        // After the third is deleted and the first changed to 20,00, the second keeps 17,34 and
        // the new installment takes the rest, 52 − 20 − 17,34 = 14,66, so they again add up to
        // 52,00.
        assertEquals("52,00", texto(t.somaParcelas));

        c.btFechar.performClick();
        gravado("PEDIDO GRAVADO COM SCUCESSO!");
        assertEquals("ALTERAR PEDIDO", texto(c.btFechar));
        // Two item rows, 3 + 4 units, with the discount, total, first and third installments, the
        // GPS latitude, and the order counter moved to 7.
        assertEquals("2 7 1000 52 20 14.66 -7.2 7", App.local("SELECT count(*) || ' ' || sum(qtde) || ' ' || desconto || ' ' || total || ' ' || vlparc01 || ' ' || vlparc03 || ' ' || latitude || ' ' || (SELECT ultimo FROM controle_id_cadastros WHERE nome = 'controle_id_orcament') FROM orcament WHERE chave_interna = '00000007' AND receber = 'S'"));
        // Stock drops to 50 − 3 and 20 − 4, the client's debt grows 100 + 52 = 152, and the draft
        // table is emptied.
        assertEquals("47 16 152 0", App.local("SELECT group_concat(saldo, ' ') || ' ' || (SELECT saldo_devedor FROM clientes) || ' ' || (SELECT count(*) FROM orcament_temporario) FROM produtos"));
        c.btFechar.performClick(); // saved again at once: the item deleted before the first save left no row to delete
        App.esperar(() -> "PEDIDO ALTERADO COM SCUCESSO!".equals(Principal.alertaMsg.getMensagem()));
    }

    @Test
    public void limiteEBloqueioBarramPagamento() throws Exception {
        dados(App.iniciar());
        // With a limit of 110 and a debt of 100, one CAFE at 11,00 would reach 111.
        Principal.bancoDados.inserir("UPDATE clientes SET limite = 110");
        TelaPedidos t = abrir();
        CabecalhoPedido c = t.cabecalhoPedido;
        ((RowProdutos) linha(p.listaProdutos.listaView, 0)).btAdd.performClick();
        c.btFechar.performClick();
        // No installments yet, so the amount received does not match the order.
        assertEquals("VALOR RECEBIDO NÃO CORRESPONDE AO VALOR DO PEDIDO", Principal.alertaMsg.getMensagem());
        t.botao_nova_parcela.performClick();
        t.listaParcelasPedido.telaAddParcelas.valorInicio.setText("0,00"); // a single installment of 0,00 takes the whole balance
        t.listaParcelasPedido.telaAddParcelas.btConfirmar.performClick();
        assertEquals("11,00 ", colunas(t.listaParcelasPedido.listaView, "valor"));
        c.btFechar.performClick();
        assertEquals("PAGAMENTO BLOQUEADO, VALOR LIMITE SERÁ ULTRAPASSADO\nLIMITE CRÉDITO: 110,00\nDÉBITO EXISTENTE: 100,00", Principal.alertaMsg.getMensagem());
        Principal.bancoDados.inserir("UPDATE clientes SET bloquea = 'S'");
        c.filtroCliente.performClick();
        p.listaClientes.campoFiltro.setText("M");
        p.listaClientes.listaView.performItemClick(null, 0, 0);
        // Selecting the client again after the block shows its warning; only the first line is
        // compared.
        assertEquals("CLIENTE LIBERADO SÓ A VISTA", Principal.alertaMsg.getMensagem().split("\n")[0]);
        c.filtroFormaPagamento.performClick();
        Principal.listaFormaPagamento.listaView.performItemClick(null, 0, 0);
        // A PRAZO receives on credit and is refused for the blocked client, so the field is left
        // empty.
        assertEquals("CLIENTE ESTÁ BLOQUEADO PARA ESSA FORMA DE PAGAMENTO", Principal.alertaMsg.getMensagem().split("\n")[0]);
        assertEquals("", texto(c.filtroFormaPagamento.nome));
        Principal.listaFormaPagamento.campoFiltro.setText("A V");
        App.esperar(() -> Principal.listaFormaPagamento.listaView.getTamanho() == 1);
        Principal.listaFormaPagamento.listaView.performItemClick(null, 0, 0);
        // Nothing is stored until the order is saved.
        assertEquals("A VISTA 0", texto(c.filtroFormaPagamento.nome) + " " + App.local("SELECT count(*) FROM orcament"));
        RowProdutos cafe = (RowProdutos) linha(p.listaProdutos.listaView, 0); // a new payment form empties the items
        cafe.btMais.performClick();
        cafe.btAdd.performClick();
        // paid in cash, the order adds no debt, so the credit limit does not hold it
        c.btFechar.performClick();
        gravado("PEDIDO GRAVADO COM SCUCESSO!");
        // A cash order is stored with receber N and the client's debt stays at 100.
        assertEquals("N 100", App.local("SELECT receber || ' ' || (SELECT saldo_devedor FROM clientes WHERE codigo = '000010') FROM orcament"));
        ((RowProdutos) linha(p.listaProdutos.listaView, 1)).btAdd.performClick(); // changed, the cash order still adds no debt
        c.btFechar.performClick();
        App.esperar(() -> "PEDIDO ALTERADO COM SCUCESSO!".equals(Principal.alertaMsg.getMensagem()));
        // The second product makes two item rows, still with no debt added.
        assertEquals("2 100", App.local("SELECT count(*) || ' ' || (SELECT saldo_devedor FROM clientes WHERE codigo = '000010') FROM orcament"));
    }

    @Test
    public void alterarPedido() throws Exception {
        pedido(App.iniciar());
        p.chamaTela("CONSULTAR PEDIDO");
        consultar().telaListaPedidos.listaView.performItemClick(null, 0, 0);
        TelaPedidos t = aberto();
        CustomListView itens = t.telaItensVendas.listaView;
        assertEquals("CAFE 22,00 CHA 4,40 ALTERAR PEDIDO", itens(t) + texto(t.cabecalhoPedido.btFechar));
        linha(itens, 0).findViewWithTag("alterar_produto").performClick();
        p.telaAddProduto.quantidade.setText("3");
        p.telaAddProduto.btConfirmar.performClick();
        linha(itens, 1).findViewWithTag("excluir_produto").performClick();
        confirmar();
        t.botao_novo_prod.performClick();
        p.listaProdutos.campoFiltro.setText("C");
        RowProdutos cha = (RowProdutos) linha(p.listaProdutos.listaView, 1);
        cha.btMais.performClick();
        cha.btAdd.performClick();
        t.botao_nova_parcela.performClick();
        t.listaParcelasPedido.telaAddParcelas.btConfirmar.performClick();
        t.cabecalhoPedido.btFechar.performClick();
        App.esperar(() -> "PEDIDO ALTERADO COM SCUCESSO!".equals(Principal.alertaMsg.getMensagem()));
        // CAFE at 3 × 11,00 plus a new CHA at 2 × 4,40 gives 41,80 for 5 units; both rows carry
        // the order number.
        assertEquals("2 2 5 41.8 41.8", App.local("SELECT count(*) || ' ' || count(orcamento) || ' ' || sum(qtde) || ' ' || total || ' ' || vlparc01 FROM orcament WHERE chave_interna = '00000007'"));
        // Stock is 50 − 3 and 20 − 2, and the debt is 100 + 41,80.
        assertEquals("47 18 141.8", App.local("SELECT group_concat(saldo, ' ') || ' ' || (SELECT saldo_devedor FROM clientes WHERE codigo = '000010') FROM produtos"));
        // switched to cash, the order's items and debt leave it and the client
        t.cabecalhoPedido.filtroFormaPagamento.performClick();
        Principal.listaFormaPagamento.campoFiltro.setText("A V");
        App.esperar(() -> Principal.listaFormaPagamento.listaView.getTamanho() == 1);
        Principal.listaFormaPagamento.listaView.performItemClick(null, 0, 0);
        t.botao_novo_prod.performClick();
        p.listaProdutos.campoFiltro.setText("C");
        ((RowProdutos) linha(p.listaProdutos.listaView, 0)).btAdd.performClick();
        t.cabecalhoPedido.btFechar.performClick();
        App.esperar(() -> !Principal.alertaProcessandoPedido.isShowing());
        // One CAFE at the plain price of 10: stock returns to 49 and 20, receber is N and the debt
        // falls back to 100.
        assertEquals("1 1 10 N 49 20 100.0", App.local("SELECT count(*) || ' ' || sum(qtde) || ' ' || total || ' ' || receber || ' ' || (SELECT group_concat(saldo, ' ') FROM produtos) || ' ' || (SELECT saldo_devedor FROM clientes WHERE codigo = '000010') FROM orcament WHERE chave_interna = '00000007'"));
    }

    @Test
    public void consultarPedidos() throws Exception {
        pedido(App.iniciar());
        // Three May 2020 orders: 00000004 belongs to seller 000002 and client 000099 does not
        // exist.
        Principal.bancoDados.inserir("INSERT INTO orcament (chave_interna, data, cliente_chave, vendedor_chave, total) VALUES ('00000003', '2020-05-01 10:00:00', '000020', '000001', 50), ('00000004', '2020-05-02 10:00:00', '000010', '000002', 30), ('00000005', '2020-05-03 10:00:00', '000099', '000001', 20)");
        p.chamaTela("CONSULTAR PEDIDO");
        FiltrosPedidos f = p.consultarPedidos.filtrosPedidos;
        f.datainicio.setText("01/05/2020");
        f.datafim.setText("31/05/2020");
        ConsultarPedidos cp = consultar();
        // Only the current seller's orders in the range are listed; the unknown client shows a
        // blank name and the total is 50 + 20 = 70.
        assertEquals("00000003 JOSE 50,00 00000005  20,00 70,00", colunas(cp.telaListaPedidos.listaView, "codigo", "nomecliente", "total") + texto(cp.valorTotal));
        f.datainicio.setText("");
        f.datafim.setText("");
        f.filtroCliente.performClick();
        p.listaClientes.campoFiltro.setText("M");
        p.listaClientes.listaView.performItemClick(null, 0, 0);
        consultar();
        // With the dates cleared and MARIA as the filter, only order 00000007 remains.
        assertEquals("00000007 MARIA 26,40 26,40", colunas(cp.telaListaPedidos.listaView, "codigo", "nomecliente", "total") + texto(cp.valorTotal));
        cp.telaListaPedidos.listaView.performItemClick(null, 0, 0);
        assertEquals("CAFE 22,00 CHA 4,40 ", itens(aberto()));
    }

    @Test
    public void excluirPedidos() throws Exception {
        pedido(App.iniciar());
        Principal.bancoDados.inserir("INSERT INTO orcament (chave_interna, cliente_chave, vendedor_chave, produto_chave, qtde, total, receber, status_exportar) VALUES ('00000003', '000010', '000001', '000100', 5, 50, 'S', 1)");
        p.chamaTela("CONSULTAR PEDIDO");
        ConsultarPedidos cp = consultar();
        CustomListView l = cp.telaListaPedidos.listaView;
        linha(l, 0).findViewWithTag("check").performClick();
        linha(l, 1).findViewWithTag("check").performClick();
        cp.botao_excluir.performClick();
        confirmar();
        // The message text is the app's own, even for orders.
        App.esperar(() -> "CLIENTE(S) EXCLUÍDO(S) COM SUCESSO!".equals(Principal.alertaMsg.getMensagem()));
        assertEquals("00000003 ", colunas(l, "cod"));
        // Order 00000007's items go back to stock (50, 20) and its 26,40 leaves the client's debt.
        assertEquals("00000003 50 20 100", App.local("SELECT group_concat(DISTINCT chave_interna) || ' ' || (SELECT group_concat(saldo, ' ') FROM produtos) || ' ' || (SELECT saldo_devedor FROM clientes WHERE codigo = '000010') FROM orcament"));
    }

    @Test
    public void enviarPedido() throws Exception {
        TelaPedidos t = pedido(App.iniciar());
        Principal.idAparelho = "80008";
        Principal.hostUsuario = "localhost";
        Principal.portaUsuario = "5432";
        Principal.bancoUsuario = Principal.userUsuario = Principal.passUsuario = App.EMPRESA;
        // Clears earlier runs' rows for device 80008 and for MARIA, then registers the device with
        // a stale update_dados and branch 1.
        App.servidor(App.EMPRESA, "DELETE FROM aparelhos WHERE id = 80008; DELETE FROM orcament WHERE cod_smart = 80008; DELETE FROM clientes WHERE chave_interna = '000010';"
                + " INSERT INTO aparelhos (id, ultima_sinc, update_dados, filpadrao) VALUES (80008, now(), now() - interval '1 day', '1')");
        // what "SINCRONIZAR" in the order runs once the licence check has passed (TelaPedidos.exportar)
        assertTrue(p.importar(true, true) && p.exportar(" and chave_interna = '000010'") && p.enviarPedido(" and chave_interna = '00000007'"));
        // Two item rows, 3 units and a total of 26,40; the 209-character note arrives as three
        // 60-character fields.
        assertEquals("MARIA 2 3.000 26.40 60 60 60", App.servidor(App.EMPRESA, "SELECT (SELECT nome FROM clientes WHERE chave_interna = '000010') || ' ' || count(*) || ' ' || sum(qtde) || ' ' || max(total) || ' ' || max(length(observ1)) || ' ' || max(length(observ2)) || ' ' || max(length(observ3)) FROM orcament WHERE cod_smart = 80008 AND orcamento = '00000007'"));
        assertEquals("1", App.local("SELECT min(status_exportar) FROM orcament"));
        t.chamaDetalhes("00000007");
        // An exported order opens with its sync button hidden.
        assertEquals(View.GONE, aberto().cabecalhoPedido.btSinc.getVisibility());
    }

    @Test
    public void pdfDoPedido() throws Exception {
        TelaPedidos t = pedido(App.iniciar());
        // Keeps the PDF header free of an e-mail line.
        Principal.bancoDados.inserir("UPDATE filiais SET email = NULL"); // a company with no e-mail
        t.botao_novo_pdf.performClick();
        Intent[] i = {null};
        // Polls until the viewer intent, which carries a MIME type, has been started.
        App.esperar(() -> (i[0] = shadowOf(p).getNextStartedActivity()) != null && i[0].getType() != null);
        assertEquals("android.intent.action.VIEW application/pdf content://br.com.quarerex.junior.provider/pedidos/pedido.pdf",
                i[0].getAction() + " " + i[0].getType() + " " + i[0].getData());
        PdfReader r = new PdfReader(p.getExternalFilesDir(null) + "/pedido.pdf");
        String texto = PdfTextExtractor.getTextFromPage(r, 1);
        // The single installment falls due 30 days from today for the whole 26,40.
        for (String s : new String[] {"LOJA SOL\nRUA B, CENTRO, CRATO - CE\n88 5555", "00000007 " + Relogio.DATA3(), "ANA A PRAZO\nCLIENTE\nMARIA",
                "CAFE 11,00 2,000 22,00\nCHA 4,40 1,000 4,40", "26,40 0,00 0,00 26,40", "1 " + new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 30 * 86400000L)) + " 26,40"})
            assertTrue(s, texto.contains(s));
        // the bars drawn in the page's barcode form are those of Code 128 for the order key
        PdfDictionary formas = r.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        // Captures the width of each rectangle ("x y w h re") drawn in the page's first form
        // XObject; dividing by 0.8 and rounding turns each width into a count of modules.
        Matcher m = Pattern.compile("[\\d.]+ [\\d.]+ ([\\d.]+) [\\d.]+ re").matcher(new String(PdfReader.getStreamBytes((PRStream) formas.getAsStream(formas.getKeys().iterator().next()))));
        String lidas = "", esperadas = "";
        while (m.find())
            lidas += Math.round(Float.parseFloat(m.group(1)) / 0.8f);
        // The raw Code 128 array alternates bar and space widths, so only the even positions, the
        // bars, are kept.
        byte[] barras = Barcode128.getBarsCode128Raw(Barcode128.getRawText("00000007", false));
        for (int k = 0; k < barras.length; k += 2)
            esperadas += barras[k];
        assertEquals(esperadas, lidas);
    }

    @Test
    public void abrirPeloCodigoDeBarras() throws Exception {
        pedido(App.iniciar());
        p.chamaTela("BARCODE PEDIDO");
        // The barcode menu starts the scanner for a result; returning SCAN_RESULT 00000007 opens
        // that order.
        Intent scan = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals("junior.com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(p).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "00000007"));
        assertEquals("CAFE 22,00 CHA 4,40 ", itens(aberto()));
    }

    @Test
    public void rascunhoVoltaNoProximoInicio() throws Exception {
        dados(App.iniciar());
        abrir();
        ((RowProdutos) linha(p.listaProdutos.listaView, 0)).btAdd.performClick();
        Principal.arrayPedidos.clear();
        Principal q = App.iniciar();
        // what the next start runs once its licence check has passed, with the seller it sets
        Principal.idUsuario = "000001";
        // Finds the draft left behind and reopens it as an open order.
        FuncoesPedidos.verificarPedidoTemporario(q);
        App.esperar(() -> Principal.arrayPedidos.size() == 1);
        TelaPedidos t = aberto();
        // The restored order keeps its item, client and payment form, and the draft row is still
        // there.
        assertEquals("CAFE 11,00 MARIA A PRAZO 1", itens(t) + texto(t.cabecalhoPedido.filtroCliente.nome) + " " + texto(t.cabecalhoPedido.filtroFormaPagamento.nome) + " " + App.local("SELECT count(*) FROM orcament_temporario"));
    }
}
