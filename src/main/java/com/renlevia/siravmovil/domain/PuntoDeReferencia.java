/*
 * Holds the reference point nearest to a location, read from the flat JSON of a vehicle or event,
 * and formats its distance for display.
 */
package com.renlevia.siravmovil.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Punto de referencia mas cercano a una ubicacion, con su distancia en metros.
 */
public class PuntoDeReferencia {

	double latitud;
	double longitud;
	String direccion;
	double distancia;

	/**
	 * Lee lat_ref, lng_ref, u_ref y dis_ref, las mismas llaves del punto de referencia de Evento.
	 */
	public static PuntoDeReferencia createFromJson(JSONObject json) throws JSONException {
		// Every key is required: a missing one throws JSONException and no partial object is
		// returned.
		PuntoDeReferencia p = new PuntoDeReferencia();
		p.latitud = json.getDouble("lat_ref");
		p.longitud = json.getDouble("lng_ref");
		p.direccion = json.getString("u_ref");
		p.distancia = json.getDouble("dis_ref");
		return p;
	}

	public double getLatitud() {
		return latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public String getDireccion() {
		return direccion;
	}

	public double getDistancia() {
		return distancia;
	}

	/**
	 * Worked: 2600 m gives "3 km" (2.6 rounded); exactly 1000 m stays "1000 mts", and 999.6 m also
	 * gives "1000 mts".
	 */
	public String getDistanciaFormateada() {
		// Como Evento.getDistanciaRefFormateada: sobre 1000 m en km redondeados, si no en mts.
		return (distancia > 1000) ? Math.round(distancia / 1000) + " km" : Math.round(distancia) + " mts";
	}
}
