/*
 * Checks the preference screen end to end: clicking the first row turns notif off, and the second
 * opens the multi-choice dialog. Checking its first two entries and pressing OK stores them
 * pipe-joined.
 */
package com.renlevia.siravmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PrefsActivityTest extends PruebaSirav {

	@Test
	public void guardaNotificacionesYTiposElegidos() {
		PrefsActivity a = Robolectric.setupActivity(PrefsActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ListView lista = a.getListView();
		// notif starts on, so one click turns it off; the assert falls back to true so a missing
		// key would fail.
		lista.performItemClick(null, 0, 0);
		lista.performItemClick(null, 1, 1);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(null, 0, 0);
		d.getListView().performItemClick(null, 1, 1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
		assertFalse(sp.getBoolean("notif", true));
		assertEquals("PANICO|VELOCIDAD", sp.getString("tipo_evento_notificacion", null));
	}
}
