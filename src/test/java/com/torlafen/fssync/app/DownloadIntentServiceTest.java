/*
 * Tests the image sync service. DownloadIntentService asks the web service which product image
 * volumes to fetch, downloads each zip, extracts it into FastSeller/img on external storage,
 * deletes the zip, and records the last product and its date in preferencias_ultimoproduto. It
 * reports its outcome through the static fields MsgRet, Executando and jaexecutado, which
 * AppTestBase clears before each test. The default preferences give cod_rca for the user and
 * sincronizar_3gcheckbox to allow syncing over mobile data. Tests either start it with the same
 * intent MainActivity uses or call its private members by reflection.
 */
package com.torlafen.fssync.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

public class DownloadIntentServiceTest extends AppTestBase {

    private final File img = new File(Environment.getExternalStorageDirectory(), "FastSeller/img");

    /** Runs the service with the intent that MainActivity's sync starts. */
    private void executar() throws Exception {
        // startActionDownload only queues the intent in the shadow app. servico picks it up, and
        // onHandleIntent runs it on the test thread.
        DownloadIntentService.startActionDownload(app, "8576.zip", MainActivity.local);
        Intent pedido = servico(DownloadIntentService.class);
        Robolectric.buildService(DownloadIntentService.class, pedido).create().get().onHandleIntent(pedido);
    }

    /**
     * True once any fsSync_baixar request, the call asking for volumes, has reached the server.
     */
    private boolean pediuVolumes() {
        return servidor.recebidos().stream().anyMatch(r -> r.startsWith("fsSync_baixar"));
    }

