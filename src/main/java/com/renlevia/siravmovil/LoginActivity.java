/*
 * Signs a user in. ingresar builds a GET to the login service under server_url with the user and
 * password URL-encoded, and hands it to LoginTask, which downloads and parses the reply off the
 * main thread and returns a status code. onPostExecute either shows a toast or passes the user's
 * id and names to VehiculosActivity, stores the credentials in app_prefs and closes the screen. A
 * stored session with user_logged true replays the same flow from onCreate without a button press.
 */
package com.renlevia.siravmovil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inicio de la app: valida usuario y clave con el servidor y abre la lista de vehiculos. Con una
 * sesion guardada (user_logged) ingresa con el usuario y la clave guardados.
 */
public class LoginActivity extends SherlockActivity {

	private static final String LOGIN_URL = "/Admin/Services/SiravMovilService.svc/Login";
	private EditText usuarioEditText;
	private EditText claveEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		usuarioEditText = (EditText) findViewById(R.id.usuarioEditText);
		claveEditText = (EditText) findViewById(R.id.claveEditText);
		Button ingresarButton = (Button) findViewById(R.id.ingresarButton);
		ingresarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ingresar(usuarioEditText.getText().toString(), claveEditText.getText().toString());
			}
		});

		// The fields are filled before the automatic retry, so a failed stored login leaves the
		// pair on screen to edit.
		SharedPreferences settings = getSharedPreferences("app_prefs", MODE_PRIVATE);
		if (settings.getBoolean("user_logged", false)) {
			usuarioEditText.setText(settings.getString("user", ""));
			claveEditText.setText(settings.getString("pass", ""));
			ingresar(settings.getString("user", ""), settings.getString("pass", ""));
		}
	}

	private void ingresar(String usuario, String clave) {
		// Encoding keeps an & or = in a password from splitting the query: "a&b" becomes "a%26b".
		// The caught IOException is the unsupported-encoding case, which cannot occur for UTF-8 in
		// Java.
		try {
			new LoginTask(usuario, clave).execute(getString(R.string.server_url) + LOGIN_URL + "?usuario="
					+ URLEncoder.encode(usuario, "UTF-8") + "&clave=" + URLEncoder.encode(clave, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * El resultado es "OK", "NO_USER" (el servidor no conoce el par), "IO_ERROR" o "JSON_ERROR".
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {
		private String usuario;
		private String clave;
		/**
		 * Set only when the reply parses; onPostExecute reads it only after an "OK" result.
		 */
		private JSONObject usuarioJson;

		public LoginTask(String usuario, String clave) {
			this.usuario = usuario;
			this.clave = clave;
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				usuarioJson = new JSONObject(JsonUtils.downloadJson(urls[0]));
				return "OK";
			} catch (FileNotFoundException e) {
				return "NO_USER";
			} catch (IOException e) {
				e.printStackTrace();
				return "IO_ERROR";
			} catch (JSONException e) {
				e.printStackTrace();
				return "JSON_ERROR";
			}
		}

		@Override
		protected void onPostExecute(String resultado) {
			// Every code other than NO_USER, including JSON_ERROR, shows the generic connection
			// message.
			if (!resultado.equals("OK")) {
				Toast.makeText(LoginActivity.this, resultado.equals("NO_USER") ? "Usuario o contraseña incorrectos"
						: "Error de conexión", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				Intent intent = new Intent(LoginActivity.this, VehiculosActivity.class);
				intent.putExtra("usuario_id", usuarioJson.getInt("usuario_id"));
				intent.putExtra("persona_nombres", usuarioJson.getString("persona_nombres"));
				intent.putExtra("persona_apellidos", usuarioJson.getString("persona_apellidos"));
				intent.putExtra("usuario_nick", usuarioJson.getString("usuario_nick"));

				// The session is saved only after all four fields were read, so a reply missing
				// one leaves nothing stored. commit writes synchronously before the screen is
				// replaced.
				SharedPreferences.Editor editor = getSharedPreferences("app_prefs", MODE_PRIVATE).edit();
				editor.putString("user", usuario);
				editor.putString("pass", clave);
				editor.putBoolean("user_logged", true);
				editor.commit();

				startActivity(intent);
				// finish takes the login screen off the back stack, so Back from the vehicle list
				// does not return here.
				finish();
			} catch (JSONException e) {
				Toast.makeText(LoginActivity.this, "Error al procesar los datos del usuario", Toast.LENGTH_LONG).show();
			}
		}
	}
}
