/*
 * Keeps an editable field in the fixed mask ___.___.___-__ for up to 11 digits, with underscores
 * marking empty slots. Input is limited to digits by a NumberKeyListener; after each change the
 * TextWatcher strips the text to its digits, lays them back into the mask and places the cursor,
 * and an OnKeyListener moves the cursor back over a dot or dash before a backspace is applied. The
 * watcher depends on inseriu, set in onTextChanged for the same edit, and on isUpdating to tell
 * its own setText apart from user edits.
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

public class Cpf extends EditText {

    public Context context;

    public Cpf(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public Cpf(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public Cpf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    public String getCleanText() {
        String s = getText().toString();
        s = s.replaceAll("[^0-9]*", "");
        return s;
    }

    private void initialize() {

        setKeyListener(keylistenerNumber);
        setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && getText().toString().length() > 0) {

                }
            }

        });

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A one-for-one replacement has count equal to before and so counts as no
                // insertion.
                inseriu = count > before;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                String current;
                Integer posicao = null;

                // When typing in the middle of the mask, drop the digit that sits after the cursor
                // so the new digit overwrites it instead of shifting the rest.
                // A deletion only closes its own gap: no digit after the cursor is removed and the
                // cursor stays where it is.
                if (!inseriu && getSelectionStart() < getText().length()) {
                    // Backspace at cursor 6 of "123.456.789-01" leaves "123.46.789-01" with the
                    // cursor at 5; the digits shift left to "123.467.890-1_" and the cursor stays
                    // at 5.
                    posicao = getSelectionStart();
                    current = s.toString();
                } else if (getSelectionStart() < getText().length() && getText().length() > 0) {
                    int start = getSelectionStart();
                    // Typing 0 at index 3 of "123.456.789-01" leaves the cursor on the dot at 4,
                    // so the 4 at 5 is overwritten, giving "123.056.789-01" with the cursor at 5.
                    if(verificarCasaSperador(s)){
                        start =  start+1;
                    }

                    // An underscore after the cursor is not removed; the cursor then follows the
                    // digit count.
                    if(verificarCasaNumero(s,start)){
                        posicao = start;
                        StringBuilder sb = new StringBuilder(getText().toString());
                        sb.deleteCharAt(start);
                        current = sb.toString();
                    }else{
                        current = s.toString();
                    }
                }else{
                    current = s.toString();
                }

                // Ignore the change triggered by our own setText call
                if (isUpdating) {
                    isUpdating = false;
                } else {
                    if (getText().length() > 0) {

                        // Only digits are kept, so old separators and placeholders drop out; any
                        // beyond 11 are cut off.
                        String clean = current.replaceAll("[^0-9]*", "");

                        if (clean.length() > 11) {
                            clean = clean.substring(0, 11);
                        }

                        int editingPos = clean.length();

                        clean = padNumber(clean, 11);

                        // Padding makes clean exactly 11 characters, split 3, 3, 3 and 2, so
                        // formatado is always 14 long.
                        String bloco1 = clean.substring(0, 3);
                        String bloco2 = clean.substring(3, 6);
                        String bloco3 = clean.substring(6, 9);
                        String verificador = clean.substring(9, clean.length());
                        String formatado = bloco1 + ".";
                        formatado += bloco2 + ".";
                        formatado += bloco3 + "-";
                        formatado += verificador;

                        isUpdating = true;
                        setText(formatado);

                        if(posicao!=null){
                            setSelection(posicao);
                        } else {
                            // Digits "1234" give "123.4__.___-__" and positioning[4] is 5, the
                            // index after the 4; positioning[11] is 14, the end of the full mask.
                            setSelection(positioning[editingPos]);
                        }

                    }
                    // A mask with no digits left is cleared to an empty field.
                    if (getText().toString().equals("___.___.___-__")) {
                        setText("");
                    }

                }
            }
        });

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    // Step the cursor back over a mask separator before deleting
                    int posicao = getSelectionStart();
                    if (posicao > 1) {

                        // Inside the class the dash is last, so it is literal: only a dot or dash
                        // matches.
                        Pattern mPattern = Pattern.compile("^[.-]");
                        Matcher matcher = mPattern.matcher(getText().toString().substring((posicao - 1), posicao));
                        if (matcher.find()) {
                            setSelection(posicao - 1);
                        }

                    }
                }
                // The key is not consumed, so the deletion still happens: backspace at cursor 4 of
                // "123.456.789-01" steps onto the dot and removes the 3.
                return false;
            }
        });
    }

    protected String padNumber(String num, int proposedLength) {
        String original = new String(num);

        for (int a = 0; a < (proposedLength - num.length()); a++) {
            original = original + "_";
        }

        return original;
    }

    /**
     * posicao must be below the text length, or substring throws.
     */
    public boolean verificarCasaNumero(Editable s, int posicao){
        Pattern mPattern = Pattern.compile("^[0-9]");
        Matcher matcher = mPattern.matcher(s.toString().substring(posicao,(posicao+1)));

        return matcher.find();
    }

    /**
     * Reads the character under the cursor, so the cursor must be before the end of the text; the
     * watcher checks this before calling.
     */
    public boolean verificarCasaSperador(Editable s){
        Pattern mPattern = Pattern.compile("^[.-]");
        Matcher matcher = mPattern.matcher(s.toString().substring(getSelectionStart(), (getSelectionStart() + 1)));

        return matcher.find();
    }

    /**
     * A campo with more digits than tam is printed in full, e.g. StrZero(1234, 2) gives "1234".
     */
    public static String StrZero (int campo, int tam) {
        return String.format("%0"+tam+"d",campo);
    }

    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();
    // Cursor position in the masked text for each count of typed digits
    private int[] positioning = {0, 1, 2, 4, 5, 6, 8, 9, 10, 12 ,13, 14};
    private boolean isUpdating;
    // True when the last edit added characters; only then is a digit overwritten.
    private boolean inseriu;

    /**
     * Lists the ten digits as the only accepted characters and reports a number input type without
     * suggestions.
     */
    private class KeylistenerNumber extends NumberKeyListener {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        @Override
        protected char[] getAcceptedChars() {
            char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8','9'};
            return numberChars;
        }
    }
}
