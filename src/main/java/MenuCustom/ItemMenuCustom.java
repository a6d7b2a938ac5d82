/*
 * Builds one menu row from menu_item: an optional image, a title, a description and a divider,
 * styled once in Inicio from the constructor's values. A MenuCustom parent given to the
 * constructor supplies the divider height and the colour for image tint and divider. Clicking the
 * row calls chamaFuncao. That method uses reflection to invoke the public method
 * nomeFuncao(String) on obj, passing cod. setCod and setMetodo only store values, so they take
 * effect on the next click.
 */
package MenuCustom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import janela.modal.R;

import java.lang.reflect.Method;

public class ItemMenuCustom extends LinearLayout {
	
	public MenuCustom parent;
	private Context context;
	public LinearLayout layout, divisao;

	public Drawable imagem;
	public ImageView img;
	public TextView tit, desc;

	/**
	 * These defaults hold for the constructors without text. The others overwrite them before
	 * Inicio, since field initializers run first.
	 */
	public String titulo = "", descricao = "";
	public String cod = "";

	private int visivel = 0;

	public String paramMetodoRetorno;

	/**
	 * Null in constructors without Params, and then Inicio adds layout with default parameters.
	 */
	public LinearLayout.LayoutParams Params;

	public String nomeFuncao = null;
	public Object obj;
	public Method metodo;
	/**
	 * Rebuilt on every click as a single String.class entry for the getMethod lookup.
	 */
	public Class[] parameterTypes;

	/**
	 * With no parent, Params or image, the row shows a visible divider, a hidden image and empty
	 * texts.
	 */
	public ItemMenuCustom(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}
	
	public ItemMenuCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Inicio();
	}

	public ItemMenuCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Inicio();
	}
	
	public ItemMenuCustom(Context context, LinearLayout.LayoutParams Params, String titulo, String descricao, Drawable imagem) {
		super(context);
		this.context = context;
		this.Params = Params;
		this.titulo = titulo;
		this.descricao = descricao;
		this.imagem = imagem;
		Inicio();
	}

	public ItemMenuCustom(Context context, LinearLayout.LayoutParams Params, String titulo, String descricao, Drawable imagem, int visivel) {
		super(context);
		this.context = context;
		this.Params = Params;
		this.titulo = titulo;
		this.descricao = descricao;
		this.imagem = imagem;
		this.visivel = visivel;
		Inicio();
	}

	public ItemMenuCustom(Context context, LinearLayout.LayoutParams Params, String titulo, String descricao, Drawable imagem, int visivel, MenuCustom parent) {
		super(context);
		this.context = context;
		this.Params = Params;
		this.titulo = titulo;
		this.descricao = descricao;
		this.imagem = imagem;
		this.visivel = visivel;
		this.parent = parent;
		Inicio();
	}

	public ItemMenuCustom(Context context, LinearLayout.LayoutParams Params, String titulo, String descricao, Drawable imagem, MenuCustom parent) {
		super(context);
		this.context = context;
		this.Params = Params;
		this.titulo = titulo;
		this.descricao = descricao;
		this.imagem = imagem;
		this.parent = parent;
		Inicio();
	}

	public void setCod(String cod) {
		this.cod = cod;
	}
	
	public void setMetodo(String nomeFuncao, Object obj) {
		this.nomeFuncao = nomeFuncao;
		this.obj = obj;
	}

	public void Inicio() {
		View design = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
		layout = (LinearLayout) design.findViewById(R.id.layout);
		img = (ImageView) design.findViewById(R.id.imagem);
		tit = (TextView) design.findViewById(R.id.titulo);
		desc = (TextView) design.findViewById(R.id.descricao);
		divisao = (LinearLayout) design.findViewById(R.id.divisao);

		// The divider is read from parent once, here. No parent or a null alturaDiv keeps the XML
		// height, 0 hides the divider, and any other value is a height in dp.
		if (parent != null && parent.alturaDiv != null) {
			if (parent.alturaDiv == 0) {
				divisao.setVisibility(GONE);
			} else {
				divisao.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, parent.convDens(parent.alturaDiv)));
				divisao.setVisibility(VISIBLE);
			}
		} else {
			divisao.setVisibility(VISIBLE);
		}

		// A null image is still set, clearing any earlier drawable, and the view is hidden. An
		// image is tinted only when the parent has a colour.
		if (imagem != null) {
			img.setImageDrawable(imagem);
			img.setVisibility(VISIBLE);
			if (parent != null && parent.cor != null) {
				parent.setColor(img);
			}
		} else {
			img.setImageDrawable(imagem);
			img.setVisibility(GONE);
		}
		tit.setText(titulo);
		desc.setText(descricao);

		// The divider uses the parent colour as a solid background.
		if (parent != null && parent.cor != null) {
			divisao.setBackgroundColor(parent.cor);
		}
		
		if (Params != null) addView(layout, Params); else addView(layout);
		
		// Registered on this view itself, and the click does nothing unless setMetodo gave a name.
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chamaFuncao();
			}
		});
	}
	
	public void setTextoCor(int cor) {
		tit.setTextColor(cor);
		desc.setTextColor(cor);
	}

	/**
	 * SRC_ATOP paints cor over the image's opaque pixels and keeps its alpha, so the shape stays
	 * and only the colour changes.
	 */
	public void setColor(int cor) {
		img.setColorFilter(cor, PorterDuff.Mode.SRC_ATOP);
	}
	
	// Invokes by reflection the method nomeFuncao(String) on obj, passing cod
	public void chamaFuncao() {
		// Failures are printed to standard output and dropped. These include a null obj, no public
		// method nomeFuncao(String) on obj's class, and an exception thrown by that method.
		if(nomeFuncao != null) {
			try {
			parameterTypes = new Class[1];
			parameterTypes[0] = String.class;
			
			metodo = obj.getClass().getMethod(nomeFuncao, parameterTypes);
			// cod is passed as is, and it is empty unless setCod was called.
			metodo.invoke(obj, cod);
			} catch(Exception erro) {
				System.out.println(erro);
			}
		}
	}

}
