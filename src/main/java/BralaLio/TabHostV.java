/*
 * A container of TabBotao tabs that inflates the tabhost layout and uses its conteudo area as the
 * list of buttons. Each addBotao overload builds a button bound to this host and appends it to
 * conteudo. A shared click listener marks only the tapped button and passes its caption to a
 * callback registered through addFuncao. That callback is looked up by name with reflection, as a
 * public method taking one String. alturaBotao must be set before buttons are added, because each
 * button reads it only when it is built.
 */
package BralaLio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import janela.modal.R;

import java.lang.reflect.Method;

public class TabHostV extends LinearLayout
{
	/**
	 * A single weight 1 params instance shared by most added buttons, so those buttons split
	 * conteudo's space equally along its orientation.
	 */
	public LayoutParams Params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);

	public LinearLayout conteudo;
	
	/**
	 * Button size in dp; null leaves the inflated size. Each button reads it only at its own
	 * construction.
	 */
	public Integer alturaBotao;
	
	public Context context;
	
	/**
	 * Name of the callback method; while it is null, clicks only update the markers.
	 */
	public String nomeFuncao = null;
	
	public Object obj;

	public Method metodo;
	
	public Class[] parameterTypes;
	
	public TabHostV(Context context)
	{
		super(context);
		
		//Pegando o context
		this.context = context;
		
		Inicio();
		
	}

	public TabHostV(Context context,AttributeSet atributos)
	{
		super(context,atributos);
		
		//Pegando o context
		this.context = context;
		
		Inicio();
	}
	
	public TabHostV(Context context,AttributeSet atributos, int defStyleAtr)
	{
		super(context,atributos,defStyleAtr);
		
		//Pegando o context
		this.context = context;
		
		Inicio();
	}
	
	public void Inicio()
	{
		View design = LayoutInflater.from(context).inflate(R.layout.tabhost, null);
		
		LinearLayout camadaPai = (LinearLayout) design.findViewById(R.id.layout);
		
		conteudo = (LinearLayout) design.findViewById(R.id.conteudo);
		
		addView(camadaPai, Params);
		
	}		
	
	public TabBotao addBotao(String legenda)
	{
		// O botao precisa do parent ja na construcao (altura e clique)
		TabBotao tabBotao = new TabBotao(context, this);
		tabBotao.setLegenda(legenda);
		
		// Added without Params, so this button keeps its own layout params (set by setAltura when
		// alturaBotao is present) or gets conteudo's defaults, rather than weight 1.
		conteudo.addView(tabBotao);
		
		return tabBotao;
	}
	
	public TabBotao addBotao(String legenda,int cor)
	{
		TabBotao tabBotao = new TabBotao(context, this);
		
		tabBotao.setCor(cor);
		tabBotao.setLegenda(legenda);
		
		conteudo.addView(tabBotao,Params);
		
		return tabBotao;
	}
	
	public TabBotao addBotao(String legenda,int cor, boolean marca, boolean div)
	{
		TabBotao tabBotao = new TabBotao(context, marca, div, this);
		
		tabBotao.setCor(cor);
		tabBotao.setLegenda(legenda);
		
		conteudo.addView(tabBotao,Params);
		
		return tabBotao;
	}
	
	public TabBotao addBotao(String legenda,int cor, boolean marca, boolean div, int alinhamento)
	{
		TabBotao tabBotao = new TabBotao(context, marca, div, this);
		
		tabBotao.setCor(cor);
		tabBotao.setLegenda(legenda);
		tabBotao.setAlinhamento(alinhamento);
		
		conteudo.addView(tabBotao,Params);
		
		return tabBotao;
	}
	
	public TabBotao addBotao(String legenda,int cor,boolean marca)
	{
		
		TabBotao tabBotao = new TabBotao(context, marca,this);
		tabBotao.setCor(cor);
		tabBotao.setLegenda(legenda);
		
		conteudo.addView(tabBotao,Params);
		
		return  tabBotao;
	}
	
	public TabBotao addBotao(String legenda,int cor,boolean marca, int alinhamento)
	{
		
		TabBotao tabBotao = new TabBotao(context, marca, this);
		tabBotao.setCor(cor);
		tabBotao.setLegenda(legenda);
		tabBotao.setAlinhamento(alinhamento);
		
		conteudo.addView(tabBotao,Params);
		
		return  tabBotao;
	}
	
	public void setCorFundo(int cor)
	{
		setBackgroundColor(cor);
	}
	
	/**
	 * Only stores the target and the method name; lookup happens on each click, so a wrong name
	 * shows up only then, as a toast.
	 */
	public void addFuncao(Object obj, String nomeFuncao)
	{
		this.nomeFuncao = nomeFuncao;
		this.obj = obj;
	}
	
	public void chamaFuncao(String param)
	{
		if(nomeFuncao != null)
		{
			try
			{
			// Call Method
			   parameterTypes = new Class[1];
			   parameterTypes[0] = String.class;
			   // getMethod finds only public methods, inherited ones included; addFuncao(activity,
			   // "abrir") therefore needs a public abrir(String) on the activity's class.
			   metodo = obj.getClass().getMethod(nomeFuncao,parameterTypes);
			   metodo.invoke(obj,param);
			}
			catch(Exception erro)
			{
				// Any failure here is shown as a long toast instead of propagating: a missing
				// method, a null obj, or an exception thrown inside the callback (wrapped by
				// invoke).
				Toast.makeText(context, "Erro: "+erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public OnClickListener click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The clicked child gets its marker shown and triggers the callback, while all others
			// are hidden, so at most one marker stays visible. The casts assume every child of
			// conteudo is a TabBotao.
			for(int i = 0; i < conteudo.getChildCount(); i++)
			{
				if (conteudo.getChildAt(i) == v)
				{
					((TabBotao) conteudo.getChildAt(i)).setMarcar(VISIBLE);
					chamaFuncao(((TabBotao) conteudo.getChildAt(i)).legenda.getText().toString());
				}else
				{
					((TabBotao) conteudo.getChildAt(i)).setMarcar(INVISIBLE);
				}
			}
			
		}
	};
}
