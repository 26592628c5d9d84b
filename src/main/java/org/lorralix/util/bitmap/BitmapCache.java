package org.lorralix.util.bitmap;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows network images in ImageViews through the app's ImageLoader (memory and disk cached,
 * loaded asynchronously). The view shows the default image while loading, on failure and for an
 * empty url, so a recycled view never keeps a previous picture.
 */
public class BitmapCache {
	private static BitmapCache sIns;

	public static synchronized BitmapCache ins() {
		if (sIns == null) {
			sIns = new BitmapCache();
		}
		return sIns;
	}

	public void getBitmap(BitmapParam p, ImageView target) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(p.defaultImage)
				.showImageForEmptyUri(p.defaultImage)
				.showImageOnFail(p.defaultImage)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(p.url, target, options);
	}
}
