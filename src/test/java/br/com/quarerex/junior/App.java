package br.com.quarerex.junior;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import utilitarios.Config_2;

/** Test helper: starts the app as a launcher would and reaches the servers set up by stubs/servidores.sh. */
public final class App {

    /** The company server the licence rows point at (stubs/servidores.sh). */
    public static final String EMPRESA = "empresa";

    /** Starts Principal and lets its start-up (a background thread) run until it hides its processing alert. */
    public static Principal iniciar() throws Exception {
        final Principal p = Robolectric.buildActivity(Principal.class).setup().get();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return !Principal.alertaProcessando.isShowing() && (Principal.janelaLogin.isShowing() || Principal.registrado == 1);
            }
        });
        return p;
    }

    /** Runs what the app's threads posted to the main looper until the condition holds (20 s at most). */
    public static void esperar(Callable<Boolean> condicao) throws Exception {
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.call()) {
            if (System.currentTimeMillis() > fim) throw new AssertionError("timeout");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First column of the first row of a local query, or null. */
    public static String local(String sql) {
        Cursor c = Principal.bancoDados.getReadableDatabase().rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Runs SQL on the licence server (banco null) or the company server; returns the first column of a result. */
    public static String servidor(String banco, String sql) throws Exception {
        Connection c = banco == null
            ? DriverManager.getConnection("jdbc:postgresql://localhost:" + Config_2.porta + "/" + Config_2.banco, Config_2.usuario, Config_2.senha)
            : DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + banco, banco, banco);
        try {
            Statement stm = c.createStatement();
            if (!stm.execute(sql)) return null;
            ResultSet rs = stm.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }
}
