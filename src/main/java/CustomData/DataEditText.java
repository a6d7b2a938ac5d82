package CustomData;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.SimpleDateFormat;

/**
 * Date field shown as dd/MM/yyyy. Any text set or typed is reduced to its first 8 digits and
 * laid into that mask, with spaces for the missing ones, so an empty field reads "  /  /    ".
 */
public class DataEditText extends EditText {

    public DataEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String digitos = s.toString().replaceAll("[^0-9]", "");
                if (digitos.length() > 8) {
                    digitos = digitos.substring(0, 8);
                }
                StringBuilder texto = new StringBuilder((digitos + "        ").substring(0, 8));
                texto.insert(4, '/').insert(2, '/');
                // setText calls this again, and the second pass finds the text already masked
                if (!texto.toString().equals(s.toString())) {
                    setText(texto);
                    setSelection(digitos.length() + (digitos.length() > 4 ? 2 : digitos.length() > 2 ? 1 : 0));
                }
            }
        });
        setText(getText());
    }

    /**
     * The date as "yyyy-MM-dd", or null when it is incomplete or not a real date.
     */
    public String getData() {
        try {
            if (getText().toString().contains(" ")) {
                return null;
            }
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
            formato.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd").format(formato.parse(getText().toString()));
        } catch (Exception e) {
            return null;
        }
    }
}
