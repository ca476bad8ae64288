/*
 * Lists the logged-in user's vehicles. onCreate reads the user from the intent extras, shows the
 * name and nick, and starts VehiculosTask. That task downloads the list and, off the UI thread,
 * builds each Vehiculo and resolves its address through GeoUtils. Back on the UI thread, the list
 * is sorted by plate and handed to VehiculosAdapter. Tapping a row opens MapaFragment with the
 * vehicle id. The options menu opens the monitor, preferences or about screens, or logs out after
 * a confirmation.
 */
package com.renlevia.siravmovil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevia.siravmovil.domain.Vehiculo;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiculosActivity extends SherlockActivity {

	private LinearLayout waitLayout;
	private ListView vehiculosListView;
	/**
	 * Stays 0 when there are no extras. It is used both in the list URL and in the monitor intent.
	 */
	private int usuario_id;
	/**
	 * Kept as a field because the logout analytics event sends it as its label.
	 */
	private String nick_usuario;

	private static final String GET_VEHICULOS_URL = "/Admin/Services/SiravMovilService.svc/getVehiculosPorUsuarioLite?idusuario=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehiculos);

		// These default to empty, so without extras the name label shows just a space.
		String nombre_usuario = "";
		String apellido_usuario = "";
		nick_usuario = "";
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			usuario_id = extras.getInt("usuario_id");
			nombre_usuario = extras.getString("persona_nombres");
			apellido_usuario = extras.getString("persona_apellidos");
			nick_usuario = extras.getString("usuario_nick");
		}

		TextView nombreTextView = (TextView) findViewById(R.id.usuarioTextView);
		nombreTextView.setText(nombre_usuario + " " + apellido_usuario);

		TextView nickTextView = (TextView) findViewById(R.id.nickTextView);
		nickTextView.setText(nick_usuario);

		waitLayout = (LinearLayout) findViewById(R.id.progressLayout);
		vehiculosListView = (ListView) findViewById(R.id.vehiculosListView);

		// The full URL is built here and reaches doInBackground as urls[0].
		new VehiculosTask().execute(getString(R.string.server_url)
				+ GET_VEHICULOS_URL + usuario_id);

		vehiculosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter holds Vehiculo objects, so the item can be cast directly.
				Vehiculo v = (Vehiculo) parent.getItemAtPosition(position);

				Intent intent = new Intent(VehiculosActivity.this, MapaFragment.class);
				// Uses the extra key "id_vehiculo", the same key VehiculoDialog reads from its
				// arguments.
				intent.putExtra("id_vehiculo", v.getId());

				startActivity(intent);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_monitor) {

			Intent intent = new Intent(VehiculosActivity.this,
					MonitorActivity.class);
			intent.putExtra("id_usuario", usuario_id);
			startActivity(intent);
		} else if (item.getItemId() == R.id.action_prefs) {

			Intent intent = new Intent(VehiculosActivity.this,
					PrefsActivity.class);
			startActivity(intent);

		} else if (item.getItemId() == R.id.action_about) {

			Intent intent = new Intent(VehiculosActivity.this,
					AboutActivity.class);
			startActivity(intent);

		} else if (item.getItemId() == R.id.action_logout) {

			// Only the "Si" button clears the session; "Cancelar" just closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("Cerrar sesión")
					.setMessage("Está seguro que desea cerrar sesión y salir?")
					.setPositiveButton("Si",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// guardamos las preferencias
									SharedPreferences settings = getSharedPreferences(
											"app_prefs", Context.MODE_PRIVATE);
									// Clears the logged flag and the stored user and password in
									// "app_prefs". commit writes synchronously, so the values are
									// saved before finish runs.
									SharedPreferences.Editor editor = settings.edit();
									editor.putBoolean("user_logged",
											false);
									editor.putString("user", "");
									editor.putString("pass", "");
									editor.commit();

									// Google Analytics
									GoogleAnalytics gaInstance = GoogleAnalytics
											.getInstance(VehiculosActivity.this);
									Tracker tracker = gaInstance
											.getDefaultTracker();

									// Sends an event with category "Login", action "Logout", the
									// user's nick as label and value 1.
									tracker.sendEvent("Login", "Logout",
											nick_usuario, 1L);

									finish();
								}

							}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					}).create().show();

		}

		// Every branch falls through to here, so the result comes from the superclass rather than
		// a fixed true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.vehiculos, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop let EasyTracker record the time this
		// screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private class VehiculosTask extends AsyncTask<String, Void, String> {
		/**
		 * Built by parseVehiculosJson in doInBackground and read in onPostExecute. AsyncTask runs
		 * these in that order, so the list is complete before the UI thread reads it.
		 */
		private ArrayList<Vehiculo> vehiculosList;

		@Override
		protected String doInBackground(String... urls) {
			// The status strings "OK", "IO_ERROR" and "JSON_ERROR" select the branches in
			// onPostExecute.
			String resultado;
			try {
				String result = JsonUtils.downloadJson(urls[0]);
				// Parsing runs here, off the UI thread, because it includes one
				// GeoUtils.getDireccion call per vehicle.
				parseVehiculosJson(result);
				resultado = "OK";
			} catch (IOException e) {
				e.printStackTrace();
				resultado = "IO_ERROR";
			} catch (JSONException e) {
				e.printStackTrace();
				resultado = "JSON_ERROR";
			}
			return resultado;
		}

		@Override
		protected void onPreExecute() {
			// Shows the progress layout before the download starts.
			waitLayout.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String resultado) {
			// The progress layout is hidden on every branch, and the error branches show a toast.
			if (resultado.equals("OK")) {

				/* Ordenar aca la lista de vehiculos */

				Collections.sort(vehiculosList, new Comparator<Vehiculo>() {

					// Sorts by plate using String.compareTo, which is case-sensitive, so "ABC123"
					// comes before "XYZ789" and uppercase letters sort before lowercase.
					@Override
					public int compare(Vehiculo a, Vehiculo b) {
						String placaA = a.getPlaca();
						String placaB = b.getPlaca();

						return placaA.compareTo(placaB);
					}
				});

				// The resource id is 0 because getView inflates its own row layout and does not
				// rely on ArrayAdapter's default view.
				ListAdapter adapter = new VehiculosAdapter(
						VehiculosActivity.this, 0, vehiculosList);
				vehiculosListView.setAdapter(adapter);
				waitLayout.setVisibility(View.GONE);

			} else if (resultado.equals("IO_ERROR")) {
				Toast.makeText(VehiculosActivity.this, "Error de conexión",
						Toast.LENGTH_LONG).show();
				waitLayout.setVisibility(View.GONE);
			} else {
				Toast.makeText(VehiculosActivity.this,
						"Error al procesar los datos de vehiculos",
						Toast.LENGTH_LONG).show();
				waitLayout.setVisibility(View.GONE);
			}
		}

		private void parseVehiculosJson(String json) throws JSONException {
			// A new list is made on each parse, and an empty JSON array yields an empty ListView.
			vehiculosList = new ArrayList<Vehiculo>();
			JSONArray listArray = new JSONArray(json);
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject item = listArray.getJSONObject(i);
				Vehiculo v = Vehiculo.createFromJsonLite(item);
				
				// optDouble gives NaN when "lat" or "lng" is absent, and that NaN reaches both
				// GeoUtils and the location.
				String ug = GeoUtils.getDireccion(VehiculosActivity.this, 
						new LatLng(item.optDouble("lat"), item.optDouble("lng") ));
				
				
				// The location's coordinates and address are set from this item's fields and the
				// resolved address.
				v.getUbicacion().setLatitud(item.optDouble("lat"));
				v.getUbicacion().setLongitud(item.optDouble("lng"));
				v.getUbicacion().setDireccion(ug);

				vehiculosList.add(v);
			}

		}

		public class VehiculosAdapter extends ArrayAdapter<Vehiculo> {
			public VehiculosAdapter(Context context, int textViewResourceId,
					List<Vehiculo> objects) {
				super(context, textViewResourceId, objects);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// assign the view we are converting to a local variable
				View v = convertView;

				// first check to see if the view is null. if so, we have to
				// inflate it.
				// to inflate it basically means to render, or show, the view.
				if (v == null) {
					// A new row is inflated only when no recycled view is passed in. Recycled rows
					// keep the visibility left by earlier rows, which is why every text view below
					// has its visibility set explicitly.
					LayoutInflater inflater = (LayoutInflater) this
							.getContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.list_item_vehiculo, null);
				}

				/*
				 * Recall that the variable position is sent in as an argument
				 * to this method. The variable simply refers to the position of
				 * the current object in the list. (The ArrayAdapter iterates
				 * through the list we sent it) Therefore, i refers to the
				 * current Item object.
				 */
				Vehiculo i = getItem(position);

				if (i != null) {

					// This is how you obtain a reference to the TextViews.
					// These TextViews are created in the XML files we defined.

					TextView placaTextView = (TextView) v
							.findViewById(R.id.placaTextView);
					placaTextView.setText(i.getPlaca());

					TextView ubicacionTextView = (TextView) v
							.findViewById(R.id.ubicacionTextView);

					// An address starting with "ERROR" hides the address line, so only valid
					// addresses are displayed.
					String d = i.getUbicacion().getDireccion();
					if (d.startsWith("ERROR")) {
						ubicacionTextView.setVisibility(View.GONE);
					} else {
						ubicacionTextView.setVisibility(View.VISIBLE);
						ubicacionTextView.setText(i.getUbicacion()
								.getDireccion());
					}

					TextView ubicacionRefTextView = (TextView) v
							.findViewById(R.id.ubicacionRefTextView);

					// The reference point is shown when its distance is at most 100000. It reads
					// "<direccion> a <distancia formateada>"; beyond that it is hidden.
					if (i.getUbicacion().getPuntoDeReferencia().getDistancia() <= 100000) {
						ubicacionRefTextView.setVisibility(View.VISIBLE);
						ubicacionRefTextView.setText(i.getUbicacion()
								.getPuntoDeReferencia().getDireccion()
								+ " a "
								+ i.getUbicacion().getPuntoDeReferencia()
										.getDistanciaFormateada());
					} else {
						ubicacionRefTextView.setVisibility(View.GONE);
					}

					// When there is neither a valid address nor a reference point within range,
					// the address line is shown again with "Ubicación desconocida".
					if (d.startsWith("ERROR") && i.getUbicacion().getPuntoDeReferencia().getDistancia() > 100000) {
						ubicacionTextView.setVisibility(View.VISIBLE);
						ubicacionTextView.setText("Ubicación desconocida");
					}

					TextView fechaTextView = (TextView) v
							.findViewById(R.id.fechaTextView);
					// Today's date is formatted the same default way as the report date. If the
					// report text starts with it, that prefix is replaced: "<today> 14:05" becomes
					// "Hoy 14:05".
					String dformat = SimpleDateFormat.getDateInstance().format(
							new Date());

					if (i.getFechaFormateada().startsWith(dformat)) {
						String f = "Hoy "
								+ i.getFechaFormateada().substring(
										dformat.length());
						fechaTextView.setText(f);
					} else {
						fechaTextView.setText(i.getFechaFormateada());
					}

					TextView estadoTextView = (TextView) v
							.findViewById(R.id.estadoTextView);

					// The status line shows the vehicle's formatted speed.
					estadoTextView.setText(i.getVelocidadFormateada());
				}

				// the view must be returned to our activity
				return v;

			}
		}
	}
}
