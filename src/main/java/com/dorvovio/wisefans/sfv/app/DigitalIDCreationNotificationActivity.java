/*
 * Shows the digital-ID notice with the current ID. Both the continue button and the back key open
 * HomeActivity and close this screen.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;

/** Shown by the splash the first time a user with a digital ID starts the app; goes on to home. */
public class DigitalIDCreationNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the account_notice layout of AccountCreationNotificationActivity.
		setContentView(R.layout.account_notice);
		((TextView) findViewById(R.id.notice_message)).setText(getString(
				R.string.acc_digital_id_created, WFAccountProxy.getInstance().getDigitalID()));
		findViewById(R.id.notice_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Finishing after starting home keeps this notice out of the back stack.
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
