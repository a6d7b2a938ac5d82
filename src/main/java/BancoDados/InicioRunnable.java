package BancoDados;

import android.widget.Toast;

class InicioRunnable implements Runnable{
    final  BancoDados_2  banco;
    InicioRunnable( BancoDados_2  banco){
        this.banco = banco; }

    @Override
    public void run(){
        Toast.makeText(banco.pai,"INICIO", Toast.LENGTH_LONG).show();
    }
}
