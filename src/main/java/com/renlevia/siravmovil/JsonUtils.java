/*
 * Fetches a server reply as text with a plain HTTP GET, reading it line by line and returning the
 * whole body. Callers parse it as JSON and use the exception type to tell a missing resource from
 * other I/O failures.
 */
package com.renlevia.siravmovil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Descarga de las respuestas JSON del servidor.
 */
public class JsonUtils {

	/**
	 * GET a la url; devuelve el cuerpo de la respuesta (UTF-8). Un error de conexion o un estado
	 * HTTP de error es una IOException (404: FileNotFoundException).
	 */
	public static String downloadJson(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String linea;
			// readLine drops line terminators, so each line gets a '\n' back and the body always
			// ends with a newline, which JSON parsing ignores.
			while ((linea = reader.readLine()) != null)
				sb.append(linea).append('\n');
			reader.close();
			return sb.toString();
		} finally {
			con.disconnect();
		}
	}
}
