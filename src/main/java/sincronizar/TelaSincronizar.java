/*
 * A LinearLayout that inflates the sync screen, with option rows for offline data, clients and
 * orders and a confirm button. Tapping the client or order rows toggles their checkboxes, and any
 * change to the order box runs configCheck, which ties the client box to it. Confirm copies the
 * two choices and runs the sync on a new thread by calling, in order, the connection, activation,
 * export, order-sending and import methods of the hosting Principal. Each step runs only while the
 * previous ones succeeded. All alert updates are posted back through the handler.
 */
package sincronizar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

public class TelaSincronizar extends LinearLayout{
	
	public LinearLayout conteudo;		
	/**
	 * Fills the parent in both directions with weight 1, so the inflated screen takes all of this
	 * layout.
	 */
	public LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f); 		
	public Context context;
	/**
	 * Built when the view is constructed, so it is tied to that thread's Looper and the worker's
	 * posts run there.
	 */
	public Handler handler = new Handler();
	/**
	 * Holds the result of the latest sync step; since each step is guarded by it, the first
	 * failure skips every later step.
	 */
	public boolean retorno=false;
	public Button btConfirmar;
	
	public LinearLayout camadacheck_off;
	public LinearLayout camadacheck_clientes;
	public LinearLayout camadacheck_pedidos;
	
	public CheckBox check_off;
	public CheckBox check_clientes;
	public CheckBox check_pedidos;
	
	public boolean sincclientes;
	public boolean sincpedidos;
	
	public TelaSincronizar(Context context) {
		super(context);		
		this.context = context;
		Inicio();
	}

	public TelaSincronizar(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		Inicio();
	}

	public TelaSincronizar(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		Inicio();
	}
	
	/**
	 * Inflates with no parent, wires the listeners, then adds the view with Params. The listeners
	 * use check boxes assigned further down, which is fine because clicks only arrive after this
	 * method returns.
	 */
	public void Inicio(){
		
		View view = LayoutInflater.from(context).inflate(R.layout.tela_sincronizar, null);
		
		camadacheck_off = (LinearLayout)view.findViewById(R.id.camadacheck_off);
		camadacheck_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (check_off.isEnabled()){
				}
			}
		});
		
		camadacheck_clientes = (LinearLayout)view.findViewById(R.id.camadacheck_clientes);						
		camadacheck_clientes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A disabled client box ignores row taps, so it stays on while configCheck has it
				// locked.
				if(check_clientes.isEnabled()){
					if(check_clientes.isChecked()){
						check_clientes.setChecked(false);
					}else{
						check_clientes.setChecked(true);
					}
				}
			}
		});
		
		camadacheck_pedidos = (LinearLayout)view.findViewById(R.id.camadacheck_pedidos);
		camadacheck_pedidos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(check_pedidos.isChecked()){
					check_pedidos.setChecked(false);
				}else{
					check_pedidos.setChecked(true);
				}
			}
		});
	
		
		check_off = (CheckBox)view.findViewById(R.id.check_off);
		check_clientes = (CheckBox)view.findViewById(R.id.check_clientes);
		check_pedidos = (CheckBox)view.findViewById(R.id.check_pedidos);
		// setChecked also fires this listener, so tapping the order row updates the client box as
		// well. Unchecking orders clears clients too, so clients on, orders on then off leaves
		// both off.
		check_pedidos.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				configCheck();
				
			}
		});
	
		btConfirmar = (Button)view.findViewById(R.id.btConfirmar);
		
		btConfirmar.setOnClickListener(new View.OnClickListener()  {
			
			@Override
			public void onClick(View v) {
				chamaSinc();
				
			}
		});
		
		this.addView(view,Params);
	}
	
	// Sending orders requires syncing clients, so the client box is forced on and locked
	public void configCheck(){
		
		if(check_pedidos.isChecked()){
			check_clientes.setChecked(true);
			check_clientes.setEnabled(false);
		}else{
			check_clientes.setChecked(false);
			check_clientes.setEnabled(true);
		}
	}
	
	public void chamaSinc(){						
			
		
		
		// Read on the calling thread before the worker starts, so the worker uses these copies.
		sincclientes = check_clientes.isChecked();
		sincpedidos  = check_pedidos.isChecked();
		
		retorno=false;
		
		

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				handler.post(new Runnable() {					
					@Override
					public void run() {												
						Principal.alertaProcessandoSinc.abrirAlerta("VERIFICANDO AUTORIZAÇÃO...");
					}
				});
				
					// The cast requires the context to be a Principal.
					retorno = ((Principal)context).verificaConexao("padrao");
				   
				   if(retorno){
					   
					   retorno = ((Principal)context).verificarAtivacao();
					   
					   if(retorno && Principal.registrado==1){
												
							// Orders are sent only after a successful client export.
							if(retorno && sincclientes){
								retorno = ((Principal)context).exportar("");
								if(retorno && sincpedidos)
									retorno = ((Principal)context).enviarPedido("");
							}
							
							// The import runs whenever the offline box is checked and nothing has
							// failed, even if no export ran.
							if(check_off.isChecked() && retorno){
								retorno = ((Principal)context).importar(sincclientes,sincpedidos);
							}
					   }
				   }
				   
					// The registrado check comes first: any value other than 1 shows the
					// unauthorized message whatever retorno holds.
					if(Principal.registrado!=1){
						handler.post(new Runnable() {							
							@Override
							public void run() {
								Principal.alertaProcessandoSinc.hide();
								Principal.alertaMsg.abrirAlerta("SINCRONIZAÇÃO NÃO AUTORIZADA\nENTRE EM CONATO COM A EMPRESA");
							}
						});											
					}else{						
						if(retorno){
							handler.post(new Runnable() {							
								@Override
								public void run() {
									Principal.alertaProcessandoSinc.hide();
									Principal.alertaMsg.abrirAlerta("SINCRONIZAÇÃO CONCLUÍDA COM SUCESSO");
								}
							});
						}else{
							handler.post(new Runnable() {
								@Override
								public void run() {
									Principal.alertaProcessandoSinc.hide();
									Principal.alertaMsg.abrirAlerta("ERRO NA SINCRONIZAÇÃO\nTENTE NOVAMENTE");
								}
							});
						}

					}	
			}
		}).start();	
	}
	
	
	
	
}
