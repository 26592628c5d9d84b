package org.lorralix.net.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the body as the server's JSON envelope {status, info, data}: errcode is its status
 * (200 on success) and errmsg its info. Without a JSON body json is null and errcode the
 * transport's code (or -1).
 */
public abstract class JsonResponseCallback extends ResponseCallback {

	public abstract boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache);

	@Override
	public void onResponse(Object result, int httperr, String errmsg, int id, boolean cached) {
		String body = bodyOf(result);
		JSONObject json = null;
		if (body != null) {
			try {
				json = new JSONObject(body);
			} catch (JSONException e) {
				json = null;
			}
		}
		if (json == null) {
			onJsonResponse(null, httperr, errmsg, id, cached);
		} else {
			onJsonResponse(json, json.optInt("status", -1), json.optString("info", errmsg), id, cached);
		}
	}
}
