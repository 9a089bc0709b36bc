package com.torlafen.fssync.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SyncTest extends AppTestBase {

    private Intent servicoIniciado;

    @Test
    public void loginStartsDownloadService() throws Exception {
        prefs().edit().putString("cod_rca", "101").commit();
        abrir().findViewById(R.id.inicio_btEntrar).performClick();

        esperar(() -> (servicoIniciado = shadowOf(app).getNextStartedService()) != null);
        assertEquals(DownloadIntentService.class.getName(), servicoIniciado.getComponent().getClassName());
        assertEquals("com.torlafen.fssync.app.action.BAZ", servicoIniciado.getAction());
    }

    @Test
    public void refusedLoginShowsServerText() throws Exception {
        prefs().edit().putString("cod_rca", "999").commit();
        abrir().findViewById(R.id.inicio_btEntrar).performClick();

        AlertDialog caixa = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Representante 999 não cadastrado. Procure o suporte.",
                shadowOf(caixa).getMessage().toString());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
