/*
 * One selectable row of the custom combo list: it inflates celula_combo_custom, keeps the row's
 * code and title, and shows the title in its text view. TelaCombo creates each row, assigns itself
 * as parent, then calls setDados. setDados registers the parent's shared clickCelula listener, so
 * a tap reports this row's cod and titulo back to the combo. setColor tints the row's icon.
 */
package Custom.ComboBox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import janela.modal.R;

public class Celula extends LinearLayout{

	public LinearLayout.LayoutParams Params;
	private LinearLayout camadaPai;
	public ImageView botao;
	public TextView texto_celula;

	/**
	 * cod and titulo start empty, so a row that never received data counts as an empty code in
	 * TelaCombo's click handler.
	 */
	public String cod = "";
	public String titulo = "";
	
	public TelaCombo parent;
	
	private Context context;
	
	public Celula(Context context) {
		super(context);
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public Celula(Context context, AttributeSet attrs) {
		super(context, attrs);
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public Celula(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public void Inicio(){
		LayoutInflater inflater = LayoutInflater.from(context);
	    View design = inflater.inflate(R.layout.celula_combo_custom,null);
	    
	    camadaPai 		= (LinearLayout)design.findViewById(R.id.layout_celula);
	    texto_celula 	= (TextView)design.findViewById(R.id.texto_celula);
	    botao 		 = (ImageView)design.findViewById(R.id.botao);
	    
	    addView(camadaPai,Params);
	}
	public void setDados(String cod,String celula){
		// parent must be set before this call; otherwise reading its listener throws a
		// NullPointerException.
		setOnClickListener(parent.clickCelula);
		this.cod 	 = cod;
		this.titulo  = celula;
		texto_celula.setText(celula);
	}
	
	public void setColor(int color){
    	ColorMatrix matrix = new ColorMatrix();

    	float r = Color.red(0) / 255.0f;
    	float g = Color.green(141) / 255.0f;
    	float b = Color.blue(78) / 255.0f;

    	matrix.set(new float[] { r, 0, 0, 0, 0,
    	                         0, g, 0, 0, 0,
    	                         0, 0, b, 0, 0,
    	                         0, 0, 0, 1, 0 });

    	ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

    	// SRC_ATOP paints the given colour over the image's visible pixels and keeps its
    	// transparent areas, so the icon keeps its shape in the new colour.
    	botao.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
	}
}
