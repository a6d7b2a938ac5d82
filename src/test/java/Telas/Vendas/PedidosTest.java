package Telas.Vendas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import Linhas.RowProdutos;
import Telas.Vendas.Pagamento.TelaAddParcelas;
import br.com.quarerex.junior.App;
import br.com.quarerex.junior.Principal;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Implements(TabHost.TabSpec.class)
    public static class TabReal {
    }

    private Principal p;

    /** Seller, clients, payment forms, products and counters as the licence and import steps leave them. */
    private void dados() throws Exception {
        p = App.iniciar();
        Principal.idUsuario = Principal.chaveUsuario = "000001";
        Principal.nomeUsuario = "ANA";
        Principal.contSaldo = Principal.contLimite = "N";
        Principal.alterarPreco = "S";
        for (String sql : new String[] {
                "INSERT INTO vendedor (codigo, chave_interna, nome, sr_deleted) VALUES ('000001', '000001', 'ANA', '')",
                "INSERT INTO clientes (codigo, chave_interna, nome, cidade, endereco, estado, limite, saldo_devedor, sr_deleted) VALUES ('000010', '000010', 'MARIA', 'CRATO', 'RUA A', 'CE', 1000, 100, '')",
                "INSERT INTO formaved (codigo, chave_interna, nome, receber, formula, sr_deleted) VALUES ('001', '001', 'A VISTA', 'N', 'produtos->precovndi', ''), ('002', '002', 'A PRAZO', 'S', 'produtos->precovndi * 1.1', '')",
                "INSERT INTO produtos (codigo, chave_interna, nome, precovndi, saldo, ativo, sr_deleted) VALUES ('000100', '000100', 'CAFE', 10, 50, 'S', ''), ('000200', '000200', 'CHA', 4, 20, 'S', '')",
                "INSERT INTO controle_id_cadastros (nome, ultimo) VALUES ('controle_id_orcament', 6), ('controle_id_cliente', 0)",
                "INSERT INTO filiais (sr_recno, fantasia, endereco, bairro, cidade, estado, telefone, email) VALUES ('1', 'LOJA SOL', 'RUA B', 'CENTRO', 'CRATO', 'CE', '88 5555', 'sol@loja')"})
            Principal.bancoDados.inserir(sql);
        Principal.popularDadosIniciais("");
        App.esperar(() -> Principal.listaFormaPagamento.listaView.getTamanho() == 2);
    }

    private static View linha(ListView lista, int i) {
        return lista.getAdapter().getView(i, null, lista);
    }

    private static String texto(TextView v) {
        return v.getText().toString();
    }

    private static void confirmar() {
        Principal.alertaOpcoes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device gives its position while the order waits for it, until the order is stored. */
    private void gravado(String msg) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-7.2);
        l.setLongitude(-39.4);
        App.esperar(() -> {
            shadowOf((LocationManager) p.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
            return msg.equals(Principal.alertaMsg.getMensagem());
        });
    }

    private static String itens(TelaPedidos t) {
        String s = "";
        for (int i = 0; i < t.telaItensVendas.listaView.getTamanho(); i++)
            s += t.telaItensVendas.listaView.getLinha(i).get("nome") + " " + t.telaItensVendas.listaView.getLinha(i).get("total") + " ";
        return s;
    }

    private static String parcelas(TelaPedidos t) {
        String s = "";
        for (int i = 0; i < t.listaParcelasPedido.listaView.getTamanho(); i++)
            s += t.listaParcelasPedido.listaView.getLinha(i).get("data") + " " + t.listaParcelasPedido.listaView.getLinha(i).get("valor") + " ";
        return s;
    }

    @Test
    public void novoPedido() throws Exception {
        dados();
        TelaPedidos t = (TelaPedidos) p.chamaTela("PEDIDO");
        CabecalhoPedido c = t.cabecalhoPedido;
        assertEquals("ANA CLIENTE", texto(c.filtroVendedor.nome) + " " + c.filtroCliente.nome.getHint());
        c.filtroCliente.performClick();
        p.listaClientes.campoFiltro.setText("M");
        p.listaClientes.listaView.performItemClick(null, 0, 0);
        c.filtroFormaPagamento.performClick();
        Principal.listaFormaPagamento.listaView.performItemClick(null, 0, 0);
        assertEquals("MARIA A PRAZO", texto(c.filtroCliente.nome) + " " + texto(c.filtroFormaPagamento.nome));

        t.botao_novo_prod.performClick();
        p.listaProdutos.campoFiltro.setText("C");
        RowProdutos cafe = (RowProdutos) linha(p.listaProdutos.listaView, 0);
        assertEquals("11,00", cafe.dados.get("valor"));
        cafe.btMais.performClick();
        cafe.btAdd.performClick();
        RowProdutos cha = (RowProdutos) linha(p.listaProdutos.listaView, 1);
        cha.btConfirmar.performClick();
        TelaAddProduto a = p.telaAddProduto;
        assertEquals("4,40", texto(a.valor));
        a.valor.setText("5,00");
        a.desconto.setText("10");
        a.quantidade.setText("30");
        a.btConfirmar.performClick();
        assertEquals("ESTOQUE INSUFICIENTE", Principal.alertaMsg.getMensagem());
        a.quantidade.setText("4");
        a.btConfirmar.performClick();
        cafe.btAdd.performClick();
        ListView itens = t.telaItensVendas.listaView;
        linha(itens, 0).findViewWithTag("alterar_produto").performClick();
        a.quantidade.setText("3");
        a.btConfirmar.performClick();
        linha(itens, 2).findViewWithTag("excluir_produto").performClick();
        confirmar();
        assertEquals("CAFE 33,00 CHA 18,00 ", itens(t));
        assertEquals("3 4", App.local("SELECT group_concat(qtde, ' ') FROM orcament_temporario"));
        c.desconto.setText("1,00");
        c.acrescimo.setText("2,00");
        assertEquals("51,00 52,00", texto(c.subtotal) + " " + texto(c.total));

        t.botao_nova_parcela.performClick();
        TelaAddParcelas ap = t.listaParcelasPedido.telaAddParcelas;
        ap.dataInicio.setText("10/01/2030");
        ap.quantParcelas.setText("3");
        ap.btConfirmar.performClick();
        ListView parcelas = t.listaParcelasPedido.listaView;
        assertEquals("10/01/2030 17,33 09/02/2030 17,34 11/03/2030 17,33 ", parcelas(t));
        linha(parcelas, 2).findViewWithTag("excluir_parcela").performClick();
        confirmar();
        linha(parcelas, 0).findViewWithTag("alterar_parcela").performClick();
        ap.valorInicio.setText("20,00");
        ap.btConfirmar.performClick();
        t.botao_nova_parcela.performClick();
        ap.btConfirmar.performClick();
        assertEquals("52,00", texto(t.somaParcelas));

        c.btFechar.performClick();
        gravado("PEDIDO GRAVADO COM SCUCESSO!");
        assertEquals("ALTERAR PEDIDO", texto(c.btFechar));
        assertEquals("2 7 52 20 14.66 -7.2 7", App.local("SELECT count(*) || ' ' || sum(qtde) || ' ' || total || ' ' || vlparc01 || ' ' || vlparc03 || ' ' || latitude || ' ' || (SELECT ultimo FROM controle_id_cadastros WHERE nome = 'controle_id_orcament') FROM orcament WHERE chave_interna = '00000007' AND receber = 'S'"));
        assertEquals("47 16 152 0", App.local("SELECT group_concat(saldo, ' ') || ' ' || (SELECT saldo_devedor FROM clientes) || ' ' || (SELECT count(*) FROM orcament_temporario) FROM produtos"));
    }
}
