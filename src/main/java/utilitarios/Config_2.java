package utilitarios;

/**
 * Licence server settings. They point at this machine's PostgreSQL, set up by
 * stubs/servidores.sh; there is no alternate server.
 */
public class Config_2 {
	public static String servidor = "localhost";
	public static int porta = 5432;
	public static String banco = "loja_controle";
	public static String usuario = "root";
	public static String senha = "PASSWORD_PLACEHOLDER";
	public static String servidor_altenativo = null;
}
