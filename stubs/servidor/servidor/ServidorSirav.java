/*
 * Reemplazo del servidor de la app (SiravMovilService), que no se puede tener aqui: un servidor
 * HTTP pequeno en localhost que arma cada respuesta desde su archivo de datos (datos.json) y los
 * ids de la consulta. Un id que no tiene: HTTP 404.
 * Uso: mvn -q test-compile exec:java [-Dexec.args="PUERTO ARCHIVO"] (8089 y stubs/servidor/datos.json).
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorSirav {

	public static final String RUTA = "/Admin/Services/SiravMovilService.svc/";
	private final JSONObject datos;

	private ServidorSirav(JSONObject datos) {
		this.datos = datos;
	}

	public static void main(String[] args) throws Exception {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		iniciar(puerto, args.length > 1 ? args[1] : "stubs/servidor/datos.json");
		System.out.println("Servidor SiravMovil en http://localhost:" + puerto + RUTA);
	}

	public static HttpServer iniciar(int puerto, String archivo) throws IOException, JSONException {
		final ServidorSirav servidor = new ServidorSirav(
				new JSONObject(new String(Files.readAllBytes(Paths.get(archivo)), StandardCharsets.UTF_8)));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		http.createContext(RUTA, new HttpHandler() {

			@Override
			public void handle(HttpExchange ex) throws IOException {
				Object respuesta;
				try {
					respuesta = servidor.responder(ex.getRequestURI().getPath().substring(RUTA.length()),
							parametros(ex.getRequestURI().getRawQuery()));
				} catch (Exception e) {
					respuesta = null;
				}
				byte[] cuerpo = (respuesta == null ? "No encontrado" : respuesta.toString()).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(respuesta == null ? 404 : 200, cuerpo.length);
				OutputStream os = ex.getResponseBody();
				os.write(cuerpo);
				os.close();
			}
		});
		http.start();
		return http;
	}

	static Map<String, String> parametros(String query) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null)
			for (String par : query.split("&")) {
				String[] kv = par.split("=", 2);
				p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		return p;
	}

	/** La respuesta de un metodo del servicio, o null (404) si no tiene el id pedido. */
	Object responder(String metodo, Map<String, String> p) throws JSONException {
		if (metodo.equals("Login")) {
			for (JSONObject u : lista("usuarios"))
				if (u.getString("usuario_nick").equals(p.get("usuario")) && u.getString("clave").equals(p.get("clave")))
					return new JSONObject().put("usuario_id", u.getInt("usuario_id"))
							.put("persona_nombres", u.getString("persona_nombres"))
							.put("persona_apellidos", u.getString("persona_apellidos"))
							.put("usuario_nick", u.getString("usuario_nick"));
			return null;
		}
		if (metodo.equals("getVehiculosPorUsuarioLite"))
			return vehiculosDe(p.get("idusuario"));
		if (metodo.equals("UltimosEventos")) {
			JSONArray vehiculos = vehiculosDe(p.get("uid"));
			if (vehiculos == null)
				return null;
			List<JSONObject> eventos = new ArrayList<JSONObject>();
			for (JSONObject e : lista("eventos"))
				for (int i = 0; i < vehiculos.length(); i++)
					if (vehiculos.getJSONObject(i).getInt("id_vehiculo") == e.getInt("id_vehiculo"))
						eventos.add(evento(e));
			// Los mas recientes primero
			Collections.sort(eventos, new Comparator<JSONObject>() {

				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.optLong("fecha"), a.optLong("fecha"));
				}
			});
			return new JSONArray(eventos);
		}
		if (metodo.equals("GetEvento")) {
			JSONObject e = buscar("eventos", "id_evento", p.get("eid"));
			return e == null ? null : evento(e);
		}
		JSONObject v = buscar("vehiculos", "id_vehiculo", p.containsKey("id_vehiculo") ? p.get("id_vehiculo") : p.get("idvehiculo"));
		if (v == null)
			return null;
		if (metodo.equals("GetVehiculo"))
			return new JSONObject().put("Vehiculo", vehiculo(v)).put("UltimaUbicacion", vehiculo(v));
		if (metodo.equals("getultimarutaporvehiculo"))
			return v.getJSONArray("ruta");
		if (metodo.equals("getUltimaEstadisticaVehiculo")) {
			JSONArray est = new JSONArray().put(v.getInt("id_vehiculo")).put(v.getString("placa")).put(vehiculo(v).getString("fecha_f"));
			JSONArray valores = v.getJSONArray("estadistica");
			for (int i = 0; i < valores.length(); i++)
				est.put(valores.get(i));
			return est;
		}
		return null;
	}

	private JSONArray vehiculosDe(String idUsuario) throws JSONException {
		if (buscar("usuarios", "usuario_id", idUsuario) == null)
			return null;
		JSONArray r = new JSONArray();
		for (JSONObject v : lista("vehiculos"))
			if (String.valueOf(v.getInt("id_usuario")).equals(idUsuario))
				r.put(vehiculo(v));
		return r;
	}

	/** El vehiculo con su fecha: "fecha" en milisegundos y "fecha_f" formateada. */
	private JSONObject vehiculo(JSONObject v) throws JSONException {
		return fechar(new JSONObject(v.toString()));
	}

	/** El evento con la placa y el punto de referencia de su vehiculo, y su fecha. */
	private JSONObject evento(JSONObject e) throws JSONException {
		JSONObject r = fechar(new JSONObject(e.toString()));
		JSONObject v = buscar("vehiculos", "id_vehiculo", String.valueOf(e.getInt("id_vehiculo")));
		for (String llave : new String[] { "placa", "lat_ref", "lng_ref", "u_ref", "dis_ref" })
			r.put(llave, v.get(llave));
		return r;
	}

	/**
	 * Los datos guardan "minutos" antes de ahora; la fecha formateada es la parte de fecha de
	 * DateFormat.getDateInstance() mas la hora, como la comparan los adaptadores de la app.
	 */
	private static JSONObject fechar(JSONObject o) throws JSONException {
		Date fecha = new Date(System.currentTimeMillis() - o.getLong("minutos") * 60000L);
		o.remove("minutos");
		o.put("fecha", fecha.getTime());
		o.put("fecha_f", DateFormat.getDateInstance().format(fecha) + " " + new SimpleDateFormat("HH:mm").format(fecha));
		return o;
	}

	private JSONObject buscar(String tabla, String llave, String valor) throws JSONException {
		for (JSONObject o : lista(tabla))
			if (String.valueOf(o.getInt(llave)).equals(valor))
				return o;
		return null;
	}

	private List<JSONObject> lista(String tabla) throws JSONException {
		JSONArray a = datos.getJSONArray(tabla);
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			r.add(a.getJSONObject(i));
		return r;
	}
}
