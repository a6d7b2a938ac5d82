/*
 * Wraps the order list: a CustomListView with its row layout and a footer, filled and read by
 * ConsultarPedidos. Tapping a row hands its cod field to selecaoPedido, which is registered by
 * name. selecaoPedido asks Principal for the order screen and loads that order there.
 */
package Telas.Vendas.Consultas;

import MivaLin.CustomListView;

import Telas.Vendas.TelaPedidos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.util.HashMap;

public class TelaListaPedidos extends LinearLayout{
	
	public Context context;
	
	public LinearLayout conteudo, lista;
	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

    public CustomListView listaView;
	
	public TelaListaPedidos(Context context) {
		super(context);
		
		this.context = context;

		Inicio();
	}

	public TelaListaPedidos(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;

		Inicio();
	}

	public TelaListaPedidos(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;

		Inicio();
	}
	
	public void Inicio(){
		
		View view = LayoutInflater.from(this.context).inflate(R.layout.lista_pedidos, null);

        listaView = (CustomListView)view.findViewById(R.id.lista);
        // Row layout used to draw each order map.
        listaView.addProvider(R.layout.item_lista_pedidos);

        View rodape = LayoutInflater.from(this.context).inflate(R.layout.rodape_produtos_venda, null);
        listaView.addFooterView(rodape);

        listaView.addCamposRetorno(TelaListaPedidos.this,  "selecaoPedido", "cod");

		addView(view, Params);

	}

    View.OnClickListener click = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Nothing happens when chamaTela returns null. Otherwise the screen is reset with novo before
     * chamaDetalhes loads the order by its key.
     */
    public void selecaoPedido(HashMap<String, String> param){

        Object tela = ((Principal)context).chamaTela("PEDIDO");
        if(tela != null){

            ((TelaPedidos)tela).novo();
            ((TelaPedidos)tela).chamaDetalhes(param.get("cod"));

        }

    }

}
