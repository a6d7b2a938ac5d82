/*
 * Reads and writes the orcament_temporario table, which holds an order while it is being edited.
 * Header values, installments and the current order key are pulled from the TelaPedidos screen
 * kept in Principal.telaVez. getDados runs any query into a column-to-value map, and the insert,
 * update and delete helpers each open a writable database from Principal.bancoDados, run one
 * statement and close it. Item rows are identified by the pair chave_interna (the order key,
 * chavePedidoTemporario) and chave_item (the item's own chave_interna). verificarPedidoTemporario
 * reopens one order screen for each distinct order key it finds in the table.
 */
package utilitarios;

import Telas.Vendas.TelaPedidos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;

import java.util.ArrayList;
import java.util.HashMap;

public class FuncoesPedidos {
    /**
     * Runs sql with no bind arguments; params are column names, not query arguments. From each
     * result row it copies those columns into the map, so with several rows the later rows
     * overwrite the same keys and the map ends up holding the last row. With no rows the map comes
     * back empty. On any exception Principal.alertaErro shows it, and whatever was read so far is
     * returned.
     */
    public static HashMap<String , String> getDados(String sql, String ... params){
        HashMap<String , String> map = new HashMap<>();
        try{
            SQLiteDatabase db = Principal.bancoDados.getWritableDatabase();
            Cursor resSet = db.rawQuery(sql,null);
            if(resSet!=null) {
                if (resSet.moveToFirst()) {
                    do {
                        for (int i = 0; i < params.length; i++) {
                            map.put(params[i], resSet.getString(resSet.getColumnIndex(params[i])));
                        }
                    } while (resSet.moveToNext());
                }
            }
            resSet.close();
            db.close();
        }catch(Exception erro) {
            Principal.alertaErro.abrirAlerta(erro.toString());
        }
        return map;
    }
    /**
     * Inserts one order item as a row that also repeats the whole order header and up to 24
     * installments. linha must carry id, valor, desconto, quantidade, cod and chave_interna; a
     * null valor, desconto or quantidade fails on replace and lands in the catch. Returns true
     * only after execSQL and close finish; on any exception an alert is shown and false is
     * returned.
     */
    public static boolean inserirItemPedidoTemporario(HashMap<String,String> linha) {
        boolean retorno = false;
        try{
            String campoData="";
            String dadosData="";
            ArrayList<Object> valoresData = new ArrayList<>();
            // Stays null when the screen has no delivery forecast, so previsao_entrega is bound as
            // null.
            Object previsao = null;

            if(((TelaPedidos)Principal.telaVez).cabecalhoPedido.previsao.getData()!=null){
                previsao = String.valueOf(((TelaPedidos)Principal.telaVez).cabecalhoPedido.previsao.getData());
            }
            // Up to 24 installments: filled ones come from the installment list, the rest stay empty
            for(int i=1;i<=24;i++) {
                // Relogio.formato pads to two digits, so the column names run from
                // dtparc01/vlparc01 through dtparc24/vlparc24.
                campoData+=", dtparc"+ Relogio.formato.format(i);
                campoData+=", vlparc"+ Relogio.formato.format(i);
                // Installments present in the list get two placeholders and two bound values. For
                // example, with 2 installments dadosData ends as ', ?, ?, ?, ?' followed by 22
                // pairs of ', null, 0.00', which matches the 48 names in campoData, and
                // valoresData holds 4 values.
                if(i<= ((TelaPedidos)Principal.telaVez).listaParcelasPedido.listaView.getTamanho()) {
                    HashMap<String,String> parcela = ((TelaPedidos)Principal.telaVez).listaParcelasPedido.listaView.getLinha(i-1);
                    String[] arrayData = parcela.get("data").split("/");
                    dadosData+=", ?, ?";
                    // The list date dd/mm/yyyy is reordered to yyyy-mm-dd; a date without two
                    // slashes throws and aborts the insert.
                    valoresData.add(arrayData[2]+"-"+arrayData[1]+"-"+arrayData[0]);
                    // Thousand dots are removed before the decimal comma becomes a dot, so
                    // '1.234,56' becomes '1234.56'; swapping the two replaces would give
                    // '1.234.56'.
                    valoresData.add(parcela.get("valor").replace(".","").replace(",","."));
                }
                else{
                    dadosData+=", null";
                    dadosData+=", 0.00";
                }
            }
            // This list must follow the order of the 19 '?' placeholders up to previsao_entrega:
            // vendedor, cliente, receber, subtotal, desconto, despesas, total, formavend, the
            // three *_chave columns, produto, preco, descprod, qtde, produto_chave, chave_interna,
            // chave_item and previsao_entrega. The installment values are appended last so they
            // line up with the placeholders in dadosData.
            ArrayList<Object> valores = new ArrayList<>();
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.filtroVendedor.id.getText().toString());
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.filtroCliente.id.getText().toString());
            // The payment form's extra field fills the receber column, while its id goes to
            // formavend further down.
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.filtroFormaPagamento.extra.getText().toString());
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.subtotal.getText().toString().replace(".","").replace(",","."));
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.desconto.getText().toString().replace(".","").replace(",","."));
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.acrescimo.getText().toString().replace(".","").replace(",","."));
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.total.getText().toString().replace(".","").replace(",","."));
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.filtroFormaPagamento.id.getText().toString());
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.filtroCliente.cod.getText().toString());
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.filtroVendedor.cod.getText().toString());
            valores.add(((TelaPedidos)Principal.telaVez).cabecalhoPedido.filtroFormaPagamento.cod.getText().toString());
            valores.add(String.valueOf(linha.get("id")));
            valores.add(linha.get("valor").replace(".","").replace(",","."));
            valores.add(linha.get("desconto").replace(".","").replace(",","."));
            valores.add(linha.get("quantidade").replace(".","").replace(",","."));
            valores.add(String.valueOf(linha.get("cod")));
            valores.add(String.valueOf(((TelaPedidos)Principal.telaVez).chavePedidoTemporario));
            valores.add(String.valueOf(linha.get("chave_interna")));
            valores.add(previsao);
            valores.addAll(valoresData);
            SQLiteDatabase db  = Principal.bancoDados.getWritableDatabase();
            // SQLite fills data with the local current time, and latitude/longitude get the
            // literal '0', so these three columns take no bound values.
            db.execSQL(" INSERT INTO orcament_temporario (vendedor, cliente, receber, data, latitude, longitude," +
                    " subtotal, desconto, despesas, total, formavend, cliente_chave, vendedor_chave, pagamento_chave," +
                    " produto, preco, descprod, qtde, produto_chave, chave_interna, chave_item, previsao_entrega"+campoData+")" +
                    " VALUES " +
                    "(?, " +
                    "?, " +
                    "?, " +
                    "datetime('now', 'localtime'), " +
                    "'0', " +
                    "'0', " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?"+dadosData+")", valores.toArray());
            db.close();
            retorno = true;
        }catch (Exception e){ Principal.alertaErro.abrirAlerta(e.toString()); }
        return retorno;
    }
    /**
     * Rewrites one existing item row, matched by the current order key and the item's
     * chave_interna. The row gets the item's product, price, discount and quantity, plus the
     * header's current subtotal, discount, surcharge and total. Only the matched row receives the
     * new header totals; its installments and forecast stay as stored. Errors are shown as a Toast
     * on root and yield false.
     */
    public static boolean alterarItemPedidoTemporario(HashMap<String, String> linha, Context root) {
        boolean retorno = false;
        try{
            SQLiteDatabase db  = Principal.bancoDados.getWritableDatabase();
            db.execSQL("UPDATE orcament_temporario " +
                    " SET " +
                    " subtotal = ?, " +
                    "desconto = ?, " +
                    "despesas = ?, " +
                    "total = ?, " +
                    "produto = ?, " +
                    "preco = ?, " +
                    "descprod = ?, " +
                    "qtde = ?, "+
                    "produto_chave = ? WHERE " +
                    " chave_interna = ? and chave_item = ?",
                    new Object[]{
                            ((TelaPedidos)Principal.telaVez).cabecalhoPedido.subtotal.getText().toString().replace(".","").replace(",","."),
                            ((TelaPedidos)Principal.telaVez).cabecalhoPedido.desconto.getText().toString().replace(".","").replace(",","."),
                            ((TelaPedidos)Principal.telaVez).cabecalhoPedido.acrescimo.getText().toString().replace(".","").replace(",","."),
                            ((TelaPedidos)Principal.telaVez).cabecalhoPedido.total.getText().toString().replace(".","").replace(",","."),
                            String.valueOf(linha.get("id")),
                            linha.get("valor").replace(".","").replace(",","."),
                            linha.get("desconto").replace(".","").replace(",","."),
                            linha.get("quantidade").replace(".","").replace(",","."),
                            String.valueOf(linha.get("cod")),
                            String.valueOf(((TelaPedidos)Principal.telaVez).chavePedidoTemporario),
                            String.valueOf(linha.get("chave_interna"))
                    });
            db.close();
            retorno = true;
        }catch(Exception erro){
            Toast.makeText(root, erro.toString(), Toast.LENGTH_LONG).show();
        }

        return retorno;
    }
    public static boolean deleteItem(Context root,HashMap<String , String> linha){
        boolean retorno = false;
        try{
            SQLiteDatabase db  = Principal.bancoDados.getWritableDatabase();
            // Uses the same key pair as the update, so only that one item row is removed; a pair
            // that matches nothing still returns true.
            db.execSQL("DELETE FROM orcament_temporario WHERE " +
                    " chave_interna = ? and chave_item = ?",
                    new Object[]{
                            String.valueOf(((TelaPedidos)Principal.telaVez).chavePedidoTemporario),
                            String.valueOf(linha.get("chave_interna"))
                    });
            db.close();
            retorno = true;
        }catch(Exception erro){
            Toast.makeText(root, "ERRO AO EXCLUIR PRODUTO: "+erro.toString(), Toast.LENGTH_LONG).show();
        }
        return retorno;
    }

    /**
     * Finds every distinct order key left in orcament_temporario. For each key it opens a 'Pedido'
     * screen through root.chamaTela, loads that order into it and records the key on the screen so
     * later item writes target those rows. With an empty table nothing is opened; errors go to a
     * Toast on root.
     */
    public static void verificarPedidoTemporario(Principal root){
        try {
            Cursor resultSet = Principal.bancoDados.listar("SELECT chave_interna FROM orcament_temporario GROUP BY chave_interna");
            ArrayList<String> pds = new ArrayList<String>();
            if (resultSet != null && resultSet.getCount() > 0) {
                if (resultSet.moveToFirst()) {
                    do {
                        pds.add(resultSet.getString(resultSet.getColumnIndex("chave_interna")));
                    } while (resultSet.moveToNext());
                }
            }
            resultSet.close();
            // All keys are collected and the cursor and database closed before any screen is
            // opened.
            Principal.bancoDados.fechar();

            for (int i = 0; i < pds.size(); i++) {
                TelaPedidos pedido = (TelaPedidos)root.chamaTela("Pedido");
                pedido.chamaDetalhesTemporario(pds.get(i));
                // The key is set only after chamaDetalhesTemporario returns, so the load gets the
                // key only through its argument.
                pedido.chavePedidoTemporario = pds.get(i);
                if (i + 1 < pds.size()) {
                }
            }

            pds.clear();

        }catch (Exception erro){
            Toast.makeText(root, erro.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
