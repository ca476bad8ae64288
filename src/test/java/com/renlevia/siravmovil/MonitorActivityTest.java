/*
 * Opens the event monitor for a user and checks the list of their events. It covers row texts,
 * priority icons by drawable resource, the click that opens the map for an event, and a reload
 * after the refresh delay. Rows are built through the adapter directly, not read from the screen.
 */
package com.renlevia.siravmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MonitorActivityTest extends PruebaSirav {

	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	private static int icono(View fila) {
		// getCreatedFromResId tells which drawable resource the priority image came from.
		return shadowOf(((ImageView) fila.findViewById(R.id.prioridadEventoImageView)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eventosDelUsuarioSeRecarganYAbrenElMapa() throws Exception {
		Intent intent = new Intent().putExtra("id_usuario", 1);
		MonitorActivity a = Robolectric.buildActivity(MonitorActivity.class, intent).setup().get();
		ListView lista = (ListView) a.findViewById(R.id.eventsListView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		esperar(() -> lista.getAdapter() != null);
		assertEquals(3, lista.getAdapter().getCount());

		View panico = lista.getAdapter().getView(0, null, lista);
		assertEquals("TKB482", texto(panico, R.id.placaEventoTextView));
		assertEquals("Botón de pánico", texto(panico, R.id.nombreEventoTextView));
		assertEquals("Prioridad Alta: Activación del botón de pánico", texto(panico, R.id.descripcionEventoTextView));
		// The clock time is not fixed, so only the "Hoy" prefix and an HH:MM shape are matched.
		assertTrue(texto(panico, R.id.fechaEventoTextView).matches("Hoy +\\d\\d:\\d\\d"));
		assertEquals("Terminal Salitre a 3 km", texto(panico, R.id.ubicacionMonitorTextView));
		assertEquals(DIRECCION, texto(panico, R.id.ubicacionGoogleMonitorTextView));
		assertEquals("30 km/h", texto(panico, R.id.velocidadEventoTextView));
		assertEquals(R.drawable.event_hight, icono(panico));
		assertEquals(R.drawable.event_normal, icono(lista.getAdapter().getView(1, null, lista)));
		View encendido = lista.getAdapter().getView(2, null, lista);
		assertEquals(R.drawable.event_low, icono(encendido));
		assertEquals("Parqueado", texto(encendido, R.id.velocidadEventoTextView));

		// 101 is passed as the item id; the expected vehicle id 11 must come from the row's event.
		lista.performItemClick(panico, 0, 101);
		Intent mapa = shadowOf(a).getNextStartedActivity();
		assertEquals(MapaFragment.class.getName(), mapa.getComponent().getClassName());
		assertEquals(101, mapa.getIntExtra("id_evento", 0));
		assertEquals(11, mapa.getIntExtra("id_vehiculo", 0));

		// A new adapter instance, not new contents, marks a reload. Idling for
		// refresh_delay_eventos lets the scheduled refresh fire.
		ListAdapter antes = lista.getAdapter();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(a.getResources().getInteger(R.integer.refresh_delay_eventos)));
		esperar(() -> lista.getAdapter() != antes);
	}
}
