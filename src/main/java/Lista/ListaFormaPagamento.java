/*
 * Everything happens once, from the constructor. Inicio inflates the layout, gives the list its
 * rows through addProvider, attaches campoFiltro as the list's filter, then adds the design to
 * itself.
 */
package Lista;

import MivaLin.CustomListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.quarerex.junior.R;

/**
 * Payment method picker. It fills itself with lista_forma_pagamento and item_combo rows.
 */
public class ListaFormaPagamento extends LinearLayout {

	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
	public Context context;

	public CustomListView listaView;
	public EditText campoFiltro;

	public ListaFormaPagamento(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}

	public void Inicio() {
		// Inflating with a null root ignores the layout root's own parameters. That is why Params,
		// filling both ways with weight 1, is applied through addView.
		View design = LayoutInflater.from(context).inflate(R.layout.lista_forma_pagamento, null);
		
		listaView = (CustomListView) design.findViewById(R.id.lista);
		listaView.addProvider(R.layout.item_combo);
		campoFiltro = (EditText) design.findViewById(R.id.campoFiltro);
		listaView.addFiltro(campoFiltro);

		addView(design, Params);
		
	}

}
