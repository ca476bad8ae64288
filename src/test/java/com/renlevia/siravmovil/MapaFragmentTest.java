/*
 * Opens the map screen with a vehicle id and an optional event id, against the fake server and
 * test geocoder. It checks the title, texts, markers, camera, route polyline and map-type menu,
 * then the vehicle dialog with its statistics. Helpers wait for the expected marker count and the
 * geocoded address, because the screen fills in from background downloads. Markers are found by
 * icon resource, so each kind must use its own drawable.
 */
package com.renlevia.siravmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MapaFragmentTest extends PruebaSirav {

	private MapaFragment activity;
	private GoogleMap mapa;

	/**
	 * setup drives the activity to resumed; mapa is read once here, so each call replaces both
	 * fields.
	 */
	private void iniciar(Intent intent) {
		activity = Robolectric.buildActivity(MapaFragment.class, intent).setup().get();
		mapa = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private void abrir(Intent intent, int marcadores) throws Exception {
		iniciar(intent);
		// Waits on both the marker count and the geocoded address so later asserts see a finished
		// screen. The count is 3 for a plain vehicle and 4 with an event.
		esperar(() -> mapa.getMarkers().size() == marcadores && texto(R.id.direccionGoogleMapaTextView).equals(DIRECCION));
	}

	private String texto(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first marker with that icon, or null when none is shown; the unknown-vehicle
	 * case relies on the null.
	 */
	private Marker marcador(int icono) {
		for (Marker m : mapa.getMarkers())
			if (m.getIcon().getResourceId() == icono)
				return m;
		return null;
	}

	@Test
	public void vehiculoReferenciaRutaYTiposDeMapa() throws Exception {
		// Three markers: vehicle, reference point and route start.
		abrir(new Intent().putExtra("id_vehiculo", 11), 3);
		assertEquals("TKB482", activity.getTitle().toString());
		assertEquals("Terminal Salitre a 3 km", texto(R.id.direccionMapaTextView));
		assertEquals("54 km/h", texto(R.id.velocidadMapaTextView));
		Marker vehiculo = marcador(R.drawable.ic_plorry);
		assertEquals(4.6486, vehiculo.getPosition().latitude, 1e-9);
		assertEquals(DIRECCION, vehiculo.getSnippet());
		assertTrue(vehiculo.isInfoWindowShown());
		assertEquals(4.6486, mapa.getCameraTarget().latitude, 1e-9);
		assertEquals(10, mapa.getZoom(), 0);
		assertEquals("Terminal Salitre a 3 km", marcador(R.drawable.ic_pmarker).getTitle());
		PolylineOptions ruta = mapa.getPolylines().get(0);
		assertEquals(Color.RED, ruta.getColor());
		assertEquals(4, ruta.getPoints().size());
		// The start marker sits on the polyline's first point.
		assertEquals(ruta.getPoints().get(0), marcador(R.drawable.ic_inicio).getPosition());

		// Satellite and terrain are set first so the last click shows that normal can be restored.
		shadowOf(activity).clickMenuItem(R.id.menu_item_satelite);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapa.getMapType());
		shadowOf(activity).clickMenuItem(R.id.menu_item_terreno);
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, mapa.getMapType());
		shadowOf(activity).clickMenuItem(R.id.menu_item_mapa);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa.getMapType());
	}

	@Test
	public void eventoConSuVentana() throws Exception {
		abrir(new Intent().putExtra("id_vehiculo", 11).putExtra("id_evento", 101), 4);
		Marker evento = marcador(R.drawable.event_hight);
		assertEquals("Botón de pánico", evento.getTitle());
		// With an event the camera centres on the event, not on the vehicle (4.6486 in the plain
		// case).
		assertEquals(4.6480, mapa.getCameraTarget().latitude, 1e-9);
		String info = ((TextView) evento.getInfoWindowView().findViewById(R.id.info)).getText().toString();
		// The date text depends on time zone and locale, so only its presence is matched.
		assertTrue(info, info.matches("Activación del botón de pánico\nFecha: .+\nVelocidad:30 km/h"));
		// El vehiculo no mueve la camara ni abre su ventana con un evento
		assertTrue(!marcador(R.drawable.ic_plorry).isInfoWindowShown());
	}

	/**
	 * Opens the vehicle dialog from the menu. It waits until the distance statistic and the
	 * battery text are both filled, since both arrive after background downloads.
	 */
	private AlertDialog dialogoVehiculo(int id) throws Exception {
		abrir(new Intent().putExtra("id_vehiculo", id), 3);
		shadowOf(activity).clickMenuItem(R.id.action_vehiculo);
		esperar(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		esperar(() -> ((TextView) d.findViewById(R.id.distanciaRecorridaTextView)).getText().length() > 0
				&& ((TextView) d.findViewById(R.id.bateriaVehiculoTextView)).getText().length() > 0);
		return d;
	}

	private static String texto(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void dialogoConDetallesYEstadisticas() throws Exception {
		AlertDialog d = dialogoVehiculo(11);
		assertEquals("TKB482", shadowOf(d).getTitle().toString());
		assertEquals("GPS-0411", texto(d, R.id.nombreEquipoTextView));
		assertEquals("87%", texto(d, R.id.bateriaVehiculoTextView));
		assertEquals("Chevrolet NPR", texto(d, R.id.marcaVehiculoTextView));
		assertEquals("Camión", texto(d, R.id.tipoVehiculoTextView));
		assertEquals("Blanco", texto(d, R.id.colorVehiculoTextView));
		assertEquals("2012", texto(d, R.id.modeloTextView));
		assertEquals("4.5°C", texto(d, R.id.temperaturaTextView));
		assertEquals("2 min", texto(d, R.id.frecuenciaTextView));
		assertEquals("Transportes Andinos", texto(d, R.id.clienteTextView));
		assertEquals("Pedro Ramírez", texto(d, R.id.conductorTextView));
		// Built with the default date format so the check holds in any locale.
		assertEquals(DateFormat.getDateInstance().format(new Date(1805112000000L)), texto(d, R.id.soatTextView));
		// String.format uses the default locale, so the decimal separator matches the screen's.
		assertEquals(String.format("%.2f Km", 152.347), texto(d, R.id.distanciaRecorridaTextView));
		assertEquals("48 Km/h", texto(d, R.id.velpromTextView));
		assertEquals("12.5 Gal.", texto(d, R.id.consumoCombustibleTextView));
	}

	@Test
	public void okAntesDeTerminarLasDescargas() throws Exception {
		abrir(new Intent().putExtra("id_vehiculo", 11), 3);
		// The paused executor holds every AsyncTask started from here on, so OK is pressed while
		// the dialog's downloads are pending. The test then runs them and checks that the closed
		// dialog is still filled and the title is kept.
		PausedExecutorService descargas = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(descargas);
		shadowOf(activity).clickMenuItem(R.id.action_vehiculo);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		descargas.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("87%", texto(d, R.id.bateriaVehiculoTextView));
		assertEquals("TKB482", activity.getTitle().toString());
	}

	@Test
	public void sinBateriaNiFechasYVehiculoDesconocido() throws Exception {
		AlertDialog d = dialogoVehiculo(12);
		// The fake data gives vehicle 12 no battery and no SOAT/RTM dates, so the placeholders are
		// expected.
		assertEquals("No aplica", texto(d, R.id.bateriaVehiculoTextView));
		assertEquals("Sin registrar", texto(d, R.id.soatTextView));
		assertEquals("Sin registrar", texto(d, R.id.rtmTextView));

		// An id the server does not know shows an error toast and draws no vehicle marker. iniciar
		// is used instead of abrir because no markers will appear to wait for.
		iniciar(new Intent().putExtra("id_vehiculo", 999));
		esperar(() -> ShadowToast.showedToast("Error: al obtener datos del vehiculo"));
		assertNull(marcador(R.drawable.ic_plorry));
	}
}
