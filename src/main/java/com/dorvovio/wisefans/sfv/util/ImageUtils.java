/*
 * Image helpers: shared display options for the Universal Image Loader, and a centre crop.
 */
package com.dorvovio.wisefans.sfv.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageUtils {
	/** Options of the image loader: an image while loading and one on failure (0 for none), cached. */
	public static DisplayImageOptions getDisplayImageOptions(int loadingRes, int failRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes)
				.showImageForEmptyUri(failRes).showImageOnFail(failRes)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/** The centre of the bitmap, width x height. */
	public static Bitmap cropCenterBitmap(Bitmap src, int width, int height) {
		// For a 400x300 source cropped to 200x200, the origin is (100, 50). The target must fit
		// inside the source, or the origin goes negative and createBitmap throws.
		return Bitmap.createBitmap(src, (src.getWidth() - width) / 2, (src.getHeight() - height) / 2, width, height);
	}
}
