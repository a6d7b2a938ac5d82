/*
 * Holds the form that turns a start date, a first value, a count and a day interval into
 * installment rows. In add mode it appends those rows to the parent order's list; in edit mode it
 * overwrites one existing row. The value in saldo is split across the rows. The first row keeps
 * the typed amount, and the last row absorbs rounding, so the rows add back up to saldo. Callers
 * choose the mode first: novo for add mode, addCamposAlt for edit mode. confimarParcelas then
 * builds the rows, hides the window and has ListaParcelasPedido recompute its total.
 */
package Telas.Vendas.Pagamento;

import CustomData.DataEditText;

import Telas.Vendas.TelaPedidos;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quarerex.junior.Principal;
import br.com.quarerex.junior.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import utilitarios.FiltroDecimal;
import utilitarios.Moeda;
import utilitarios.Relogio;

public class TelaAddParcelas extends LinearLayout{
    public DataEditText dataInicio;
    public EditText valorInicio,quantParcelas, intervaloParcela;
    public Button btConfirmar;
    /**
     * A null value marks add mode; any other value is the list row that confimarParcelas
     * overwrites.
     */
    public Integer indexAlterar;
    public TelaPedidos telaPedido;
    public LinearLayout.LayoutParams Params =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    public HashMap<String,String> linhaAlterar;
    public Context context;
    /**
     * Two decimals are used to round installment values; three decimals are used only by
     * formatarValor.
     */
    private DecimalFormat decimal = new DecimalFormat("0.00");
    private DecimalFormat decimal3 = new DecimalFormat("0.000");
    public String cod = "";

    public TextView saldo = null;

