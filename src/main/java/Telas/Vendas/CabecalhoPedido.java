/*
 * Builds the header panel of a sales order: it inflates the header layout and wires three lookup
 * fields (client, seller, payment method) whose pick lists open through the Principal activity and
 * report back to the selecao methods. It also keeps the subtotal and total in step with the item
 * list of the parent TelaPedidos. Discount and surcharge edits re-run somar, which sums the item
 * totals and passes the sum to calculaTotal. Picking a different client, seller or payment code
 * clears items, installments and money fields through alterarParamFormulaPreco. Only the
 * two-argument constructor sets parent, which the buttons, totals and lookup callbacks all
 * dereference.
 */
package Telas.Vendas;

import CampoFiltro.CampoFiltro;

import CustomData.DataEditText;

import MivaLin.CustomListView;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import utilitarios.FiltroDecimal;
import utilitarios.FuncoesCliente;
import utilitarios.MapearCampos;
import utilitarios.Moeda;
import utilitarios.Relogio;

public class CabecalhoPedido extends LinearLayout {

        /**
         * Cast to Principal in chamaTela and every selecao method, so the panel must be created
         * with that activity as its context.
         */
        public Context context;
        public ScrollView scroll;
        /**
         * Stays null unless the two-argument constructor is used or the field is assigned
         * afterwards.
         */
        public TelaPedidos parent;
        public Button btFechar, btNovo, btSinc;
        public TextView data, subtotal, total;
        public EditText desconto, acrescimo, observacao;
        public DataEditText previsao;
        public LinearLayout conteudo, botao_novo_prod, lista;
        public LayoutParams Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        /**
         * Pattern "0.00" used by formatarValor to force exactly two decimal places.
         */
        private DecimalFormat decimal = new DecimalFormat("0.00");
        private DecimalFormat decimal3 = new DecimalFormat("0.000");
        private Handler handler = new Handler();
        public CampoFiltro filtroCliente,filtroVendedor,filtroFormaPagamento;
        public CustomListView listaView;
        /**
         * Views collected by MapearCampos from the scroll's first child, looked up by key; Inicio
         * reads the "obs" entry from here.
         */
        public HashMap<String, Object> campos = new HashMap<String, Object>();
        public static boolean Salvando = false;

    
    /**
     * Leaves parent null, so somar silently returns false and the lookup callbacks and buttons
     * cannot reach the order screen.
     */
    public CabecalhoPedido(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }
    
/**
 * The only constructor that links the panel to its order screen.
 */
public CabecalhoPedido(Context context, TelaPedidos parent) {
		super(context);
		this.context = context;
        this.parent = parent;
		Inicio();
	}
	public CabecalhoPedido(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Inicio();
    }
    
    public CabecalhoPedido(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Inicio();
    }

    /**
     * Assigns every view field used by the other methods, so it runs from each constructor before
     * anything else touches the panel.
     */
    public void Inicio() {
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.cabecalho_pedido, null);

        scroll = (ScrollView) view.findViewById(R.id.scroll);
        
        btFechar = (Button) view.findViewById(R.id.btFechar);
        btFechar.setOnClickListener(click);
        btNovo = (Button) view.findViewById(R.id.btNovo);
        btNovo.setOnClickListener(click);  
        btSinc = (Button) view.findViewById(R.id.btSinc);
        btSinc.setOnClickListener(click);          

        MapearCampos mapCampos = new MapearCampos();
        // observacao comes from this map rather than findViewById, and it stays null when no "obs"
        // key is mapped.
        campos = mapCampos.Mapear((LinearLayout) scroll.getChildAt(0));

        if(campos.containsKey("obs")) {
            observacao = (EditText) campos.get("obs");
        }

        data = (TextView)view.findViewById(R.id.data);
        // The date field is shown with the disabled border style and filled once, at creation,
        // with the current date and time.
        data.setBackground(getResources().getDrawable(R.drawable.bordas_campos_supernet_desativado));
        data.setText(Relogio.DATA3()+" "+Relogio.HORA());

        previsao = (DataEditText) view.findViewById(R.id.previsao);
        subtotal = (TextView)view.findViewById(R.id.subtotal);
        total = (TextView)view.findViewById(R.id.total);

