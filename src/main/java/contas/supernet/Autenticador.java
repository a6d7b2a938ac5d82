package contas.supernet;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The smallest authenticator Android needs for the app to add its own account (CriarConta):
 * the account is only created by the app itself, so every request is declined.
 */
public class Autenticador extends Service {

	private static class Conta extends AbstractAccountAuthenticator
	{
		Conta(Service context) { super(context); }
		public Bundle editProperties(AccountAuthenticatorResponse r, String tipo) { return null; }
		public Bundle addAccount(AccountAuthenticatorResponse r, String tipo, String token, String[] recursos, Bundle opcoes) { return null; }
		public Bundle confirmCredentials(AccountAuthenticatorResponse r, Account conta, Bundle opcoes) { return null; }
		public Bundle getAuthToken(AccountAuthenticatorResponse r, Account conta, String token, Bundle opcoes) { return null; }
		public String getAuthTokenLabel(String token) { return null; }
		public Bundle updateCredentials(AccountAuthenticatorResponse r, Account conta, String token, Bundle opcoes) { return null; }
		public Bundle hasFeatures(AccountAuthenticatorResponse r, Account conta, String[] recursos) { return null; }
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new Conta(this).getIBinder();
	}
}
