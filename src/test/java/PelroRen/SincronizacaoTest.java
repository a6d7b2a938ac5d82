/*
 * Robolectric tests that drive the app's licence and sync code against two database servers
 * reached through App.servidor: a null target reaches the one holding device licences, error
 * reports and tabela_dados, while EMPRESA reaches the company's ERP database; App.local reads the
 * device's own database. Each test starts from emptied tables. Tests that sync with the company
 * first set Principal's connection statics through empresa() and only then call importar, exportar
 * or enviarPedido. Connection failures are forced by pointing Config_2.porta at port 1, and it is
 * set back in a finally block so a failed assertion cannot leave later tests without a server.
 */
package PelroRen;

import static br.com.quarerex.junior.App.EMPRESA;
import static br.com.quarerex.junior.App.esperar;
import static br.com.quarerex.junior.App.local;
import static br.com.quarerex.junior.App.servidor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Alertas.Alertas;
import br.com.quarerex.junior.App;
import br.com.quarerex.junior.Principal;
import contas.supernet.CriarConta;
import utilitarios.Config_2;

/** Licence check, device provisioning and every sync job, against the servers of stubs/servidores.sh. */
@RunWith(RobolectricTestRunner.class)
public class SincronizacaoTest {

    /**
     * Runs before each test; RESTART IDENTITY also resets the PostgreSQL sequences, so generated
     * ids such as aparelhos.id begin again from the same value in every test.
     */
    @Before
    public void limparServidores() throws Exception {
        servidor(null, "TRUNCATE aparelhos, erros, tabela_dados RESTART IDENTITY");
        servidor(EMPRESA, "TRUNCATE aparelhos, vendedor, clientes, faturas, formaved, produtos, filiais, orcament RESTART IDENTITY");
    }

    /**
     * Polls through App.esperar until the dialog shows; startsWith lets messages that carry
     * further lines after the expected text still match.
     */
    private static void esperarAlerta(final Alertas alerta, final String inicio) throws Exception {
        esperar(() -> alerta.isShowing() && alerta.getMensagem().startsWith(inicio));
    }

    /** The statics the licence step sets for a device whose licence row points at the company server. */
    private static void empresa(String aparelho) throws Exception {
        Principal.idAparelho = aparelho;
        Principal.hostUsuario = "localhost";
        Principal.portaUsuario = "5432";
        Principal.bancoUsuario = Principal.userUsuario = Principal.passUsuario = EMPRESA;
        // The id is concatenated without quotes, so it must be numeric; the row must exist because
        // the sync steps update this device's row (sinc_clientes, codcli, notorcam) by id.
        servidor(EMPRESA, "INSERT INTO aparelhos (id) VALUES (" + aparelho + ")");
    }

    /** What the ERP holds for a first import. */
    private static void dadosEmpresa() throws Exception {
        // A blank sr_deleted marks the ERP rows as live.
        servidor(EMPRESA, "INSERT INTO clientes (codigo, nome, chave_interna, cidade, limite, dtmodif, sr_deleted) VALUES ('000001', 'ANA', 'C1', 'SOBRAL', 100, NOW(), ' ')");
        // An invoice of 50 with 20 paid leaves 30 open, which the import turns into the client's
        // saldo_devedor ("ANA 30" below).
        servidor(EMPRESA, "INSERT INTO faturas (cliente, valor, vlpago) VALUES ('000001', 50, 20)");
        servidor(EMPRESA, "INSERT INTO vendedor (codigo, nome, dtmodif, sr_deleted) VALUES ('000007', 'JOAO', NOW(), ' ')");
        servidor(EMPRESA, "INSERT INTO formaved (codigo, nome, receber, formula, dtmodif, sr_deleted) VALUES ('001', 'PRAZO', 'S', 'precovndi*1->1', NOW(), ' ')");
        servidor(EMPRESA, "INSERT INTO produtos (codigo, nome, precovndi, saldo, ativo, dtmodif, sr_deleted) VALUES ('000009', 'CANETA', 2.5, 10, 'S', NOW(), ' ')");
    }

