/*
 * Opens the app's private preferences file and wraps single writes, a string map stored as JSON,
 * and a per-magazine count of available premium posts. Every write uses apply(), so it is saved in
 * the background.
 */
package com.dorlador.gq.india.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static access to the same preferences file that DataManager uses.
 */
public class SharedPreferencesHelper {

	public static SharedPreferences getPrefs(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences("com.dorlador.gq", Context.MODE_PRIVATE);
	}

	public static void putSharedPreferencesBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).apply();
	}

	public static void putSharedPreferencesString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).apply();
	}

	/** Stores the map as one JSON object under the key. */
	public static void saveMap(Context context, String key, Map<String, String> map) {
		// The whole map becomes a single JSON string, and loadMap reverses this.
		getPrefs(context).edit().putString(key, new JSONObject(map).toString()).apply();
	}

	/** The map stored under the key, empty when there is none. */
	public static Map<String, String> loadMap(Context context, String key) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// A missing key reads as "{}", which gives an empty map. If a JSONException occurs,
			// the map keeps whatever entries were read before it.
			JSONObject json = new JSONObject(getPrefs(context).getString(key, "{}"));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				// getString turns a non-string JSON value into its text.
				map.put(k, json.getString(k));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static int getPremiumPostsAvailableForMagazine(Context context, String magazineId, int defaultValue) {
		// Each magazine has its own key, "premium_posts_available_" followed by its id.
		// defaultValue is returned when nothing is stored for it.
		return getPrefs(context).getInt("premium_posts_available_" + magazineId, defaultValue);
	}

	public static void storePremiumPostsAvailableForMagazine(Context context, String magazineId, int available) {
		getPrefs(context).edit().putInt("premium_posts_available_" + magazineId, available).apply();
	}
}
