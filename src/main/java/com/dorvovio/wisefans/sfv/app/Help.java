/*
 * Shows the static help layout under a title; the back button closes it.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;

/** The help page: what each section of the app does. */
public class Help extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// All of the help text comes from the help layout itself.
		setContentView(R.layout.help);
		((TextView) findViewById(R.id.txt_title)).setText(R.string.st_help);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
