/*
 * Shows an order's installments in a CustomListView and drives adding, editing and deleting them
 * through a single TelaAddParcelas form and the shared alert dialogs. Clicks on a row come back
 * into selecaoParcela. For a saved order, that method first reads the order's sincronizar flag
 * from the database and refuses changes once the order is no longer pending. Deletions go through
 * a confirmation callback, and each add, edit or delete ends in somar, which renumbers the rows
 * and writes the total into the parent's somaParcelas field. addParent must be called before any
 * of these, because they all read parent.
 */
package Telas.Vendas.Pagamento;

import MivaLin.CustomListView;

import Telas.Vendas.TelaPedidos;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.util.ArrayList;
import java.util.HashMap;

import utilitarios.Moeda;

public class ListaParcelasPedido extends LinearLayout{
    public CustomListView listaView;
    public EditText data;
    public LinearLayout lista,conteudo;
    public TelaPedidos parent;
    public TelaAddParcelas telaAddParcelas;
    public LinearLayout.LayoutParams Params =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    public String chaveExcluir;
    public Integer indexExcluir;
    /**
     * Collects the chave_interna of each deleted installment. For an unsaved order the entry added
     * is null, and novo empties the list.
     */
    public ArrayList arrayExcluir = new ArrayList();
    public Context context;

    public ListaParcelasPedido(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Inicio();
    }

