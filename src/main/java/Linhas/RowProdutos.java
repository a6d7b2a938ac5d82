/*
 * A list row for one product that shows fields from the row's data map and edits an order
 * quantity. setDados stores the adapter, position and map, then fills each tagged TextView with
 * the map value whose key equals the view's tag. The plus and minus buttons write the new quantity
 * into the map and back through adapter.alterarItem, so the row keeps it when the adapter rebinds
 * it. confimarProduto checks quantity, price and, when Principal.contSaldo is "N", stock. It then
 * builds a new item map and passes it to Principal.telaVez's public addProduto(HashMap). setDados
 * must run before any click, because every handler reads dados and adapter.
 */
package Linhas;

import PririRio.AdapterCustom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.lang.reflect.Method;
import java.util.HashMap;

import utilitarios.FuncoesEstoque;
import utilitarios.FuncoesMatematica;
import utilitarios.Relogio;

public class RowProdutos extends LinearLayout {

    public Context context;
    public Button btAdd, btConfirmar, btMais, btMenos;
    public TextView quantidade, estoque;
    public AdapterCustom adapter;
    /**
     * Both dimensions fill the parent with weight 1, and the inflated view is added with these
     * params.
     */
    public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
    public LinearLayout layout;
    public HashMap<String, String> dados;
    /**
     * Scratch state shared by setDados and mapearLayout. mapearLayout declares its own i and valor
     * but overwrites this nomeCampo.
     */
    int i = 0;
    String nomeCampo = "";
    String valor = "";
    public int position = 0;

