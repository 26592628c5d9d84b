package org.lorralix.util.bitmap;

/** What BitmapCache shows: the image url and the drawable shown until it loads or when it fails. */
public class BitmapParam {
	final String url;
	int defaultImage;

	public BitmapParam(String url) {
		this.url = url;
	}

	/** The two numbers the callers pass (always 8, 1) change nothing in how the image loads. */
	public BitmapParam(String url, int a, int b) {
		this(url);
	}

	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}
}
