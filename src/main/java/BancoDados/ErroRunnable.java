/*
 * Shows a caught exception to the user as a long Toast whose text is the exception string followed
 * by banco.dados_exp.
 */
package BancoDados;

import android.widget.Toast;

class ErroRunnable implements Runnable{
    final BancoDados banco;
    final Exception erro;
    ErroRunnable(BancoDados banco,Exception erro){
        this.banco = banco; this.erro = erro;}

    @Override
    public void run(){
        Toast.makeText(banco.pai,erro.toString()+" "+banco.dados_exp, Toast.LENGTH_LONG).show();
    }
}
