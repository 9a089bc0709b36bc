/*
 * Opens SettingsActivity with a device id extra and checks that its preference screen shows that
 * id and holds the expected keys. It also checks that edits to cod_rca and the 3G checkbox reach
 * the default preferences that the rest of the app reads.
 */
package com.torlafen.fssync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * PreferenceActivity, findPreference and the android.preference classes are deprecated, which is
 * why the warning is suppressed.
 */
@SuppressWarnings("deprecation")
public class SettingsActivityTest extends AppTestBase {

    @Test
    public void editsThePreferencesTheAppReads() {
        Intent pedido = new Intent(app, SettingsActivity.class).putExtra("imei", "353918051234567");
        SettingsActivity tela = Robolectric.buildActivity(SettingsActivity.class, pedido).setup().get();

        assertEquals("353918051234567", ((EditTextPreference) tela.findPreference("imei")).getText());
        for (String chave : new String[] {"senha_rca", "endereco_webservices", "endereco_local", "tamanho_maximo"}) {
            assertNotNull(chave, tela.findPreference(chave));
        }
        ((EditTextPreference) tela.findPreference("cod_rca")).setText("102");
        ((CheckBoxPreference) tela.findPreference("sincronizar_3gcheckbox")).setChecked(true);

        assertEquals("102", prefs().getString("cod_rca", null));
        assertTrue(prefs().getBoolean("sincronizar_3gcheckbox", false));
    }
}
