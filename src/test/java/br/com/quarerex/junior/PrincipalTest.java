/*
 * Checks Principal's start-up under Robolectric: a fresh install builds the local database at
 * schema version 11, older databases are brought up to that version, and the licence window, the
 * drawer's menu switching and the Back-key confirmation behave as the app shows them. Each test
 * starts the app with App.iniciar, which waits until start-up has finished, and then reads the
 * local database through App.local.
 */
package br.com.quarerex.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import BancoDados.BancoDados;

/** The app as it starts: local database, licence window, drawer menu and the Back key. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    /**
     * Reads the title of whichever dialog opened last; tests call it right after an action that
     * opens a window, so the newest dialog is the one that action showed.
     */
    static String titulo() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(janela.modal.R.id.titulo)).getText().toString();
    }

    @Test
    public void novaInstalacaoCriaOBancoEAbreALicenca() throws Exception {
        Principal p = App.iniciar();
        assertEquals("11", App.local("SELECT versao FROM versao WHERE id = 1"));
        assertEquals("27", App.local("SELECT count(*) FROM estados"));
        // count(column) counts only non-null values, so a zero shows the column exists and holds
        // nothing; a missing column or table would make the query fail instead of returning "0".
        assertEquals("0", App.local("SELECT count(*) FROM clientes WHERE apelido IS NOT NULL OR bairro IS NOT NULL"));
        assertEquals("0", App.local("SELECT count(formula) FROM formaved"));
        // count(ativo) + count(*) is zero only when the products table has the ativo column and no
        // rows at all.
        assertEquals("0", App.local("SELECT count(ativo) + count(*) FROM produtos"));
        assertEquals("0", App.local("SELECT count(telefone) + count(email) FROM filiais"));
        assertEquals("0", App.local("SELECT count(obs) FROM orcament_temporario"));
        assertEquals("0", App.local("SELECT count(*) FROM controle_id_cadastros"));
        assertSame(Principal.janelaLogin, ShadowDialog.getLatestDialog());
        assertEquals("ATIVAR LICENÇA", titulo());
        assertTrue(Principal.janelaLogin.isShowing());
        // asked for in one request, as only one can be pending
        assertEquals("[android.permission.ACCESS_FINE_LOCATION, android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE]",
            java.util.Arrays.toString(shadowOf(p).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void bancoDeVersaoAntigaEAtualizado() throws Exception {
        // Builds the database as an older release would leave it: the base tables plus the steps
        // called here, with a version row of 5, so start-up has to run only the upgrade steps
        // above that version.
        BancoDados antigo = new BancoDados(RuntimeEnvironment.getApplication());
        antigo.criar();
        antigo.criarTabelaFilial();
        antigo.criarColunaTelFilial();
        antigo.criarColunaObsOrcament();
        antigo.criarTabelaControleID();
        antigo.inserir("INSERT INTO versao (id, nome, versao) VALUES (1, 'VERSAO 1.0.5', 5)");
        antigo.close();
        App.iniciar();
        assertEquals("11", App.local("SELECT versao FROM versao WHERE id = 1"));
        // filiais already exists before start-up; a zero here shows the upgrade added the email
        // column and left the table empty.
        assertEquals("0", App.local("SELECT count(email) + count(*) FROM filiais"));
        assertEquals("0", App.local("SELECT count(formula) FROM formaved"));
        assertEquals("0", App.local("SELECT count(apelido) + count(bairro) FROM clientes"));
        assertEquals("0", App.local("SELECT count(ativo) FROM produtos"));
    }

    @Test
    public void bancoDaVersao1EAtualizadoSemErro() throws Exception {
        // Only the base tables, a version row of 1 and one client, so every upgrade step runs over
        // a table that already has data.
        BancoDados antigo = new BancoDados(RuntimeEnvironment.getApplication());
        antigo.criar();
        antigo.inserir("INSERT INTO versao (id, nome, versao) VALUES (1, 'VERSAO 1.0.0', 1)");
        antigo.inserir("INSERT INTO clientes (chave_interna, nome) VALUES ('000001', 'MARIA')");
        antigo.close();
        App.iniciar();
        // One query checks two things: the concatenation gives "11 MARIA" only if the version
        // reached 11 and the client row survived the upgrade.
        assertEquals("11 MARIA", App.local("SELECT versao || ' ' || (SELECT nome FROM clientes) FROM versao WHERE id = 1"));
        // Zero toasts shows start-up reported no message while upgrading.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void menuDoDrawerTrocaOConteudo() throws Exception {
        Principal p = App.iniciar();
        // chamaTela takes a menu key; "Informação" opens the information window, whose title is
        // checked next.
        p.chamaTela("Informação");
        assertEquals("INFORMAÇÕES", titulo());
        assertTrue(Principal.idAparelho.length() > 0);
        // The licence text starts with a heading line followed by the device id, each ended by a
        // line break.
        assertTrue(p.informacao.licenca.getText().toString().startsWith("CÓDIGO LICENÇA\n" + Principal.idAparelho + "\n"));
        p.chamaTela("menuCliente");
        // The menu keys swap the drawer's content: the chosen menu view becomes the first child of
        // conteudoSlider.
        assertSame(p.menuClientes, p.conteudoSlider.getChildAt(0));
        p.chamaTela("menuPedido");
        assertSame(p.menuVendas, p.conteudoSlider.getChildAt(0));
    }

    @Test
    public void voltarPerguntaEFecha() throws Exception {
        Principal p = App.iniciar();
        // The Back key first asks for confirmation in an alert instead of closing at once.
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja fechar aplicativo?", ((TextView) alerta.findViewById(android.R.id.message)).getText().toString());
        alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the activity; esperar drains the main looper until isFinishing turns
        // true, in case the close runs through a posted message.
        App.esperar(() -> p.isFinishing());
    }
}
