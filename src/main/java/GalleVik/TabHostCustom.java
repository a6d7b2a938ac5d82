/*
 * Tab host that inflates a bar of buttons (conteudo) above a FrameLayout stack of pages (camadas).
 * The addBotao overloads create TabBotaoCustom buttons. The page-taking overloads also put a
 * divider before every button but the first, add the page to camadas, tag the button with the
 * page's index and record it in botoes under its caption. The shared click listener, and marcar,
 * show one button's marker and page and hide the others. A click also invokes, by reflection, the
 * method registered with addFuncao, passing the caption.
 */
package GalleVik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import janela.modal.R;

import java.lang.reflect.Method;
import java.util.HashMap;

public class TabHostCustom extends LinearLayout {
	public Context context;
	
	public LinearLayout conteudo;
	public FrameLayout camadas;
	public LinearLayout barra_inferior;
	
	/**
	 * Set only by the int constructor. Inicio reads it for the bottom bar, and the View-page
	 * overload uses it for the divider and the button colour; otherwise it stays 0, which Android
	 * draws as transparent.
	 */
	public int cor;
	
	/**
	 * Rebuilt on every chamaFuncao call from nomeFuncao and obj.
	 */
	public Method metodo;
	public Class[] parameterTypes;
	public Object obj;
	
	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
	
	public String nomeFuncao = null;
	
	/**
	 * Filled only by the two page-taking overloads, so marcar can select only those buttons.
	 */
	public HashMap<String, TabBotaoCustom> botoes = new HashMap<String, TabBotaoCustom>();
	
	/**
	 * Button size in dp for TabBotaoCustom.setAltura; while null, setAltura changes nothing.
	 */
	public Integer alturaBotao;
	
	public TabHostCustom(Context c) {
		super(c);
		context = c;
		Inicio();
	}

	public TabHostCustom(Context c, int v) {
		super(c);
		context = c;
		cor = v;
		Inicio();
	}

	public TabHostCustom(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		context = c;
		Inicio();
	}

	public TabHostCustom(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		Inicio();
	}
	

	
	public void Inicio(){
		View design = LayoutInflater.from(context).inflate(R.layout.tabhost_custom, null);
		
		LinearLayout layout = (LinearLayout)design.findViewById(R.id.layout);
		conteudo = (LinearLayout)design.findViewById(R.id.conteudo);
		camadas = (FrameLayout)design.findViewById(R.id.camadas);
		barra_inferior = (LinearLayout)design.findViewById(R.id.barra_inferior);
		barra_inferior.setBackgroundColor(cor);
		
		addView(layout, Params);
	}
	
	/**
	 * The one-argument button constructor runs Inicio with no parent, so this button gets no click
	 * listener. It has no tag and no botoes entry, and it is added with conteudo's default params
	 * instead of Params.
	 */
	public TabBotaoCustom addBotao(String legenda){
		TabBotaoCustom Ret;

		Ret = new TabBotaoCustom(context);
		Ret.parent = this;
		Ret.setLegenda(legenda);
		conteudo.addView(Ret);
		
		
		return Ret;
	}
	
	public TabBotaoCustom addBotao(String legenda, int cor, Object pagina){
		TabBotaoCustom Ret;

		// A child count above zero means a button already exists, so the divider goes between
		// buttons. It is 1 dp wide and uses the argument cor, while the button itself uses
		// this.cor.
		if (conteudo.getChildCount()>0){
			View design = LayoutInflater.from(context).inflate(R.layout.divisao_tab, null);
			LinearLayout.LayoutParams ParamsDiv = new LinearLayout.LayoutParams(convDens(1), LinearLayout.LayoutParams.FILL_PARENT);
			LinearLayout divisaoTab = (LinearLayout)design.findViewById(R.id.divisao);
			divisaoTab.setLayoutParams(ParamsDiv);
			divisaoTab.setBackgroundColor(cor);
			design.setLayoutParams(ParamsDiv);

			conteudo.addView(design);
		}

		// Passing this to the constructor attaches the click listener during Inicio.
		Ret = new TabBotaoCustom(context, this);
		Ret.setCor(this.cor);
		Ret.setLegenda(legenda);
		conteudo.addView(Ret, Params);
		
		// The tag is the index the page gets in camadas, so it holds when a repeated caption
		// replaces the map entry.
		Ret.setTag(camadas.getChildCount());
		botoes.put(legenda, Ret);
		// pagina must be a View, or the cast throws. Unlike the View overload, this page stays
		// visible.
		camadas.addView((View) pagina, Params);
		
		
		return Ret;
	}
	
