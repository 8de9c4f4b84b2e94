/*
 * Converts between JSON text and objects: Jackson maps a string onto a given class, and org.json
 * turns default shared preferences into a JSON string. Both methods swallow their parse or put
 * exceptions, so callers get null or a partial result instead of an exception.
 */
package jp.selmelor.library.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
	/**
	 * Returns null for a null or empty string and also for any Jackson parse, mapping or I/O
	 * error, so callers must null-check the result.
	 */
	public static Object fromJson(String jsonString, Class<?> valueType) {
		Object object = null;
		
		if (jsonString != null && !jsonString.equals("")) {
			ObjectMapper mapper = new ObjectMapper();

			try {
				object = mapper.readValue(jsonString, valueType);
			} catch (JsonParseException e) {
				e.toString();
			} catch (JsonMappingException e) {
				e.toString();
			} catch (IOException e) {
				e.toString();
			}
		}

		return object;
	}
	
	public static String preferencesToJson(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		JSONObject json = new JSONObject();
		Map<String, ?> src = prefs.getAll();

		try {
			// A JSONException ends the loop, so entries put before the failing one remain in the
			// output. Preferences volume=3 and dark=true yield {"volume":3,"dark":true}.
			for (Map.Entry<String, ?> entry : src.entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			e.toString();
		}

		return json.toString();
	}
}
