/*
 * Merges JSONObjects recursively and flattens one into a map of strings.
 */
package com.peltavio.internal.utils;

import android.util.ArrayMap;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	/**
	 * Changes target in place and returns it: keys missing from target are added, keys holding
	 * objects on both sides recurse, and other values overwrite. For example, source {a:{x:1}}
	 * merged into {a:{y:2}} gives {a:{y:2,x:1}}. A null target returns null, and a source object
	 * meeting a non-object target value throws JSONException.
	 */
	public static JSONObject deepMerge(JSONObject source, JSONObject target) throws JSONException {
		if (target == null) {
			return null;
		}
		if (source == null) {
			return target;
		}
		for (Iterator<String> it = source.keys(); it.hasNext();) {
			String key = it.next();
			Object value = source.get(key);
			if (!target.has(key)) {
				target.put(key, value);
			} else if (value instanceof JSONObject) {
				JSONObject valueJson = (JSONObject)value;
				deepMerge(valueJson, target.getJSONObject(key));
			} else {
				target.put(key, value);
			}
		}
		return target;
	}


	public static Map<String, String> jsonToMap(JSONObject json) {
		Map<String, String> retMap = new ArrayMap<>();

		if(json != null) {
			Iterator keysIterator = json.keys();

			while(keysIterator.hasNext()) {
				String key = (String) keysIterator.next();
				// Values that are not strings, such as numbers or nested objects, are stored as
				// their text form.
				String value = json.optString(key, null);

				if (value != null) {

					retMap.put(key, value);
				}
			}
		}

		return retMap;
	}
}
