/*
 * Thin wrapper whose constructor ignores its queue; clean() empties only the Universal Image
 * Loader singleton's memory cache and leaves its disk cache alone.
 */
package com.dorrevik.android.base.bitmap;

import com.dorrevik.android.base.data.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Frees the images the app's image loader keeps in memory. */
public class BitmapLoader {

	/** The queue is the app's bitmap queue; images are fetched by the app's image loader. */
	public BitmapLoader(RequestQueue queue) {
	}

	/** Frees the images held in memory. */
	public void clean() {
		ImageLoader.getInstance().clearMemoryCache();
	}
}