    public ListaParcelasPedido(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public ListaParcelasPedido(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Inicio();
    }

    public void Inicio() {
        View view = LayoutInflater.from(context).inflate(R.layout.lista_parcelas_pedido, null);
        listaView = (CustomListView) view.findViewById(R.id.lista);
        listaView.addProvider(R.layout.item_parcela);
        // Registers selecaoParcela by name as the row callback. The map it receives must also
        // carry tipoRetorno and index, which selecaoParcela reads.
        listaView.addCamposRetorno(this, "selecaoParcela", "parcela", "data", "valor","cod");
        View rodape = LayoutInflater.from(context).inflate(R.layout.rodape_produtos_venda, null);
        // The footer is added as not selectable, so tapping it does not fire the row callback.
        listaView.addFooterView(rodape, null, false);
        addView(view, Params);

        // One form instance is reused for both adding and editing; novo or addCamposAlt switches
        // its mode before each use.
        telaAddParcelas = new TelaAddParcelas(context);
    }

    public void addParent(TelaPedidos parent) {
        this.parent = parent;
        telaAddParcelas.telaPedido = parent;
    }

    public void selecaoParcela(HashMap<String, String> param){
        boolean sinc = false;
        // An empty chavePedido means the order was never saved, so the database check is skipped
        // and the order stays editable.
        if(!parent.chavePedido.equals("")) {
            // Single quotes in the key are doubled so the key cannot end the SQL string literal
            // early.
            Cursor resultSet = Principal.bancoDados.listar("SELECT sincronizar FROM orcament WHERE chave_interna = '"+parent.chavePedido.replace("'", "''")+"' LIMIT 1");
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    do {

                        // an order can only be changed while it is still pending sync
                        if (resultSet.getString(resultSet.getColumnIndex("sincronizar")).equals("1")) {
                            sinc = false;
                        }else{
                            sinc = true;
                        }

                    } while (resultSet.moveToNext());
                }
            }
            resultSet.close();
        }
        // sinc also stays false when no row matches, so an order missing from orcament can still
        // be edited.
        if (!sinc) {
            if (param.get("tipoRetorno").equals("excluir_parcela")) {
                // The row index is kept in a field because confirmarExclusao runs later, from the
                // alert, with no arguments.
                indexExcluir = Integer.parseInt(param.get("index"));

                Principal.alertaOpcoes.addFuncaoCancel(null, null);
                Principal.alertaOpcoes.addFuncao(this, "confirmarExclusao");
                if (!parent.chavePedido.equals("")) {
                    Principal.alertaOpcoes.abrirAlerta("CONFIRMAR EXCLUSÃO DA PARCELA?\n\nVOCÊ PRECISA SALVAR O PEDIDO APÓS AS ALTERAÇÕES");
                } else {
                    Principal.alertaOpcoes.abrirAlerta("CONFIRMAR EXCLUSÃO DA PARCELA?");

                }

            } else if (param.get("tipoRetorno").equals("alterar_parcela")) {
                telaAddParcelas.telaPedido = parent;
                telaAddParcelas.addCamposAlt(param.get("index"), param);
                ((Principal) context).abreTela(((Principal) context).janelaAddParcelas, "setTela", telaAddParcelas, "ALTERAR PRODUTOS");
            }
        }else{
            Principal.alertaMsg.abrirAlerta("ESSE PEDIDO JÁ FOI SINCRONIZADO\nNÃO PODE MAIS SER ALTERADO");
        }
    }

    public OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Amounts are parsed from the Brazilian text form: "1.234,56" loses its dots and its
            // comma becomes a dot, giving 1234.56. An empty field counts as zero.
            double totalPedido = (!parent.cabecalhoPedido.total.getText().toString().equals("") ? Double.parseDouble(parent.cabecalhoPedido.total.getText().toString().replace(".", "").replace(",", ".")) : 0.00);
            double somaParcela = (!parent.somaParcelas.getText().toString().equals("") ? Double.parseDouble(parent.somaParcelas.getText().toString().replace(".", "").replace(",", ".")) : 0.00);
            if (totalPedido == 0) {
                ((Principal)context).alertaMsg.abrirAlerta("NÃO EXISTE VALOR PARA RECEBER");
            }else if(somaParcela >= totalPedido){
                ((Principal)context).alertaMsg.abrirAlerta("VALOR RECEBIDO JA É IGUAL A TOTAL DO PEDIDO");
            }else {
                // Example: a total of 500.00 with 320.00 already in installments opens the form
                // with a remaining balance of 180.00.
                double saldo = totalPedido - somaParcela;
                telaAddParcelas.novo();
                telaAddParcelas.saldo.setText(Moeda.mascaraDinheiro(saldo, Moeda.DINHEIRO_REAL));
                listaView.addCamposRetorno(ListaParcelasPedido.this, "selecaoParcela", "parcela", "data", "valor");
                ((Principal) context).abreTela(((Principal) context).janelaAddParcelas, "setTela2", telaAddParcelas, "PAGAMENTO");
            }
        }
    };
    public void confirmarExclusao() {
        chaveExcluir = null;
        if(!parent.chavePedido.equals(""))
            chaveExcluir = listaView.getColuna(indexExcluir,"chave_interna");
        // The key is taken before the row is removed, because afterwards the index points at a
        // different row or at nothing.
        arrayExcluir.add(chaveExcluir);
        listaView.removerItem(indexExcluir);

        try{
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        somar();
        // Only an unsaved order gets the toast and a cleared indexExcluir. For a saved order, the
        // alert has already told the user to save.
        if(parent.chavePedido.equals("")){
            Toast.makeText(context,"PARCELA EXCLUÍDA COM SUCESSO",Toast.LENGTH_LONG).show();
            indexExcluir = null;
        }
        chaveExcluir = null;
    }
    /**
     * Renumbers parcela from 1 in list order, writes each row back, and adds up the parsed valor
     * fields. Example: after deleting the second of "100,00", "50,00" and "25,00", the rows become
     * 1 and 2 and the total is 125.00.
     */
    public void somar() {
        double soma = 0.00;
        for(int i = 0;i < listaView.getTamanho();i++){
            HashMap<String,String> linha = listaView.getLinha(i);
            linha.put("parcela",String.valueOf(i+1));
            listaView.alterarItem(linha,i);
            if(linha.containsKey("valor"))
                soma += Double.parseDouble(linha.get("valor").replace(".","").replace(",","."));
        }

        parent.somaParcelas.setText(Moeda.mascaraDinheiro(soma, Moeda.DINHEIRO_REAL));
    }
    /**
     * Clears the rows, the displayed sum and the pending deletions, so a new order starts with
     * nothing to delete.
     */
    public void novo() {
        listaView.removeRegs();
        parent.somaParcelas.setText("");
        arrayExcluir.clear();
    }
}
