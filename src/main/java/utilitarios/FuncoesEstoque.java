package utilitarios;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import MivaLin.CustomListView;
import br.com.quarerex.junior.Principal;

import java.util.HashMap;

/**
 * Stock of a product (produtos.chave_interna) in the local SQLite store.
 */
public class FuncoesEstoque {
    /**
     * produtos.saldo, or 0 when the product is not found. Saved orders have already lowered it.
     */
    public static double getEstoque(String chave) {
        return consultar("SELECT saldo FROM produtos WHERE chave_interna = ?", chave);
    }

    /**
     * Quantity held by orders not saved yet (orcament_temporario), which saldo does not reflect.
     */
    public static double getEstoqueOff(String chave) {
        return consultar("SELECT COALESCE(SUM(qtde), 0) FROM orcament_temporario WHERE produto_chave = ?", chave);
    }

    /**
     * The quantity already held to which the typed quantity is added. Editing row indice of
     * lista, that row's own quantity is left out. With no list, it is what is held of the product
     * in the add-product screen.
     */
    public static double confereEstoque(CustomListView lista, Integer indice) {
        if (lista == null) {
            return getEstoqueOff(((Principal) Principal.context).telaAddProduto.cod);
        }
        HashMap<String, String> linha = lista.getLinha(indice);
        return getEstoqueOff(linha.get("cod")) - Double.parseDouble(linha.get("quantidade").replace(",", "."));
    }

    private static double consultar(String sql, String chave) {
        double valor = 0;
        SQLiteDatabase db = Principal.bancoDados.getWritableDatabase();
        Cursor rs = db.rawQuery(sql, new String[]{String.valueOf(chave)});
        if (rs.moveToFirst()) {
            valor = rs.getDouble(0);
        }
        rs.close();
        return valor;
    }
}
