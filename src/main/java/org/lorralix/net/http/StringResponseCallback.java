package org.lorralix.net.http;

/**
 * Hands on the body as a String with the transport's code (200 on success); the receiver reads
 * the envelope's status itself.
 */
public abstract class StringResponseCallback extends ResponseCallback {

	public abstract boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache);

	@Override
	public void onResponse(Object result, int httperr, String errmsg, int id, boolean cached) {
		onStringResponse(bodyOf(result), httperr, errmsg, id, cached);
	}
}
