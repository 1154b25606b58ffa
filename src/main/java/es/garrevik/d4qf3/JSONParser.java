/*
 * Runs a blocking HTTP GET and turns the whole body, read as UTF-8, into one JSONObject; any
 * failure, from connecting to parsing, is printed and kept from the caller.
 */
package es.garrevik.d4qf3;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class JSONParser {

	// Fetches the url and parses its body; an empty object when either fails
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conexion.getInputStream();
			// The \A delimiter makes the whole stream one token; an empty body makes next() throw,
			// which ends up in the catch below.
			String cuerpo = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return new JSONObject(cuerpo);
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
}
