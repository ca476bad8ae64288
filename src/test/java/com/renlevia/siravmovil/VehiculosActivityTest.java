/*
 * Robolectric tests of VehiculosActivity for user jperez: each opens the activity with the intent
 * from ingresar, waits for the list's adapter, then builds rows straight from that adapter to
 * check their text and hidden lines, the intent a tap starts, the menu's intents and what logout
 * leaves in the shared preferences.
 */
package com.renlevia.siravmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlevia.siravmovil.domain.Vehiculo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class VehiculosActivityTest extends PruebaSirav {

	/**
	 * setup() drives the activity through create, start and resume, but the list gets its adapter
	 * only later, so esperar polls until it exists; callers can then read rows without null
	 * checks.
	 */
	private VehiculosActivity abrirLista() throws Exception {
		VehiculosActivity a = Robolectric.buildActivity(VehiculosActivity.class, ingresar("jperez", "sirav123")).setup().get();
		ListView lista = (ListView) a.findViewById(R.id.vehiculosListView);
		esperar(() -> lista.getAdapter() != null);
		return a;
	}

	/**
	 * Any visibility other than VISIBLE, INVISIBLE or GONE alike, reads as "(oculto)", so one
	 * assertion tells a hidden line from its text.
	 */
	private static String texto(View fila, int id) {
		TextView t = (TextView) fila.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "(oculto)";
	}

	@Test
	public void listaOrdenadaPorPlacaYToqueAbreMapa() throws Exception {
		VehiculosActivity a = abrirLista();
		assertEquals("Juan Pérez", ((TextView) a.findViewById(R.id.usuarioTextView)).getText().toString());
		assertEquals("jperez", ((TextView) a.findViewById(R.id.nickTextView)).getText().toString());
		ListView lista = (ListView) a.findViewById(R.id.vehiculosListView);
		assertEquals(3, lista.getAdapter().getCount());

		// Rows come sorted by plate (BXQ207, SNR915, TKB482), so index 0 is BXQ207; a null
		// convertView makes getView inflate a fresh row.
		View bxq = lista.getAdapter().getView(0, null, lista);
		assertEquals("BXQ207", texto(bxq, R.id.placaTextView));
		assertEquals(DIRECCION, texto(bxq, R.id.ubicacionTextView));
		assertEquals("(oculto)", texto(bxq, R.id.ubicacionRefTextView));
		assertEquals("95 km/h", texto(bxq, R.id.estadoTextView));

		View snr = lista.getAdapter().getView(1, null, lista);
		assertEquals("SNR915", texto(snr, R.id.placaTextView));
		assertEquals("Parque El Poblado a 650 mts", texto(snr, R.id.ubicacionRefTextView));
		assertFalse(texto(snr, R.id.fechaTextView).startsWith("Hoy"));
		assertEquals("Parqueado", texto(snr, R.id.estadoTextView));

		View tkb = lista.getAdapter().getView(2, null, lista);
		assertEquals("TKB482", texto(tkb, R.id.placaTextView));
		assertEquals("Terminal Salitre a 3 km", texto(tkb, R.id.ubicacionRefTextView));
		// One or more spaces after "Hoy", then HH:mm, e.g. "Hoy 09:41"; SNR915's date above is
		// from before today, so it lacks the prefix.
		assertTrue(texto(tkb, R.id.fechaTextView).matches("Hoy +\\d\\d:\\d\\d"));
		assertEquals("54 km/h", texto(tkb, R.id.estadoTextView));

		// Position and id are both 2, yet the intent carries 11, so the extra comes from the
		// Vehiculo in that row, not from the position.
		lista.performItemClick(tkb, 2, 2);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(MapaFragment.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, intent.getIntExtra("id_vehiculo", 0));
	}

	@Test
	public void sinDireccionSeOcultaLaLineaOQuedaDesconocida() throws Exception {
		GeocoderDePrueba.direccion = null;
		ListView lista = (ListView) abrirLista().findViewById(R.id.vehiculosListView);
		View bxq = lista.getAdapter().getView(0, null, lista);
		assertEquals("Ubicación desconocida", texto(bxq, R.id.ubicacionTextView));
		assertEquals("(oculto)", texto(bxq, R.id.ubicacionRefTextView));
		// Las filas recicladas vuelven a mostrar las lineas que otro vehiculo oculto
		View snr = lista.getAdapter().getView(1, bxq, lista);
		assertEquals("(oculto)", texto(snr, R.id.ubicacionTextView));
		assertEquals("Parque El Poblado a 650 mts", texto(snr, R.id.ubicacionRefTextView));
		((Vehiculo) lista.getAdapter().getItem(2)).getUbicacion().setDireccion(DIRECCION);
		// Setting the address on the third vehicle and re-binding the recycled SNR915 row shows
		// the adapter reads the address each time it binds a row.
		assertEquals(DIRECCION, texto(lista.getAdapter().getView(2, snr, lista), R.id.ubicacionTextView));
	}

	@Test
	public void menuAbreMonitorPreferenciasAcercaDeYCierraSesion() throws Exception {
		VehiculosActivity a = abrirLista();
		shadowOf(a).clickMenuItem(R.id.action_monitor);
		Intent monitor = shadowOf(a).getNextStartedActivity();
		assertEquals(MonitorActivity.class.getName(), monitor.getComponent().getClassName());
		assertEquals(1, monitor.getIntExtra("id_usuario", 0));
		shadowOf(a).clickMenuItem(R.id.action_prefs);
		assertEquals(PrefsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		shadowOf(a).clickMenuItem(R.id.action_logout);
		// Logout shows a confirmation; its positive button is clicked and the main looper idled so
		// posted work runs before the prefs are read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = a.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		// The defaults true and null would fail these asserts, so they prove the keys were
		// written, with the credentials set to empty strings.
		assertFalse(prefs.getBoolean("user_logged", true));
		assertEquals("", prefs.getString("user", null));
		assertEquals("", prefs.getString("pass", null));
		assertTrue(a.isFinishing());
	}
}
