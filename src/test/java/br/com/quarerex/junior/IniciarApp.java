/*
 * Starts the app through App.iniciar, prints the title of the newest dialog and the activation
 * message, then draws the activity window and that dialog into one bitmap and saves it as a PNG.
 * The dialog is drawn second, over the activity, so it lands on top as it does on a device.
 */
package br.com.quarerex.junior;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric (README: mvn -B test -Dtest=IniciarApp): prints the window on
 * top and writes a picture of the screen to target/tela.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Principal p = App.iniciar();
        Dialog topoJanela = ShadowDialog.getLatestDialog();
        System.out.println("JANELA: " + ((TextView) topoJanela.findViewById(janela.modal.R.id.titulo)).getText());
        System.out.println("MENSAGEM: " + p.ativarAparelho.info.getText());
        View tela = p.getWindow().getDecorView();
        View topo = topoJanela.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imagem);
        tela.draw(canvas);
        // Centres the dialog on the screen: with a 1080-wide window and a 900-wide dialog the
        // canvas shifts (1080 - 900) / 2 = 90 pixels right, and the height is halved the same way.
        canvas.translate((tela.getWidth() - topo.getWidth()) / 2f, (tela.getHeight() - topo.getHeight()) / 2f);
        topo.draw(canvas);
        FileOutputStream arquivo = new FileOutputStream("target/tela.png");
        imagem.compress(Bitmap.CompressFormat.PNG, 100, arquivo);
        arquivo.close();
    }
}
