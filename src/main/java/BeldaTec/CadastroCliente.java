/*
 * Builds a customer registration form as a LinearLayout, then inserts, updates and loads rows of
 * the clientes table through Principal.bancoDados. A save click checks the name and the CPF/CNPJ,
 * then looks for another row with the same document. If idInterno is empty it goes on to
 * salvarCliente, otherwise to alterarCliente. Database work runs on new threads, and results come
 * back to the views through handler, which runs them on the thread that built the form. idInterno
 * is the shared state: empty means an unsaved customer, salvarCliente and detalhes set it, and
 * novo clears it.
 */
package BeldaTec;

import CampoFiltro.CampoFiltro;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.util.HashMap;

import utilitarios.FiltroDecimal;
import utilitarios.FuncoesCliente;
import utilitarios.FuncoesMatematica;
import utilitarios.FuncoesValidarDocs;
import utilitarios.Relogio;

public class CadastroCliente extends LinearLayout {
	/**
	 * Created while the form is being constructed, so runnables posted here run on that thread's
	 * looper; the workers use it for every view update.
	 */
	private Handler handler = new Handler( );
	public EditText nome;
    public EditText cpf_cnpj;
    public EditText rg_ie;
    public EditText contato;
    public CampoFiltro estado;
    public EditText endereco;
    public EditText cidade;
    public EditText telefone;
    public EditText email;
    public EditText limite;
    public EditText saldo;
    public EditText bairro;
    
    public ScrollView scroll;
    public LinearLayout layout;
    /**
     * Fill-parent size with weight 1, used once when the inflated tree is added to this layout at
     * the end of Inicio.
     */
    public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

    /**
     * Holds the values that detalhes reads from the cursor on its worker thread, until the posted
     * runnable copies them into the views.
     */
    public String campoNome = "";
    public String campoCpf = "";
    public String campoRg = "";
    public String campoContato = "";
    public String campoEstado = "";
    public String nomeEstado = "";
    public String campoCidade = "";
    public String campoEndereco = "";
    public String campoBairro = "";
    public String campoTelefone = "";
    public String campoEmail = "";
    public String campoLimite = "";
    public String campoSaldo = "";
    public String campoExportado = "";
    public String campoApelido = "";
    
    /**
     * Maps the tag of each direct child of layout to that child. The apelido and bairro fields are
     * reached only through this map, so they must be direct children tagged exactly "apelido" and
     * "bairro", or the casts return null.
     */
    public HashMap<String,Object> campos = new HashMap<String,Object>();
    public Cursor resultSet = null;
    public Context context;
    /**
     * Empty means the form holds a customer not yet saved; otherwise it is the chave_interna of
     * the row that save will update.
     */
    public String idInterno = "";
    public Button btSalvar, btNovo;
    
    public CadastroCliente(Context mainContext){
        super(mainContext);
        context = mainContext;
        Inicio();
    }
    
