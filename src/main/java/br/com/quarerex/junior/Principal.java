/*
 * Main Android activity of a sales app: it builds the drawer layout, the modal windows and the
 * list views, then starts a worker thread that migrates the local database and hands off to the
 * account and licence checks. configSmart loads the stored account, checks this device against the
 * remote activation server by its hardware address, and copies counters, permissions and branch
 * data into local tables. Depending on the registrado code that results, it opens either the
 * activation dialog or the first-import prompt. Order and client screens live in static lists with
 * an open or fechar status tag, and their keys mirror the open-screens list. Static fields hold
 * the connections, database, alerts and user data for other classes, and worker threads reach the
 * views through the static handler.
 */
package br.com.quarerex.junior;

import Alertas.Alertas;

import BancoDados.BancoDados;

import PelroRen.DadosIniciais;
import PelroRen.ExportarClientes;
import PelroRen.ExportarPedidos;
import PelroRen.ImportarDados;

import Config.AtivarAparelho;
import Config.Informacao;

import GPS.Gps;

import Lista.ListaClientes;
import Lista.ListaEstados;
import Lista.ListaFormaPagamento;
import Lista.ListaFuncionarios;
import Lista.ListaProdutos;
import Lista.ListaTelasAbertas;

import MenuCustom.MenuCustom;

import OpcoesMenu.MenuClientes;
import OpcoesMenu.MenuVendas;

import PDF.PdfImagemTable;

import Postgresql.Conexao;

import DalraNix.Login;

import Telas.Vendas.Consultas.ConsultarPedidos;
import Telas.Vendas.TelaAddProduto;
import Telas.Vendas.TelaPedidos;

import BeldaTec.CadastroCliente;
import BeldaTec.Consultas.ConsultarClientes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.FontProvider;
import com.itextpdf.text.pdf.BaseFont;

import contas.supernet.CriarConta;

import janela.modal.TelaModal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import junior.com.google.zxing.client.android.camera.CameraConfigurationManager;

import sincronizar.TelaSincronizar;

import utilitarios.Config_2;
import utilitarios.FuncoesEstoque;
import utilitarios.FuncoesMatematica;
import utilitarios.FuncoesPedidos;
import utilitarios.FuncoesProdutos;
import utilitarios.Moeda;
import utilitarios.Relogio;

/**
 * Much of its state is static, so other classes reach the active connections, alerts and user data
 * through Principal rather than through an instance; Inicio replaces those statics each time an
 * activity is created.
 */
public class Principal extends Activity
{	
	//CONECTIVIDADE
	public static Conexao cn, cnAtivar;
	/**
	 * Local database. ChecarVersao creates and migrates it before any query in this class runs.
	 */
	public static BancoDados bancoDados;
	
	//CLASSES
	public static ExportarPedidos exportarPedidos;
	/**
	 * Forwarded to by exportar and enviarPedido; importarDados is reached through importar.
	 */
	public static ExportarClientes exportarClientes;
	public static ImportarDados importarDados;
	public Gps gps;
	public static DadosIniciais dadosIniciais;
	
	/**
	 * There are three processing alerts so that startup, order and sync progress each have their
	 * own dialog: alertaProcessando is shown from Inicio and hidden by the check threads, while
	 * chamaImportar hides alertaProcessandoSinc.
	 */
	public static Alertas alertaProcessando, alertaProcessandoPedido, alertaProcessandoSinc;
	public static Alertas alerta, alertaMsg, alertaErro, alertaOpcoes;
	/**
	 * Fills the parent in both directions with layout weight 1.
	 */
	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
	
	//TELAS E LISTAS
	public static ArrayList<TelaPedidos> arrayPedidos = new ArrayList<TelaPedidos>();
	/**
	 * With arrayPedidos, it holds the live order and client screens, at most three of each,
	 * because chamaTela refuses to create a fourth. A screen whose status tag is fechar is reused
	 * instead of being created again.
	 */
	public static ArrayList<CadastroCliente> arrayClientes = new ArrayList<CadastroCliente>();
	public Login login;
	public AtivarAparelho ativarAparelho;
	public Informacao informacao;
	public CadastroCliente cadastroCliente;
	public ConsultarClientes consultarClientes;
	public ConsultarPedidos consultarPedidos;
	public TelaAddProduto telaAddProduto;
	public TelaSincronizar telaSincronizar;
	public ListaProdutos listaProdutos;
	
	public ListaClientes listaClientes;
	
	/**
	 * These two are static because other classes reach them; janelaLogin also hosts the activation
	 * screen, and closing it while registrado is not 1 ends the app through funcaoFecharTela.
	 */
	public static Dialog janelaInformacao, janelaLogin;
	public Dialog janelaProdutos, janelaAddProdutos, janelaSincronizar;
	public Dialog janelaPedido, janelaCombos, janelaCadClientes, janelaConsultarClientes;
	public Dialog janelaPadrao, janelaEstados, janelaConsultarPedido, janelaAddParcelas, janelaTelasAbertas;	
	
	public static ListaFuncionarios listaFuncionarios;
	public static ListaFormaPagamento listaFormaPagamento;
	public static ListaEstados listaEstados;
	public static ListaTelasAbertas listaTelasAbertas;
	
	/**
	 * Every worker thread in this class posts its view updates, toasts and alerts through this
	 * handler, so that view work does not run on the worker thread itself.
	 */
	private static Handler handler = new Handler();
	private ActionBarDrawerToggle iconeSlider;
	private DrawerLayout layoutSlider;
	public LinearLayout conteudoSlider, botaoRodape, botaoSinc;
	public FrameLayout menuSlider;
	public MenuVendas menuVendas;
	public MenuClientes menuClientes;
	public MenuCustom menuSlide;
	public LinearLayout lista_menu, rodape;
	public ScrollView scrollMenu;
	
	public Menu menu = null;
	public Cursor resultSet = null;
	public String data = "";
	public static Context context;
	public static String idAparelho = "";
	public static String idUsuario = "";
	public static String senhaUsuario = "";
	public static String chaveUsuario = "";
	public static String nomeUsuario = "";
	public static String contSaldo = "";
	public static String contLimite = "";
	public static String clientesRestrito = "";
	public static String alterarPreco = "";
	public static String logoMarca = "";
	public static String hostUsuario = "";
	public static String bancoUsuario = "";
	public static String portaUsuario = "";
	public static String userUsuario = "";
	public static String passUsuario = "";	
	/**
	 * Cleared by configSmart and verificarUpdate; it stays empty unless verificarUpdate finds a
	 * row for this device, so an empty value later means no server row was read.
	 */
	public String dataSinc = "0000-000-00 00:00:00";
	/**
	 * Licence state as the code sets it: it is 1 when the server row is active and its validade
	 * has not passed, 2 when that date has passed, and 3 when the server has no row for this
	 * hardware address. Other values come straight from the ativo field.
	 */
	public static int registrado = 0;
	/**
	 * Two-frame blinking background for the sync button; verificarUpdate starts it when the server
	 * reports pending updates.
	 */
	public static AnimationDrawable alertSinc;
	/**
	 * Holds the result of Date.compareTo between the last sync and the last data update (-1, 0 or
	 * 1). The initial value of 2 falls to the switch default in verificarUpdate, so no status is
	 * set; criarAparelho forces -1.
	 */
	public int sincronizacao = 2;
	public String status = "";
	public int corStatus = Color.BLACK;
	public String info = "";
	public String infPadrao = "ENTRE EM CONTATO COM A <b>EXEMPLO SOFTWARE</b> PARA ATIVAR SUA LICENÇA<br><br>(00) 0000-0000<br>";
	/**
	 * Value of the versao column read by ChecarVersao, and 0 when the row was not found; it
	 * selects which migration branch runs.
	 */
	public int versaoVez;
	/**
	 * The screen currently in front. filtrarProdutos prices products against it only when it is a
	 * TelaPedidos, using that order's payment method, client and seller.
	 */
	public static Object telaVez = null;
	/**
	 * Per-table sync timestamps keyed updateClientes, updateFuncionarios, updatePagamentos and
	 * updateProdutos; filled from the server by verificarUpdate, or with one fixed early value by
	 * criarAparelho.
	 */
	public static HashMap<String, String> dataUpdates = new HashMap<String, String>();
	
	public static ArrayList<HashMap<String, String>> listaFunc = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> listaPag = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> listaUf = new ArrayList<HashMap<String, String>>();
	public static HashMap<String, String> ufs = new HashMap<String, String>();
	
	/**
	 * Set when the local clients table is empty or the database was just created.
	 * verificarAtivacao then resets the server's sync columns, and a successful first import
	 * clears it.
	 */
	public static boolean novoBanco = false;
	/**
	 * Read from the versao row; alertaAtualizar offers the first import only while it is 0.
	 */
	public static int iniciado = 0;
	
	public static String codFilial = null;	
	
	/**
	 * Last order number stored locally in controle_id_cadastros, compared with the server's value
	 * in controleId. verificarAtivacao sets both pairs.
	 */
	public int proximoId = 1;
	public int controleId = 1;	
	
