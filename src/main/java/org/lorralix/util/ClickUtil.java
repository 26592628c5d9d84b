package org.lorralix.util;

import android.os.SystemClock;

public final class ClickUtil {
	private static long sLastClick = -1000;

	private ClickUtil() {
	}

	/** True when called again within 500 ms of the last accepted click. */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		if (now - sLastClick < 500) {
			return true;
		}
		sLastClick = now;
		return false;
	}
}
