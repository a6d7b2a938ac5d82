/*
 * Builds a customer menu panel. Each constructor stores the context and calls Inicio, which
 * inflates menu_clientes and adds it to this LinearLayout. criarMenu then places a MenuCustom with
 * two entries into the layout's inner container.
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

public class MenuClientes extends LinearLayout{
	
	public MenuCustom menuClientes;
	public Context        context;
	
	public LinearLayout conteudo;
	/**
	 * Makes the inflated layout fill this view both ways, with weight 1.
	 */
	public LinearLayout.LayoutParams Params = (new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 1));
	
	//CONSTRUTORES
	public MenuClientes(Context contexto) {
		super(contexto);
		// Set before Inicio, because both inflation and the menu read this context.
		this.context=contexto;
		Inicio();
	}
	public MenuClientes(Context contexto, AttributeSet attr){
		super(contexto, attr);
		this.context=contexto;
		Inicio();
	}

	public MenuClientes(Context contexto, AttributeSet attr, int defStyle){
		super(contexto, attr, defStyle);
		this.context=contexto;
		Inicio();
	}
	
	public void Inicio(){
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with no parent. This local shadows the field, which instead keeps
		// the inner LinearLayout with id conteudo.
		View conteudo = inflater.inflate(R.layout.menu_clientes, null);
		this.conteudo = (LinearLayout)conteudo.findViewById(R.id.conteudo);
		addView(conteudo, Params);
		criarMenu();	
	}
	
	public void criarMenu(){		
		menuClientes = new MenuCustom(context);
		// The colour and divider height are set on the MenuCustom before it is attached and before
		// any item is added.
		menuClientes.cor = Color.parseColor("#47a5ae");
		menuClientes.alturaDiv = 1;
		conteudo.addView(menuClientes);		
		menuClientes.addItem("Cadastrar cliente","Cadastrar um novo cliente",getResources().getDrawable(R.drawable.cliente_add), "CADASTRO CLIENTE",   context,"chamaTela");
		menuClientes.addItem("Consultar clientes","Consultar clientes",getResources().getDrawable(R.drawable.cliente_busca), "CONSULTAR CLIENTES",   context,"chamaTela");		
	}
}