    @Test
    public void licencaRegistraOAparelhoEEsperaALiberacao() throws Exception {
        // With no licence row for this MAC yet, the start registers one; the test finds it again
        // by MAC and expects the same id in the statics and on the activation screen.
        Principal p = App.iniciar();
        String id = servidor(null, "SELECT id FROM aparelhos WHERE senha_md5 = '" + Principal.getMacAddr() + "'");
        assertEquals(id, Principal.idAparelho);
        assertEquals(id, p.ativarAparelho.registro.getText().toString());

        // Registering again before the licence server marks the row as released only brings the
        // "not released" alert.
        p.ativarAparelho.btRegistrar.performClick();
        esperarAlerta(Principal.alertaMsg, "LICENÇA AINDA NÃO FOI LIBERADA");
        Principal.alertaMsg.dismiss();
        // Nothing listens on port 1, so the same click now reaches the connection-error branch
        // instead.
        Config_2.porta = 1;
        try {
            p.ativarAparelho.btRegistrar.performClick();
            esperarAlerta(Principal.alertaMsg, "ERRO DE CONEXÃO COM O SERVIDOR");
        } finally {
            Config_2.porta = 5432;
        }
        // Closing the login window finishes the activity.
        Principal.janelaLogin.findViewById(janela.modal.R.id.botaofechar).performClick();
        esperar(() -> p.isFinishing());
    }

    @Test
    public void provisionamentoTrazVendedorContadoresEFilial() throws Exception {
        // A licence row that already names seller 000007 and the company server's credentials, so
        // the start goes straight on to provisioning from the ERP.
        servidor(null, "INSERT INTO aparelhos (criacao, senha_md5, funcionario, host, banco, porta, usuario, passwd) VALUES (NOW(), '"
            + Principal.getMacAddr() + "', '000007', 'localhost', 'empresa', '5432', 'empresa', 'empresa')");
        servidor(EMPRESA, "INSERT INTO vendedor (codigo, nome, chave_interna) VALUES ('000007', 'JOAO', 'V7')");
        Principal p = App.iniciar();
        assertEquals("JOAO", Principal.nomeUsuario);
        assertEquals("V7", Principal.chaveUsuario);
        // The device row created on the company server carries its counters zero-padded: eight
        // digits for orders, six for clients.
        assertEquals("00000007 000007", servidor(EMPRESA, "SELECT notorcam || ' ' || codcli FROM aparelhos WHERE id = " + Principal.idAparelho));

        String filial = servidor(EMPRESA, "INSERT INTO filiais (fantasia, cidade) VALUES ('LOJA CENTRO', 'SOBRAL') RETURNING sr_recno");
        // Raising the counters and setting a default branch on the server, then registering again,
        // reruns provisioning; the counters arrive in controle_id_cadastros as plain numbers (50,
        // 20), without the padding.
        servidor(EMPRESA, "UPDATE aparelhos SET notorcam = '00000050', codcli = '000020', contsaldo = 'S', filpadrao = '" + filial + "'");
        p.ativarAparelho.btRegistrar.performClick();
        esperarAlerta(Principal.alertaMsg, "LICENÇA AINDA NÃO FOI LIBERADA");
        assertEquals("50", local("SELECT ultimo FROM controle_id_cadastros WHERE nome = 'controle_id_orcament'"));
        assertEquals("20", local("SELECT ultimo FROM controle_id_cadastros WHERE nome = 'controle_id_cliente'"));
        assertEquals("LOJA CENTRO", local("SELECT fantasia FROM filiais WHERE sr_recno = '" + filial + "'"));
        assertEquals("S", CriarConta.retornoDadosConta(p).get("contSaldo"));
        assertEquals("JOAO", CriarConta.retornoDadosConta(p).get("nome"));
    }

    @Test
    public void importarTrazClientesVendedoresPagamentosEProdutos() throws Exception {
        Principal p = App.iniciar();
        empresa("7");
        dadosEmpresa();
        assertTrue(p.importar(true, true));
        assertEquals("ANA 30", local("SELECT nome || ' ' || saldo_devedor FROM clientes WHERE codigo = '000001'"));
        assertEquals("JOAO", local("SELECT nome FROM vendedor WHERE codigo = '000007'"));
        assertEquals("precovndi*1->1", local("SELECT formula FROM formaved WHERE codigo = '001'"));
        assertEquals("CANETA 10", local("SELECT nome || ' ' || saldo FROM produtos WHERE codigo = '000009'"));
        // Zero stale rows means the import stamped all three sync timestamps of the device row.
        assertEquals("0", servidor(EMPRESA, "SELECT count(*) FROM aparelhos WHERE sinc_clientes < NOW() - interval '1 hour' OR sinc_produtos < NOW() - interval '1 hour' OR ultima_sinc < NOW() - interval '1 hour'"));
        // A column the ERP row never set stays NULL locally.
        assertEquals("1", local("SELECT count(*) FROM clientes WHERE codigo = '000001' AND email IS NULL"));
        // nothing new on the server: the import still lets its connection go
        assertTrue(p.importar(true, true));
        // The second import, with nothing new, must still close the company connection.
        assertTrue(Principal.cn.conexao.isClosed());
    }

