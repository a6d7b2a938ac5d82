/*
 * A login form view that inflates tela_login and requires both the user code and the password to
 * be filled. It then runs a parameterized query against funcionarios on a background thread, using
 * Principal's shared connection. On a match it saves the account through CriarConta, copies id,
 * senha, chave_interna and nome into Principal's static fields, and posts UI updates. Any failure
 * text goes into resp and is shown in an alert. The Handler posts back to the thread that built
 * the view, so the view must be constructed on the UI thread.
 */
package DalraNix;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import contas.supernet.CriarConta;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Login extends LinearLayout{
	
	public LinearLayout layout;
	
	public EditText usuario;
	public EditText senha;
	
	public Button btLogar;
	
	public Context context;
	
	public LayoutParams Params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
	
	/**
	 * Created with no arguments, so it is bound to the constructing thread's Looper; efetuarLogin
	 * uses it for every UI change made from the worker thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Error text shared between the worker thread and the posted Runnables; an empty value means
	 * success.
	 */
	public String resp = "";
	
	public Login(Context context)
	{
		super(context);
		
		//Pegando o context
		this.context = context;
		
		Inicio();
	}
	
	public Login(Context context, AttributeSet atributos)
	{
		super(context, atributos);
		
		//Pegando o context
		this.context = context;
		
		Inicio();
	}
	
	public Login(Context context,AttributeSet atributos, int defStyleAtr)
	{
		super(context,atributos,defStyleAtr);
		
		//Pegando o context
		this.context = context;
		
		Inicio();
	}
	
	public void Inicio()
	{
		View design = LayoutInflater.from(context).inflate(R.layout.tela_login, null);
		
		layout = (LinearLayout) design.findViewById(R.id.layout);
		
		usuario = (EditText) design.findViewById(R.id.campoUsuarios);
		
		senha = (EditText) design.findViewById(R.id.campoSenha);
		
		btLogar = (Button) design.findViewById(R.id.logar);
		
		btLogar.setOnClickListener(click);
		
		addView(design,Params);
	}
	
	public void limparTela()
	{
		usuario.setText("");
		senha.setText("");
	}
	
	public void chamaLogin()
	{
		// The empty checks are exact, so a field holding only spaces passes through to the query.
		if (usuario.getText().toString().equals("")) Principal.alertaMsg.abrirAlerta("DIGITE SEU CÓDIGO DE USUÁRIO");
		else if (senha.getText().toString().equals("")) Principal.alertaMsg.abrirAlerta("DIGITE SUA SENHA");
		else{
			
			// The progress alert opened here is closed by the Runnables that efetuarLogin posts,
			// on both success and failure.
			Principal.alertaProcessando.abrirAlerta("INICIANDO...");
			
			new Thread(new Runnable()
			{
				public void run()
				{
					// Both field texts are read on the worker thread after it starts, not at the
					// moment the button was pressed.
					efetuarLogin(usuario.getText().toString(),
								 senha.getText().toString());
				}
			}).start();
		}
	}
	
	public void efetuarLogin(String usuario, String senha)
	{
		// Reset so that an error from an earlier attempt does not make this attempt look like a
		// failure.
		resp = "";
		PreparedStatement stm = null;
		
		try
		{
			//Preparando o comando sql com parametros
			stm = Principal.cn.conexao.prepareStatement("SELECT * FROM funcionarios WHERE  id = ? and senha = ?");
			stm.setString(1, usuario);
			stm.setString(2, senha);
			
			//Executando comando
			ResultSet rs = stm.executeQuery();

			//Verificando se retornou usuario
			if(rs.next())
			{				
				//Salvando dados na conta
				CriarConta.alterarConta(context,
										Principal.idAparelho,
										rs.getString("id"),
										rs.getString("senha"),
										rs.getString("chave_interna"),
										rs.getString("nome"),
										"0");
				
				//Redefinindo variaveis
				Principal.idUsuario = rs.getString("id");
				Principal.senhaUsuario = rs.getString("senha");
				Principal.chaveUsuario = rs.getString("chave_interna");
				Principal.nomeUsuario = rs.getString("nome");
				
				// Requires context to be a Principal. Because it is posted before the final hide
				// Runnable on the same handler, the name label and alertaAtualizar run before the
				// alerts close.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						((Principal) context).usuarioLogado.setText(Principal.nomeUsuario.toUpperCase());
						
						((Principal) context).alertaAtualizar();
						
					}
				});
				
			}else
				resp = "USUÁRIO OU SENHA INVÁLIDO";
			
		}catch(SQLException erro)
		{
			// Both catch branches keep only the exception's text, which is later shown to the user
			// as-is.
			resp = erro.toString();
		}catch(Exception erro)
		{
			resp = erro.toString();
		}finally
		{
			//Fechar o comando fecha tambem o resultado
			try { if (stm != null) stm.close(); } catch (SQLException erro) {}
		}
		
		// A non-empty resp covers both "no matching row" and any caught exception.
		if (!resp.equals(""))
		{
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					Principal.alertaProcessando.hide();
					
					Principal.alertaMsg.abrirAlerta(resp);
					
				}
			});
		}else
		{
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					Principal.alertaProcessando.hide();
					
					Principal.janelaLogin.hide();
					
				}
			});
			
		}
	}
	
	public OnClickListener click = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			
			// The listener is attached only to btLogar; this check keeps other views from starting
			// a login if the listener is reused.
			if (v == btLogar) chamaLogin();
			
		}
		
	};

}