    public TelaAddParcelas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Inicio();
    }

    public TelaAddParcelas(Context context) {
        super(context);
        this.context = context;
        Inicio();
    }

    public TelaAddParcelas(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Inicio();
    }

    public void Inicio() {
        View view = LayoutInflater.from(context).inflate(R.layout.tela_add_parcelas, null);
        btConfirmar = (Button) view.findViewById(R.id.btConfirmar);
        btConfirmar.setOnClickListener(click);
        dataInicio = (DataEditText) view.findViewById(R.id.dataInicio);
        valorInicio = (EditText) view.findViewById(R.id.valorInicio);
        quantParcelas = (EditText) view.findViewById(R.id.quantParcelas);
        intervaloParcela = (EditText) view.findViewById(R.id.intervaloParcela);
        saldo = (TextView)view.findViewById(R.id.saldo);




        valorInicio = ((EditText) view.findViewById(R.id.valorInicio));
        // The input filter comes from FiltroDecimal, set up with this field and 2 decimal places.
        valorInicio.setFilters(new InputFilter[]{new FiltroDecimal(valorInicio, 2).filter});
        valorInicio.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    formatarValorReal(valorInicio);

                } else {
                    // Selecting the whole text on focus lets a new amount replace the old one as
                    // the user types.
                    valorInicio.setSelection(0, valorInicio.getText().length());
                    valorInicio.requestFocus();
                }

            }
        });

        valorInicio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        valorInicio.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Enter key or the keyboard's Done action confirms the form. Returning
                // false leaves the event to the default handling as well.
                if (
                        event != null && event.KEYCODE_ENTER == event.getKeyCode() ||
                                actionId == EditorInfo.IME_ACTION_DONE) {
                    confimarParcelas();
                }
                return false;
            }
        });





        addView(view, Params);
    }


    public void addCampos(String opc) {
    }

    /**
     * Edit mode works on a single row, so the count is fixed at 1 and the interval at 0, and both
     * fields are locked until novo re-enables them.
     */
    public void addCamposAlt(String indexAlterar,HashMap<String,String> linhaAlterar) {

        this.linhaAlterar = linhaAlterar;
        this.indexAlterar = Integer.parseInt(indexAlterar);
        cod = this.linhaAlterar.get("cod");

        dataInicio.setText(linhaAlterar.get("data"));
        valorInicio.setText(linhaAlterar.get("valor"));
        quantParcelas.setText("1");
        intervaloParcela.setText("0");
        quantParcelas.setEnabled(false);
        intervaloParcela.setEnabled(false);
    }

    /**
     * Example: "12,5" is parsed as 12.5 and shown as "12,500", assuming the default locale uses a
     * comma. The format's own dot is also turned into a comma.
     */
    public void formatarValor(EditText campo) {
        if(!campo.getText().toString().equals("")) {
            double valor = Double.parseDouble(campo.getText().toString().replace(" ", "").replace(",", "."));
            String algarismos = decimal3.format(valor);
            campo.setText(algarismos.replace(".", ","));
        }
    }
    /**
     * An EditText is reformatted in place and the method returns null; a String or a Double
     * returns the formatted text instead. Any other type also gives null.
     */
    public String formatarValorReal(Object obj) {
        String valorReal = null;
        if(obj instanceof EditText) {
            if(!((EditText)obj).getText().toString().equals(""))
                ((EditText) obj).setText(Moeda.mascaraDinheiro(Double.parseDouble(((EditText) obj).getText().toString().replace(".", "").replace(",", ".")), Moeda.DINHEIRO_REAL));
        }else if(obj instanceof String) {
            valorReal = Moeda.mascaraDinheiro(Double.parseDouble(((String)obj).replace(".","").replace(",",".")), Moeda.DINHEIRO_REAL);
        }
        else if(obj instanceof Double) {
            valorReal = Moeda.mascaraDinheiro(Double.parseDouble(String.valueOf(obj)), Moeda.DINHEIRO_REAL);
        }
        return valorReal;
    }


    OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btConfirmar) {
              confimarParcelas();
            }
        }

    };

    /**
     * saldo must hold a parseable amount, since it is parsed before any check; the add path in
     * ListaParcelasPedido fills it before opening this form.
     */
    public void confimarParcelas() {
        Double valorSaldo = Double.parseDouble(saldo.getText().toString().replace(".", "").replace(",", "."));
        Double valorInic = 0.00;
        Double qParc;
        Double valorParcela;
        String dataFinal;
        String dataPagamento;
        String[] dataInic;
        if(dataInicio.getText().toString().contains(" ")){
            dataPagamento = Relogio.DATA3();
            dataInic = dataPagamento.split("/");
            java.util.Calendar cal = java.util.GregorianCalendar.getInstance();
            cal.set(Integer.parseInt(dataInic[2]), Integer.parseInt(dataInic[1]) - 1, Integer.parseInt(dataInic[0]));
            cal.add(java.util.Calendar.DAY_OF_MONTH, 30);
        }

        // An empty count, or one below 1, becomes 1.
        if (quantParcelas.getText().toString().equals("")) {
            quantParcelas.setText("1");
        }else if(Integer.parseInt(quantParcelas.getText().toString()) < 1)
            quantParcelas.setText("1");
        // With no first value typed, the balance is split evenly. Example: saldo 100.00 with 3
        // installments gives a first value of 33.33.
        if(valorInicio.getText().toString().equals("")){
            qParc = Double.parseDouble(quantParcelas.getText().toString());
            valorParcela = Double.parseDouble(decimal.format((valorSaldo/qParc)).replace(",","."));
            valorInicio.setText(Moeda.mascaraDinheiro(valorParcela, Moeda.DINHEIRO_REAL));
        }
        // A first value below 0.01 is replaced by saldo divided by one less than the count, and
        // never by less than 1. Example: 100.00 over a count of 3 gives 50.00.
        if(Double.parseDouble(valorInicio.getText().toString().replace(".","").replace(",",".")) < 0.01){
            qParc = Math.max(Double.parseDouble(quantParcelas.getText().toString()) - 1, 1);
            valorParcela = Double.parseDouble(decimal.format((valorSaldo/qParc)).replace(",","."));
            valorInicio.setText(Moeda.mascaraDinheiro(valorParcela, Moeda.DINHEIRO_REAL));
        }

        // An empty interval, or one below 1, becomes 30 days.
        if (intervaloParcela.getText().toString().equals("")) {
            intervaloParcela.setText("30");
        }else if(Integer.parseInt(intervaloParcela.getText().toString()) < 1)
            intervaloParcela.setText("30");
        if(valorInicio.getText().toString().equals("")){
            qParc = Double.parseDouble(quantParcelas.getText().toString());
            valorParcela = Double.parseDouble(decimal.format((valorSaldo/qParc)).replace(",","."));
        }

        if(Integer.parseInt(quantParcelas.getText().toString()) == 1) {
        }

        // the first installment keeps the typed value; the others split the rest,
        // and the last one takes the rounding leftover
        formatarValorReal(valorInicio);
        // valorSaldo now holds what remains for the installments after the first.
        valorSaldo = valorSaldo - Double.parseDouble(valorInicio.getText().toString().replace(".","").replace(",","."));

        // Example: saldo 100.00, first value 40.00 and a count of 4 give 60.00 over 3 installments
        // of 20.00. With a count of 1, the divisor stays 1, but only the first value is used.
        qParc = 1.00;
        if (Double.parseDouble(quantParcelas.getText().toString()) > 1)
            qParc = Double.parseDouble(quantParcelas.getText().toString())-1;
        // DecimalFormat follows the default locale and may write a comma, so the comma is turned
        // back into a dot before parsing.
        valorParcela = Double.parseDouble(decimal.format((valorSaldo / qParc)).replace(",","."));
        SimpleDateFormat dateFmt = new SimpleDateFormat("dd/MM/yyyy");

        String[] dataParcela;
        // When the date field contains a space, the date comes from Relogio.DATA3(). Otherwise the
        // typed text is split as day/month/year.
        if(dataInicio.getText().toString().contains(" ")){
            dataParcela = Relogio.DATA3().split("/");
        }else{
            dataParcela = dataInicio.getText().toString().split("/");
        }

        java.util.Calendar calendario = java.util.GregorianCalendar.getInstance();
        calendario.set(Integer.parseInt(dataParcela[2]), Integer.parseInt(dataParcela[1]) - 1, Integer.parseInt(dataParcela[0]));
        // Only a date taken from Relogio.DATA3() is pushed forward one interval for the first
        // installment; a typed date is used as it is.
        if(dataInicio.getText().toString().contains(" "))
            calendario.add(java.util.Calendar.DAY_OF_MONTH,Integer.parseInt(intervaloParcela.getText().toString()));
        // Each installment after the first moves the calendar one more interval. For example, with
        // a 30-day interval, the dates fall at the start date, then 30 days and 60 days later.
        for(int i = 1;i <= Integer.parseInt(quantParcelas.getText().toString());i++) {
            Date dataAlterada;
            HashMap<String, String> item = new HashMap<String, String>();
            if (i == 1) {
                dataAlterada = calendario.getTime();
                dataFinal = dateFmt.format(dataAlterada);
            } else {
                calendario.add(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(intervaloParcela.getText().toString()));
                dataAlterada = calendario.getTime();
                dataFinal = dateFmt.format(dataAlterada);
            }

            item.put("parcela", String.valueOf(i));
            item.put("data", dataFinal);
            if(i == 1){
                item.put("valor",valorInicio.getText().toString());
            }else {
                // Example: saldo 100.00, first 30.00 and a count of 4 give 23.33 for each middle
                // installment, leaving 46.67 and then 23.34. The last installment takes that
                // 23.34, so the total is 100.00.
                if (Double.parseDouble(quantParcelas.getText().toString()) > 1 && i == Integer.parseInt(quantParcelas.getText().toString()))
                    valorParcela = valorSaldo;
                valorSaldo = valorSaldo - valorParcela;
                item.put("valor", formatarValorReal(valorParcela));
            }
            // A null indexAlterar means add mode, and each row gets a fresh key from
            // Relogio.MARCACAO_APARELHO. In edit mode the row keeps its chave_interna and overwrites the
            // row at indexAlterar.
            if(indexAlterar == null) {
                item.put("chave_interna", Relogio.MARCACAO_APARELHO());
                item.put("status", "inserir");
                telaPedido.listaParcelasPedido.listaView.addItem(item);
            }else {
                item.put("chave_interna", linhaAlterar.get("chave_interna"));
                if(linhaAlterar.get("status").equals("ok"))
                    item.put("status", "alterar");
                else
                    item.put("status", linhaAlterar.get("status"));
                telaPedido.listaParcelasPedido.listaView.alterarItem(item, indexAlterar);
            }
        }
        // Clearing the edit state here means the next use of the form is in add mode unless
        // addCamposAlt runs again.
        indexAlterar = null;
        linhaAlterar = null;
        ((Principal) context).janelaAddParcelas.hide();
        // The parent list renumbers and totals after the rows change, which updates somaParcelas
        // for the next balance check.
        telaPedido.listaParcelasPedido.somar();

    }

    /**
     * Puts the form back in add mode and unlocks the count and interval fields that addCamposAlt
     * locked.
     */
    public void novo() {
        linhaAlterar = null;
        indexAlterar = null;
        cod = "";
        dataInicio.setText("");
        valorInicio.setText("");
        quantParcelas.setText("");
        intervaloParcela.setText("");
        quantParcelas.setEnabled(true);
        intervaloParcela.setEnabled(true);
    }
}
