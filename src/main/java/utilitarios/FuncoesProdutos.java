/*
 * Computes a product's sale price by reading a pricing formula stored for a sales form and
 * evaluating it as an SQL expression over the product row. Client, salesperson and sales-form rows
 * are joined in only when the formula refers to them. Returns the price as a Double, or null on
 * error or when no product row matches.
 */
package utilitarios;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.quarerex.junior.Principal;

import java.util.ArrayList;

public class FuncoesProdutos {
    /**
     * xFormaVed selects the formula by chave_interna, while the later formaved join compares it
     * with codigo. With several matching products the last row's price is kept.
     */
    public static Object recuperarValor(String xProduto, String xFormaVed, String xFilial, String xClientes, String xVendedor){
        Double valor=null;
        String formulaOriginal="";
        try{
            SQLiteDatabase db = Principal.bancoDados.getWritableDatabase();
            Cursor rs = db.rawQuery("SELECT formula FROM formaved WHERE chave_interna = ? LIMIT 1", new String[]{String.valueOf(xFormaVed)});
            if(rs.moveToFirst()){
                do{
                    formulaOriginal = rs.getString(rs.getColumnIndex("formula"));
                }while(rs.moveToNext());
            }
            rs.close();
            db.close();
            // The stored formula is an SQL expression written with "->" as the table/column separator
            String formulaNova = formulaOriginal.replace("->",".");
            String sql = "SELECT  "+formulaNova+" as precovenda FROM produtos";
            ArrayList<String> argumentos = new ArrayList<>();

            // A join is added only when its table name appears in the formula text, and each join
            // adds its argument in the same order as its placeholder, ahead of the product code
            // bound in WHERE. For example, a formula naming clientes and formaved gives the
            // arguments [xClientes, xFormaVed, xProduto].
            if(formulaNova.contains("clientes")){
                sql+=" LEFT OUTER JOIN clientes ON clientes.codigo = ? AND clientes.sr_deleted <> 'T'";
                argumentos.add(String.valueOf(xClientes));
            }
            if(formulaNova.contains("vendedor")){
                sql+=" LEFT OUTER JOIN vendedor ON vendedor.codigo = ? AND vendedor.sr_deleted <> 'T'";
                argumentos.add(String.valueOf(xVendedor));
            }
            if(formulaNova.contains("formaved")){
                sql+=" LEFT OUTER JOIN formaved ON formaved.codigo = ? AND formaved.sr_deleted <> 'T'";
                argumentos.add(String.valueOf(xFormaVed));
            }
            sql+=" WHERE produtos.codigo= ? AND produtos.sr_deleted <> 'T'";
            argumentos.add(String.valueOf(xProduto));
            db = Principal.bancoDados.getWritableDatabase();
            rs = db.rawQuery(sql, argumentos.toArray(new String[0]));
            if(rs.moveToFirst()){
                do{
                    valor =  rs.getDouble(rs.getColumnIndex("precovenda"));
                }while(rs.moveToNext());
            }
            rs.close();
            db.close();
        }catch(Exception e){
            // The alert shows the stored formula text next to the exception, and null is returned.
            Principal.alertaMsg.abrirAlerta(formulaOriginal+" \n "+e.toString());
            valor=null;
        }
        return valor;
    }
}
