package jsonCustom;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Indexed JSON records read by field name; a missing index or field throws JSONException.
 */
public class Regs {
    private JSONArray regs = new JSONArray();

    public String getCampo(String campo, int indice) throws JSONException {
        return regs.getJSONObject(indice).getString(campo);
    }
}
