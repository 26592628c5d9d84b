package org.lorralix.util;

public final class DMUtil {

	private DMUtil() {
	}

	/** The number of characters (code points) of a name, as shown. */
	public static int calculateWordNumber(String s) {
		return s.codePointCount(0, s.length());
	}
}
