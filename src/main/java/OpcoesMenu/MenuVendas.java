/*
 * Builds the sales menu panel. Every constructor stores the context and calls Inicio, which
 * inflates menu_vendas and adds it here. criarMenu then fills the layout's inner container with a
 * MenuCustom holding three entries: new order, order lookup and opening an order by barcode.
 */
package OpcoesMenu;

import MenuCustom.MenuCustom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.quarerex.junior.R;

public class MenuVendas extends LinearLayout{
	
	public MenuCustom menuVendas;
	public Context        context;
	
	public LinearLayout conteudo;
	/**
	 * Lets the inflated layout fill this view in both directions, with weight 1 in its parent.
	 */
	public LinearLayout.LayoutParams Params = (new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 1));
	
	//CONSTRUTORES
	public MenuVendas(Context contexto) {
		super(contexto);
		// Must be assigned before Inicio, since Inicio and criarMenu inflate and build from it.
		this.context=contexto;
		Inicio();
	}
	public MenuVendas(Context contexto, AttributeSet attr){
		super(contexto, attr);
		this.context=contexto;
		Inicio();
	}

	public MenuVendas(Context contexto, AttributeSet attr, int defStyle){
		super(contexto, attr, defStyle);
		this.context=contexto;
		Inicio();
	}
	
	public void Inicio(){
		LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated without a parent. The local name hides the field, which is set to
		// the inner container found by id.
		View conteudo = inflater.inflate(R.layout.menu_vendas, null);
		this.conteudo = (LinearLayout)conteudo.findViewById(R.id.conteudo);
		addView(conteudo, Params);
		criarMenu();	
	}
	
	public void criarMenu(){		
		menuVendas = new MenuCustom(context);
		menuVendas.cor = Color.parseColor("#47a5ae");
		menuVendas.alturaDiv = 1;
		conteudo.addView(menuVendas);		
		// Each entry gets a title, a subtitle, an icon, a label text, the context and the name
		// chamaTela, all handed to MenuCustom.
		menuVendas.addItem("Novo pedido","Cadastrar um novo pedido",getResources().getDrawable(R.drawable.add_pedido), "PEDIDO", context,"chamaTela");	
		menuVendas.addItem("Consultar pedido","Consultar pedidos",getResources().getDrawable(R.drawable.busca_pedido), "CONSULTAR PEDIDO", context,"chamaTela");
		menuVendas.addItem("Abrir pedido","Abrir pedido pelo código de barras",getResources().getDrawable(R.drawable.barcode), "BARCODE PEDIDO", context,"chamaTela");	
	}
}
