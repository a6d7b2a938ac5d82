package utilitarios;

import android.graphics.PorterDuff;
import android.widget.ImageView;

public class FuncoesImagens {
    /**
     * Tints the icon with cor while keeping the image's transparency.
     */
    public static void setColor(ImageView img, int cor) {
        img.setColorFilter(cor, PorterDuff.Mode.SRC_ATOP);
    }
}
