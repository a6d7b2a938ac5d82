package janela.modal;

import Custom.Controle.Controle;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * Window filling the screen: a title bar with the title, a minimise and a close button over the
 * content area. It registers itself in Controle under its key. Closing and minimising hide it and
 * call the method given to addFuncao with the shown view and "fechar" or "minimizar".
 */
public class TelaModal extends Dialog {

    private Context context;

    private LinearLayout barraTitulo;
    private TextView titulo;
    private View botaoMinimizar;
    private LinearLayout raiz;

    /**
     * The view last given to setTela or setTela2, the one the callback receives.
     */
    public View tela;

    public String nomeFuncao = null;
    public Object obj;
    public Method metodo;
    public Class[] parameterTypes;

    public TelaModal(Context context, int theme, String chave){
        super(context, theme);

        this.context = context;

        Inicio();

        Controle.setTela(chave, this);
    }

    public void Inicio(){
        setContentView(R.layout.tela_modal);
        barraTitulo = findViewById(R.id.nivel1);
        titulo = findViewById(R.id.titulo);
        botaoMinimizar = findViewById(R.id.botaoMine);
        raiz = findViewById(R.id.raiz);

        setCanceledOnTouchOutside(false);

        findViewById(R.id.botaofechar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funcaoFechar();
            }
        });

        botaoMinimizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                chamaFuncao("minimizar");
            }
        });
    }

    /**
     * Back acts as the close button, so the callback runs as well.
     */
    @Override
    public void onBackPressed(){
        funcaoFechar();
    }

    /**
     * Dialog.hide keeps the window in its place, so shown again it could stay behind windows opened
     * since. Dismissed, it is added again on top at the next show().
     */
    @Override
    public void hide(){
        dismiss();
    }

    public void funcaoFechar(){
        hide();
        chamaFuncao("fechar");
    }

    /**
     * Calls nomeFuncao(Object, String) on obj with the shown view and param. Errors are shown as
     * a toast.
     */
    public void chamaFuncao(String param){
        if(nomeFuncao != null){
            try {
                parameterTypes = new Class[2];
                parameterTypes[0] = Object.class;
                parameterTypes[1] = String.class;
                metodo = obj.getClass().getMethod(nomeFuncao, parameterTypes);
                metodo.invoke(obj, tela, param);
            }
            catch(Exception erro){
                Toast.makeText(context, "Erro: "+erro.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void addFuncao(Object obj, String nomeFuncao){
        this.obj = obj;
        this.nomeFuncao = nomeFuncao;
    }

    public void corBarraTitulo(int cor){
        barraTitulo.setBackgroundColor(cor);
    }

    public void setTitulo(String texto){
        titulo.setText(texto);
    }

    /**
     * Padding of the content area, in dp.
     */
    public void addPadding(int esq, int topo, int dir, int baixo){
        raiz.setPadding(convDens(esq), convDens(topo), convDens(dir), convDens(baixo));
    }

    /**
     * visivel is the minimise button's visibility (0 VISIBLE, 4 INVISIBLE) and largura the room it
     * takes in the title bar, in dp.
     */
    public void setMinimizar(int visivel, int largura){
        botaoMinimizar.setVisibility(visivel);
        botaoMinimizar.setLayoutParams(new LinearLayout.LayoutParams(convDens(largura), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    // Chamados por reflexão, com parâmetro do tipo View
    public void setTela(View view){
        // The same view is shown again and again, possibly last in another window.
        if(view.getParent() != null){
            ((ViewGroup) view.getParent()).removeView(view);
        }
        raiz.removeAllViews();
        raiz.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tela = view;
    }

    public void setTela2(View view){
        setTela(view);
    }

    public int convDens(int valor){
        return (int) Math.ceil((valor*context.getResources().getDisplayMetrics().density));
    }
}
