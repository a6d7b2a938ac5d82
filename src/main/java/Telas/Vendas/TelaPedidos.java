/*
 * Shows, creates, edits and exports sales orders kept in a local SQLite database, as a tabbed
 * Android view with header, items and payment tabs. The tabs hold CabecalhoPedido, TelaItensVendas
 * and ListaParcelasPedido, and each gets a reference back to this view. Loading runs detalhes on a
 * worker thread: it copies one order's rows into staging fields and lists, then posts to the UI
 * thread through handler to fill the widgets and clear those fields. Saving goes from gravarPedido
 * through a credit-limit check to chamarSalvarPedido, which starts a GPS request with a 10-second
 * fallback; both end in salvarPedido, guarded by the chaveSalvando token. Edits of an existing
 * order go through atualizarPedido instead. Each order is stored as one orcament row per item, and
 * every row repeats the header and up to 24 installment columns under one shared chave_interna.
 */
package Telas.Vendas;

import Telas.Vendas.Pagamento.ListaParcelasPedido;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import utilitarios.FuncoesCliente;
import utilitarios.FuncoesPedidos;
import utilitarios.Moeda;
import utilitarios.Relogio;

/**
 * Most state is public because the child views and Principal's by-name callbacks work on it. The
 * String fields hold display-formatted values during a load, between the worker thread and the UI
 * post.
 */
public class TelaPedidos extends LinearLayout {

	public TelaPedidos parent;
	