    @Test
    public void exportarClientesNovosEAlterados() throws Exception {
        Principal p = App.iniciar();
        empresa("7");
        // The seller recorded on clients created by this device.
        Principal.idUsuario = "000007";
        servidor(EMPRESA, "INSERT INTO clientes (codigo, nome, chave_interna) VALUES ('000001', 'ANA', 'C1')");
        // C1 already exists on the server and is updated by key; C2 is new and is inserted;
        // sincronizar = 1 marks both as pending.
        Principal.bancoDados.inserir("INSERT INTO clientes (codigo, nome, chave_interna, estado, cidade, sincronizar, sr_deleted) VALUES ('000001', 'ANA MARIA', 'C1', 'CE', 'SOBRAL', 1, ''), ('000002', 'BIA', 'C2', 'CE', 'CRATO', 1, '')");
        // After the export the server's codcli shows this counter padded to six digits ("000003").
        Principal.bancoDados.inserir("INSERT INTO controle_id_cadastros (nome, ultimo) VALUES ('controle_id_cliente', 3)");
        assertTrue(p.exportar(""));
        assertEquals("ANA MARIA SOBRAL", servidor(EMPRESA, "SELECT nome || ' ' || cidade FROM clientes WHERE chave_interna = 'C1'"));
        // A new client gets the current seller and, as cod_smart, the device id 7.
        assertEquals("BIA CRATO 000007 7", servidor(EMPRESA, "SELECT nome || ' ' || cidade || ' ' || vendedor || ' ' || cod_smart FROM clientes WHERE chave_interna = 'C2'"));
        assertEquals("000003", servidor(EMPRESA, "SELECT codcli FROM aparelhos WHERE id = 7"));
        assertEquals("2", servidor(EMPRESA, "SELECT count(*) FROM clientes WHERE email IS NULL"));
        // Every exported client is cleared of its pending flag and marked exported.
        assertEquals("0", local("SELECT count(*) FROM clientes WHERE sincronizar = 1 OR status_exportar <> 1"));
    }

    @Test
    public void exportarPedidosComParcelasObservacaoEEntrega() throws Exception {
        Principal p = App.iniciar();
        empresa("7");
        // The doubled quote is SQL escaping; the stored key is D'AVILA, and the export must quote
        // it again to land intact on the server.
        Principal.bancoDados.inserir("INSERT INTO orcament (chave_interna, chave_item, data, formavend, vendedor, cliente, cliente_chave, produto, preco, descprod, qtde, total, receber, obs, previsao_entrega, dtparc01, vlparc01, sincronizar, sr_deleted) "
            + "VALUES ('00000051', '00000051-1', '2026-12-01 10:00:00', '001', '000007', '000001', 'D''AVILA', '000009', 2.5, 0, 4, 10, 'S', 'ENTREGAR CEDO', '2026-12-20', '2027-01-05 00:00:00', 10, 1, '')");
        // This counter is sent back as the device row's notorcam, padded to "00000052".
        Principal.bancoDados.inserir("INSERT INTO controle_id_cadastros (nome, ultimo) VALUES ('controle_id_orcament', 52)");
        assertTrue(p.enviarPedido(""));
        // On the server the quantity comes out as numeric 4.000 and the installment date loses its
        // time.
        assertEquals("00000051 4.000 ENTREGAR CEDO 2026-12-20 2027-01-05 10.00", servidor(EMPRESA,
            "SELECT orcamento || ' ' || qtde || ' ' || observ1 || ' ' || dtentrega || ' ' || dtparc01 || ' ' || vlparc01 FROM orcament WHERE chave_item = '00000051-1'"));
        assertEquals("D'AVILA", servidor(EMPRESA, "SELECT cliente_chave FROM orcament WHERE chave_item = '00000051-1'"));
        assertEquals("00000052", servidor(EMPRESA, "SELECT notorcam FROM aparelhos WHERE id = 7"));
        assertEquals("0 1", local("SELECT sincronizar || ' ' || status_exportar FROM orcament"));
    }

