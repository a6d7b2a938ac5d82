/*
 * Builds an order-query screen from two tabs, a filter panel (FiltrosPedidos) and an order list
 * (TelaListaPedidos), with a delete button shown only while the list tab is open. The query button
 * and the delete button share one click listener. A query runs consultar on a new thread: the UI
 * thread builds the WHERE text, the worker waits for it on a latch, reads the orcament table and
 * posts the rows back to the list. Deletion first asks for confirmation. Then excluirRegistros, on
 * its own thread, returns stock and deletes the marked orders in one transaction before running
 * consultar again. The fields complemento, listaConsulta and chavesExcluir are written on one
 * thread and read on another.
 */
package Telas.Vendas.Consultas;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import utilitarios.FuncoesCliente;
import utilitarios.Moeda;
import utilitarios.Relogio;

public class ConsultarPedidos extends LinearLayout {

    public Context context;

    public LinearLayout conteudo;
    /**
     * Fills the parent in both directions with weight 1; the same instance sizes the list, the
     * filter panel and the inflated layout added in Inicio.
     */
    public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

    public TabHost tabHost;

    public LinearLayout camadaFiltros, camadaPedidos;
    public FrameLayout camadaExcluir;
    public LinearLayout botao_excluir;
    /**
     * Rows of the last query, one HashMap per order with the keys codigo, cod, status_exportar,
     * data, total and nomecliente. It is replaced with a new list at the start of each consultar
     * and excluirRegistros.
     */
    public ArrayList listaConsulta;
    public Cursor resultSet = null;
    public TelaListaPedidos telaListaPedidos;
    public FiltrosPedidos filtrosPedidos;
    private Handler handler = new Handler();

    /**
     * Comma-separated, quoted order keys for the IN clauses of excluirRegistros, such as '5', '7';
     * it is reset to null and rebuilt on every deletion.
     */
    public String chavesExcluir = null;
    public TextView valorTotal;

    public ConsultarPedidos(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public ConsultarPedidos(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Inicio();
    }

    public ConsultarPedidos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Inicio();
    }

    public void Inicio(){

        // Inflated without a parent, so its size comes from Params when it is added at the end of
        // this method.
        View view = LayoutInflater.from(this.context).inflate(R.layout.consultar_pedidos, null);
        valorTotal       = ((TextView)view.findViewById(R.id.valorTotal));
        camadaFiltros    = ((LinearLayout)view.findViewById(R.id.tabFiltros));
        camadaPedidos    = ((LinearLayout)view.findViewById(R.id.tabPedidos));
        camadaExcluir    = ((FrameLayout)view.findViewById(R.id.layout_excluir));

        botao_excluir = (LinearLayout) view.findViewById(R.id.botao_excluir);
        botao_excluir.setOnClickListener(click);

        tabHost = (TabHost)view.findViewById(android.R.id.tabhost);
        // setup must run before any addTab when the TabHost comes from a layout rather than a
        // TabActivity.
        tabHost.setup();

        tabHost.setOnTabChangedListener(clickTabHost);

        // Tab order matters: the filters are tab 0 and the list is tab 1, which consultar selects
        // by index. The tags "Filtros" and "Lista Pedidos" are the ids the tab listener receives.
        setNewTab(getContext(), tabHost, "Filtros",			"FILTROS", android.R.drawable.star_on, R.id.tabFiltros);
        setNewTab(getContext(), tabHost, "Lista Pedidos",	"PEDIDOS", android.R.drawable.star_on, R.id.tabPedidos);

        telaListaPedidos = new TelaListaPedidos(this.context);
        camadaPedidos.addView(telaListaPedidos, Params);

        filtrosPedidos = new FiltrosPedidos(this.context);
        filtrosPedidos.btConsultar.setOnClickListener(click);
        camadaFiltros.addView(filtrosPedidos, Params);

        addView(view, Params);

    }

