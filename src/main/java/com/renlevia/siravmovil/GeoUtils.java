/*
 * Turns a coordinate into a readable address with the platform Geocoder. It asks for at most one
 * match and folds every failure into a string that starts with "ERROR", so callers can show the
 * result without catching anything.
 */
package com.renlevia.siravmovil;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Geocodificacion inversa con el Geocoder del dispositivo.
 */
public class GeoUtils {

	/**
	 * Direccion de las coordenadas: las lineas de la direccion unidas en una. Nunca null; empieza
	 * por "ERROR" cuando no hay direccion, el geocoder falla o las coordenadas no son validas.
	 */
	public static String getDireccion(Context context, LatLng latLng) {
		try {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			List<Address> direcciones = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
			if (direcciones == null || direcciones.isEmpty())
				return "ERROR: sin direccion";
			Address a = direcciones.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(a.getAddressLine(i));
			}
			return sb.toString();
		} catch (Exception e) {
			return "ERROR: " + e.getMessage();
		}
	}
}
