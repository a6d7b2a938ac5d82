/*
 * Builds a state picker. It inflates lista_estados, gives its CustomListView item_combo rows
 * through addProvider, and adds the inflated design to itself so it fills the parent with weight
 * 1. No filter field is attached.
 */
package Lista;

import MivaLin.CustomListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.quarerex.junior.R;

public class ListaEstados extends LinearLayout {

	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
	public Context context;
	public CustomListView listaView;

	public ListaEstados(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}

	public void Inicio() {
		View design = LayoutInflater.from(context).inflate(R.layout.lista_estados, null);
		
		listaView = (CustomListView) design.findViewById(R.id.lista);
		listaView.addProvider(R.layout.item_combo);
		
		addView(design, Params);
	}

}
