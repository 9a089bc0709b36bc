package com.torlafen.fssync.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Edita as preferências padrão lidas por MainActivity e DownloadIntentService.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// IMEI informado pela tela principal
		String imei = getIntent().getStringExtra("imei");
		if (imei != null) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("imei", imei).commit();
		}

		addPreferencesFromResource(R.xml.preferences);
	}
}
