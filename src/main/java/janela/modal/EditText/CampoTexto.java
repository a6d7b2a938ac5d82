/*
 * A labelled text-input widget: it inflates the campo_texto layout and wraps a masked Generico
 * field together with a caption. When the view is built from XML, the constructor reads the shared
 * CustomFiltro attributes and applies them to the field. The tipoCampo attribute chooses an input
 * mask (cpf, celular, telefoneFixo or data) or password input. getText returns a date field's
 * value as year-month-day and other fields as typed, and validar hands validation to the masked
 * field.
 */
package janela.modal.EditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import componentes.junior.mascara.Generico;

import janela.modal.R;

public class CampoTexto extends LinearLayout {


    public TextView tituloFiltro;
    public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    public Context context;
    public String hint;

    public Generico texto;
    public View design;

    public CampoTexto(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public CampoTexto(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Inicio();
        // Reuses the CustomFiltro styleable, so both widgets accept the same XML attributes; only
        // this constructor reads them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFiltro);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);

            if(R.styleable.CustomFiltro_hint == attr){
                texto.setHint(a.getString(attr));
            }
            else if (R.styleable.CustomFiltro_minHeight == attr) {
                texto.setMinHeight(a.getDimensionPixelSize( attr , 0));
            }
            else if(R.styleable.CustomFiltro_titulo == attr){
                tituloFiltro.setText(a.getString(attr));
                tituloFiltro.setVisibility(VISIBLE);
            }
            else if(R.styleable.CustomFiltro_tipoCampo == attr){
                // tipoCampo calls one of the Generico mask builders for cpf, celular, telefoneFixo
                // or data, and switches to hidden password text for senha; any other value leaves
                // the field unmasked.
                if(a.getString(attr).equals("cpf")){
                    texto.criarCpf();
                }
                else if(a.getString(attr).equals("celular")){
                    texto.criarCelular();
                }
                else if(a.getString(attr).equals("telefoneFixo")){
                    texto.criarTelafoneFixo();
                }
                else if(a.getString(attr).equals("data")){
                    texto.criarData();
                }
                else if(a.getString(attr).equals("senha")){
                    texto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
               else {
                    texto.setVisibility(VISIBLE);
               }
            }
            else if(R.styleable.CustomFiltro_texto == attr){
                texto.setText(a.getString(attr));
            }
            else if(R.styleable.CustomFiltro_backgroundTexto == attr){
                texto.setBackground(a.getDrawable(attr));
            }
            else if(R.styleable.CustomFiltro_android_textSize == attr){
                // getDimensionPixelSize has already converted sp or dp to pixels, so the size is
                // applied in px to avoid scaling it twice.
                int fontSize = a.getDimensionPixelSize(R.styleable.CustomFiltro_android_textSize, 0);
                texto.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSize );
            }
            else if(R.styleable.CustomFiltro_android_inputType == attr){
                texto.setInputType(a.getInt(attr , 0));
            }
            else if(R.styleable.CustomFiltro_android_enabled == attr){
                texto.setEnabled(a.getBoolean(attr, true));
                // The text colour is set to black whether the field ends up enabled or not.
                texto.setTextColor(Color.BLACK);
            }
            else if(R.styleable.CustomFiltro_android_gravity == attr){
                texto.setGravity(a.getInt(attr, 0));
            }
        }

        a.recycle();
    }

    public CampoTexto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        Inicio();
    }

    public void Inicio() {

      // Inflated without a parent; only the inner view with id layout is attached, with full width
      // and wrapped height.
      design  = LayoutInflater.from(context).inflate(R.layout.campo_texto, null);
        LinearLayout camada = design.findViewById(R.id.layout);

        texto = design.findViewById(R.id.campoMascarado);
        texto.setText("");
        texto.setTag("nome");

        tituloFiltro = design.findViewById(R.id.titulo);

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

    }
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
        texto.setBackground(d);

    }


    public void setHint(String s){
        texto.setHint(s);
    }

    public void limpar(){
        texto.setText("");
    }
    public void setText(String s){
        // The Generico field's insetText flag is raised before writing, so it is already set while
        // the text changes.
        texto.insetText = true;
        texto.setText(s);
    }

    public String getText(){
        String valor;
        // A data field returns null while empty or while the mask still shows '_'. Otherwise the
        // text is split on '/', and parts [day, month, year] are joined in reverse order with '-',
        // giving year-month-day.
        if(texto.tipo.equalsIgnoreCase("data")){
            if(texto.getText().toString().contains("_") || texto.getText().toString().equals("") || texto.getText() == null){
                valor = null;
            }
            else{
                // dd/MM/yyyy -> yyyy-MM-dd
                String[] dts =  texto.getText().toString().split("/");
                valor = dts[2] + "-" + dts[1] + "-" + dts[0];
            }
        }
        else{
            // Every other field type returns the text exactly as it appears in the field.
            valor = texto.getText().toString();
        }
        return valor;
    }

    public boolean validar(){
        // Validation is done entirely by the masked field.
        return texto.validar();
    }

}
