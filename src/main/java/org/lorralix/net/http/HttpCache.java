package org.lorralix.net.http;

import android.os.SystemClock;
import android.util.LruCache;

import java.nio.charset.StandardCharsets;

/** In-memory cache of response bodies, each kept for its own number of seconds. */
public class HttpCache {
	private static HttpCache sIns;

	private static class Entry {
		final byte[] data;
		final long expires;

		Entry(byte[] data, long expires) {
			this.data = data;
			this.expires = expires;
		}
	}

	private final LruCache<String, Entry> mCache = new LruCache<String, Entry>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Entry value) {
			return value.data.length;
		}
	};

	public static synchronized HttpCache ins() {
		if (sIns == null) {
			sIns = new HttpCache();
		}
		return sIns;
	}

	public static String genCacheKey(String url, Params params) {
		return HttpConnection.fullUrl(url, params);
	}

	public static String genCacheKey(String url, Params params, byte[] post) {
		return post == null ? genCacheKey(url, params)
				: genCacheKey(url, params) + "\n" + new String(post, StandardCharsets.UTF_8);
	}

	/** The body stored under key, or null when there is none or it has expired. */
	public byte[] readCache(String key) {
		Entry e = mCache.get(key);
		if (e == null || SystemClock.elapsedRealtime() > e.expires) {
			return null;
		}
		return e.data;
	}

	public void addCache(String key, byte[] data, int seconds) {
		mCache.put(key, new Entry(data, SystemClock.elapsedRealtime() + seconds * 1000L));
	}
}
