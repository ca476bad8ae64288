/*
 * Shows one vehicle on a Google map, with an optional event marker and the vehicle's last route
 * drawn as a line. onCreate reads id_vehiculo and an optional id_evento from the intent extras. If
 * the map is available, it starts up to three background downloads: event info (only when
 * id_evento is nonzero), vehicle info, and the last track. Each task downloads JSON in
 * doInBackground and then draws markers, polylines and dashboard text in onPostExecute on the UI
 * thread. The vehicle task then starts a reverse-geocode task that fills in the vehicle marker's
 * snippet. The tasks share mapa, markerVehiculo, eventoMarkerId and the dashboard TextViews, and
 * id_evento decides which task moves the camera.
 */
package com.renlevia.siravmovil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevia.siravmovil.domain.Evento;
import com.renlevia.siravmovil.domain.Ubicacion;
import com.renlevia.siravmovil.domain.Vehiculo;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaFragment extends SherlockFragmentActivity {

	private static final String TAG = "MAPA";
	/**
	 * Null when getMap could not supply a map; every map call in this class sits behind the null
	 * check in onCreate or onOptionsItemSelected.
	 */
	private GoogleMap mapa;
	/**
	 * Stays 0 when the intent has no extras; that 0 is still sent to the vehicle and track
	 * services.
	 */
	private int id_vehiculo = 0;
	/**
	 * 0 means no event was requested: no event task runs and the vehicle task centers the camera
	 * itself.
	 */
	private int id_evento = 0;
	/**
	 * Set by GetInfoEventoTask after it adds the event marker; the info window adapter compares
	 * marker ids against it to find the event marker.
	 */
	private String eventoMarkerId;
	/**
	 * Assigned in parseVehiculoJson before GetAddressTask is started, so that task's onPostExecute
	 * always finds it set.
	 */
	private Marker markerVehiculo;
	private TextView direccionTextView;
	private TextView direccionGoogleTextView;
	private TextView velocidadTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapa);

		SupportMapFragment map_fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// getMap can return null, for example when the map is not ready, which is why all drawing
		// below depends on the mapa check.
		mapa = map_fragment.getMap();

		// Fragmento del tablero
		direccionGoogleTextView = (TextView) findViewById(R.id.direccionGoogleMapaTextView);
		direccionTextView = (TextView) findViewById(R.id.direccionMapaTextView);
		velocidadTextView = (TextView) findViewById(R.id.velocidadMapaTextView);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 for a missing key, so a caller that omits id_vehiculo gets
			// vehicle 0.
			id_vehiculo = extras.getInt("id_vehiculo");
			if (extras.containsKey("id_evento")) {
				id_evento = extras.getInt("id_evento");
			}

		}

		// Without a map no task is started, and the dashboard TextViews keep their layout
		// defaults.
		if (mapa != null) {
			if (id_evento != 0) {
				// The id is passed as a String because GetInfoEventoTask takes String parameters
				// and appends it to the URL.
				new GetInfoEventoTask(this).execute(String.valueOf(id_evento));
			}

			new GetVehiculoTask(this).execute(id_vehiculo);
			new GetLastTrack().execute(id_vehiculo);

			mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					Log.i(TAG, "Marker id: " + marker.getId());
					Log.i(TAG, "Marker evento id: " + eventoMarkerId);
					// Returning false keeps the map's default click handling, which centers on the
					// marker and opens its info window.
					return false;
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.mapa, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The vehicle dialog works without a map; the three map-type items need a non-null mapa.
		if (item.getItemId() == R.id.action_vehiculo) {
			showVehiculoDialog();
		} else if (mapa != null && item.getItemId() == R.id.menu_item_mapa) {
			mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (mapa != null && item.getItemId() == R.id.menu_item_satelite) {
			mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (mapa != null && item.getItemId() == R.id.menu_item_terreno) {
			mapa.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}

		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Passes the current vehicle id to VehiculoDialog under the same "id_vehiculo" key used by the
	 * intent extras, and shows the dialog with the "vehiculo" tag.
	 */
	private void showVehiculoDialog() {
		DialogFragment newFragment = new VehiculoDialog();

		// send vehicle id as bundle
		Bundle args = new Bundle();
		args.putInt("id_vehiculo", id_vehiculo);
		newFragment.setArguments(args);

		newFragment.show(getSupportFragmentManager(), "vehiculo");

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees this screen as visible only between
		// the two calls.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	// Class AsyncTask para obtener la informacion del vehiculo
	private class GetVehiculoTask extends AsyncTask<Integer, Void, String> {

		private Context context;
		/**
		 * Appended to the server_url string resource, then the id; for id 7 the request ends in
		 * GetVehiculo?id_vehiculo=7.
		 */
		private static final String GET_VEHICULO_URL = "/Admin/Services/SiravMovilService.svc/GetVehiculo?id_vehiculo=";

		public GetVehiculoTask(Context c) {
			this.context = c;
		}

		@Override
		protected String doInBackground(Integer... ids) {
			// An IOException is swallowed and leaves this null, which onPostExecute reports as a
			// download error.
			String returnJson = null;

			try {
				String server_url = context.getString(R.string.server_url);
				// Llamar a JsonUtils para descargar el JSON
				returnJson = JsonUtils.downloadJson(server_url + GET_VEHICULO_URL + ids[0]);
			} catch (IOException e) {
			}

			return returnJson;
		}

		/**
		 * Tells the two failures apart: a null result means the download failed, and a
		 * JSONException means the reply could not be parsed.
		 */
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					parseVehiculoJson(result);
				} else {
					Toast.makeText(context, "Error: al obtener datos del vehiculo", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				Toast.makeText(context, "Error: al procesar los datos del vehiculo", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}

		// Parsear el JSON devuelto por el webservice
		private void parseVehiculoJson(String json) throws JSONException {

			// The reply must be an object holding both "Vehiculo" and "UltimaUbicacion"; a missing
			// key throws JSONException, which is caught in onPostExecute.
			JSONObject vehiculo_ubicacion = new JSONObject(json);
			JSONObject vehiculoJson = vehiculo_ubicacion.getJSONObject("Vehiculo");
			JSONObject ubicacionJson = vehiculo_ubicacion.getJSONObject("UltimaUbicacion");

			// Crear un objeto vehiculo
			Vehiculo vehiculo = Vehiculo.createFromJson(vehiculoJson);
			Ubicacion ubicacion = Ubicacion.createFromJson(ubicacionJson);

			vehiculo.setUbicacion(ubicacion);

			// Setear el titulo de la ventana
			setTitle(vehiculo.getPlaca());

			// Mostrar la ubicacion del vehículo
			LatLng latLng = new LatLng(ubicacion.getLatitud(), ubicacion.getLongitud());
			// The reference point is a second position; it gets its own marker, and its address
			// and distance are shown on the dashboard.
			LatLng latLngRef = new LatLng(ubicacion.getPuntoDeReferencia().getLatitud(), ubicacion.getPuntoDeReferencia()
					.getLongitud());

			MarkerOptions markerOptions = new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_plorry)).title(vehiculo.getPlaca());

			// Kept in a field so GetAddressTask can later set this marker's snippet.
			markerVehiculo = mapa.addMarker(markerOptions);

			// Shows the server's address first; GetAddressTask replaces it with the geocoded one
			// when it finishes.
			direccionGoogleTextView.setText(ubicacion.getDireccion());
			direccionTextView.setText(ubicacion.getPuntoDeReferencia().getDireccion() + " a "
					+ ubicacion.getPuntoDeReferencia().getDistanciaFormateada());
			velocidadTextView.setText(vehiculo.getVelocidadFormateada());

			// When an event is shown, the event task owns the camera, so the vehicle does not pull
			// the view away from it.
			if (id_evento == 0) {
				CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
				mapa.moveCamera(center);
				// The camera jumps to the vehicle first and then animates to zoom level 10.
				mapa.animateCamera(CameraUpdateFactory.zoomTo(10));
				markerVehiculo.showInfoWindow();
			}

			// Colocar el marcador del punto de referencia
			MarkerOptions markerRefOptions = new MarkerOptions()
					.position(latLngRef)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pmarker))
					.title(ubicacion.getPuntoDeReferencia().getDireccion() + " a "
							+ ubicacion.getPuntoDeReferencia().getDistanciaFormateada());

			mapa.addMarker(markerRefOptions);

			GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(context);

			Tracker tracker = gaInstance.getDefaultTracker();
			// Sends one "Vehiculo monitoreado" event with the plate as label and a value of 1.
			tracker.sendEvent("Mapa", "Vehiculo monitoreado", vehiculo.getPlaca(), 1L);

			// Started only after markerVehiculo exists, because its onPostExecute writes to that
			// marker.
			new GetAddressTask(context).execute(latLng);
		}

	}

	// Class AsyncTask para obtener la informacion del evento
	private class GetInfoEventoTask extends AsyncTask<String, Void, String> {

		/**
		 * Gets the event id appended; for id 42 the request ends in GetEvento?eid=42.
		 */
		private static final String GET_EVENTO_URL = "/Admin/Services/SiravMovilService.svc/GetEvento?eid=";
		private Context context;

		public GetInfoEventoTask(Context c) {
			this.context = c;
		}

		@Override
		protected String doInBackground(String... ids) {

			String returnString = null;

			try {
				// Reads server_url through the enclosing activity's resources, not through the
				// stored context.
				String server_url = getResources().getString(R.string.server_url);
				returnString = JsonUtils.downloadJson(server_url + GET_EVENTO_URL + ids[0]);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return returnString;
		}

		@Override
		protected void onPostExecute(String result) {
			// On a null download the event marker is not drawn and a toast tells of the error.
			if (result != null) {
				parseEventoInfo(result);
			} else {
				Toast.makeText(context, "Error: al obtener datos del evento", Toast.LENGTH_LONG).show();
			}
		}

		// Parsear el json devuelto por GET_EVENTO_URL
		private void parseEventoInfo(String eJson) {
			Evento ev;
			try {
				// Any JSON error here, in the constructor or later, is caught below and shown as a
				// processing-error toast with no event marker.
				ev = new Evento(new JSONObject(eJson));

				// seleccionar el icono dependiendo de la prioridad
				int ic_prioridad = R.drawable.event_normal;
				// "Alta" chooses the high icon and "Baja" the low one; any other priority keeps
				// the normal icon, the same mapping MonitorAdapter uses.
				if (ev.getPrioridad().equals("Alta")) {
					ic_prioridad = R.drawable.event_hight;
				} else if (ev.getPrioridad().equals("Baja")) {
					ic_prioridad = R.drawable.event_low;
				}

				LatLng latLng = new LatLng(ev.getLatitud(), ev.getLongitud());
                // Builds a three-line text; for description D, formatted date F and speed 80 it
                // gives "D\nFecha: F\nVelocidad:80 km/h".
                final String snipped = String.format(Locale.getDefault(), "%s\nFecha: %s\nVelocidad:%d km/h", ev.getDescripcion(), ev.getFechaFormateada(), ev.getVelocidad());

				// Colocar el marcador del evento
				MarkerOptions markerRefOptions = new MarkerOptions().position(latLng)
						.icon(BitmapDescriptorFactory.fromResource(ic_prioridad)).title(ev.getNombre()).snippet(snipped);

				Marker eventoMarker = mapa.addMarker(markerRefOptions);
				// Saved so the info window adapter below can tell the event marker apart from the
				// vehicle, reference and route markers.
				eventoMarkerId = eventoMarker.getId();
				
				// The adapter applies to every marker on the map: getInfoWindow returns null to
				// keep the default frame, and getInfoContents returns null for other markers so
				// they keep the default contents.
				mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					
					@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}
					@Override
					public View getInfoContents(Marker marker) {
						
						if(marker.getId().equals(eventoMarkerId)){
							// Only the event marker gets the dialog_evento layout, with the
							// multi-line snippet in its info TextView.
							View view = getLayoutInflater().inflate(R.layout.dialog_evento, null);
							TextView info = (TextView) view.findViewById(R.id.info);
							info.setText(snipped);
							return view;
						}
						return null;
					}
				});

				// Centrar el mapa
				CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
				// Centers on the event and animates to zoom 10; the vehicle task skips centering
				// whenever id_evento is nonzero.
				mapa.moveCamera(center);
				mapa.animateCamera(CameraUpdateFactory.zoomTo(10));

				// Mostrar el globo del marcador
				eventoMarker.showInfoWindow();

				GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(context);
				Tracker tracker = gaInstance.getDefaultTracker();
				// Sends one "Evento monitoreado" event labelled with the event name.
				tracker.sendEvent("Mapa", "Evento monitoreado", ev.getNombre(), 1L);

			} catch (JSONException e) {
				Toast.makeText(context, "Error: al procesar los datos del evento", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}

	}

	// AsyncTask para obtener la direccion desde google map
	private class GetAddressTask extends AsyncTask<LatLng, Void, String> {
		Context mContext;

		public GetAddressTask(Context c) {
			mContext = c;
		}

		@Override
		protected String doInBackground(LatLng... params) {
			// Runs the geocoder off the UI thread; the vehicle's LatLng is the only parameter.
			return GeoUtils.getDireccion(mContext, params[0]);
		}

		/**
		 * Puts the geocoded address both in the vehicle marker's info window and in the dashboard,
		 * replacing the server's address.
		 */
		protected void onPostExecute(String address) {
			markerVehiculo.setSnippet(address);
			direccionGoogleTextView.setText(address);
		}
	}
	
	//AsyncTask para obtener la ruta
	private class GetLastTrack extends AsyncTask<Integer, Void, String>{
		
		/**
		 * Gets the vehicle id appended; the reply is expected to be a JSON array of points.
		 */
		private static final String TRACK_URL = "/Admin/Services/SiravMovilService.svc/getultimarutaporvehiculo?idvehiculo=";

		@Override
		protected String doInBackground(Integer... params) {
			String json = null;
			
			try {
				// As in GetVehiculoTask, an IOException becomes a null result and a
				// connection-error toast.
				json = JsonUtils.downloadJson(getString(R.string.server_url)+TRACK_URL+params[0]);
			} catch (IOException e) {
			}
			
			return json;
		}
		
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					parseTrackJson(result);
				} else {
					Toast.makeText(MapaFragment.this, "Error: al obtener los datos de ruta.\nVerifique su conecci\u00f3n a Internet", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				Toast.makeText(MapaFragment.this, "Error: al procesar los datos de la ruta", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}

		private void parseTrackJson(String json) throws JSONException {
			// Each element must be an object with numeric "lat" and "lng" values, such as
			// {"lat":-12.05,"lng":-77.04}; a missing key throws JSONException, which is caught in
			// onPostExecute.
			JSONArray listArray = new JSONArray(json);
			
			PolylineOptions rectOptions = new PolylineOptions();
			ArrayList<LatLng> points = new ArrayList<LatLng>();
			for(int i=0; i < listArray.length(); i++){
				JSONObject coordinate = listArray.getJSONObject(i);
				double lat = coordinate.getDouble("lat");
				double lng = coordinate.getDouble("lng");
				points.add(new LatLng(lat, lng));
			}
			
			rectOptions.addAll(points);
			rectOptions.width(3);
			rectOptions.color(Color.RED);
			mapa.addPolyline(rectOptions);
			
			// Marcador de inicio de la ruta, solo si hay puntos
			if (!points.isEmpty()) {
				// The first array element is taken as the start of the route.
				MarkerOptions markerOptions = new MarkerOptions()
						.position(points.get(0))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_inicio));
				mapa.addMarker(markerOptions);
			}
		}
	}
}
