/*
 * Holds a column of ItemMenuCustom rows. Inicio inflates the menu layout and keeps its conteudo
 * container, and each addItem overload builds an item with this menu as parent and appends it
 * there. Items read alturaDiv and cor only while being constructed, so both must be set before
 * addItem to affect them. The remaining methods hide, show or tint items by index, and provide the
 * dp conversion and image tint that items call back into.
 */
package MenuCustom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import janela.modal.R;

public class MenuCustom extends LinearLayout {

	private Context context;
	public LinearLayout layout, conteudo;

	/**
	 * Both stay null until set. A null cor leaves item images untinted and the divider background
	 * as in the layout.
	 */
	public Integer alturaDiv;
	public Integer cor;

	/**
	 * Used for the menu's own layout and passed to every item, which applies it when adding its
	 * row.
	 */
	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

	public MenuCustom(Context context) {
		super(context);
		this.context = context;
		Inicio();
	}

	public MenuCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Inicio();
	}

	public MenuCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Inicio();
	}

	public void Inicio() {
		View design = LayoutInflater.from(context).inflate(R.layout.menu, null);
		layout = (LinearLayout) design.findViewById(R.id.layout);
		conteudo = (LinearLayout) design.findViewById(R.id.conteudo);
		addView(layout, Params);
	}

	public void addItem(String titulo, String descricao, Drawable imagem) {
		// The constructor gets this as parent, so divider and colour are applied right away. This
		// item has no cod or method, so clicking it does nothing.
		ItemMenuCustom menuEmpresas = new ItemMenuCustom(context, Params, titulo, descricao, imagem, this);
		conteudo.addView(menuEmpresas);
	}

	public void addItem(String titulo, String descricao, Drawable imagem, Object obj, String nomeFuncao) {
		ItemMenuCustom menuEmpresas = new ItemMenuCustom(context, Params, titulo, descricao, imagem, this);
		menuEmpresas.setMetodo(nomeFuncao, obj);
		conteudo.addView(menuEmpresas);
	}

	public void addItem(String titulo, String descricao, Drawable imagem, String cod) {
		ItemMenuCustom menuEmpresas = new ItemMenuCustom(context, Params, titulo, descricao, imagem, this);
		menuEmpresas.setCod(cod);
		conteudo.addView(menuEmpresas);
	}

	public void addItem(String titulo, String descricao, Drawable imagem, String cod, Object obj, String nomeFuncao) {
		ItemMenuCustom menuEmpresas = new ItemMenuCustom(context, Params, titulo, descricao, imagem, this);
		// This is the same parent the constructor already received. setCod and setMetodo only
		// store values, so calling them after construction is enough.
		menuEmpresas.parent = this;
		menuEmpresas.setCod(cod);
		menuEmpresas.setMetodo(nomeFuncao, obj);
		conteudo.addView(menuEmpresas);
	}

	public void addItem(String titulo, String descricao, Drawable imagem, int visivel) {
		ItemMenuCustom menuEmpresas = new ItemMenuCustom(context, Params, titulo, descricao, imagem, visivel, this);
		menuEmpresas.parent = this;
		conteudo.addView(menuEmpresas);
	}
	
	public void addItem(String titulo, String descricao, Drawable imagem, int visivel, Object obj, String nomeFuncao) {
		ItemMenuCustom menuEmpresas = new ItemMenuCustom(context, Params, titulo, descricao, imagem, visivel, this);
		menuEmpresas.parent = this;
		menuEmpresas.setMetodo(nomeFuncao, obj);
		conteudo.addView(menuEmpresas);
	}

	public void addItem(String titulo, String descricao, Drawable imagem, int visivel, String cod) {
		ItemMenuCustom menuEmpresas = new ItemMenuCustom(context, Params, titulo, descricao, imagem, visivel, this);
		menuEmpresas.parent = this;
		menuEmpresas.setCod(cod);
		conteudo.addView(menuEmpresas);
	}

	public void addItem(String titulo, String descricao, Drawable imagem, int visivel, String cod, Object obj, String nomeFuncao) {
		ItemMenuCustom menuEmpresas = new ItemMenuCustom(context, Params, titulo, descricao, imagem, visivel, this);
		menuEmpresas.parent = this;
		menuEmpresas.setCod(cod);
		menuEmpresas.setMetodo(nomeFuncao, obj);
		conteudo.addView(menuEmpresas);
	}

	/**
	 * Indexes at or past the item count are ignored. Only visibility changes, so the indexes of
	 * later items stay the same.
	 */
	public void hideItem(int index) {
		if(index < conteudo.getChildCount()) {
			conteudo.getChildAt(index).setVisibility(GONE);
		}
	}
	
	public void showItem(int index) {
		if(index < conteudo.getChildCount()) {
			conteudo.getChildAt(index).setVisibility(VISIBLE);
		}
	}

	/**
	 * index must name an item added by addItem. Each of those is an ItemMenuCustom, so the cast
	 * holds for them.
	 */
	public void setColorItem(int index, int cor) {
		ItemMenuCustom item = (ItemMenuCustom) conteudo.getChildAt(index);
		item.setColor(cor);
	}

	/**
	 * Tints an ImageView with the menu colour cor using SRC_ATOP and leaves other views unchanged.
	 * cor is unboxed, so callers must check it is non-null, as ItemMenuCustom does.
	 */
	public void setColor(Object view) {
		float r = (float) Color.red(0) / (float) 255;
		float g = (float) Color.green(141) / (float) 255;
		float b = (float) Color.blue(78) / (float) 255;

		ColorMatrix cm = new ColorMatrix(new float[] { r, 0, 0, 0, 0, 0, g, 0, 0, 0, 0, 0, b, 0, 0, 0, 0, 0, 1, 0 });
		new ColorMatrixColorFilter(cm);

		if (view instanceof ImageView) {
			((ImageView) view).setColorFilter(cor, PorterDuff.Mode.SRC_ATOP);
		}

	}

	/**
	 * Converts dp to pixels with the screen density, rounding up. For example, 1 dp at density 1.5
	 * gives ceil(1.5) = 2 px, and 3 dp at density 2.0 gives 6 px.
	 */
	public int convDens(int dimensao) {
		return (int) Math.ceil((dimensao * context.getResources().getDisplayMetrics().density));
	}

}
