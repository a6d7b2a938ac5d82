/*
 * Builds a list of open screens. Inicio inflates lista_telas_abertas and creates an adapter over
 * listaView.lista, the list view's own collection. It links the adapter back to the list view
 * through ad.parent and installs it with addProviderCustom. Last, it adds the design to itself,
 * filling the parent with weight 1.
 */
package Lista;

import IxvaNix.AdapterCustom;

import MivaLin.CustomListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.quarerex.junior.R;

/**
 * List of open screens. It uses IxvaNix.AdapterCustom with item_telas_abertas rows and has no
 * filter field.
 */
public class ListaTelasAbertas extends LinearLayout {

	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
	public Context context;

	public CustomListView listaView;

	public ListaTelasAbertas(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}

	public void Inicio() {
		View design = LayoutInflater.from(context).inflate(R.layout.lista_telas_abertas, null);
		
		listaView = (CustomListView) design.findViewById(R.id.lista);
		// parent is assigned before addProviderCustom, so the adapter is linked to its list view
		// when installed.
		AdapterCustom ad = new AdapterCustom(context, listaView.lista);
		ad.parent = listaView;
		ad.addLayout(R.layout.item_telas_abertas);
		listaView.addProviderCustom(ad);
		
		addView(design, Params);
	}

}