    public void Inicio(){
        // Inflated with no parent; it is attached later by addView with Params.
        View view = LayoutInflater.from(context).inflate( R.layout.cadastro_clientes, null);
        
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        
        nome = (EditText) view.findViewById(R.id.nome);
        nome.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        
        cpf_cnpj = (EditText) view.findViewById(R.id.cpf_cnpj);
        // Leaving the document field runs validarDocs, which shows an alert and clears the field
        // when the value is rejected.
        cpf_cnpj.setOnFocusChangeListener(new OnFocusChangeListener(){
            public void onFocusChange(View v, boolean temFoco)
            {
                if(!temFoco){
                    validarDocs();
                }
            }
        });
        
        rg_ie = (EditText) view.findViewById(R.id.rg_ie);
        contato = (EditText) view.findViewById(R.id.contato);
        contato.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        
        estado = (CampoFiltro) view.findViewById(R.id.filtroEstado);
        estado.setBorda(getResources().getDrawable(R.drawable.bordas_campos_supernet));
        estado.setColor(getResources().getColor(R.color.supernet_color));
        estado.setTag("ESTADOS");
        // CampoFiltro receives this form and the name chamaTela; chamaTela acts only on a title
        // equal to "Estados", ignoring case.
        estado.addFuncaoLista(this, "chamaTela");
        estado.nome.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        
        cidade = (EditText) view.findViewById(R.id.cidade);
        cidade.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        
        endereco = (EditText) view.findViewById(R.id.endereco);
        endereco.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        
        telefone= (EditText) view.findViewById(R.id.telefone);
        telefone.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        
        email = (EditText) view.findViewById(R.id.email);
        email.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        
        limite = (EditText) view.findViewById(R.id.limite);
        limite.setFilters(new InputFilter[] { new FiltroDecimal(limite,2).filter} );
        // On losing focus, an empty limit becomes "0,00" and is then passed through formatarMoeda,
        // so the field is never left empty.
        limite.setOnFocusChangeListener(new OnFocusChangeListener(){
                public void onFocusChange(View v, boolean temFoco)
                {
                    if(!temFoco){
						if(limite.getText().toString().equals(""))
							limite.setText("0,00");
					   limite.setText(FuncoesMatematica.formatarMoeda(limite.getText().toString()));
                    }
                }
            });
        
        saldo = (EditText) view.findViewById(R.id.saldo);
        
        btSalvar = (Button) view.findViewById(R.id.btSalvar);
		btSalvar.setOnClickListener(click);
		
		btNovo = (Button) view.findViewById(R.id.btNovo);
		btNovo.setOnClickListener(click);
		
		// Only direct children of layout are scanned, and children without a tag are skipped.
		for(int i=0;i<layout.getChildCount();i++){
        if(layout.getChildAt(i).getTag()!=null){
            String nomeCampo = layout.getChildAt(i).getTag().toString();
            campos.put(nomeCampo, layout.getChildAt(i));
        }
    }
	
    ((EditText)campos.get("apelido")).setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    ((EditText)campos.get("bairro")).setFilters(new InputFilter[] { new InputFilter.AllCaps() });
	
        this.addView(view, Params);
    }
    
    View.OnClickListener click = new View.OnClickListener(){
        public void onClick(View v)
        {
            // Checks run in order: name, then document, then a default limit, then the duplicate
            // lookup. Any failure stops before a worker thread starts.
            if(v == btSalvar){
                if(nome.getText().toString().equals(""))
                    Principal.alertaErro.abrirAlerta("NOME OBRIGATÓRIO");
                else if(validarDocs()==true){
                        // Filling "0,00" here means the insert or update stores "0.00" rather than
                        // an empty string.
                        if(limite.getText().toString().equals(""))
                            limite.setText("0,00");
                    if(idInterno.equals("")){
                        // New customer: any row with the same cpf_cnpj blocks the insert, and a
                        // null result from getClientes is taken to mean there is no such row.
                        if(FuncoesCliente.getClientes("SELECT chave_interna FROM clientes WHERE cpf_cnpj = '"+escaparSql(cpf_cnpj.getText().toString())+"' LIMIT 1","chave_interna")==null)
                            salvarCliente();
                        else
                            Principal.alertaErro.abrirAlerta("JÁ EXISTE OUTRO CLIENTE COM ESSE CPF/CNPJ");
                    }else{
                        // Existing customer: its own row is excluded by chave_interna <>
                        // idInterno, so saving without changing the document does not count as a
                        // duplicate.
                        if(FuncoesCliente.getClientes("SELECT chave_interna FROM clientes WHERE cpf_cnpj = '"+escaparSql(cpf_cnpj.getText().toString())+"' and chave_interna <> '"+escaparSql(idInterno)+"' LIMIT 1","chave_interna")==null)
                            alterarCliente();
                        else
                            Principal.alertaErro.abrirAlerta("JÁ EXISTE OUTRO CLIENTE COM ESSE CPF/CNPJ");
                    }
                }
            }
            else if(v == btNovo){
                novo();
            }
        }
    };

