package utilitarios;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input filter that allows an optional leading "-", digits, "." as thousands separator and one "," followed by at most
 * casasDecimais digits. Formatted text set by code, such as "1.234,56" or "10,000", passes.
 */
public class FiltroDecimal {
    public InputFilter filter;

    public FiltroDecimal(EditText campo, int casasDecimais) {
        final String padrao = "-?[0-9.]*(,[0-9]{0," + casasDecimais + "})?";
        filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String novo = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                // null keeps the change, "" refuses it
                return novo.matches(padrao) ? null : "";
            }
        };
    }
}
