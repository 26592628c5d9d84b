package org.lorralix.runtime;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;

/**
 * Process-wide runtime values. The Application sets application, typeface, defaultCache and
 * defaultImage at start; RT only holds them.
 */
public final class RT {
	public static Application application;
	/** The app font, returned by getTypeFace(). */
	public static Typeface typeface;
	/** Cache directory path. */
	public static String defaultCache;
	/** Image directory path, ending in a separator. */
	public static String defaultImage;

	private RT() {
	}

	/** The string resource, formatted with args when there are any. */
	public static String getString(int resId, Object... args) {
		return args.length == 0 ? application.getString(resId) : application.getString(resId, args);
	}

	public static int getScreenWidth() {
		return application.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return application.getResources().getDisplayMetrics().heightPixels;
	}

	public static Typeface getTypeFace() {
		return typeface;
	}

	/** Whether external storage is mounted. */
	public static boolean isMount() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The app declares no service of its own, so there is nothing to bind. */
	public static void bindService(Context context) {
	}
}
