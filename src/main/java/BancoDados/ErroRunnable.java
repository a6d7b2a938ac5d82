package BancoDados;

import android.widget.Toast;

class ErroRunnable implements Runnable{
    final BancoDados_2 banco;
    final Exception erro;
    ErroRunnable(BancoDados_2 banco,Exception erro){
        this.banco = banco; this.erro = erro;}

    @Override
    public void run(){
        Toast.makeText(banco.pai,erro.toString()+" "+banco.dados_exp, Toast.LENGTH_LONG).show();
    }
}
