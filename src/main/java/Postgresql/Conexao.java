/*
 * Opens a JDBC connection to PostgreSQL and keeps the Connection and one Statement in public
 * fields for callers. Each connect method first probes a host with a plain TCP socket and a
 * 5-second timeout, then calls DriverManager.getConnection. Outcomes are returned as the string
 * "sucesso" or "erro: " plus the exception, never thrown. conectar falls back to
 * servidorAlternativo when Config_2 names one. conectar2 takes its settings from static fields of
 * Principal.
 */
package Postgresql;

import android.os.Handler;

import br.com.quarerex.junior.Principal;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import utilitarios.Config_2;

public class Conexao {
	/**
	 * Static, so every instance shares the credentials, and the four-argument constructor replaces
	 * them for all instances.
	 */
	static String usuario = "root";
	static String senha = "PASSWORD_PLACEHOLDER";

	private String Texto;
	private String[] Array;
	private int portaPadrao;

	private String URL;

    public Statement stm;
    public ResultSet rs;
    public String teste = "123";
    public Connection conexao;
    
    public Process proc;
	private Handler handler = new Handler();

    private Principal parent;

	/**
	 * Loads the driver and connects immediately, discarding the result string. If the driver class
	 * is missing, no connection is attempted.
	 */
	public Conexao(Principal v){
    	parent = v;
        try
        {
            Class.forName("org.postgresql.Driver");
            URL = "jdbc:postgresql://10.0.0.6:5432/loja_controle";
            usuario = "root";
            senha = "PASSWORD_PLACEHOLDER";
        	conectar();
		} 
        catch (ClassNotFoundException e){}
	}
	
	/**
	 * Only builds URL from endereco (host:port/database after the scheme) and stores the
	 * credentials; the caller must call conectar.
	 */
	public Conexao(Principal v, String endereco, String r_u, String s_u){
		URL = "jdbc:postgresql://"+endereco;
		usuario = r_u;
    	senha = s_u;
    	parent = v;
        try
        {
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException e){}
	}


	public String conectar()
    {	

        String ret = "";

        try
        {
        	/* Teste de conexao Internet*/
        	Socket cnx = new Socket();
    	    // The probe targets Config_2.servidor and porta, independently of URL. A timeout or
    	    // refusal falls into the generic catch below.
    	    cnx.connect(new InetSocketAddress(Config_2.servidor, Config_2.porta), 5000);
            cnx.close();
		    Properties pgsqlInfo = new Properties();
		    pgsqlInfo.setProperty("user",usuario);
		    pgsqlInfo.setProperty("password",senha);
		    pgsqlInfo.setProperty("loginTimeout", "1");
		    pgsqlInfo.setProperty("tcpKeepAlive", "false");
		    // The login timeout is process-wide for DriverManager, one second here.
		    DriverManager.setLoginTimeout(1);
            
            conexao = DriverManager.getConnection(URL, usuario, senha);
            stm = conexao.createStatement();
            ret = "sucesso";
        } catch (SQLException objErroConexao) {
        	if(Config_2.servidor_altenativo != null){
	    		ret = servidorAlternativo();
	    	} else {
	    		ret = "erro: "+objErroConexao;
	    	}
        } catch (Exception objErroConexao1) {
        	if(Config_2.servidor_altenativo != null){
	    		ret = servidorAlternativo();
	    	} else {
	    		ret = "erro: "+objErroConexao1;
	    	}
        }
        return ret;
    }

	
	public String servidorAlternativo(){
		String ret = "";

        try
        {
        	/* Teste de conexao Internet*/
        	Socket cnx = new Socket();
    	    cnx.connect(new InetSocketAddress(Config_2.servidor_altenativo, Config_2.porta), 5000);
            cnx.close();
		    // URL is overwritten, so later conectar calls also target the alternative server.
		    URL = "jdbc:postgresql://"+Config_2.servidor_altenativo+":"+Config_2.porta+"/"+Config_2.banco;
		    
		    Properties pgsqlInfo = new Properties();
		    pgsqlInfo.setProperty("user",usuario);
		    pgsqlInfo.setProperty("password",senha);
		    pgsqlInfo.setProperty("loginTimeout", "1");
		    pgsqlInfo.setProperty("tcpKeepAlive", "false");
		    DriverManager.setLoginTimeout(1);
            
            conexao = DriverManager.getConnection(URL, usuario, senha);
            stm = conexao.createStatement();
            ret = "sucesso";
        } catch (Exception objErroConexao2){
    		ret = "erro: "+objErroConexao2;
        }

        return ret;
    }


	public String conectar2()
    {
        String ret = "";
        // Spaces are stripped from every setting, so a port entered as " 5432 " parses to 5432.
        String local = "jdbc:postgresql://"+(Principal.hostUsuario+":"+Principal.portaUsuario+"/"+Principal.bancoUsuario).replace(" ", "");

        try
        {
        	/* Teste de conexao Internet*/
        	Socket cnx = new Socket();
    	    cnx.connect(new InetSocketAddress(Principal.hostUsuario.replace(" ", ""), Integer.parseInt(Principal.portaUsuario.replace(" ", ""))), 5000);
    	    cnx.close();
            // Relies on the driver having been loaded by a constructor; this method does not load
            // it.
            conexao = DriverManager.getConnection(local, Principal.userUsuario.replace(" ", ""), Principal.passUsuario.replace(" ", ""));
            stm = conexao.createStatement();
            ret = "sucesso";
        } catch (SQLException objErroConexao) {
        	ret = "erro: "+objErroConexao;
        } catch (Exception objErroConexao) {
        	ret = "erro: "+objErroConexao;
        }
        return ret;
    }

    /**
     * Returns false when the connection was never opened (null) or close throws. Closing the
     * Connection also closes stm under JDBC.
     */
    public boolean fechar()
    {
        boolean Ret = false;

        try
        {
            conexao.close();
            Ret = true;
        }
        catch (Exception e)
        {
        }
        return Ret;
    }
}
