/*
 * Sends locally pending order items from the orcament table to the remote database as one remote
 * row per item. Each row carries up to 24 installment dates and values plus the observation text
 * split into three columns. enviarPedido reads the device's default branch from aparelhos, opens a
 * local SQLite transaction and turns off remote autocommit. For each local row with sincronizar =
 * 1, it inserts the item remotely when its chave_item is not already there and then marks the
 * local row. The remote commit and the local success mark come only after the device's notorcam
 * counter is written. The cursor field resultSet is shared by the loop and the progress Runnable.
 */
package PelroRen;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import utilitarios.Relogio;

public class ExportarPedidos
{
    public Context context;
    /**
     * Posts run on the Looper of the thread that created this object; the export itself runs on
     * the calling thread.
     */
    private Handler handler= new Handler();
    private Cursor resultSet;
    /**
     * Holds the last SQL built, so the catch block can log the statement that was running.
     */
    private String sql="";

    public ExportarPedidos(Context cont)
    {
        this.context=cont;
    }

    /**
     * filtro is appended right after "sincronizar = 1", so it must be empty or begin with a space
     * and a connective such as " AND ...". Returns true only on the full success path, and remote
     * autocommit is set back to true before returning on every path.
     */
    public boolean enviarPedido(String filtro)
    {
        boolean retorno=false;
        String camposParc="";
        String resp=Principal.cn.conectar2();
            // The reply from conectar2 counts as success only when it contains "sucesso";
            // otherwise an error alert is posted and nothing is exported.
            if (resp.contains("sucesso"))
            {
                SQLiteDatabase db=Principal.bancoDados.getWritableDatabase();
                try
                {
                    db.beginTransaction();
                    Statement stm=Principal.cn.conexao.createStatement();
                // The default branch filpadrao is stored in Principal.codFilial and becomes
                // parameter 1 of every insert; if the device row is missing, codFilial keeps
                // whatever value it already had.
                ResultSet rs = stm.executeQuery("SELECT * FROM aparelhos WHERE id = "+Principal.idAparelho+" LIMIT 1");
                if (rs.next())
                {
                    Principal.codFilial=rs.getString("filpadrao");
                }
                rs.close();

                // Builds the 48 installment column names once, alternating dtparc and vlparc for
                // each i from 1 to 24, with the number formatted by Relogio.formato; camposVal
                // must list its values in the same order.
                for (int i=1;i<=24;i++)
                {
                    camposParc = camposParc + ", dtparc"+Relogio.formato.format(i);
                    camposParc = camposParc + ", vlparc"+Relogio.formato.format(i);
                }

                // strftime turns previsao_entrega into day/month/year text under the alias
                // dtentrega, and SELECT * supplies the installment columns, whose local names must
                // match camposParc.
                resultSet=db.rawQuery("SELECT *, strftime('%d/%m/%Y', previsao_entrega) as dtentrega FROM orcament  WHERE sincronizar = 1"+ filtro, null);

                // Autocommit is turned off after aparelhos is read, so every insert in the loop
                // joins one remote transaction.
                Principal.cn.conexao.setAutoCommit(false);


                if (resultSet.moveToFirst())
                {
                    do
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run() {

                                // Integer percentage of rows reached: at position 4 of 8 rows,
                                // (4+1)*100/8 gives 62. The alert is opened the first time and
                                // only updated after that.
                                int porc=(resultSet.getPosition()+1) * 100 / resultSet.getCount();
                                if (!Principal.alertaProcessandoSinc.isShowing()) {
                                    Principal.alertaProcessandoSinc.abrirAlerta("EXPORTANDO PEDIDOS\n" + porc + "%");
                                }
                                else {
                                    Principal.alertaProcessandoSinc.addMensagem("EXPORTANDO PEDIDOS\n" + porc + "%");
                                }
                            }
                        });

                        resultSet.getString(resultSet.getColumnIndex("chave_interna"));
                        // chave_item identifies one order line and is the key for both the remote
                        // existence check and the local flag update.
                        String item = resultSet.getString(resultSet.getColumnIndex("chave_item"));
                        String camposVal="";

                        // Each installment adds two values; both are quoted literals only when the
                        // local date and value are both non-null, otherwise both become null, so a
                        // date with no value is sent as ", null, null".
                        for(int i=1;i<=24;i++)
                        {
                            //preencher
                            if ((resultSet.getString(resultSet.getColumnIndex("dtparc"+Relogio.formato.format(i)))!=null)&&
                                    (resultSet.getString(resultSet.getColumnIndex("vlparc"+Relogio.formato.format(i)))!=null))
                            {
                                camposVal = camposVal+", '"+resultSet.getString(resultSet.getColumnIndex("dtparc"+Relogio.formato.format(i)))+"'";
                            }
                            else
                            {
                                camposVal = camposVal+", null";
                            }
                            if ((resultSet.getString(resultSet.getColumnIndex("dtparc"+Relogio.formato.format(i)))!=null)&&
                                    (resultSet.getString(resultSet.getColumnIndex("vlparc"+Relogio.formato.format(i)))!=null))
                            {
                                camposVal = camposVal+", '"+resultSet.getString(resultSet.getColumnIndex("vlparc"+Relogio.formato.format(i)))+"'";
                            }
                            else
                            {
                                camposVal = camposVal+", null";
                            }
                        }
                        String dtEntrega = "null";
                        // The observation is cut into 60-character pieces for observ1 to observ3;
                        // a null obs leaves all three as empty strings.
                        String observ1="", observ2="", observ3="";
                        String obsv = resultSet.getString(resultSet.getColumnIndex("obs"));

                        if (obsv != null)
                        {
                            if (obsv.length() <= 60)
                            {
                                observ1 = obsv;
                            }
                            else if (obsv.length() <= 120)
                            {
                                observ1 = obsv.substring(0, 60);
                                observ2 = obsv.substring(60, obsv.length());
                            }
                            else if (obsv.length() <= 180)
                            {
                                // A 130-character text gives observ1 characters 0–59, observ2
                                // 60–119 and observ3 120–129.
                                observ1 = obsv.substring(0, 60);
                                observ2 = obsv.substring(60, 120);
                                observ3 = obsv.substring(120, obsv.length());
                            }

                        }
                        // dtEntrega is written into the SQL text as a quoted literal or the word
                        // null, since it is not a bound parameter.
                        if (resultSet.getString(resultSet.getColumnIndex("dtentrega")) != null)
                        {
                            dtEntrega = "'"+resultSet.getString(resultSet.getColumnIndex("dtentrega"))+"'";
                        }



                        //Verificar se ja existe o item no pedido
                        PreparedStatement pstItem=Principal.cn.conexao.prepareStatement("SELECT null FROM orcament WHERE chave_item = ? LIMIT 1");
                        pstItem.setString(1, item);
                        ResultSet rsItem = pstItem.executeQuery();
                        // When a remote row with this chave_item already exists, nothing is
                        // inserted and the local row keeps its sincronizar flag.
                        if (!rsItem.next()) {
                            //se nao existe fazer o insert
                            sql = "INSERT INTO orcament (" +
                                    "filial, " +
                                    "orcamento, " +
                                    "data, " +
                                    "formavend, " +
                                    "vendedor, " +
                                    "cliente, " +
                                    "latitude, " +
                                    "longitude, " +
                                    "subtotal, " +
                                    "desconto, " +
                                    "despesas, " +
                                    "total, " +
                                    "dtmodif, " +
                                    "receber, " +
                                    "cod_smart, " +
                                    "produto, " +
                                    "preco, " +
                                    "descprod, " +
                                    "qtde, " +
                                    "cliente_chave, " +
                                    "vendedor_chave, " +
                                    "pagamento_chave, " +
                                    "produto_chave, " +
                                    "chave_interna, " +
                                    "chave_item, " +
                                    "observ1, " +
                                    "observ2, " +
                                    "observ3, " +
                                    "dtentrega" +
                                    camposParc +
                                    ")" +
                                    "VALUES(" +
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
                                    "NOW(), " +
                                    "?, " +
                                    Principal.idAparelho + ", " +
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
                                    dtEntrega +
                                    camposVal +
                                    ") returning sr_recno";

                            // Placeholder 1 is the branch, 2 to 23 follow campos, and 24 to 26 are
                            // observ1 to observ3; dtmodif, cod_smart, dtentrega and the 48
                            // installment values are written into the SQL text. chave_interna
                            // appears twice in campos because it fills both the orcamento and the
                            // chave_interna columns.
                            PreparedStatement pst=Principal.cn.conexao.prepareStatement(sql);
                            String[] campos={"chave_interna", "data", "formavend", "vendedor", "cliente", "latitude", "longitude", "subtotal", "desconto", "despesas", "total", "receber",
                                    "produto", "preco", "descprod", "qtde", "cliente_chave", "vendedor_chave", "pagamento_chave", "produto_chave", "chave_interna", "chave_item"};
                            // Values are bound with Types.OTHER instead of a fixed JDBC type, so
                            // each local string is sent without declaring a target type.
                            pst.setObject(1, Principal.codFilial, Types.OTHER);
                            for (int i=0;i<campos.length;i++)
                            {
                                pst.setObject(i+2, resultSet.getString(resultSet.getColumnIndex(campos[i])), Types.OTHER);
                            }
                            pst.setString(campos.length+2, observ1);
                            pst.setString(campos.length+3, observ2);
                            pst.setString(campos.length+4, observ3);
                            // executeQuery is used because the returning clause makes the insert
                            // yield a row.
                            ResultSet rsGravado=pst.executeQuery();
                            if (rsGravado.next())
                            {
                                rsGravado.getString("sr_recno");
                            }
                            rsGravado.close();
                            pst.close();
                            // The local mark is made by chave_item inside the SQLite transaction,
                            // so it is undone unless setTransactionSuccessful is reached.
                            db.execSQL("UPDATE orcament SET sincronizar = 0, status_exportar = 1 WHERE chave_item = '" + item + "'");
                        }
                        pstItem.close();

                        // Pauses the calling thread 100 ms after each row.
                        intervalo();

                    }while (resultSet.moveToNext());
                }

