/*
 * Shows a device-activation panel inflated from the ativar_aparelho layout. It has a text area
 * filled through setInfo and a button whose click hands control back to the hosting Principal
 * activity via chamaVerificarAtivacao. Every constructor builds the full-size layout params and
 * then calls Inicio, which inflates the view, caches its widgets and attaches them.
 */
package Config;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

public class AtivarAparelho extends LinearLayout{

	public LinearLayout.LayoutParams Params;
	public LinearLayout layout;
	public Context context;
	public TextView registro;
	public TextView info;
	public Button btRegistrar;
	
	public AtivarAparelho(Context context) {
		super(context);
		// Params must exist before Inicio runs, because Inicio uses it to attach the inflated view
		// so it fills this layout with weight 1.
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public AtivarAparelho(Context context, AttributeSet attrs) {
		super(context, attrs);
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public AtivarAparelho(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public void Inicio(){
		LayoutInflater inflater = LayoutInflater.from(context);
	    View design = inflater.inflate(R.layout.ativar_aparelho,null);

	    layout 		 	= (LinearLayout)design.findViewById(R.id.layout);
	    registro 	 	= (TextView)design.findViewById(R.id.registro);
	    info 	 		= (TextView)design.findViewById(R.id.info);
	    btRegistrar 	= (Button)design.findViewById(R.id.btRegistrar);
	    
	    btRegistrar.setOnClickListener(click);
	    
	    addView(design,Params);
	}
	public void setInfo(String text){
		// The text is parsed as HTML, so tags in it are rendered as formatting rather than shown
		// literally.
		info.setText(Html.fromHtml(text));
	}
	
	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View view) {
			((Principal)context).chamaVerificarAtivacao();
		}
	};
	private Handler handler = new Handler();

}
