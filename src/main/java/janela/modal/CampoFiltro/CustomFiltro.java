/*
 * A composite search-field widget: it inflates the campo_filtro layout and shows a name field, an
 * optional caption and a magnifier icon, while also holding code, extra and id values that are
 * never shown. Tapping the view runs one of two actions. If a TelaCombo has been set, the handler
 * passes it the callback, the title, the cod and nome targets and the jsonArray data. Otherwise,
 * if a list callback was registered, it calls that method by name through reflection. Setters such
 * as setCombo, setJson, setTitulo and addFuncaoLista only store values, so they must be called
 * before the tap that uses them.
 */
package janela.modal.CampoFiltro;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import janela.modal.R;

import java.lang.reflect.Method;

import org.json.JSONArray;

public class CustomFiltro extends LinearLayout {


    public TextView tituloFiltro;
    public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1);
    public Context context;
    public String nomeFuncaoClick = null;
    public JSONArray jsonArray;
    /**
     * cod, extra and id are created in code and never added to the layout, so they only hold
     * values; nome is the visible field taken from the inflated layout.
     */
    public TextView cod , nome, extra, id;
    public String hint;
    public ImageView btLupa;
    public Method metodoClick, metodoLista;
    public Class[] parameterTypesClick, parameterTypesLista;
    public String funcaoCombo;
    public TelaCombo combo;
    public Object objClick,objCombo, objLista;
    public String titulo;
    public String funcaoLista;


    public CustomFiltro(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public CustomFiltro(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Inicio();
        // Only this two-argument constructor reads the CustomFiltro attributes; the other
        // constructors just build the view. Inicio must run first because hint and minHeight are
        // applied to nome and titulo to tituloFiltro.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFiltro);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if(R.styleable.CustomFiltro_hint == attr){
                nome.setHint(a.getString(attr));
            }
            else if (R.styleable.CustomFiltro_minHeight == attr) {
                nome.setMinHeight(a.getDimensionPixelSize( attr , 0));
            }

            else if(R.styleable.CustomFiltro_titulo == attr){
                tituloFiltro.setText(a.getString(attr));
                tituloFiltro.setVisibility(VISIBLE);
            }
        }
        // The TypedArray has to be recycled once all attributes are read.
        a.recycle();
    }

    public CustomFiltro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        Inicio();
    }

    public void Inicio() {

        // Inflated without a parent; only the inner view with id layout is attached, sized by
        // Params to match the parent with weight 1.
        View design = LayoutInflater.from(context).inflate(R.layout.campo_filtro, null);
        LinearLayout camada = design.findViewById(R.id.layout);

        extra = new TextView(context);
        extra.setText("");
        extra.setTag("extra");

        cod = new TextView(context);
        cod.setText("");
        cod.setTag("cod");

        id = new TextView(context);
        id.setText("");
        id.setTag("id");

        nome = design.findViewById(R.id.nomeFiltro);
        nome.setText("");
        nome.setTag("nome");

        tituloFiltro = design.findViewById(R.id.titulo);

        btLupa = design.findViewById(R.id.lupafiltro);

        // The whole view is clickable from the start, so the search action stays on until
        // configBusca(false) removes it.
        this.setOnClickListener(click);

        addView(camada, Params);
    }

    public void setColor(int cor){

        float red = (float) Color.red(0) / 255;
        float green = (float) Color.green(141) / 255;
        float blue = (float) Color.blue(78) / 255;

        ColorMatrix colorMatrix = new ColorMatrix(new float[] {
                red, 0, 0, 0, 0,
                0, green, 0, 0, 0,
                0, 0, blue, 0, 0,
                0, 0, 0, 1, 0 });
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

        // Tints the magnifier with cor using SRC_ATOP, which keeps the icon's alpha and replaces
        // its colour.
        btLupa.setColorFilter(cor, PorterDuff.Mode.SRC_ATOP);
    }
    /**
     * true shows the magnifier and attaches the click handler; false hides it with GONE and
     * detaches the handler, so taps do nothing.
     */
    public void configBusca(boolean b){
        if(b == true){
            btLupa.setVisibility(VISIBLE);
            setOnClickListener(click);
        }
        else{
            btLupa.setVisibility(GONE);
            setOnClickListener(null);

        }
    }
    /**
     * The caption is parsed as HTML; null clears and collapses it.
     */
    public void setLegenda(String s){
        if(s != null){
            tituloFiltro.setText(Html.fromHtml(s));
            tituloFiltro.setVisibility(VISIBLE);
        }
        else{
            tituloFiltro.setText("");
            tituloFiltro.setVisibility(GONE);
        }
    }
    public void setBorda(Drawable d){
        nome.setBackground(d);

    }

    /**
     * Only stored; it is passed to the combo as its title on the next tap.
     */
    public void setTitulo(String s){
        titulo = s;
    }
    public void setHint(String s){
        nome.setHint(s);
    }
    public void setJson(JSONArray json){
        jsonArray = json;
    }
    public void setCombo(TelaCombo tela){
        this.combo = tela;
    }
    public void setCombo(TelaCombo tela, Object o , String funcao){
        this.combo = tela;
        objCombo = o;
        funcaoCombo = funcao;
    }

    /**
     * Registers the action used when no combo is set; the method name is resolved by reflection at
     * tap time, not here.
     */
    public void addFuncaoLista(Object o , String funcao){
        objLista = o;
        funcaoLista = funcao;
    }


    /**
     * The combo takes priority: while combo is set, objLista is ignored.
     */
    View.OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //Chama função para abrir o combo. A função será responsavel por abrir o combo e popular a lista.
            if(combo != null) {
                // The callback is handed to the combo again on every tap, then the combo is opened
                // with cod and nome as targets and filled from jsonArray with the same callback.
                combo.addFuncaoClick(objCombo, funcaoCombo);
                if(titulo != null){
                    combo.setTitulo(titulo);
                }
                combo.abreCombo(cod, nome);
                combo.popularLista(jsonArray, objCombo,funcaoCombo);
            }
            else if(objLista != null){
                try{
                    // With a tag on this view, the target must be a public method taking one
                    // String, which receives getTag().toString(); with no tag it must be public
                    // with no parameters, since getMethod finds only public methods.
                    if(getTag()!= null){
                        parameterTypesLista = new Class[1];
                        parameterTypesLista[0] = String.class;
                        metodoLista = objLista.getClass().getMethod(funcaoLista, parameterTypesLista);
                        metodoLista.invoke(objLista, getTag().toString());

                    }
                    else{
                        parameterTypesLista = new Class[0];
                        metodoLista = objLista.getClass().getMethod(funcaoLista);
                        metodoLista.invoke(objLista);

                    }

                }
                catch (Exception erro){
                    // Any lookup or invocation failure, including a missing method, is shown as a
                    // long Toast instead of being thrown.
                    Toast.makeText(context,erro.toString(),Toast.LENGTH_LONG).show();
                }

            }
        }
    };

    /**
     * Calls the method named nomeFuncaoClick on objClick, which must be public with parameters
     * (TextView, TextView, Object, String), passing cod, nome, objCombo and funcaoCombo; it does
     * nothing while the name is null.
     */
    public void chamaFuncao(){
        if( nomeFuncaoClick != null){
            try{
                parameterTypesClick = new Class[]{TextView.class, TextView.class, Object.class, String.class};
                metodoClick = objClick.getClass().getMethod(nomeFuncaoClick, parameterTypesClick);
                metodoClick.invoke(objClick, cod, nome, objCombo, funcaoCombo);
            }
            catch (Exception erro){
                Toast.makeText(context,"Erro: " + erro.toString(),Toast.LENGTH_LONG).show();
            }
        }

    }


    public void setCod(String s){
        cod.setText(s);
    }
    public String getCod(){
        return cod.getText().toString();
    }

    public void setNome(String s){
        nome.setText(s);
    }
    public String getNome(){
        return nome.getText().toString();
    }

    public void setExtra(String s){
        extra.setText(s);
    }
    public String getExtra(){
        return extra.getText().toString();
    }

    public void setId(String s){
        id.setText(s);
    }
    /**
     * Named getIdent because View already declares an int getId(), and a String version would
     * clash with it.
     */
    public String getIdent(){
        return id.getText().toString();

    }

    /**
     * Clears all four values but leaves the caption, hint and callbacks as they are.
     */
    public void limpar(){
        cod.setText("");
        nome.setText("");
        extra.setText("");
        id.setText("");
    }




}
