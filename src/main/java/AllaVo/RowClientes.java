/*
 * Draws one list row by inflating item_combo_cliente and filling its tagged text views from a
 * string map. The maps come from AdapterCustom.getView through setDados, and nested layouts are
 * handled by mapearLayout. The quantity buttons change "quantidade" in the row map and write it
 * back to the adapter. confimarProduto checks quantity, price and stock, then builds a new item
 * map and passes it by reflection to addProduto on the current screen, Principal.telaVez.
 */
package AllaVo;

import android.content.Context;
import android.text.Html;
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

public class RowClientes extends LinearLayout {

    public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

    public Context context;
    public HashMap<String, String> dados;

    public LinearLayout layout;

    public AdapterCustom adapter;

    public Button btMenos, btMais;
    public Button btConfirmar;
    public TextView quantidade;
    public TextView estoque;
    public Button btAdd;

    public int position = 0;

    int i = 0;
    String nomeCampo = "";
    String valor = "";
    String nomeVez = "";

    /**
     * Sends each click to the matching action by comparing the clicked view with the button
     * fields.
     */
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == btConfirmar) {
                if (FuncoesMatematica.stringToDouble(dados.get("valor")) > 0) {
                    // The confirm button's tag is passed as the function name to the parent list
                    // view, and only when the product's "valor" is above zero.
                    adapter.parent.chamaFuncao(dados, v.getTag().toString(), position);
                } else {
                    Principal.alertaMsg.abrirAlerta("VALOR DO PRODUTO INVÁLIDO");
                }
            }
            else if (v == btMenos) {
                funcaoMenos();
            }
            else if (v == btMais) {
                funcaoMais();
            }
            else if (v == btAdd) {
                confimarProduto();

            }
        }
    };

    public RowClientes(Context context) {
        super(context);
        this.context = context;

        Inicio();
    }

    //Função utilizada para inflar o layout da linha
    public void Inicio() {
        View design = LayoutInflater.from(context).inflate(R.layout.item_combo_cliente, null);
        layout = (LinearLayout) design.findViewById(R.id.layout);

        addView(design, Params);
    }

    //Função utilizada para atribuir os dados com uso do HashMap
    public void setDados(AdapterCustom Adapter, int Position, HashMap<String, String> param) {
        adapter = Adapter;
        position = Position;
        dados = param;
        nomeVez = "";

        if (dados.containsKey("nome")) {
            nomeVez = dados.get("nome");
        }

        i = 0;
        while (i < layout.getChildCount()) {
            if (layout.getChildAt(i).getTag() != null) {
                nomeCampo = layout.getChildAt(i).getTag().toString();
            } else {
                nomeCampo = null;
            }
            valor = "";

            // Button is checked first because Button is a subclass of TextView; this keeps buttons
            // from being overwritten with data.
            if (layout.getChildAt(i) instanceof Button) {

            } else if (layout.getChildAt(i) instanceof TextView) {
                if (layout.getChildAt(i).getTag() != null && nomeCampo != null) {
                    if (dados.containsKey(nomeCampo)) {
                        valor = dados.get(nomeCampo);
                    }

                    ((TextView) layout.getChildAt(i)).setText(Html.fromHtml(valor));
                }
            } else if (layout.getChildAt(i) instanceof LinearLayout) {
                mapearLayout((LinearLayout) layout.getChildAt(i), position, adapter.parent);
            }

            i++;
        }
    }

    //Função para montar o Layout para preencher os dados
    public void mapearLayout(LinearLayout layout, int position, ViewGroup parent) {
        // Walks nested layouts depth first and fills each tagged non-button TextView from dados by
        // its tag; untagged views are skipped.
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

                    if (layout.getChildAt(i) instanceof Button) {
                    } else if (layout.getChildAt(i) instanceof TextView) {
                        ((TextView) layout.getChildAt(i)).setText(Html.fromHtml(valor));
                    } else if (layout.getChildAt(i) instanceof LinearLayout) {
                        mapearLayout((LinearLayout) layout.getChildAt(i), position, parent);
                    }
                }
            }
        }
    }

    //Façao para remover quantidade do produto
    public void funcaoMenos() {
        // Quantity never drops below 1. For example 3 becomes 2, and 1 stays 1. The text must hold
        // an integer or parseInt throws.
        if (Integer.parseInt(quantidade.getText().toString()) > 1) {
            int quant = Integer.parseInt(quantidade.getText().toString()) - 1;
            dados.put("quantidade", String.valueOf(quant));
            // Writing back through alterarItem refreshes the list and also clears any active
            // filter.
            adapter.alterarItem(dados, position);
            quantidade.setText(String.valueOf(quant));
        }
    }

    //Façao para acrescentar quantidade no produto
    public void funcaoMais() {
        int quant = Integer.parseInt(quantidade.getText().toString()) + 1;
        dados.put("quantidade", String.valueOf(quant));
        adapter.alterarItem(dados, position);
        quantidade.setText(String.valueOf(quant));

    }
    //Façao para voltar a quantidade do produto para 1

    public void zerar() {
        dados.put("quantidade", String.valueOf(1));
        adapter.alterarItem(dados, position);
        quantidade.setText(String.valueOf(1));
    }
    //Façao para confirmar o item

    public void confimarProduto() {
        // Quantity is parsed with a comma turned into a dot, so "2,5" reads as 2.5.
        if (quantidade.getText().toString().equals("")) {
            Principal.alertaMsg.abrirAlerta("QUANTIDADE NÃO INFORMADA");
        } else if (Double.parseDouble(quantidade.getText().toString().replace(",", ".")) <= 0) {
            Principal.alertaMsg.abrirAlerta("QUANTIDADE NÃO INFORMADA");
        } else if (FuncoesMatematica.stringToDouble(dados.get("valor")) <= 0) {
            Principal.alertaMsg.abrirAlerta("VALOR DO PRODUTO INVÁLIDO");
        } else {
            double estoqueAtual = FuncoesEstoque.getEstoque(dados.get("cod"));

            // Blocks the sale only when contSaldo is "N" and getEstoqueOff plus the quantity
            // exceeds getEstoque. For example 8 + 3 = 11 > 10 is refused.
            if (FuncoesEstoque.getEstoqueOff(dados.get("cod")) + Double.parseDouble(quantidade.getText().toString().replace(",", ".")) > estoqueAtual
                    && Principal.contSaldo.equalsIgnoreCase("N")) {
                Principal.alertaMsg.abrirAlerta("ESTOQUE INSUFICIENTE");
            } else {

                // Builds the new item with zero discount, a total from valor times quantity, a key
                // from Relogio.MARCACAO_APARELHO and status "inserir". Quantity is captured before
                // the field is reset below.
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

                // New displayed stock is the shown stock minus the quantity, e.g. "10,5" and 2
                // give 8.5, stored back in the row map.
                Double estVez = Double.parseDouble(estoque.getText().toString().replace(",", ".")) - Double.parseDouble(quantidade.getText().toString().replace(",", "."));

                dados.put("quantidade", "1");
                dados.put("estoque", FuncoesMatematica.formatarValor(estVez));
                adapter.alterarItem(dados, position);
                quantidade.setText("1");

                try {
                    Method metodo;

                    Class[] parameterTypes = new Class[1];
                    parameterTypes[0] = HashMap.class;

                    // getMethod finds only a public addProduto that takes exactly a HashMap on the
                    // current screen. Any lookup or call failure is shown as a Toast, after the
                    // row has already been reset to 1.
                    metodo = Principal.telaVez.getClass().getMethod("addProduto", parameterTypes);

                    metodo.invoke(Principal.telaVez, item);
                    zerar();
                } catch (Exception erro) {
                    Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
                }
            }

        }
    }
}
