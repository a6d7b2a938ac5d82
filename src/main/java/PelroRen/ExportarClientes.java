/*
 * Pushes locally pending client records to a remote database and reports progress and errors
 * through Handler posts. exportar checks the remote link, opens a local SQLite transaction, turns
 * off autocommit on the remote JDBC connection, and then handles each local client with
 * sincronizar = 1. For each one it updates or inserts the remote row keyed by chave_interna and
 * marks the local row as exported. The remote commit and the local setTransactionSuccessful happen
 * only after the device's codcli counter is written, so a failure before that point rolls back the
 * local flags. The cursor field resultSet is shared with campo, which reads its current row.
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

import utilitarios.Relogio;

public class ExportarClientes
{
    public Context context;
    /**
     * Posts run on the Looper of the thread that created this object, so progress and error alerts
     * reach the UI while exportar runs on the calling thread.
     */
    private Handler handler= new Handler();
    /**
     * Holds the local pending-clients cursor; campo and the progress Runnable both read its
     * current position.
     */
    private Cursor resultSet;
    /**
     * Holds the last SQL built, so the error handler can log the statement that was running when
     * it failed.
     */
    private String sql="";

    public ExportarClientes(Context cont)
    {
        this.context=cont;
    }
    /**
     * filtro is appended directly after "sincronizar = 1", so it must be empty or start with a
     * space and a connective such as " AND ...". Returns true only when the remote commit and the
     * local success mark have both been reached.
     */
    public boolean exportar(String filtro)
    {
        boolean retorno=false;
        String resp=Principal.cn.conectar2();
        sql="";
        // The reply from conectar2 counts as success only when it contains "sucesso"; otherwise no
        // database is touched and a connection error alert is posted.
        if (resp.contains("sucesso"))
        {
            SQLiteDatabase db=Principal.bancoDados.getWritableDatabase();

            try
            {
                // Both transactions begin before any write; the local one commits only if
                // setTransactionSuccessful is reached further down.
                db.beginTransaction();
                Principal.cn.conexao.setAutoCommit(false);

                Statement stm=Principal.cn.conexao.createStatement();
                // Remote rows with no chave_interna get their codigo copied into it, so the
                // per-client lookup by chave_interna can find them.
                sql="UPDATE clientes SET chave_interna = codigo WHERE chave_interna IS NULL";
                stm.executeUpdate(sql);
                sql="SELECT * FROM clientes WHERE sincronizar = 1"+filtro;
                resultSet=db.rawQuery(sql,null);
                if (resultSet.moveToFirst())
                {
                    //TEM CADASTROS PARA VER SE PRECISA ATUALIZAR OU NAO
                    do
                    {
                        // The text uses the cursor position at the moment the Runnable runs; at
                        // the third of ten rows it reads "EXPORTANDO CLIENTES\n3 DE 10".
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Principal.alertaProcessandoSinc.abrirAlerta("EXPORTANDO CLIENTES\n"+(resultSet.getPosition()+1)+" DE "+resultSet.getCount());

                            }
                        });
                        intervalo();
                        String chave=campo("chave_interna");
                        sql="SELECT * FROM clientes WHERE chave_interna = ?";
                        // Whether a remote row with the same chave_interna exists decides between
                        // the UPDATE and INSERT branches.
                        PreparedStatement pstConsulta=Principal.cn.conexao.prepareStatement(sql);
                        pstConsulta.setString(1, chave);
                        ResultSet rs=pstConsulta.executeQuery();
                        PreparedStatement pst;
                        if (rs.next())
                        {
                            //CLIENTE JA EXISTE
                            sql="UPDATE clientes SET nome = ?, " +
                                    "cpf_cnpj = ?, " +
                                    "rg_ie = ?, " +
                                    "endereco = ?, " +
                                    "bairro = ?, " +
                                    "fone = ?, " +
                                    "obs1 = ?, " +
                                    "dtmodif = NOW(), " +
                                    "estado = ?, " +
                                    "cidade = ?, " +
                                    "email = ?, " +
                                    "apelido = ?" +
                                    " WHERE chave_interna = ? returning sr_recno";
                            pst=Principal.cn.conexao.prepareStatement(sql);
                            // Parameters 1 to 11 follow the SET list order and 12 is the key in
                            // the WHERE clause; codigo, vendedor and cod_smart keep their remote
                            // values on update.
                            pst.setString(1, campo("nome"));
                            pst.setString(2, campo("cpf_cnpj"));
                            pst.setString(3, campo("rg_ie"));
                            pst.setString(4, campo("endereco"));
                            pst.setString(5, campo("bairro"));
                            pst.setString(6, campo("fone"));
                            pst.setString(7, campo("obs1"));
                            pst.setString(8, campo("estado"));
                            pst.setString(9, campo("cidade"));
                            pst.setString(10, campo("email"));
                            pst.setString(11, campo("apelido"));
                            pst.setString(12, chave);
                        }
                        else
                        {
                            //INSERIR CLIENTE NO SERVIDOR
                            sql="INSERT INTO clientes (nome, cpf_cnpj, rg_ie, endereco, bairro, fone, obs1, dtmodif, codigo, cod_smart, sr_deleted, estado, cidade, email, chave_interna, vendedor, apelido) " +
                                    "VALUES ( " +
                                    "?," +
                                    " ?," +
                                    " ?," +
                                    " ?," +
                                    " ?," +
                                    " ?," +
                                    " ?, " +
                                    "NOW(), " +
                                    "?, " +
                                    Principal.idAparelho+", " +
                                    "'', " +
                                    "?, " +
                                    "?, " +
                                    "?, " +
                                    "?, " +
                                    "?, " +
                                    "?) returning sr_recno";
                            // On insert, cod_smart is the device id written into the SQL text,
                            // sr_deleted is an empty string, and vendedor is the current user id;
                            // the 14 parameters follow the column list, skipping those literal
                            // values and dtmodif.
                            pst=Principal.cn.conexao.prepareStatement(sql);
                            pst.setString(1, campo("nome"));
                            pst.setString(2, campo("cpf_cnpj"));
                            pst.setString(3, campo("rg_ie"));
                            pst.setString(4, campo("endereco"));
                            pst.setString(5, campo("bairro"));
                            pst.setString(6, campo("fone"));
                            pst.setString(7, campo("obs1"));
                            pst.setString(8, campo("codigo"));
                            pst.setString(9, campo("estado"));
                            pst.setString(10, campo("cidade"));
                            pst.setString(11, campo("email"));
                            pst.setString(12, chave);
                            pst.setString(13, String.valueOf(Principal.idUsuario));
                            pst.setString(14, campo("apelido"));
                        }

                        // executeQuery is used rather than executeUpdate because the returning
                        // clause makes the statement yield a row.
                        ResultSet rsGravado=pst.executeQuery();
                        if (rsGravado.next())
                        {
                            rsGravado.getString("sr_recno");
                        }
                        sql="UPDATE clientes SET status_exportar = 1, sincronizar = 0 WHERE chave_interna = ?";
                        // This local flag change belongs to the SQLite transaction, so
                        // endTransaction undoes it unless the whole export reaches
                        // setTransactionSuccessful.
                        db.execSQL(sql, new Object[]{chave});

                        rsGravado.close();
                        pst.close();

                        rs.close();
                        pstConsulta.close();

                    }while (resultSet.moveToNext());
                }
                //SE DER TUDO CERTO ATALIZAR ONDE PODE SINCRONIZAR

                int proximoId=1;
                // The loop keeps the last row's ultimo, and proximoId stays 1 when there is no
                // row; for ultimo "42", codcli is set to 42 formatted with Relogio.formatoD6.
                Cursor cursorUltimo=Principal.bancoDados.listar("SELECT ultimo FROM controle_id_cadastros WHERE nome = 'controle_id_cliente'");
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

                    stm.executeUpdate("UPDATE aparelhos SET codcli = '"+ Relogio.formatoD6.format(proximoId)+"' WHERE id = "+ Principal.idAparelho);
                    // The remote commit comes before the local success mark, and autocommit is
                    // restored for later users of the connection.
                    Principal.cn.conexao.commit();
                    Principal.cn.conexao.setAutoCommit(true);

                    db.setTransactionSuccessful();
                    retorno=true;

                }
                else
                {
                    //DEU ALGUM ERRO
                    try {
                        // A null cursor from listar is treated as a failure: remote work is rolled
                        // back, any error from the rollback is ignored, and the error alert is
                        // posted.
                        Principal.cn.conexao.rollback();
                        Principal.cn.conexao.setAutoCommit(true);

                    } catch (Exception e) {

                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Principal.gravarErros("Erro ao sincronizar cliente");
                            Toast.makeText(context,"Erro ao sincronizar cliente", Toast.LENGTH_LONG).show();
                            Principal.alertaProcessandoSinc.hide();
                            Principal.alertaErro.abrirAlerta("Erro ao sincronizar cliente");
                        }
                    });
                    retorno=false;
                }

            }
            catch(final Exception e1)
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Logs the exception together with the SQL text held in sql, then closes
                        // the progress alert and shows a retry message.
                        Principal.gravarErros("Erro: "+e1.toString()+"\nSql: "+sql);
                        Principal.alertaProcessandoSinc.hide();
                        Toast.makeText(context,"Erro: "+e1.toString(), Toast.LENGTH_LONG).show();
                        Principal.alertaErro.abrirAlerta("OCORRE UM ERRO\nTENTE NOVAMENTE");
                    }
                });

            }//fim catch
            finally {
                // Runs on every path after the transaction began; without setTransactionSuccessful
                // it rolls back the local sincronizar and status_exportar changes.
                db.endTransaction();

            }
        }
        else
        {
            retorno=false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Principal.alertaProcessandoSinc.hide();
                    Principal.alertaErro.abrirAlerta("ERRO NAO CONEXÃO COM O SERVIDOR\nTENTE NOVAMENTE");
                }
            });
        }
        return retorno;
    }

    /**
     * Reads a column of the current row of resultSet by name as a string, so it depends on
     * exportar's loop having positioned the cursor.
     */
    private String campo(String coluna)
    {
        return resultSet.getString(resultSet.getColumnIndex(coluna));
    }

    /**
     * Sleeps the calling thread 100 ms between rows; an interrupt is printed and swallowed.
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
