/*
 * Builds a product picker. Inicio inflates lista_produtos, puts a PririRio AdapterCustom with
 * item_produto rows on its CustomListView, and attaches an all-caps filter field. If the layout
 * maps tipoInicio and tipoContem, the two buttons act as a toggle. Each click repaints them with
 * the rounded drawables loaded in Inicio and sets listaView.pesqParcial false or true. When the
 * filter holds text, the click also clears rows and filter through recarregar.
 */
package Lista;

import PririRio.AdapterCustom;

import MivaLin.CustomListView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.quarerex.junior.R;

import java.util.HashMap;

import utilitarios.MapearCampos;

public class ListaProdutos extends LinearLayout {
	
	public Button tipoInicio, tipoContem;

	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
	public HashMap<String, Object> campos = new HashMap<String, Object>();
	public HashMap<String, String> dados = new HashMap<String, String>();
	public Context context;

	public CustomListView listaView;
	public EditText campoFiltro;

	public Drawable leftSelect, leftUnselect, rightSelect, rightUnselect;

	public ListaProdutos(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}

	public void Inicio() {
		View design = LayoutInflater.from(context).inflate(R.layout.lista_produtos, null);

		dados.put("cod", "");
		dados.put("nome", "Todos");
		
		listaView = (CustomListView) design.findViewById(R.id.lista);
		// The adapter and the list view share listaView.lista. parent is set before the adapter is
		// installed.
		AdapterCustom ad = new AdapterCustom(context, listaView.lista);
		ad.parent = listaView;
		ad.addLayout(R.layout.item_produto);
		listaView.addProviderCustom(ad);
		campoFiltro = (EditText) design.findViewById(R.id.campoFiltro);
		// Text reaches the filter already in capitals.
		campoFiltro.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		listaView.addFiltro(campoFiltro);
		
		MapearCampos mapCampos = new MapearCampos();
        campos = mapCampos.Mapear((LinearLayout) design.findViewById(R.id.layout));
        
        // Only tipoInicio is checked, so the layout must map tipoContem whenever it maps
        // tipoInicio.
        if(campos.containsKey("tipoInicio")) {
        	tipoInicio = (Button)campos.get("tipoInicio");
		     tipoContem = (Button)campos.get("tipoContem");
		     tipoInicio.setOnClickListener(click);
		     tipoContem.setOnClickListener(click);
        }
        
        // A missing xml resource makes getIdentifier return 0, and getDrawable then throws.
        int res = context.getResources().getIdentifier("xml/bordas_left_redonda_select", null, context.getPackageName());
        leftSelect = getResources().getDrawable(res);
        res = context.getResources().getIdentifier("xml/bordas_left_redonda_unselect", null, context.getPackageName());
        leftUnselect = getResources().getDrawable(res);
        res = context.getResources().getIdentifier("xml/bordas_right_redonda_select", null, context.getPackageName());
        rightSelect = getResources().getDrawable(res);
        res = context.getResources().getIdentifier("xml/bordas_right_redonda_unselect", null, context.getPackageName());
        rightUnselect = getResources().getDrawable(res);
        
        // Start state is left button selected, right unselected. Layouts without the toggle skip
        // this.
        if(tipoInicio != null) {
        	tipoInicio.setBackground(leftSelect);
        }
        if(tipoContem != null) {
        	tipoContem.setBackground(rightUnselect);
        }
        
        addView(design, Params);
		
	}
	
	/**
	 * Initialized before the constructor body runs, so Inicio can attach it.
	 */
	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == tipoInicio) {
				tipoInicio.setBackground(leftSelect);
				tipoContem.setBackground(rightUnselect);
				listaView.pesqParcial = false;
			} else if (v == tipoContem) {
				tipoInicio.setBackground(leftUnselect);
				tipoContem.setBackground(rightSelect);
				listaView.pesqParcial = true;
			}
			// recarregar runs only if something is typed. Its exceptions are shown in a long
			// Toast.
			if(campoFiltro.getText().toString().length() >0) {
				try {
					recarregar();
				} catch (Exception erro) {
					Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Order is rows removed from the list, then the filter text cleared.
	 */
	public void recarregar() {
		listaView.removeRegs();
		campoFiltro.setText("");
	}

}
