/*
 * A list row for one open screen. It shows an icon chosen by the row's "chave" value and fills
 * tagged TextViews from the row's data map, in the same way as the product row. setDados stores
 * the adapter, position and map before binding. The quantity and add handlers follow the product
 * row, except that the quantity floor and the reset value are 0. Adding hides two Principal
 * windows before the item is passed to Principal.telaVez's addProduto(HashMap). Only the quantity
 * is checked before the item is built.
 */
package Linhas;

import IxvaNix.AdapterCustom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.lang.reflect.Method;
import java.util.HashMap;

import utilitarios.FuncoesImagens;
import utilitarios.FuncoesMatematica;
import utilitarios.Relogio;

public class RowTelasAbertas extends LinearLayout {

    public Context context;
    public Button btAdd, btConfirmar, btMais, btMenos;
    public ImageView img;
    public TextView quantidade;
    public AdapterCustom adapter;
    public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
    /**
     * The container whose tagged children setDados fills from dados.
     */
    public LinearLayout layout;
    public HashMap<String, String> dados;
    int i = 0;
    String nomeCampo = "";
    String valor = "";
    public int position = 0;

    public RowTelasAbertas(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public void Inicio() {
        // With a null root, the XML root's layout_ attributes are dropped, and Params supplies
        // them at addView.
        View desing = LayoutInflater.from(context).inflate(R.layout.item_telas_abertas, null);
        layout=(LinearLayout) desing.findViewById(R.id.layout);

        img=(ImageView) desing.findViewById(R.id.img) ;

        this.addView(desing, Params);
    }

    /**
     * "chave" must be present, because contains is called on its value. contains matches anywhere
     * in the string, so "x_pedido_1" counts as an order. "pedido_" is tested first, so a key
     * containing both prefixes gets the order icon. A key matching neither leaves the image it
     * already had.
     */
    public void setDados(AdapterCustom Adapter, int Position, HashMap<String, String> param) {
        this.adapter = Adapter;
        this.position = Position;
        this.dados = param;

        if (dados.get("chave").contains("pedido_")){
            img.setImageResource(R.drawable.menu_pedido);
        }else if (dados.get("chave").contains("cliente_")){
            img.setImageResource(R.drawable.menu_cliente);
        }

        // The tint is applied after the icon is chosen, so it covers whichever drawable is shown.
        FuncoesImagens.setColor(img,0xff47a5ae);

        for(i=0;i<layout.getChildCount();i++) {
            if (layout.getChildAt(i).getTag() != null) {
                nomeCampo = layout.getChildAt(i).getTag().toString();
            }else nomeCampo = null;
            valor="";
            // Button is a TextView subclass, so it is excluded first to keep button labels from
            // being replaced by map values.
            if (!(layout.getChildAt(i) instanceof Button)) {
                if (layout.getChildAt(i) instanceof TextView) {
                    if (layout.getChildAt(i).getTag() != null) {
                        if (nomeCampo != null) {

                            if (dados.containsKey(nomeCampo)) {
                                valor = dados.get(nomeCampo);
                            }
                            ((TextView) layout.getChildAt(i)).setText(valor);
                        }
                    }
                } else if (layout.getChildAt(i) instanceof LinearLayout) {
                    mapearLayout((LinearLayout) layout.getChildAt(i), position, adapter.parent);
                }
            }
        }
    }

    /**
     * Same recursive binding as setDados but at any depth. Every nested LinearLayout is entered,
     * and tagged non-Button TextViews get the mapped value or "".
     */
    public void mapearLayout(LinearLayout layout, int position, ViewGroup parent) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            String valor = "";
            if (layout.getChildAt(i) instanceof LinearLayout) {
                mapearLayout((LinearLayout) layout.getChildAt(i), position, parent);
            } else {
                if (layout.getChildAt(i).getTag() != null) {
                    nomeCampo = layout.getChildAt(i).getTag().toString();
                    if (dados.containsKey(nomeCampo)) {
                        valor = dados.get(nomeCampo);
                    }
                    if (!(layout.getChildAt(i) instanceof Button)) {
                        if (layout.getChildAt(i) instanceof TextView) {
                            ((TextView) layout.getChildAt(i)).setText(valor);

                        } else if (layout.getChildAt(i) instanceof LinearLayout) {
                            mapearLayout((LinearLayout) layout.getChildAt(i), position, parent);
                        }
                    }
                }
            }
        }

    }

    View.OnClickListener click = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == btConfirmar) {

                // The button's tag text is used as the function name for
                // adapter.parent.chamaFuncao. Unlike the product row, no price check comes first.
                adapter.parent.chamaFuncao(dados, v.getTag().toString(), position);

            } else if(v==btMenos){
                funcaoMenos();
            } else if(v==btMais){
                funcaoMais();
            }else if(v==btAdd){
                confimarProduto();
            }

        }

    };

    /**
     * The quantity never goes below 0: "1" becomes 0, and "0" stays. Non-integer text makes
     * parseInt throw.
     */
    public void funcaoMenos(){
        if (Integer.parseInt(quantidade.getText().toString() )>0) {
            int quant=Integer.parseInt(quantidade.getText().toString() )-1;
            dados.put("quantidade",String.valueOf(quant));
            adapter.alterarItem(dados, position);
            quantidade.setText(String.valueOf(quant));
        }
    }

    /**
     * No upper bound. The new value is written to the map, the adapter and the view.
     */
    public void funcaoMais(){
        int quant=Integer.parseInt(quantidade.getText().toString())+1;
        dados.put("quantidade",String.valueOf(quant));
        adapter.alterarItem(dados, position);
        quantidade.setText(String.valueOf(quant));
    }

    /**
     * this.context is cast to Principal, so this row must be built with a Principal context, or a
     * ClassCastException follows. Quantity is parsed with a comma decimal, so "0,5" passes as 0.5.
     */
    public void confimarProduto(){

        if (quantidade.getText().toString().equals("")) {
            ((Principal)(this.context)).alertaMsg.abrirAlerta("Quantidade nao informada");
        } else if (Double.parseDouble(quantidade.getText().toString().replace(",", "."))<=0) {
           ((Principal)(this.context)).alertaMsg.abrirAlerta("Quantidade nao informada");
        }else{

            // Built with the same keys and fixed "0,00" discount and "inserir" status as the
            // product row's item.
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("cod", dados.get("cod"));
            item.put("id", dados.get("id"));
            item.put("nome", dados.get("nome"));
            item.put("valor", dados.get("valor"));
            item.put("desconto", "0,00");
            item.put("quantidade", quantidade.getText().toString());
            item.put("total", FuncoesMatematica.calcula(dados.get("valor"), quantidade.getText().toString()));
            item.put("chave_interna", Relogio.MARCACAO_APARELHO());
            item.put("status", "inserir");

            ((Principal)(this.context)).janelaAddProdutos.hide();
            ((Principal)(this.context)).janelaProdutos.hide();
            // The windows are hidden and the quantity reset to "0" before addProduto is called, so
            // both stay that way even when the reflective call fails.
            dados.put("quantidade","0");
            adapter.alterarItem(dados, position);
            quantidade.setText("0");
            try {
                Class[] parameterTypes = {HashMap.class};
                // getMethod matches exact parameter types, so a public addProduto(HashMap) is
                // required. Any failure, including a null telaVez, is shown as a long Toast.
                Method metodo = Principal.telaVez.getClass().getMethod("addProduto", parameterTypes);
                metodo.invoke(Principal.telaVez, item);
            } catch (Exception erro) {
                Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
