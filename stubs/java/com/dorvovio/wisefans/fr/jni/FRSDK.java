// Stand-in for the native face recognition library's FRSDK, plain Java on the photo it gets:
// the face is the box around the skin-coloured pixels (none, or too few: no face); the gray face
// is that box scaled to 64x64 gray, as PNG bytes; a player's score is the overlap (0..1) of the
// face's 16-bin gray-level histogram with the player's model.txt: 16 numbers separated by white
// space, the counts (any scale) of gray levels 0-15, 16-31, ..., 240-255 of the player's gray
// face (gray = 0.299 R + 0.587 G + 0.114 B). The cascade, mask, svm and label files are not read.
// The library libfrsdk (stubs/native/frsdk.c) holds no work; it only has to load.
package com.dorvovio.wisefans.fr.jni;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Scanner;

public class FRSDK {
	private static final int BINS = 16, FACE_SIZE = 64;
	private static FRSDK sInstance;
	private byte[] mGrayFace;

	public static FRSDK getInstance() {
		if (sInstance == null)
			sInstance = new FRSDK();
		return sInstance;
	}

	/** The plain finder needs no cascade, histogram model or mask. */
	public void loadFinderConfig(String haarCascadeXml, String histModelBmp, String maskBmp) {
	}

	/** Returns {x, y, width, height} of the face, or null when none is found. */
	public int[] detectFaceRect(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int left = w, top = h, right = -1, bottom = -1, count = 0;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (isSkin(pixels[y * w + x])) {
					count++;
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
		mGrayFace = null;
		if (count < w * h / 50 || count == 0)
			return null;
		int[] rect = { left, top, right - left + 1, bottom - top + 1 };
		int[] face = new int[FACE_SIZE * FACE_SIZE];
		for (int y = 0; y < FACE_SIZE; y++)
			for (int x = 0; x < FACE_SIZE; x++) {
				int g = gray(pixels[(top + y * rect[3] / FACE_SIZE) * w + left + x * rect[2] / FACE_SIZE]);
				face[y * FACE_SIZE + x] = 0xff000000 | g << 16 | g << 8 | g;
			}
		Bitmap grayFace = Bitmap.createBitmap(face, FACE_SIZE, FACE_SIZE, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		grayFace.compress(Bitmap.CompressFormat.PNG, 100, png);
		mGrayFace = png.toByteArray();
		return rect;
	}

	public byte[] getDetectedGrayFaceData() {
		return mGrayFace;
	}

	public boolean loadClassifierConfig(String svmXml, String labelTxt, String modelTxt) {
		return svmXml != null && new File(svmXml).exists();
	}

	/** 0 when the player's model is missing or unreadable. */
	public float checkSampleWithImage(Bitmap grayFace, String svmXml, String labelTxt, String modelTxt) {
		float[] model = new float[BINS];
		try {
			Scanner in = new Scanner(new File(modelTxt));
			try {
				for (int i = 0; i < BINS; i++)
					model[i] = Float.parseFloat(in.next());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return 0f;
		}
		int w = grayFace.getWidth(), h = grayFace.getHeight();
		int[] pixels = new int[w * h];
		grayFace.getPixels(pixels, 0, w, 0, 0, w, h);
		float[] face = new float[BINS];
		for (int p : pixels)
			face[gray(p) * BINS / 256]++;
		float modelSum = 0, score = 0;
		for (float m : model)
			modelSum += m;
		for (int i = 0; modelSum > 0 && i < BINS; i++)
			score += Math.min(face[i] / pixels.length, model[i] / modelSum);
		return score;
	}

	private static int gray(int argb) {
		return (299 * (argb >> 16 & 0xff) + 587 * (argb >> 8 & 0xff) + 114 * (argb & 0xff)) / 1000;
	}

	/** A common RGB rule for skin in daylight. */
	private static boolean isSkin(int argb) {
		int r = argb >> 16 & 0xff, g = argb >> 8 & 0xff, b = argb & 0xff;
		return r > 95 && g > 40 && b > 20 && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 15
				&& Math.abs(r - g) > 15 && r > g && r > b;
	}
}
