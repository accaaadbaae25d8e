/*
 * A singleton that first looks up a path in an LruCache and otherwise decodes the file with
 * BitmapHelper.decode on one of two pool threads. The decoded bitmap is cached and posted to the
 * callback on the main looper.
 */
package com.renvovik.oppein.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local pictures down-sampled for the album lists, keeping them in a memory cache.
 */
public class ImagePicLoader {

	public interface OnCallBackListener {
		void setOnCallBackListener(Bitmap bitmap, String pathTag);
	}

	private static ImagePicLoader instance;

	private final LruCache<String, Bitmap> cache;

	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImagePicLoader() {
		// The capacity is an eighth of maxMemory in bytes, the same unit sizeOf reports (row bytes
		// times height).
		int max = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImagePicLoader getInstance() {
		if (instance == null) {
			instance = new ImagePicLoader();
		}
		return instance;
	}

	/**
	 * Returns the cached picture, or null after starting to load it; cb then gets it on the UI
	 * thread together with path.
	 */
	public Bitmap loadImage(final String path, final int reqWidth, final int reqHeight, final OnCallBackListener cb) {
		// The cache key is the path alone, so a later call with other sizes returns the bitmap
		// decoded earlier.
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = BitmapHelper.decode(path, reqWidth, reqHeight);
				// A failed decode is not cached: cb still gets null so the caller can stop
				// waiting, and the next call tries again.
				if (loaded != null) {
					cache.put(path, loaded);
				}
				handler.post(new Runnable() {
					public void run() {
						cb.setOnCallBackListener(loaded, path);
					}
				});
			}
		});
		return null;
	}
}