    private void setNewTab(Context context, TabHost tabHost, String tag, String title, int icon, int contentID) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, icon));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    private View getTabIndicator(Context context, String title, int icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.supernet_tab_indicator_holo, null);
        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setTextColor(Color.BLACK);
        tv.setSingleLine(true);
        tv.setText(title);
        return view;
    }

    /**
     * The tab id is the tag given to newTabSpec, and the case-insensitive test lets "Filtros" and
     * "Lista Pedidos" match. The delete button is hidden on the filter tab and shown on the list
     * tab.
     */
    TabHost.OnTabChangeListener clickTabHost = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            if(tabId.equalsIgnoreCase("FILTROS")){
                camadaExcluir.setVisibility(View.GONE);
            }else if(tabId.equalsIgnoreCase("LISTA PEDIDOS")){
                camadaExcluir.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Serves both the delete button and the filter panel's query button; any view other than
     * botao_excluir starts a query.
     */
    View.OnClickListener click = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v == botao_excluir){
                confirmaExclusao();
            }else {
                chamaConsulta();
            }
        }

    };

    /**
     * Condition text for the WHERE clause. It is cleared at the start of each query, appended on
     * the UI thread and read by the worker thread after the latch opens.
     */
    public String complemento = "";
    /**
     * Must run off the UI thread. It blocks on a latch that only a runnable posted to the UI
     * handler releases, so a call from the UI thread would wait forever. Its callers here,
     * chamaConsulta and excluirRegistros, both run on new threads.
     */
    public void consultar(){

        complemento = "";

        listaConsulta = new ArrayList();
        final CountDownLatch filtroMontado = new CountDownLatch(1);
        // the filter is built on the UI thread; the query below waits until it is built
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                telaListaPedidos.listaView.removeRegs();
                ((Principal)context).alertaProcessando.abrirAlerta("CONSULTANDO PEDIDOS...");

                // Joiner that is empty before the first condition and " and " after it. For
                // example, with only the end date and a client set, the text becomes " P.data <=
                // '<date> 23:59:59' and  P.cliente_chave = '<key>'".
                String conc = "";
                if(filtrosPedidos.datainicio.getData() != null){
                    // The start date gets 00:00:00 and the end date 23:59:59, so both whole days
                    // are included. sqlEscapeString wraps each value in single quotes and doubles
                    // any quote inside it.
                    complemento += " P.data >= "+DatabaseUtils.sqlEscapeString(filtrosPedidos.datainicio.getData()+" 00:00:00");
                    conc = " and ";
                }
                if(filtrosPedidos.datafim.getData() != null){
                    complemento += conc+" P.data <= "+DatabaseUtils.sqlEscapeString(filtrosPedidos.datafim.getData()+" 23:59:59");
                    conc = " and ";
                }
                if(!filtrosPedidos.filtroVendedor.cod.getText().equals("")){
                    complemento += conc+" P.vendedor_chave = "+DatabaseUtils.sqlEscapeString(filtrosPedidos.filtroVendedor.cod.getText().toString());
                    conc = " and ";
                }
                if(!filtrosPedidos.filtroCliente.cod.getText().equals("")){
                    // This is the last condition, so the joiner is not updated.
                    complemento += conc+" P.cliente_chave = "+DatabaseUtils.sqlEscapeString(filtrosPedidos.filtroCliente.cod.getText().toString());
                }
                // Releases the waiting worker; without this call the await below would never
                // return.
                filtroMontado.countDown();
            }
        });

        try
        {
            // Besides waiting, the latch makes the UI thread's writes to complemento visible to
            // this thread.
            filtroMontado.await();

            // With no filter set the query has no WHERE clause and returns every order.
            if(!complemento.isEmpty()) complemento = " WHERE "+complemento;

            // GROUP BY on the order key yields one row per order. The LEFT JOIN keeps orders whose
            // client is not found, leaving nomecliente null. strftime turns the stored date into
            // dd/mm/yyyy hh:mm:ss, and rows come oldest first.
            resultSet = ((Principal)context).bancoDados.listar("SELECT DISTINCT P.chave_interna, P.chave_interna as chavepedido, P.sr_recno as codpedido, P.status_exportar, P.orcamento, strftime('%d/%m/%Y %H:%M:%S', P.data) as data, P.total, P.sincronizar"
                    + ", C.codigo as idcliente, C.chave_interna as chavecliente, C.nome as nomecliente"
                    + " FROM orcament as P "
                    + " LEFT JOIN clientes as C ON C.chave_interna = P.cliente_chave"
                    + complemento
                    + " GROUP BY P.chave_interna ORDER BY P.data ASC");

            if(resultSet != null && resultSet.moveToFirst()){

                do{

                    HashMap dados = new HashMap();
                    // The key is parsed as a number for the display code, so a non-numeric key
                    // throws and ends in the catch below with an error toast.
                    dados.put("codigo",				Relogio.formatoD8.format(Double.parseDouble(resultSet.getString(resultSet.getColumnIndex("chavepedido")))));
                    // The raw key is kept under cod, the field TelaListaPedidos returns when a row
                    // is tapped.
                    dados.put("cod", 				resultSet.getString(resultSet.getColumnIndex("chavepedido")));
                    dados.put("status_exportar", 	resultSet.getString(resultSet.getColumnIndex("status_exportar")));
                    dados.put("data", 				resultSet.getString(resultSet.getColumnIndex("data")));
                    // Stored as a formatted currency string; somar parses it back into a number.
                    dados.put("total",				Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("total")), Moeda.DINHEIRO_REAL));
                    // A missing client yields an empty name instead of null.
                    dados.put("nomecliente", 	    resultSet.isNull(resultSet.getColumnIndex("nomecliente")) ? "" : resultSet.getString(resultSet.getColumnIndex("nomecliente")).toUpperCase());

                    listaConsulta.add(dados);

                }while(resultSet.moveToNext());

            }

            resultSet.close();

            ((Principal)context).bancoDados.fechar();

            // Views may only be changed on the UI thread, so the list, the total and the tab
            // switch are posted back to it.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    telaListaPedidos.listaView.addList(listaConsulta);
                    somar();

                    if(telaListaPedidos.listaView.getCount() > 0){
                        try { Thread.sleep(10); } catch (InterruptedException e) { }
                        telaListaPedidos.listaView.setSelection(0);
                    }

                    // Index 1 is the list tab; changing to it also fires onTabChanged, which shows
                    // the delete button.
                    tabHost.setCurrentTab(1);

                    ((Principal)context).alertaProcessando.hide();

                }
            });

        }catch (final Exception erro){
            ((Principal)context).bancoDados.fechar();
            // On any failure, such as a non-numeric key or a query error, the database is closed,
            // the processing alert is hidden and the exception text is shown.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ((Principal)context).alertaProcessando.hide();
                    Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Totals the rows now in the list, not listaConsulta, by undoing the currency format. Dots are
     * removed and the comma becomes the decimal point, so "1.234,56" becomes 1234.56. Rows without
     * a total are skipped.
     */
    public void somar(){
        double soma = 0;
        for(int i = 0; i < telaListaPedidos.listaView.getTamanho(); i++){
            HashMap dados = telaListaPedidos.listaView.getLinha(i);
            if(dados.containsKey("total")){
                soma += Double.parseDouble(((String)dados.get("total")).replace(".", "").replace(",", "."));
            }
        }
        valorTotal.setText(Moeda.mascaraDinheiro(soma, Moeda.DINHEIRO_REAL));
    }

    /**
     * Runs consultar on a new thread so the UI thread stays free to run the filter runnable that
     * consultar waits for.
     */
    public void chamaConsulta(){
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                consultar();
            }
        }).start();
    }

    /**
     * Asks for confirmation only when rows are marked. chamaExcluir is registered with the options
     * alert by its name as a string, so that method name must stay in step with this string.
     */
    public void confirmaExclusao(){
        if(telaListaPedidos.listaView.indicesMarcados.size() > 0){
            ((Principal)context).alertaOpcoes.addFuncaoCancel(null, null);
            ((Principal)context).alertaOpcoes.addFuncao(ConsultarPedidos.this, "chamaExcluir");
            ((Principal)context).alertaOpcoes.abrirAlerta(telaListaPedidos.listaView.indicesMarcados.size()+" REGISTRO(S) SELECIONADO(S)\nCONFIRMAR EXCLUSÃO?");
        }else{
            ((Principal)context).alertaMsg.abrirAlerta("NENHUM REGISTRO SELECIONADO");
        }
    }

    public void chamaExcluir(){
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                excluirRegistros();
            }
        }).start();
    }

    /**
     * Runs on the thread started by chamaExcluir. On the path through confirmaExclusao at least
     * one row is marked, so the key list has at least one entry.
     */
    public void excluirRegistros(){

        listaConsulta = new ArrayList();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ((Principal)context).alertaProcessandoPedido.abrirAlerta("EXCLUÍNDO PEDIDO(S)");
            }
        });

        intervalo();

        int count = telaListaPedidos.listaView.indicesMarcados.size();
        int i = 0;
        chavesExcluir = null;
        // Builds the quoted key list from the marked rows; for example, keys 5 and 7 give '5',
        // '7'.
        for(i=0;i<count;i++){
            if(chavesExcluir == null){
                chavesExcluir = DatabaseUtils.sqlEscapeString(String.valueOf(telaListaPedidos.listaView.getChaveMarcado(i)));
            }else{
                chavesExcluir += ", "+DatabaseUtils.sqlEscapeString(String.valueOf(telaListaPedidos.listaView.getChaveMarcado(i)));
            }
        }

        SQLiteDatabase db = ((Principal)context).bancoDados.getWritableDatabase();

        try{

            // The stock restore, the balance removal and the deletion share one transaction, so a
            // failure in any step rolls all of them back.
            db.beginTransaction();

            FuncoesCliente.deleteSaldoDevedor(db, chavesExcluir);

            // Only orders with status_exportar 0 are touched. Their product quantities are read
            // before the DELETE, which would otherwise remove the rows that hold them.
            Cursor rs = db.rawQuery("SELECT produto_chave, qtde FROM orcament WHERE chave_interna IN("+chavesExcluir+") and status_exportar = 0", null);
            if(rs.moveToFirst()){
                do{
                    // Each row returns its quantity to the product's saldo, with both values bound
                    // as parameters.
                    db.execSQL("UPDATE produtos SET saldo = saldo + ? WHERE chave_interna = ?", new Object[]{rs.getDouble(rs.getColumnIndex("qtde")), rs.getString(rs.getColumnIndex("produto_chave"))});
                }while(rs.moveToNext());
            }
            rs.close();

            db.execSQL("DELETE FROM orcament WHERE chave_interna IN("+chavesExcluir+") and status_exportar = 0");

            // Marking success before endTransaction commits the changes; in the catch,
            // endTransaction without it rolls them back.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            // Reloads the list so the deleted orders disappear. consultar's latch works here
            // because this is a worker thread, not the UI thread.
            consultar();

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ((Principal)context).alertaProcessandoPedido.hide();
                    ((Principal)context).alertaMsg.abrirAlerta("CLIENTE(S) EXCLUÍDO(S) COM SUCESSO!");
                }
            });

        }catch(Exception e){
            // Ends the transaction without marking success, so every change above is rolled back.
            db.endTransaction();
            db.close();

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ((Principal)context).alertaProcessandoPedido.hide();
                    ((Principal)context).alertaErro.abrirAlerta("OCORREU UM ERRO\nTENTE NOVAMENTE");
                }
            });
        }

    }

    public void dadosPadrao(){

    }

    /**
     * Pauses the calling thread for 100 ms; an interruption is only printed.
     */
    public void intervalo(){
        try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
    }

}
