package org.lorralix.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Locale;

public final class StringUtil {

	private StringUtil() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A count for display: as is below 10000, else in units of 10000 with one decimal ("1.2万"). */
	public static String formatNumber(int n) {
		if (n < 10000) {
			return String.valueOf(n);
		}
		return String.format(Locale.US, "%.1f万", n / 10000f);
	}

	/** The gift number zero-padded to three digits, as in "[gift_007]". */
	public static String formatGiftAlias(int n) {
		return String.format(Locale.US, "%03d", n);
	}

	/** Puts text on the clipboard. */
	public static void copyMsg(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
