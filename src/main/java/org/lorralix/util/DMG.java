package org.lorralix.util;

import android.widget.Toast;

import org.lorralix.runtime.RT;

/** Toasts; call on the UI thread. */
public final class DMG {

	private DMG() {
	}

	public static void showToast(String msg) {
		Toast.makeText(RT.application, msg, Toast.LENGTH_SHORT).show();
	}
}
