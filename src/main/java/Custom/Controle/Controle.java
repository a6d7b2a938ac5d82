/*
 * Keeps one static map, shared across the process, from string keys to TelaModal screens, so code
 * can register a screen under a key and fetch it later.
 */
package Custom.Controle;

import janela.modal.TelaModal;

import java.util.HashMap;

public class Controle {

    public static HashMap<String, TelaModal> conjutoModal = new HashMap<>();
    public static HashMap getControle(){
        return conjutoModal;
    }
    /**
     * Returns null when no screen was stored under chave.
     */
    public static TelaModal getTela(String chave){
        return conjutoModal.get(chave);
    }
    public static void setTela(String chave, TelaModal tela){ conjutoModal.put(chave, tela); }
}
