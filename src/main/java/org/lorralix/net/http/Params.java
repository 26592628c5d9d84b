package org.lorralix.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Query parameters of a request, in insertion order. */
public class Params extends LinkedHashMap<String, String> {

	/** "k=v&k=v", each part URL-encoded as UTF-8. */
	public String toUrlString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : entrySet()) {
				// An ampersand goes before every pair except the first, and an empty map gives an
				// empty string.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// String.valueOf turns a null value into the text null. For example, a=1 and q="a
				// b" give a=1&q=a+b.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch cannot be reached in practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
