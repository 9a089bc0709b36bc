package com.torlafen.fssync.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.torlafen.fssync.app.servicos.infVersao;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AtualizacaoTest extends AppTestBase {

    @Test
    public void pegaNovaVersaoGivesServersNewerVersion() throws Exception {
        // The method is private, so it is fetched and made accessible by reflection.
        Method pegaNovaVersao = MainActivity.class.getDeclaredMethod("PegaNovaVersao");
        pegaNovaVersao.setAccessible(true);
        infVersao versao = (infVersao) pegaNovaVersao.invoke(abrir());

        assertEquals("38", versao.numeroVersao);
        assertEquals("fssync-38.apk", versao.Apk);
        assertEquals("http://ws.example:4001/apk/fssync-38.apk", versao.linkDeDownload);
    }

    @Test
    public void openingSavesNewerApkAndOpensInstaller() throws Exception {
        prefs().edit().putString("cod_rca", "101").commit();
        abrir();
        dialogo("Nova Atualização disponível!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pedido = servico(MyIntentServiceAtualizacao.class);
        // startCommand hands the intent to the IntentService, whose worker thread does the
        // download, so the test waits for the installer activity to start.
        Robolectric.buildService(MyIntentServiceAtualizacao.class, pedido).create().startCommand(0, 1);

        Intent[] instalador = new Intent[1];
        esperar(() -> (instalador[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, instalador[0].getAction());
        assertEquals("application/vnd.android.package-archive", instalador[0].getType());
        // The read grant lets the installer open the content URI that the app owns.
        assertTrue((instalador[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The APK saved under Ison on external storage is exposed through the app's FileProvider
        // under the ison path.
        assertEquals("content://com.torlafen.fssync.app.fileprovider/ison/fssync-38.apk", instalador[0].getData().toString());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/apk/fssync-38.apk")),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Ison/fssync-38.apk").toPath()));
        // Once the installer is started, no update notification remains.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
