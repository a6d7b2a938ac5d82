/*
 * Builds a two-tab client search screen, with a filter tab and a results tab, each holding a child
 * view created here. A button click hides the keyboard and starts a worker thread. That thread has
 * the UI thread build a LIKE filter from the text fields, waits for it through a latch, queries
 * the clientes table, turns each row into a map of display strings and posts the list back,
 * switching to the results tab. Deletion is confirmed through a shared options alert that calls
 * chamaExcluir by name, then runs on another thread and reruns the same query.
 */
package BeldaTec.Consultas;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import utilitarios.Moeda;

/**
 * Every constructor ends in Inicio, so the child views and listeners exist as soon as the object
 * is built, whether from code or from XML.
 */
public class ConsultarClientes extends LinearLayout {
    public Context context;
    public LinearLayout.LayoutParams Params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
    public TextView quant;
    /**
     * Cursor of the latest query; it is opened and closed on the worker thread inside consultar.
     */
    public Cursor resultSet = null;
    public Handler handler = new Handler();

    public LinearLayout conteudo, camadaFiltros,
            camadaClientes, botao_excluir;
    public FrameLayout camadaExcluir;

    /**
     * Rows of the latest query, each a HashMap<String, String>; it is rebuilt on every query and
     * handed to the list view by a runnable posted to the UI thread.
     */
    public ArrayList listaConsulta;

    /* TODOS OS FILTROS */
    public FiltrosClientes filtrosClientes;
    public TelaListaClientes telaListaClientes;
    /**
     * Quoted, comma-separated chave_interna values of the marked rows, placed inside IN(...) of
     * the delete; null until excluirRegistros collects them.
     */
    public String chavesExcluir = null;

    /**
     * Extra "and ... LIKE ..." clauses appended after the WHERE of the query; consultar resets it
     * to empty on every run.
     */
    public String complemento = "";

    /**
     * Holds "nome" or "apelido", set by the radio buttons; it picks the column the name filter
     * matches and the ORDER BY column.
     */
    public String tipoFiltroConsulta = "nome";

