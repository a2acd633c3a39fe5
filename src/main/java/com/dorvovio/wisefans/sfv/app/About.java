/*
 * Shows the about screen with the installed version name filled into the about_text string; back
 * closes it.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;

/** The about page: the app, its version and its maker. */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.txt_title)).setText(R.string.st_about);
		// Stays empty when the package lookup fails, so the text still formats.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_text)).setText(getString(R.string.about_text, version));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
