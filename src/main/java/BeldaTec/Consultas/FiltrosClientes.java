package BeldaTec.Consultas;

import MivaLin.CustomListView;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.util.HashMap;

public class FiltrosClientes extends LinearLayout {
    public Context context;

    public EditText filtroNome, filtroCidade;

    /* LISTA GENERRICA DE ITENS COM RETORNO */
    public CustomListView listaView;

    public LinearLayout.LayoutParams Params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);

    public LinearLayout conteudo;

    public RadioButton radionome, radioapelido;
    public Button btConsultar;

    /* MANUSEAR ITEM SELECIONADO DO CUSTOM LIST */
    public HashMap<String, String> dados = new HashMap<String, String>();

    private Handler handler = new Handler();

    public FiltrosClientes(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public FiltrosClientes(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Inicio();
    }

    public FiltrosClientes(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Inicio();
    }

    public void Inicio() {
        View view = LayoutInflater.from(context).inflate(R.layout.filtros_clientes, null);

        dados.put("cod", "");
        dados.put("nome", "<Todos>");

        btConsultar = (Button) view.findViewById(R.id.btConsultar);

        radionome = (RadioButton) view.findViewById(R.id.radionome);
        radioapelido = (RadioButton) view.findViewById(R.id.radioapelido);

        filtroNome = (EditText) view.findViewById(R.id.filtroNome);
        // AllCaps turns typed text to upper case as it is entered, so the filter text
        // ConsultarClientes reads is already upper case.
        filtroNome.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        filtroCidade = (EditText) view.findViewById(R.id.filtroCidade);
        filtroCidade.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        addView(view, Params);
    }

    public void chamaTela(String titulo) {
        /* QUEM CHAMA A LISTA E O SEU RETORNO */
        if (titulo.equalsIgnoreCase("Cliente")) {
            ((Principal) context).listaClientes.listaView.removerItemTodos();
            ((Principal) context).listaClientes.listaView.addItem(dados, 0);
            ((Principal) context).listaClientes.listaView.addCamposRetorno(this, "selecaoCliente", "nome", "cod");
            ((Principal) context).abreTela(((Principal) context).janelaCombos, "setTela2", ((Principal) context).listaClientes, titulo);
        } else if (titulo.equalsIgnoreCase("Vendedor")) {
            // The vendor and payment lists are static fields of Principal, while the client list
            // is reached through the context instance.
            Principal.listaFuncionarios.listaView.removerItemTodos();
            Principal.listaFuncionarios.listaView.addItem(dados, 0);
            Principal.listaFuncionarios.listaView.addCamposRetorno(this, "selecaoVendedor", "nome", "cod");
            ((Principal) context).abreTela(((Principal) context).janelaCombos, "setTela2", Principal.listaFuncionarios, titulo);
        } else if (titulo.equalsIgnoreCase("Forma Pagamento")) {
            Principal.listaFormaPagamento.listaView.removerItemTodos();
            Principal.listaFormaPagamento.listaView.addItem(dados, 0);
            Principal.listaFormaPagamento.listaView.addCamposRetorno(this, "selecaoFormaPagamento", "nome", "cod");
            ((Principal) context).abreTela(((Principal) context).janelaCombos, "setTela2", Principal.listaFormaPagamento, titulo);
        }
    }
}
