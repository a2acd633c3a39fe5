/*
 * Launches the camera with a target file in the temp folder. The file's path is returned only when
 * the camera succeeds and the file exists. The path survives re-creation through the saved state.
 */
package com.dorvovio.wisefans.sfv.sosie;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorvovio.wisefans.sfv.media.util.ImageUntils;

import java.io.File;

/** Takes a picture with the system's camera; answers RESULT_OK with "FILE_NAME", its absolute path. */
public class TakePhotoActivity extends Activity {
	private static final String FILE_NAME = "FILE_NAME";
	private File mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the camera is already open, so only the saved path is restored and no
		// second capture starts.
		if (savedInstanceState != null) {
			mFile = new File(savedInstanceState.getString(FILE_NAME));
			return;
		}
		mFile = new File(ImageUntils.getTempLocationFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(FILE_NAME, mFile.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome finishes with the default cancelled result. requestCode is not checked
		// because only one request is ever made.
		if (resultCode == RESULT_OK && mFile.isFile()) {
			setResult(RESULT_OK, new Intent().putExtra(FILE_NAME, mFile.getAbsolutePath()));
		}
		finish();
	}
}
