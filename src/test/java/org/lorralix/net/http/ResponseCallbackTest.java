/*
 * Feeds JsonResponseCallback and StringResponseCallback raw bodies and transport results directly,
 * with no network, and records what each passes on.
 */
package org.lorralix.net.http;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

	@Test
	public void jsonCallbackTakesCodeAndMessageFromTheEnvelope() {
		final List<String> got = new ArrayList<String>();
		JsonResponseCallback cb = new JsonResponseCallback() {
			@Override
			public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
				got.add(errcode + " " + errmsg + " " + (json == null ? null : json.optJSONObject("data")));
				return false;
			}
		};
		// A JSON body with status and info replaces the transport code and message; a body that is
		// not JSON, or no body at all, falls back to the HTTP code and message with null json, and
		// -1 behaves the same way for a transport failure.
		cb.onResponse("{\"status\":200,\"info\":\"ok\",\"data\":{\"a\":1}}".getBytes(), 200, "OK", 0, false);
		// This call passes a String instead of bytes and gets the same envelope handling.
		cb.onResponse("{\"status\":907,\"info\":\"ended\"}", 200, "OK", 0, false);
		cb.onResponse("<html>".getBytes(), 200, "OK", 0, false);
		cb.onResponse(null, 500, "Server Error", 0, false);
		cb.onResponse(null, -1, "io", 0, false);
		assertEquals("[200 ok {\"a\":1}, 907 ended null, 200 OK null, 500 Server Error null, -1 io null]",
				got.toString());
	}

	@Test
	public void stringCallbackPassesTheBodyWithTheTransportCode() {
		final List<String> got = new ArrayList<String>();
		StringResponseCallback cb = new StringResponseCallback() {
			@Override
			public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
				got.add(errcode + " " + result);
				return false;
			}
		};
		// The string callback does not unpack the envelope: status 903 in the body leaves errcode
		// at the transport's 200.
		cb.onResponse("{\"status\":903}".getBytes(), 200, "OK", 0, false);
		cb.onResponse(null, 404, "Not Found", 0, false);
		assertEquals("[200 {\"status\":903}, 404 null]", got.toString());
	}
}