    // INSERIR UM CLIENTE NO BANCO DE DADOS
    public void salvarCliente(){
        // The progress alert opens on the UI thread before the worker starts, and the posted
        // runnable hides it on both success and failure.
        Principal.alertaProcessandoPedido.abrirAlerta("GRAVANDO CLIENTE...");
        
        new Thread(new Runnable( ){
                public void run( ){
                    intervalo();
                    // The new record key is "02" followed by Relogio.MARCACAO_APARELHO(). It becomes
                    // idInterno on success, so later saves update this row instead of inserting
                    // again.
                    final String chaveSalvar = "02"+ Relogio.MARCACAO_APARELHO();
                    // Stays 0 when controle_id_cadastros has no controle_id_cliente row, so the
                    // first code becomes 1. If several rows match, the loop keeps the value of the
                    // last one.
                    int id_gerado_cliente = 0;
                    Cursor resulSet = Principal.bancoDados.listar( "SELECT ultimo FROM controle_id_cadastros WHERE nome = 'controle_id_cliente'" );
                    if( resulSet!=null){
                        if( resulSet.moveToFirst( ) ){
                            do{
                                id_gerado_cliente = Integer.parseInt(resulSet.getString( resulSet.getColumnIndex( "ultimo" ) ));
                            }while( resulSet.moveToNext( ) );
                        }
                        resulSet.close();
                    }

                    // The next code is the stored last value plus one, for example ultimo 41 gives
                    // 42.
                    id_gerado_cliente++;

                    // Relogio.formatoD6 turns the number into the codigo string stored with the
                    // row.
                    String codigoGerado = Relogio.formatoD6.format((double)id_gerado_cliente);
                    // Text values go through escaparSql. The limit is turned from display format
                    // to a plain decimal: "1.234,56" loses its dots to give "1234,56", and the
                    // comma then becomes a point to give "1234.56". Principal.idAparelho is
                    // written without quotes.
                    final String result = Principal.bancoDados.inserir("INSERT INTO clientes (nome, cpf_cnpj, rg_ie, estado, cidade, endereco, fone, obs1, email, dtmodif, chave_interna, cod_smart, codigo, sr_deleted, limite, apelido, bairro) VALUES ('"+escaparSql(nome.getText())+"', '"+escaparSql(cpf_cnpj.getText())+"', '"+escaparSql(rg_ie.getText())+"', '"+escaparSql(estado.cod.getText())+"', '"+escaparSql(cidade.getText())+"', '"+escaparSql(endereco.getText())+"', '"+escaparSql(telefone.getText())+"', '"+escaparSql(contato.getText())+"', '"+escaparSql(email.getText())+"', date('now', 'localtime'), '"+chaveSalvar+"', "+Principal.idAparelho+", '"+codigoGerado+"', '', '"+escaparSql(limite.getText().toString().replace(".", "").replace(",", "."))+"', '"+escaparSql(((EditText)campos.get("apelido")).getText())+"', '"+escaparSql(((EditText)campos.get("bairro")).getText())+"')");
                    // Success is judged by result not containing "erro". The counter is advanced
                    // only then, so a failed insert does not use up a code.
                    if( ! result.contains( "erro" ) ){
                        Principal.bancoDados.executarSql( "UPDATE controle_id_cadastros SET ultimo = "+id_gerado_cliente+"  WHERE nome = 'controle_id_cliente'" );
                    }
                    
                    
                    handler.post(new Runnable()
                        {
                            public void run() {
                                Principal.alertaProcessandoPedido.hide();
                                if(!result.contains( "erro" )){
                                    // From now on a click on the save button takes the
                                    // alterarCliente path for this row.
                                    idInterno = chaveSalvar;
                                    btSalvar.setText("ALTERAR CLIENTE");
                                    Principal.alertaMsg.abrirAlerta("CLIENTE GRAVADO COM SUCESSO");
                                }else{
                                    Principal.alertaMsg.abrirAlerta("OCORREU UM ERRO\nTENTE NOVAMENTE");
                                    Toast.makeText(context,result,Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                
                }
            } ).start( );
    }
    
    //ALTERAR UM CLIENTE QUE FOI ABERTO NA TELA
    public void alterarCliente(){
        Principal.alertaProcessandoPedido.abrirAlerta("ATUALIZANDO CLIENTE...");
        
        new Thread(new Runnable( ){
                // Requires the form's context to be a Principal, otherwise the cast fails when the
                // worker is created; the Toast below uses this cast reference.
                final Principal context = (Principal) CadastroCliente.this.context;
                public void run( ){		
                    intervalo();
                    // Also sets sincronizar to '1' and dtmodif to today's local date. The limit is
                    // converted the same way as in the insert, and only the row whose
                    // chave_interna equals idInterno is changed.
                    final String result = Principal.bancoDados.executarSql("UPDATE clientes SET nome = '"+escaparSql(nome.getText())+"', cpf_cnpj = '"+escaparSql(cpf_cnpj.getText())+"', rg_ie =  '"+escaparSql(rg_ie.getText())+"', estado =  '"+escaparSql(estado.cod.getText())+"', cidade = '"+escaparSql(cidade.getText())+"', endereco = '"+escaparSql(endereco.getText())+"', fone = '"+escaparSql(telefone.getText())+"', obs1 = '"+escaparSql(contato.getText())+"', email =  '"+escaparSql(email.getText())+"', sincronizar = '1', dtmodif = date('now', 'localtime'), limite = '"+escaparSql(limite.getText().toString().replace(".", "").replace(",", "."))+"', apelido = '"+escaparSql(((EditText)campos.get("apelido")).getText())+"', bairro = '"+escaparSql(((EditText)campos.get("bairro")).getText())+"' WHERE chave_interna = '"+escaparSql(idInterno)+"'");

                    handler.post(new Runnable(){
                            public void run(){                               
                                Principal.alertaProcessandoPedido.hide();
                                if(!result.contains( "erro" ))
                                    Principal.alertaMsg.abrirAlerta("CLIENTE ALTERADO COM SUCESSO");
                                else{
                                    Principal.alertaMsg.abrirAlerta("OCORREU UM ERRO\nTENTE NOVAMENTE");
                                    Toast.makeText(context,result,Toast.LENGTH_LONG).show();
                                }
                                
                            }
                        });

                }
            } ).start( );
    }

    // DETALHAR UM CLIENTE
    public void detalhes(final String codigo){
        // novo clears the views and idInterno first, so a missing row leaves the form blank apart
        // from the button text set later.
        novo();
        // Resets every buffer so that values from a customer opened earlier cannot show up if this
        // lookup finds no row.
        campoNome = "";
        campoCpf = "";
        campoRg = "";
        campoContato = "";
        campoEstado = "";
        nomeEstado = "";
        campoCidade = "";
        campoEndereco = "";
        campoTelefone = "";
        campoEmail = "";
        campoLimite = "";
        campoSaldo = "";
        campoExportado = "";
        campoApelido = "";
        campoBairro = "";
        Principal.alertaProcessandoPedido.abrirAlerta("ABRINDO CADASTRO...");
        
        new Thread(new Runnable( ){
                public void run( ){	
                    try{
                        Thread.sleep( 200 );
                    }catch( InterruptedException e ){
                        e.printStackTrace( );
                    }
                    try{
                        // Rows with sr_deleted 'T' are excluded; if more than one row matches, the
                        // last one read wins.
                        resultSet = Principal.bancoDados.listar( "SELECT * FROM clientes  WHERE chave_interna = '"+escaparSql(codigo)+"' and sr_deleted <> 'T'");
                        if( resultSet!=null){
                            if( resultSet.moveToFirst( ) ){
                                do{                        
                                    idInterno = resultSet.getString( resultSet.getColumnIndex( "chave_interna" ) );
                                    campoContato = resultSet.getString( resultSet.getColumnIndex( "obs1" ) );
                                    campoNome = resultSet.getString( resultSet.getColumnIndex( "nome" ) );
                                    campoCpf = resultSet.getString( resultSet.getColumnIndex( "cpf_cnpj" ) );
                                    campoRg = resultSet.getString( resultSet.getColumnIndex( "rg_ie" ) );
                                    campoEstado = resultSet.getString( resultSet.getColumnIndex( "estado" ) );
                                    // nomeEstado is filled only when Principal.ufs knows the code;
                                    // otherwise it stays "", and the state field shows, for
                                    // example, "SP - ".
                                    if(Principal.ufs.containsKey(resultSet.getString(resultSet.getColumnIndex( "estado" ) ))==true)
                                        nomeEstado = Principal.ufs.get(resultSet.getString(resultSet.getColumnIndex( "estado" ) ));
                                    campoCidade = resultSet.getString( resultSet.getColumnIndex( "cidade" ) );
                                    campoEndereco = resultSet.getString( resultSet.getColumnIndex( "endereco" ) );
                                    campoEmail  = resultSet.getString( resultSet.getColumnIndex( "email" ) );
                                    campoTelefone = resultSet.getString( resultSet.getColumnIndex( "fone" ) );
                                    // Both money columns are shown through formatarMoeda, the same
                                    // formatting the limit field applies when it loses focus.
                                    campoLimite = FuncoesMatematica.formatarMoeda(resultSet.getString( resultSet.getColumnIndex( "limite" ) ));
                                    campoSaldo = FuncoesMatematica.formatarMoeda(resultSet.getString( resultSet.getColumnIndex( "saldo_devedor" ) ));
                                    campoExportado = resultSet.getString( resultSet.getColumnIndex( "status_exportar" ) );
                                    campoApelido = resultSet.getString(resultSet.getColumnIndex("apelido"));
                                    campoBairro = resultSet.getString( resultSet.getColumnIndex("bairro"));
                                }while( resultSet.moveToNext( ) );
                            }
                        }

                        Principal.bancoDados.fechar();
                        resultSet.close();
                        
                        handler.post(new Runnable()
                            {
                                public void run() {	
                                    nome.setText(campoNome);
                                    cpf_cnpj.setText(campoCpf);
                                    rg_ie.setText(campoRg);
                                    contato.setText(campoContato);
                                    // The state code goes into both cod and id, and nome shows
                                    // "code - name", matching what selecaoEstado fills.
                                    estado.cod.setText(campoEstado);
                                    estado.id.setText(campoEstado);
                                    estado.nome.setText(campoEstado+" - "+nomeEstado);
                                    endereco.setText(campoEndereco);
                                    cidade.setText(campoCidade);
                                    telefone.setText(campoTelefone);
                                    email.setText(campoEmail);
                                    limite.setText(campoLimite);
                                    saldo.setText(campoSaldo);
                                    ((EditText)campos.get("apelido")).setText(campoApelido);
                                    ((EditText)campos.get("bairro")).setText(campoBairro);
                                    
                                    // The limit can be edited only when status_exportar is exactly
                                    // "0"; any other value disables it and shows the disabled
                                    // border with black text.
                                    if(campoExportado.equals("0")){
                                        limite.setEnabled(true);
                                        limite.setBackground(getResources().getDrawable(R.drawable.bordas_campos_supernet));
                                    }
                                    else{
                                        limite.setEnabled(false);
                                        limite.setBackground(getResources().getDrawable(R.drawable.bordas_campos_supernet_desativado));
										limite.setTextColor(Color.BLACK);
                                    }
                                    
                                    
                                    btSalvar.setText("ALTERAR CLIENTE");
                                    Principal.alertaProcessandoPedido.hide();
                                }
                            });
                    }catch(final Exception erro){
                        handler.post(new Runnable()
                            {
                                public void run() {
                                    Principal.alertaProcessandoPedido.hide();
                                    Toast.makeText(context,erro.toString(),Toast.LENGTH_LONG).show();
                                }});
                    }
                }
            } ).start( );
    }
    
    /**
     * Prepares the shared state list: it registers the filtrarClientes filter on Principal,
     * removes old items, asks for nome, cod and id to be sent back to selecaoEstado, and then
     * opens janelaEstados.
     */
    public void chamaTela(String titulo){
        if(titulo.equalsIgnoreCase("Estados")){
            Principal.listaEstados.listaView.addFuncaoFiltroBanco((Principal) context,"filtrarClientes");
            Principal.listaEstados.listaView.removerItemTodos();
            Principal.listaEstados.listaView.addCamposRetorno(this,"selecaoEstado","nome","cod","id");
            ((Principal)context).abreTela(((Principal)context).janelaEstados, "setTela2", Principal.listaEstados, titulo);
        }
    }
    
    /**
     * A non-empty code fills the state field, with id set to the literal "NULL". An empty code
     * clears all three parts. The state window is hidden either way.
     */
    public void selecaoEstado(HashMap<String,String> selecao)
    {
        // Expects the selection map to contain a cod entry, because equals is called on the value
        // directly.
        if(!selecao.get("cod").equals("")){
            estado.id.setText("NULL");
            estado.cod.setText(selecao.get("cod"));
            estado.nome.setText(selecao.get("nome"));
        }
        else{
            estado.id.setText("");
            estado.cod.setText("");
            estado.nome.setText("");
        }
        ((Principal)context).janelaEstados.hide();
    }
    
    
    /**
     * Pauses the calling worker for 200 ms before it touches the database; an interruption is only
     * printed.
     */
    private void intervalo(){
        try{
            Thread.sleep( 200 );
        }catch( InterruptedException e ){
            e.printStackTrace( );
        }		
    }

    // Escapa aspas simples para uso seguro dentro de literais SQL
    private static String escaparSql(Object valor){
        // Doubles every single quote so the value can sit inside a quoted SQL literal, for example
        // O'NEIL becomes O''NEIL. String.valueOf turns a null argument into the text "null".
        return String.valueOf(valor).replace("'", "''");
    }
    
    /**
     * Returns the form to the new-customer state; the limit is enabled again because detalhes may
     * have disabled it.
     */
    public void novo(){
        idInterno = "";
        nome.setText("");
        cpf_cnpj.setText("");
        rg_ie.setText("");
        contato.setText("");
        estado.limpar();
        endereco.setText("");
        cidade.setText("");
        telefone.setText("");
        email.setText("");
        limite.setText("0,00");
        saldo.setText("0,00");
        ((EditText)campos.get("apelido")).setText("");
        ((EditText)campos.get("bairro")).setText("");
		limite.setEnabled(true);
        limite.setBackground(getResources().getDrawable(R.drawable.bordas_campos_supernet));
        btSalvar.setText("SALVAR CLIENTE");
        try{
            Thread.sleep( 0 );
        }catch( InterruptedException e ){
            
        }
        
        // Scrolls back to the top so the cleared form starts at the name field.
        scroll.fullScroll(ScrollView.FOCUS_UP);
    }
    
    
    /**
     * Returns true only for an 11-character value accepted by validarCPF or a 14-character value
     * accepted by validarCNPJ. Length is counted on the raw text, so a punctuated CPF such as
     * "123.456.789-09" has 14 characters and is checked as a CNPJ.
     */
    public boolean validarDocs(){
        boolean teste=true;
        if(cpf_cnpj.getText().toString().length()>0){
            switch(cpf_cnpj.getText().toString().length()){
                case 11:
                    if(FuncoesValidarDocs.validarCPF(cpf_cnpj.getText().toString())==false){
                        Principal.alertaErro.abrirAlerta("CPF INVÁLIDO");
                        teste=false;
                    }
                    break;
                case 14:
                    if(FuncoesValidarDocs.validarCNPJ(cpf_cnpj.getText().toString())==false){
                        Principal.alertaErro.abrirAlerta("CPNJ INVÁLIDO");
                        teste=false;
                    }
                    break;
                default:
                    Principal.alertaErro.abrirAlerta("CPF/CNPJ INVÁLIDO");
                    teste=false;
                    break;
            }
            // A rejected document is cleared, so the next save attempt reaches the empty branch
            // and reports it as required.
            if(teste==false)
                cpf_cnpj.setText("");
        }
        else{
            // An empty field is rejected with its own alert; because the focus listener calls this
            // method too, tabbing past an empty field also shows it.
            teste=false;
            Principal.alertaErro.abrirAlerta("CPF/CNPJ OBRIGATÓRIO");
        }
        return teste;
    }
    
}
