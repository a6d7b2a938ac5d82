/*
 * A tab button view that inflates the tabhost_botao layout and places its root inside itself. It
 * exposes a caption, a marker strip and a divider strip. The visibility of the marker and divider
 * is set once, from the marcacao and div flags. When built with a TabHostV parent, it takes
 * parent.click as its click listener. If the parent also has alturaBotao set, it sizes itself
 * square to that height in dp. Every constructor assigns its flags and parent before calling
 * Inicio last, because Inicio reads them.
 */
package BralaLio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import janela.modal.R;

public class TabBotao extends LinearLayout
{
	
	public LinearLayout camadaPai;
	
	public LinearLayout camadaDiv;
	
	public TextView legenda;
	
	public LinearLayout marca;
	
	public LinearLayout divisao;

	/**
	 * Owning host, read in Inicio for the click listener and in setAltura for sizing, so it must
	 * be assigned before Inicio runs.
	 */
	public TabHostV parent;
	
	/**
	 * Defaults to true and is only read during Inicio, so changing it after construction has no
	 * effect on the divider.
	 */
	public boolean div = true;
	
	/**
	 * Defaults to false, giving a hidden marker; after construction the marker is changed through
	 * setMarcar instead.
	 */
	public boolean marcacao = false;
	
	public int cor;
	
	public Context context;
	
	/**
	 * Weight 1 params used when this view adds the inflated camadaPai to itself.
	 */
	public LayoutParams Params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
		
	public TabBotao(Context context)
	{
		super(context);
		
		//Pegando o context
		this.context = context;
		
		Inicio();
	}
	
	public TabBotao(Context context, AttributeSet atributos)
	{
		super(context, atributos);
		
		//Pegando o context
		this.context = context;
		
		Inicio();
	}
	
	public TabBotao(Context context, boolean marcacao)
	{
		super(context);
		
		//Pegando o context
		this.context = context;
		
		this.marcacao = marcacao;
		
		Inicio();
	}
	
	public TabBotao(Context context, boolean marcacao,boolean div)
	{
		super(context);
		
		//Pegando o context
		this.context = context;
		
		this.div =div;
		
		this.marcacao = marcacao;
		
		Inicio();
	}
	
	public TabBotao(Context context,AttributeSet atributos, int defStyleAtr)
	{
		super(context,atributos,defStyleAtr);
		
		//Pegando o context
		this.context = context;
		
		Inicio();
	}

	public TabBotao(Context context, TabHostV parent)
	{
		super(context);
		
		//Pegando o context
		this.context = context;
		
		this.parent = parent;
		
		Inicio();
	}
	
	public TabBotao(Context context, boolean marcacao, TabHostV parent)
	{
		super(context);
		
		//Pegando o context
		this.context = context;
		
		this.marcacao = marcacao;
		
		this.parent = parent;
		
		Inicio();
	}
	
	public TabBotao(Context context, boolean marcacao, boolean div, TabHostV parent)
	{
		super(context);
		
		//Pegando o context
		this.context = context;
		
		this.div = div;
		
		this.marcacao = marcacao;
		
		this.parent = parent;
		
		Inicio();
	}

	
	public void Inicio()
	{
		// Inflated with a null root, so the layout's own root params are not applied and the
		// params passed to addView take their place.
		View design = LayoutInflater.from(context).inflate(R.layout.tabhost_botao, null);
		
		camadaPai = (LinearLayout) design.findViewById(R.id.layout);
		
		// Must run after camadaPai is found, since setAltura sets layout params on it.
		setAltura();
		
		legenda = (TextView) design.findViewById(R.id.legenda);
		
		marca = (LinearLayout) design.findViewById(R.id.marca);
		
		divisao = (LinearLayout) design.findViewById(R.id.divisao);
		
		camadaDiv = (LinearLayout) design.findViewById(R.id.camadaDiv);
		
		if (div) divisao.setVisibility(VISIBLE);
		else divisao.setVisibility(INVISIBLE);
		
		if (marcacao) marca.setVisibility(VISIBLE);
		else marca.setVisibility(INVISIBLE);
		
		// Without a parent no listener is attached, so clicking the button does nothing.
		if (parent != null) setOnClickListener(parent.click);
		
		addView(camadaPai,Params);
	}
	
	/**
	 * Applies the same color to both marker and divider; the cor field is not updated here.
	 */
	public void setCor(int cor)
	{
		marca.setBackgroundColor(cor);
		divisao.setBackgroundColor(cor);
	}
	
	public void setLegenda(String legenda)
	{
		this.legenda.setText(legenda);
	}
	
	/**
	 * Expects a View visibility constant such as VISIBLE or INVISIBLE; the host's click listener
	 * uses it to show the marker only on the tapped tab.
	 */
	public void setMarcar(int param)
	{
		marca.setVisibility(param);
	}
	
	/**
	 * Arguments are in dp, ordered left, right, top, bottom, which differs from setPadding's left,
	 * top, right, bottom order, so they are reordered here.
	 */
	public void setMargem(int esq, int dir, int topo, int baixo)
	{
		camadaDiv.setPadding(convDens(esq), convDens(topo), convDens(dir), convDens(baixo));
	}
	
	/**
	 * Converts dp to px and rounds up; at density 1.5, 5 dp gives 7.5, which becomes 8 px.
	 */
	public int convDens(int param)
	{
		return (int) Math.ceil(param * context.getResources().getDisplayMetrics().density);
	}
	
	public void setAlinhamento(int alinhamento) 
	{
		this.legenda.setGravity(alinhamento);
	}
	
	/**
	 * Makes both the inner layout and this view alturaBotao by alturaBotao dp, e.g. 48 dp at
	 * density 2 gives 96x96 px; without a parent or a set height nothing changes.
	 */
	public void setAltura()
	{
		if (parent != null && parent.alturaBotao != null)
		{
			camadaPai.setLayoutParams(new LinearLayout.LayoutParams(convDens(parent.alturaBotao),convDens(parent.alturaBotao)));
			setLayoutParams(new LinearLayout.LayoutParams(convDens(parent.alturaBotao),convDens(parent.alturaBotao)));
		}
	}

}
