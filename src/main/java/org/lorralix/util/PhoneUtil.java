/*
 * Helpers for screen sizes: density conversion and the pixel size of the default display.
 */
package org.lorralix.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public final class PhoneUtil {

	private PhoneUtil() {
	}

	public static int dipToPixel(float dip, Context context) {
		// Adding 0.5 before the cast rounds the value: 3 dip at density 1.5 is 4.5 + 0.5, which
		// gives 5 px, not 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getPhoneScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