	/**
	 * Fills the parent in both directions with weight 1. It is shared by the three tab contents
	 * and the inflated root.
	 */
	public LayoutParams Params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 1f);	
	
	public  Context context;
	/**
	 * Cursor of the last detalhes query. It is closed once every row has been read.
	 */
	public Cursor resultSet = null;
	/**
	 * Bound to the looper of the thread that builds the view, normally the UI thread, so work
	 * posted here from the worker threads may touch widgets.
	 */
	private Handler handler = new Handler();	
	
	
	/**
	 * Staging fields that detalhes fills on the worker thread and clears after the UI post has
	 * copied them. The id* fields get each record's codigo column and the cod* fields get its
	 * chave_interna, matching the id and cod fields of the header filters.
	 */
	public String dataPedido		= "";
	public String previsaoEntrega   = "";	 
	public String codCliente   		= ""; 
	public String nomeCliente  		= "";
	public String idCliente     	= ""; 
	public String codVendedor  	    = ""; 
	public String nomeVendedor  	= "";
	public String idVendedor 	    = ""; 	
	public String codPagamento 	    = ""; 
	public String nomePagamento 	= ""; 
	public String idPagamento 	    = ""; 
	
	/**
	 * Payment kind read from the order. "N" hides the payment tab and keeps the order out of the
	 * client's debt.
	 */
	public String receber      		= "";
	public String subtotal       	= "";
	public String desconto       	= "";
	public String acrescimo      	= "";
	public String total       		= "";

	public String parcela      		= "";
	public String parcelaData      	= "";
	public String parcelaValor      = "";
	public String parcelaChave      = "";
	
	
	public String observacao       = "";
	/**
	 * Set to "0" by novo and read from the order on load. "1" makes the loaded order read-only and
	 * switches the item rows to the simple layout.
	 */
	public String status_exportar  = "0";
		
	/**
	 * Key of the order on screen, also written to its orcamento column. An empty key means nothing
	 * is saved yet: the PDF button stays hidden and atualizarPedido does nothing.
	 */
	public String chavePedido 			 = "";
	/**
	 * Token for the current save attempt. salvarPedido runs only when its argument equals this
	 * value and replaces it at once, so the GPS callback and the 10-second fallback together save
	 * at most once.
	 */
	public String chaveSalvando 		 = "";
	/**
	 * Export result, updated step by step on the export thread. The client and order keys below
	 * are copied before that thread starts.
	 */
	public boolean retornoExport 		 = false;
	public String clienteExport 	     = "";
	public String pedidoExport 		     = "";
	
	/**
	 * Key of the rows in orcament_temporario for the order being built. novo sets it and
	 * limparTemporario deletes its rows.
	 */
	public 	String chavePedidoTemporario = "";
	/**
	 * True only when the loaded order came from orcament_temporario. gravarPedido then inserts it
	 * as a new order instead of updating it.
	 */
	public 	boolean pedidoTemporario     = false;
	
	public LinearLayout conteudo;		
	public TabHost tabHost;
	public LinearLayout camadaCabecalho;
	public LinearLayout camadaItens;
	public LinearLayout camadaPagamento;
	public CabecalhoPedido cabecalhoPedido;
	public TelaItensVendas telaItensVendas;
	public ListaParcelasPedido listaParcelasPedido;
	public LinearLayout botao_novo_prod;
	public LinearLayout botao_nova_parcela;
	public FrameLayout layout_add_parcela;
	public LinearLayout botao_novo_pdf;
	
	public TextView valorTotal;	
	public TextView somaParcelas;
		
	/**
	 * Filled on the loading thread and handed to the list views inside the UI post.
	 */
	public ArrayList<HashMap<String, String>> consultaParcelas = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> consultaItens = new ArrayList<HashMap<String, String>>();
	
	private DecimalFormat decimal = new DecimalFormat("0.00"); 
	/**
	 * Three-decimal format used by formatarValor for quantities and item discounts.
	 */
	private DecimalFormat decimal3 = new DecimalFormat("0.000"); 
	
	/**
	 * SQL fragments rebuilt on each save or update. sql holds the statement in progress, so the
	 * error handler in salvarPedido can log the one that failed.
	 */
	private String camposExtras		= "";
	private String valoresExtras	= "";
	private String alterarExtras	= "";
	private String tipoReceber		= "";
	private String controlReceber	= "";
	/**
	 * Total stored before an update. atualizarPedido uses it, with controlReceber, to shift the
	 * client's debt by the difference.
	 */
	private Double controlTotal		= 0.00;
	private String sql				= "";
	
	public FrameLayout layout_add_prod;
	public FrameLayout layout_add_pdf;
	public ImageView img_add_pdf;

	/**
	 * Each constructor keeps the context and builds the whole screen at once through Inicio.
	 */
	public TelaPedidos(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}

	public TelaPedidos(Context context, AttributeSet atributos, int estilo) {
		super(context, atributos, estilo);
		this.context = context;
		Inicio();
	}

	public TelaPedidos(Context context, AttributeSet atributos) {
		super(context, atributos);
		this.context  = context;
		Inicio();
	}
		
	
	/**
	 * Inflates the tab layout, creates the three content views, and wires the floating add buttons
	 * to those views' listeners. Nothing is loaded here; callers use novo, chamaDetalhes or
	 * chamaDetalhesTemporario.
	 */
	public void Inicio(){
		View view = LayoutInflater.from(context).inflate(R.layout.tela_pedidos, null); 
		
		layout_add_prod = (FrameLayout) view.findViewById(R.id.layout_add_prod);
		valorTotal = (TextView) view.findViewById(R.id.valorTotal);
		
		layout_add_parcela = (FrameLayout) view.findViewById(R.id.layout_add_parcela);
		somaParcelas = (TextView) view.findViewById(R.id.somaParcelas);
		
		layout_add_pdf = (FrameLayout) view.findViewById(R.id.layout_add_pdf);
		img_add_pdf = (ImageView) view.findViewById(R.id.img_add_pdf);		
		
		// Needs img_add_pdf, which is why it runs after the lookups above. It tints that icon with
		// the given color.
		setColor(0xff47a5ae);
				
		tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		// A TabHost found with findViewById must have setup() called before tabs can be added.
		tabHost.setup();
		tabHost.setOnTabChangedListener(clickTabHost);		
		 
		 // The tags "Cabeçalho", "Itens Pedido" and "Pagamento" are what clickTabHost compares
		 // against. A renamed tag must be renamed there too.
		 setNewTab(getContext(), tabHost, "Cabeçalho", "CABEÇALHO", android.R.drawable.star_on, R.id.tabCabecalho);
		 setNewTab(getContext(), tabHost, "Itens Pedido", "ÍTENS", android.R.drawable.star_on, R.id.tabItens);
		 setNewTab(getContext(), tabHost, "Pagamento", "PAGAMENTO", android.R.drawable.star_on, R.id.tabPagamento);
		 
		 // The payment tab, at index 2, stays hidden until a loaded order has receber other than
		 // "N".
		 tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
		 
		 camadaCabecalho = (LinearLayout) view.findViewById(R.id.tabCabecalho);
		 camadaItens = (LinearLayout) view.findViewById(R.id.tabItens);		
		 camadaPagamento = (LinearLayout) view.findViewById(R.id.tabPagamento);	
	
		 // Each child view is given this view as its parent, so it can reach the shared order
		 // state.
		 telaItensVendas = new TelaItensVendas(context); 	
		 telaItensVendas.parent          = this;
		 camadaItens.addView(telaItensVendas,Params);		 
		 		 
		 cabecalhoPedido = new CabecalhoPedido(context, this);
		 cabecalhoPedido.parent = this;
		 camadaCabecalho.addView(cabecalhoPedido,Params);
		 
		 listaParcelasPedido = new ListaParcelasPedido(context);
		 listaParcelasPedido.addParent(this);
		 camadaPagamento.addView(listaParcelasPedido,Params);
		 
		 botao_novo_prod = (LinearLayout) view.findViewById(R.id.botao_novo_prod);
		 // The add-product and add-installment buttons live in this layout, but their clicks are
		 // handled by the listeners of the items view and the installments list.
		 botao_novo_prod.setOnClickListener(telaItensVendas.click);
		 
		 botao_nova_parcela = (LinearLayout) view.findViewById(R.id.botao_nova_parcela);
		 botao_nova_parcela.setOnClickListener(listaParcelasPedido.click);
 
		 botao_novo_pdf = (LinearLayout) view.findViewById(R.id.botao_novo_pdf);
		 botao_novo_pdf.setOnClickListener(click);
		 			
		// The layout was inflated with a null root, so it is attached here as a single child with
		// Params.
		addView(view, Params);
	}	
	
	/**
	 * Handles only the PDF button. It asks Principal to build a PDF of the order in chavePedido,
	 * so the context must be a Principal.
	 */
	View.OnClickListener click = new OnClickListener() {

		public void onClick(View v) {
			if( v == botao_novo_pdf ){
				((Principal) context).gerarPdf(chavePedido);				
			}
		}
	};
	
	/**
	 * Shows only the floating button that fits the selected tab. On the header tab, the PDF button
	 * shows only when an order key is set.
	 */
	TabHost.OnTabChangeListener clickTabHost = new TabHost.OnTabChangeListener() {

		public void onTabChanged(String tabId) {
			if (tabId.equalsIgnoreCase("Cabeçalho")) {
				
				if(chavePedido.equals("")){
					layout_add_pdf.setVisibility(View.GONE);	
				} else{
					layout_add_pdf.setVisibility(View.VISIBLE);
				}
				
				layout_add_prod.setVisibility(View.GONE);
				layout_add_parcela.setVisibility(View.GONE);
				
			} else if (tabId.equalsIgnoreCase("Itens Pedido")) { 
				layout_add_pdf.setVisibility(View.GONE);
				
				layout_add_prod.setVisibility(View.VISIBLE);
				layout_add_parcela.setVisibility(View.GONE);															
			
			} else if(tabId.equalsIgnoreCase("Pagamento")){
				layout_add_pdf.setVisibility(View.GONE);
				
				layout_add_prod.setVisibility(View.GONE);
				layout_add_parcela.setVisibility(View.VISIBLE);

			}
		}

	};	
	
	
	/**
	 * Builds a tab whose content is an existing child of the inflated layout, found by contentID.
	 */
	private void setNewTab(Context context, TabHost tabHost, String tag, String title, int icon_id, int contentID) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		
		tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, icon_id));
		tabSpec.setContent(contentID);
				
		tabHost.addTab(tabSpec);		
	}
	
	/**
	 * Inflates the indicator layout and sets its title to a black, single-line label.
	 */
	private View getTabIndicator(Context context, String title, int icon_id){
		View view = LayoutInflater.from(context).inflate(R.layout.supernet_tab_indicator_holo, null);
		
		TextView tv = (TextView) view.findViewById(R.id.title);
		
		tv.setTextColor(Color.BLACK);
		tv.setSingleLine(true);
		tv.setText(title);
	
			
		return view;
	}
	
	/**
	 * Clears the screen first, so nothing is left over from a previous order. It then shows a busy
	 * alert and loads the order from orcament off the UI thread.
	 */
	public void chamaDetalhes( final String codigo ){
		novo();
	
		Principal.alertaProcessandoPedido.abrirAlerta("ABRINDO PEDIDO...");
		new Thread(new Runnable() {
			public void run() {			
				detalhes(codigo, "orcament");
			}
		}).start();																		
	}

	/**
	 * Same as chamaDetalhes, but reads from orcament_temporario, which makes detalhes set
	 * pedidoTemporario.
	 */
	public void chamaDetalhesTemporario( final String codigo ){
		novo();
	
		Principal.alertaProcessandoPedido.abrirAlerta("ABRINDO PEDIDO TEMPORÁRIO...");
		new Thread(new Runnable() {
			public void run() {			
				detalhes(codigo, "orcament_temporario");
			}
		}).start();																		
	}
	
	/**
	 * Runs on a worker thread. It reads every row of one order and keeps header and installment
	 * data from the first row only. Each row also becomes an item. All widget changes are posted
	 * through handler.
	 */
	public void detalhes(final String codigo, final String tabela){
		receber = "";
		consultaParcelas.clear(); 
		consultaItens.clear();
		boolean cab = false;
		
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		try {
			/* DADOS GERAIS */
			resultSet = Principal.bancoDados.listar("SELECT P.*, P.chave_interna, strftime('%d/%m/%Y %H:%M:%S', P.data) as data, strftime('%d/%m/%Y', P.previsao_entrega) as previsao_entrega, PROD.nome, C.chave_interna as chavecliente, C.nome as nomecliente, C.codigo as codcliente, F.chave_interna as chavevendedor, F.nome as nomevendedor, F.codigo as codvendedor, FP.chave_interna as chavepagamento, FP.nome as nomepagamento, FP.codigo as codpagamento "
					+ "FROM "+tabela+" as P " +
					 " LEFT JOIN clientes as C ON C.chave_interna = P.cliente_chave" +
					 " LEFT JOIN vendedor as F ON F.chave_interna = P.vendedor_chave" +
					 " LEFT JOIN formaved as FP ON FP.chave_interna = P.pagamento_chave" +
					 " LEFT JOIN produtos as PROD ON PROD.chave_interna = P.produto_chave" +
					" WHERE P.chave_interna = '"+codigo+"' and vendedor = '"+Principal.idUsuario+"' ORDER BY P.sr_recno ASC");
			
			if(resultSet != null){
			if(resultSet.moveToFirst()){
				do {
					// The header columns repeat on every item row, so the cab flag makes sure they
					// are read only once.
					if( !cab ){
						status_exportar = resultSet.getString(resultSet.getColumnIndex("status_exportar"));	
											
						// Exported orders (status "1") show items in the simple row layout. The
						// list view belongs to the UI thread, so the change is posted.
						if (resultSet.getString(resultSet.getColumnIndex("status_exportar")).equals("1")) {
							handler.post(new Runnable() {
								public void run() {
									telaItensVendas.listaView.addLayoutRow(R.layout.item_venda_simples);
								}
							});
						} else {
							handler.post(new Runnable() {
								public void run() {
									telaItensVendas.listaView.addLayoutRow(R.layout.item_venda);
								}
							});
						}
						
						chavePedido = resultSet.getString(resultSet.getColumnIndex("chave_interna"));
						dataPedido = resultSet.getString(resultSet.getColumnIndex("data"));
						previsaoEntrega = resultSet.getString(resultSet.getColumnIndex("previsao_entrega"));
						observacao = resultSet.getString(resultSet.getColumnIndex("obs"));							
						
						idCliente = resultSet.getString(resultSet.getColumnIndex("codcliente"));
						codCliente = resultSet.getString(resultSet.getColumnIndex("chavecliente"));
						nomeCliente = resultSet.getString(resultSet.getColumnIndex("nomecliente"));
						
						idVendedor = resultSet.getString(resultSet.getColumnIndex("codvendedor"));
						codVendedor = resultSet.getString(resultSet.getColumnIndex("chavevendedor"));
						nomeVendedor = resultSet.getString(resultSet.getColumnIndex("nomevendedor"));		
						
						// The payment id comes from the order's own formavend column. The client
						// and seller ids come from the joined tables.
						idPagamento = resultSet.getString(resultSet.getColumnIndex("formavend"));
						codPagamento = resultSet.getString(resultSet.getColumnIndex("chavepagamento"));
						nomePagamento = resultSet.getString(resultSet.getColumnIndex("nomepagamento"));						
						receber = resultSet.getString(resultSet.getColumnIndex("receber"));
						
						subtotal = Moeda.mascaraDinheiro( resultSet.getDouble(resultSet.getColumnIndex("subtotal")), Moeda.DINHEIRO_REAL);
						desconto = Moeda.mascaraDinheiro( resultSet.getDouble(resultSet.getColumnIndex("desconto")), Moeda.DINHEIRO_REAL);
						acrescimo =  Moeda.mascaraDinheiro( resultSet.getDouble(resultSet.getColumnIndex("despesas")), Moeda.DINHEIRO_REAL); 
						total = Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("total")), Moeda.DINHEIRO_REAL);
						
						// Reads up to 24 installments from dtparcNN/vlparcNN columns named with
						// Relogio.formato. It stops at the first null date, so only a run starting
						// at installment 1 is kept. Dates are stored as YYYY-MM-DD and shown as
						// DD/MM/YYYY.
						for(int i = 1; i <= 24 ;  i++ ){
							String cData = "dtparc" + Relogio.formato.format(i);
							String cValor = "vlparc" + Relogio.formato.format(i);
							
							if( resultSet.getString(resultSet.getColumnIndex(cData)) != null ){
								String[] dts = resultSet.getString(resultSet.getColumnIndex(cData)).split("-");
								
								HashMap<String, String> dados = new HashMap<String, String>();
								dados.put("parcela", String.valueOf( i ));							
								dados.put("data", dts[2]+"/"+dts[1]+"/"+dts[0] );
								dados.put("valor", Moeda.mascaraDinheiro( resultSet.getDouble(resultSet.getColumnIndex(cValor)), Moeda.DINHEIRO_REAL));
								// Every installment is tagged with the order key and the order's
								// export status.
								dados.put("chave_interna", resultSet.getString(resultSet.getColumnIndex("chave_interna")) );
								dados.put("status_exportar", status_exportar);
								dados.put("status", "ok");
								
								consultaParcelas.add( dados );
							} else{
								break;
							}
						}
						
						cab = true;	
						if( tabela.equals("orcament_temporario")){
							pedidoTemporario = true;							
						} else{
							pedidoTemporario = false;
						}
					}
					
					/* DADOS DOS ITEM */					 					
					HashMap<String, String> dados = new HashMap<String, String>();
					dados.put("cod", resultSet.getString(resultSet.getColumnIndex("produto_chave")));							
					dados.put("nome", resultSet.getString(resultSet.getColumnIndex("nome")).toUpperCase());
					dados.put("valor", Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("preco")), Moeda.DINHEIRO_REAL) );
					// Discount and quantity are shown with three decimals and a decimal comma,
					// through formatarValor.
					dados.put("desconto", formatarValor(resultSet.getString(resultSet.getColumnIndex("descprod"))));
					dados.put("quantidade", formatarValor( resultSet.getString(resultSet.getColumnIndex("qtde")) ) );
											
					// Price less a percentage discount, times quantity. For example, preco 10.00,
					// descprod 5 and qtde 3 give (10.00 − 0.50) × 3 = 28.50.
					double totalItem = calcularDesconto( resultSet.getDouble(resultSet.getColumnIndex("preco")), resultSet.getDouble(resultSet.getColumnIndex("descprod")) ) * resultSet.getDouble(resultSet.getColumnIndex("qtde")) ;
					dados.put("total", Moeda.mascaraDinheiro( totalItem, Moeda.DINHEIRO_REAL));
					dados.put("chave_interna", resultSet.getString(resultSet.getColumnIndex("chave_item")));
					dados.put("id", resultSet.getString(resultSet.getColumnIndex("produto")));
					dados.put("status_exportar", status_exportar);
					dados.put("status", "ok");
					
					consultaItens.add( dados );						
					
				} while (resultSet.moveToNext());
				
			} else{
				// No row matched the key and the user filter. The order window is closed and a
				// not-found message shown.
				handler.post(new Runnable() {
					public void run() {
						((Principal) context).janelaPedido.hide();
						
						
						Principal.alertaMsg.abrirAlerta("PEDIDO NÃO ENCONTRADO");																																
					}
				});			
			}
			}
			
			// The database and cursor are closed here, on the worker thread, before the UI work
			// below is queued.
			Principal.bancoDados.fechar();
			resultSet.close();					
			
			// Copies the staged values into the header widgets, then clears the staging fields.
			// chavePedido and status_exportar are kept, because they describe the order now open.
			handler.post(new Runnable() {
				public void run() {
					if(!chavePedido.equals("")  && !tabela.equals("orcament_temporario")){
						layout_add_pdf.setVisibility(View.VISIBLE);
					} 
					
					cabecalhoPedido.data.setText(dataPedido);
					cabecalhoPedido.previsao.setText(previsaoEntrega);
					cabecalhoPedido.observacao.setText(observacao);
					
					cabecalhoPedido.filtroCliente.id.setText(idCliente);
					cabecalhoPedido.filtroCliente.cod.setText(codCliente);			
					cabecalhoPedido.filtroCliente.nome.setText(nomeCliente);			
					
					cabecalhoPedido.filtroVendedor.id.setText(idVendedor);
					cabecalhoPedido.filtroVendedor.cod.setText(codVendedor);			
					cabecalhoPedido.filtroVendedor.nome.setText(nomeVendedor);										
					
					cabecalhoPedido.filtroFormaPagamento.id.setText(idPagamento);
					cabecalhoPedido.filtroFormaPagamento.cod.setText(codPagamento);			
					cabecalhoPedido.filtroFormaPagamento.nome.setText(nomePagamento);
					cabecalhoPedido.filtroFormaPagamento.extra.setText( receber );
					
					cabecalhoPedido.subtotal.setText(subtotal);
					cabecalhoPedido.desconto.setText(desconto);
					cabecalhoPedido.acrescimo.setText(acrescimo);
					cabecalhoPedido.total.setText(total);
					
					// Only saved orders, not temporary ones, change the lock state. Status "1"
					// hides the close and sync buttons and disables client, payment and forecast
					// editing. Otherwise the close button becomes "ALTERAR PEDIDO".
					if(!tabela.equals("orcament_temporario")){
						if(status_exportar.equals("1")){
							cabecalhoPedido.btFechar.setVisibility(View.GONE);
							cabecalhoPedido.btSinc.setVisibility(View.GONE);
							
							cabecalhoPedido.filtroCliente.configBusca( false );
							cabecalhoPedido.filtroFormaPagamento.configBusca( false );
							cabecalhoPedido.previsao.setEnabled( false );
						} else{
							cabecalhoPedido.btFechar.setText("ALTERAR PEDIDO");
							cabecalhoPedido.btFechar.setVisibility(View.VISIBLE);
							cabecalhoPedido.btSinc.setVisibility(View.VISIBLE);
							
							cabecalhoPedido.filtroCliente.configBusca( true );
							cabecalhoPedido.filtroFormaPagamento.configBusca( true );
							cabecalhoPedido.previsao.setEnabled( true );
						}
					}										

					// Any receber other than "N" shows the payment tab. That includes the empty
					// value left when no row was found.
					if ( !receber.equals("N") ){
						tabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
					} else{
						tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
					}					
					
					// The lists are handed over first, then the totals are summed again from the
					// loaded rows.
					listaParcelasPedido.listaView.addList( consultaParcelas );
					listaParcelasPedido.somar();

					telaItensVendas.listaView.addList( consultaItens );								
					cabecalhoPedido.somar();
					
					idCliente = "";
					codCliente = "";
					nomeCliente = "";
					
					previsaoEntrega = "";
					observacao = "";
					
					idVendedor = "";
					codVendedor = "";
					nomeVendedor = "";
					
					idPagamento = "";
					codPagamento = "";
					nomePagamento = ""; 
					
					receber = "";
					subtotal = "";
					desconto = "";
					acrescimo = "";
					total = "";
					dataPedido = "";
					
					Principal.alertaProcessandoPedido.hide();					
				}
			});
			
		} catch (final Exception erro) {
			handler.post(new Runnable() {
				public void run() {
					Principal.alertaProcessandoPedido.hide();
					
					Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
				}
			});
			
		}
	}
	
	/**
	 * Recomputes both sums first, so the check uses fresh text. It goes on only when the header
	 * total text exactly equals the installment sum text, or the payment extra is "N". A saved,
	 * non-temporary order is then updated; anything else is inserted. Both paths check the
	 * client's credit limit.
	 */
	public void gravarPedido(){
		cabecalhoPedido.somar();
		listaParcelasPedido.somar();
		HashMap<String, Double> map = new HashMap<String, Double>();
				
		if( cabecalhoPedido.total.getText().toString().equals(somaParcelas.getText().toString()) || cabecalhoPedido.filtroFormaPagamento.extra.getText().equals("N")  ){ 
			
			if( !chavePedido.equals("") && !pedidoTemporario){ /* atualizar pedido*/		
				boolean passar = true;
				// Loads the stored total and receber of the order being edited. The limit check
				// below uses them.
				HashMap<String, String> pedidoGravado = FuncoesPedidos.getDados("SELECT * FROM orcament WHERE chave_interna = '"+ chavePedido +"'", "total", "receber");
				
				// Only orders that create debt (receber not "N") are checked. getSaldo gives
				// limite and saldo_devedor, and a missing or zero limite means no limit.
				if( !cabecalhoPedido.filtroFormaPagamento.extra.getText().toString().equals("N")){
					map = FuncoesCliente.getSaldo( cabecalhoPedido.filtroCliente.cod.getText().toString() );
					
					if( map.containsKey("limite") == true && map.get("limite") > 0 ){
						// When editing, only the change in total counts against the limit. For
						// example, stored total 1000.00 and screen "1.234,56" (parsed as 1234.56)
						// give 234.56, which is added to saldo_devedor. A stored order paid as "N"
						// carried no debt, so its whole new total counts.
						Double novoValor = Double.parseDouble(cabecalhoPedido.total.getText().toString().replace(".", "").replace(",", ".")) - ("N".equalsIgnoreCase(pedidoGravado.get("receber")) ? 0 : Double.parseDouble( pedidoGravado.get("total") ));
						Double saldo = map.get("saldo_devedor") + novoValor;
						
						if( saldo > map.get("limite")) 
							passar = false;						
					}										
				} 				
				
				// When blocked, the dialog shows the limit and the existing debt from map.
				if( passar ){
					atualizarPedido();
				} else{
					mensagemPedido( map );
				}							
				
			} else { // salvar pedido 
				
				// New order: the whole screen total is added to the client's current debt and
				// compared with the limit.
				boolean passar = true;					
					
				if( !cabecalhoPedido.filtroFormaPagamento.extra.getText().toString().equals("N")){
					map = FuncoesCliente.getSaldo( cabecalhoPedido.filtroCliente.cod.getText().toString() );
						
					if( map.containsKey("limite") == true && map.get("limite") > 0 ){
						// The total is parsed from Brazilian formatting: "1.234,56" becomes
						// "1234.56". The order goes through only when debt plus total is at most
						// limite.
						Double saldo = map.get("saldo_devedor") + Double.parseDouble(cabecalhoPedido.total.getText().toString().replace(".", "").replace(",", "."));
						if( saldo > map.get("limite")) 
							passar = false;
					}						
				} 
					
				// Principal.contLimite "S" lets new orders past the limit. The update path above
				// has no such override.
				if( Principal.contLimite.equalsIgnoreCase("S") ){
					passar = true;	
				}	
					
				if( passar ){
					chamarSalvarPedido();							
				} else{
					mensagemPedido( map );
				}							
			}
			
		} else {
			Principal.alertaMsg.abrirAlerta("VALOR RECEBIDO NÃO CORRESPONDE AO VALOR DO PEDIDO");
		}			 				
	}

	/**
	 * Adds an HTML-marked line for each of limite and saldo_devedor that map holds. With an empty
	 * map, only the base message is shown.
	 */
	public void mensagemPedido( HashMap<String, Double> map ){
		String comp = "";
		if( map.containsKey("limite") == true ){
			comp = comp + "<br><b>LIMITE CRÉDITO:  </b> "+ Moeda.mascaraDinheiro(  map.get("limite"), Moeda.DINHEIRO_REAL );
		}
		
		if( map.containsKey("saldo_devedor") == true ){
			comp = comp + "<br><b>DÉBITO EXISTENTE:</b> "+ Moeda.mascaraDinheiro(  map.get("saldo_devedor"), Moeda.DINHEIRO_REAL );
		}						
		
		Principal.alertaMsg.abrirAlerta("PAGAMENTO BLOQUEADO, VALOR LIMITE SERÁ ULTRAPASSADO" + comp);
	}
		
	/**
	 * Clears chavePedido, so salvarPedido gives the order a new number. It then checks in turn for
	 * seller, client, payment form and at least one item, and shows the first one missing.
	 */
	public void chamarSalvarPedido(){			
		chavePedido = "";
		
		if( cabecalhoPedido.filtroVendedor.cod.getText().equals("")){
			Principal.alertaMsg.abrirAlerta("VENDEDOR NÃO INFORMADO");
		} else if( cabecalhoPedido.filtroCliente.cod.getText().equals("") ){
			Principal.alertaMsg.abrirAlerta("CLIENTE NÃO INFORMADO");				
		} else if( cabecalhoPedido.filtroFormaPagamento.cod.getText().equals("") ){
			Principal.alertaMsg.abrirAlerta("FORMA DE PAGAMENTO NÃO INFORMADA");
		} else if( telaItensVendas.listaView.getTamanho() == 0 ){
			Principal.alertaMsg.abrirAlerta("NENHUM PRODUTO INSERIDO");
		} else{				
			
			// An empty discount or surcharge becomes "0,00", so the save has a number to bind.
			if( cabecalhoPedido.desconto.getText().toString().equals("") ){
				cabecalhoPedido.desconto.setText("0,00");
			}
			
			if( cabecalhoPedido.acrescimo.getText().toString().equals("") ){
				cabecalhoPedido.acrescimo.setText("0,00");
			}			
			
			// Only posts the busy alert to the UI thread.
			new Thread(new Runnable() {
				public void run() {			
					handler.post(new Runnable() {
						public void run() {
							Principal.alertaProcessandoPedido.abrirAlerta("VERIFICANDO LOCALIZAÇÃO...");
						}
					});										
				}
			}).start();							
							
			/*SALVAR PEDIDO*/
			
				if( cabecalhoPedido.somar() ){
					// A fresh token marks this save attempt. The GPS callback and the fallback
					// must both present it to salvarPedido.
					chaveSalvando = "01"+Relogio.MARCACAO_APARELHO();
					
					// Gives Principal's gps the token and a callback to salvarPedido by name, then
					// asks it for a location.
					new Thread(new Runnable() {
						public void run() {				
							((Principal) context).gps.chaveSalvando = chaveSalvando;
							((Principal) context).gps.addFuncaoRetorno(TelaPedidos.this, "salvarPedido");
							((Principal) context).gps.getLocal();						
						}
					}).start();														
										
					
					// Fallback: verificarGps waits 10 seconds, then calls salvarPedido with the
					// same token. Whichever call arrives first saves; the later one finds the
					// token changed and does nothing.
					new Thread(new Runnable() {
						public void run() {			
							handler.post(new Runnable() {
								public void run() {
									Principal.alertaProcessandoPedido.abrirAlerta("VERIFICANDO LOCALIZAÇÃO...");
								}
							});							
							
							verificarGps( chaveSalvando );
						}
					}).start();									
				} else {
					Principal.alertaMsg.abrirAlerta("ERRO AO SALVAR PEDIDO");
				}				
							
		}		
	}	
	
	/**
	 * Blocks its thread for 10 seconds, then calls salvarPedido("sucesso", chave) through
	 * reflection. This is the same by-name form the GPS callback uses.
	 */
	public void verificarGps( String chave ){
		try {
			Thread.sleep( 10000 );
		} catch (InterruptedException e) {
		}
		
		try {
			Class<?>[] parameterTypes = {String.class,String.class};
			Method metodo = this.getClass().getMethod("salvarPedido", parameterTypes);
			metodo.invoke(this, "sucesso", chave );
		} catch (Exception erro) {
			Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Inserts the new order on a worker thread, in one database transaction: item rows, stock
	 * changes, client debt, the id counter and temporary-row cleanup. The save goes ahead only if
	 * chave matches chaveSalvando.
	 */
	public void salvarPedido(final String param, final String chave){
		new Thread(new Runnable() {  
			public void run() {	
				camposExtras        = "";
				valoresExtras       = "";
				sql				    = "";
				final ArrayList<Object> valoresParcelas = new ArrayList<Object>();
				
					if( chaveSalvando.equals(chave) ){
						// The token is replaced before any work, so a second call carrying the old
						// token is ignored.
						chaveSalvando = "01"+Relogio.MARCACAO_APARELHO();
						tipoReceber = "";
						
						// Stops the GPS request and reads the payment kind on the UI thread.
						// tipoReceber is set inside this post and is read only after the
						// one-second pause below.
						handler.post(new Runnable() {
							public void run() {
								((Principal) context).gps.cancelar();
								tipoReceber = cabecalhoPedido.filtroFormaPagamento.extra.getText().toString();									
								Principal.alertaProcessandoPedido.abrirAlerta("GRAVANDO PEDIDO...");					
							}
						});							
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}											
						
						// Lists all 24 installment columns. Slots that have an installment get two
						// placeholders and their values, with DD/MM/YYYY turned into YYYY-MM-DD
						// and "1.234,56" into "1234.56". Empty slots get the literals null and
						// 0.00.
						for(int i = 1; i <= 24 ;  i++ ){
							camposExtras += ", dtparc"+Relogio.formato.format(i);
							camposExtras += ", vlparc"+Relogio.formato.format(i);
							
							if( i <= listaParcelasPedido.listaView.getTamanho() ){
								HashMap<String, String> linha = listaParcelasPedido.listaView.getLinha(i-1);
								String[] arrayData  = linha.get("data").split("/");
								valoresExtras += ", ?";
								valoresExtras += ", ?";
								valoresParcelas.add(arrayData[2] +"-"+ arrayData[1] +"-"+ arrayData[0]);
								valoresParcelas.add(linha.get("valor").replace(".", "").replace(",", "."));
							} else{
								valoresExtras += ", null";
								valoresExtras += ", 0.00";
							}									
						}							
						
						// Any exception before setTransactionSuccessful lands in the catch, where
						// endTransaction rolls back every insert and update made here.
						SQLiteDatabase db = Principal.bancoDados.getWritableDatabase();
						
						try {							
							db.beginTransaction();
							
							//ATUALIZAR CAMPOS DE CONTROLE DE ID
							sql = "SELECT ultimo FROM controle_id_cadastros WHERE nome = 'controle_id_orcament'";
							int proximoId = 0;
							
							Cursor resulSet = db.rawQuery(sql, null);
							if (resulSet != null && resulSet.moveToFirst()) {
								do {
									proximoId = Integer.parseInt( resulSet.getString( resulSet.getColumnIndex("ultimo") ) );
								} while (resulSet.moveToNext());
							}
							resulSet.close();							
							sql = "";
							
							proximoId++;																						
							// The number is formatted with Relogio.formatoD8 and used as both
							// orcamento and chave_interna on every item row.
							chavePedido = Relogio.formatoD8.format( proximoId );
							
							// One orcament row per item. Each row repeats the header, the GPS
							// position and the installment columns.
							for (int i = 0; i < telaItensVendas.listaView.getTamanho(); i++) {
								HashMap<String, String> linha = telaItensVendas.listaView.getLinha(i);										
							
								handler.post(new Runnable() {
									public void run() {
										Principal.alertaProcessandoPedido.addMensagem("GRAVANDO PRODUTO\n" + linha.get("nome"));
									}
								});								
									
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}									
								
								String previsao = null; 
								if(cabecalhoPedido.previsao.getData() != null ){
									previsao = String.valueOf(cabecalhoPedido.previsao.getData());
								} 							
								
								// 23 placeholders follow the datetime value: 4 before it and 19
								// after, matching the 23 values in valores in column order. The
								// installment placeholders in valoresExtras match valoresParcelas,
								// which is appended last.
								sql = "INSERT INTO orcament (orcamento, vendedor, cliente, receber, data, latitude, longitude, subtotal, desconto, despesas, total, formavend, cliente_chave, vendedor_chave, pagamento_chave, produto, preco, descprod, qtde, produto_chave, chave_interna, chave_item, previsao_entrega, obs"+camposExtras+") "
										+ "VALUES "
										+ "(?, ?, ?, ?, "
										+ "datetime('now', 'localtime'), "
										+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
										+ "?, ?, ?, ?, ?, ?, ?, ?, ?"
										+ valoresExtras +")";
								
								ArrayList<Object> valores = new ArrayList<Object>(Arrays.asList(new Object[]{
										chavePedido,
										cabecalhoPedido.filtroVendedor.id.getText().toString(),
										cabecalhoPedido.filtroCliente.id.getText().toString(),
										tipoReceber,
										String.valueOf(((Principal) context).gps.latPoint),
										String.valueOf(((Principal) context).gps.lngPoint),
										cabecalhoPedido.subtotal.getText().toString().replace(".", "").replace(",", "."),
										cabecalhoPedido.desconto.getText().toString().replace(".", "").replace(",", "."),
										cabecalhoPedido.acrescimo.getText().toString().replace(".", "").replace(",", "."),
										cabecalhoPedido.total.getText().toString().replace(".", "").replace(",", "."),
										cabecalhoPedido.filtroFormaPagamento.id.getText().toString(),
										cabecalhoPedido.filtroCliente.cod.getText().toString(),
										cabecalhoPedido.filtroVendedor.cod.getText().toString(),
										cabecalhoPedido.filtroFormaPagamento.cod.getText().toString(),
										linha.get("id"),
										linha.get("valor").replace(".", "").replace(",", "."),
										linha.get("desconto").replace(".", "").replace(",", "."),
										linha.get("quantidade").replace(".", "").replace(",", "."),
										linha.get("cod"),
										chavePedido,
										linha.get("chave_interna"),
										previsao,
										cabecalhoPedido.observacao.getText().toString()
								}));
								valores.addAll(valoresParcelas);
								
								// After the item row is written, the product's stock saldo is
								// lowered by the item quantity.
								db.execSQL(sql, valores.toArray());
								sql = "";
								sql = "UPDATE produtos SET saldo = saldo - ? WHERE chave_interna = ?";
								db.execSQL(sql, new Object[]{ Double.parseDouble(linha.get("quantidade").replace(".", "").replace(",", ".")), linha.get("cod") });		
								sql = "";
							}
							
							// For a payment other than "N", the whole order total is added to the
							// client's saldo devedor.
							if( !cabecalhoPedido.filtroFormaPagamento.extra.getText().toString().equalsIgnoreCase("N") ){	
								FuncoesCliente.addSaldoDevedor( db, Double.parseDouble(cabecalhoPedido.total.getText().toString().replace(".", "").replace(",", ".")) , cabecalhoPedido.filtroCliente.cod.getText().toString() );						
							}						
							
							// Items and installments are marked "ok". A later atualizarPedido then
							// neither inserts nor changes them again, unless the user edits them.
							for (int i = 0; i < listaParcelasPedido.listaView.getTamanho(); i++) {
								HashMap<String, String> linha = listaParcelasPedido.listaView.getLinha(i);
								linha.put("status", "ok");
								listaParcelasPedido.listaView.alterarItem(linha, i);
							}
							
							for (int i = 0; i < telaItensVendas.listaView.getTamanho(); i++) {
								HashMap<String, String> linha = telaItensVendas.listaView.getLinha(i);
								linha.put("status", "ok");
								telaItensVendas.listaView.alterarItem(linha, i);
							}														
													
							// Stores the number used, so the next order gets proximoId + 1.
							sql = "UPDATE controle_id_cadastros SET ultimo = "+proximoId+" WHERE nome = 'controle_id_orcament'";								
							db.execSQL(sql);
							sql = "";
							
							//LIMPAR TEMPORÁRIO
							limparTemporario(db);		
							
							// The temporary rows were deleted with this same db, so that deletion
							// commits together with the order.
							db.setTransactionSuccessful();
							db.endTransaction();
							db.close();							
							
							// On the UI thread, the screen switches to edit mode: the PDF button
							// appears and the close button reads "ALTERAR PEDIDO".
							handler.post(new Runnable() {
								public void run() {		
									layout_add_pdf.setVisibility(View.VISIBLE);	
									
									cabecalhoPedido.btFechar.setText("ALTERAR PEDIDO");
									cabecalhoPedido.btSinc.setVisibility(View.VISIBLE);
									
									Principal.alertaProcessandoPedido.hide();					
									Principal.alertaMsg.abrirAlerta("PEDIDO GRAVADO COM SCUCESSO!");
								}
							});							
								
						} catch (final Exception erro) {	
							// Rolls back everything. chavePedido is cleared, so a retry saves a
							// new order. sql still holds the statement that failed, for the error
							// log and toast.
							db.endTransaction();
							db.close();
							chavePedido = "";
							
							handler.post(new Runnable() {
								public void run() {
									Principal.gravarErros(sql + "\n" + erro.toString());
									Toast.makeText(context, sql + "\n" + erro.toString(), Toast.LENGTH_LONG).show();
									Principal.alertaProcessandoPedido.hide();	
									Principal.alertaErro.abrirAlerta("OCORREU UM ERRO\nTENTE NOVAMENTE");																					
								}
							});														
						}									
					}
				
			}
		}).start();		
	}	
	

	/**
	 * Reads the stored receber, status and total on the calling thread. An exported order (status
	 * other than "0") is refused. Otherwise one worker-thread transaction applies deletions,
	 * inserts, item edits, header changes and the debt difference.
	 */
	public void atualizarPedido() {
		boolean sinc = false;
		controlReceber = "";
		tipoReceber = "";
		controlTotal = 0.00;
		
		tipoReceber = cabecalhoPedido.filtroFormaPagamento.extra.getText().toString();
		
		if( !chavePedido.equals("")){
			Cursor resSet = Principal.bancoDados.listar("SELECT receber, status_exportar, total FROM orcament WHERE chave_interna = '"+chavePedido+"' LIMIT 1");									
			if (resSet != null && resSet.moveToFirst()){
				do {
					controlTotal = resSet.getDouble( resSet.getColumnIndex("total") );
					controlReceber = resSet.getString( resSet.getColumnIndex("receber") );											
					
					String statusExport = resSet.getString(resSet.getColumnIndex("status_exportar"));
										
					if (statusExport.equals("0")) {
						sinc = false;
					} else {
						sinc = true;
					}
				} while (resSet.moveToNext());
			}
			resSet.close();	
		}
		
		// Runs only for unsynced orders. An empty chavePedido reaches here with sinc false and
		// does nothing.
		if( sinc == false){
			if( !chavePedido.equals("")){ 
				Principal.alertaProcessandoPedido.abrirAlerta("ALTERANDO PEDIDO...");					
							
				cabecalhoPedido.somar();
														
	   		 	new Thread(new Runnable() {
					public void run() {
						SQLiteDatabase db = Principal.bancoDados.getWritableDatabase();
						
						try {		
							camposExtras			= "";
							valoresExtras			= "";		
							alterarExtras			= "";
							ArrayList<Object> valoresParcelas = new ArrayList<Object>();
							ArrayList<Object> alterarParcelas = new ArrayList<Object>();
							
							db.beginTransaction();
							
							// Each item removed in the items view is looked up for its quantity
							// and product. Its row is deleted and the quantity is returned to
							// stock.
							for(int i=0; i < telaItensVendas.arrayExcluir.size(); i++){
								double quantAt = 0;
								String prod = null;
								
								Cursor rsQuant = db.rawQuery("SELECT qtde, produto_chave FROM orcament WHERE chave_interna = ? and chave_item = ?", new String[]{ chavePedido, telaItensVendas.arrayExcluir.get(i).toString() });
																	 								
								if( rsQuant.moveToFirst() ){									 
									 do{
										 quantAt = rsQuant.getDouble( rsQuant.getColumnIndex("qtde") );
										 prod = rsQuant.getString( rsQuant.getColumnIndex("produto_chave") );
									}while (rsQuant.moveToNext());
								 }
								 rsQuant.close();		
								 								 
								 db.execSQL("DELETE FROM orcament WHERE chave_interna = ? and chave_item = ?", new Object[]{ chavePedido, telaItensVendas.arrayExcluir.get(i).toString() });
									 								
								 if( prod != null ) {
									db.execSQL("UPDATE produtos SET saldo = saldo + ? WHERE chave_interna = ?", new Object[]{ quantAt, prod });
								 }
							}
							 								
							camposExtras 	= "";
							valoresExtras 	= "";
							valoresExtras			= "";							
							
							// Builds two sets of installment fragments. The INSERT ones serve
							// newly added items; the UPDATE ones rewrite all 24 slots on every row
							// of the order. Empty slots are set to null and '0.00'.
							for(int i = 1; i <= 24 ;  i++ ){
								camposExtras += ", dtparc"+Relogio.formato.format(i);
								camposExtras += ", vlparc"+Relogio.formato.format(i);
								
								if( i <= listaParcelasPedido.listaView.getTamanho() ){
									HashMap<String, String> linha = listaParcelasPedido.listaView.getLinha(i-1);
									String[] arrayData  = linha.get("data").split("/");
									valoresExtras += ", ?";
									valoresExtras += ", ?";
									valoresParcelas.add(arrayData[2] +"-"+ arrayData[1] +"-"+ arrayData[0]);
									valoresParcelas.add(linha.get("valor").replace(".", "").replace(",", "."));
									
									alterarExtras += ", dtparc"+Relogio.formato.format(i)+" = ?";
									alterarExtras += ", vlparc"+Relogio.formato.format(i)+" = ?";
									alterarParcelas.add(arrayData[2] +"-"+ arrayData[1] +"-"+ arrayData[0]);
									alterarParcelas.add(linha.get("valor").replace(".", "").replace(",", "."));
																
								} else{
									valoresExtras += ", null";
									valoresExtras += ", 0.00";
									
									alterarExtras += ", dtparc"+Relogio.formato.format(i)+" = null";
									alterarExtras += ", vlparc"+Relogio.formato.format(i)+" = '0.00'";
								}									
							}							
							
							// Handled by item status: "inserir" adds a full row and takes stock,
							// "alterar" updates price, discount and quantity and fixes stock by
							// the difference. Rows with any other status stay as they are.
							for (int i = 0; i < telaItensVendas.listaView.getTamanho(); i++) {
								HashMap<String, String> linha = telaItensVendas.listaView.getLinha(i);	 
								
								if( linha.get("status").equalsIgnoreCase("inserir") ){
									handler.post(new Runnable() {
										public void run() {
											Principal.alertaProcessandoPedido.addMensagem("INSERINDO: " + linha.get("nome").toUpperCase());
										}
									});

									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									String previsao = null; 
									if(cabecalhoPedido.previsao.getData() != null ){
										previsao = String.valueOf(cabecalhoPedido.previsao.getData());
									} 	
									
									ArrayList<Object> valores = new ArrayList<Object>(Arrays.asList(new Object[]{
											chavePedido,
											cabecalhoPedido.filtroVendedor.id.getText().toString(),
											cabecalhoPedido.filtroCliente.id.getText().toString(),
											tipoReceber,
											String.valueOf(((Principal) context).gps.latPoint),
											String.valueOf(((Principal) context).gps.lngPoint),
											cabecalhoPedido.subtotal.getText().toString().replace(".", "").replace(",", "."),
											cabecalhoPedido.desconto.getText().toString().replace(".", "").replace(",", "."),
											cabecalhoPedido.acrescimo.getText().toString().replace(".", "").replace(",", "."),
											cabecalhoPedido.total.getText().toString().replace(".", "").replace(",", "."),
											cabecalhoPedido.filtroFormaPagamento.id.getText().toString(),
											cabecalhoPedido.filtroCliente.cod.getText().toString(),
											cabecalhoPedido.filtroVendedor.cod.getText().toString(),
											cabecalhoPedido.filtroFormaPagamento.cod.getText().toString(),
											linha.get("id"),
											linha.get("valor").replace(".", "").replace(",", "."),
											linha.get("desconto").replace(".", "").replace(",", "."),
											linha.get("quantidade").replace(".", "").replace(",", "."),
											linha.get("cod"),
											chavePedido,
											linha.get("chave_interna"),
											previsao,
											cabecalhoPedido.observacao.getText().toString()
									}));
									valores.addAll(valoresParcelas);
									
									db.execSQL("INSERT INTO orcament (orcamento, vendedor, cliente, receber, data, latitude, longitude, subtotal, desconto, despesas, total, formavend, cliente_chave, vendedor_chave, pagamento_chave, produto, preco, descprod, qtde, produto_chave, chave_interna, chave_item, previsao_entrega, obs"+camposExtras+") "
											+ "VALUES "
											+ "(?, ?, ?, ?, "
											+ "datetime('now', 'localtime'), "
											+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
											+ "?, ?, ?, ?, ?, ?, ?, ?, ?"
											+ valoresExtras +")", valores.toArray());
									
									db.execSQL("UPDATE produtos SET saldo = saldo - ? WHERE chave_interna = ?", new Object[]{ Double.parseDouble(linha.get("quantidade").replace(".", "").replace(",", ".")), linha.get("cod") });
								} else if( linha.get("status").equalsIgnoreCase("alterar")){
									handler.post(new Runnable() {
										public void run() {
											Principal.alertaProcessandoPedido.addMensagem("ALTERANDO: " + linha.get("nome").toUpperCase());
										}
									});
									
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									double quantAt = 0;
									String prod = null;									
									Cursor rsQuant = db.rawQuery("SELECT qtde, produto_chave FROM orcament WHERE chave_interna = ? and chave_item = ?", new String[]{ chavePedido, linha.get("chave_interna") });
									
									if( rsQuant.moveToFirst() ){									 
										 do{
											 quantAt = rsQuant.getDouble( rsQuant.getColumnIndex("qtde") );
											 prod = rsQuant.getString( rsQuant.getColumnIndex("produto_chave") );
										}while (rsQuant.moveToNext());
									 }
									 rsQuant.close();
									 
									 // Stock moves by the old quantity minus the new one. For
									 // example, stored qtde 5 and new 3 return 2 to stock; a new 8
									 // gives −3, which takes 3 more.
									 quantAt = quantAt - Double.parseDouble( linha.get("quantidade").replace(".", "").replace(",", ".") );
									
									db.execSQL("UPDATE orcament SET preco = ?, descprod = ?, qtde = ? WHERE chave_interna = ? and chave_item = ?", new Object[]{ linha.get("valor").replace(".", "").replace(",", "."), linha.get("desconto").replace(".", "").replace(",", "."), linha.get("quantidade").replace(".", "").replace(",", "."), chavePedido, linha.get("chave_interna") });
									 
									if( prod != null ) {
										db.execSQL("UPDATE produtos SET saldo = saldo + ? WHERE chave_interna = ?", new Object[]{ quantAt, prod });
									}
								}							
							}													
							
							String previsao = null; 
							if(cabecalhoPedido.previsao.getData() != null ){
								previsao = String.valueOf(cabecalhoPedido.previsao.getData());
							} 	
							
							// Thirteen header values for the SET columns come first, then the
							// installment values for alterarExtras, and the order key last for the
							// WHERE clause. The update reaches every item row of the order.
							ArrayList<Object> valoresCabecalho = new ArrayList<Object>(Arrays.asList(new Object[]{
									cabecalhoPedido.filtroVendedor.cod.getText().toString(),
									cabecalhoPedido.filtroCliente.cod.getText().toString(),
									cabecalhoPedido.filtroFormaPagamento.cod.getText().toString(),
									tipoReceber,
									cabecalhoPedido.filtroCliente.id.getText().toString(),
									cabecalhoPedido.filtroVendedor.id.getText().toString(),
									cabecalhoPedido.filtroFormaPagamento.id.getText().toString(),
									cabecalhoPedido.subtotal.getText().toString().replace(".", "").replace(",", "."),
									cabecalhoPedido.desconto.getText().toString().replace(".", "").replace(",", "."),
									cabecalhoPedido.acrescimo.getText().toString().replace(".", "").replace(",", "."),
									cabecalhoPedido.total.getText().toString().replace(".", "").replace(",", "."),
									previsao,
									cabecalhoPedido.observacao.getText().toString()
							}));
							valoresCabecalho.addAll(alterarParcelas);
							valoresCabecalho.add(chavePedido);
							
							db.execSQL("UPDATE orcament "
									+ "SET  vendedor_chave = ?, "
									+ "cliente_chave = ?, "
									+ "pagamento_chave = ?, "
									+ "receber = ?, "
									+ "cliente = ?, "
									+ "vendedor = ?, "
									+ "formavend = ?, "
									+ "subtotal = ?, "
									+ "desconto = ?, "
									+ "despesas =  ?, "
									+ "total = ?, "
									+ "previsao_entrega = ?, "
									+ "obs = ?"
									+ alterarExtras
									+ " WHERE chave_interna = ?", valoresCabecalho.toArray());		
							
							 if( !cabecalhoPedido.filtroFormaPagamento.extra.getText().toString().equalsIgnoreCase("N") || !controlReceber.equalsIgnoreCase("N") ){
								 // The client's debt moves by the change in the debt the order
								 // carries, its total unless paid as "N". For example, stored
								 // 100.00 and new 150.00 add 50.00, a new 80.00 subtracts 20.00,
								 // and a switch to "N" subtracts the stored 100.00.
								 Double saldoAtual = (cabecalhoPedido.filtroFormaPagamento.extra.getText().toString().equalsIgnoreCase("N") ? 0 : Double.parseDouble(cabecalhoPedido.total.getText().toString().replace(".", "").replace(",", "."))) - (controlReceber.equalsIgnoreCase("N") ? 0 : controlTotal);
								 FuncoesCliente.addSaldoDevedor( db,  saldoAtual , cabecalhoPedido.filtroCliente.cod.getText().toString() );										 
							}							 													
							
							// After the changes, items and installments are marked "ok" again, so
							// a later update does not repeat them.
							for (int i = 0; i < listaParcelasPedido.listaView.getTamanho(); i++) {
								HashMap<String, String> linha = listaParcelasPedido.listaView.getLinha(i);
								linha.put("status", "ok");
								listaParcelasPedido.listaView.alterarItem(linha, i);
							}
							
							for (int i = 0; i < telaItensVendas.listaView.getTamanho(); i++) {
								HashMap<String, String> linha = telaItensVendas.listaView.getLinha(i);
								linha.put("status", "ok");
								telaItensVendas.listaView.alterarItem(linha, i);
							}			
														
							// Marks the transaction as committed; the finally block ends it. The
							// removal lists are cleared only when no exception happened, so a
							// failed update keeps them for a retry.
							db.setTransactionSuccessful();
														
							telaItensVendas.arrayExcluir.clear();
							listaParcelasPedido.arrayExcluir.clear();
							
							
							handler.post(new Runnable() {
								public void run() {									
									Principal.alertaProcessandoPedido.hide();
									Principal.alertaMsg.abrirAlerta("PEDIDO ALTERADO COM SCUCESSO!");
								}
							});								
							
						} catch (final Exception erro) {
							handler.post(new Runnable() {
								public void run() {
									Principal.gravarErros(erro.toString());
									Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
									Principal.alertaProcessandoPedido.hide();
									Principal.alertaErro.abrirAlerta("OCORREU UM ERRO\nTENTE NOVAMENTE");																					
								}
							});											
						} finally{
							// Commits if setTransactionSuccessful was reached, or rolls back if
							// not. The database is closed in both cases.
							db.endTransaction();	
							db.close();
						}
					}							
				}).start();
			} 					
		} else{
			Principal.alertaMsg.abrirAlerta("ESSE PEDIDO JÁ FOI SINCRONIZADO\nNÃO PODE MAIS SER ALTERADO");	
		}
	}	
	
	/**
	 * Asks for confirmation. On confirm, the dialog calls exportar on this view by name;
	 * cancelling calls nothing.
	 */
	public void chamaExportar(){	
		Principal.alertaOpcoes.addFuncaoCancel(null, null);				
		Principal.alertaOpcoes.addFuncao(this, "exportar");
		Principal.alertaOpcoes.abrirAlerta("CONFIRMAR EXPORTAÇÃO DO PEDIDO?");
	}
	
	/**
	 * Copies the client and order keys, then runs the sync chain on a worker thread. Each step
	 * runs only if the one before succeeded: connection, activation, registration, import, sending
	 * the client, sending the order.
	 */
	public void exportar(){		
		retornoExport = false;
		clienteExport = cabecalhoPedido.filtroCliente.cod.getText().toString();
		pedidoExport = chavePedido;	
		
		new Thread(new Runnable() {
			public void run() {				
				handler.post(new Runnable() {
					public void run() {
						Principal.alertaProcessandoPedido.abrirAlerta("VERIFICANDO AUTORIZAÇÃO...");								    										
					}
				});
				retornoExport = ((Principal) context).verificaConexao("padrao");
				
				if(retornoExport){
					retornoExport = ((Principal) context).verificarAtivacao();
				}		
				
				if(retornoExport && Principal.registrado == 1){
					retornoExport = ((Principal) context).importar(true, true);	
					
					if(retornoExport){
						retornoExport = ((Principal) context).exportar( " and chave_interna = '"+ clienteExport +"'" );
						if(retornoExport){
							retornoExport = ((Principal) context).enviarPedido(" and chave_interna = '"+ pedidoExport +"'");		
						}
					}
				}
				
				// An unregistered install always gets the not-authorized message, whatever the
				// other steps returned.
				if(Principal.registrado != 1){
					handler.post(new Runnable() {
						public void run() {
							
							Principal.alertaProcessandoPedido.hide();					
							Principal.alertaMsg.abrirAlerta("SINCRONIZAÇÃO NÃO AUTORIZADA\nENTRE EM CONTATO COM A EMPRESA");
						}
					});							
				} else{
					if( retornoExport ){	
						handler.post(new Runnable() {
							public void run() {
								// Reloads the order from orcament, so the screen shows its new
								// export status and lock state.
								detalhes(chavePedido, "orcament");									
								cabecalhoPedido.btSinc.setVisibility(View.GONE);
								cabecalhoPedido.btFechar.setVisibility(View.GONE);									
								
								Principal.alertaProcessandoPedido.hide();					
								Principal.alertaProcessandoSinc.hide();
								Principal.alertaMsg.abrirAlerta("SINCRONIZAÇÃO CONCLUÍDA COM SUCESSO");
							}
						});			
					} else{
						handler.post(new Runnable() {
							public void run() {
								cabecalhoPedido.btSinc.setVisibility(View.VISIBLE);
								cabecalhoPedido.btFechar.setVisibility(View.VISIBLE);
								
								Principal.alertaProcessandoPedido.hide();					
								Principal.alertaProcessandoSinc.hide();
								Principal.alertaMsg.abrirAlerta("ERRO NA SINCRONIZAÇÃO\nTENTE NOVAMENTE");																																
							}
						});							
					}							
				}
			}
		}).start();
	}
	
	/**
	 * Adds the item to the list, sums the totals again, saves the item in the temporary table and
	 * resets the installment list, then confirms with the product name.
	 */
	public void addProduto( HashMap item ){
		telaItensVendas.listaView.addItem(item);
		cabecalhoPedido.somar();
		FuncoesPedidos.inserirItemPedidoTemporario(item);
		listaParcelasPedido.novo();
		Toast.makeText(context, item.get("nome")+"\nINCLUÍDO COM SUCESSO" , Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Takes the (Object, String) parameters of a callback, ignores both, and resets the screen.
	 */
	public void chamaNovo(Object obj, String param) {
		novo();
	}	
	
	/**
	 * Resets the screen to an empty new order. It deletes the temporary rows under the old
	 * temporary key before making a new key, so that order must stay.
	 */
	public void novo(){		
		consultaParcelas.clear(); 
		consultaItens.clear();		
		status_exportar = "0";
				
		chavePedido = "";
		
		telaItensVendas.listaView.removeRegs();
		listaParcelasPedido.novo();
		
		// New orders always start with the editable item row layout, even after an exported order
		// was shown.
		telaItensVendas.listaView.addLayoutRow(R.layout.item_venda);
		telaItensVendas.novo();
		
		cabecalhoPedido.novo();
		
		valorTotal.setText("");
		
		tabHost.setCurrentTab(0);
		tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
					 
		layout_add_pdf.setVisibility(View.GONE);
		
		//LIMPAR TEMPORÁRIO
		limparTemporario(null);
		
		//CRIAR NOVA CHAVE TEMPORÁRIO
		chavePedidoTemporario = Relogio.MARCACAO_APARELHO();
		pedidoTemporario = false;
	}		
	
	/**
	 * Deletes the temporary rows of chavePedidoTemporario. When given a database, it runs inside
	 * the caller's transaction; when given null, it opens a writable one. Errors are logged and
	 * shown, not thrown, and they leave the key in place.
	 */
	public void limparTemporario(SQLiteDatabase dba ){
		
		try {
			SQLiteDatabase db;
			if(dba == null ){
				db = Principal.bancoDados.getWritableDatabase();
			} else {
				db = dba;	
			}
			
			db.execSQL("DELETE FROM orcament_temporario WHERE chave_interna = '"+chavePedidoTemporario+"'");	
			
			chavePedidoTemporario = null;
			pedidoTemporario = false;			
		} catch (Exception erro) {
			Principal.gravarErros("Erro temporario: " + erro.toString());
			Toast.makeText(context, "Erro temporarios: " + erro.toString(), Toast.LENGTH_LONG).show();
		}
		
	}	
		
	
	/**
	 * Returns porcentagem percent of valor. For example, 200 and 15 give 30.
	 */
	private double calcularPorcentagem( double valor, double porcentagem ){
		return ( ( valor * porcentagem ) / 100 );
	}
	
	/**
	 * Returns valor less porcentagem percent. For example, 200 and 15 give 170.
	 */
	private double calcularDesconto( double valor, double porcentagem ){
		return valor - calcularPorcentagem( valor, porcentagem );
	}
		
	/**
	 * Strips spaces, takes a comma as the decimal mark and formats to three decimals with a comma.
	 * For example, "2,5" becomes "2,500" where the default locale uses a dot. An empty input
	 * returns "".
	 */
	public String formatarValor(String campo) {
		if (!campo.equals("")) {
			return decimal3.format( Double.parseDouble(campo.replace(" ", "").replace(",", "."))).replace(".", ",");
		} else {
			return "";
		}
	}	

	 /**
	  * Tints the PDF icon with cor using SRC_ATOP, which fills the icon's visible pixels with that
	  * color.
	  */
	 public void setColor(int cor){       
		   float r =  Color.red(0)   / 255f;
		   float g =  Color.green(141) / 255f;
		   float b =  Color.blue(78)  / 255f;
	 
		   ColorMatrix cm = new ColorMatrix(new float[]{r,0,0,0,0,0,g,0,0,0,0,0,b,0,0,0,0,0,1,0});
		   new ColorMatrixColorFilter(cm);
		   img_add_pdf.setColorFilter(cor,PorterDuff.Mode.SRC_ATOP);
	 }
	
}
