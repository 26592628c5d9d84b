package org.lorralix.util.localimage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import org.lorralix.util.bitmap.BitmapDecoder;
import org.lorralix.util.bitmap.BitmapSize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes local image files at a requested size on a background pool and keeps them in a memory
 * cache until release().
 */
public class NativeImageLoader {

	public interface NativeImageCallBack {
		/** On the UI thread; bitmap is null when the file could not be decoded. */
		void onImageLoader(Bitmap bitmap, String path);
	}

	private static NativeImageLoader sInstance;

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService mPool = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized NativeImageLoader getInstance() {
		if (sInstance == null) {
			sInstance = new NativeImageLoader();
		}
		return sInstance;
	}

	/** Answers at once from the cache, else decodes path at width x height and answers later. */
	public void loadNativeImage(ImageView view, final String path, final int width, final int height,
			final NativeImageCallBack callback) {
		Bitmap cached = mCache.get(path);
		if (cached != null) {
			callback.onImageLoader(cached, path);
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(path,
						new BitmapSize(width, height), null);
				if (bitmap != null) {
					mCache.put(path, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoader(bitmap, path);
					}
				});
			}
		});
	}

	/** Drops the cache and the pending work; the next getInstance() starts afresh. */
	public void release() {
		synchronized (NativeImageLoader.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
		mPool.shutdownNow();
		mCache.evictAll();
	}
}
