package com.jaltenor.trade.assistor.wojiaomt.adapter.binder;

import android.widget.ImageView;

import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Loads images from URLs into ImageViews through the app's image loader. The placeholder (a
 * drawable id, may be null) shows while loading and when the URL is empty or fails.
 */
public class DetailBinderFactory {

	public static void bindIcon(ImageView view, String url) {
		bind(view, url, null, true);
	}

	public static void bindIconNoRoundCorner(ImageView view, String url, Integer placeholder) {
		bind(view, url, placeholder, false);
	}

	/**
	 * The flag and the number (false and 1 at the only call) change nothing.
	 */
	public static void bindIconFromGallery(ImageView view, String url, Integer placeholder, boolean flag, int n) {
		bind(view, url, placeholder, false);
	}

	private static void bind(ImageView view, String url, Integer placeholder, boolean round) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		if (placeholder != null) {
			options.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder);
		}
		if (round) {
			options.displayer(new RoundedBitmapDisplayer(ZoomUtil.getIntForScalX(10)));
		}
		ImageLoader.getInstance().displayImage(url, view, options.build());
	}
}
