package org.lorralix.util.bitmap;

/** Requested size of a decoded bitmap, in pixels; 0 means no limit. */
public class BitmapSize {
	int width;
	int height;

	public BitmapSize() {
	}

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
