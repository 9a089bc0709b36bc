/*
 * Drives MainActivity under Robolectric and checks several things: what the screen shows and
 * stores on opening, the redirect to settings when no representative code is saved, menu
 * navigation, the "Aviso" resume prompt, the reporting of a stored last product, and the sync
 * progress dialog. Each test opens the screen with abrir(). It then reads views, dialogs, toasts,
 * started Intents, preferences or the requests recorded by servidor. Preferences such as cod_rca
 * and the last product are written before abrir(), because the screen reads them while opening.
 */
package com.torlafen.fssync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.torlafen.fssync.app.servicos.wbsUltimoProduto;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainActivityTest extends AppTestBase {

    /**
     * The device id the tests expect the app to use. It must appear in txvImei, be saved under
     * "imei", be passed to SettingsActivity and be sent in request bodies.
     */
    private static final String IMEI = "a1b2c3d4e5f60718";

    /**
     * A separate preferences file that holds the last downloaded product; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private SharedPreferences ultimoProduto() {
        return app.getSharedPreferences("preferencias_ultimoproduto", 0);
    }

    private String texto(MainActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithVersionDeviceChannelAndSavedPreferences() {
        // ACCESS_WIFI_STATE is denied so the permission request stays unanswered. The time check
        // then proves that opening does not block on the answer, with 8000 ms as the limit.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        long inicio = System.currentTimeMillis();
        MainActivity tela = abrir();
        assertTrue("the screen must not wait on the permission answer", System.currentTimeMillis() - inicio < 8000);

        assertEquals("1.7 (37)", texto(tela, R.id.txvVersao));
        assertEquals(IMEI, texto(tela, R.id.txvImei));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Ison-9"));
        assertTrue(Arrays.asList(shadowOf(tela).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_WIFI_STATE));
        assertEquals("http://ws.example:4001/android/android.asmx", prefs().getString("endereco_webservices", null));
        assertEquals(IMEI, prefs().getString("imei", null));
    }

    @Test
    public void withoutRepresentativeOpensSettings() {
        MainActivity tela = abrir();

        assertFalse(tela.findViewById(R.id.inicio_btEntrar).isEnabled());
        assertEquals("Configure o representante", ShadowToast.getTextOfLatestToast());
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals(IMEI, aberta.getStringExtra("imei"));
    }

    @Test
    public void menuItemsOpenSettingsAndScheduling() {
        // Saving cod_rca first stops the screen from opening settings on its own. Without it,
        // getNextStartedActivity would return that Intent ahead of the menu's Intent.
        prefs().edit().putString("cod_rca", "101").commit();
        MainActivity tela = abrir();
        RoboMenu menu = new RoboMenu(tela);
        tela.onCreateOptionsMenu(menu);
        tela.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        tela.onOptionsItemSelected(menu.findItem(R.id.action_agendamento));
        assertEquals(AgendamentoActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the screen, answers "Sim" to the resume prompt and waits until the button is back. */
    private void respondeSimAoAvisoEEspera() throws Exception {
        MainActivity tela = abrir();
        // The answer is handled asynchronously, so the button is polled until it is enabled again
        // rather than checked once.
        dialogo("Aviso").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> tela.findViewById(R.id.inicio_btEntrar).isEnabled());
    }

    @Test
    public void resumePromptYesStoresServersLastProduct() throws Exception {
        // Records a last product for this device before opening, as device id, date and product
        // code. Answering "Sim" must bring it back as ultima_imagem 1203 and ultima_data, with
        // baixarTudo set to false.
        new wbsUltimoProduto().salvaUltimoProduto(Arrays.asList(IMEI, "2024-02-05T12:00:00", "1203"));
        respondeSimAoAvisoEEspera();
        assertEquals(1203, ultimoProduto().getInt("ultima_imagem", 0));
        assertEquals("2024-02-05T12:00:00", ultimoProduto().getString("ultima_data", null));
        assertFalse(ultimoProduto().getBoolean("baixarTudo", true));
    }

    @Test
    public void resumePromptYesWithNadaOnServerStoresNothing() throws Exception {
        // Nothing was recorded for this device, so the lookup request is still sent but no date is
        // stored.
        respondeSimAoAvisoEEspera();
        assertTrue(servidor.recebidos().contains("fsSync_buscaUltimoDownloadProduto usuario=INFORMATIVO&senha=YOUR_PASSWORD&imei=" + IMEI));
        assertNull(ultimoProduto().getString("ultima_data", null));
    }

    @Test
    public void resumePromptYesEnablesButtonWhenLookupFails() throws Exception {
        // With an empty date the lookup counts as failed: the button must still come back and no
        // date is stored.
        new wbsUltimoProduto().salvaUltimoProduto(Arrays.asList(IMEI, "", "1203"));
        respondeSimAoAvisoEEspera();
        assertNull(ultimoProduto().getString("ultima_data", null));
    }

    @Test
    public void resumePromptNoEnablesButton() throws Exception {
        MainActivity tela = abrir();
        dialogo("Aviso").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(tela.getMainLooper()).idle();

        assertTrue(tela.findViewById(R.id.inicio_btEntrar).isEnabled());
        assertEquals("Sincronizar", texto(tela, R.id.inicio_btEntrar));
    }

    @Test
    public void storedLastProductIsReportedAtStart() throws Exception {
        // A product already stored locally must be reported on start, with the date as data_envio
        // and the image number as cod_produto. The request can arrive after abrir() returns, so
        // the check polls for it.
        ultimoProduto().edit().putInt("ultima_imagem", 4410).putString("ultima_data", "2024-03-01T12:00:00").commit();
        abrir();

        esperar(() -> servidor.recebidos().contains("fsSync_salvaDownloadUltimoProduto usuario=INFORMATIVO&senha=YOUR_PASSWORD"
                + "&imei=" + IMEI + "&data_envio=2024-03-01T12:00:00&cod_produto=4410"));
    }

    @Test
    public void informationOpensDialog() throws Exception {
        MainActivity tela = abrir();
        tela.findViewById(R.id.novo_informacoes).performClick();

        assertTrue(shadowOf(dialogo("Informações")).getMessage().toString().contains("período noturno"));
    }

    @Test
    public void progressDialogShowsFileThenMessageBox() throws Exception {
        prefs().edit().putString("cod_rca", "101").commit();
        MainActivity tela = abrir();
        // The dialog reads the download state from DownloadIntentService's static fields, so the
        // test sets them by hand. Total is the maximum and jaexecutado the progress, giving 1 of 3
        // here.
        downloadRodando(true);
        DownloadIntentService.Total = 3;
        DownloadIntentService.jaexecutado = 1;
        DownloadIntentService.fileBeingDownloaded = "1203.zip";
        tela.progressbar();

        ProgressDialog progresso = (ProgressDialog) dialogo("Sincronizar");
        assertTrue(shadowOf(progresso).getMessage().toString().startsWith("Baixando...\n1203.zip"));
        assertEquals(1, progresso.getProgress());
        assertEquals(3, progresso.getMax());

        DownloadIntentService.MsgRet = "Download Concluido";
        // When the download stops, MsgRet becomes the text of the final message box and the button
        // label goes back to "Sincronizar".
        downloadRodando(false);
        assertEquals("Download Concluido", shadowOf(dialogo("DPC FastSeller Image Sync")).getMessage().toString());
        assertEquals("Sincronizar", texto(tela, R.id.inicio_btEntrar));
    }
}