                //SE DER TUDO CERTO ATALIZAR ONDE PODE SINCRONIZAR

                int proximoId=1;
                // The loop keeps the last row's ultimo, and proximoId stays 1 when there is no
                // row; for ultimo "7", notorcam becomes 7 formatted with Relogio.formatoD8.
                Cursor cursorUltimo=Principal.bancoDados.listar("SELECT ultimo FROM controle_id_cadastros WHERE nome = 'controle_id_orcament'");
                if (cursorUltimo!=null)
                {
                    if (cursorUltimo.moveToFirst())
                    {
                        do
                        {
                            proximoId=Integer.parseInt(cursorUltimo.getString(cursorUltimo.getColumnIndex("ultimo")));

                        }while (cursorUltimo.moveToNext());
                    }
                    cursorUltimo.close();
                    //ATUALIZAR ID
                    stm.executeUpdate("UPDATE aparelhos SET notorcam = '"+ Relogio.formatoD8.format(proximoId)+"' WHERE id = "+ Principal.idAparelho);
                    // The remote commit precedes the local success mark; the statement is closed
                    // and cn.fechar() is called only on this success path.
                    Principal.cn.conexao.commit();
                    Principal.cn.conexao.setAutoCommit(true);
                    db.setTransactionSuccessful();
                    stm.close();
                    Principal.cn.fechar();

                    retorno=true;

                }
                else
                {
                    // A null cursor from listar is treated as failure: remote work is rolled back,
                    // any rollback error is ignored, an alert is posted, and retorno stays false.
                    try {
                        Principal.cn.conexao.rollback();
                        Principal.cn.conexao.setAutoCommit(true);
                    } catch (Exception e) {
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Principal.gravarErros("Erro ao sincronizar pedido");
                            Toast.makeText(context,"Erro ao sincronizar pedido", Toast.LENGTH_LONG).show();
                            Principal.alertaProcessandoSinc.hide();
                            Principal.alertaErro.abrirAlerta("Erro ao sincronizar pedido");
                        }
                    });
                }
                }
                catch(final Exception erro)
                {
                    //ROLLBACK
                    try {
                        // Any exception rolls back the remote transaction, ignoring errors from
                        // the rollback itself, and logs the message with the SQL held in sql.
                        Principal.cn.conexao.rollback();
                        Principal.cn.conexao.setAutoCommit(true);
                    } catch (Exception e) {
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {


                            Principal.gravarErros("Erro: "+erro.toString()+"\nSql: "+sql);
                            Toast.makeText(context,erro.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                finally {
                    // Closes the orders cursor and ends the local transaction, which rolls back
                    // the local flags unless it was marked successful.
                    if (resultSet!=null) resultSet.close();
                    db.endTransaction();
                }

            }
            else
            {
                // Connection failure path: the progress alert is closed and a retry message shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Principal.alertaProcessandoSinc.hide();
                        Principal.alertaErro.abrirAlerta("ERRO NAO CONEXÃO COM O SERVIDOR\nTENTE NOVAMENTE");

                    }
                });
            }

        try {
            // Restores autocommit on every path, including those where the earlier restore was
            // never reached; any error here is ignored.
            Principal.cn.conexao.setAutoCommit(true);
        } catch (Exception e)
        {
        }
        return retorno;
    }

    /**
     * Sleeps the calling thread 100 ms; an interrupt is printed and swallowed.
     */
    public void intervalo()
    {
        try
        {
            Thread.sleep(100);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

}
