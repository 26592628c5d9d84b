package org.lorralix.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** App log. */
public final class DLOG {

	private DLOG() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** Logs msg followed by json pretty-printed, or as given when it is not JSON. */
	public static void json(String tag, String msg, String json) {
		String text = json;
		try {
			String t = json.trim();
			text = t.startsWith("[") ? new JSONArray(t).toString(2) : new JSONObject(t).toString(2);
		} catch (JSONException | NullPointerException e) {
			// not JSON: logged as given
		}
		Log.d(tag, msg + "\n" + text);
	}
}
