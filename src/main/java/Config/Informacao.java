/*
 * Displays an information panel inflated from the informacoes layout. It has a contact block that
 * is set once in Inicio and a licence block that stays empty until setLicenca supplies the code.
 * Constructors create the full-size params before calling Inicio, which needs them to attach the
 * inflated view.
 */
package Config;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quarerex.junior.R;

public class Informacao extends LinearLayout{

	public LinearLayout.LayoutParams Params;
	public Context context;

	public TextView contato;
	public TextView licenca;
	
	public Informacao(Context context) {
		super(context);
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public Informacao(Context context, AttributeSet attrs) {
		super(context, attrs);
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public Informacao(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public void Inicio(){
		LayoutInflater inflater = LayoutInflater.from(context);
	    View design = inflater.inflate(R.layout.informacoes,null);
	    
	    contato = (TextView)design.findViewById(R.id.contato);
	    licenca = (TextView)design.findViewById(R.id.licenca);
	    
	    // Html.fromHtml turns the bold heading and line break into styled text; the contact value
	    // is constant and is not changed after construction.
	    contato.setText(Html.fromHtml("<b>TELEFONE</b><br>(00) 5555-0100"));
	    
	    addView(design,Params);
	}
	public void setLicenca(String text){
		// The licence code is concatenated into HTML without escaping, so any markup in it is
		// rendered; the version block is appended after it.
		licenca.setText(Html.fromHtml("<b>CÓDIGO LICENÇA</b><br>"+text+"<br><br><b>VERSÃO</b><br>2.2.1</b>"));
		
	}
}
