package contas.supernet;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashMap;

/**
 * Keeps the device's licence and seller data as the user data of one Android account of the
 * app's own type (declared by res/xml/authenticator.xml), so the values survive a restart.
 */
public class CriarConta {

	/** Shared with res/xml/authenticator.xml. */
	public static final String TIPO_CONTA = "br.com.quarerex.junior.conta";
	/** Android refuses an empty account name, and criar is called with empty values. */
	public static final String NOME_CONTA = "supernet";

	private static final String[] CAMPOS = {"smart", "usuario", "senha", "chave_interna", "nome", "ativo"};
	private static final String[] EXTRAS = {"contSaldo", "contLimite", "clientesRestrito", "alterarPreco", "logoMarca", "host", "porta", "banco", "user", "pass"};

	private static Account getConta(Context context)
	{
		Account[] contas = AccountManager.get(context).getAccountsByType(TIPO_CONTA);
		return contas.length > 0 ? contas[0] : null;
	}

	public static void criar(Context context, String smart, String usuario, String senha, String chave_interna, String nome, String ativo)
	{
		AccountManager.get(context).addAccountExplicitly(new Account(NOME_CONTA, TIPO_CONTA), null, null);
		alterarConta(context, smart, usuario, senha, chave_interna, nome, ativo);
	}

	public static void alterarConta(Context context, String smart, String usuario, String senha, String chave_interna, String nome, String ativo)
	{
		if(getConta(context) == null)
		{
			AccountManager.get(context).addAccountExplicitly(new Account(NOME_CONTA, TIPO_CONTA), null, null);
		}
		String[] valores = {smart, usuario, senha, chave_interna, nome, ativo};
		for(int i = 0; i < CAMPOS.length; i++)
		{
			addCampo(context, CAMPOS[i], valores[i]);
		}
	}

	public static void addCampo(Context context, String campo, String valor)
	{
		Account conta = getConta(context);
		if(conta != null)
		{
			AccountManager.get(context).setUserData(conta, campo, valor);
		}
	}

	/** The stored values, or null before criar. */
	public static HashMap<String, String> retornoDadosConta(Context context)
	{
		Account conta = getConta(context);
		if(conta == null)
		{
			return null;
		}
		AccountManager am = AccountManager.get(context);
		HashMap<String, String> dados = new HashMap<String, String>();
		for(String campo : CAMPOS)
		{
			dados.put(campo, am.getUserData(conta, campo));
		}
		for(String campo : EXTRAS)
		{
			dados.put(campo, am.getUserData(conta, campo));
		}
		return dados;
	}
}
