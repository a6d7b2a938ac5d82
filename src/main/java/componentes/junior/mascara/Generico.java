/*
 * Turns an EditText into a masked field for one of four formats: CPF, mobile phone, fixed phone or
 * date. One of the criar methods must run first, because each sets tipo, the digit limit and the
 * cursor table. On every edit, the text watcher keeps only digits, cuts them to the limit, pads
 * the rest with underscores and rebuilds the mask. It then restores the cursor, and isUpdating
 * keeps its own setText from being formatted again. The delete-key listener steps the cursor back
 * over a separator, and losing focus runs validar, which checks CPF check digits or a real
 * calendar date.
 */
package componentes.junior.mascara;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Generico extends EditText {


    public Context context;

    // cursor position in the formatted text for each count of typed digits
    private int[] positioning;
    /**
     * Set just before the watcher's own setText, so the afterTextChanged call that setText
     * triggers returns at once and clears the flag; without it, formatting would recurse.
     */
    private boolean isUpdating;
    // True when the last edit added characters; only then is a digit overwritten.
    private boolean inseriu;
    /**
     * Number of digits the mask holds; it stays 0 until a criar method runs, and the watcher pads
     * and cuts digits to it.
     */
    private int maxNumberLength = 0;
    /**
     * Selects the mask in afterTextChanged, the delete-key listener and validar; while it is
     * empty, the watcher changes no text and validar returns true.
     */
    public String tipo = "";
    /**
     * When true, a digit typed in the middle is inserted instead of replacing the next one; it is
     * reset at the end of the edit, so it lasts for one edit only.
     */
    public boolean insetText = false;


    /**
     * Shared by every criar method so only digits can be typed; separators enter the text only
     * through the watcher's setText.
     */
    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();
    /**
     * Weights 11 down to 2; calcularDigito uses the last nine for the first check digit and all
     * ten for the second.
     */
    private static final int[] pesoCPF = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};



    public Generico(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public Generico(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public Generico(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * Mask ###.###.###-## (14 characters); positioning[n] is the index just past the nth digit,
     * skipping the dot or dash after digits 3, 6 and 9, e.g. 3 digits give 4, after "123.".
     */
    public void criarCpf(){
        tipo = "cpf";
        maxNumberLength = 11;

        positioning = new int[maxNumberLength + 1];
        positioning[0] = 0;
        positioning[1] = 1;
        positioning[2] = 2;
        positioning[3] = 4;
        positioning[4] = 5;
        positioning[5] = 6;
        positioning[6] = 8;
        positioning[7] = 9;
        positioning[8] = 10;
        positioning[9] = 12;
        positioning[10] = 13;
        positioning[11] = 14;

        setKeyListener(keylistenerNumber);

    }

    /**
     * Mask (##)#####-#### (14 characters); positioning starts at 1 so an empty mask puts the
     * cursor after "(", and 2 digits give 4, past ")".
     */
    public void criarCelular(){
        tipo = "celular";
        maxNumberLength = 11;

        positioning = new int[maxNumberLength + 1];
        positioning[0] = 1;
        positioning[1] = 2;
        positioning[2] = 4;
        positioning[3] = 5;
        positioning[4] = 6;
        positioning[5] = 7;
        positioning[6] = 8;
        positioning[7] = 10;
        positioning[8] = 11;
        positioning[9] = 12;
        positioning[10] = 13;
        positioning[11] = 14;

        setKeyListener(keylistenerNumber);

    }

    /**
     * Mask (##)####-#### (13 characters); the dash follows the sixth digit, so positioning jumps
     * from 7 to 9 there.
     */
    public void criarTelafoneFixo(){
        tipo = "telefoneFixo";
        maxNumberLength = 10;

        positioning = new int[maxNumberLength + 1];
        positioning[0] = 1;
        positioning[1] = 2;
        positioning[2] = 4;
        positioning[3] = 5;
        positioning[4] = 6;
        positioning[5] = 7;
        positioning[6] = 9;
        positioning[7] = 10;
        positioning[8] = 11;
        positioning[9] = 12;
        positioning[10] = 13;

        setKeyListener(keylistenerNumber);

    }

    /**
     * Mask ##/##/#### (10 characters); validarData later requires this text to be a real day,
     * month and year.
     */
    public void criarData(){
        tipo = "data";
        maxNumberLength = 8;

        positioning = new int[maxNumberLength + 1];
        positioning[0] = 0;
        positioning[1] = 1;
        positioning[2] = 3;
        positioning[3] = 4;
        positioning[4] = 6;
        positioning[5] = 7;
        positioning[6] = 8;
        positioning[7] = 9;
        positioning[8] = 10;

        setKeyListener(keylistenerNumber);

    }

    /**
     * Returns just the digits: a half-filled mask gives fewer than maxNumberLength digits, and an
     * empty field gives an empty string.
     */
    public String getCleanText(){
        String text = this.getText().toString();
        text = text.replaceAll("[^0-9]*", "");
        return text;
    }

    private void initialize(){
        // Leaving a non-empty field runs the check for the current mask.
        setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && Generico.this.getText().toString().length() > 0){
                    validar();
                }

            }
        });


        addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // current is the text to format and posicao a cursor to keep; when posicao stays
                // null, the cursor is placed from positioning after the typed digits.
                String current = null;
                Integer posicao = null;

                // A cursor inside the text after an insertion means a digit was typed in the middle.
                // The cursor then sits after the new digit, so removing the character at it
                // overwrites the old digit and keeps the digit count.
                // A deletion only closes its own gap: no digit after the cursor is removed and the
                // cursor stays where it is.
                if(!inseriu && getSelectionStart() < getText().length()){
                    posicao = getSelectionStart();
                    current = s.toString();
                }else if(getSelectionStart() < getText().length() && getText().length() > 0){
                    int start = getSelectionStart();
                    if(verificarCasaSperador(s)){
                        start = start + 1;
                    }
                    if(verificarCasaNumero(s, start)){
                        posicao = start;
                        StringBuilder string = new StringBuilder(Generico.this.getText().toString());
                        if(!insetText){
                            string.deleteCharAt(start);
                        }
                        current = string.toString();
                    }else{
                        current = s.toString();
                    }
                }else{
                    current = s.toString();
                }

                if (isUpdating) {
                    isUpdating = false;
                    return;
                }

                if(Generico.this.getText().length() > 0){
                    String clean = current.replaceAll("[^0-9]*", "");
                    // Extra digits are cut from the end, so typing at the end of a full mask is
                    // discarded.
                    if (clean.length() > maxNumberLength) {
                        clean = clean.substring(0, maxNumberLength);
                    }
                    // Count of real digits, taken before padding; it indexes positioning, which
                    // has maxNumberLength + 1 entries for 0 through the maximum.
                    int editingPos = clean.length();
                    // Padding to full width lets every substring below use fixed offsets, e.g. CPF
                    // "123" becomes "123________" and is shown as "123.___.___-__".
                    clean = padNumber(clean, maxNumberLength);

                    String ddd = "";
                    String bloco1 = "";
                    String bloco2 = "";
                    String bloco3 = "";
                    String formatado = "";


                    if(tipo.equals("cpf")){
                        bloco1 = clean.substring(0, 3);
                        bloco2 = clean.substring(3, 6);
                        bloco3 = clean.substring(6, 9);
                        ddd = clean.substring(9, clean.length());
                        formatado = bloco1 + "." + bloco2 + "." + bloco3 + "-" + ddd;
                    }else if(tipo.equals("celular")){
                        ddd = clean.substring(0, 2);
                        bloco1 = clean.substring(2, 7);
                        bloco2 = clean.substring(7, clean.length());
                        formatado = "("+ddd+")" + bloco1 + "-" + bloco2;
                    }else if(tipo.equals("telefoneFixo")){
                        ddd = clean.substring(0, 2);
                        bloco1 = clean.substring(2, 6);
                        bloco2 = clean.substring(6, clean.length());
                        formatado = "("+ddd+")" + bloco1 + "-" + bloco2;
                    }else if(tipo.equals("data")){
                        bloco1 = clean.substring(0, 2);
                        bloco2 = clean.substring(2, 4);
                        bloco3 = clean.substring(4, clean.length());
                        formatado = bloco1 + "/" + bloco2 + "/" + bloco3;
                    }

                    // Set before setText so the nested watcher call returns at once; setSelection
                    // then runs on the new text.
                    isUpdating = true;
                    if(!tipo.equals("")){
                        setText(formatado);
                        if(posicao != null){
                            setSelection(posicao);
                        }else{
                            setSelection(positioning[editingPos]);
                        }
                    }
                }
                // A mask holding only placeholders means no digits remain, so the field is
                // emptied; this setText is not flagged, and its watcher pass sees empty text and
                // formats nothing.
                if(getText().toString().equals("___.___.___-__") && tipo.equals("cpf")){
                    setText("");
                }else if(getText().toString().equals("(__)_____-____") && tipo.equals("celular")){
                    setText("");
                }else if(getText().toString().equals("(__)____-____") && tipo.equals("telefoneFixo")){
                    setText("");
                }else if(getText().toString().equals("__/__/____") && tipo.equals("data")){
                    setText("");
                }
                 // Resetting here limits insert mode to a single edit.
                 insetText = false;



            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records whether the edit added characters; afterTextChanged reads it to tell
                // typing from deletion.
                inseriu = count > before;
            }

        });
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Runs before the delete is applied, since returning false lets normal handling go
                // on. If the character before the cursor is a separator, the cursor moves left so
                // the delete removes the digit before it. It needs select > 1, so nothing moves at
                // the first two positions.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    int select = getSelectionStart();
                    Pattern mPattern = null;
                    if (select > 1) {

                        if(tipo.equals("cpf")) {
                            mPattern = Pattern.compile("^[.-]");
                            Matcher matcher = mPattern.matcher(getText().toString().substring(select-1, select));
                            if(matcher.find()){
                                setSelection(select-1);
                            }
                        }else if(tipo.equals("celular")) {
                            mPattern = Pattern.compile("^[()-]");
                            Matcher matcher = mPattern.matcher(getText().toString().substring(select-1, select));
                            if(matcher.find()){
                                setSelection(select-1);
                            }
                        }else if(tipo.equals("telefoneFixo")) {
                            mPattern = Pattern.compile("^[()-]");
                            Matcher matcher = mPattern.matcher(getText().toString().substring(select-1, select));
                            if(matcher.find()){
                                setSelection(select-1);
                            }
                        }else if(tipo.equals("data")) {
                            mPattern = Pattern.compile("^[/]");
                            Matcher matcher = mPattern.matcher(getText().toString().substring(select-1, select));
                            if(matcher.find()){
                                setSelection(select-1);
                            }
                        }

                    }
                }
                return false;
            }
        });
    }

    /**
     * Appends one underscore per missing digit; a string already at or past width comes back
     * unchanged.
     */
    protected String padNumber(String clean, int width) {
        String xs = new String(clean);
        for (int i = 0; i < width - clean.length(); i++) {
            xs += "_";
        }
        return xs;
    }

    /**
     * True when the character at index selecionado is a digit; the index must lie inside the text.
     */
    public boolean verificarCasaNumero(Editable s, int selecionado){
        Pattern mPattern = Pattern.compile("^[0-9]");
        Matcher matcher = mPattern.matcher(s.toString().substring(selecionado, selecionado + 1));
        return matcher.find();
    }

    /**
     * Looks at the character at the cursor, not the one before it, for any separator used by the
     * four masks.
     */
    public boolean verificarCasaSperador(Editable s){
        Pattern mPattern = Pattern.compile("^[()./-]");
        Matcher matcher = mPattern.matcher(s.toString().substring(getSelectionStart(), getSelectionStart()+1));
        return matcher.find();
    }

    /**
     * Left-pads Campo with zeros to Quantidade digits, e.g. StrZero(7, 3) gives "007".
     */
    public static String StrZero(int Campo, int Quantidade) {

        return String.format("%0" + Quantidade + "d", Campo);

    }

    /**
     * Only the CPF and date masks are checked; the phone masks and an unset tipo return true. For
     * a CPF the dots and dash are removed, so any leftover underscore makes validarCPF fail.
     */
    public boolean validar(){
        boolean retorno = true;

        if(tipo.equals("cpf")){
            retorno = validarCPF(this.getText().toString().replace(".", "").replace("-",""));
        }else if(tipo.equals("data")){
            retorno = validarData();
        }

        return retorno;
    }

    public boolean  validarData() {

        boolean ValidaData = false;

        try {

            SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy");
            // Strict parsing throws on dates that do not exist, such as 31/02/2020, and the catch
            // turns that into false.
            SDF.setLenient(false);
            String data = this.getText().toString().trim();
            // Only a date that reads back unchanged is whole: "12/05/20__" parses as the year 20.
            ValidaData = SDF.format(SDF.parse(data)).equals(data);

        } catch (Exception e){
            ValidaData = false;
        }

        return ValidaData;

    }

    /**
     * Expects exactly 11 digits with no separators, and null or anything else is false.
     * Both check digits come from the first nine digits, and the second is computed over ten
     * digits that include the first.
     */
    public static boolean validarCPF(String cpf) {
        if (cpf == null || !cpf.matches("[0-9]{11}")) {
            return false;
        }

        // Example: for 111444777 the weighted sum is 162, and 162 % 11 = 8, so the digit is 3.
        // Then 1114447773 sums to 204, remainder 6, digit 5, so only 11144477735 passes.
        Integer digito1 = calcularDigito(cpf.substring(0,9), pesoCPF);
        Integer digito2 = calcularDigito(cpf.substring(0,9) + digito1, pesoCPF);
        return cpf.equals(cpf.substring(0,9) + digito1.toString() + digito2.toString());

    }

    // CPF check digit: weighted sum modulo 11
    public static int calcularDigito(String str, int[] peso) {
        int soma = 0;
        for (int indice=str.length()-1, digito; indice >= 0; indice-- ) {
            digito = Integer.parseInt(str.substring(indice,indice+1));
            // Weights line up with the end of peso, so a 9-digit string uses 10 down to 2 and a
            // 10-digit string uses 11 down to 2.
            soma += digito*peso[peso.length-str.length()+indice];
        }

        soma = 11 - soma % 11;
        // Remainders 0 and 1 give 11 and 10, which both become 0.
        return soma > 9 ? 0 : soma;
    }

    /**
     * Limits input to the ten digits and asks for a numeric keyboard without suggestions.
     */
    private class KeylistenerNumber extends NumberKeyListener {
        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        @Override
        protected char[] getAcceptedChars() {
            return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
        }
    }
}
