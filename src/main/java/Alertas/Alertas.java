/*
 * Builds a modal AlertDialog whose title and message come from the alerta_titulo and
 * alerta_mensagem layouts, and whose buttons depend on a tipo string. Inicio runs in every
 * constructor and picks the buttons for that tipo. Each button calls a public no-argument method,
 * which is looked up by name through reflection on an object that addFuncao or addFuncaoCancel
 * stored earlier. Callers set the title and message through the TextViews kept in fields, then
 * call show() or abrirAlerta.
 */
package Alertas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import janela.modal.R;

import java.lang.reflect.Method;

public class Alertas extends AlertDialog {

    // Opções Para Tipo
    public static String Msg = "msg";
    public static String Padrao = "padrao";
    public static String Erro = "erro";
    public static String Opcoes = "opcoes";
    public static String Processando = "processando";

    private Context context;

    /**
     * Defaults to Padrao, so the constructors without a tipo get the single Cancelar button. The
     * field initializer runs after super(context) and before the constructor body, so a tipo
     * passed in is already set when Inicio reads it.
     */
    private String tipo = Alertas.Padrao;

    private TextView tituloAlertaModal;
    private TextView mensagemAlertaModal;

    /**
     * Name of the method that the Fechar, Cancelar (Padrao) and Confirmar buttons run; while it is
     * null, chamaFuncao does nothing.
     */
    public String nomeFuncao = null;
    public Object obj;
    public Method metodo;
    public Class[] parameterTypes;

    /**
     * Same as nomeFuncao, but used only by the Cancelar button of the Opcoes type.
     */
    public String nomeFuncaoCancel = null;
    public Object objCancel;
    public Method metodoCancel;
    public Class[] parameterTypesCancel;

    public Alertas(Context context, String tipo){
        super(context);

        this.context = context;
        this.tipo = tipo;

        Inicio();
    }

    /**
     * attrs and defStyle are never read; these constructors behave like Alertas(context, tipo).
     */
    public Alertas(Context context, AttributeSet attrs, String tipo){
        super(context);
        this.context = context;
        this.tipo = tipo;
        Inicio();
    }
    public Alertas(Context context, AttributeSet attrs, int defStyle, String tipo){
        super(context);
        this.context = context;
        this.tipo = tipo;
        Inicio();
    }

    //Construtores
    public Alertas(Context context){
        super(context);

        this.context = context;

        Inicio();
    }

    public Alertas(Context context, AttributeSet attrs){
        super(context);

        this.context = context;

        Inicio();
    }

    public Alertas(Context context, AttributeSet attrs, int defStyle){
        super(context);

        this.context = context;

        Inicio();
    }

    /**
     * Fills tituloAlertaModal and mensagemAlertaModal, which addTitulo, addMensagem, getMensagem
     * and corBarraTitulo all depend on, so it must run before any of them.
     */
    public void Inicio(){
        // ------- Monta Titulo -------
        View telaTitulo = LayoutInflater.from(context).inflate(R.layout.alerta_titulo,null);
        LinearLayout layoutTituloModal = (LinearLayout) telaTitulo.findViewById(R.id.layoutTituloAlerta);
        tituloAlertaModal = (TextView) telaTitulo.findViewById(R.id.tituloAlerta);
        setCustomTitle(layoutTituloModal);

        // ------- Monta Mensagem -------
        View telaMsg =  LayoutInflater.from(context).inflate(R.layout.alerta_mensagem,null);
        LinearLayout layoutMsgModal = (LinearLayout) telaMsg.findViewById(R.id.layoutMsgAlerta);
        mensagemAlertaModal = (TextView) telaMsg.findViewById(R.id.msgAlerta);
        setView(layoutMsgModal);

        // Back presses and outside touches cannot close the dialog, so a Processando dialog, which
        // has no buttons, stays open until code calls dismiss().
        setCancelable(false);

        // tipo is compared with equals, so a null tipo throws NullPointerException here; a string
        // that matches no constant adds no buttons, like Processando.
        if(tipo.equals(Alertas.Msg)){
            setButton(BUTTON_NEUTRAL,"Fechar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chamaFuncao();
                }
            });
        }else if(tipo.equals(Alertas.Padrao)){
            setButton(BUTTON_NEUTRAL,"Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chamaFuncao();
                }
            });
        }else if(tipo.equals(Alertas.Processando)){
            // Sem botões enquanto processa
        }else if(tipo.equals(Alertas.Erro)){
            setButton(BUTTON_NEUTRAL,"Fechar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chamaFuncao();
                }
            });
        }else if(tipo.equals(Alertas.Opcoes)){
            // Opcoes is the only type with two buttons and the only one that uses the cancel pair.
            setButton(BUTTON_NEGATIVE,"Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chamaFuncaoCancel();
                }
            });

            setButton(BUTTON_POSITIVE,"Confirmar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chamaFuncao();
                }
            });
        }
    }

    public void chamaFuncao(){

        if(nomeFuncao!=null){
            try {
                parameterTypes = new Class[1];
                parameterTypes[0] = String.class;
                // Looking up by name alone finds only a public method with no parameters,
                // inherited ones included; addFuncao(activity, "salvar") ends in
                // activity.salvar(). A missing method, a null obj or an exception thrown by the
                // method all end up in the Toast below.
                metodo = obj.getClass().getMethod(nomeFuncao);
                metodo.invoke(obj);
            }
            catch(Exception erro){
                Toast.makeText(context, "Erro: "+erro.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
    public void chamaFuncaoCancel(){

        if(nomeFuncaoCancel!=null){
            try {
                parameterTypesCancel = new Class[1];
                parameterTypesCancel[0] = String.class;
                metodoCancel = objCancel.getClass().getMethod(nomeFuncaoCancel);
                metodoCancel.invoke(objCancel);
            }
            catch(Exception erro){
                Toast.makeText(context, "Erro: "+erro.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //Seta Titulo
    public void addTitulo(String texto){
        tituloAlertaModal.setText(texto);
    }

    //Seta Mensagem
    public void addMensagem(String texto){
        // The text is read as HTML. "<b>Ok</b>" shows a bold Ok, and getMensagem then returns "Ok"
        // without the tags.
        mensagemAlertaModal.setText(Html.fromHtml(texto));
    }
    //Pega Mensagem
    public String getMensagem(){
        return  mensagemAlertaModal.getText().toString();
    }

    /**
     * Replaces the message and shows the dialog in one step; the title is left as it was.
     */
    public void abrirAlerta(String msg){
        mensagemAlertaModal.setText(Html.fromHtml(msg));
        show();
    }

    /**
     * Only stores the pair. The method is looked up when the button is clicked, so a later call
     * replaces the earlier one.
     */
    public void addFuncao(Object obj, String nomeFuncao){
        this.obj = obj;
        this.nomeFuncao = nomeFuncao;
    }

    public void addFuncaoCancel(Object obj, String nomeFuncao){
        this.objCancel = obj;
        this.nomeFuncaoCancel = nomeFuncao;
    }

    public void corBarraTitulo(int cor){
        tituloAlertaModal.setBackgroundColor(cor);
    }
}
