/*
 * Each scanImages call runs one MediaStore query on a fresh thread, then posts the cursor to the
 * main looper for the callback. Only the file path and the modification time of each image are
 * fetched.
 */
package org.lorralix.util.localimage;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/** Queries the device's images off the UI thread, newest first. */
public class ImageScanner {

	public interface ScanCompleteCallBack {
		/** On the UI thread; the receiver closes the cursor. */
		void scanComplete(Cursor cursor);
	}

	private final Context mContext;

	public ImageScanner(Context context) {
		mContext = context;
	}

	public void scanImages(final ScanCompleteCallBack callback) {
		// The handler is bound to the main looper, so the callback runs on the UI thread whichever
		// thread called scanImages.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The resolver may return null, and that null reaches the callback unchanged.
				final Cursor cursor = mContext.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED },
						null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.scanComplete(cursor);
					}
				});
			}
		}).start();
	}
}
