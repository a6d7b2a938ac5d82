/*
 * A compound filter field: a LinearLayout that inflates campo_filtro and shows a name TextView
 * with a search icon and a clear icon. The field also holds cod, extra and id values that are
 * never displayed. A click on the whole view either opens a TelaCombo, handing it the cod and nome
 * views, the JSONArray and the callback pair, or uses reflection to call a method by name on
 * objLista. The combo or callback must be set with setCombo, setJson, setTitulo or addFuncaoLista
 * before the user clicks. The clear icon and limpar() reset all four values.
 */
package CampoFiltro;

import Custom.ComboBox.TelaCombo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import janela.modal.R;

import java.lang.reflect.Method;

import org.json.JSONArray;

public class CampoFiltro extends LinearLayout {

    public Context context;

    /**
     * Fills the parent in both directions with weight 1, and is used when the inflated layout is
     * added to this view.
     */
    public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

    public String titulo;
    public String hint;

    public TextView tituloFiltro;
    public TextView nome;
    public TextView extra;
    public TextView cod;
    public TextView id;
    public ImageView btLupa;

    public TelaCombo combo;

    public JSONArray jsonArray;

    /**
     * The object and method name are passed to the combo on each click and also become the last
     * two arguments in chamaFuncao.
     */
    public String funcaoCombo;
    public Object objCombo;

    public String funcaoLista;
    public Object objLista;

    public Class[] parameterTypesLista;
    public Method metodoLista;

    public ImageView limpar;

    public Object objClick;
    public String nomeFuncaoClick = null;
    public Class[] parameterTypesClick;
    public Method metodoClick;

    public CampoFiltro(Context context){
        super(context);

        this.context = context;
        Inicio();
    }

    /**
     * Inicio must run first, because the attribute loop writes to nome. getIndexCount and getIndex
     * visit only the attributes actually set in the XML, and recycle releases the TypedArray after
     * the loop.
     */
    public CampoFiltro(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        Inicio();

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomFiltro);

