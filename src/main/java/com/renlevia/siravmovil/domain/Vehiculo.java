/*
 * Models a tracked vehicle parsed from two reply shapes. Both shapes share id, plate, formatted
 * date and speed, which createFromJsonBase reads for both factories. createFromJson reads the full
 * detail object, while createFromJsonLite reads a list entry whose location carries only the
 * reference point. Fields are package-visible; code outside the package uses the getters and
 * setUbicacion.
 */
package com.renlevia.siravmovil.domain;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vehiculo del usuario, con los datos del equipo y su ultima ubicacion.
 */
public class Vehiculo {

	int id;
	String placa;
	String fechaFormateada;
	int velocidad;
	Ubicacion ubicacion;
	String nombreVehiculo;
	int bateria;
	String marca;
	String linea;
	String tipo;
	String color;
	String modelo;
	double temperatura;
	int frecuenciaReporte;
	String nombreEmpresa;
	String nombreConductor;
	Date soat;
	Date rtm;

	/**
	 * El objeto "Vehiculo" de GetVehiculo. soat y rtm son fechas en milisegundos; sin ellas quedan
	 * null ("Sin registrar").
	 */
	public static Vehiculo createFromJson(JSONObject json) throws JSONException {
		// The full factory leaves ubicacion null; only the lite factory creates one, so callers
		// attach it with setUbicacion.
		Vehiculo v = createFromJsonBase(json);
		v.nombreVehiculo = json.getString("nombre");
		v.bateria = json.getInt("bateria");
		v.marca = json.getString("marca");
		v.linea = json.getString("linea");
		v.tipo = json.getString("tipo");
		v.color = json.getString("color");
		v.modelo = json.getString("modelo");
		v.temperatura = json.getDouble("temperatura");
		v.frecuenciaReporte = json.getInt("frecuencia");
		v.nombreEmpresa = json.getString("empresa");
		v.nombreConductor = json.getString("conductor");
		// isNull is true both for a missing key and for an explicit JSON null, so either leaves
		// the date null. Otherwise the value is read as epoch milliseconds.
		v.soat = json.isNull("soat") ? null : new Date(json.getLong("soat"));
		v.rtm = json.isNull("rtm") ? null : new Date(json.getLong("rtm"));
		return v;
	}

	/**
	 * Un elemento de getVehiculosPorUsuarioLite. La ubicacion lleva solo el punto de referencia:
	 * coordenadas y direccion las pone VehiculosActivity.
	 */
	public static Vehiculo createFromJsonLite(JSONObject json) throws JSONException {
		Vehiculo v = createFromJsonBase(json);
		// Until the caller fills it, this Ubicacion reports 0.0 for both coordinates and a null
		// address.
		v.ubicacion = new Ubicacion();
		v.ubicacion.puntoDeReferencia = PuntoDeReferencia.createFromJson(json);
		return v;
	}

	private static Vehiculo createFromJsonBase(JSONObject json) throws JSONException {
		Vehiculo v = new Vehiculo();
		v.id = json.getInt("id_vehiculo");
		v.placa = json.getString("placa");
		v.fechaFormateada = json.getString("fecha_f");
		v.velocidad = json.getInt("vel");
		return v;
	}

	public int getId() {
		return id;
	}

	public String getPlaca() {
		return placa;
	}

	public String getFechaFormateada() {
		return fechaFormateada;
	}

	public String getVelocidadFormateada() {
		// Como Evento: velocidad cero o negativa es "Parqueado".
		return velocidad > 0 ? velocidad + " km/h" : "Parqueado";
	}

	public Ubicacion getUbicacion() {
		return ubicacion;
	}

	public void setUbicacion(Ubicacion ubicacion) {
		this.ubicacion = ubicacion;
	}

	public String getNombreVehiculo() {
		return nombreVehiculo;
	}

	public int getBateria() {
		return bateria;
	}

	public String getMarca() {
		return marca;
	}

	public String getLinea() {
		return linea;
	}

	public String getTipo() {
		return tipo;
	}

	public String getColor() {
		return color;
	}

	public String getModelo() {
		return modelo;
	}

	public double getTemperatura() {
		return temperatura;
	}

	public int getFrecuenciaReporte() {
		return frecuenciaReporte;
	}

	public String getNombreEmpresa() {
		return nombreEmpresa;
	}

	public String getNombreConductor() {
		return nombreConductor;
	}

	public Date getSoat() {
		return soat;
	}

	public Date getRtm() {
		return rtm;
	}
}
