/*
 * Picks one notice text from the FLAG_FROM extra and the current account and shows it. The
 * continue button leaves through onBackPressed, so the button and the back key act alike.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.vo.WFUser;

/**
 * The notice after a sign-up (1), a log-in (2), to view the digital ID (3), or from the splash once
 * the e-mail is verified (4). It answers RESULT_OK; from the splash it goes on to home.
 */
public class AccountCreationNotificationActivity extends Activity {
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_notice);
		// A missing or unknown flag falls to the log-in text in the last branch.
		flag = getIntent().getIntExtra(Constants.FLAG_FROM, Constants.FLAG_FROM_LOGIN);
		WFAccountProxy proxy = WFAccountProxy.getInstance();
		WFUser user = proxy.getCurrentUser();
		// With no current user the e-mail is empty, and so is the name in the log-in text.
		String email = user == null ? "" : user.email;
		String message;
		if (flag == Constants.FLAG_FROM_REGISTER) {
			message = getString(R.string.acc_notice_register, email);
		} else if (flag == Constants.FLAG_FROM_VIEW_CER_ID) {
			message = getString(R.string.acc_notice_view_id, proxy.getDigitalID());
		} else if (flag == Constants.FLAG_FROM_SPLASH) {
			// For the splash notice, the e-mail doubles as a settings key, which is then set to
			// false.
			message = getString(R.string.acc_notice_verified, email, proxy.getDigitalID());
			// shown once: the verification check is over
			WKSessionStores.getIntance().saveBoolean(email, false);
		} else {
			message = getString(R.string.acc_notice_login, user == null ? "" : user.username);
		}
		((TextView) findViewById(R.id.notice_message)).setText(message);
		findViewById(R.id.notice_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Set at creation, so the caller gets RESULT_OK however the screen is left.
		setResult(RESULT_OK);
	}

	@Override
	public void onBackPressed() {
		if (flag == Constants.FLAG_FROM_SPLASH) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}
}
