/*
 * Shows the results of the client search in a CustomListView with its own row layout and a footer.
 * The row callback, selecaoCliente, either opens the client record or prepares that client for
 * export. An export is confirmed through the shared options alert, which calls exportar by name;
 * clienteExporte holds the chosen row between the two calls. exportar runs its checks and the
 * export on a worker thread and posts each outcome to the UI thread, updating the row in place on
 * success.
 */
package BeldaTec.Consultas;

import MivaLin.CustomListView;

import BeldaTec.CadastroCliente;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.util.HashMap;

public class TelaListaClientes extends LinearLayout {
    public Context context;

    public LinearLayout.LayoutParams Params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
    public Handler handler = new Handler();

    /**
     * Set by ConsultarClientes right after it creates this view.
     */
    public ConsultarClientes parent;

    public TextView quant;
    public LinearLayout conteudo, lista;

    public EditText data;
    public CustomListView listaView;

    OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    public TelaListaClientes(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public TelaListaClientes(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Inicio();
    }

    public TelaListaClientes(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Inicio();
    }

    public void Inicio() {
        View view = LayoutInflater.from(context).inflate(R.layout.lista_consulta_lista_clientes, null);

        quant = (TextView) view.findViewById(R.id.quant);
        listaView = (CustomListView) view.findViewById(R.id.lista);
        // Each row uses item_lista_clientes and is filled from the maps built in
        // ConsultarClientes.consultar.
        listaView.addProvider(R.layout.item_lista_clientes);

        View rodape = LayoutInflater.from(context).inflate(R.layout.rodape_produtos_venda, null);
        listaView.addFooterView(rodape);
        // Registers selecaoCliente on this object as the row callback, with cod as the returned
        // field.
        listaView.addCamposRetorno(this, "selecaoCliente", "cod");

        addView(view, Params);
    }

    public void selecaoCliente(HashMap<String, String> param) {
        // When tipoRetorno is sincronizar_item, the row map is kept in clienteExporte and a
        // confirmation is requested. Any other value opens the client form, resets it with novo
        // and loads the record by cod; if chamaTela returns null, nothing happens.
        if (param.get("tipoRetorno").equals("sincronizar_item")) {
            clienteExporte = param;
            chamaExportar();
        } else {
            CadastroCliente cadastro = (CadastroCliente) ((Principal) context).chamaTela("CADASTRO CLIENTE");
            if (cadastro != null) {
                cadastro.novo();
                cadastro.detalhes(param.get("cod"));
            }
        }
    }

    /* CONFIRMAR EXPORTACAO DO CLIENTE */
    public void chamaExportar() {
        // The cancel action is cleared, then exportar on this object is registered as the confirm
        // action.
        Principal.alertaOpcoes.addFuncaoCancel(null, null);
        Principal.alertaOpcoes.addFuncao(this, "exportar");
        Principal.alertaOpcoes.abrirAlerta("CONFIRMAR EXPORTAÇÃO DO CADASTRO CLIENTE?");
    }

    /* EXPORTANDO OS REGISTROS */
    public HashMap<String, String> clienteExporte;

    /**
     * Called by the options alert after chamaExportar; clienteExporte must still hold the row
     * chosen in selecaoCliente.
     */
    public void exportar() {
        /* EXIBIR MENSAGEM DE PROCESSAMENTO */
        Principal.alertaProcessandoPedido.abrirAlerta("EXPORTANDO CLIENTE...");

        // The connection check and the export run on a new thread; every outcome posts a runnable
        // that hides the progress alert.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The connection is checked first, then activation together with
                // Principal.registrado == 1. If that pair fails, a registrado other than 1 gets
                // the not-authorized message, and anything else gets the generic sync error.
                if (((Principal) context).verificaConexao("padrao")) {
                    /* VERIFICAR SE O APARELHO ESTA AUTORIZADO PARA FAZER A SINCRONIZAÇÃO */
                    if (((Principal) context).verificarAtivacao() && Principal.registrado == 1) {

                        /* FASE EXPORTAR DADOS */
                        if (((Principal) context).exportar(" and chave_interna = '" + clienteExporte.get("cod") + "'")) {
                            // On success the map is set to the exported state (sincronizar_item 0,
                            // status_exportar 1) before the UI post, so alterarItem redraws the
                            // row at the position read from its index entry.
                            clienteExporte.put("sincronizar_item", "0");
                            clienteExporte.put("status_exportar", "1");

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listaView.alterarItem(clienteExporte, Integer.parseInt(clienteExporte.get("index")));
                                    Principal.alertaProcessandoPedido.hide();
                                    Principal.alertaProcessandoSinc.hide();
                                    // Cleared only on success; after a failure the map stays until
                                    // the next selection replaces it.
                                    clienteExporte = null;
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Principal.alertaProcessandoPedido.hide();
                                    Principal.alertaMsg.abrirAlerta("ERRO NA SINCRONIZAÇÃO\nTENTE NOVAMENTE");
                                }
                            });

                        }
                    } else {
                        /* BLOQUEIO DO APARELHO NÃO PROSSEGUIR COM A SINCRONIZAÇÃO */
                        if (Principal.registrado != 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Principal.alertaProcessandoPedido.hide();
                                    Principal.alertaMsg.abrirAlerta("SINCRONIZAÇÃO NÃO AUTORIZADA\nENTRE EM CONATO COM A EMPRESA");
                                }
                            });

                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Principal.alertaProcessandoPedido.hide();
                                    Principal.alertaMsg.abrirAlerta("ERRO NA SINCRONIZAÇÃO\nTENTE NOVAMENTE");
                                }
                            });

                        }
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Principal.alertaProcessandoPedido.hide();
                            Principal.alertaMsg.abrirAlerta("ERRO NA SINCRONIZAÇÃO\nTENTE NOVAMENTE");
                        }
                    });
                }
            }
        });

        thread.start();
    }
}
