/*
 * Holds the items of the order being edited in a CustomListView. Row taps and picks from the
 * product search list both come back to selecaoProduto by its method name, with the requested
 * columns in a map. That method opens TelaAddProduto in add or edit mode, or asks for confirmation
 * before a deletion. Confirming calls confirmarExclusao by name. The internal keys of deleted rows
 * from an already saved order build up in arrayExcluir until novo clears them.
 */
package Telas.Vendas;

import MivaLin.CustomListView;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.util.ArrayList;
import java.util.HashMap;

import utilitarios.FuncoesPedidos;

public class TelaItensVendas extends LinearLayout {
	// tela que guarda todos os itens da venda
	public Context context;
	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1);
	public CustomListView listaView;
	public LinearLayout lista,conteudo;
	public TelaPedidos parent;
	private Handler handler = new Handler();
	public EditText data;
	/**
	 * Holds chave_interna values of rows removed from a saved order; rows of an unsaved order
	 * never reach it.
	 */
	public ArrayList arrayExcluir = new ArrayList();
	/**
	 * Set in selecaoProduto and read later by confirmarExclusao through the alert callback.
	 */
	public Integer indexExcluir;
	public String chaveExcluir;
	
	public TelaItensVendas(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}
	
	public TelaItensVendas(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		Inicio();
	}

	public TelaItensVendas(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		Inicio();
	}
	
	public void Inicio(){
		// SERVE PRA GUARDAR OS ITENS DA VENDA
		LayoutInflater inflate = LayoutInflater.from(context);
    	View tela = inflate.inflate(R.layout.lista_itens_pedido, null);
    	
		listaView = (CustomListView) tela.findViewById(R.id.lista);
		listaView.addProvider(R.layout.item_venda);
		
		View layoutRodape = LayoutInflater.from(context).inflate(R.layout.rodape_produtos_venda, null);
		// Passing false makes the footer unselectable, so taps on it never reach selecaoProduto.
		listaView.addFooterView(layoutRodape, null, false);
		// These column names are the keys addCamposAlt later reads from the returned map.
		listaView.addCamposRetorno(this, "selecaoProduto","cod","nome","valor","desconto","quantidade","status","chave_interna","id");
		
    	
    	this.addView(tela,Params);
	}
	
	
	/**
	 * For a saved order (non-empty chavePedido), reads status_exportar from orcament; any value
	 * other than "0" blocks every change. An unsaved order is never blocked.
	 */
	public void selecaoProduto(HashMap<String,String> param){
		// retorno quando clicar em algum produto, poderá clicar pra alterar ou excluir ou confirmar
		boolean sinc = false;
		if(!parent.chavePedido.equals("")){
			// Single quotes are doubled so the key fits inside the SQL string literal.
			String select = "SELECT status_exportar FROM orcament WHERE chave_interna = '"+parent.chavePedido.replace("'", "''")+"' LIMIT 1";
			Cursor resultSet = Principal.bancoDados.listar(select);
			if(resultSet != null && resultSet.moveToFirst()){
				do{
					if(resultSet.getString(resultSet.getColumnIndex("status_exportar")).equals("0")){
						sinc = false;
					}else{
						sinc = true;
					}
				}while(resultSet.moveToNext());
			}
			
			if(resultSet != null) resultSet.close();
		}
		
		if(sinc == false){
			// "excluir_produto" asks for confirmation, "alterar_produto" opens the edit form, and
			// any other return type opens the form for a new item.
			if(param.get("tipoRetorno").equals("excluir_produto")){
				indexExcluir = Integer.parseInt(param.get("index"));
				
				// Cancel runs nothing; confirm calls confirmarExclusao on this object by name.
				Principal.alertaOpcoes.addFuncaoCancel(null, null);
				Principal.alertaOpcoes.addFuncao(this, "confirmarExclusao");
				
				if(!parent.chavePedido.equals("")){
					// A saved order gets an extra reminder that it must be saved again.
					Principal.alertaOpcoes.abrirAlerta("CONFIRMAR EXCLUSÃO DO PRODUTO?" + "\n\n" + "VOCÊ PRECISA SALVAR O PEDIDO APÓS AS ALTERAÇÕES");
				}else{
					Principal.alertaOpcoes.abrirAlerta("CONFIRMAR EXCLUSÃO DO PRODUTO?");
				}
			}else if(param.get("tipoRetorno").equals("alterar_produto")){
				((Principal) context).telaAddProduto.parent = parent;
				((Principal) context).telaAddProduto.addCamposAlt(param.get("index"),param);
				((Principal) context).abreTela(((Principal) context).janelaAddProdutos, "setTela", ((Principal) context).telaAddProduto, "ALTERAR PRODUTOS");
			}else{
				((Principal) context).telaAddProduto.parent = parent;
				((Principal) context).telaAddProduto.addCampos( param.get("nome"), param.get("valor"), param.get("cod"),param.get("id") );
				((Principal) context).abreTela(((Principal) context).janelaAddProdutos, "setTela", ((Principal) context).telaAddProduto, "ADD PRODUTOS");
			}
		}else{
			Principal.alertaMsg.abrirAlerta("ESSE PEDIDO JÁ FOI SINCRONIZADO" + "\n" + "NÃO PODE MAIS SER ALTERADO"); 
		}
		
	}
	
	/**
	 * The key is read before removerItem, since afterwards the index points at a different row.
	 * For an unsaved order, nothing is added to arrayExcluir, as there is no stored row to delete.
	 */
	public void confirmarExclusao(){
		chaveExcluir = null;
		if(!parent.chavePedido.equals("")){
			chaveExcluir = listaView.getColuna(indexExcluir, "chave_interna");
		}
		
		// The row leaves the list only when deleteItem returns true; otherwise nothing changes and
		// indexExcluir keeps its value.
		if(FuncoesPedidos.deleteItem(context, listaView.getLinha(indexExcluir))){
			if(chaveExcluir != null) arrayExcluir.add(chaveExcluir);
			
			listaView.removerItem(indexExcluir);
			parent.cabecalhoPedido.somar();
			// The toast and the reset of indexExcluir happen only for an unsaved order.
			if(parent.chavePedido == null || parent.chavePedido.equals("")){
				Toast.makeText(context, "PRODUTO EXCLUÍDO COM SUCESSO",Toast.LENGTH_LONG).show();
				indexExcluir = null;
			}
			chaveExcluir = null;
		}
	}
	
	/**
	 * Drops the pending deletion keys; call it when starting a new order so old keys do not carry
	 * over.
	 */
	public void novo(){
		arrayExcluir.clear();
	}
	
	
	
	
	
    View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			// Only an order with status_exportar "0" can take items, and the seller, client and
			// payment method must each be chosen first, in that order.
			if(parent.status_exportar.equals("0")){
				if(parent.cabecalhoPedido.filtroVendedor.getCod().equals("")){
					Principal.alertaMsg.abrirAlerta("INFORME O VENDEDOR ANTES");
				}else if(parent.cabecalhoPedido.filtroCliente.getCod().equals("")){
					Principal.alertaMsg.abrirAlerta("INFORME O CLIENTE ANTES");
				}else if(parent.cabecalhoPedido.filtroFormaPagamento.getCod().equals("")){
					Principal.alertaMsg.abrirAlerta("INFORME A FORMA DE PAGAMENTO ANTES");
				}else{
					// adiciona a pesquisa a tela de produtos
					((Principal) context).listaProdutos.listaView.addFuncaoFiltroBanco(context, "filtrarProdutos");
					((Principal) context).listaProdutos.listaView.addCamposRetorno(TelaItensVendas.this, "selecaoProduto","cod","nome","valor","id");
					((Principal) context).abreTela(((Principal) context).janelaProdutos, "setTela2", ((Principal) context).listaProdutos, "PRODUTOS");
					((Principal) context).listaProdutos.recarregar();
				}
			}else{
				Principal.alertaMsg.abrirAlerta("ESSE PEDIDO JÁ FOI EXPORTADO" + "\n" + "NÃO PODE MAIS SER ALTERADO"); 
			}
		}
    };
}
