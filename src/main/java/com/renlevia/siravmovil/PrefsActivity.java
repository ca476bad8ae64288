/*
 * Shows the preference screen from the prefs XML resource, whose values land in the default shared
 * preferences. addPreferencesFromResource is the deprecated activity-level API, hence the
 * suppression.
 */
package com.renlevia.siravmovil;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Preferencias de las notificaciones: "notif" y "tipo_evento_notificacion", que lee
 * GcmBroadcastReceiver.
 */
public class PrefsActivity extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
