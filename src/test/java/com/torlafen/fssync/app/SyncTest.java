/*
 * Presses the sync button on MainActivity and checks the login path. An accepted code saves its
 * configuration, checks for a newer version and starts the download service. A refused code shows
 * the server's sentence, and the first press removes any .jpg that has a .png twin. The first test
 * also replaces the AsyncTask executor to record where tasks are started from.
 */
package com.torlafen.fssync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncTest extends AppTestBase {

    @Test
    public void loginSavesConfigurationAndStartsDownload() throws Exception {
        List<Boolean> naTelaPrincipal = new ArrayList<>();
        // Each task runs on a new thread. The list records whether each hand-off came from the
        // main looper's thread, and three false entries are expected.
        ShadowPausedAsyncTask.overrideExecutor(tarefa -> {
            naTelaPrincipal.add(Looper.getMainLooper().isCurrentThread());
            new Thread(tarefa).start();
        });
        prefs().edit().putString("cod_rca", "102").commit();
        abrir().findViewById(R.id.inicio_btEntrar).performClick();

        assertEquals("com.torlafen.fssync.app.action.BAZ", servico(DownloadIntentService.class).getAction());
        assertEquals("300", prefs().getString("tamanho_maximo", null));
        assertTrue(servidor.recebidos().contains(
                "Android_UltimaVersao usuario=WEB_SERVICE_USER&senha=WEB_SERVICE_PASSWORD&versao=37&codigoAplicacao=9"));
        dialogo("DPC FastSeller Image Sync");
        assertEquals(Arrays.asList(false, false, false), naTelaPrincipal);
    }

    @Test
    public void refusedLoginShowsServerText() throws Exception {
        // Code 999 is refused by the server, and its sentence must be shown unchanged.
        prefs().edit().putString("cod_rca", "999").commit();
        MainActivity tela = abrir();
        tela.findViewById(R.id.inicio_btEntrar).performClick();

        assertEquals("Representante 999 não cadastrado. Procure o suporte.",
                shadowOf(dialogo("DPC Image Sync")).getMessage().toString());
        esperar(() -> tela.findViewById(R.id.inicio_btEntrar).isEnabled());
        assertEquals("Sincronizar", ((TextView) tela.findViewById(R.id.inicio_btEntrar)).getText().toString());
    }

    @Test
    public void firstSyncRemovesJpgWithPngTwinOnlyOnce() throws Exception {
        File img = new File(Environment.getExternalStorageDirectory(), "FastSeller/img");
        img.mkdirs();
        for (String nome : new String[] {"100.jpg", "100.png", "200.jpg"}) {
            new File(img, nome).createNewFile();
        }
        // A refused login is enough here: the cleanup runs when the button is pressed even though
        // login then fails.
        prefs().edit().putString("cod_rca", "999").commit();
        MainActivity tela = abrir();
        tela.findViewById(R.id.inicio_btEntrar).performClick();

        assertFalse(new File(img, "100.jpg").exists());
        assertTrue(new File(img, "100.png").exists() && new File(img, "200.jpg").exists());

        // The second press must not repeat the cleanup, so this new jpg/png pair survives.
        new File(img, "300.jpg").createNewFile();
        new File(img, "300.png").createNewFile();
        tela.findViewById(R.id.inicio_btEntrar).performClick();
        assertTrue(new File(img, "300.jpg").exists());
    }
}
