/*
 * Loads three pick lists from the local database into Principal's shared lists and then hands them
 * to their list views. popularDadosIniciais clears listaFunc, listaPag and listaUf, posts a
 * loading message, and reads the current user's vendor row, every non-deleted payment form and
 * every state. It then posts a Runnable that pushes the three lists into their views. Database
 * reads run on the calling thread, while every post runs on the Looper of the thread that built
 * this object.
 */
package PelroRen;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;

import java.util.HashMap;

public class DadosIniciais
{

    public Context context;
    /**
     * new Handler() binds to the Looper of the constructing thread and throws if that thread has
     * none, so this object must be created on such a thread.
     */
    private Handler handler= new Handler();
    private Cursor resultSet;
    private String teste="";

    public DadosIniciais(Context cont)
    {
        this.context=cont;
    }
    /**
     * Clearing first keeps repeated calls from appending duplicate rows. On any exception a Toast
     * shows erro.toString() and the final view update is skipped, so the shared lists may hold
     * only the rows read before the failure.
     */
    public void popularDadosIniciais(String opc)
    {
        Principal.listaFunc.clear();
        Principal.listaPag.clear();
        Principal.listaUf.clear();

        // The 100 ms pauses block only the calling thread; the message itself appears when the
        // handler's thread runs the posted Runnable.
        intervalo();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Principal.alertaProcessandoPedido.addMensagem("CARREGANDO DADOS...");
            }
        });
        intervalo();

        try
        {

            // Only the row whose chave_interna equals Principal.idUsuario is read, so listaFunc
            // holds just the rows matching the current user.
            resultSet=Principal.bancoDados.listar("SELECT chave_interna, nome, codigo FROM vendedor WHERE sr_deleted <> 'T' and chave_interna = '"+Principal.idUsuario+"' ORDER BY nome ASC");
            if (resultSet!=null)
            {
                if (resultSet.moveToFirst())
                {
                    do
                    {
                        HashMap<String, String> dados = new HashMap<String, String>();
                        // Keys map crosswise: "cod" holds chave_interna and "id" holds codigo, the
                        // same layout used for payment forms below.
                        dados.put("cod", resultSet.getString(0));
                        dados.put("nome", resultSet.getString(1));
                        dados.put("id", resultSet.getString(2));
                        Principal.listaFunc.add(dados);

                    }while (resultSet.moveToNext());
                }
            }
            if (resultSet!=null)
            {
                resultSet.close();
            }
            // Each listing is closed with bancoDados.fechar() before the next listar call.
            Principal.bancoDados.fechar();

            resultSet=Principal.bancoDados.listar("SELECT chave_interna, nome, codigo, receber FROM formaved WHERE sr_deleted <> 'T' ORDER BY nome ASC");

            if (resultSet!=null)
            {
                if (resultSet.moveToFirst())
                {
                    do
                    {
                        HashMap<String, String> dados = new HashMap<String, String>();
                        dados.put("cod", resultSet.getString(0));
                        dados.put("nome", resultSet.getString(1));
                        dados.put("id", resultSet.getString(2));
                        // Payment forms carry an extra "receber" key beside the shared cod/nome/id
                        // layout.
                        dados.put("receber", resultSet.getString(3));

                        Principal.listaPag.add(dados);
                    }while (resultSet.moveToNext());
                }
            }
            if (resultSet!=null)
            {
                resultSet.close();
            }
            Principal.bancoDados.fechar();

            resultSet= Principal.bancoDados.listar("SELECT id, uf, nome FROM estados ORDER BY uf ASC");
            if (resultSet!=null)
            {
                // An empty estados table is seeded with inserirEstados and queried again, so the
                // state list is filled even when no rows existed yet.
                if (resultSet.getCount() == 0)
                {
                    Principal.bancoDados.inserirEstados();
                    resultSet.close();
                    resultSet= Principal.bancoDados.listar("SELECT id, uf, nome FROM estados ORDER BY uf ASC");
                }
                if (resultSet.moveToFirst())
                {
                    do
                    {
                        // Principal.ufs maps each abbreviation to its full name; a repeated uf
                        // overwrites the earlier name.
                        Principal.ufs.put(resultSet.getString(1), resultSet.getString(2));

                        HashMap<String,String > dados = new HashMap<String, String>();
                        // For states the code, id and shown name all come from uf; a row with uf
                        // "SP" and nome "São Paulo" gives cod and id "SP" and nome "SP - São
                        // Paulo".
                        dados.put("cod",resultSet.getString(1));
                        dados.put("nome",resultSet.getString(1)+" - "+resultSet.getString(2));
                        dados.put("id",resultSet.getString(1));

                        Principal.listaUf.add(dados);
                    }while (resultSet.moveToNext());
                }
            }
            if (resultSet!=null)
            {
                resultSet.close();
            }
            Principal.bancoDados.fechar();

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Reached only when all three queries succeeded; it runs on the handler's
                    // thread because Android views may only be changed from their own thread.
                    Principal.listaFuncionarios.listaView.addList(Principal.listaFunc);
                    Principal.listaFormaPagamento.listaView.addList(Principal.listaPag);
                    Principal.listaEstados.listaView.addList(Principal.listaUf);
                }
            });
        }
        catch(final Exception erro)
        {
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    Toast.makeText(context,erro.toString(), Toast.LENGTH_LONG).show();
                }
            });

        }//fim catch
        handler.post(new Runnable() {
            @Override
            public void run()
            {
            }
        });
    }
    /**
     * Sleeps the calling thread 100 ms; an interrupt is printed and swallowed, and since
     * Thread.sleep clears the interrupt flag when it throws, the interrupt is lost.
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
