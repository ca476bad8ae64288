/*
 * Replaces the platform Geocoder in tests. Every lookup returns one address whose only line is
 * direccion, or an empty list when direccion is null.
 */
package com.renlevia.siravmovil;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Geocoder de las pruebas: a toda coordenada responde la direccion fijada, o ninguna si es null. */
@Implements(Geocoder.class)
public class GeocoderDePrueba {

	/**
	 * volatile because the test thread sets it while background tasks read it.
	 */
	static volatile String direccion;

	@Implementation
	protected List<Address> getFromLocation(double latitud, double longitud, int max) {
		List<Address> r = new ArrayList<>();
		if (direccion != null) {
			Address a = new Address(Locale.getDefault());
			a.setAddressLine(0, direccion);
			r.add(a);
		}
		return r;
	}
}
