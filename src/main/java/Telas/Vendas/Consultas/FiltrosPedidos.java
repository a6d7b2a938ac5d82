/*
 * Builds the order filter panel: start and end date fields, client and seller filter fields, and
 * the query button whose listener ConsultarPedidos installs. Each filter field is given this
 * object and the method name chamaTela. chamaTela fills the matching list held by Principal,
 * registers a selection method by name with the fields nome and cod, and opens the list in
 * janelaCombos. The selection methods copy the chosen cod and nome into the field, or clear both
 * when cod is empty, and then close that window. ConsultarPedidos reads the date values and the
 * cod texts to build its WHERE clause.
 */
package Telas.Vendas.Consultas;

import CampoFiltro.CampoFiltro;

import CustomData.DataEditText;

import MivaLin.CustomListView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.util.HashMap;

public class FiltrosPedidos extends LinearLayout{

    public Context context;

    public LinearLayout conteudo;
    public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    public CustomListView listaView;
    public CampoFiltro filtroCliente, filtroVendedor, filtroFormaPagamento;
    public DataEditText datainicio, datafim;
    public Button btConsultar;
    public HashMap dados = new HashMap();
    private Handler handler = new Handler();
    public String codPedido = "";

    public FiltrosPedidos(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public FiltrosPedidos(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Inicio();
    }

    public FiltrosPedidos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Inicio();
    }

    public void Inicio(){

        // Inflated without a parent; Params sizes it when it is added at the end.
        View view = LayoutInflater.from(this.context).inflate(R.layout.filtros_pedidos, null);

        dados.put("cod",  "");
        dados.put("nome", "Todos");

        btConsultar = (Button)view.findViewById(R.id.btConsultar);
        datainicio	= (DataEditText)view.findViewById(R.id.datainicio);
        datafim		= (DataEditText)view.findViewById(R.id.datafim);
        
        filtroCliente = (CampoFiltro)view.findViewById(R.id.filtroCliente);
        filtroCliente.setBorda(getResources().getDrawable(R.drawable.bordas_campos_supernet));
        filtroCliente.setColor(getResources().getColor(R.color.supernet_color));
        // The tags differ only in case from the names chamaTela compares with equalsIgnoreCase.
        filtroCliente.setTag("CLIENTE");
        filtroCliente.configLimpar(true);
        filtroCliente.addFuncaoLista(FiltrosPedidos.this, "chamaTela");

        filtroVendedor = (CampoFiltro)view.findViewById(R.id.filtroVendedor);
        filtroVendedor.setBorda(getResources().getDrawable(R.drawable.bordas_campos_supernet));
        filtroVendedor.setColor(getResources().getColor(R.color.supernet_color));
        filtroVendedor.setTag("VENDEDOR");
        filtroVendedor.addFuncaoLista(FiltrosPedidos.this, "chamaTela");
        filtroVendedor.configBusca(false);

        addView(view, Params);
    }

    /**
     * The client branch attaches a database filter method on the activity and reloads the list
     * after opening it. The seller and payment branches instead call removerItemTodos and insert
     * the shared dados entry at position 0. A name that matches no branch opens nothing.
     */
    public void chamaTela(String tela){

        if(tela.equalsIgnoreCase("Cliente")){
            ((Principal)context).listaClientes.listaView.addFuncaoFiltroBanco(context, "filtrarClientes");
            ((Principal)context).listaClientes.listaView.addCamposRetorno(FiltrosPedidos.this,  "selecaoCliente", "nome", "cod");
            ((Principal)context).abreTela(((Principal)context).janelaCombos, "setTela2", ((Principal)context).listaClientes, tela);
            ((Principal)context).listaClientes.recarregar();
        }else if(tela.equalsIgnoreCase("Vendedor")) {
            ((Principal)context).listaFuncionarios.listaView.removerItemTodos();
            ((Principal)context).listaFuncionarios.listaView.addItem(dados, 0);
            ((Principal)context).listaFuncionarios.listaView.addCamposRetorno(FiltrosPedidos.this,  "selecaoVendedor", "nome", "cod");
            ((Principal)context).abreTela(((Principal)context).janelaCombos, "setTela2", ((Principal)context).listaFuncionarios, tela);
        }else if(tela.equalsIgnoreCase("Forma Pagamento")) {
            ((Principal)context).listaFormaPagamento.listaView.removerItemTodos();
            ((Principal)context).listaFormaPagamento.listaView.addItem(dados, 0);
            ((Principal)context).listaFormaPagamento.listaView.addCamposRetorno(FiltrosPedidos.this,  "selecaoFormaPagamento", "nome", "cod");
            ((Principal)context).abreTela(((Principal)context).janelaCombos, "setTela2", ((Principal)context).listaFormaPagamento, tela);
        }

    }

    public void selecaoCliente(HashMap param){
        if(!param.get("cod").equals("")){
            filtroCliente.cod.setText( param.get("cod").toString() );
            filtroCliente.nome.setText( param.get("nome").toString() );
        }else{
            filtroCliente.cod.setText("");
            filtroCliente.nome.setText("");
        }
        ((Principal)context).janelaCombos.hide();
    }

    /**
     * Same handling as selecaoCliente, applied to the seller field.
     */
    public void selecaoVendedor(HashMap param){
        if(!param.get("cod").equals("")){
            filtroVendedor.cod.setText( param.get("cod").toString() );
            filtroVendedor.nome.setText( param.get("nome").toString() );
        }else{
            filtroVendedor.cod.setText("");
            filtroVendedor.nome.setText("");
        }
        ((Principal)context).janelaCombos.hide();
    }

    /**
     * Same handling as selecaoCliente, applied to the payment field.
     */
    public void selecaoFormaPagamento(HashMap param){
        if(!param.get("cod").equals("")){
            filtroFormaPagamento.cod.setText( param.get("cod").toString() );
            filtroFormaPagamento.nome.setText( param.get("nome").toString() );
        }else{
            filtroFormaPagamento.cod.setText("");
            filtroFormaPagamento.nome.setText("");
        }
        ((Principal)context).janelaCombos.hide();
    }

}
