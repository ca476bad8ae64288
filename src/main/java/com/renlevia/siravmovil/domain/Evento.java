/*
 * Holds one vehicle event, built either from just an id or from a JSON object whose keys map onto
 * its fields. The JSON constructor reads each key with the strict getters, so a missing or
 * mistyped key throws JSONException and no object is produced. It also fixes a display speed
 * string once at construction, while the distance text is formatted on each call. The direccion
 * field is filled only through its setter.
 */
package com.renlevia.siravmovil.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Evento {

	int id;
	int idVehiculo;
	String nombre;
	String descripcion;
	String fechaFormated;
	String placa;
	long ticksFecha;
	String prioridad;
	double latitud;
	double longitud;
	double latitudRef;
	double longitudRef;
	String direccionRef;
	double distanciaRef;
	private int velocidad;
	private String codigo;
	private String velocidadFormateada;
	private String direccion;
	
	/**
	 * All other fields keep their defaults (null strings, zero numbers), so velocidadFormateada
	 * stays null here rather than becoming "Parqueado".
	 */
	public Evento(int id){
		this.id = id;
	}
	
	public Evento(JSONObject evo) throws JSONException{
		   this.id = evo.getInt("id_evento");
		   this.setIdVehiculo(evo.getInt("id_vehiculo"));
		   this.setNombre(evo.getString("nombre"));
		   this.setDescripcion(evo.getString("descripcion"));
		   this.setPlaca(evo.getString("placa"));
		   // The timestamp is stored both as a raw long and as the server-formatted text from
		   // fecha_f, and the two setters are independent, so changing one does not update the
		   // other.
		   this.setTicksFecha(evo.getLong("fecha"));
		   this.setFechaFormateada(evo.getString("fecha_f"));
		   this.setPrioridad(evo.getString("prioridad"));
		   this.setLatitud(evo.getDouble("lat"));
		   this.setLongitud(evo.getDouble("lng"));
		   this.setLatitudRef(evo.getDouble("lat_ref"));
		   this.setLongitudRef(evo.getDouble("lng_ref"));
		   this.setDireccionRef(evo.getString("u_ref"));
		   this.setDistanciaRef(evo.getDouble("dis_ref"));
		   // getInt throws if vel is absent, so by the time optInt runs below the key is known to
		   // exist and both reads yield the same value.
		   this.setVelocidad(evo.getInt("vel"));
		   this.setCodigo(evo.getString("codigo_evento"));

		   //velocidad
		   int vel = evo.optInt("vel");
		   // Any speed of zero or below shows "Parqueado", for example vel 45 gives "45 km/h" and
		   // vel 0 gives "Parqueado". This text is set only here, so a later setVelocidad call
		   // leaves it stale.
		   this.setVelocidadFormateada(vel > 0 ? vel+" km/h" : "Parqueado");
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdVehiculo() {
		return idVehiculo;
	}
	public void setIdVehiculo(int idVehiculo) {
		this.idVehiculo = idVehiculo;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getPlaca() {
		return placa;
	}
	public void setPlaca(String placa) {
		this.placa = placa;
	}
	public long getTicksFecha() {
		return ticksFecha;
	}
	public void setTicksFecha(long ticksFecha) {
		this.ticksFecha = ticksFecha;
	}
	public String getFechaFormateada() {
		return fechaFormated;
	}
	public void setFechaFormateada(String fechaFormated) {
		this.fechaFormated = fechaFormated;
	}
	public String getPrioridad() {
		return prioridad;
	}
	public void setPrioridad(String prioridad) {
		this.prioridad = prioridad;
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
	public double getLatitudRef() {
		return latitudRef;
	}
	public void setLatitudRef(double latitudRef) {
		this.latitudRef = latitudRef;
	}
	public double getLongitudRef() {
		return longitudRef;
	}
	public void setLongitudRef(double longitudRef) {
		this.longitudRef = longitudRef;
	}
	public String getDireccionRef() {
		return direccionRef;
	}
	public void setDireccionRef(String ubicacionRef) {
		this.direccionRef = ubicacionRef;
	}

	public double getDistanciaRef() {
		return distanciaRef;
	}

	public void setDistanciaRef(double distanciaRef) {
		this.distanciaRef = distanciaRef;
	}
	public String getDistanciaRefFormateada(){
		// Values strictly above 1000 show rounded kilometres, others rounded metres, for example
		// 1500 gives "2 km", exactly 1000 gives "1000 mts" and 999.6 gives "1000 mts".
		return (distanciaRef > 1000) ? Math.round(distanciaRef/1000)+" km" : Math.round(distanciaRef)+" mts";
	}

	public int getVelocidad() {
		return velocidad;
	}

	public void setVelocidad(int velocidad) {
		this.velocidad = velocidad;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getVelocidadFormateada() {
		return velocidadFormateada;
	}

	public void setVelocidadFormateada(String velocidadFormateada) {
		this.velocidadFormateada = velocidadFormateada;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
}
