/*
 * Drives the notification receiver with the same ordered broadcast GCM uses. It checks the posted
 * notification and the result code the receiver leaves. A session comes from the real login,
 * chosen event types go into default preferences, and the shared fake server supplies the event
 * data.
 */
package com.renlevia.siravmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class GcmBroadcastReceiverTest extends PruebaSirav {

	/**
	 * The initial result code handed to the broadcast; getting it back means the receiver left the
	 * code untouched.
	 */
	private static final int SIN_TOCAR = 7;
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void elegirTipos(String tipos) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tipo_evento_notificacion", tipos).commit();
	}

	/** Envia el mensaje como lo entrega GCM (difusion ordenada) y devuelve el codigo de resultado del receptor. */
	private int push(String idEvento) {
		// An array so the anonymous receiver can write back. As the final receiver of the ordered
		// broadcast, it sees the code left by the receiver under test.
		final int[] codigo = new int[1];
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "gcm");
		if (idEvento != null)
			intent.putExtra("id_evento", idEvento);
		app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent i) {
				codigo[0] = getResultCode();
			}
		}, null, SIN_TOCAR, null, null);
		// Ordered broadcasts are delivered on the main looper; idling it runs every receiver
		// before the code is read.
		shadowOf(Looper.getMainLooper()).idle();
		return codigo[0];
	}

	@Test
	public void eventoElegidoPublicaNotificacionQueAbreElMapa() throws Exception {
		ingresar("jperez", "sirav123");
		elegirTipos("PANICO|VELOCIDAD");
		assertEquals(Activity.RESULT_OK, push("101"));
		// The notification follows a background download, so the test polls rather than asserting
		// at once.
		esperar(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Botón de pánico", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("TKB482 a 3Km de Terminal Salitre", n.extras.getString(Notification.EXTRA_TEXT));
		Intent abrir = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MapaFragment.class.getName(), abrir.getComponent().getClassName());
		assertEquals(101, abrir.getIntExtra("id_evento", 0));
		assertEquals(11, abrir.getIntExtra("id_vehiculo", 0));
	}

	@Test
	public void sinTipoElegidoSinNotificacionesOSinUsuarioNoNotifica() throws Exception {
		// Expected: no session leaves the code alone; an unchosen type still returns OK but logs
		// that it will not notify; no id_evento cancels; notif off leaves the code alone again.
		assertEquals(SIN_TOCAR, push("101"));
		ingresar("jperez", "sirav123");
		elegirTipos("VELOCIDAD");
		assertEquals(Activity.RESULT_OK, push("101"));
		esperar(() -> ShadowLog.getLogsForTag(GcmBroadcastReceiver.TAG).stream().anyMatch(l -> l.msg.equals("Notificar?: false")));
		assertEquals(Activity.RESULT_CANCELED, push(null));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notif", false).commit();
		assertEquals(SIN_TOCAR, push("102"));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
