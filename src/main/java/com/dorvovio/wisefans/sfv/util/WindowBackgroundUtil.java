/*
 * Turns a photo upright: reads its EXIF orientation as degrees, then rotates the bitmap by that
 * amount.
 */
package com.dorvovio.wisefans.sfv.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class WindowBackgroundUtil {
	/** The rotation a photo needs to stand upright, from its EXIF orientation. */
	public static int getPictureRotationDegrees(String path) throws IOException {
		// A missing tag reads as ORIENTATION_NORMAL; mirrored orientations also fall to 0 and are
		// left as they are.
		switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	public static Bitmap rotateBitmap(Bitmap bmp, int degrees) {
		if (degrees == 0) {
			// For 0 the same bitmap is returned, so callers cannot count on a new object.
			return bmp;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// filter true smooths the rotated pixels; for 90 or 270 the result's width and height are
		// swapped.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}
}
