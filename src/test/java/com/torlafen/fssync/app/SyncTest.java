package com.torlafen.fssync.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;

public class SyncTest extends AppTestBase {

    @Test
    public void loginStartsDownloadService() throws Exception {
        prefs().edit().putString("cod_rca", "101").commit();
        abrir().findViewById(R.id.inicio_btEntrar).performClick();

        assertEquals("com.torlafen.fssync.app.action.BAZ", servico(DownloadIntentService.class).getAction());
    }

    @Test
    public void refusedLoginShowsServerText() throws Exception {
        prefs().edit().putString("cod_rca", "999").commit();
        abrir().findViewById(R.id.inicio_btEntrar).performClick();

        assertEquals("Representante 999 não cadastrado. Procure o suporte.",
                shadowOf(dialogo("DPC Image Sync")).getMessage().toString());
    }
}
