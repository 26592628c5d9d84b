package org.lorralix.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The app's SharedPreferences. Each store is readable at once and written to disk in the
 * background; commit() writes what is stored to disk before it returns.
 * Byte data is kept Base64-encoded when stored with encode true (and by the two-argument form),
 * as a UTF-8 string otherwise; it must be read back with the same flag.
 */
public class PreferenceHelper {
	private static final String NAME = "lorralix_pref";
	private static PreferenceHelper sIns;

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	private PreferenceHelper(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** The helper of the current RT.application (a new one when the application was replaced). */
	public static synchronized PreferenceHelper ins() {
		if (sIns == null || sIns.mContext != RT.application) {
			sIns = new PreferenceHelper(RT.application);
		}
		return sIns;
	}

	private SharedPreferences.Editor editor() {
		if (mEditor == null) {
			mEditor = mPrefs.edit();
		}
		return mEditor;
	}

	public void storeShareData(String key, byte[] data, boolean encode) {
		editor().putString(key, encode ? Base64.encodeToString(data, Base64.NO_WRAP)
				: new String(data, StandardCharsets.UTF_8)).apply();
	}

	public void storeShareData(String key, byte[] data) {
		storeShareData(key, data, true);
	}

	/** The stored data as a UTF-8 string, or null when absent. */
	public String getShareData(String key, boolean encode) {
		String value = mPrefs.getString(key, null);
		if (value == null || !encode) {
			return value;
		}
		return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	public String getStringShareData(String key, boolean encode) {
		return getShareData(key, encode);
	}

	public void storeBooleanShareData(String key, boolean value) {
		editor().putBoolean(key, value).apply();
	}

	public boolean getBooleanShareData(String key, boolean def) {
		return mPrefs.getBoolean(key, def);
	}

	public void storeIntShareData(String key, int value) {
		editor().putInt(key, value).apply();
	}

	public int getIntShareData(String key, int def) {
		return mPrefs.getInt(key, def);
	}

	public void commit() {
		if (mEditor != null) {
			mEditor.commit();
			mEditor = null;
		}
	}
}
