/*
 * Holds a vehicle's coordinates, address and reference point. createFromJson reads them all from
 * one flat JSON object; the default constructor plus setters let callers fill the coordinates and
 * address later.
 */
package com.renlevia.siravmovil.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ultima ubicacion de un vehiculo: coordenadas, direccion y punto de referencia.
 */
public class Ubicacion {

	double latitud;
	double longitud;
	String direccion;
	PuntoDeReferencia puntoDeReferencia;

	/**
	 * Lee lat, lng y direccion, y el punto de referencia del mismo objeto.
	 */
	public static Ubicacion createFromJson(JSONObject json) throws JSONException {
		Ubicacion u = new Ubicacion();
		u.latitud = json.getDouble("lat");
		u.longitud = json.getDouble("lng");
		u.direccion = json.getString("direccion");
		// The reference-point keys sit beside lat and lng in the same object rather than nested,
		// so the same JSON is passed on.
		u.puntoDeReferencia = PuntoDeReferencia.createFromJson(json);
		return u;
	}

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public PuntoDeReferencia getPuntoDeReferencia() {
		return puntoDeReferencia;
	}
}
