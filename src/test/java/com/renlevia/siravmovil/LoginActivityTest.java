/*
 * Covers the three login paths against the fake server. A good password opens the vehicle list
 * with the user's extras and saves the session. A wrong one shows the incorrect-credentials toast
 * and saves nothing. A stored session logs in at startup with no click.
 */
package com.renlevia.siravmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends PruebaSirav {

	private SharedPreferences appPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
	}

	@Test
	public void ingresoAbreLaListaDelUsuario() throws Exception {
		Intent intent = ingresar("jperez", "sirav123");
		assertEquals(VehiculosActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("usuario_id", 0));
		assertEquals("Juan", intent.getStringExtra("persona_nombres"));
		assertEquals("Pérez", intent.getStringExtra("persona_apellidos"));
		assertEquals("jperez", intent.getStringExtra("usuario_nick"));
		assertEquals("jperez", appPrefs().getString("user", null));
		assertEquals("sirav123", appPrefs().getString("pass", null));
		assertTrue(appPrefs().getBoolean("user_logged", false));
	}

	@Test
	public void claveErradaMuestraAvisoYNoGuardaNada() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.usuarioEditText)).setText("jperez");
		((EditText) login.findViewById(R.id.claveEditText)).setText("otra");
		login.findViewById(R.id.ingresarButton).performClick();
		// LoginTask runs on a real background thread, so the toast exists only after its
		// onPostExecute has been looped in.
		esperar(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// contains rather than getBoolean, so even a stored false flag would fail the test.
		assertFalse(appPrefs().contains("user_logged"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void sesionGuardadaIngresaSinBoton() throws Exception {
		// Written before the activity starts, because onCreate is where the stored session is
		// read.
		appPrefs().edit().putString("user", "mgomez").putString("pass", "flota456").putBoolean("user_logged", true).commit();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// peek leaves the intent in place so getNextStartedActivity can read it on the next line.
		esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(2, shadowOf(login).getNextStartedActivity().getIntExtra("usuario_id", 0));
		assertTrue(login.isFinishing());
	}
}