        int cont = attributes.getIndexCount();
        for (int i = 0; i < cont; i++)
        {
            int attr = attributes.getIndex(i);
            if(R.styleable.CustomFiltro_hint == attr){
                nome.setHint(attributes.getString(attr));
            }else if (R.styleable.CustomFiltro_minHeight == attr){
                nome.setMinHeight(attributes.getDimensionPixelSize(attr, 0));
            }
        }
        attributes.recycle();

    }

    /**
     * Unlike the two-argument constructor, this one reads no CustomFiltro attributes.
     */
    public CampoFiltro(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        this.context = context;
        Inicio();
    }

    public void Inicio(){
        // Inflated with no parent; only the inner camada layout is then added to this view, with
        // Params.
        View design = LayoutInflater.from(context).inflate(R.layout.campo_filtro,null);

        FrameLayout camadaFiltro = (FrameLayout) design.findViewById(R.id.camadafiltro);

        LinearLayout camada = (LinearLayout) design.findViewById(R.id.layout);

        // extra, cod and id are never added to a layout. They only hold values for the getters
        // and setters.
        extra = new TextView(context);
        extra.setText("");
        extra.setTag("extra");

        cod = new TextView(context);
        cod.setText("");
        cod.setTag("cod");

        id = new TextView(context);
        id.setText("");
        id.setTag("id");

        nome = (TextView) design.findViewById(R.id.nomeFiltro);
        nome.setText("");
        nome.setTag("nome");

        tituloFiltro = (TextView) design.findViewById(R.id.titulo);

        btLupa = (ImageView) design.findViewById(R.id.lupafiltro);

        limpar = (ImageView) design.findViewById(R.id.limpar);
        limpar.setOnClickListener(clickLimpar);

        // The click field is set by its initializer before the constructor body runs, so it is not
        // null when Inicio registers it.
        setOnClickListener(click);

        addView(camada,Params);
    }

    public void setColor(int imgColor){

        float r = Color.red(0)/255f;
        float g = Color.green(141)/255f;
        float b = Color.blue(78)/255f;

        ColorMatrix cm = new ColorMatrix(new float[] {
                r, 0, 0, 0, 0, // red
                0, g, 0, 0, 0,
                0, 0, b, 0, 0,
                0, 0, 0, 1, 0, // alpha
        });
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        // SRC_ATOP paints imgColor only over the icon's existing pixels, so each icon keeps its
        // shape but takes that single color.
        btLupa.setColorFilter(imgColor, PorterDuff.Mode.SRC_ATOP);
        limpar.setColorFilter(imgColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Turning the search off hides the magnifier and removes the click listener, so taps do
     * nothing. Turning it back on registers click again and replaces any listener set from
     * outside.
     */
    public void configBusca(boolean active){
        if(active){
            btLupa.setVisibility(View.VISIBLE);
            setOnClickListener(click);
        }else{
            btLupa.setVisibility(View.GONE);
            setOnClickListener(null);
        }
    }

    public void configLimpar(boolean active){
        if(active){
            limpar.setVisibility(View.VISIBLE);
            // The left padding switches between 30 dp and 10 dp, while the right padding stays at
            // 30 dp. At density 1.5, convDens(30) gives 45 px.
            nome.setPadding(convDens(30),nome.getPaddingTop(),convDens(30),nome.getPaddingBottom());
        }else{
            limpar.setVisibility(View.GONE);
            nome.setPadding(convDens(10),nome.getPaddingTop(),convDens(30),nome.getPaddingBottom());
        }
    }

    /**
     * A null message hides the caption entirely. Any other message is read as HTML and shown.
     */
    public void setLegenda(String message){
        if(message!=null){
            tituloFiltro.setText(Html.fromHtml(message));
            tituloFiltro.setVisibility(View.VISIBLE);
        }else{
            tituloFiltro.setText("");
            tituloFiltro.setVisibility(View.GONE);
        }
    }

    public void setBorda(Drawable drawable){
        nome.setBackground(drawable);
    }

    /**
     * Only stored; it is passed to the combo on the next click.
     */
    public void setTitulo(String titulo){
        this.titulo = titulo;
    }

    public void setHint(String hint){
        nome.setHint(hint);
    }

    public void setJson(JSONArray json){
        this.jsonArray = json;
    }

    public void setCombo(TelaCombo combo){
        this.combo = combo;
    }

    public void setCombo(TelaCombo combo, Object obj, String funcao){
        this.combo = combo;
        this.objCombo = obj;
        this.funcaoCombo = funcao;
    }

    public void addFuncaoLista(Object obj, String nomeFuncao){

        this.objLista = obj;
        this.funcaoLista = nomeFuncao;

    }

    /**
     * Resets the four values to empty, exactly as limpar() does.
     */
    View.OnClickListener clickLimpar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            extra.setText("");
            id.setText("");
            cod.setText("");
            nome.setText("");
        }
    };

    /**
     * Needs a public method with the parameters (TextView, TextView, Object, String) on objClick,
     * which receives cod, nome, objCombo and funcaoCombo. It does nothing until the public field
     * nomeFuncaoClick is assigned, and any lookup or call failure is shown as a Toast.
     */
    public void chamaFuncao(){
        if(nomeFuncaoClick!=null){
            try {
                parameterTypesClick = new Class[4];
                parameterTypesClick[0] = TextView.class;
                parameterTypesClick[1] = TextView.class;
                parameterTypesClick[2] = Object.class;
                parameterTypesClick[3] = String.class;
                metodoClick = objClick.getClass().getMethod(nomeFuncaoClick,parameterTypesClick);
                metodoClick.invoke(objClick,cod,nome,objCombo,funcaoCombo);
            }
            catch(Exception erro){
                Toast.makeText(context, "Erro: "+erro.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // A combo takes priority: once setCombo has been called, objLista is ignored.
            if(combo !=null){

                combo.addFuncaoClick(objCombo, funcaoCombo);

                if(titulo!=null){
                    combo.setTitulo(titulo);
                }
                combo.abreCombo(cod, nome);
                combo.popularLista(jsonArray, objCombo, funcaoCombo);

            }else if(objLista!=null){
                try {
                    // If the view has a tag, its string form is passed to a public method(String);
                    // setTag(5) calls funcaoLista("5"). Without a tag, a public no-argument method
                    // with that name is called instead.
                    if(getTag()!=null) {
                        parameterTypesLista = new Class[1];
                        parameterTypesLista[0] = String.class;
                        metodoLista = objLista.getClass().getMethod(funcaoLista,parameterTypesLista);
                        metodoLista.invoke(objLista,getTag().toString());
                    }else{
                        parameterTypesLista = new Class[0];
                        metodoLista = objLista.getClass().getMethod(funcaoLista);
                        metodoLista.invoke(objLista);
                    }

                }
                catch(Exception erro){

                    Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();

                }
            }
        }
    };

    public void setCod(String text){
        cod.setText(text);
    }
    public String getCod(){
        return cod.getText().toString();
    }
    public void setNome(String nome){
        this.nome.setText(nome);
    }
    public String getNome(){
        return this.nome.getText().toString();
    }
    public void setExtra(String texto){
        extra.setText(texto);
    }
    public String getExtra(){
        return extra.getText().toString();
    }

    /**
     * This overloads View.setId(int) rather than replacing it, so the numeric view id is
     * unaffected.
     */
    public void setId(String texto){
        id.setText(texto);
    }
    /**
     * A String getId() could not coexist with View's int getId(), so the id value is read through
     * this name.
     */
    public String getIdent(){ return id.getText().toString(); }

    public void limpar(){
        cod.setText("");
        nome.setText("");
        extra.setText("");
        id.setText("");
    }

    /**
     * Converts dp to pixels, rounding up. At density 1.33, convDens(30) = ceil(39.9) = 40.
     */
    public int convDens(int valor){
        return (int) Math.ceil((valor*context.getResources().getDisplayMetrics().density));
    }
}