        acrescimo = (EditText) view.findViewById(R.id.acrescimo);
        acrescimo.setFilters(new InputFilter[]{new FiltroDecimal(acrescimo,2).filter});
        // Leaving the field reformats it as currency and recalculates the totals.
        acrescimo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {  
                    formatarValorReal(acrescimo);
                    somar();
                }  
            }
        });
        // Every keystroke recalculates; the setText inside formatarValorReal also fires this
        // watcher, so somar runs twice there, and the repeat only rewrites the same texts.
        acrescimo.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                somar();
            }
        });
        acrescimo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this reads as (a non-null Enter key event) or the
                // Done action. Returning false lets the default editor action still run.
                if(event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() || actionId == EditorInfo.IME_ACTION_DONE){
                    formatarValorReal(acrescimo);
                    somar(); 
                }
                return false;
            }
        });

        // Wired the same way as acrescimo: filter, format on blur or Done, and recalculate on
        // every change.
        desconto = (EditText) view.findViewById(R.id.desconto);
        desconto.setFilters(new InputFilter[]{new FiltroDecimal(desconto,2).filter});
        desconto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {  
                    formatarValorReal(desconto);  
                    somar();
                }  
            }
        });
        desconto.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                somar();
            }
        });
        desconto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() || actionId == EditorInfo.IME_ACTION_DONE){
                    formatarValorReal(desconto);
                    somar(); 
                }
                return false;
            }
        });

        // Each lookup is tagged and given chamaTela as its list callback; the tags match, ignoring
        // case, the names chamaTela branches on.
        filtroCliente = (CampoFiltro) view.findViewById(R.id.filtroCliente);
        filtroCliente.setBorda(getResources().getDrawable(R.drawable.bordas_campos_supernet));
    	filtroCliente.setColor(getResources().getColor(R.color.supernet_color));
    	filtroCliente.setTag("CLIENTE");
        filtroCliente.addFuncaoLista(this,"chamaTela");      

        filtroVendedor = (CampoFiltro) view.findViewById(R.id.filtroVendedor);
        filtroVendedor.setBorda(getResources().getDrawable(R.drawable.bordas_campos_supernet));
        filtroVendedor.setColor(getResources().getColor(R.color.supernet_color));
        filtroVendedor.setTag("VENDEDOR");
        filtroVendedor.addFuncaoLista(this,"chamaTela");
        // Search is turned off only for the seller here; novo turns it back on for client and
        // payment method but not for the seller.
        filtroVendedor.configBusca(false);

        filtroFormaPagamento = (CampoFiltro) view.findViewById(R.id.filtroFormaPagamento);
        filtroFormaPagamento.setBorda(getResources().getDrawable(R.drawable.bordas_campos_supernet));
        filtroFormaPagamento.setColor(getResources().getColor(R.color.supernet_color));
        filtroFormaPagamento.setTag("FORMA PAGAMENTO");
        filtroFormaPagamento.addFuncaoLista(this,"chamaTela");

        addView(view, Params);
    }

    /**
     * Opens the pick list for the named field in the janelaCombos window and registers which
     * method of this panel receives the chosen row and which columns it carries. The client list
     * also gets a database filter function and is reloaded after opening; the seller and payment
     * lists are static and emptied first. A name matching no branch does nothing.
     */
    public void chamaTela(String tela) {
    	if(tela.equalsIgnoreCase("Cliente")) {
            ((Principal) context).listaClientes.listaView.addFuncaoFiltroBanco(context,"filtrarClientes");
            ((Principal) context).listaClientes.listaView.addCamposRetorno(this,"selecaoCliente","nome","cod","id","bloqueado");
            ((Principal) context).abreTela(((Principal) context).janelaCombos,"setTela2",((Principal) context).listaClientes,tela);
            ((Principal) context).listaClientes.recarregar();
        }else if(tela.equalsIgnoreCase("Vendedor")) {
            Principal.listaFuncionarios.listaView.removerItemTodos();
            Principal.listaFuncionarios.listaView.addCamposRetorno(this,"selecaoVendedor","nome","cod","id");
            ((Principal) context).abreTela(((Principal) context).janelaCombos,"setTela2",Principal.listaFuncionarios,tela);
    	} else if(tela.equalsIgnoreCase("Forma Pagamento")) {
            Principal.listaFormaPagamento.listaView.removerItemTodos();
            Principal.listaFormaPagamento.listaView.addCamposRetorno(this,"selecaoFormaPagamento","nome","cod","id","receber");
            ((Principal) context).abreTela(((Principal) context).janelaCombos,"setTela2",Principal.listaFormaPagamento,tela);
    	}
    }
    
    /**
     * Receives the chosen client row with nome, cod, id and bloqueado. For a blocked client while
     * contLimite is "N", any payment choice and installments are dropped first, the selection is
     * stored, and an alert then shows the credit limit and existing debt. An empty cod clears the
     * client fields.
     */
    public void selecaoCliente(HashMap<String, String> retorno) { 
        if(retorno.get("bloqueado").contains("BLOQUEADO") && Principal.contLimite.equalsIgnoreCase("N")) {
            filtroFormaPagamento.id.setText("");
            filtroFormaPagamento.cod.setText("");
            filtroFormaPagamento.nome.setText("");
            filtroFormaPagamento.extra.setText("");
            parent.listaParcelasPedido.listaView.removeRegs();
            // Child 2 is the third tab, which holds the installments and is shown only for a
            // payment method that allows them.
            parent.tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
        }

        if(!retorno.get("cod").equals("")){            
            // Comparing against the code already shown means reselecting the same client keeps the
            // items; any other code clears them.
            if(!retorno.get("cod").equals(filtroCliente.getCod())) {
                alterarParamFormulaPreco();
            }
            if(retorno.get("id") == null) {
                // A missing id is written as the text NULL instead of being left empty.
                filtroCliente.id.setText("NULL");
            } else {
                filtroCliente.id.setText(retorno.get("id"));
            }            
            filtroCliente.cod.setText(retorno.get("cod"));                 
            filtroCliente.nome.setText(retorno.get("nome"));     
            filtroCliente.extra.setText(retorno.get("bloqueado"));          
        }else {
            filtroCliente.id.setText("");
            filtroCliente.cod.setText("");                 
            filtroCliente.nome.setText("");  
            filtroCliente.extra.setText("");
        }
		
		if(retorno.get("bloqueado").contains("BLOQUEADO") && Principal.contLimite.equalsIgnoreCase("N")) {
            // Looks up the balance by the code just written to the field, so it reflects the new
            // selection.
            HashMap<String,Double> vs = FuncoesCliente.getSaldo(filtroCliente.cod.getText().toString());

            String comp = "";
            if(vs.containsKey("limite")) {
                // Each line is appended only when getSaldo returned that key, as HTML, for example
                // "<br><b>LIMITE CRÉDITO: </b> " followed by the formatted amount.
                comp += "<br><b>LIMITE CRÉDITO:  </b> "+Moeda.mascaraDinheiro(vs.get("limite"),Moeda.DINHEIRO_REAL);
            }
            if(vs.containsKey("saldo_devedor")) { 
                comp += "<br><b>DÉBITO EXISTENTE:</b> "+Moeda.mascaraDinheiro(vs.get("saldo_devedor"),Moeda.DINHEIRO_REAL);
            } 

		    Principal.alertaMsg.abrirAlerta("CLIENTE LIBERADO SÓ A VISTA"+comp);
        }
        ((Principal) context).janelaCombos.hide();
    }

    /**
     * Same pattern as selecaoCliente without the blocked-client check: a new code clears the
     * items, an empty code clears the seller fields, and the pick window is closed.
     */
    public void selecaoVendedor(HashMap retorno) {
    	if(!retorno.get("cod").equals("")){
            
            if(!retorno.get("cod").equals(filtroVendedor.getCod())) {
                alterarParamFormulaPreco();
            }

			filtroVendedor.id.setText(retorno.get("id").toString());
			filtroVendedor.cod.setText(retorno.get("cod").toString());                  
			filtroVendedor.nome.setText(retorno.get("nome").toString());                
    	}else {
    		filtroVendedor.id.setText("");
    		filtroVendedor.cod.setText("");                 
    		filtroVendedor.nome.setText("");  
    	}
        ((Principal) context).janelaCombos.hide();
    }

    public void selecaoFormaPagamento(HashMap retorno) {        
        // Rejects the choice when the current client is marked BLOQUEADO, the method's receber
        // value is not "N" and contLimite is "N". In that branch the pick window is not hidden,
        // because hide sits in the else branch.
        if(filtroCliente.extra.getText().toString().contains("BLOQUEADO") && !retorno.get("receber").toString().equals("N") && Principal.contLimite.equalsIgnoreCase("N")) { 

            HashMap<String,Double> vs = FuncoesCliente.getSaldo(filtroCliente.cod.getText().toString());

            String comp = "";
            if(vs.containsKey("limite")) {
                comp += "<br><b>LIMITE CRÉDITO:  </b> "+Moeda.mascaraDinheiro(vs.get("limite"),Moeda.DINHEIRO_REAL);
            }
            if(vs.containsKey("saldo_devedor")) { 
                comp += "<br><b>DÉBITO EXISTENTE:</b> "+Moeda.mascaraDinheiro(vs.get("saldo_devedor"),Moeda.DINHEIRO_REAL);
            }   
        
            Principal.alertaMsg.abrirAlerta("CLIENTE ESTÁ BLOQUEADO PARA ESSA FORMA DE PAGAMENTO"+comp);  
            filtroFormaPagamento.id.setText("");
            filtroFormaPagamento.cod.setText("");
            filtroFormaPagamento.nome.setText("");
            filtroFormaPagamento.extra.setText("");
            parent.listaParcelasPedido.listaView.removeRegs();
            parent.tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
        } else {
            if(!retorno.get("cod").equals("")){    
                
                if(!retorno.get("cod").equals(filtroFormaPagamento.getCod())) {
                    alterarParamFormulaPreco();
                }

    			filtroFormaPagamento.id.setText(retorno.get("id").toString());
    			filtroFormaPagamento.cod.setText(retorno.get("cod").toString());                  
    			filtroFormaPagamento.nome.setText(retorno.get("nome").toString());  
    			filtroFormaPagamento.extra.setText(retorno.get("receber").toString());

    	    	// Any receber value other than "N" shows the installments tab; "N" removes the
    	    	// installment rows and hides it.
    	    	if(!retorno.get("receber").toString().equals("N")) {
                    parent.tabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
                }else {
                    parent.listaParcelasPedido.listaView.removeRegs();
                    parent.tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
                }
        	}else {
        		filtroFormaPagamento.id.setText("");
        		filtroFormaPagamento.cod.setText("");                 
        		filtroFormaPagamento.nome.setText("");  
        		filtroFormaPagamento.extra.setText("");
                parent.listaParcelasPedido.listaView.removeRegs();
                parent.tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
        	}
            ((Principal) context).janelaCombos.hide();  
        }      
    }
    /**
     * Sums the "total" column of each item row, reading Brazilian number format: "1.234,56"
     * becomes "1234.56" and then 1234.56. Rows without that column are skipped. Any exception,
     * including a null parent or an unparsable value, is swallowed, leaves the earlier texts in
     * place and returns false; otherwise it returns calculaTotal's result.
     */
    public boolean somar(){
    	double total = 0;
        boolean retorno = false;
    	try {
    		for(int i = 0; i < parent.telaItensVendas.listaView.getTamanho(); i++){
    			HashMap<String, String> item = parent.telaItensVendas.listaView.getLinha(i);
    			if(item.containsKey("total")){
    				double valor = Double.parseDouble(item.get("total").replace(".", "").replace(",", "."));
    				total += valor;
    			}
    		}
    		// The subtotal is written before calculaTotal, so it still shows the item sum when the
    		// discount or surcharge fails to parse.
    		subtotal.setText(Moeda.mascaraDinheiro(total,Moeda.DINHEIRO_REAL));
    		retorno = calculaTotal(total); 
    	} catch(Exception e){}
    	return retorno;
    }
    
    /**
     * The final value is subtotal minus discount plus surcharge, for example 100 - 10,00 + 5,00 =
     * 95. Empty fields count as zero and nothing stops the result from going negative. It is
     * written to this panel and to the parent's valorTotal, and false is returned if parsing
     * fails.
     */
    public boolean calculaTotal(double total){
    	boolean retorno = false;
    	double cDesconto = 0;
    	double cAcrescimo = 0;
    	try{
    		if(desconto.getText().toString().equals("")){
    			cDesconto = 0;
    		}else{
    			// Spaces and thousands dots are removed and the comma becomes the point, so
    			// "1.000,50" parses as 1000.5.
    			cDesconto = Double.parseDouble(desconto.getText().toString().replace(" ", "").replace(".", "").replace(",", "."));
    		}
    		
    		if(acrescimo.getText().toString().equals("")){
    			cAcrescimo = 0;
    		}else{
    			cAcrescimo = Double.parseDouble(acrescimo.getText().toString().replace(" ", "").replace(".", "").replace(",", "."));
    		}

    		double vFinal = (total-cDesconto+cAcrescimo);

    		// The parameter named total shadows the field, hence this.total for the TextView.
    		this.total.setText(Moeda.mascaraDinheiro(vFinal,Moeda.DINHEIRO_REAL));
        	parent.valorTotal.setText(Moeda.mascaraDinheiro(vFinal,Moeda.DINHEIRO_REAL));
        	retorno = true;
    	}catch(Exception e){}
    	return retorno;
    }
    
    /**
     * Returns the given percentage of a value, for example 200 and 15 give 30.
     */
    private double calcularPorcentagem(double total, double porcentagem) {
        return total * porcentagem / 100;
    }

    /**
     * Routes by view identity to the parent's save, new-order and export actions.
     */
    OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == btFechar){
                parent.gravarPedido();
            }else if(v == btNovo){
                parent.novo();
            } else if(v == btSinc){
                parent.chamaExportar();
            }
        }
    };
    
    /**
     * Strips spaces and turns the comma into a point before forcing two decimals, then restores
     * the comma, so "3,5" becomes "3,50".
     */
    public void formatarValor(EditText valor) {
    	if(!valor.getText().toString().equals("")){
    		String numero = valor.getText().toString().replace(" ", "");
    		numero = numero.replace(",", ".");
    		numero = decimal.format(Double.parseDouble(numero));

    		valor.setText(numero.replace(".", ","));
    	}
    }

    /**
     * Drops thousands dots and turns the comma into a point before applying the currency mask, so
     * "1.234,5" is read as 1234.5.
     */
    public void formatarValorReal(EditText valor) {
        if(!valor.getText().toString().equals("")){
            String numero = valor.getText().toString().replace(".","");
            numero = numero.replace(",", ".");
            valor.setText(Moeda.mascaraDinheiro(Double.parseDouble(numero),Moeda.DINHEIRO_REAL));
        }
    }
    
    /**
     * Resets the header for a new order: shows the save button, hides sync, and clears the client,
     * payment method, notes, money fields and delivery forecast. The seller is kept.
     */
    public void novo() {
        btSinc.setVisibility(View.GONE);
        btFechar.setVisibility(View.VISIBLE);
        btFechar.setText("SALVAR PEDIDO");

        filtroCliente.limpar();
        filtroFormaPagamento.limpar();
        observacao.setText("");

        filtroCliente.configBusca(true);
        filtroFormaPagamento.configBusca(true);

        subtotal.setText("");
        desconto.setText("");
        acrescimo.setText("");
        total.setText("");

        previsao.setText("");
        previsao.setEnabled(true);

        try {
            // A short pause on the calling thread before scrolling the form back to the top.
            Thread.sleep(10);
        } catch (InterruptedException e) {}
        scroll.fullScroll(View.FOCUS_UP);
    }
    
    /**
     * Called whenever the client, seller or payment method changes. It clears the item rows and
     * the installments, resets the item screen and blanks all money fields. On a saved order the
     * item screen instead keeps the cleared items for deletion at the next save, as deleted items.
     */
    private void alterarParamFormulaPreco() {
        // The loop condition checks chavePedido on every pass, so nothing is queued for a new
        // order. Queueing has to happen before removeRegs empties the list, or the chave_interna
        // values would be lost.
        for (int i = 0; !parent.chavePedido.equals("") && i < parent.telaItensVendas.listaView.getTamanho(); i++)
            parent.telaItensVendas.arrayExcluir.add(parent.telaItensVendas.listaView.getColuna(i, "chave_interna"));
        parent.telaItensVendas.listaView.removeRegs();
        parent.listaParcelasPedido.novo();
        if (parent.chavePedido.equals("")) parent.telaItensVendas.novo();
        subtotal.setText("");
        desconto.setText("");
        acrescimo.setText("");
        total.setText("");
    }
}
