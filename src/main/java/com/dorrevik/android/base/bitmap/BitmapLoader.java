package com.dorrevik.android.base.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.dorrevik.android.base.data.RequestQueue;

/** Decoded images of the bitmap queue, kept in memory until clean(). */
public class BitmapLoader {

	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** The queue is the app's bitmap queue; images are fetched by the app's image loader. */
	public BitmapLoader(RequestQueue queue) {
	}

	/** Frees the images held in memory. */
	public void clean() {
		mMemory.evictAll();
	}
}