    @Test
    public void downloadsVolumesIntoImgAndStoresLastProduct() throws Exception {
        prefs().edit().putString("cod_rca", "101").putBoolean("sincronizar_3gcheckbox", true).commit();
        executar();

        for (String codigo : new String[] {"8576", "1203", "4410"}) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/imagens/" + codigo + ".png")),
                    Files.readAllBytes(new File(img, codigo + "_A.png").toPath()));
            // The zip is deleted once it has been extracted.
            assertFalse(new File(img, codigo + ".zip").exists());
        }
        SharedPreferences ultimo = app.getSharedPreferences("preferencias_ultimoproduto", 0);
        // 4410 is the last of the three codes, and the stored date is the one the server listed
        // for it.
        assertEquals(4410, ultimo.getInt("ultima_imagem", 0));
        assertEquals("2024-03-01T12:00:00", ultimo.getString("ultima_data", null));
        // The first request sends dt_envio=null because no last date had been stored yet.
        assertTrue(servidor.recebidos().contains("fsSync_baixar cod_rca=101&imei=a1b2c3d4e5f60718&dt_envio=null"));
        // The final request reports the date and code of the last product handled.
        assertTrue(servidor.recebidos().get(servidor.recebidos().size() - 1).endsWith("data_envio=2024-03-01T12:00:00&cod_produto=4410"));
        // jaexecutado ends at 3 after the three volumes.
        assertEquals(3, DownloadIntentService.jaexecutado);
        assertEquals("Download Concluido", DownloadIntentService.MsgRet);
    }

    @Test
    public void mobileNetworkWithout3gNotifiesAndDownloadsNothing() throws Exception {
        prefs().edit().putString("cod_rca", "101").commit();
        // sincronizar_3gcheckbox is left unset, so mobile data is not allowed.
        executar();

        String aviso = "Suas configurações não permitem sincronizar via rede celular, entre em contato com a Acme";
        // The warning shows in the notification with id R.string.app_name and is also left in
        // MsgRet.
        assertEquals(aviso, shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(R.string.app_name)).getContentText());
        assertEquals(aviso, DownloadIntentService.MsgRet);
        assertFalse(pediuVolumes());
    }

    @Test
    public void withoutNetworkTheRunEnds() throws Exception {
        prefs().edit().putString("cod_rca", "101").putBoolean("sincronizar_3gcheckbox", true).commit();
        // A null active network means there is no connection at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        executar();

        // The run ends with Executando reset and no volume requested.
        assertFalse(DownloadIntentService.Executando);
        assertFalse(pediuVolumes());
    }

    @Test
    public void volumeThatFailsToExtractIsNotStoredAsLastProduct() throws Exception {
        File zip = Files.createTempFile("1203", ".zip").toFile();
        // Only the unique name is kept. The file is deleted so that zip4j creates the archive
        // fresh rather than reading an empty file.
        zip.delete();
        File imagem = Files.createTempDirectory("img").resolve("1203.png").toFile();
        Files.copy(Paths.get("stubs/data/imagens/1203.png"), imagem.toPath());
        ZipParameters parametros = new ZipParameters();
        parametros.setEncryptFiles(true);
        parametros.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        // The volume is encrypted with a password that the service does not derive, so extraction
        // must fail.
        parametros.setPassword("outra");
        new ZipFile(zip).addFile(imagem, parametros);
        DownloadIntentService servico = Robolectric.buildService(DownloadIntentService.class).create().get();
        Field dtEnvio = DownloadIntentService.class.getDeclaredField("dt_envio");
        dtEnvio.setAccessible(true);
        // A date is set so that the failed extraction is the only thing left to keep the last
        // product unset.
        dtEnvio.set(servico, "2024-02-05T12:00:00");
        Method descompactar = DownloadIntentService.class.getDeclaredMethod("Descompactar", String.class);
        descompactar.setAccessible(true);

        // Descompactar returns false and ultima_imagem keeps its default of 0.
        assertFalse((Boolean) descompactar.invoke(servico, zip.getPath()));
        assertEquals(0, app.getSharedPreferences("preferencias_ultimoproduto", 0).getInt("ultima_imagem", 0));
    }

    @Test
    public void volumeMissingOnImageServerIsReported() throws Exception {
        Path dados = Files.createTempDirectory("dados");
        Files.copy(Paths.get("stubs/data/representantes.txt"), dados.resolve("representantes.txt"));
        // A product list with a single entry, in the form date;code;file, for code 9999, which has
        // no image among the stubs.
        Files.write(dados.resolve("produtos.txt"), Collections.singletonList("2024-04-01T12:00:00;9999;9999.png"));
        // The server is reset to serve only this folder for the rest of the test.
        servidor.reset(dados);
        prefs().edit().putString("cod_rca", "101").putBoolean("sincronizar_3gcheckbox", true).commit();
        executar();

        // The report arrives asynchronously, so the test waits for it; it names the zip 9999.zip.
        esperar(() -> servidor.recebidos().contains("InformaImagemComErro imei=a1b2c3d4e5f60718"
                + "&usuario=WEB_SERVICE_USER&senha=WEB_SERVICE_PASSWORD&cod_produto=9999.zip"));
        assertFalse(new File(img, "9999_A.png").exists());
    }

    @Test
    public void cancelInProgressDialogStopsTheDownload() throws Exception {
        prefs().edit().putString("cod_rca", "101").putBoolean("sincronizar_3gcheckbox", true).commit();
        MainActivity tela = abrir();
        downloadRodando(true);
        // With the service listed as running, the main button leads to the "Listando arquivos para
        // baixar" dialog, whose positive button is pressed to stop the download.
        tela.findViewById(R.id.inicio_btEntrar).performClick();
        Intent pedido = servico(DownloadIntentService.class);
        dialogo("Listando arquivos para baixar").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The service is run only after the cancel, so it must see the stop request.
        Robolectric.buildService(DownloadIntentService.class, pedido).create().get().onHandleIntent(pedido);

        // MsgRet reports the stop by the user, and no image was extracted.
        assertEquals("Parado pelo usuario", DownloadIntentService.MsgRet);
        assertFalse(new File(img, "8576_A.png").exists());
    }
}
