/*
 * Base class for the Robolectric tests. Before each test it sets the fake geocoder's address and
 * starts the fake server, once per JVM, on the port from server_url. esperar polls the main
 * looper, and ingresar logs in through the real screen.
 */
package com.renlevia.siravmovil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorSirav;

/** Base de las pruebas: el reemplazo del servidor en el puerto de server_url y la espera de las tareas. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaSirav {

	static final String DIRECCION = "Av. Calle 26 # 68-35, Bogotá";

	@Before
	public void iniciarServidor() throws Exception {
		GeocoderDePrueba.direccion = DIRECCION;
		// A system property marks the server as started, so later test classes in the same JVM
		// reuse it rather than bind the port again.
		if (System.getProperty("servidor.sirav") == null) {
			int puerto = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
			ServidorSirav.iniciar(puerto, "stubs/servidor/datos.json");
			System.setProperty("servidor.sirav", "iniciado");
		}
	}

	/** Corre el hilo principal hasta que se cumpla la condicion (las AsyncTask corren en hilos reales). */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		// Ten-second limit. Each pass idles the main looper so posted onPostExecute callbacks run,
		// then sleeps 20 ms to let background threads progress.
		long fin = System.currentTimeMillis() + 10000;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > fin)
				fail("tiempo agotado");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Ingresa desde LoginActivity, el inicio de la app, y devuelve el intent con que abre la lista de vehiculos. */
	static Intent ingresar(String usuario, String clave) throws InterruptedException {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.usuarioEditText)).setText(usuario);
		((EditText) login.findViewById(R.id.claveEditText)).setText(clave);
		login.findViewById(R.id.ingresarButton).performClick();
		// peek first so the intent is still there for getNextStartedActivity.
		esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}
}
