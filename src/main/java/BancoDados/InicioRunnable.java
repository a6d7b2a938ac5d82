/*
 * Shows a fixed "INICIO" message as a long Toast on the banco's pai context each time it runs.
 */
package BancoDados;

import android.widget.Toast;

class InicioRunnable implements Runnable{
    final  BancoDados  banco;
    InicioRunnable( BancoDados  banco){
        this.banco = banco; }

    @Override
    public void run(){
        Toast.makeText(banco.pai,"INICIO", Toast.LENGTH_LONG).show();
    }
}
