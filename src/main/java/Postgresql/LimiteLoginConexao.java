/*
 * Runnable that opens a TCP socket with a 1-second timeout and creates object streams on it. It
 * reports "SUCESSO" or the IOException text as a toast posted through a Handler. The Handler binds
 * to the Looper of the thread that constructs this object, so construction needs a Looper thread
 * for the toasts to run. parent, the toast context, must be assigned before run.
 */
package Postgresql;

import android.os.Handler;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LimiteLoginConexao implements Runnable{
	public Conexao cn;
	public Principal parent;
	private Handler handler = new Handler();
	
	public LimiteLoginConexao(Conexao v){
		cn = v;
	}
	
	public void run() {
		Socket conexao;
		try {
			conexao = new Socket();
			conexao.connect(new InetSocketAddress("10.0.0.6", 5432), 1000);
			ObjectOutputStream saida = new ObjectOutputStream(conexao.getOutputStream());
			// The ObjectInputStream constructor blocks until the peer sends a serialization stream
			// header, so success requires an object-stream peer.
			ObjectInputStream entrada = new ObjectInputStream(conexao.getInputStream());
			handler.post(new Runnable() { 
		        @Override 
		        public void run() {
					Toast.makeText(parent, "SUCESSO", Toast.LENGTH_LONG).show();
				}
		    });
		} 
		catch (final IOException erro_login) {
			handler.post(new Runnable() { 
		        @Override 
		        public void run() {
		        	Toast.makeText(parent, erro_login.toString(), Toast.LENGTH_LONG).show();
				}
		    });

		}
	}

}