    public RowProdutos(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public void Inicio() {
        // Inflating with a null root discards the root's layout_ attributes from the XML, which is
        // why addView supplies Params.
        View desing = LayoutInflater.from(context).inflate(R.layout.item_produto, null);

        layout = (LinearLayout) desing.findViewById(R.id.layout);

        btConfirmar = (Button) desing.findViewById(R.id.confirmar);
        // All four buttons share one listener, which tells them apart by identity.
        btConfirmar.setOnClickListener(click);

        btMenos = (Button) desing.findViewById(R.id.menos);
        btMenos.setOnClickListener(click);

        btMais = (Button) desing.findViewById(R.id.mais);
        btMais.setOnClickListener(click);

        btAdd = (Button) desing.findViewById(R.id.add);
        btAdd.setOnClickListener(click);

        quantidade = (TextView) desing.findViewById(R.id.quantidade);
        estoque = (TextView) desing.findViewById(R.id.estoque);
        this.addView(desing, Params);
    }


    /**
     * Walks only the direct children of layout. A tagged TextView gets dados.get(tag), or "" when
     * the key is absent, so a reused row never keeps a previous product's text. Nested
     * LinearLayouts go to mapearLayout.
     */
    public void setDados(AdapterCustom Adapter, int Position, HashMap<String, String> param) {
        this.adapter = Adapter;
        this.position = Position;
        this.dados = param;
        for (i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getTag() != null) {
                nomeCampo = layout.getChildAt(i).getTag().toString();
            } else nomeCampo = null;
            valor = "";
            // Button extends TextView, so buttons have to be excluded before the TextView test, or
            // their labels would be overwritten with map values.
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
     * Recurses depth-first into every nested LinearLayout, tagged or not. A tagged non-Button
     * TextView gets the mapped value or "". Untagged views, Buttons and other view types are left
     * unchanged.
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
                // The confirm button needs a tag in the layout, because its text is passed as the
                // function name to adapter.parent.chamaFuncao. A price of 0 or less stops the call
                // with an alert.
                if (FuncoesMatematica.stringToDouble(dados.get("valor"))<=0) {
                    Principal.alertaMsg.abrirAlerta("VALOR DO PRODUTO INVÁLIDO");
                }else adapter.parent.chamaFuncao(dados, v.getTag().toString(), position);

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
     * The quantity never goes below 1: "2" becomes 1, and "1" stays. parseInt throws on text such
     * as "" or "1,5".
     */
    public void funcaoMenos(){
        if (Integer.parseInt(quantidade.getText().toString() )>1) {
            int quant=Integer.parseInt(quantidade.getText().toString() )-1;
            dados.put("quantidade",String.valueOf(quant));
            adapter.alterarItem(dados, position);
            quantidade.setText(String.valueOf(quant));
        }
    }

    /**
     * No upper bound. The map, the adapter and the view are updated in that order, as in
     * funcaoMenos.
     */
    public void funcaoMais(){
        int quant=Integer.parseInt(quantidade.getText().toString())+1;
        dados.put("quantidade",String.valueOf(quant));
        adapter.alterarItem(dados, position);
        quantidade.setText(String.valueOf(quant));
    }

    /**
     * Sets the quantity back to "1" in the map, the adapter and the view.
     */
    public void zerar(){
        dados.put("quantidade","1");
        adapter.alterarItem(dados, position);
        quantidade.setText("1");
    }

    /**
     * Checks run in order and the first failure stops with an alert: empty quantity, quantity of 0
     * or less, price of 0 or less, then stock. A comma decimal is accepted, so "2,5" parses as
     * 2.5.
     */
    public void confimarProduto(){

        if (quantidade.getText().toString().equals("")) {
            Principal.alertaMsg.abrirAlerta("QUANTIDADE NÃO INFORMADA");

        } else if (Double.parseDouble(quantidade.getText().toString().replace(",", "."))<=0) {
            Principal.alertaMsg.abrirAlerta("QUANTIDADE NÃO INFORMADA");
        }
        else if (FuncoesMatematica.stringToDouble(dados.get("valor"))<=0) {
            Principal.alertaMsg.abrirAlerta("VALOR DO PRODUTO INVÁLIDO");
        }else{

            double estoqueAtual=FuncoesEstoque.getEstoque(dados.get("cod"));
            // Example: current stock 10, off stock 8, quantity 3 gives 11, which is more than 10,
            // so the add is refused. The check applies only when Principal.contSaldo equals "N",
            // ignoring case.
            if ((FuncoesEstoque.getEstoqueOff(dados.get("cod"))+ Double.parseDouble(quantidade.getText().toString().replace(",", ".")))>estoqueAtual && Principal.contSaldo.equalsIgnoreCase("N")){
                Principal.alertaMsg.abrirAlerta("ESTOQUE INSUFICIENTE");
            }else{

                HashMap<String, String> item = new HashMap<String, String>();
                item.put("cod", dados.get("cod"));
                item.put("id", dados.get("id"));
                item.put("nome", dados.get("nome"));
                item.put("valor", dados.get("valor"));
                // New items start with a "0,00" discount and status "inserir". chave_interna comes
                // from Relogio.MARCACAO_APARELHO.
                item.put("desconto", "0,00");
                item.put("quantidade", quantidade.getText().toString());
                item.put("total", FuncoesMatematica.calcula(dados.get("valor"), quantidade.getText().toString()));
                item.put("chave_interna", Relogio.MARCACAO_APARELHO());
                item.put("status", "inserir");

                // Displayed stock minus quantity: "10,00" and "3" give 7.0. The result goes only
                // into dados and the adapter; the estoque TextView is not set in this method.
                Double estVez=Double.parseDouble(estoque.getText().toString().replace(",", "."))-Double.parseDouble(quantidade.getText().toString().replace(",", "."));
                // The row's quantity is reset before the reflective call, so it stays at 1 even if
                // addProduto fails.
                dados.put("quantidade","1");
                dados.put("estoque",FuncoesMatematica.formatarValor(estVez));
                adapter.alterarItem(dados, position);


                quantidade.setText("1");
                try {
                    Class[] parameterTypes = {HashMap.class};
                    // getMethod matches the parameter types exactly, so telaVez needs a public
                    // addProduto declared with a HashMap parameter. A null telaVez, a missing
                    // method or an exception inside it all end in the Toast below.
                    Method metodo = Principal.telaVez.getClass().getMethod("addProduto", parameterTypes);
                    metodo.invoke(Principal.telaVez, item);
                    // Runs only after addProduto returns normally, and sets the quantity to 1
                    // again.
                    zerar();

                } catch (Exception erro) {
                    Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