	public TabBotaoCustom addBotao(String legenda, View pagina){
		TabBotaoCustom Ret;
		if (conteudo.getChildCount()>0){
			View design = LayoutInflater.from(context).inflate(R.layout.divisao_tab, null);
			// Same divider logic as the overload above, but 2 dp wide and coloured with the field
			// cor.
			LinearLayout.LayoutParams ParamsDiv = new LinearLayout.LayoutParams(convDens(2), LinearLayout.LayoutParams.FILL_PARENT);
			LinearLayout divisaoTab = (LinearLayout)design.findViewById(R.id.divisao);
			divisaoTab.setLayoutParams(ParamsDiv);
			divisaoTab.setBackgroundColor(cor);
			design.setLayoutParams(ParamsDiv);

			conteudo.addView(design);
		}
		
		Ret = new TabBotaoCustom(context, this);
		Ret.setCor(cor);
		Ret.setLegenda(legenda);
		conteudo.addView(Ret, Params);
		
		Ret.setTag(camadas.getChildCount());
		botoes.put(legenda, Ret);
		camadas.addView(pagina, Params);
		// The page stays hidden until its button is clicked or marcar selects it.
		pagina.setVisibility(GONE);
		
		return Ret;
	}
	
	
	/**
	 * The overloads without a page add no divider, tag or botoes entry. Clicking these buttons
	 * only toggles their marker and calls the registered function.
	 */
	public TabBotaoCustom addBotao(String legenda, int cor, boolean marcado, boolean divisao){
		TabBotaoCustom Ret;
		Ret = new TabBotaoCustom(context, marcado, divisao, this);
		Ret.setCor(cor);
		Ret.setLegenda(legenda);
		conteudo.addView(Ret, Params);
		return Ret;
	}

	public TabBotaoCustom addBotao(String legenda, int cor, boolean marcado, boolean divisao, int alinhamento){
		TabBotaoCustom Ret;
		Ret = new TabBotaoCustom(context, marcado, divisao, this);
		Ret.setCor(cor);
		Ret.setLegenda(legenda);
		Ret.setAlinhamento(alinhamento);
		conteudo.addView(Ret, Params);
		return Ret;
	}
	
	public TabBotaoCustom addBotao(String legenda, int cor, boolean marcado){
		TabBotaoCustom Ret;
		Ret = new TabBotaoCustom(context, marcado, this);
		Ret.setCor(cor);
		Ret.setLegenda(legenda);
		conteudo.addView(Ret, Params);
		return Ret;
	}
	
	public TabBotaoCustom addBotao(String legenda, int cor, boolean marcado, int alinhamento){
		TabBotaoCustom Ret;
		Ret = new TabBotaoCustom(context, marcado, this);
		Ret.setCor(cor);
		Ret.setLegenda(legenda);
		Ret.setAlinhamento(alinhamento);
		conteudo.addView(Ret, Params);
		return Ret;
	}
	
	public void setCorFundo(int v){
		setBackgroundColor(v);
	}
	
	/**
	 * Only stores the target and method name; a bad name surfaces only later, as a toast from
	 * chamaFuncao.
	 */
	public void addFuncao(Object o, String f){
		nomeFuncao = f;
		obj = o;
	}
	
	/**
	 * getMethod finds only a public method named nomeFuncao that takes one String, including
	 * inherited ones. Any failure is caught and shown as a toast: a missing method, an exception
	 * thrown inside it (wrapped by invoke), or a null obj.
	 */
	public void chamaFuncao(String v){
		if(nomeFuncao != null){
			try {
				parameterTypes = new Class[1];
		        parameterTypes[0] = String.class;
				metodo = obj.getClass().getMethod(nomeFuncao,parameterTypes);
				metodo.invoke(obj, v);
			} 
			catch (Exception erro) {
				Toast.makeText(context, "Erro: "+erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public int convDens(int v) {
		return (int) Math.ceil((v*context.getResources().getDisplayMetrics().density));
	}
	
	/**
	 * Hides every page and unmarks every button, then shows the one for valor. valor must be a key
	 * in botoes. Only buttons with an integer tag, which the caption-and-page overloads set, have a
	 * page to hide.
	 */
	public void marcar(String valor){
		// Dividers are skipped by the instanceof check. The tag is parsed back from the Integer
		// set in addBotao to index camadas.
		for(int i=0;i<conteudo.getChildCount();i++){
			if(conteudo.getChildAt(i) instanceof TabBotaoCustom){
				((TabBotaoCustom)conteudo.getChildAt(i)).setMarcar(INVISIBLE);
				if(conteudo.getChildAt(i).getTag() != null) camadas.getChildAt(Integer.parseInt(conteudo.getChildAt(i).getTag().toString())).setVisibility(GONE);
			}
		}
		botoes.get(valor).setMarcar(VISIBLE);
		camadas.getChildAt(Integer.parseInt(botoes.get(valor).getTag().toString())).setVisibility(VISIBLE);
	}
	
	
	/**
	 * The clicked view is matched by identity. Example with A (tag 0) and B (tag 1): clicking B
	 * hides page 0 and A's marker, shows B's marker and page 1, and calls the function with "B".
	 */
	public OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			for(int i=0;i<conteudo.getChildCount();i++){
				
				if(conteudo.getChildAt(i) == v){
					((TabBotaoCustom)conteudo.getChildAt(i)).setMarcar(VISIBLE);

					if(conteudo.getChildAt(i).getTag() != null) camadas.getChildAt(Integer.parseInt(conteudo.getChildAt(i).getTag().toString())).setVisibility(VISIBLE);
			    	// The callback runs inside the loop, so buttons after the clicked one are
			    	// still unhidden when it executes.
			    	chamaFuncao(((TabBotaoCustom)conteudo.getChildAt(i)).legenda.getText().toString());

				} else {
					if(conteudo.getChildAt(i) instanceof TabBotaoCustom){
						if(conteudo.getChildAt(i).getTag() != null) camadas.getChildAt(Integer.parseInt(conteudo.getChildAt(i).getTag().toString())).setVisibility(GONE);
						((TabBotaoCustom)conteudo.getChildAt(i)).setMarcar(INVISIBLE);
					}
				}
				
			}
		}
	};
	
	
}