	/**
	 * Same pairing as proximoId and controleId, but for client codes.
	 */
	public int proximoIdCliente = 1;
	public int controleIdCliente = 1;	
	
	
	/**
	 * All startup work goes through Inicio; the version and licence checks it starts run on a
	 * worker thread, so onCreate returns before they finish.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		CameraConfigurationManager.grauRotacao = 90;
		
		// Builds the whole UI and starts ChecarVersao; everything later in the startup flow
		// depends on the views and alerts created in there.
		Inicio();
		
		novoBanco = false;		
	}
	
	
	/**
	 * The screen lists are static and would otherwise keep views bound to this destroyed activity,
	 * so they are emptied here.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		arrayPedidos.clear();
		arrayClientes.clear();
	}
	
	
	/**
	 * super.onKeyDown is never called, so the platform's default back handling is skipped and
	 * every other key is reported as handled.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // on trapping the back key
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back only asks for confirmation; the activity finishes only when the user picks
                // Sim in opcaofechar.
                opcaofechar();
                ret = false;
                break;
        }
        return ret;
    }
    
    /**
     * Not cancelable, so the dialog closes only through one of its two buttons; Não is an
     * intentional no-op that simply dismisses it.
     */
    public void opcaofechar(){
    	AlertDialog.Builder alerta = new AlertDialog.Builder(this);
    	alerta.setMessage("Deseja fechar aplicativo?");
    	alerta.setCancelable(false);
    			alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int id)
    				{
    					fecharApp();
    				}
    			});
    			alerta.setNegativeButton("Não", new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int id)
    				{
    					
    				}
    			});
    			AlertDialog alertDialog = alerta.create();
    			// show it
    			alertDialog.show();
    }	
    
    /**
     * Finishes only this activity; onDestroy then clears the static screen lists.
     */
    public void fecharApp(){
    	this.finish();
    }
	
	
	/**
	 * The drawer toggle icon has to be synced after the activity restores state, or it can show
	 * the wrong open or closed indicator.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		
		iconeSlider.syncState();
	}
	
	/**
	 * Forwarded so the drawer toggle can adjust to the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		iconeSlider.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The sync item uses a custom action view, so its click is wired by hand below and routed back
	 * through onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.menu_app, menu);
		this.menu = menu;
		// The senhas item is the sync button: onOptionsItemSelected maps that id to
		// chamaSincronizar.
		final MenuItem itemSincronizar = menu.findItem(R.id.senhas);
		
		View viewSincronizar = itemSincronizar.getActionView();
		
		botaoSinc = (LinearLayout) viewSincronizar.findViewById(R.id.botaoSinc);
		
		// Two frames of 500 ms each, looping because setOneShot is false, give a one-second blink
		// cycle once verificarUpdate calls start.
		alertSinc = new AnimationDrawable();
		alertSinc.addFrame(getResources().getDrawable(R.drawable.bordas_botao_sincronizar_menu), 500);
		alertSinc.addFrame(getResources().getDrawable(R.drawable.bordas_botao_sincronizar_menu_2), 500);
		alertSinc.setOneShot(false);
		
		//setando animation na drawable background do botao
		botaoSinc.setBackgroundDrawable(alertSinc);
		
		// A custom action view takes the touch itself, so without this listener tapping the sync
		// button would never select the menu item.
		viewSincronizar.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					onOptionsItemSelected(itemSincronizar);
				}
			});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		layoutSlider.isDrawerOpen(menuSlider);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	/**
	 * The drawer toggle gets the first chance at the item, so the home icon opens the drawer; the
	 * method returns true for every item, handled or not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(iconeSlider.onOptionsItemSelected(item)) {}
		else
		{
			switch(item.getItemId())
			{
				case R.id.senhas:
					chamaSincronizar();
					break;
					
				default:
					break;
			}
		}
		return true;
	}
	
	/**
	 * Order matters here: the static context, helpers and connections come first; then the layout
	 * is inflated and its views are looked up; next the windows and menu that use them; after that
	 * the alerts; and finally the database and the version thread that uses those alerts.
	 */
	public void Inicio()
	{	
		// Static context for classes that need one without holding this activity.
		context = this;
		
		gps = new Gps(this);
		
		//CLASSES TELAS
		exportarPedidos = new ExportarPedidos(this);
		exportarClientes = new ExportarClientes(this);
		
		//CLASSES TRANSACOES
		importarDados = new ImportarDados();
		
		// Used by popularDadosIniciais, which configSmart calls during startup.
		dadosIniciais = new DadosIniciais(this);
		
		//PEGAR PERMISSOES PARA EXECUCAO
		// Only one request can be pending, so the three are asked for together.
		ArrayList<String> permissoes = new ArrayList<String>();
		//GPS
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // Each permission is added whether or not it was already granted, and whatever the
            // rationale check says, so the request always carries all three.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissoes.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                permissoes.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }else{
            permissoes.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
		
		//ESCRITA
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissoes.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                permissoes.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }else{
            permissoes.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
		
		//LEITURA
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissoes.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                permissoes.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }else{
            permissoes.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
		
		// Request code 123 identifies this request in the permission result callback.
		ActivityCompat.requestPermissions(this, permissoes.toArray(new String[0]), 123);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Both connections start with the same address, built from Config_2 as
		// servidor:porta/banco. cnAtivar is used for the activation server through conectar, and
		// cn is used through conectar2 for the empresa checks.
		cn = new Conexao(this, Config_2.servidor+":"+Config_2.porta+"/"+Config_2.banco, Config_2.usuario, Config_2.senha);
		cnAtivar = new Conexao(this, Config_2.servidor+":"+Config_2.porta+"/"+Config_2.banco, Config_2.usuario, Config_2.senha);
		
		// The inflated layout supplies the content frame, the drawer, the footer and the user
		// label; everything below looks views up from this tela.
		View tela = LayoutInflater.from(this).inflate(R.layout.menu_slider, null);
	
		usuarioLogado = (TextView) tela.findViewById(R.id.usuarioLogado);
		conteudoSlider = (LinearLayout) tela.findViewById(R.id.content_frame);
		scrollMenu = (ScrollView) tela.findViewById(R.id.scroll_menu);
		
		this.setContentView(tela);
		
		//MENU DESLIZANTE
		layoutSlider = (DrawerLayout) tela.findViewById(R.id.drawer_layout);
		conteudoSlider = (LinearLayout) tela.findViewById(R.id.content_frame);
		menuSlider = (FrameLayout) tela.findViewById(R.id.left_drawer);
		
		legenda_rodape = (TextView) tela.findViewById(R.id.legenda_rodape);
		legenda_rodape.setText("TELAS ABERTAS");
		
		legBotaoRodape = (TextView) tela.findViewById(R.id.legBotaoRodape);
		
		rodape = (LinearLayout) tela.findViewById(R.id.rodape);
		
		botaoRodape = (LinearLayout) tela.findViewById(R.id.botaoRodape);
		botaoRodape.setOnClickListener(click);
		
		layoutSlider.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		lista_menu = (LinearLayout) tela.findViewById(R.id.lista_menu);
		
		// The drawer's open and close events are passed on to the toggle.
		iconeSlider = new ActionBarDrawerToggle(this, layoutSlider, R.drawable.icone_custom_menu, R.string.drawer_open, R.string.drawer_close){

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
            	// An offset of 0 is always passed, both here and in onDrawerSlide, so the toggle
            	// icon stays in its closed form while the drawer moves.
            	super.onDrawerSlide(drawerView, 0);
            }
		
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) 
			{
				super.onDrawerSlide(drawerView, 0);
			}
        };
        
        // Registering the toggle as the drawer listener is what makes the overrides above receive
        // drawer events.
        layoutSlider.setDrawerListener(iconeSlider);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		Drawable sourceDrawable = getResources().getDrawable(R.drawable.icone_custom_menu);
		// Tints the menu icon with a fixed opaque colour before using it as the home indicator.
		sourceDrawable.setColorFilter(0xFF2A166F, PorterDuff.Mode.SRC_ATOP);
		iconeSlider.setHomeAsUpIndicator(sourceDrawable);
		
		// The windows and lists must exist before criarTelasMenu, because MenuVendas and
		// MenuClientes are created right after and may reach them through this activity.
		criarTelas();
		criarTelasMenu();
		
		// The app's folder on external storage is created up front; lerErros and gravarErros read
		// and write erros.txt there, and gravarCodSmart writes config.ini.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/br.com.quarerex.app");
		if(!file.exists()) {            
			file.mkdirs();  
		}	
		
		// Every alert shares the same title bar colour; only the Alertas type and the title text
		// differ.
		alerta = new Alertas(this, Alertas.Padrao);
		alerta.addTitulo("Alerta");
		alerta.corBarraTitulo(getResources().getColor(R.color.supernet_color));
		
		alertaProcessando = new Alertas(this, Alertas.Processando);
		alertaProcessando.addTitulo("Mensagem");
		alertaProcessando.corBarraTitulo(getResources().getColor(R.color.supernet_color));
		
		alertaProcessandoPedido = new Alertas(this, Alertas.Processando);
		alertaProcessandoPedido.addTitulo("Mensagem");
		alertaProcessandoPedido.corBarraTitulo(getResources().getColor(R.color.supernet_color));
		
		alertaProcessandoSinc = new Alertas(this, Alertas.Processando);
		alertaProcessandoSinc.addTitulo("Mensagem");
		alertaProcessandoSinc.corBarraTitulo(getResources().getColor(R.color.supernet_color));
		
		alertaMsg = new Alertas(this, Alertas.Msg);
		alertaMsg.addTitulo("Alerta");
		alertaMsg.corBarraTitulo(getResources().getColor(R.color.supernet_color));
		
		alertaErro = new Alertas(this, Alertas.Erro);
		alertaErro.addTitulo("Mensagem");
		alertaErro.corBarraTitulo(getResources().getColor(R.color.supernet_color));
		
		alertaOpcoes = new Alertas(this, Alertas.Opcoes);
		alertaOpcoes.addTitulo("Mensagem");
		alertaOpcoes.corBarraTitulo(getResources().getColor(R.color.supernet_color));
		
		// If the local database cannot be opened, only a short toast appears and ChecarVersao
		// never starts, so the licence and update checks are skipped for this run.
		try {
			bancoDados = new BancoDados(this);
			
			alertaProcessando.abrirAlerta("INICIADO APP...");
			
			// Runs on its own thread and posts back its results; Inicio returns right after
			// starting it.
			ChecarVersao();
			
		} catch (Exception e) {
			Toast.makeText(this, "erro", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Migrates the local schema step by step from the stored version. If the versao query returns
	 * no cursor, it treats the database as new and builds it from scratch. In both cases it ends
	 * in configSmart, which runs on this same worker thread.
	 */
	public void ChecarVersao()
	{
		Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Reset before reading so that when no row id 1 exists, versaoVez stays 0
						// and the first, full migration branch runs.
						versaoVez = 0;
						iniciado = 0;
						// The extra date columns are selected with the row but are not read here;
						// only versao, iniciado and info are read.
						resultSet = bancoDados.listar("SELECT versao.*, date('now', 'localtime'), strftime('%Y-%m-%d', date('now', 'localtime')) FROM versao WHERE id = 1");
						
						if(resultSet != null)
						{
							if(resultSet.moveToFirst())
							{
								do
								{
									versaoVez = resultSet.getInt(resultSet.getColumnIndex("versao"));
									iniciado = resultSet.getInt(resultSet.getColumnIndex("iniciado"));
									// Only version 1 rows carry a saved info text here; every
									// migration branch below overwrites info with infPadrao
									// anyway.
									if(versaoVez == 1)
									{
										info = resultSet.getString(resultSet.getColumnIndex("info"));
									}
								}
								while(resultSet.moveToNext());
							}
							
							// Each branch runs only the steps not yet applied at that level, then
							// stamps version 11. For example, versaoVez 7 skips the branches for 2
							// through 7 and enters the less-than-8 branch, which adds the
							// trade-name column, the neighbourhood column and the active-product
							// flag.
							if(versaoVez < 2)
							{
								bancoDados.criarTabelaFilial();
								bancoDados.criarColunaTelFilial();
								bancoDados.criarColunaEmailFilial();
								bancoDados.criarColunaObsOrcament();
								bancoDados.criarTabelaControleID();
								bancoDados.criarColunaFormulaProduto();
								bancoDados.criarColunaNomeFantasia();
								bancoDados.criarColunaBairro();
								bancoDados.criarProdutoAtivo();
								
								// Every branch below 11 jumps straight to version 11, so the step
								// that raises 11 to 18 runs on a later start, not in this one.
								bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.0', versao = 11 WHERE id = 1");
								info = infPadrao;
							}
							else if(versaoVez < 3)
							{
								bancoDados.criarColunaTelFilial();
								bancoDados.criarColunaEmailFilial();
								bancoDados.criarColunaObsOrcament();
								bancoDados.criarTabelaControleID();
								bancoDados.criarColunaFormulaProduto();
								bancoDados.criarColunaNomeFantasia();
								bancoDados.criarColunaBairro();
								bancoDados.criarProdutoAtivo();
								
								bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.0', versao = 11 WHERE id = 1");
								info = infPadrao;
							}
							else if(versaoVez < 4)
							{
								bancoDados.criarColunaObsOrcament();
								bancoDados.criarColunaEmailFilial();
								bancoDados.criarTabelaControleID();
								bancoDados.criarColunaFormulaProduto();
								bancoDados.criarColunaNomeFantasia();
								bancoDados.criarColunaBairro();
								bancoDados.criarProdutoAtivo();
								
								bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.0', versao = 11 WHERE id = 1");
								info = infPadrao;
							}
							else if(versaoVez < 5)
							{
								bancoDados.criarTabelaControleID();
								bancoDados.criarColunaEmailFilial();
								bancoDados.criarColunaFormulaProduto();
								bancoDados.criarColunaNomeFantasia();
								bancoDados.criarColunaBairro();
								bancoDados.criarProdutoAtivo();
								
								bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.0', versao = 11 WHERE id = 1");
								info = infPadrao;
							}
							else if(versaoVez < 6)
							{
								bancoDados.criarColunaEmailFilial();
								bancoDados.criarColunaFormulaProduto();
								bancoDados.criarColunaNomeFantasia();
								bancoDados.criarColunaBairro();
								bancoDados.criarProdutoAtivo();
								
								bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.0', versao = 11 WHERE id = 1");
								info = infPadrao;
							}
							else if(versaoVez < 7)
							{
								bancoDados.criarColunaFormulaProduto();
								bancoDados.criarColunaNomeFantasia();
								bancoDados.criarColunaBairro();
								bancoDados.criarProdutoAtivo();
								
								bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.0', versao = 11 WHERE id = 1");
								info = infPadrao;
							}
							else if(versaoVez < 8)
							{
								bancoDados.criarColunaNomeFantasia();
								bancoDados.criarColunaBairro();
								bancoDados.criarProdutoAtivo();
								
								bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.0', versao = 11 WHERE id = 1");
								info = infPadrao;
							}
							else if(versaoVez < 9)
							{
								bancoDados.criarColunaBairro();
								bancoDados.criarProdutoAtivo();
								
								bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.0', versao = 11 WHERE id = 1");
								info = infPadrao;
							}
							else if(versaoVez < 10)
							{
								bancoDados.checkColunaBairro();
								bancoDados.criarProdutoAtivo();
								
								bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.0', versao = 11 WHERE id = 1");
								info = infPadrao;
							}
							else if(versaoVez < 11)
							{
								bancoDados.criarProdutoAtivo();
								
								bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.0', versao = 11 WHERE id = 1");
								info = infPadrao;
							}
							else if(versaoVez < 18)
							{							
								// Reads idAparelho from the stored account before exporting
								// orders, since the export step may need it.
								HashMap<String, String> result = CriarConta.retornoDadosConta(Principal.this);
								
								if(result != null)
								{
									idAparelho = result.get("smart");
								}
							
								// The version moves to 18 only when the export reports success; if
								// it fails, the version stays below 18 and the export is tried
								// again on the next start.
								if(bancoDados.exportarTabelaPedidos())
								{
									bancoDados.inserir("UPDATE versao SET nome = 'VERSAO 1.1.8', versao = 18 WHERE id = 1");
								}
							}							
														
							// The cursor is closed before resultSet is reused for the clients
							// check.
							resultSet.close();
							
							
							// Only checks whether a row exists: no cursor or zero rows marks the
							// database as new.
							resultSet = bancoDados.listar("SELECT null FROM clientes LIMIT 1");
							if(resultSet != null)
							{
								if(resultSet.getCount() == 0)
								{
									novoBanco = true;
								}
							}
							else
							{
								novoBanco = true;
							}
							
							// Reached for both existing and freshly created databases, so the
							// account and licence checks always follow a completed migration.
							configSmart();
						}
						else
						{
							// Fresh database: every schema step runs and the version row is
							// inserted directly at 11, so the 11-to-18 step runs on the next
							// start.
							bancoDados.criar();
							bancoDados.criarTabelaFilial();
							bancoDados.criarColunaTelFilial();
							bancoDados.criarColunaEmailFilial();
							bancoDados.criarColunaObsOrcament();
							bancoDados.criarTabelaControleID();
							bancoDados.criarColunaFormulaProduto();
							bancoDados.criarColunaNomeFantasia();
							bancoDados.criarColunaBairro();
							bancoDados.criarProdutoAtivo();
							
							bancoDados.inserir("INSERT INTO versao (id, nome, versao, info) VALUES (1, 'VERSAO 1.1.0', 11, '"+infPadrao+"')");
							info = infPadrao;
							novoBanco = true;
							configSmart();
						}
					}
					catch(final Exception erro)
					{
						// Two separate posts: the processing alert is hidden first, then the error
						// is shown both as a toast and in alertaMsg.
						handler.post(new Runnable()
							{
								public void run()
								{
									alertaProcessando.hide();
								}
							});
						handler.post(new Runnable()
							{
								public void run()
								{
									Toast.makeText(Principal.this, erro.toString(), Toast.LENGTH_LONG).show();
									alertaMsg.abrirAlerta(erro.toString());
								}
							});
					}
				}
			});
		
		thread.start();
	}
		
	
	/**
	 * Fills listaClientes from the local clients table, skipping rows marked deleted. Input that
	 * parses as an integer searches the code column by prefix; other text searches names. When
	 * contem is true, the words of a name may appear in any positions, as long as they keep their
	 * order.
	 */
	public void filtrarClientes(String ft, boolean contem)
	{
		try
		{
			String filtro = "";
			String ordem = "";
			
			try
			{
				// Used only as a test: for example, 123 parses, so the filter becomes
				// ltrim(codigo, '0') LIKE '123%' and rows are sorted by the numeric value of
				// codigo.
				Integer.parseInt(ft);
				filtro = " and ltrim(codigo, '0') LIKE '"+ft+"%'";
				ordem = " cast(codigo as integer) ";
			}
			catch(Exception e)
			{
				// aspas simples escapadas para o SQL
				ft = ft.replace("'", "''");
				
				if(contem)
				{
					// Words are joined with % between them, so with contem, "ana paula" becomes
					// nome LIKE '%ana%paula%' and matches any name with ana before paula. Without
					// contem, "ana" gives nome LIKE 'ana%'.
					String[] arrayFiltro = ft.split(" ");
					
					for(int i = 0; i < arrayFiltro.length; i++)
					{
						if(filtro.equals(""))
						{
							filtro = filtro + arrayFiltro[i];
						}
						else
						{
							filtro = filtro + "%"+ arrayFiltro[i];
						}
					}
					
					filtro = "and nome LIKE '%"+filtro+"%'";
					ordem = " nome ";
				}
				else
				{
					filtro = "and nome LIKE '"+ ft +"%'";
					ordem = " nome ";
				}
			}
			
			// The old rows are removed before the query, so a failed query leaves the list empty
			// rather than stale.
			listaClientes.listaView.removeRegs();
			String sql = "SELECT chave_interna, nome, codigo, bloquea, limite, saldo_devedor, apelido, cidade FROM clientes  WHERE sr_deleted <> 'T' "+filtro+" ORDER BY "+ordem+" ASC";			
			resultSet = bancoDados.listar(sql);
			
			ArrayList lista = new ArrayList();			
			if(resultSet != null)
	        {
		        if(resultSet.moveToFirst())
		        {
			        do 
			        {
				        HashMap<String, String> dados = new HashMap<String, String>();				        
				        
				        // Column positions follow the SELECT list: 0 is chave_interna, shown as
				        // cod, 1 is nome, and 2 is codigo, which is stored under id.
				        dados.put("cod", resultSet.getString(0));
				        dados.put("nome", resultSet.getString(1));
				        dados.put("cidade", "<b>CIDADE:</b> "+resultSet.getString(resultSet.getColumnIndex("cidade")));
				        dados.put("apelido", resultSet.getString(resultSet.getColumnIndex("apelido")));
				        dados.put("id", resultSet.getString(2));	
				        dados.put("limite", Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("limite")), Moeda.DINHEIRO_REAL));
				        dados.put("debito", Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("saldo_devedor")), Moeda.DINHEIRO_REAL));
				        
				        // Available credit is shown only when a limit is set. For example, limite
				        // 500 with saldo_devedor 120 passes 380 to the money mask, while a limit
				        // of 0 or less shows 0,00.
				        if(resultSet.getDouble(resultSet.getColumnIndex("limite")) > 0)
				        {
							dados.put("saldo", Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("limite"))-resultSet.getDouble(resultSet.getColumnIndex("saldo_devedor")), Moeda.DINHEIRO_REAL));
						}
						else
						{
							dados.put("saldo", "0,00");
						}
				        
				        // A null bloquea, or any value other than s or S, counts as released; only
				        // s in either case blocks the client.
				        if(resultSet.getString(resultSet.getColumnIndex("bloquea")) == null)
				        {
							dados.put("bloqueado", "<font color='#00CC00'>CLIENTE LIBERADO</font>");
						}
						else if(resultSet.getString(resultSet.getColumnIndex("bloquea")).equalsIgnoreCase("s"))
						{
							dados.put("bloqueado", "<font color='#FF0000'>CLIENTE BLOQUEADO</font>");
						}
						else
						{
							dados.put("bloqueado", "<font color='#00CC00'>CLIENTE LIBERADO</font>");
						}				        
				        
				        lista.add(dados);
			        }
			        while(resultSet.moveToNext());
		        }
	        }
	        
	        if(janelaConsultarPedido.isShowing())
	        {
				if(resultSet.getCount() == 0)
				{
					HashMap<String, String> dados = new HashMap<String, String>();				
				        	
					dados.put("cod", "");
					dados.put("nome", "Todos");
					lista.add(dados);
				}
			}
			
			listaClientes.listaView.addList(lista);
			
			if(resultSet != null){
				resultSet.close();
			}
			
			// The local database is closed after each search, and the processing alert is hidden
			// even when the query throws.
			bancoDados.fechar();
		}
	    catch (Exception erro)
	    {
	    	
		}
		
		alertaProcessando.hide();
	}

	
	/**
	 * Works like filtrarClientes but on active, non-deleted products, with ordering chosen the
	 * same way. Each row's price comes from FuncoesProdutos for the order screen in front, and
	 * stock is shown net of the locally pending quantity.
	 */
	public void filtrarProdutos(String ft, boolean contem)
	{
		try
		{
			String filtro = "";
			String ordem = "";
			try
			{
				// A numeric search matches the code by prefix after leading zeros are stripped,
				// and sorts by code as an integer.
				Integer.parseInt(ft);
				
				filtro = " and ltrim(codigo, '0') LIKE '"+ft+"%'";
				ordem = " cast(codigo as integer) ";
			}
			catch(Exception e)
			{
				// aspas simples escapadas para o SQL
				ft = ft.replace("'", "''");
				
				if(contem)
				{
					String[] arrayFiltro = ft.split(" ");
					
					for(int i = 0; i < arrayFiltro.length; i++)
					{
						if(filtro.equals(""))
						{
							filtro = filtro + arrayFiltro[i];
						}
						else
						{
							filtro = filtro + "%"+ arrayFiltro[i];
						}
					}
					
					filtro = " and nome LIKE '%"+filtro+"%'";
					ordem = " nome ";
				}
				else
				{
					filtro = " and nome LIKE '"+ ft +"%'";
					ordem = " nome ";
				}
			}
			
			listaProdutos.listaView.removeRegs();
			// ativo <> 'N' hides products flagged inactive in addition to deleted ones.
			String sql = "SELECT chave_interna, nome, precovndi, codigo, saldo FROM produtos  WHERE sr_deleted <> 'T' "+filtro+" and ativo <> 'N' ORDER BY "+ordem+" ASC";
			resultSet = bancoDados.listar(sql);
			
			ArrayList lista = new ArrayList();
			if(resultSet != null){
				if(resultSet.moveToFirst()){
					do {
						Object obj = null;
						// The price depends on the order's payment method, client and seller
						// codes. When telaVez is not an order screen, obj stays null and every row
						// is skipped, so the list comes out empty.
						if(telaVez != null && telaVez instanceof TelaPedidos)
						{
							obj = FuncoesProdutos.recuperarValor(resultSet.getString(0), 
								((TelaPedidos) telaVez).cabecalhoPedido.filtroFormaPagamento.getCod(), "", 
								((TelaPedidos) telaVez).cabecalhoPedido.filtroCliente.getCod(), 
								((TelaPedidos) telaVez).cabecalhoPedido.filtroVendedor.getCod());
						}
						
						// A product without a computed price is left out, and the rest are still listed.
						if(obj == null)
						{
							// In a do-while, continue jumps to the moveToNext condition, so the
							// loop goes on with the next row instead of stopping.
							continue;
						}
						
				        HashMap<String, String> dados = new HashMap<String, String>();
						
				        dados.put("cod", resultSet.getString(0));
				        dados.put("nome", resultSet.getString(1));
				        dados.put("valor", Moeda.mascaraDinheiro((Double) obj, Moeda.DINHEIRO_REAL));
				        dados.put("id", resultSet.getString(3));	
				        dados.put("quantidade", "1");	
				        // Stock shown is saldo minus the offline quantity for that product; for
				        // example, 10 in the table and 3 pending gives 7.0, which is passed to
				        // formatarValor.
				        dados.put("estoque", FuncoesMatematica.formatarValor(String.valueOf(Double.valueOf(resultSet.getDouble(resultSet.getColumnIndex("saldo")) - FuncoesEstoque.getEstoqueOff(resultSet.getString(0))))));			        
				        
				        lista.add(dados);
			        }
			        while(resultSet.moveToNext());
				}
			}
			
			listaProdutos.listaView.addList(lista);
			
			if(resultSet != null){
				resultSet.close();
			}
			
			bancoDados.fechar();
		}catch (Exception erro){
			
		}
		
		alertaProcessando.hide();
	}

	
	/**
	 * Static so other classes can reload the initial lookup data without a reference to the
	 * activity.
	 */
	public static void popularDadosIniciais(String func)
	{
		dadosIniciais.popularDadosIniciais(func);
	}	
	
	
	/**
	 * Builds every modal window once, and then the lists and screens shown inside them; chamaTela
	 * and abreTela later move these same instances in and out of the windows.
	 */
	public void criarTelas()
	{
		// addFuncao names a method on this activity as the callback: fechar takes the screen
		// object and a status string, and funcaoFecharTela does the same for the login window.
		janelaPadrao = new TelaModal(this, R.style.DialogStyle, "janelaPadrao");
		((TelaModal) janelaPadrao).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaPadrao).setMinimizar(4, 0);
		((TelaModal) janelaPadrao).addFuncao(this, "fechar");
		
		janelaConsultarPedido = new TelaModal(this, R.style.DialogStyle, "janelaConsultarPedido");
		((TelaModal) janelaConsultarPedido).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaConsultarPedido).setMinimizar(4, 0);
		
		// The order and client-registration windows get different setMinimizar arguments from the
		// rest, and both report back through fechar, which keeps the open-screens list in step.
		janelaPedido = new TelaModal(this, R.style.DialogStyle, "janelapedido");
		((TelaModal) janelaPedido).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaPedido).setMinimizar(0, 70);
		((TelaModal) janelaPedido).addFuncao(this, "fechar");
		
		janelaCombos = new TelaModal(this, R.style.DialogStyle, "janelaCombos");
		((TelaModal) janelaCombos).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaCombos).setMinimizar(4, 0);
		((TelaModal) janelaCombos).addPadding(10, 10, 10, 10);
		
		janelaProdutos = new TelaModal(this, R.style.DialogStyle, "janelaProdutos");
		((TelaModal) janelaProdutos).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaProdutos).setMinimizar(4, 0);
		((TelaModal) janelaProdutos).addPadding(10, 10, 10, 10);
		
		janelaAddProdutos = new TelaModal(this, R.style.DialogStyle, "janelaAddProdutos");
		((TelaModal) janelaAddProdutos).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaAddProdutos).setMinimizar(4, 0);
		((TelaModal) janelaAddProdutos).addPadding(10, 10, 10, 10);
		
		janelaAddParcelas = new TelaModal(this, R.style.DialogStyle, "janelaAddParcelas");
		((TelaModal) janelaAddParcelas).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaAddParcelas).setMinimizar(4, 0);
		((TelaModal) janelaAddParcelas).addPadding(10, 10, 10, 10);
		
		janelaSincronizar = new TelaModal(this, R.style.DialogStyle, "janelaSincronizar");
		((TelaModal) janelaSincronizar).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaSincronizar).setMinimizar(4, 0);
		
		janelaConsultarClientes = new TelaModal(this, R.style.DialogStyle, "janelaConsultarClientes");
		((TelaModal) janelaConsultarClientes).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaConsultarClientes).setMinimizar(4, 0);
		
		janelaCadClientes = new TelaModal(this, R.style.DialogStyle, "janelaCadClientes");
		((TelaModal) janelaCadClientes).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaCadClientes).setMinimizar(0, 70);
		((TelaModal) janelaCadClientes).addFuncao(this, "fechar");
		
		// Closing the login window goes to funcaoFecharTela, which ends the app while the licence
		// is not active.
		janelaLogin = new TelaModal(this, R.style.DialogStyle, "janelaLogin");
		((TelaModal) janelaLogin).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaLogin).setMinimizar(4, 0);
		((TelaModal) janelaLogin).addFuncao(this, "funcaoFecharTela");
		
		janelaInformacao = new TelaModal(this, R.style.DialogStyle, "janelaInformacao");
		((TelaModal) janelaInformacao).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaInformacao).setMinimizar(4, 0);
		
		janelaEstados = new TelaModal(this, R.style.DialogStyle, "janelaEstados");
		((TelaModal) janelaEstados).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaEstados).setMinimizar(4, 0);
		
		janelaTelasAbertas = new TelaModal(this, R.style.DialogStyle, "janelaTelasAbertas");
		((TelaModal) janelaTelasAbertas).corBarraTitulo(getResources().getColor(R.color.supernet_color));
		((TelaModal) janelaTelasAbertas).setMinimizar(4, 0);
		((TelaModal) janelaTelasAbertas).addFuncao(this, "fechar");
		
		//TELAS E LISTAS
		listaClientes = new ListaClientes(this);
		listaFuncionarios = new ListaFuncionarios(this);
		listaFormaPagamento = new ListaFormaPagamento(this);
		listaProdutos = new ListaProdutos(this);
		listaEstados = new ListaEstados(this);
		listaTelasAbertas = new ListaTelasAbertas(this);
		
		// The tag is set under the same R.id.chave_tela key that order and client screens use.
		listaTelasAbertas.setTag(R.id.chave_tela, "tela_listaTelasAbertas");
		// Picking a row in the open-screens list calls restaurarTela with that row's chave column.
		listaTelasAbertas.listaView.addCamposRetorno(this, "restaurarTela", "chave");
		
		telaAddProduto = new TelaAddProduto(this);
		consultarPedidos = new ConsultarPedidos(this);
		telaSincronizar = new TelaSincronizar(this);
		consultarClientes = new ConsultarClientes(this);
		login = new Login(this);
		ativarAparelho = new AtivarAparelho(this);
		informacao = new Informacao(this);
	}
	
	
	/**
	 * Each drawer item passes its third string to chamaTela through reflection, so those strings
	 * must match the branch names in chamaTela exactly, ignoring case.
	 */
	public void criarTelasMenu()
	{
		menuSlide = new MenuCustom(this);
		menuSlide.cor = 0xFF47A5AE;
		menuSlide.alturaDiv = 0;
		menuSlide.addItem("Informação", "Sobre o Exemplo Software", getResources().getDrawable(R.drawable.info), "Informação", this, "chamaTela");
		menuSlide.addItem("Clientes", "Administrar clientes", getResources().getDrawable(R.drawable.menu_cliente), "menuCliente", this, "chamaTela");
		menuSlide.addItem("Pedidos", "Administrar pedidos", getResources().getDrawable(R.drawable.menu_pedido), "menuPedido", this, "chamaTela");
		
		scrollMenu.addView(menuSlide);
		
		menuClientes = new MenuClientes(this);
		menuVendas = new MenuVendas(this);
		// The orders menu is the default content until the drawer switches it.
		conteudoSlider.addView(menuVendas);	
	}
	
	
	/**
	 * Shows the trade name of every local branch row in one toast, each preceded by a line break;
	 * the database is closed afterwards.
	 */
	public void testeFilial(){
		String teste = "";
		
		Cursor resultSet = bancoDados.listar("SELECT * FROM filiais");
		
		if(resultSet != null){
			if(resultSet.moveToFirst()){
				do {
					teste = teste + "\r\n"+resultSet.getString(resultSet.getColumnIndex("fantasia"));
				} while (resultSet.moveToNext());
			}
		}
		resultSet.close();
		bancoDados.fechar();
		
		Toast.makeText(Principal.this, teste, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Dispatches by title, ignoring case. The two menu keys swap the content frame, and the screen
	 * titles open or reuse a screen in its modal window. It returns the order or client screen
	 * that was opened, or null for every other title and when the limit of three is reached. The
	 * drawer is closed in every case.
	 */
	public Object chamaTela(String titulo)
	{
		Object objeto = null;
		String chave = "";
		
		if(titulo.equalsIgnoreCase("menuPedido"))
		{
			conteudoSlider.removeAllViews();
			conteudoSlider.addView(menuVendas);
		}
		else if(titulo.equalsIgnoreCase("menuCliente"))
		{
			conteudoSlider.removeAllViews();
			conteudoSlider.addView(menuClientes);
		}
		
		else if (titulo.equalsIgnoreCase("Pedido"))
		{
			// Scans all order screens for one tagged fechar; if several qualify, the last one in
			// the list is reused.
			for(int i = 0; i < arrayPedidos.size(); i ++)
			{
				if(arrayPedidos.get(i).getTag(R.id.status_tela).toString().equals("fechar"))
				{
					objeto = arrayPedidos.get(i);
					chave = arrayPedidos.get(i).getTag(R.id.chave_tela).toString();
				}
			}
			
			if(objeto == null)
			{
				// Creates a new screen only while fewer than three exist. With three order screens
				// all open or minimised, the alert is shown and objeto stays null, so nothing is
				// opened.
				if(arrayPedidos.size() < 3)
				{
					// The key prefix pedido_ matters: restaurarTela and fechar find order screens
					// by checking whether the key contains pedido.
					chave = "pedido_"+Relogio.MARCACAO_APARELHO();
					
					TelaPedidos telaPedidos = new TelaPedidos(this);
					telaPedidos.setTag(R.id.status_tela, "open");
					telaPedidos.setTag(R.id.chave_tela, chave);
					arrayPedidos.add(telaPedidos);
					telaVez = telaPedidos;
					objeto = telaPedidos;
				}
				else
				{
					alertaMsg.abrirAlerta("EXISTEM 3 TELAS PEDIDOS ABERTAS\n\nFECHE UMA PARA ABRIR UMA NOVA");
				}
			}
			else
			{
				// A reused screen keeps its old key, so the row added below to the open-screens
				// list points back to the same instance.
				telaVez = objeto;
			}
			
			if(objeto != null)
			{
				((TelaPedidos) objeto).novo();
				((TelaPedidos) objeto).cabecalhoPedido.filtroVendedor.id.setText(idUsuario);
				((TelaPedidos) objeto).cabecalhoPedido.filtroVendedor.cod.setText(chaveUsuario);
				((TelaPedidos) objeto).cabecalhoPedido.filtroVendedor.nome.setText(nomeUsuario);
				
				// Each opened screen gets one row in the open-screens list, keyed by the same
				// chave as the screen's tag; fechar later updates or removes it by that key.
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("chave", chave);
				hash.put("nome", "TELA PEDIDO");
				
				listaTelasAbertas.listaView.addItem(hash);
				
				abreTela(janelaPedido, "setTela2", (View) objeto, titulo);				
				
				// The footer badge shows how many screens are listed as open.
				legBotaoRodape.setText(String.valueOf(listaTelasAbertas.listaView.getTamanho()));
			}
		}
		else if (titulo.equalsIgnoreCase("Consultar Pedido"))
		{
			// The search screen is reset and prefilled with the logged-in seller before it opens.
			consultarPedidos.dadosPadrao();
			consultarPedidos.filtrosPedidos.filtroVendedor.id.setText(idUsuario);
			consultarPedidos.filtrosPedidos.filtroVendedor.cod.setText(chaveUsuario);
			consultarPedidos.filtrosPedidos.filtroVendedor.nome.setText(nomeUsuario);
			
			abreTela(janelaConsultarPedido, "setTela2", consultarPedidos, titulo);
		}
		
		else if (titulo.equalsIgnoreCase("BARCODE PEDIDO"))
		{
			// The scan result arrives in onActivityResult, which opens an order screen and looks
			// the scanned code up there.
			scanBar();
		}
		else if (titulo.equalsIgnoreCase("Cliente Pedido"))
		{
			abreTela(janelaCombos, "setTela2", listaClientes, titulo);
		}
		else if (titulo.equalsIgnoreCase("CADASTRO CLIENTE"))
		{
			// Client screens follow the same reuse-or-create rule as orders, with a cliente_ key
			// prefix and a limit of three.
			for(int i = 0; i < arrayClientes.size(); i ++)
			{
				if(arrayClientes.get(i).getTag(R.id.status_tela).toString().equals("fechar"))
				{
					objeto = arrayClientes.get(i);
					chave = arrayClientes.get(i).getTag(R.id.chave_tela).toString();
				}
			}
			
			if(objeto == null)
			{
				if(arrayClientes.size() < 3)
				{
					chave = "cliente_"+Relogio.MARCACAO_APARELHO();
					
					CadastroCliente telaCadCliente = new CadastroCliente(this);
					telaCadCliente.setTag(R.id.status_tela, "open");
					telaCadCliente.setTag(R.id.chave_tela, chave);
					arrayClientes.add(telaCadCliente);
					telaVez = telaCadCliente;
					objeto = telaCadCliente;
				}
				else
				{
					alertaMsg.abrirAlerta("EXISTEM 3 TELAS CLIENTE ABERTAS\n\nFECHE UMA PARA ABRIR UMA NOVA");
				}
			}
			else
			{
				telaVez = objeto;
			}
			
			if(objeto != null)
			{
				((CadastroCliente) objeto).novo();
				
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("chave", chave);
				hash.put("nome", "TELA CLIENTE");
				
				listaTelasAbertas.listaView.addItem(hash);
				
				abreTela(janelaCadClientes, "setTela2", (View) objeto, titulo);				
				
				legBotaoRodape.setText(String.valueOf(listaTelasAbertas.listaView.getTamanho()));
			}
		}
		else if (titulo.equalsIgnoreCase("CONSULTAR CLIENTES"))
		{			
			abreTela(janelaConsultarClientes, "setTela2", consultarClientes, titulo);			
			// The list adapter is refreshed after the window opens so it shows the current rows.
			consultarClientes.telaListaClientes.listaView.adapter.notifyDataSetChanged();
		}
		else if (titulo.equalsIgnoreCase("Informação"))
		{
			// The licence id is set on the screen before it is shown.
			informacao.setLicenca(idAparelho);
			abreTela(janelaInformacao, "setTela2", informacao, "INFORMAÇÕES");
		}
		
		
		layoutSlider.closeDrawers();
		
		return objeto;
	}
	
	
	/**
	 * Places the screen in the window by calling, through reflection, the public method named by
	 * funcao that takes one View (setTela2, or setTela for sync). It then focuses the right list,
	 * sets the title and shows the window. A missing method or a wrong window type is logged
	 * through gravarErros and shown as a toast.
	 */
	public void abreTela(Object janela, String funcao, View tela, String titulo)
	{
		try
		{
			// Opening an order screen by any route makes it the pricing context for
			// filtrarProdutos.
			if(tela instanceof TelaPedidos)
			{
				telaVez = tela;
			}
			
			// getMethod looks up public methods only, so the named setter must be public on the
			// window's class and take exactly one View.
			Class[] parameterTypes = { View.class };
			Method metodo = janela.getClass().getMethod(funcao, parameterTypes);
			metodo.invoke(janela, tela);
			
			// Focus goes to the list inside the screen, so keyboard or scanner input lands in the
			// list right away.
			if(tela instanceof ConsultarClientes)
			{
				consultarClientes.telaListaClientes.listaView.requestFocus();
			}
			else if(tela instanceof ConsultarPedidos)
			{
				consultarPedidos.telaListaPedidos.listaView.requestFocus();
			}
			else if(tela instanceof ListaClientes)
			{
				listaClientes.listaView.requestFocus();
			}
			else if(tela instanceof ListaProdutos)
			{
				listaProdutos.listaView.requestFocus();
			}
			else if(tela instanceof ListaFormaPagamento)
			{
				listaFormaPagamento.listaView.requestFocus();
			}
			else if(tela instanceof ListaEstados)
			{
				listaEstados.listaView.requestFocus();
			}
			else if(tela instanceof ListaFuncionarios)
			{
				listaFuncionarios.listaView.requestFocus();
			}
			else if(tela instanceof ListaTelasAbertas)
			{
				listaTelasAbertas.listaView.requestFocus();
			}
			
			
			((TelaModal) janela).setTitulo(titulo);
			((Dialog) janela).show();
			
			if(tela == telaAddProduto)
			{
			}
		}
		catch (Exception erro)
		{
			// Reflection failures, such as a missing method or an exception inside it, end up here
			// instead of crashing the activity.
			gravarErros("Erro abrir tela: "+erro.toString());
			Toast.makeText(Principal.this, "Erro: "+erro.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Reopens the screen whose key matches the chosen open-screens row: pedido keys go to the
	 * order window and cliente keys to the client window. Its status is set back to open so
	 * chamaTela will not hand it out for reuse.
	 */
	public void restaurarTela(HashMap<String, String> chaveMap)
	{
		String chave = chaveMap.get("chave");
		
		if(chave.contains("pedido"))
		{
			for(int i = 0; i < arrayPedidos.size(); i ++)
			{
				if(arrayPedidos.get(i).getTag(R.id.chave_tela).equals(chave))
				{
					arrayPedidos.get(i).setTag(R.id.status_tela, "open");
					
					abreTela(janelaPedido, "setTela2", arrayPedidos.get(i), "PEDIDO");
				}
			}
		}
		else if(chave.contains("cliente"))
		{
			for(int i = 0; i < arrayClientes.size(); i ++)
			{
				if(arrayClientes.get(i).getTag(R.id.chave_tela).equals(chave))
				{
					arrayClientes.get(i).setTag(R.id.status_tela, "open");
					
					abreTela(janelaCadClientes, "setTela2", arrayClientes.get(i), "CADASTRO CLIENTE");
				}
			}
		}
		
		// The open-screens window is hidden after the restore, and the return callback is
		// registered again on the list.
		janelaTelasAbertas.hide();
		listaTelasAbertas.listaView.addCamposRetorno(this, "restaurarTela", "chave");
	}
	
	
	/**
	 * Window callback for order and client screens. With param fechar, the screen becomes reusable
	 * and its row leaves the open-screens list. Any other value keeps the row and refreshes its
	 * description from the client name, and the footer count is updated in both cases.
	 */
	public void fechar(Object obj, String param)
	{
		View view = (View) obj;
		// The key tag set in chamaTela decides which list is searched; a view without that tag
		// makes toString throw.
		String chave = view.getTag(R.id.chave_tela).toString();
		
		if(chave.contains("pedido"))
		{
			for(int i = 0; i < arrayPedidos.size(); i ++)
			{
				if(arrayPedidos.get(i).getTag(R.id.chave_tela).equals(chave))
				{
					// The status tag is what chamaTela checks when it looks for a screen to reuse.
					arrayPedidos.get(i).setTag(R.id.status_tela, param);
					
					for(int ii = 0; ii < listaTelasAbertas.listaView.getTamanho(); ii ++)
					{
						if(listaTelasAbertas.listaView.getColuna(ii, "chave").equals(chave))
						{
							if(param.equals("fechar"))
							{
								// A closed order screen is reset at once, so its data does not
								// show if the screen is reused.
								arrayPedidos.get(i).novo();
								listaTelasAbertas.listaView.removerItem(ii);
							}
							else
							{
								// A kept row gets the client's name as its description, so the
								// open-screens list can tell the minimised screens apart.
								HashMap map = listaTelasAbertas.listaView.getLinha(ii);
								map.put("nome", "TELA PEDIDO");
								map.put("descricao", arrayPedidos.get(i).cabecalhoPedido.filtroCliente.nome.getText());
								listaTelasAbertas.listaView.alterarItem(map, ii);
							}
						}
					}
				}
			}
		}
		else if(chave.contains("cliente"))
		{
			for(int i = 0; i < arrayClientes.size(); i ++)
			{
				if(arrayClientes.get(i).getTag(R.id.chave_tela).equals(chave))
				{
					arrayClientes.get(i).setTag(R.id.status_tela, param);
					
					for(int ii = 0; ii < listaTelasAbertas.listaView.getTamanho(); ii ++)
					{
						if(listaTelasAbertas.listaView.getColuna(ii, "chave").equals(chave))
						{
							if(param.equals("fechar"))
							{
								listaTelasAbertas.listaView.removerItem(ii);
							}
							else
							{
								HashMap<String, String> map = listaTelasAbertas.listaView.getLinha(ii);
								map.put("nome", "TELA CLIENTE");
								map.put("descricao", arrayClientes.get(i).nome.getText().toString());
								listaTelasAbertas.listaView.alterarItem(map, ii);
							}
						}
					}
				}
			}
		}
		
		legBotaoRodape.setText(String.valueOf(listaTelasAbertas.listaView.getTamanho()));
	}	
	
		
	/**
	 * Runs on the ChecarVersao worker thread. It resets the static user fields and reloads them
	 * from the stored account, then calls verificarAtivacao if the activation server is reachable.
	 * After that it either opens the activation dialog, when registrado is not 1, or checks for
	 * updates and pending orders.
	 */
	public void configSmart()
	{		
		dataSinc = "";
		handler.post(new Runnable()
			{
				public void run()
				{
					alertaProcessando.addMensagem("INICIANDO...");
				}
			});
		
		// Sleeps 100 ms on this worker thread, likely giving the posted INICIANDO message time to
		// show before the checks continue.
		intervalo();
		try
		{			
			// Every field is cleared first, so values from an earlier session never survive when
			// the stored account is missing or fails to load.
			idAparelho = "";
			idUsuario = "";
			senhaUsuario = "";
			chaveUsuario = "";
			nomeUsuario = "";
			contSaldo = "";
			contLimite = "";
			clientesRestrito = "";
			alterarPreco = "";
			logoMarca = "";
			registrado = 0;
			hostUsuario = "";
			bancoUsuario = "";
			portaUsuario = "";
			userUsuario = "";
			passUsuario = "";
			
			// Returns null when no account is stored; in that case an empty account with ativo 0
			// is written below, so the next start finds one.
			HashMap<String, String> result = CriarConta.retornoDadosConta(this);				
			
			if(result != null)
			{
				idAparelho = result.get("smart");
				idUsuario = result.get("usuario");
				senhaUsuario = result.get("senha");
				chaveUsuario = result.get("chave_interna");
				nomeUsuario = result.get("nome");				
				contSaldo = result.get("contSaldo");
				contLimite = result.get("contLimite");
				clientesRestrito = result.get("clientesRestrito");
				alterarPreco = result.get("alterarPreco");
				logoMarca = result.get("logoMarca");
				// The stored ativo text becomes registrado; text that is not a number throws here
				// and jumps to the empty catch, which leaves registrado at 0.
				registrado = Integer.parseInt(result.get("ativo"));
				hostUsuario = result.get("host");
				portaUsuario = result.get("porta");
				bancoUsuario = result.get("banco");
				userUsuario = result.get("user");
				passUsuario = result.get("pass");
				
				// The label shows the name in upper case with the licence id, and is blank when
				// the name is null or empty.
				handler.post(new Runnable()
					{
						public void run()
						{
							if(nomeUsuario != null)
							{
								if(!nomeUsuario.equals(""))
								{
									usuarioLogado.setText(nomeUsuario.toUpperCase()+"\nLICENÇA: "+idAparelho);
								}
								else
								{
									usuarioLogado.setText("");
								}
							}
							else
							{
								usuarioLogado.setText("");
							}
						}
					});
			}
			else
			{
				CriarConta.criar(this, "", "", "", "", "", "0");
			}
			
			// Lookup data is loaded from the local database before the network checks, so it is
			// ready even when offline.
			popularDadosIniciais("");
	
			// Without a connection to the activation server, registrado keeps the stored value, so
			// an account stored with ativo 1 still proceeds offline.
			if (verificaConexao("padrao")){				
				verificarAtivacao();
				
				// 3 means the server has no row for this hardware address, so a new device row is
				// requested.
				if(registrado != 1)
				{ 				
					if(registrado == 3)
					{
						criarAparelho();
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
		// Anything other than 1, including the expired value 2, ends on the activation screen; 1
		// proceeds to the update check.
		if(registrado != 1)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					alertaProcessando.hide();					
					
					ativarAparelho.setInfo(info);
					ativarAparelho.registro.setText(idAparelho);					
					abreTela(janelaLogin, "setTela2", ativarAparelho, "ATIVAR LICENÇA");
				}
			});
		}
		else
		{
			// Runs on this worker thread before the post below, so the label and the pending-order
			// check come after the update check.
			verificarUpdate();
			
			handler.post(new Runnable()
				{
					public void run()
					{
						alertaProcessando.hide();
						usuarioLogado.setText(nomeUsuario.toUpperCase()+"\nLICENÇA: "+idAparelho);
						
						FuncoesPedidos.verificarPedidoTemporario(Principal.this);
					}
				});
		}		
	}
	
	/**
	 * Registers this device on the activation server under its hardware address and keeps the
	 * returned id as idAparelho. It also seeds every sync timestamp with one fixed early value and
	 * forces sincronizacao to -1, so verificarUpdate will report pending updates. It returns true
	 * when no exception is thrown, even if no id came back.
	 */
	public boolean criarAparelho()
	{
		boolean criado = false;		
		
		try
		{
			Statement stm = cnAtivar.conexao.createStatement();
			// The INSERT runs through executeQuery because RETURNING id makes it produce a result
			// row.
			ResultSet rs = stm.executeQuery("INSERT INTO aparelhos (criacao, senha_md5) VALUES (NOW(), '"+getMacAddr()+"') returning id");
			if (rs.next())
			{						
				idAparelho = rs.getString("id");
				dataSinc = "2000-01-01 00:00:00";
				dataUpdates.put("updateClientes", "2000-01-01 00:00:00");
				dataUpdates.put("updateFuncionarios", "2000-01-01 00:00:00");
				dataUpdates.put("updatePagamentos", "2000-01-01 00:00:00");
				dataUpdates.put("updateProdutos", "2000-01-01 00:00:00");
				// -1 is the value verificarUpdate shows as updates available.
				sincronizacao = -1;
			}
	
			rs.close();
			stm.close();
			cnAtivar.fechar();				
			
			// The new id is shown on the activation screen so the user can quote it.
			handler.post(new Runnable()
				{
					public void run()
					{
						ativarAparelho.setInfo(info);
						ativarAparelho.registro.setText(idAparelho);
					}
				});
			
			criado = true;
		}
		catch (Exception erro)
		{
			
		}
		
		return criado;
	}
	
	/**
	 * Action behind the activation screen's button: it runs the connection and licence check off
	 * the main thread and reports the outcome. A new device row is created when registrado is 3, a
	 * not-yet-released message is shown for other values than 1, and the login window closes when
	 * the licence is active.
	 */
	public void chamaVerificarAtivacao()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				alertaProcessando.abrirAlerta("VERIFICANDO LICENÇA");
			}
		});
		
		Thread threadVerif = new Thread(new Runnable(){
			public void run(){
				boolean retorno = true;
				retorno = verificaConexao("padrao");
				
				if(retorno)
				{
					retorno = verificarAtivacao();
				}
				
				if(retorno)
				{
					// After criarAparelho only the progress alert is hidden; the activation screen
					// stays open showing the new id.
					if(registrado == 3)
					{
						criarAparelho();
						handler.post(new Runnable()
						{
							public void run()
							{
								alertaProcessando.hide();
							}
						});
					}
					else if(registrado != 1)
					{
						// Covers 0, the expired value 2 and any other non-active value.
						handler.post(new Runnable()
						{
							public void run()
							{
								alertaProcessando.hide();
								alertaMsg.abrirAlerta("LICENÇA AINDA NÃO FOI LIBERADA\nAGUARDE");
							}
						});			
					}
					else
					{
						// verificarUpdate runs on this worker thread before the login window is
						// hidden on the handler.
						verificarUpdate();
						handler.post(new Runnable()
						{
							public void run()
							{
								alertaProcessando.hide();
								janelaLogin.hide();
								usuarioLogado.setText(nomeUsuario.toUpperCase()+"\nLICENÇA: "+idAparelho);
							}
						});
					}
					
					// The company connection is closed whatever the licence state.
					if(cn != null)
						cn.fechar();					
				}
				
				// A failed reachability check or a failed activation query both end in the same
				// connection-error message.
				if(!retorno)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							alertaProcessando.hide();
							alertaMsg.abrirAlerta("ERRO DE CONEXÃO COM O SERVIDOR\nTENTE NOVAMENTE");
						}
					});
				}
				
				// Posted last, after any other posts from this thread, so the progress alert is
				// hidden on every path.
				handler.post(new Runnable()
				{
					public void run()
					{
						alertaProcessando.hide();
					}
				});
			}
		});
		
		threadVerif.start();
	}
	
	/**
	 * Looks up this device on the activation server by its hardware address, and sets registrado,
	 * taking the expiry date into account. When a company host is configured, it also syncs the
	 * seller, permissions, number counters and default branch from the company database into local
	 * tables. It then saves the account, or clears it when registrado is 3. It returns false on a
	 * connection or query failure and true otherwise.
	 */
	public boolean verificarAtivacao()
	{		
		boolean retorno = false;
				
		try
		{
			Statement stmAtivar = cnAtivar.conexao.createStatement();
			// The device row is keyed by the hardware address from getMacAddr, stored in the
			// senha_md5 column; the same string is used when criarAparelho inserts a row.
			ResultSet rs = stmAtivar.executeQuery("SELECT aparelhos.*, to_char(NOW(), 'YYYY-MM-DD') as agora FROM aparelhos WHERE senha_md5 = '"+getMacAddr()+"'");                		
			
			if (rs.next())
			{				
				// A non-empty info text from the server replaces the local one, with quotes
				// doubled by textoSql; a null or empty value resets the stored text to infPadrao.
				if(rs.getString("info") != null)
				{
					if(!rs.getString("info").equals(""))
					{
						info = rs.getString("info");
						bancoDados.inserir("UPDATE versao SET info = '"+textoSql(info)+"' WHERE id = 1");
					}
					else
					{
						bancoDados.inserir("UPDATE versao SET info = '"+infPadrao+"' WHERE id = 1");
					}
				}
				else
				{
					bancoDados.inserir("UPDATE versao SET info = '"+infPadrao+"' WHERE id = 1");
				}
				
				// These fields come from the activation server and are persisted at the end only
				// when registrado is not 3.
				idAparelho = rs.getString("id");
				idUsuario = rs.getString("funcionario");
				registrado = rs.getInt("ativo");				
				hostUsuario = rs.getString("host");
				bancoUsuario = rs.getString("banco");
				portaUsuario = rs.getString("porta");
				userUsuario = rs.getString("usuario");
				passUsuario = rs.getString("passwd");
				
				// An active licence whose validade comes before the server's current date is
				// downgraded to 2. A null validade never expires.
				if(registrado == 1)
				{
					Date date1 = null;
					if(rs.getTimestamp("validade") != null)
					{
						date1 = new Date(rs.getTimestamp("validade").getTime());
					}
					Date date2 = new Date(rs.getTimestamp("agora").getTime());
					
					if(date1 != null)
					{
						if(date1.compareTo(date2) < 0)
						{
							registrado = 2;
						}
					}					
				}
				
				// A blank host skips the company database entirely and counts as success.
				if(!hostUsuario.trim().equals(""))
				{
					// The company checks need both a working company connection and a seller code
					// on the device row; otherwise the method returns false.
					if (verificaConexao("empresa") && rs.getString("funcionario") != null)
					{
						Statement stm = cn.conexao.createStatement();
						
						// The seller is matched by code, and its internal key and name become the
						// logged-in user.
						ResultSet rs2 = stm.executeQuery("SELECT * FROM vendedor WHERE codigo = '"+textoSql(rs.getString("funcionario"))+"'");
						if (rs2.next())
						{
							chaveUsuario = rs2.getString("chave_interna");
							nomeUsuario = rs2.getString("nome");					
						}
						
						rs2.close();
						
						// The second device lookup, by id, is against the company connection,
						// which holds the counters and permissions for this device.
						rs2 = stm.executeQuery("SELECT * FROM aparelhos WHERE id = "+idAparelho);
						
						if(rs2.next())
						{						
							// The local counters are reset to 0 so that a missing local row
							// compares as lower than any positive server value.
							proximoId = 0;
							controleId = 1;
							
							proximoIdCliente = 0;
							controleIdCliente = 1;
							
							// notorcam and codcli are the server's last order number and client
							// code; a value that is not a number throws and ends in the catch.
							controleId = Integer.parseInt(rs2.getString("notorcam"));
							controleIdCliente = Integer.parseInt(rs2.getString("codcli"));
							
							// If several rows share the name, the loop keeps the last one's
							// ultimo.
							Cursor resulSet = bancoDados.listar("SELECT ultimo FROM controle_id_cadastros WHERE nome = 'controle_id_orcament'");
							if(resulSet != null)
							{
								if(resulSet.getCount() > 0)
								{
									if(resulSet.moveToFirst())
									{
										do
										{
											proximoId = Integer.parseInt(resulSet.getString(resulSet.getColumnIndex("ultimo")));
										}
										while(resulSet.moveToNext());
									}
									
									// The local counter only moves up. For example, server 150
									// against local 120 updates the row to 150, while server 100
									// against local 120 leaves 120.
									if(controleId > proximoId)
									{
										bancoDados.inserir("UPDATE controle_id_cadastros SET ultimo = "+controleId+" WHERE nome = 'controle_id_orcament'");
									}									
								}
								else
								{
									// No local row yet: the server value is inserted when it is
									// positive, and otherwise 0 is inserted.
									if(controleId > proximoId)
									{
										bancoDados.inserir("INSERT INTO controle_id_cadastros (ultimo, nome) VALUES ("+controleId+", 'controle_id_orcament')");
									}
									else
									{
										bancoDados.inserir("INSERT INTO controle_id_cadastros (ultimo, nome) VALUES (0, 'controle_id_orcament')");
									}
								}
							}
							resulSet.close();							
							
							
							// Same upward-only merge as above, for client codes.
							resulSet = bancoDados.listar("SELECT ultimo FROM controle_id_cadastros WHERE nome = 'controle_id_cliente'");
							if(resulSet != null)
							{
								if(resulSet.getCount() > 0)
								{
									if(resulSet.moveToFirst())
									{
										do
										{
											proximoIdCliente = Integer.parseInt(resulSet.getString(resulSet.getColumnIndex("ultimo")));
										}
										while(resulSet.moveToNext());
									}
									
									if(controleIdCliente > proximoIdCliente)
									{
										bancoDados.inserir("UPDATE controle_id_cadastros SET ultimo = "+controleIdCliente+" WHERE nome = 'controle_id_cliente'");
									}
								}
								else
								{
									if(controleIdCliente > proximoIdCliente)
									{
										bancoDados.inserir("INSERT INTO controle_id_cadastros (ultimo, nome) VALUES ("+controleIdCliente+", 'controle_id_cliente')");
									}
									else
									{
										bancoDados.inserir("INSERT INTO controle_id_cadastros (ultimo, nome) VALUES (0, 'controle_id_cliente')");
									}
								}
							}
							resulSet.close();
							
							
							// Permission flags are read as stored on the server; verificarUpdate
							// refreshes them again later.
							contSaldo = rs2.getString("contsaldo");
							contLimite = rs2.getString("contlimite");
							clientesRestrito = rs2.getString("clientesrestrito");
							alterarPreco = rs2.getString("alterarpreco");
							
							// The default branch from the device row is copied into the local
							// filiais table, inserted or updated by sr_recno, and its logo is kept
							// in logoMarca.
							ResultSet rs3 = stm.executeQuery("SELECT sr_recno, fantasia, cnpj, endereco, cidade, bairro, estado, cep, fone, email, logo " +
																"FROM filiais " +
																"WHERE sr_recno = '"+textoSql(rs2.getString("filpadrao"))+"'");
							if(rs3.next()){
								logoMarca = rs3.getString("logo");
								
								// The branch is matched on sr_recno, so repeated checks update the
								// same local row instead of adding new ones.
								Cursor result = bancoDados.listar("SELECT id FROM filiais WHERE sr_recno = '"+textoSql(rs3.getString("sr_recno"))+"'");								
								if(result.getCount() > 0){
									
									bancoDados.inserir("UPDATE filiais SET fantasia = '"+textoSql(rs3.getString("fantasia"))+"', cnpj = '"+textoSql(rs3.getString("cnpj"))+"', " +
																	"endereco = '"+textoSql(rs3.getString("endereco"))+"', cidade = '"+textoSql(rs3.getString("cidade"))+"', " +
																	"bairro = '"+textoSql(rs3.getString("bairro"))+"', estado = '"+textoSql(rs3.getString("estado"))+"', " +
																	"cep = '"+textoSql(rs3.getString("cep"))+"', telefone = '"+textoSql(rs3.getString("fone"))+"', " +
																	"email = '"+textoSql(rs3.getString("email"))+"' " +
																	"WHERE sr_recno = '"+textoSql(rs3.getString("sr_recno"))+"'");
									
								}else{
									
									bancoDados.inserir("INSERT INTO filiais (fantasia, cnpj, endereco, cidade, bairro, estado, cep, sr_recno, telefone, email) VALUES " +
																		"('"+textoSql(rs3.getString("fantasia"))+"', '"+textoSql(rs3.getString("cnpj"))+"', '"+textoSql(rs3.getString("endereco"))+"', '"+textoSql(rs3.getString("cidade"))+"', " +
																		"'"+textoSql(rs3.getString("bairro"))+"', '"+textoSql(rs3.getString("estado"))+"', '"+textoSql(rs3.getString("cep"))+"', '"+textoSql(rs3.getString("sr_recno"))+"', '"+textoSql(rs3.getString("fone"))+"', " +
																		"'"+textoSql(rs3.getString("email"))+"')");	
									
								}
								
								result.close();
								bancoDados.fechar();
								
							}
							rs3.close();
							
							// Writes the current seller code back to the device row on the company
							// server.
							stm.executeUpdate("UPDATE aparelhos SET funcionario = '"+textoSql(rs.getString("funcionario"))+"' WHERE id = "+idAparelho);
							
							// A new local database needs a full reload: all sync columns go back
							// to one fixed early value while update_dados becomes NOW().
							// verificarUpdate's compare then gives -1.
							if(novoBanco)
							{
								stm.executeUpdate("UPDATE aparelhos SET ultima_sinc = '2000-01-01 00:00:00', update_dados = NOW(), sinc_clientes = '2000-01-01 00:00:00', "+
									"sinc_funcionarios = '2000-01-01 00:00:00', sinc_produtos = '2000-01-01 00:00:00', sinc_pagamentos = '2000-01-01 00:00:00' "+
									"WHERE id = "+idAparelho);
							}
						}
						else
						{
							// No device row on the company server yet: every permission defaults
							// to N and a row is created, with counters derived from the seller
							// code through Relogio's formats. A seller code that is not a number
							// throws here.
							contSaldo = "N";
							contLimite = "N";
							clientesRestrito = "N";
							alterarPreco = "N";
							
							// RETURNING id makes this INSERT produce a result set, which is why
							// executeQuery is used; the returned id is not read.
							stm.executeQuery("INSERT INTO aparelhos "+
								"(id, funcionario, criacao, ultima_sinc, update_dados, sinc_clientes, sinc_funcionarios, sinc_produtos, sinc_pagamentos, senha_md5, notorcam, codcli) VALUES "+
								"("+idAparelho+", '"+textoSql(rs.getString("funcionario"))+"', NOW(), '2000-01-01 00:00:00', NOW(), '2000-01-01 00:00:00', '2000-01-01 00:00:00', '2000-01-01 00:00:00', '2000-01-01 00:00:00', '"+getMacAddr()+"', '"+textoSql(Relogio.formatoD8.format(Double.valueOf(rs.getString("funcionario").trim())))+"', '"+textoSql(Relogio.formatoD6.format(Double.valueOf(rs.getString("funcionario").trim())))+"') returning id");
						}
						
						stm.close();
						rs2.close();
						cn.fechar();
						
						retorno = true;
					}
					else
					{
						// No company connection or no seller code on the device row: reported as
						// failure, so callers show the connection error.
						retorno = false;
					}
				}
				else
				{
					retorno = true;
				}
			}
			else
			{
				// No device row for this hardware address: the check itself succeeded, and
				// registrado 3 asks callers to create one.
				retorno = true;
				registrado = 3;
			}
			
			rs.close();
			stmAtivar.close();
		}
		catch (final Exception erro)
		{
			
			// Errors are logged through gravarErros and shown as a toast on the handler.
			retorno = false;
			
			handler.post(new Runnable()
				{
					public void run()
					{
						gravarErros("Erro verificar ativacao: "+erro.toString());
						Toast.makeText(Principal.this, "erro verificar ativacao: "+erro.toString(), Toast.LENGTH_LONG).show();
					}
				});
		}
		
		// On success, the activation button text reflects whether a new licence code must be
		// requested (registrado 3) or an existing one checked.
		if(retorno)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					if(registrado == 3)
					{
						ativarAparelho.btRegistrar.setText("Adquirir código de licença");
					}
					else
					{
						ativarAparelho.btRegistrar.setText("Verificar licença");
					}
					
					ativarAparelho.setInfo(info);
				}
			});
			
			// The fields gathered above are persisted so the next offline start can use them
			// through configSmart.
			if(registrado != 3)
			{
				CriarConta.alterarConta(this, idAparelho, idUsuario, senhaUsuario, chaveUsuario, nomeUsuario, String.valueOf(registrado));				
				CriarConta.addCampo(this, "contSaldo", contSaldo);
				CriarConta.addCampo(this, "contLimite", contLimite);
				CriarConta.addCampo(this, "clientesRestrito", clientesRestrito);
				CriarConta.addCampo(this, "alterarPreco", alterarPreco);
				CriarConta.addCampo(this, "logoMarca", logoMarca);
				CriarConta.addCampo(this, "host", hostUsuario);
				CriarConta.addCampo(this, "porta", portaUsuario);
				CriarConta.addCampo(this, "banco", bancoUsuario);
				CriarConta.addCampo(this, "user", userUsuario);
				CriarConta.addCampo(this, "pass", passUsuario);
			}
			else
			{
				// With no server row, the stored account is cleared so no stale licence remains.
				CriarConta.alterarConta(this, "", "", "", "", "", "0");
				
				CriarConta.addCampo(this, "contSaldo", "");
				CriarConta.addCampo(this, "contLimite", "");
				CriarConta.addCampo(this, "clientesRestrito", "");
				CriarConta.addCampo(this, "alterarPreco", "");
				CriarConta.addCampo(this, "logoMarca", "");
				CriarConta.addCampo(this, "host", "");
				CriarConta.addCampo(this, "porta", "");
				CriarConta.addCampo(this, "banco", "");
				CriarConta.addCampo(this, "user", "");
				CriarConta.addCampo(this, "pass", "");
			}
		}
				
		return retorno;
	}	
	
	
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal; for example, O'Neil
	 * becomes O''Neil. Null is returned as null.
	 */
	private static String textoSql(String valor)
	{
		return valor == null ? null : valor.replace("'", "''");
	}
	
	
	/**
	 * Reads this device's sync state from the company server. It refreshes the permissions, stores
	 * them, computes sincronizacao from the last sync and the last data update, and keeps the
	 * per-table timestamps. Then it either shows a no-registration warning or posts the next step,
	 * which is the login screen or the first-import prompt.
	 */
	public void verificarUpdate(){	
		
		// Cleared so that it stays empty when no server row is found; the branch below relies on
		// that.
		dataSinc = "";
		
		if (verificaConexao("empresa")){
			
			try{
				Statement stm = cn.conexao.createStatement();
				// idAparelho is placed unquoted in the query, so an empty id makes the query fail
				// and lands in the catch.
				ResultSet rs = stm.executeQuery("SELECT aparelhos.*, to_char(ultima_sinc,'DD/MM/YYYY HH:MI:SS') as ultima_sinc_format FROM aparelhos WHERE id = "+idAparelho);
				
				if (rs.next()){
					contSaldo = rs.getString("contsaldo");
					contLimite = rs.getString("contlimite");
					clientesRestrito = rs.getString("clientesrestrito");
					alterarPreco = rs.getString("alterarpreco");
					
					// Permissions are persisted with the account so configSmart can restore them
					// on an offline start.
					CriarConta.addCampo(this, "contSaldo", rs.getString("contsaldo"));
					CriarConta.addCampo(this, "contLimite", rs.getString("contlimite"));
					CriarConta.addCampo(this, "clientesRestrito", rs.getString("clientesrestrito"));
					CriarConta.addCampo(this, "alterarPreco", rs.getString("alterarpreco"));
										
					Date ultimaSinc = null, dataUpdate = null;					
					if(rs.getTimestamp("ultima_sinc") != null){
						ultimaSinc = new Date(rs.getTimestamp("ultima_sinc").getTime());
					}
					if(rs.getTimestamp("update_dados") != null){
						dataUpdate = new Date(rs.getTimestamp("update_dados").getTime());
					}
					if(ultimaSinc != null){
						// Date.compareTo gives -1 when the last sync came before the last data
						// update, which means updates are pending; it gives 0 or 1 when the data
						// is current.
						sincronizacao = ultimaSinc.compareTo(dataUpdate);
					}
										
					dataSinc = rs.getString("ultima_sinc");
					dataUpdates.put("updateClientes", rs.getString("sinc_clientes"));
					dataUpdates.put("updateFuncionarios", rs.getString("sinc_funcionarios"));
					dataUpdates.put("updatePagamentos", rs.getString("sinc_pagamentos"));
					dataUpdates.put("updateProdutos", rs.getString("sinc_produtos"));
				}
				
				// Reached with an empty dataSinc when no device row was found or ultima_sinc is
				// null; with no pending update either, only an empty device id gets a warning.
				if(dataSinc.equals("") && !ImportarDados.checkPendenciaUpdate())
				{
					if(idAparelho.equals(""))
					{
						handler.post(new Runnable()
							{
								public void run()
								{
									alertaProcessando.hide();	
									alertaOpcoes.abrirAlerta("SEM CONEXÃO COM A INTERNET\nNÃO É POSSIVEL REGISTRAR SEU APARELHO");
								}
							});
					}
					else
					{
						handler.post(new Runnable()
							{
								public void run()
								{
								}
							});
					}
				}
				else
				{
					corStatus = Color.BLACK;
					switch(sincronizacao) {
						// Only -1 sets the highlight colour and starts the sync button's blinking
						// animation.
						case -1:
							status = "Existem atualizações disponíveis";
							corStatus = Color.WHITE;
							
							alertSinc.start();
							break;
						
						case 0:
							status = "Banco de dados atualizado";
							break;
						
						case 1:
							status = "Banco de dados atualizado";								
							break;
						
						default:
							break;
					}				
					
					// The next step is decided on the handler: with no user yet the validation
					// screen opens, otherwise the first-import prompt may appear.
					handler.post(new Runnable(){
						public void run(){
							if(!idAparelho.equals(""))
							{
								if(idUsuario.equalsIgnoreCase(""))
								{
									login.limparTela();
									abreTela(janelaLogin, "setTela2", ativarAparelho, "VALIDAR LICENÇA");
									alertaProcessando.hide();
								}
								else
								{
									alertaAtualizar();
								}
							}
						}
					});				
				}
			}catch (Exception e){
				// Query failures offer a retry message, and the progress alert is hidden in that
				// case as well.
				handler.post(new Runnable()
					{
						public void run()
						{
							alertaProcessando.hide();	
							alertaOpcoes.abrirAlerta("NÃO POSSÍVEL REGISTRAR O APARELHO\nTENTAR NOVAMENTE?");
						}
					});
			}
			
			// The alert is hidden after every path that reached the company server; when the
			// connection check fails, nothing is posted here.
			handler.post(new Runnable()
				{
					public void run()
					{
						alertaProcessando.hide();	
					}
				});
		}
	}
	
	/**
	 * Writes the code into config.ini only when the file does not exist yet; an existing file is
	 * left as it is, and the method still returns true.
	 */
	public boolean gravarCodSmart(String codigo){		
		boolean gravado = false;	
		
		try{	
		
			File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/br.com.quarerex.app/config.ini");
			if(!myFile.exists()){
				myFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(myFile);								
				fos.write(codigo.getBytes());
			}
			
			gravado = true;
			
		}catch(Exception e){}
		
		return gravado;
	}
	
	
	/**
	 * Forwards to ImportarDados with this activity; the flags choose whether clients and orders
	 * are imported.
	 */
	public boolean importar(boolean clientes, boolean pedidos){
		
		return importarDados.importar(this, clientes, pedidos);		
	}
	
	
	/**
	 * Returns whatever ExportarClientes reports for that client.
	 */
	public boolean exportar(String cliente)
	{
		return exportarClientes.exportar(cliente);
	}
	
	
	/**
	 * Returns whatever ExportarPedidos reports for that order key.
	 */
	public boolean enviarPedido(String chavePedido)
	{
		return exportarPedidos.enviarPedido(chavePedido);
	}
	
	
	/**
	 * Uses setTela instead of setTela2, so the window class must expose a public setTela(View) for
	 * abreTela's reflection lookup.
	 */
	public void chamaSincronizar()
	{
		abreTela(janelaSincronizar, "setTela", telaSincronizar, "SINCRONIZAÇÃO");		
	}
	
	
	/**
	 * Blocks the calling thread for 100 ms; in this class it is called only from configSmart on
	 * the worker thread.
	 */
	public void intervalo(){
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only Wi-Fi or mobile networks count, and the result is true only when the server connection
	 * reports sucesso. padrao tries cnAtivar.conectar and any other value tries cn.conectar2, so
	 * no network, or another network type, returns false.
	 */
	public boolean verificaConexao(String param){
		
		boolean conectado = false;
		final ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connectivity != null)
		{
			NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        	
			if (netInfo != null)
			{
				int netType = netInfo.getType();
             	
				if(netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_MOBILE)
				{
					if(netInfo.isConnected())
					{
						String resp = "";
						
						
						if(param.equalsIgnoreCase("padrao"))
						{
							resp = cnAtivar.conectar();
						}
						else
						{
							resp = cn.conectar2();
						}
						
			            // The connect methods report through text, so success is detected by the
			            // word sucesso appearing anywhere in the reply.
			            if(resp.contains("sucesso"))
			            {
			            	conectado = true;
						}
					}                   	
					else
					{
						// This branch is reached only when isConnected is false, so it always sets
						// false.
						conectado = netInfo.isConnected();
					}
				}
			}
		}
		
		return conectado;
	}
		
	
	/**
	 * Static, so background code in other classes can update the progress text; the change is
	 * posted through the handler.
	 */
	public static void abreAlerta(final String msg)
	{		
		handler.post(new Runnable()
			{
				public void run()
				{							
					alertaProcessando.addMensagem(msg);
				}
			});
	}
	
	/**
	 * Login window callback: closing it without an active licence ends the app, while an active
	 * licence leaves the app running.
	 */
	public void funcaoFecharTela(Object tela, String param)
	{
		if(registrado != 1)
		{
			this.fecharApp();
		}
	}
	
	/**
	 * Hides the soft keyboard for the view's window; any failure, such as a null view, is silently
	 * ignored.
	 */
	public void fecharTeclado(View view)
 	{
 		try
 		{
	 		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	    catch(Exception e)
	    {
	    	
	    }
 	}
 	
 	
 	/**
 	 * Offered only while the versao row's iniciado flag is 0. Confirming starts chamaImportar and
 	 * cancelling closes the app, so the app cannot be used before the first import.
 	 */
 	public void alertaAtualizar()
 	{
 		if(iniciado == 0)
 		{
			alertaOpcoes.addFuncaoCancel(this, "fecharApp");
			alertaOpcoes.addFuncao(this, "chamaImportar");
			alertaOpcoes.abrirAlerta("REALIZAR PRIMEIRA IMPORTAÇÃO PARA LIBERAR O SISTEMA?");
		}
 	}
 	
 	
 	/**
 	 * Imports clients and orders on a new thread and posts the outcome. Only success clears
 	 * novoBanco, so a failed import keeps the new-database state for the next attempt.
 	 */
 	public void chamaImportar()
 	{
 		Thread threadImportar = new Thread(new Runnable()
			{
				public void run()
				{
					if(importar(true, true))
					{
						handler.post(new Runnable()
							{
								public void run()
								{
									alertaProcessandoSinc.hide();
									alertaMsg.abrirAlerta("SINCRONIZAÇÃO CONCLUÍDA COM SUCESSO");
									novoBanco = false;
								}
							});
					}
					else
					{
						handler.post(new Runnable()
							{
								public void run()
								{
									alertaProcessandoSinc.hide();
									alertaMsg.abrirAlerta("ERRO NA SINCRONIZAÇÃO\nTENTE NOVAMENTE");
								}
							});
					}
				}
			});
			
		threadImportar.start();
 	}
 	
 	
 	/**
 	 * Returns the hardware address of the interface named wlan0 as colon-separated upper-case hex,
 	 * an empty string when that interface reports no address, and the constant below when there is
 	 * no wlan0 or an error occurs. verificarAtivacao and criarAparelho use the result as the
 	 * device key on the server.
 	 */
 	public static String getMacAddr() {
	    try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface nif : all) {
	        	if (nif.getName().equalsIgnoreCase("wlan0")){
		            byte[] macBytes = nif.getHardwareAddress();
		            if (macBytes == null) {
		            	return "";
		            }
	
		            StringBuilder res1 = new StringBuilder();
		            for (byte b : macBytes) {
		                // Each byte becomes two hex digits and a colon; a negative byte prints as
		                // its unsigned value. For example, the bytes 0x0A and -1 give 0A:FF:
		                // before the trailing colon is removed.
		                res1.append(String.format("%02X:", b));
		            }
	
		            if (res1.length() > 0) {
		                res1.deleteCharAt(res1.length() - 1);
		            }
		            return res1.toString();
	        	}
	        }
	
	    } catch (Exception e) {
	    }
	    // Every device without a readable wlan0 returns this same string, so all such devices
	    // share one key on the server.
	    return "02:00:00:00:00:00";
	}
	
	
	/**
	 * Returns the whole error log with a newline after each line, or an empty string when the file
	 * is missing or cannot be read.
	 */
	public static String lerErros()
	{
		String conteudo = "";
		
		try
		{
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/br.com.quarerex.app/erros.txt");
			
			if(file.exists())
			{
				BufferedReader rd = new BufferedReader(new FileReader(file));
				while(true)
				{
					String linha = rd.readLine();					
					if( linha == null )
					{
						break;
					}
					else
					{
						conteudo += linha + "\n";
					}
				}
				rd.close();
			}	
		}
		catch(Exception e)
		{				
			conteudo = "";
		}
		
		return conteudo;
	}

	
	/**
	 * Shared between gravarErros and its upload thread, holding the full log text to be sent and
	 * written.
	 */
	public static String msgErro = "";
	public static String sqlErro = "";
	/**
	 * Prepends a timestamped entry to the existing log, then on a new thread tries to upload the
	 * whole log to the erros table and rewrites the local file. The returned true only means the
	 * thread was started, not that anything was saved.
	 */
	public static boolean gravarErros(String error)
	{
		boolean gravado = false;
		
		try
		{
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/br.com.quarerex.app");
			if(!file.exists())
			{ 
				file.mkdirs(); 
			}
			
			// The newest entry comes first, followed by everything already in the file, so the
			// file grows until an upload succeeds.
			msgErro = Relogio.DATA_HORA()+"\n"+error+"\n\n"+lerErros();
			
			Thread threadGerarErro = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{		
						String resp = cnAtivar.conectar();
						sqlErro = "";
						
						if(resp.contains("sucesso"))
						{
							Statement stm = cnAtivar.conexao.createStatement();
							// The session time zone is set before the insert, so NOW() is recorded
							// in that zone.
							stm.executeQuery("SELECT set_config('TimeZone','America/Fortaleza',false)");						
							sqlErro = "INSERT INTO erros (data, aparelho, erro) VALUES (NOW(), "+idAparelho+", '"+msgErro.replace("'", "''")+"')";
							stm.executeUpdate(sqlErro);
							// After a successful upload, msgErro is cleared, so the file write
							// below empties the log instead of keeping entries already sent.
							msgErro = "";					
							stm.close();
							cnAtivar.fechar();
						}					
					
						File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/br.com.quarerex.app/erros.txt");
						if(!myFile.exists())
						{
							myFile.createNewFile();
						}
						// FileOutputStream without append overwrites the file, which is why the
						// new text must already include the old log.
						FileOutputStream fos = new FileOutputStream(myFile);
						fos.write(msgErro.getBytes());
						fos.close();
					}
					catch(final Exception ee)
					{	
						// If the upload throws, the full log is still written locally so the entry
						// is kept.
						try
						{
							File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/br.com.quarerex.app/erros.txt");
							if(!myFile.exists())
							{
								myFile.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(myFile);
							fos.write(msgErro.getBytes());
							fos.close();
						}
						catch(Exception e)
						{						
						}						
					}
				}
			});
			
			threadGerarErro.start();
			
			gravado = true;
		}
		catch(Exception eg)
		{
		
		}
		
		return gravado;
	}
 	
 	
 	/**
 	 * Generates the PDF for one order on a new thread, through PdfImagemTable with the font
 	 * provider below.
 	 */
 	public void gerarPdf(String chavePedido)
	{
		PdfImagemTable pdf = new PdfImagemTable(this);
		pdf.chavePedido = chavePedido;
		pdf.data = "";
		
		// The provider swaps every font the PDF asks for for a system font, so text renders with
		// Identity-H encoding.
		pdf.fontProvider = new MyFont();
		Thread threadPdf = new Thread(pdf);
		threadPdf.start();
	}
	
	/**
	 * iText font provider that ignores the requested family and encoding and always returns the
	 * font registered under its alias.
	 */
	public class MyFont implements FontProvider {

	  private static final String FONT_ALIAS = "my_font";
	  private static final String FONT_PATH = "/system/fonts/DroidSans.ttf";

	  /**
	   * The system font file is registered under the alias as soon as the provider is built; if
	   * the file is missing, the font lookups that follow will not find it.
	   */
	  public MyFont() {
	    // registra a fonte
	    FontFactory.register(FONT_PATH, FONT_ALIAS);
	  }

	  /**
	   * Only size, style and colour are taken from the request; the font is always embedded with
	   * Identity-H encoding.
	   */
	  public Font getFont(String s, String s1, boolean b, float v, int i, BaseColor baseColor) {
	    // recupera instancia da fonte com o alias
	    return FontFactory.getFont(FONT_ALIAS, BaseFont.IDENTITY_H, true, v, i, baseColor);
	  }

	  public boolean isRegistered(String s) {
	    // informa que é foi carregado a fonte
	    return s.equals(FONT_ALIAS);
	  }
	}
	
	
	////////////////////////////////////////////LEITOR DE BARRAS//////////////////
	public void scanBar() {
        // Request code 0 routes the result to onActivityResult; if no activity handles the scan
        // action, nothing happens.
        try {
        	Intent intent = new Intent("junior.com.google.zxing.client.android.SCAN");
        	intent.putExtra("SCAN_FORMATS", "ITF,CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
        	startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException anfe) {
        }
	}
 
	/**
	 * Same request code as scanBar, so onActivityResult treats a QR result like any other scanned
	 * code.
	 */
	public void scanQR() {
        try {
            Intent intent = new Intent("junior.com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException anfe) {
   
        }
	}
 
	/**
	 * A successful scan with request code 0 opens an order screen through chamaTela and looks the
	 * scanned code up there; if three order screens are already open, the scan is dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				
				// equalsIgnoreCase lets PEDIDO match the Pedido branch of chamaTela.
				Object obj = chamaTela("PEDIDO");
				if(obj != null)
				{
					((TelaPedidos) obj).novo();
					((TelaPedidos) obj).chamaDetalhes(contents);
				}
			}
		}
	}
	////////////////////////////////////////////END LEITOR DE BARRAS//////////////
	
	//ELEMENTOS DE INTERFACE
	public TextView legenda_rodape, legBotaoRodape, usuarioLogado;
 	
 	/**
 	 * Shared listener set on the footer button in Inicio; it opens the open-screens list in its
 	 * window.
 	 */
 	View.OnClickListener click = new View.OnClickListener()
 		{
			public void onClick(View v)
			{
				if(v == botaoRodape)
				{					
					abreTela(janelaTelasAbertas, "setTela2", listaTelasAbertas, "TELAS ABERTAS");
				}
			}
		};
}
