/*
 * Gets one GPS fix and reports its outcome to a callback object that the caller registers with
 * addFuncaoRetorno. getLocal clears the stored coordinates and posts work to the handler that
 * registers a listener on the GPS provider. The first fix unregisters that listener, stores
 * latitude and longitude through Atualizar and reports "sucesso". Provider events and setup
 * failures report fixed status words instead. chamaRetorno finds a public method on objeto named
 * nomeFuncao that takes two Strings, and calls it with the status and chaveSalvando. Until
 * addFuncaoRetorno sets a name, no callback is made.
 */
package GPS;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Method;

public class Gps {

    private LocationManager locationManager;
    private LocationListener locationListener;
    public Context context;
    /**
     * A Handler made with no arguments binds to the Looper of the thread that builds this Gps, so
     * that thread needs one, usually the main thread. Every posted Runnable below runs there.
     */
    private Handler handler = new Handler();
    public String provider = "";
    /**
     * Passed unchanged as the second argument of every two-String callback, so one callback method
     * can tell apart several Gps instances.
     */
    public String chaveSalvando = "";
    public Method metodo;
    public Object obj;
    public Class[] parameterTypes;
    public String nomeFuncao = null;
    public Object objeto;
    public Double latPoint = 0.0;
    public Double lngPoint = 0.0;

    public Gps(Context context) {
        this.context = context;
    }

    public void addFuncaoRetorno(Object objeto, String nomeFuncao) {
        this.objeto = objeto;
        this.nomeFuncao = nomeFuncao;

    }

    public void getLocal() {
        // Clearing first means a caller that reads latPoint and lngPoint before the new fix
        // arrives sees 0.0, not the previous fix.
        latPoint = 0.0;
        lngPoint = 0.0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    // Empty Criteria with enabledOnly false may return a disabled provider. The
                    // result is only stored in provider, and the request below names the GPS
                    // provider directly.
                    provider = locationManager.getBestProvider(criteria, false);

                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Unregistering on the first fix makes the request one-shot. Without
                            // it, every later update, at most every 400 ms or 1 m, would report
                            // "sucesso" again.
                            locationManager.removeUpdates(locationListener);
                            Atualizar(location);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                            chamaRetorno("updata");
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            chamaRetorno("habilitado");
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            chamaRetorno("desabilitado");
                        }
                    };
                    // The request runs on the handler's thread, so callbacks are delivered through
                    // that thread's Looper. A missing location permission raises
                    // SecurityException, which the catch turns into the "erro" report.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 1, locationListener);
                } catch (Exception e) {
                    chamaRetorno("erro");
                }
            }
        });
    }

    /**
     * Runs inside the listener callback, so chamaRetorno("sucesso") runs on the handler thread
     * after the coordinates are stored.
     */
    public void Atualizar(Location location) {
        latPoint = location.getLatitude();
        lngPoint = location.getLongitude();
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        chamaRetorno("sucesso");
    }

    /**
     * The removal is posted, but the callback below runs at once. The callback therefore fires
     * before updates stop, and after any getLocal work already queued, which may itself create
     * locationManager. If getLocal never ran, nothing is removed.
     */
    public void cancelar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                }
            }
        });
        // Reflects a one-String method on objeto, the object given to addFuncaoRetorno; any
        // failure here is silently ignored.
        if (nomeFuncao != null) {
            try {
                this.parameterTypes = new Class[1];
                this.parameterTypes[0] = String.class;
                this.metodo = objeto.getClass().getMethod(nomeFuncao, parameterTypes);
                this.metodo.invoke(objeto, "");
            } catch (Exception erro) {

            }
        }
    }

    /**
     * getMethod finds public methods only, inherited ones included. A missing method, a null
     * objeto or an exception thrown inside the callback all end in a long Toast showing the
     * exception text.
     */
    public void chamaRetorno(String param) {
        if (nomeFuncao != null) {
            try {
                // The array is rebuilt on each call because cancelar reuses the same field for its
                // one-element signature.
                this.parameterTypes = new Class[2];
                this.parameterTypes[0] = String.class;
                this.parameterTypes[1] = String.class;
                this.metodo = objeto.getClass().getMethod(nomeFuncao, parameterTypes);
                this.metodo.invoke(objeto, param, chaveSalvando);
            } catch (Exception erro) {
                Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
