package utilitarios;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.quarerex.junior.Principal;

import java.util.HashMap;

public class FuncoesCliente {
    /**
     * The value of column campo in the first row of sql, or null when there is no row or the query
     * fails (the error goes to the alert).
     */
    public static String getClientes(String sql, String campo) {
        String retorno = null;
        try {
            SQLiteDatabase db = Principal.bancoDados.getWritableDatabase();
            Cursor resSet = db.rawQuery(sql, null);
            if (resSet.moveToFirst()) {
                retorno = resSet.getString(resSet.getColumnIndex(campo));
            }
            resSet.close();
        } catch (Exception erro) {
            Principal.alertaErro.abrirAlerta(erro.toString());
        }
        return retorno;
    }

    /**
     * "limite" and "saldo_devedor" of the client, present only when the client exists. Never null.
     */
    public static HashMap<String, Double> getSaldo(String chaveCliente) {
        HashMap<String, Double> map = new HashMap<>();
        try {
            SQLiteDatabase db = Principal.bancoDados.getWritableDatabase();
            Cursor resSet = db.rawQuery("SELECT limite, saldo_devedor FROM clientes WHERE chave_interna = ?", new String[]{String.valueOf(chaveCliente)});
            if (resSet.moveToFirst()) {
                map.put("limite", resSet.getDouble(0));
                map.put("saldo_devedor", resSet.getDouble(1));
            }
            resSet.close();
        } catch (Exception erro) {
            Principal.alertaErro.abrirAlerta(erro.toString());
        }
        return map;
    }

    /**
     * Adds valor (negative to lower it) to the client's debt. Runs in the caller's transaction:
     * it neither commits nor closes db, and an error reaches the caller.
     */
    public static void addSaldoDevedor(SQLiteDatabase db, double valor, String chaveCliente) {
        db.execSQL("UPDATE clientes SET saldo_devedor = saldo_devedor + ? WHERE chave_interna = ?", new Object[]{valor, chaveCliente});
    }

    /**
     * Takes back the debt of the orders in chavesPedidos (quoted keys for IN(...), e.g. "'a', 'b'"):
     * once per order, only for those that added debt (receber <> 'N') and that the delete removes
     * (status_exportar = 0). Same transaction rule as addSaldoDevedor.
     */
    public static void deleteSaldoDevedor(SQLiteDatabase db, String chavesPedidos) {
        Cursor rs = db.rawQuery("SELECT cliente_chave, total FROM orcament WHERE chave_interna IN(" + chavesPedidos + ") and status_exportar = 0 and receber <> 'N' GROUP BY chave_interna", null);
        if (rs.moveToFirst()) {
            do {
                addSaldoDevedor(db, -rs.getDouble(rs.getColumnIndex("total")), rs.getString(rs.getColumnIndex("cliente_chave")));
            } while (rs.moveToNext());
        }
        rs.close();
    }
}
