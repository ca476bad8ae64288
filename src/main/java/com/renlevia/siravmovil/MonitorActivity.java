/*
 * Lists the user's latest events and refreshes the list on a timer while the screen is in the
 * foreground. onResume posts refreshRunnable after 200 ms. Each run starts a GetLastEventsTask and
 * posts itself again after refresh_delay_eventos, until onPause removes it. The task downloads and
 * parses the events off the UI thread, looking up an address for each one, and on success installs
 * a new MonitorAdapter. Tapping an event opens MapaFragment with that event's vehicle and event
 * ids.
 */
package com.renlevia.siravmovil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.renlevia.siravmovil.domain.Evento;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorActivity extends SherlockFragmentActivity {

	private static final String EVENTS_URL = "/Admin/Services/SiravMovilService.svc/UltimosEventos?uid=";
	private ListView eventosListView;
	private int id_usuario;
	private LinearLayout waitLayout;

	/**
	 * Created with the activity on the UI thread, so the runnable runs there, and that is the
	 * thread AsyncTask.execute is called from.
	 */
	private Handler refreshHandler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Builds the URL on each run; for user 5 it ends in UltimosEventos?uid=5.
			new GetLastEventsTask().execute(getString(R.string.server_url)+EVENTS_URL+id_usuario);
			int refresh_delay = getResources().getInteger(R.integer.refresh_delay_eventos);
			// Posting itself again makes the refresh repeat until onPause removes the callback.
			refreshHandler.postDelayed(this, refresh_delay);
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView for the progress indicator
		// to be available.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setSupportProgressBarIndeterminateVisibility(true);
		setContentView(R.layout.activity_monitor);

		// Obtener el Id de usuario enviado por el intent
		Bundle extras = getIntent().getExtras();
		// 0 is kept when the intent carries no extras, and the request is still made with uid=0.
		id_usuario = 0;
		if (extras != null) {
			id_usuario = extras.getInt("id_usuario");
		}

		Log.i("SIRAV_MONITOR", "eventos de usuario Id: " + id_usuario);

		eventosListView = (ListView) findViewById(R.id.eventsListView);
		waitLayout = (LinearLayout) findViewById(R.id.progressLayout);

		// Manejador de click en los items de la lista de eventos
		eventosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because MonitorAdapter.getItem returns the Evento at that
				// position.
				Evento ev = (Evento) parent.getItemAtPosition(position);
				Intent intent = new Intent(MonitorActivity.this, MapaFragment.class);
				// These keys match the ones MapaFragment reads; the nonzero event id makes the map
				// center on the event.
				intent.putExtra("id_vehiculo", ev.getIdVehiculo());
				intent.putExtra("id_evento", ev.getId());
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onPause() {
		// Stops the refresh loop while the screen is not visible; a task that has already started
		// is not cancelled.
		refreshHandler.removeCallbacks(refreshRunnable);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A first load runs shortly after each resume, which also restarts the loop.
		refreshHandler.postDelayed(refreshRunnable, 200);
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	// AsyncTask para obtener los eventos desde el webservice RESTful
	private class GetLastEventsTask extends AsyncTask<String, Void, String> {

		/**
		 * Filled in doInBackground and read in onPostExecute; each task instance has its own list.
		 */
		private ArrayList<Evento> evList;

		@Override
		protected String doInBackground(String... params) {
			Log.i("SIRAV_MONITOR", "Descargando eventos");
			String status;
			// Parsing happens in the background because it also runs one address lookup per event.
			try {
				String result = JsonUtils.downloadJson(params[0]);
				parseEventsJson(result);
				status = "OK";
			} catch (IOException e) {
				e.printStackTrace();
				status = "IO_ERROR";
			} catch (JSONException e) {
				e.printStackTrace();
				status = "JSON_ERROR";
			}
			return status;
		}

		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("OK")) {
				// A new adapter replaces the old one on each successful refresh, so the list
				// always shows only the latest download.
				eventosListView.setAdapter(new MonitorAdapter(MonitorActivity.this, evList));
				waitLayout.setVisibility(View.GONE);
			} else {
				if (result.equals("IO_ERROR")) {
					Toast.makeText(MonitorActivity.this, "Error al obtener eventos", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MonitorActivity.this, "Error de conexi\u00f3n", Toast.LENGTH_LONG).show();
				}
			}

			// The wait layout and the spinner are hidden whether the refresh succeeded or not.
			waitLayout.setVisibility(View.GONE);
			setSupportProgressBarIndeterminateVisibility(false);
		}

		private void parseEventsJson(String json) throws JSONException {
			evList = new ArrayList<Evento>();

			JSONArray listArray = new JSONArray(json);

			for (int i = 0; i < listArray.length(); i++) {
				JSONObject evo = listArray.getJSONObject(i);
				Evento ev = new Evento(evo);

				// Each event makes its own geocoder call, so n events mean n lookups before the
				// list is shown.
				String ug = GeoUtils.getDireccion(MonitorActivity.this, new LatLng(ev.getLatitud(), ev.getLongitud()));
				ev.setDireccion(ug);

				evList.add(ev);
			}
		}

	}

}
