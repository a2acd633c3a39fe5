/*
 * Loads a URL's image asynchronously and shows it in an ImageView only if the view still wants it.
 * loadImage tags the view with the URL, clears the view, and derives a cache file name from the
 * URL's hash. It then runs DecodeImgTask on the shared two-thread executor; the finish callback
 * checks the tag before setting the bitmap.
 */
package com.dorvovio.wisefans.sfv.media.wkbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorvovio.wisefans.sfv.media.DecodeImgTask;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;

/** Shows an image from a URL in an ImageView, through the media folder's cache. */
public class ImageFetcher {
	private Context mContext;
	private int mImageSize;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	public void loadImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		imageView.setImageDrawable(null);
		String fileName;
		try {
			fileName = ImageUntils.genSHA1InBase64(url);
		} catch (Exception e) {
			// If the file name can't be derived, the view stays blank and nothing is loaded.
			return;
		}
		new DecodeImgTask(new DecodeImgTask.IUpdate() {
			public void update() {
			}

			public void cancel() {
			}

			public void finish(Bitmap bitmap) {
				// A recycled view may show another URL by now.
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, url, mContext, DecodeImgTask.ImgType.TYPE_FULL_VIEW, fileName, mImageSize).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
}
