/*
 * Drives a selection list shown inside a modal window. abreCombo finds the TelaModal registered
 * under chave, reflectively calls its method named funcaoJanela with this view, then titles and
 * shows it. popularLista fills the list with Celula rows. Tapping a row writes its code and name
 * into the two target TextViews, closes the window keyed by chave, and calls the optional callback
 * named nomeFuncao on obj with those values. The target fields must be set by addCampo or the
 * two-argument abreCombo before any row is tapped.
 */
package Custom.ComboBox;

import Custom.Controle.Controle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import janela.modal.R;
import janela.modal.TelaModal;

import java.lang.reflect.Method;

import jsonCustom.Regs;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelaCombo extends LinearLayout{

	public LinearLayout.LayoutParams Params;
	public LinearLayout camadaPai;
	public Context context;
	public String titulo = "";
	public Integer cor;
	
	public TextView campoCod;
	public TextView campoNome;
	
	public Regs regJson = new Regs();
	
	public String funcaoJanela;
	
	public Method metodo; 
	public Class[] parameterTypes;

	public Method metodoAbrir; 
	public Class[] parameterTypesAbrir;

	public Object objAbrir;
	public String nomeFuncao = null;
	public String nomeFuncaoAbrir = null;
	public Object obj;
	public String chave;
	
	public TelaCombo(Context context) {
		super(context);
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public TelaCombo(Context context, AttributeSet attrs) {
		super(context, attrs);
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	public TelaCombo(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		Inicio();
	}
	/**
	 * This is the only constructor that sets chave, funcaoJanela and titulo, which abreCombo
	 * needs; with the other constructors they keep their defaults unless the public fields are
	 * assigned directly.
	 */
	public TelaCombo(Context context,String chave, String functionOpen, String titulo) {
		super(context);
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.context = context;
		
		this.chave = chave;
		this.funcaoJanela = functionOpen;
		this.titulo  = titulo;
		Inicio();
	}
	public void Inicio(){
		LayoutInflater inflater = LayoutInflater.from(context);
	    View design = inflater.inflate(R.layout.tela_combo_custom,null);
	    
	    camadaPai  = (LinearLayout)design.findViewById(R.id.layout);
	    
	    addView(camadaPai,Params);
	}
	public void popularLista(JSONArray miJson,final String nomeJanela){
		try{
			camadaPai.removeAllViews();
			if(miJson != null){
				for(int i=0; i<miJson.length(); i++){
					Celula celula = new Celula(context);
					
					if(cor != null)
						celula.setColor(cor);
					
					celula.parent = this;
					
					// Field values come from regJson at index i, while miJson only decides how
					// many rows are built.
					celula.setDados(regJson.getCampo("cod", i),regJson.getCampo("nome", i));
					
					camadaPai.addView(celula);
				}
			}
		}catch(Exception erro){
			Toast.makeText(context,erro.toString() , Toast.LENGTH_LONG).show();
		}
	}
	public void popularLista(JSONArray miJson,Object obj, String chamarFuncao){
		this.obj = obj;
		this.nomeFuncao = chamarFuncao;
		try{
			camadaPai.removeAllViews();
			
			if(miJson != null){
				
				// The Handler binds to the calling thread's looper, so the worker thread only
				// posts the row building back to that thread. Rows therefore appear after this
				// method returns, and errors inside the posted code are not caught by the outer
				// catch.
				final Handler hand = new Handler();
				final JSONArray param = miJson;
				new Thread(new Runnable() {
					public void run() {
						hand.post(new Runnable() {
							public void run() {
								for(int i=0; i<param.length(); i++){
									Celula celula = new Celula(context);
									
									if(cor != null)
										celula.setColor(cor);
	
									celula.parent = TelaCombo.this;
									
									try{
										JSONObject registro;
										// Each entry is read as a string and parsed again; an
										// entry without cod or nome yields a blank row, which
										// clickCelula treats as clearing the fields.
										registro = new JSONObject( param.getString(i));
										
										celula.setDados(registro.getString("cod"), registro.getString("nome"));
										
									}catch(Exception erro){
										celula.setDados("", "");
									}
									camadaPai.addView(celula);
								}
							}
						});
					}
				}).start();
			}
		}catch(Exception erro){
			Toast.makeText(context,erro.toString() , Toast.LENGTH_LONG).show();
		}
	}
	public void setTitulo(String titulo){
		this.titulo = titulo;
	}
	public void addCampo(TextView campoCod,TextView campoNome){
		this.campoCod  = campoCod;
		this.campoNome = campoNome;
	}
	public void fechar(){
	}
	public void fechar(String janela){
		Controle.getTela(janela).funcaoFechar();
	}
	public void chamaFuncao(){
		if(nomeFuncao != null){
			try{
				parameterTypes = new Class[2];
				parameterTypes[0] = String.class;
				parameterTypes[1] = String.class;
				// getMethod finds only public methods that take exactly two Strings; a missing
				// method or a failing call ends in a toast rather than a thrown exception.
				metodo = obj.getClass().getMethod(nomeFuncao, parameterTypes);
				metodo.invoke(obj,campoCod.getText() ,campoNome.getText());
			}catch(Exception erro){
				Toast.makeText(context,erro.toString() , Toast.LENGTH_LONG).show();
			}
		}
	}
	public void addFuncaoClick(Object obj, String funcao){
		this.obj = obj;
		nomeFuncao = funcao;
	}
	public OnClickListener clickCelula = new OnClickListener(){
		public void onClick(View v) {

			// A code of "0" or an empty code acts as the no-selection row: it clears both fields
			// instead of copying the row's values.
			if(((Celula)v).cod.equals("0") || ((Celula)v).cod.equals("")){
				campoCod.setText("");
				campoNome.setText("");
			}else{
				campoCod.setText(((Celula)v).cod);
				campoNome.setText(((Celula)v).titulo);
			}
			
			// The window is closed before the callback runs, so the callback sees the fields
			// already updated.
			fechar(chave);
			chamaFuncao();
			
			
		}
	};
	public void abreCombo(){
		try{
			TelaModal tela = Controle.getTela(chave);
			
			parameterTypesAbrir = new Class[1];
			parameterTypesAbrir[0] = View.class;
			// The modal must expose a public method named by funcaoJanela that takes one View;
			// this combo is passed to it before the title is set and the window is shown.
			metodoAbrir = tela.getClass().getMethod(funcaoJanela, parameterTypesAbrir);
			metodoAbrir.invoke(tela,TelaCombo.this);
		    
			tela.setTitulo(titulo);
			tela.show();
			
		}catch(Exception erro){
			Toast.makeText(context, "Erro: "+erro.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	public void abreCombo(TextView campoCod,TextView campoNome){
		// Same as abreCombo() but first records which TextViews receive the selection, which meets
		// clickCelula's precondition.
		this.campoCod  = campoCod;
		this.campoNome = campoNome;
		try{
			TelaModal tela = Controle.getTela(chave);
			
			parameterTypesAbrir = new Class[1];
			parameterTypesAbrir[0] = View.class;
			metodoAbrir = tela.getClass().getMethod(funcaoJanela, parameterTypesAbrir);
			metodoAbrir.invoke(tela,TelaCombo.this);
		    
			tela.setTitulo(titulo);
			tela.show();
			
		}catch(Exception erro){
			Toast.makeText(context, "Erro: "+erro.toString(), Toast.LENGTH_LONG).show();
		}
	}
	public void setColor(Integer color){
		cor = color;	
	}
}
