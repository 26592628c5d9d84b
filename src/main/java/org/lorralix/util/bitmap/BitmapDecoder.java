package org.lorralix.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDecoder {

	private BitmapDecoder() {
	}

	/**
	 * Decodes the file subsampled by the largest power of two that keeps it at least the target
	 * size; config null means the default. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, BitmapSize target, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (target.width > 0 && target.height > 0 && opts.outWidth / (sample * 2) >= target.width
				&& opts.outHeight / (sample * 2) >= target.height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		if (config != null) {
			opts.inPreferredConfig = config;
		}
		return BitmapFactory.decodeFile(path, opts);
	}
}
