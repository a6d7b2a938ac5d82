/*
 * A horizontal tab button built as a LinearLayout that inflates a layout and adds its frame
 * (caption text plus marker strip) as its one child. Every constructor stores the context and any
 * host and flags, then calls Inicio, so only values assigned before Inicio affect its setup. The
 * setters forward to the caption or the marker. setAltura sizes both the frame and the button from
 * the host's button height.
 */
package GalleVik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import janela.modal.R;

public class TabBotaoCustom extends LinearLayout{
	public Context context;
	public TabHostCustom parent;
	
	public TextView legenda;
	public LinearLayout marca;
	public FrameLayout camadaPai;

	public int cor;
	
	/**
	 * Both dimensions fill the parent with weight 1, so buttons added with these params share the
	 * bar's width equally.
	 */
	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
	
	/**
	 * Constructors taking m or d assign these before Inicio runs; other constructors keep the
	 * defaults.
	 */
	public boolean div = true;
	public boolean marcacao = false;
	
	public TabBotaoCustom(Context c) {
		super(c);
		context = c;
		Inicio();
	}

	
	public TabBotaoCustom(Context c,TabHostCustom v) {
		super(c);
		context = c;
		parent = v;
		Inicio();
	}	

	public TabBotaoCustom(Context c, boolean m,TabHostCustom v) {
		super(c);
		context = c;
		marcacao = m;
		parent = v;
		Inicio();
	}	

	public TabBotaoCustom(Context c, boolean m, boolean d,TabHostCustom v) {
		super(c);
		context = c;
		div = d;
		marcacao = m;
		parent = v;
		Inicio();
	}

	public TabBotaoCustom(Context c, boolean m, boolean d) {
		super(c);
		context = c;
		div = d;
		marcacao = m;
		Inicio();
	}
	
	public TabBotaoCustom(Context c, boolean m) {
		super(c);
		context = c;
		marcacao = m;
		Inicio();
	}

	public TabBotaoCustom(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		context = c;
		Inicio();
	}

	public TabBotaoCustom(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		Inicio();
	}

	/**
	 * Inflating with a null root drops the layout root's own params, which is why the frame is
	 * added with Params here.
	 */
	public void Inicio(){
		View design = LayoutInflater.from(context).inflate(R.layout.tabhost_botao_custom, null);
		
		camadaPai = (FrameLayout)design.findViewById(R.id.layout);
		
		legenda = (TextView)design.findViewById(R.id.legenda);
		marca = (LinearLayout)design.findViewById(R.id.marca);
		
		if(marcacao){
		}
		
		// botoes criados sem TabHostCustom ficam sem tratamento de clique
		if(parent != null){
			// The listener is attached only at this point, so assigning parent after construction
			// leaves the button without click handling.
			setOnClickListener(parent.click);
		}
		
		addView(camadaPai, Params);
	}
	
	public void setCor(int v){
		 marca.setBackgroundColor(v);;	
		 marca.setBackgroundColor(v);;	
	}
		
	public void setLegenda(String v) {
		legenda.setText(v);
	}
	
	/**
	 * v is a View visibility constant; the host passes VISIBLE for the selected tab and INVISIBLE
	 * for the rest.
	 */
	public void setMarcar(int v) {
		marca.setVisibility(v);
	}
	
	public void setMargem(int top, int down, int left, int right) {
	}

	/**
	 * Converts dp to pixels, rounding up: 1 dp at density 1.5 gives ceil(1.5) = 2 px, and 2 dp
	 * gives 3 px.
	 */
	public int convDens(int v) {
		return (int) Math.ceil((v*context.getResources().getDisplayMetrics().density));
	}

	public void setAlinhamento(int v) {
		legenda.setGravity(v);
	}
	
	/**
	 * parent must be non-null, since it is dereferenced. alturaBotao is in dp; for example, 48 at
	 * density 2 makes both the frame and the button 96 by 96 px.
	 */
	public void setAltura(){
		if(parent.alturaBotao != null){
			camadaPai.setLayoutParams(new LinearLayout.LayoutParams(
					convDens(parent.alturaBotao),
					convDens(parent.alturaBotao)
			));
			setLayoutParams(new LinearLayout.LayoutParams(
					convDens(parent.alturaBotao),
					convDens(parent.alturaBotao)
			));
		}
	}
}