    @Test
    public void telaSincronizarTravaClientesESemLicencaNaoAutoriza() throws Exception {
        Principal p = App.iniciar();
        // Checking orders turns clients on and locks them; with no released licence, confirming
        // only brings the refusal and leaves no processing dialog open.
        p.chamaSincronizar();
        p.telaSincronizar.check_pedidos.setChecked(true);
        assertTrue(p.telaSincronizar.check_clientes.isChecked());
        assertFalse(p.telaSincronizar.check_clientes.isEnabled());
        p.telaSincronizar.btConfirmar.performClick();
        esperarAlerta(Principal.alertaMsg, "SINCRONIZAÇÃO NÃO AUTORIZADA");
        assertFalse(Principal.alertaProcessandoSinc.isShowing());
    }

    @Test
    public void primeiraImportacaoPerguntaEConclui() throws Exception {
        Principal p = App.iniciar();
        empresa("7");
        dadosEmpresa();
        // iniciado 0 and an empty estados table make alertaAtualizar treat the device as never
        // imported; afterwards versao.iniciado is 1 and the 27 states are loaded again.
        Principal.iniciado = 0;
        Principal.bancoDados.executarSql("DELETE FROM estados");
        p.alertaAtualizar();
        esperarAlerta(Principal.alertaOpcoes, "REALIZAR PRIMEIRA IMPORTAÇÃO PARA LIBERAR O SISTEMA?");
        Principal.alertaOpcoes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarAlerta(Principal.alertaMsg, "SINCRONIZAÇÃO CONCLUÍDA COM SUCESSO");
        assertFalse(Principal.alertaProcessandoSinc.isShowing());
        assertFalse(Principal.alertaProcessando.isShowing());
        assertEquals("1", local("SELECT iniciado FROM versao"));
        assertEquals("ANA", local("SELECT nome FROM clientes"));
        assertEquals(27, Principal.listaUf.size());
    }

    @Test
    public void errosVaoAoServidorOuFicamNoArquivo() throws Exception {
        App.iniciar();
        // The report is sent in the background, so the count is polled rather than read at once.
        Principal.gravarErros("falha no servidor");
        esperar(() -> "1".equals(servidor(null, "SELECT count(*) FROM erros WHERE erro LIKE '%falha no servidor%' AND aparelho = " + Principal.idAparelho)));
        // Where the report goes when the server cannot be reached.
        File arquivo = new File(Environment.getExternalStorageDirectory(), "Android/data/br.com.quarerex.app/erros.txt");
        Config_2.porta = 1;
        try {
            Principal.gravarErros("falha sem servidor");
            esperar(() -> arquivo.exists() && new String(Files.readAllBytes(arquivo.toPath()), "UTF-8").contains("falha sem servidor"));
        } finally {
            Config_2.porta = 5432;
        }
    }

    @Test
    public void copiaUnicaDosPedidosVaiATabelaDados() throws Exception {
        // a device registered earlier: the start keeps its licence code in the account
        servidor(null, "INSERT INTO aparelhos (criacao, senha_md5) VALUES (NOW(), '" + Principal.getMacAddr() + "')");
        // The first start only registers the device; the pending order is inserted afterwards so
        // that the second start finds it and sends a copy to tabela_dados.
        App.iniciar();
        Principal.bancoDados.inserir("INSERT INTO orcament (chave_interna, chave_item, data, produto, qtde, sincronizar) VALUES ('00000061', '00000061-1', '2026-12-01 10:00:00', '000009', 2, 1)");
        App.iniciar();
        // The local schema version the start leaves behind.
        assertEquals("18", local("SELECT versao FROM versao"));
        String dados = servidor(null, "SELECT dados FROM tabela_dados WHERE aparelho = " + Principal.idAparelho);
        assertTrue(dados, dados != null && dados.contains("00000061-1"));
        // Unset columns must not be written as the quoted text 'null' in the copy.
        assertFalse(dados, dados.contains("'null'"));
    }
}