    public TabHost tabHost;
    /* LISTENER DE ESCUTA PARA QUANDO UMA TAB É CLICADA */
    TabHost.OnTabChangeListener clickTabHost = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // The tab tags given to setNewTab are "Filtros" and "Lista Clientes"; the
            // case-insensitive match means the delete layer is visible only while the results tab
            // is shown.
            if (tabId.equalsIgnoreCase("FILTROS")) {
                camadaExcluir.setVisibility(View.GONE);
            } else if (tabId.equalsIgnoreCase("LISTA CLIENTES")) {
                camadaExcluir.setVisibility(View.VISIBLE);
            }
        }
    };

    public ConsultarClientes(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public ConsultarClientes(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Inicio();
    }

    public ConsultarClientes(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Inicio();
    }

    public void Inicio() {
        // The filter's Consultar button and the delete button share one click listener, which
        // tells them apart by reference.
        View view = LayoutInflater.from(context).inflate(R.layout.consultar_clientes, null);

        camadaFiltros = (LinearLayout) view.findViewById(R.id.tabFiltros);
        camadaClientes = (LinearLayout) view.findViewById(R.id.tabClientes);
        camadaExcluir = (FrameLayout) view.findViewById(R.id.layout_excluir);
        quant = (TextView) view.findViewById(R.id.quant);
        botao_excluir = (LinearLayout) view.findViewById(R.id.botao_excluir);

        botao_excluir.setOnClickListener(click);

        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup() has to run before any tab is added, because this TabHost is found with
        // findViewById rather than supplied by a TabActivity.
        tabHost.setup();
        tabHost.setOnTabChangedListener(clickTabHost);

        setNewTab(this.getContext(), tabHost, "Filtros", "FILTROS", android.R.drawable.star_on, R.id.tabFiltros);
        setNewTab(this.getContext(), tabHost, "Lista Clientes", "CLIENTES", android.R.drawable.star_on, R.id.tabClientes);

        telaListaClientes = new TelaListaClientes(context);
        telaListaClientes.parent = this;
        camadaClientes.addView(telaListaClientes, Params);

        filtrosClientes = new FiltrosClientes(context);
        filtrosClientes.btConsultar.setOnClickListener(click);
        filtrosClientes.radionome.setOnClickListener(onRadioButtonClicked);
        filtrosClientes.radioapelido.setOnClickListener(onRadioButtonClicked);

        camadaFiltros.addView(filtrosClientes, Params);

        addView(view, Params);
    }

    /* MONTANDO TABS */
    private void setNewTab(Context context, TabHost tabHost, String tag, String title, int icon, int contentID) {
        // The tag is what onTabChanged receives; the title is only the indicator text, and
        // contentID must name a view inside the TabHost's content frame.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, icon));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    /* METODO PARA CRIAR CORPO DA TAB */
    private View getTabIndicator(Context context, String title, int icon) {
        // The indicator comes from its own layout; black single-line text keeps a long title from
        // wrapping.
        View view = LayoutInflater.from(context).inflate(R.layout.supernet_tab_indicator_holo, null);
        TextView title_tab = (TextView) view.findViewById(R.id.title);
        title_tab.setTextColor(Color.BLACK);
        title_tab.setSingleLine(true);
        title_tab.setText(title);

        return view;
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the delete button is checked by reference; the other view given this listener,
            // btConsultar, starts a query.
            if (v == botao_excluir) {
                confirmaExclusao();
            } else {
                chamaConsulta();
            }
        }
    };

    /* CHAMAR THREAD DA CONSULTA */
    public void chamaConsulta() {
        ((Principal) context).fecharTeclado(filtrosClientes.filtroNome);
        ((Principal) context).fecharTeclado(filtrosClientes.filtroCidade);

        // The keyboard is hidden on the UI thread first; the database work then runs on a new
        // thread so the UI is not blocked, and consultar posts all view changes back through
        // handler.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                consultar();
            }
        });
        thread.start();
    }

    /* MONTAR TELA COM A CONSULTA */
    public void consultar() {
        // Runs on a worker thread, called from chamaConsulta or from excluirRegistros. Resetting
        // complemento and listaConsulta here makes each run start from no filter and an empty
        // list.
        complemento = "";
        listaConsulta = new ArrayList();
        // With a count of one, the latch releases the worker once the posted runnable has read the
        // text fields and finished complemento.
        final CountDownLatch filtroMontado = new CountDownLatch(1);

        /* LIMPANDO A LISTAVIEW ASSIM QUE CLICAR PARA CONSULTAR */
        handler.post(new Runnable() {
            public void run() {
                // Clearing the list and opening the progress alert touch views, so they are done
                // inside the posted runnable and not on the worker.
                telaListaClientes.listaView.removeRegs();
                Principal.alertaProcessandoPedido.abrirAlerta("CONSULTANDO CLIENTES...");

                /* PEGAR O COMPLEMENTO PARA ADICIONAR NA QUERY */
                if (!filtrosClientes.filtroNome.getText().toString().equals("")) {
                    // The words are joined with %, so they must appear in order with anything
                    // between them: "JOSE SILVA" becomes JOSE%SILVA and the clause nome LIKE
                    // '%JOSE%SILVA%'. Repeated spaces produce empty pieces, which only add an
                    // extra %.
                    String[] arrayFiltro = filtrosClientes.filtroNome.getText().toString().split(" ");
                    String filtro = "";
                    for (int i = 0; i < arrayFiltro.length; i++) {
                        if (filtro.equals("")) {
                            filtro += arrayFiltro[i];
                        } else {
                            filtro += "%" + arrayFiltro[i];
                        }
                    }
                    /* ESCAPAR ASPAS SIMPLES PARA NAO QUEBRAR A QUERY */
                    filtro = filtro.replace("'", "''");

                    // The name text is matched against nome or apelido according to the radio
                    // choice; when both fields are filled, the two clauses are joined with and.
                    if (tipoFiltroConsulta.equals("nome")) {
                        complemento += " and nome LIKE '%" + filtro + "%'";
                    } else {
                        complemento += " and apelido LIKE '%" + filtro + "%'";
                    }
                }

                // The city text is split and joined the same way, and it always matches cidade,
                // whatever tipoFiltroConsulta holds.
                if (!filtrosClientes.filtroCidade.getText().toString().equals("")) {
                    String[] arrayFiltro = filtrosClientes.filtroCidade.getText().toString().split(" ");
                    String filtro = "";
                    for (int i = 0; i < arrayFiltro.length; i++) {
                        if (filtro.equals("")) {
                            filtro += arrayFiltro[i];
                        } else {
                            filtro += "%" + arrayFiltro[i];
                        }
                    }
                    filtro = filtro.replace("'", "''");

                    complemento += " and cidade LIKE '%" + filtro + "%'";
                }
                filtroMontado.countDown();
            }
        });
        // The runnable posted above builds complemento on the UI thread from the filter fields.
        // The query below waits until it has run, or it would be sent with an empty or partial
        // filter.
        try {
            filtroMontado.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The sort column follows the radio choice, and COLLATE NOCASE makes the order ignore
        // letter case.
        String ordem = "nome";

        if (tipoFiltroConsulta.equals("apelido")) {
            ordem = "apelido";
        }

        /* MONTAR LISTAVIEW */
        try {
            // Rows marked sr_deleted 'T' are left out. Example with name "ANA" and type "nome":
            // SELECT * FROM clientes WHERE sr_deleted <> 'T' and nome LIKE '%ANA%' ORDER BY nome
            // COLLATE NOCASE ASC.
            resultSet = Principal.bancoDados.listar("SELECT * FROM clientes "
                    + " WHERE sr_deleted <> 'T'"
                    + complemento
                    + " ORDER BY " + ordem + " COLLATE NOCASE ASC");

            if (resultSet != null) {
                /* EFETUAR CONSULTA */
                if (resultSet.moveToFirst()) {
                    do {

                        HashMap<String, String> dados = new HashMap<String, String>();
                        // The map keys are the names TelaListaClientes reads back; chave_interna
                        // is stored as cod, which later identifies the client for opening,
                        // exporting and deleting.
                        dados.put("cod", resultSet.getString(resultSet.getColumnIndex("chave_interna")));
                        dados.put("status_exportar", resultSet.getString(resultSet.getColumnIndex("status_exportar")));
                        dados.put("nome", resultSet.getString(resultSet.getColumnIndex("nome")));

                        // A NULL apelido is stored as an empty string.
                        if (resultSet.getString(resultSet.getColumnIndex("apelido")) == null) {
                            dados.put("apelido", "");
                        } else {
                            dados.put("apelido", resultSet.getString(resultSet.getColumnIndex("apelido")));
                        }

                        // The address is joined as "endereco, cidade - estado".
                        dados.put("endereco", resultSet.getString(resultSet.getColumnIndex("endereco")) + ", " + resultSet.getString(resultSet.getColumnIndex("cidade")) + " - " + resultSet.getString(resultSet.getColumnIndex("estado")));
                        dados.put("telefone", resultSet.getString(resultSet.getColumnIndex("fone")).toUpperCase());
                        dados.put("sincronizar_item", resultSet.getString(resultSet.getColumnIndex("sincronizar")));
                        // The limit and the debt are stored as currency text produced by Moeda.
                        dados.put("limite", Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("limite")), Moeda.DINHEIRO_REAL));
                        dados.put("debito", Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("saldo_devedor")), Moeda.DINHEIRO_REAL));

                        // The available balance is computed only when a limit exists: limite 500
                        // and saldo_devedor 120 give 380, formatted by Moeda. A limit of 0 or less
                        // stores "0,00" directly.
                        if (resultSet.getDouble(resultSet.getColumnIndex("limite")) > 0) {
                            dados.put("saldo", Moeda.mascaraDinheiro((resultSet.getDouble(resultSet.getColumnIndex("limite")) - resultSet.getDouble(resultSet.getColumnIndex("saldo_devedor"))), Moeda.DINHEIRO_REAL));
                        } else {
                            dados.put("saldo", "0,00");
                        }

                        // A bloquea of "s" or "S" marks the client blocked in red HTML; NULL or
                        // any other value marks it released in green.
                        if (resultSet.getString(resultSet.getColumnIndex("bloquea")) == null) {
                            dados.put("bloqueado", "<font color='#00CC00'>CLIENTE LIBERADO</font>");
                        } else {
                            if (resultSet.getString(resultSet.getColumnIndex("bloquea")).equalsIgnoreCase("s")) {
                                dados.put("bloqueado", "<font color='#FF0000'>CLIENTE BLOQUEADO</font>");
                            } else {
                                dados.put("bloqueado", "<font color='#00CC00'>CLIENTE LIBERADO</font>");
                            }
                        }

                        listaConsulta.add(dados);

                    } while (resultSet.moveToNext());
                }
            }

            // The cursor and the database are both closed on the worker before any UI work is
            // posted.
            resultSet.close();
            Principal.bancoDados.fechar();

            /* EXIBIR CONSULTA */
            handler.post(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {

                    // The count shown is read from the adapter after addList, not from
                    // listaConsulta.
                    telaListaClientes.listaView.addList(listaConsulta);
                    quant.setText(String.valueOf(telaListaClientes.listaView.adapter.getCount()));

                    // With at least one row, the list scrolls back to its first item. The results
                    // tab, index 1, then becomes current and the progress alert closes.
                    if (listaConsulta.size() > 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e1) {
                        }
                        telaListaClientes.listaView.setSelection(0);
                    }

                    tabHost.setCurrentTab(1);

                    Principal.alertaProcessandoPedido.hide();
                }
            });
        } catch (final Exception erro) {
            // On any failure the database is closed and the exception text appears in a long
            // Toast, posted to the UI thread.
            Principal.bancoDados.fechar();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Principal.alertaProcessandoPedido.hide();
                    Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /* CONFIRMAR EXCLUSAO DOS REGISTROS MARCADOS */
    public void confirmaExclusao() {
        // Deletion needs at least one marked row; otherwise a message is shown and nothing is
        // removed.
        if (telaListaClientes.listaView.indicesMarcados.size() > 0) {
            Principal.alertaOpcoes.addFuncaoCancel(null, null);
            // The options alert gets its confirm action by method name, chamaExcluir on this
            // object, after its cancel action is cleared.
            Principal.alertaOpcoes.addFuncao(this, "chamaExcluir");
            Principal.alertaOpcoes.abrirAlerta(telaListaClientes.listaView.indicesMarcados.size() + " REGISTRO(S) SELECIONADO(S)\nCONFIRMAR EXCLUSÃO?");
        } else {
            Principal.alertaMsg.abrirAlerta("NENHUM REGISTRO SELECIONADO");
        }
    }

    /* CHAMAR THREAD DA EXCLUSAO DA CONSULTA */
    public void chamaExcluir() {
        // Called back by the options alert; the delete and the refresh both run on a new thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                excluirRegistros();
            }
        });
        thread.start();
    }

    /* METODO DE EXCLUIR OS REGISTROS */
    public void excluirRegistros() {
        listaConsulta = new ArrayList();

        handler.post(new Runnable() {
            public void run() {
                Principal.alertaProcessandoPedido.abrirAlerta("EXCLUÍNDO CLIENTE(S)");
            }
        });

        // Sleeps this worker for 100 ms after posting the progress alert.
        intervalo();

        // The marked rows are read by position, 0 to count-1, through getChaveMarcado.
        int count = telaListaClientes.listaView.indicesMarcados.size();
        chavesExcluir = null;

        /* PEGAR TODAS AS CHAVE DOS ITENS SELECIONADOS */
        for (int i = 0; i < count; i++) {
            // Builds the IN list: keys A1 and B2 give 'A1', 'B2'.
            if (chavesExcluir == null) {
                chavesExcluir = "'" + telaListaClientes.listaView.getChaveMarcado(i) + "'";
            } else {
                chavesExcluir += ", '" + telaListaClientes.listaView.getChaveMarcado(i) + "'";
            }
        }

        /* FAZER EXCLUSAO DA ADEQUADA DA TABELA DE REGISTROS */
        SQLiteDatabase db = Principal.bancoDados.getWritableDatabase();

        try {
            // Only rows whose status_exportar is 0 are deleted, so marked clients that were
            // already exported stay in the table.
            db.beginTransaction();

            db.execSQL("DELETE FROM clientes WHERE chave_interna IN(" + chavesExcluir + ") and status_exportar = 0");
            db.setTransactionSuccessful();
            db.endTransaction();
            // The writable database is closed before consultar queries again through
            // Principal.bancoDados.
            db.close();

            /* CHAMAR CONSULTA ATUALIZANDO A LISTA */
            consultar();

            // consultar has already posted its own runnable, which hides the alert and fills the
            // list; this one runs after it and shows the success message.
            handler.post(new Runnable() {
                public void run() {
                    Principal.alertaProcessandoPedido.hide();
                    Principal.alertaMsg.abrirAlerta("CLIENTE(S) EXCLUÍDO(S) COM SUCESSO!");
                }
            });
        } catch (Exception e) {
            // The transaction ends without being marked successful, so SQLite rolls back the
            // delete.
            db.endTransaction();
            db.close();
            handler.post(new Runnable() {
                public void run() {
                    Principal.alertaProcessandoPedido.hide();
                    Principal.alertaErro.abrirAlerta("OCORREU UM ERRO\nTENTE NOVAMENTE");
                }
            });
        }
    }

    /**
     * Sleeps the calling thread for 100 ms; if interrupted, it prints the stack trace and the
     * pause ends early.
     */
    public void intervalo() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /* MONITORAR O CLICK NOS BOTÕES */
    OnClickListener onRadioButtonClicked = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Is the button now checked?
            boolean checked = ((RadioButton) view).isChecked();

            // Check which radio button was clicked
            switch (view.getId()) {
                // Only a click that leaves the button checked changes tipoFiltroConsulta; the next
                // query reads it for both the filtered column and the sort order.
                case R.id.radionome:
                    if (checked) {
                        tipoFiltroConsulta = "nome";
                    }
                    break;

                case R.id.radioapelido:
                    if (checked) {
                        tipoFiltroConsulta = "apelido";
                    }
                    break;
            }
        }
    };
}
