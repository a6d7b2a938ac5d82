/*
 * Builds a client picker. Inicio inflates lista_clientes, puts an AdapterCustom with
 * item_combo_cliente rows on its CustomListView, and attaches an all-caps EditText as the list's
 * filter. When the layout maps tipoInicio and tipoContem, the two buttons form a toggle. The click
 * listener repaints them with the four drawables that Inicio loads and sets listaView.pesqParcial.
 * If any filter text is typed, it then calls recarregar.
 */
package Lista;

import AllaVo.AdapterCustom;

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

public class ListaClientes extends LinearLayout {
	
	public Button tipoInicio, tipoContem;

	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
	public HashMap<String, Object> campos = new HashMap<String, Object>();
	public HashMap<String, String> dados = new HashMap<String, String>();
	public Context context;

	public CustomListView listaView;
	public EditText campoFiltro;

	public Drawable leftSelect, leftUnselect, rightSelect, rightUnselect;

	public ListaClientes(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}

	public void Inicio() {
		View design = LayoutInflater.from(context).inflate(R.layout.lista_clientes, null);

		dados.put("cod", "");
		dados.put("nome", "Todos");
		
		listaView = (CustomListView) design.findViewById(R.id.lista);
		// The adapter wraps listaView.lista, the list view's own collection, and gets listaView as
		// parent before addProviderCustom installs it.
		AdapterCustom ad = new AdapterCustom(context, listaView.lista);
		ad.parent = listaView;
		ad.addLayout(R.layout.item_combo_cliente);
		listaView.addProviderCustom(ad);
		campoFiltro = (EditText) design.findViewById(R.id.campoFiltro);
		// AllCaps turns typed text into capitals before the filter attached next sees it.
		campoFiltro.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		listaView.addFiltro(campoFiltro);
		
		MapearCampos mapCampos = new MapearCampos();
        campos = mapCampos.Mapear((LinearLayout) design.findViewById(R.id.layout));
        
        // Finding tipoInicio is taken to mean tipoContem is mapped too, and both share one
        // listener.
        if(campos.containsKey("tipoInicio")) {
        	tipoInicio = (Button)campos.get("tipoInicio");
		     tipoContem = (Button)campos.get("tipoContem");
		     tipoInicio.setOnClickListener(click);
		     tipoContem.setOnClickListener(click);
        }
        
        // Each name must be an xml resource in this package. Otherwise getIdentifier returns 0 and
        // getDrawable throws Resources.NotFoundException.
        int res = context.getResources().getIdentifier("xml/bordas_left_redonda_select", null, context.getPackageName());
        leftSelect = getResources().getDrawable(res);
        res = context.getResources().getIdentifier("xml/bordas_left_redonda_unselect", null, context.getPackageName());
        leftUnselect = getResources().getDrawable(res);
        res = context.getResources().getIdentifier("xml/bordas_right_redonda_select", null, context.getPackageName());
        rightSelect = getResources().getDrawable(res);
        res = context.getResources().getIdentifier("xml/bordas_right_redonda_unselect", null, context.getPackageName());
        rightUnselect = getResources().getDrawable(res);
        
        // The toggle starts with tipoInicio selected. The null checks cover layouts without the
        // buttons.
        if(tipoInicio != null) {
        	tipoInicio.setBackground(leftSelect);
        }
        if(tipoContem != null) {
        	tipoContem.setBackground(rightUnselect);
        }
        
        addView(design, Params);
		
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener exists by the time
	 * Inicio attaches it.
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
			// With an empty filter, only the buttons and pesqParcial change. Exceptions from
			// recarregar show as a long Toast.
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
	 * Removes the rows first, then empties the filter field.
	 */
	public void recarregar() {
		listaView.removeRegs();
		campoFiltro.setText("");
	}

}
