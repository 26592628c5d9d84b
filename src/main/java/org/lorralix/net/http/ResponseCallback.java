package org.lorralix.net.http;

/** Receives the outcome of a request. */
public abstract class ResponseCallback {

	/** Called by the API layer before the request is built, on the caller's thread. */
	public boolean onPreRequest() {
		return false;
	}

	/**
	 * result is the body (byte[]), a downloaded File, or null on failure; httperr is the status of
	 * the transport (-1 for no connection or an IO error).
	 */
	public abstract void onResponse(Object result, int httperr, String errmsg, int id, boolean cached);

	public void onGetProcessing(int percent, long finished, long total) {
	}

	public void onPostProcessing(int percent, long finished, long total) {
	}

	static String bodyOf(Object result) {
		if (result instanceof byte[]) {
			return new String((byte[]) result, java.nio.charset.StandardCharsets.UTF_8);
		}
		return result instanceof String ? (String) result : null;
	}
}
