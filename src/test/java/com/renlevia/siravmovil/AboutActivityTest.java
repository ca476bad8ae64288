/*
 * Checks that each contact button on the about screen starts a VIEW intent with the expected tel:,
 * mailto: or web URI. botones and uris are paired by index.
 */
package com.renlevia.siravmovil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends PruebaSirav {

	@Test
	public void cadaBotonAbreSuContacto() {
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		int[] botones = { R.id.tel1AboutButton, R.id.tel2AboutButton, R.id.tel3AboutButton, R.id.mailAboutButton,
				R.id.renleviaAboutButton };
		String[] uris = { "tel:" + a.getString(R.string.contacto_tel1), "tel:" + a.getString(R.string.contacto_tel2),
				"tel:" + a.getString(R.string.contacto_tel3),
				"mailto:" + a.getString(R.string.contacto_mail1) + "?subject=SiravMovil Android&body=Hola",
				"http://www.samplelabs.example/" };
		// getNextStartedActivity consumes the intent, so each turn of the loop sees only the one
		// its own click started.
		for (int i = 0; i < botones.length; i++) {
			a.findViewById(botones[i]).performClick();
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(uris[i], intent.getData().toString());
		}
	}
}
