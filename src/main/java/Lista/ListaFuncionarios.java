/*
 * Everything happens once, from the constructor through Inicio. It inflates lista_funcionarios,
 * gives its CustomListView item_combo rows, attaches campoFiltro as the filter and adds the design
 * to itself. Unlike the client and product pickers, this filter field has no upper-case input
 * filter.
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
 * Employee picker. Its filter field is attached to the list, so typing filters the item_combo
 * rows.
 */
public class ListaFuncionarios extends LinearLayout {

	/**
	 * Applied when the inflated design is added, filling the parent both ways with weight 1.
	 */
	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
	public Context context;

	public CustomListView listaView;
	public EditText campoFiltro;

	public ListaFuncionarios(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}

	public void Inicio() {
		View design = LayoutInflater.from(context).inflate(R.layout.lista_funcionarios, null);
		listaView = (CustomListView) design.findViewById(R.id.lista);
		listaView.addProvider(R.layout.item_combo);
		campoFiltro = (EditText) design.findViewById(R.id.campoFiltro);
		listaView.addFiltro(campoFiltro);
		addView(design, Params);
	}

}
