/*
 * Shows the form for adding one product line to a sales order, or editing an existing line. The
 * host fills it through addCampos for a new product or addCamposAlt for an existing row, and sets
 * parent before opening it. Every edit to price, discount or quantity, and every loss of focus,
 * recomputes the total through calculaTotal. Confirming runs confimarProduto, from the button or
 * from Enter/Done in discount or quantity: it checks quantity and stock, then adds or replaces the
 * row in the parent's item list and in the temporary order store. linhaAlterar and indexAlterar
 * mark edit mode; both are null for a new item and are cleared after a confirmation succeeds.
 */
package Telas.Vendas;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import utilitarios.FiltroDecimal;
import utilitarios.FuncoesEstoque;
import utilitarios.FuncoesMatematica;
import utilitarios.FuncoesPedidos;
import utilitarios.Moeda;
import utilitarios.Relogio;

public class TelaAddProduto  extends LinearLayout {
	// tela de adicionar produtos
	public Context context;
	/**
	 * Weight-1 params so the inflated layout fills this view.
	 */
	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1);
	
	public EditText desconto,valor,quantidade;
	private DecimalFormat decimal = new DecimalFormat("0.00");
	/**
	 * Used for quantity, discount and the quantity inside calculaTotal; its output separator
	 * follows the default locale, so every caller swaps the separator afterwards.
	 */
	private DecimalFormat decimal3 = new DecimalFormat("0.000");
	/**
	 * Must be set before confimarProduto runs, since confirmation reads the parent's item list,
	 * header and installment list.
	 */
	public TelaPedidos parent;
	public TextView nome,total;
	public Button btConfirmar;
	public String id = "";
	/**
	 * Product code used for the stock lookup in confimarProduto and copied into the saved item.
	 */
	public String cod = "";
	public HashMap<String,String> linhaAlterar;
	/**
	 * Row position in the parent's list while editing; null means the next confirmation inserts a
	 * new row.
	 */
	public Integer indexAlterar;
	
	public TelaAddProduto(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}
	
	public TelaAddProduto(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		Inicio();
	}

	public TelaAddProduto(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		Inicio();
	}
	
	/**
	 * All three constructors call this to inflate the layout and wire the listeners.
	 */
	public void Inicio(){
		// tela que irá mostrar caso adicionar produto
		LayoutInflater inflate = LayoutInflater.from(context);
    	View tela = inflate.inflate(R.layout.tela_add_produto, null);
    	
		btConfirmar = (Button) tela.findViewById(R.id.btConfirmar);
		btConfirmar.setOnClickListener(click);
		
		nome = (TextView) tela.findViewById(R.id.nome);
		
		valor = (EditText) tela.findViewById(R.id.valor);
		// Price gets a FiltroDecimal built with 2, while discount and quantity use 3, matching the
		// formats applied to them on blur.
		valor.setFilters(new InputFilter[] { new FiltroDecimal(valor, 2).filter });
		valor.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// An empty field or a lone separator becomes "0,00" first, so formatarMoeda
					// always receives a number.
					if(valor.getText().toString().equals("") || valor.getText().toString().equals(",") ||
							valor.getText().toString().equals(".")){
						valor.setText("0,00");
					}
					valor.setText(FuncoesMatematica.formatarMoeda(valor.getText().toString()));
					calculaTotal();
				}else{
					// Selects the whole text on focus, so typing replaces the old value instead of
					// appending to it.
					valor.setSelection(0,valor.getText().length());
					valor.requestFocus();
				}
			}
		});
		// Recalculates on every keystroke; text that does not parse just makes calculaTotal return
		// false, and the shown total stays as it was.
		valor.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before, int count) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void afterTextChanged(Editable s) {
	        	calculaTotal();
	        }
	    });
		
		total = (TextView) tela.findViewById(R.id.total);
		
		desconto = (EditText) tela.findViewById(R.id.desconto);
		desconto.setFilters(new InputFilter[] { new FiltroDecimal(desconto, 3).filter });
		desconto.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Normalizes the field to three decimals on blur, e.g. "2" becomes "2,000".
					formatarValor(desconto);
					calculaTotal();
				}else{
					desconto.setSelection(0,desconto.getText().length());
					desconto.requestFocus();
				}
			}
		});
		desconto.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before, int count) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void afterTextChanged(Editable s) {
	            calculaTotal();
	        }
	    });
		desconto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// Enter or the IME Done action confirms the line; returning false leaves the event
		    	// unconsumed.
		    	if((event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) || actionId == EditorInfo.IME_ACTION_DONE){
		    		confimarProduto();
		    	}
		        return false;
		    }
		});
		
		quantidade = (EditText) tela.findViewById(R.id.quantidade);
		quantidade.setFilters(new InputFilter[] { new FiltroDecimal(quantidade, 3).filter });
		quantidade.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					formatarValor(quantidade);
					calculaTotal();
				}else{
					quantidade.setSelection(0,quantidade.getText().length());
					quantidade.requestFocus();
				}
			}
		});
		quantidade.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before, int count) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void afterTextChanged(Editable s) {
	            calculaTotal();
	        }
	    });
		quantidade.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	if((event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) || actionId == EditorInfo.IME_ACTION_DONE){
		    		confimarProduto();
		    	}
		        return false;
		    }
		});
		
    	this.addView(tela,Params);
	}
	
	/**
	 * Prepares the form for a new product: price is editable only when Principal.alterarPreco is
	 * "S". Edit state is cleared so confirmation inserts, and quantity and discount start blank
	 * with a total of "0,00".
	 */
	public void addCampos(String nome,String valor,String cod,String id){
		if(((Principal) context).alterarPreco.equals("S")){
			this.valor.setEnabled(true);
		}else{
			this.valor.setEnabled(false);
		}
		
		linhaAlterar = null;
		indexAlterar = null;
		this.nome.setText(nome.toUpperCase());
		this.valor.setText(valor);
		this.cod = cod;
		this.id = id;
		desconto.setText("");
		quantidade.setText("");
		total.setText("0,00");
	}
	
	/**
	 * Prepares the form for editing a row: index must be an integer string, and the map must hold
	 * nome, valor, cod, id, desconto and quantidade, plus status and chave_interna read at
	 * confirmation. The price field keeps whatever enabled state the last addCampos call set.
	 */
	public void addCamposAlt(String index,HashMap<String,String> linhaAlterar){
		this.linhaAlterar = linhaAlterar;
		indexAlterar = Integer.parseInt(index);
		nome.setText(linhaAlterar.get("nome").toUpperCase());
		valor.setText(linhaAlterar.get("valor"));
		cod = linhaAlterar.get("cod");
		id = linhaAlterar.get("id");
		desconto.setText(linhaAlterar.get("desconto"));
		quantidade.setText(linhaAlterar.get("quantidade"));
		calculaTotal();
	}
	
	/**
	 * Total = quantity rounded to 3 decimals × (price − discount %). For example, price "1.234,50"
	 * (1234.50), quantity "2,000" and discount "10,000" give 1234.50 − 123.45 = 1111.05 per unit,
	 * so the total is 2222.10. Returns false if any field does not parse.
	 */
	public boolean calculaTotal() {
		try {
			double valorUnit;
			String cQuantidade,cDesconto;
			if(valor.getText().toString().equals("") ||
					valor.getText().toString().equals(",") || valor.getText().toString().equals(".")){
				valorUnit = 0;
			}else{
				valorUnit = Double.parseDouble(valor.getText().toString().replace(".", "").replace(",", "."));
			}
			if(quantidade.getText().toString().equals("") ||
					quantidade.getText().toString().equals(",") || quantidade.getText().toString().equals(".")){
				cQuantidade = "0.000";
			}else{
				// Unlike price, quantity and discount only lose spaces and swap comma for dot, so
				// a dot here is read as a decimal point.
				cQuantidade = quantidade.getText().toString().replace(" ", "").replace(",", ".");
			}
			
			if(desconto.getText().toString().equals("") ||
					desconto.getText().toString().equals(",") || desconto.getText().toString().equals(".")){
				cDesconto = "0.000";
			}else{
				cDesconto = desconto.getText().toString().replace(" ", "").replace(",", ".");
			}
			
			// DecimalFormat uses the default locale's separator, which the replace below
			// normalizes. It keeps the three decimals the stored quantity has, so 0,125 counts
			// as 0,125.
			String vl = decimal3.format(Double.parseDouble(cQuantidade));
			// The discount is a percentage of the unit price, not an amount.
			double vUnit = valorUnit - calcularPorcentagem(valorUnit,Double.parseDouble(cDesconto));
			double soma = (Double.parseDouble(vl.replace(",", ".")) * vUnit);
			total.setText(Moeda.mascaraDinheiro(soma, Moeda.DINHEIRO_REAL));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * E.g. valor 50 and porcentagem 10 give 5.
	 */
	private double calcularPorcentagem(double valor, double porcentagem) {
	    return valor * porcentagem / 100;
	}
	/**
	 * Empty text is left untouched; otherwise "1,5" goes to 1.5 and back as "1,500". Text that
	 * does not parse throws NumberFormatException to the caller.
	 */
	public void formatarValor(EditText campo){
		// define o valor para 3 casas após a vírgula
		if(!campo.getText().toString().equals("")){
			campo.setText(decimal3.format(Double.parseDouble(campo.getText().toString().replace(" ", "").replace(",", "."))).replace(".", ","));
		}
	}
	
	public void confimarProduto(){
		try {
			if(quantidade.getText().toString().equals("") ){
				Principal.alertaMsg.abrirAlerta("Quantidade nao informada");
			}else if( (Double.parseDouble(quantidade.getText().toString().replace(",", "."))) <= 0 ){
				Principal.alertaMsg.abrirAlerta("Quantidade nao informada");
			}else{
				
				double estoque;
				// Works out the quantity demanded to compare with stock. An edited row with status
				// "ok" counts only the increase: old 2,000 and new 5,000 gives 3. Other edited
				// rows, and new items (list and index null), add the new quantity to what
				// FuncoesEstoque.confereEstoque returns.
				if(indexAlterar != null){
					if(linhaAlterar.get("status").equals("ok")){
						estoque = Double.parseDouble(quantidade.getText().toString().replace(",", ".")) - Double.parseDouble(linhaAlterar.get("quantidade").replace(",", "."));
					}else{
						estoque = FuncoesEstoque.confereEstoque( parent.telaItensVendas.listaView, indexAlterar );
						estoque += Double.parseDouble(quantidade.getText().toString().replace(",", "."));
					}
					
				}else{
					estoque = FuncoesEstoque.confereEstoque( null, null );
					estoque += Double.parseDouble(quantidade.getText().toString().replace(",", "."));
				}
				
				double estoqueAtual = FuncoesEstoque.getEstoque(cod);
				// Blocks only when demand exceeds getEstoque(cod) and contSaldo is "N" in any
				// case; any other contSaldo value lets the item through.
				if(estoque > estoqueAtual && ((Principal) context).contSaldo.equalsIgnoreCase("N") ){
					Principal.alertaMsg.abrirAlerta("ESTOQUE INSUFICIENTE");
				}else{
					// Formats before the total is recomputed, so the stored quantity and discount
					// are three-decimal strings.
					formatarValor(desconto);
					formatarValor(quantidade);
					if(calculaTotal()){
						// nome is stored as the CharSequence from getText, not a String.
						HashMap item = new HashMap();
						item.put("cod", cod);
						item.put("id", id);
						item.put("nome", nome.getText());
						item.put("valor", valor.getText().toString());
						if(desconto.getText().toString().equals("")){
							// formatarValor leaves an empty discount empty, so this stores "0,00"
							// in its place.
							item.put("desconto", "0,00");
						}else{
							item.put("desconto", desconto.getText().toString());
						}
						
						
						
						item.put("quantidade", quantidade.getText().toString());
						item.put("total", total.getText().toString());
					
						if(indexAlterar == null){
							// New rows get a device-generated internal key and status "inserir".
							item.put("chave_interna", Relogio.MARCACAO_APARELHO());
							item.put("status", "inserir");
							parent.telaItensVendas.listaView.addItem(item);
							
							FuncoesPedidos.inserirItemPedidoTemporario(item);
						}else{
							item.put("chave_interna", linhaAlterar.get("chave_interna"));
							// A stored row ("ok") becomes "alterar"; any other status, such as
							// "inserir", is kept, so a row that was never saved stays an insert.
							if(linhaAlterar.get("status").equals("ok")){
								item.put("status", "alterar");
							}else{
								item.put("status", linhaAlterar.get("status"));
							}
							
							parent.telaItensVendas.listaView.alterarItem(item,indexAlterar);
							
							FuncoesPedidos.alterarItemPedidoTemporario(item,context);
						}
						// Clears edit mode, closes both windows, then re-sums the order header and
						// resets the installments to match the new total.
						indexAlterar = null;
						linhaAlterar = null;
						((Principal) context).janelaAddProdutos.hide();
						((Principal) context).janelaProdutos.hide();
						parent.cabecalhoPedido.somar();
						parent.listaParcelasPedido.novo();
						
					}else{
						Principal.alertaMsg.abrirAlerta("ERRO AO CALCULAR VALOR");
					}
				}
				
			}
		} catch (Exception erro) {
			// Any exception, including parse errors, is shown as its text in an alert.
			Principal.alertaMsg.abrirAlerta(erro.toString());
		}
		
	}
	
	
    /**
     * Only btConfirmar is handled, even though the listener receives any view.
     */
    View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			if(v == btConfirmar){
				confimarProduto();
			}
		}
    };
}
