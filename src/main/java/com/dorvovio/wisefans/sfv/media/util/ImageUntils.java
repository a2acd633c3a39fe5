/*
 * Resolves cache folders on external storage and creates them when needed. It names cached files
 * by hashing their URLs, decodes images at a reduced sample size, and writes bitmaps to PNG files.
 */
package com.dorvovio.wisefans.sfv.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Image files of the media cache: their folders, names, decoding and saving. */
public class ImageUntils {
	/**
	 * Public and mutable; MediaListView passes it to ImageFetcher as the thumbnail width.
	 */
	public static int THUMBNAIL_SIZE_WIDTH = 200;

	/** The folder of cached images and data files, ending in a separator; null when it can't be made. */
	public static String getMediaLocationFolder() {
		return getFolder("media");
	}

	public static String getTempLocationFolder() {
		return getFolder("temp");
	}

	private static String getFolder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), "wisefans/" + name);
		// An existing folder returns without calling mkdirs; if the path is taken by a plain file,
		// mkdirs fails and the result is null.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return null;
		}
		// The trailing separator lets callers build paths by plain concatenation, as ImportFile
		// and saveImageToLocalfile do.
		return folder.getAbsolutePath() + File.separator;
	}

	/** SHA-1 of the text in URL-safe Base64 on one line: usable as a file name. */
	public static String genSHA1InBase64(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		// The 20-byte digest gives 28 Base64 characters. URL_SAFE uses - and _ in place of + and
		// /, so no path separator can appear.
		return Base64.encodeToString(sha1, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/** Decodes a local image file, halving its size while it stays at least targetWidth wide. */
	public static Bitmap loadFromUrl(Context context, String filePath, int targetWidth) throws IOException {
		if (!new File(filePath).isFile()) {
			throw new FileNotFoundException(filePath);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills in outWidth and allocates no pixels.
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Example: width 1000 and target 200. 1000/2 = 500 and 1000/4 = 250 pass, but 1000/8 = 125
		// fails, so a sample size of 4 gives a 250-wide image, the smallest power-of-two step not
		// below 200.
		while (options.outWidth / (options.inSampleSize * 2) >= targetWidth) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static String saveImageToLocalfile(String fileName, Bitmap bitmap, String folder) {
		String path = folder + fileName;
		try {
			FileOutputStream out = new FileOutputStream(path);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// Null signals failure; the path is returned only after the file has been written and
			// closed.
			return null;
		}
		return path;
	}
}
