/*
 * A list cell that inflates the item_venda layout and exposes its nome text view as nomeProduto
 * for callers to fill.
 */
package Telas.Vendas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quarerex.junior.R;

public class CelulaVenda extends LinearLayout {

	public Context context;
	public TextView nomeProduto;
	public LayoutParams Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
	
	public CelulaVenda(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}
	
	public void Inicio(){
		// Inflated with no root, so the layout's own root parameters are dropped and Params is
		// applied when adding it.
		View customView = LayoutInflater.from(this.context).inflate(R.layout.item_venda, null);
		nomeProduto = (TextView) customView.findViewById(R.id.nome);
		
		addView (customView, Params);
	}
}
