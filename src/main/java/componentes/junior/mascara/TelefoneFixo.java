/*
 * Masked EditText for a ten-digit fixed phone number shown as (##)####-####, set up at
 * construction with no mode to choose. The text watcher reduces each edit to digits, cuts them to
 * ten, pads with underscores and rebuilds the mask, guarding its own setText with isUpdating. A
 * digit typed before the end always replaces the digit after it. The delete-key listener moves the
 * cursor back over a separator before the delete runs.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelefoneFixo extends EditText {


    public Context context;

    /**
     * Digits in (##)####-####; the watcher pads and cuts to this width.
     */
    private static final int maxNumberLength = 10;
    // cursor position in the formatted text for each count of typed digits
    private int[] positioning = {1, 2, 4, 5, 6, 7, 9, 10, 11, 12, 13,};
    /**
     * Skips the watcher call that its own setText causes.
     */
    private boolean isUpdating;
    // True when the last edit added characters; only then is a digit overwritten.
    private boolean inseriu;

    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

    public TelefoneFixo(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public TelefoneFixo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public TelefoneFixo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    public String getCleanText(){
        String text = this.getText().toString();
        text = text.replaceAll("[^0-9]*", "");
        return text;
    }

    private void initialize(){
        // Set here because there is no mode to choose; it limits keys to digits.
        setKeyListener(keylistenerNumber);
        setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && TelefoneFixo.this.getText().toString().length() > 0){


                }

            }
        });
        addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                String current = null;
                Integer posicao = null;

                // Typing inside the text overwrites the digit after the cursor. There is no insert
                // mode in this class.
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
                        StringBuilder string = new StringBuilder(TelefoneFixo.this.getText().toString());
                        string.deleteCharAt(start);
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

                if(TelefoneFixo.this.getText().length() > 0){
                    String clean = current.replaceAll("[^0-9]*", "");
                    // Digits past ten are dropped from the end.
                    if (clean.length() > maxNumberLength) {
                        clean = clean.substring(0, maxNumberLength);
                    }
                    // Digit count before padding, used to index positioning, e.g. 6 digits give
                    // position 9, just past "(11)2222-".
                    int editingPos = clean.length();
                    // Padding to ten lets the substrings below use fixed offsets.
                    clean = padNumber(clean, maxNumberLength);
                    String ddd = clean.substring(0, 2);
                    String bloco1 = clean.substring(2, 6);
                    String bloco2 = clean.substring(6, clean.length());

                    String formatado = "("+ddd+")" + bloco1 + "-" + bloco2;
                    // Set before setText so the nested watcher call returns at once.
                    isUpdating = true;
                    setText(formatado);
                    if(posicao != null){
                        setSelection(posicao);
                    }else{
                        setSelection(positioning[editingPos]);
                    }
                }
                // Only placeholders left means every digit was removed, so the field is cleared.
                if(getText().toString().equals("(__)____-____")){
                    setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records whether the edit added characters, which afterTextChanged uses to tell
                // typing from deletion.
                inseriu = count > before;
            }

        });
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Returning false lets the delete proceed after the cursor steps left over "(",
                // ")" or "-", so the digit before the separator is removed; nothing moves at the
                // first two positions.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    int select = getSelectionStart();
                    if (select > 1) {
                        Pattern mPattern = Pattern.compile("^[()-]");
                        Matcher matcher = mPattern.matcher(getText().toString().substring(select-1, select));
                        if(matcher.find()){
                            setSelection(select-1);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Appends one underscore per missing digit; input at or past width comes back unchanged.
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
     * Checks the character at the cursor for a phone separator.
     */
    public boolean verificarCasaSperador(Editable s){
        Pattern mPattern = Pattern.compile("^[()-]");
        Matcher matcher = mPattern.matcher(s.toString().substring(getSelectionStart(), getSelectionStart()+1));
        return matcher.find();
    }

    /**
     * Left-pads Campo with zeros to Quantidade digits, e.g. StrZero(42, 4) gives "0042".
     */
    public static String StrZero(int Campo, int Quantidade) {

        return String.format("%0" + Quantidade + "d", Campo);

    }


    /**
     * Accepts only the ten digits and asks for a numeric keyboard without suggestions.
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
