/*
 * Validates a typed e-mail and opens either the log-in or the registration screen with it, both
 * under one request code. A RESULT_OK from either screen ends this one.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.util.EmailUtil;

/**
 * Sign-up: an e-mail, then log in or create an account. A log-in ends with RESULT_OK to the
 * caller, or, when the splash opened this screen at the root of the task, with the home screen.
 */
public class SignUpActivity extends Activity {
	/**
	 * Both screens share this code, so the result handling does not tell them apart.
	 */
	private static final int REQUEST_ACCOUNT = 1;
	private EditText txtEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_activity);
		txtEmail = (EditText) findViewById(R.id.signup_email);
		findViewById(R.id.signup_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				open(LoginWisFanActivity.class, LoginWisFanActivity.KEY_EMAIL);
			}
		});
		findViewById(R.id.signup_register).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				open(WISeFansRegister.class, WISeFansRegister.KEY_EMAIL);
			}
		});
	}

	private void open(Class<?> screen, String emailKey) {
		// Trimmed before the check, so surrounding spaces never reach the next screen.
		String email = txtEmail.getText().toString().trim();
		// An invalid address shows a short toast and opens nothing.
		if (!EmailUtil.isValidEmail(email)) {
			Toast.makeText(this, R.string.validate_email_format, Toast.LENGTH_SHORT).show();
			return;
		}
		// The e-mail goes under each screen's own KEY_EMAIL extra name.
		startActivityForResult(new Intent(this, screen).putExtra(emailKey, email), REQUEST_ACCOUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancel, keeps this screen open for another try.
		if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK) {
			// PlayerDetailActivity opens this screen without clearing loggedFromStart: only the
			// root of the task goes on to home.
			if (WFAccountProxy.loggedFromStart && isTaskRoot()) {
				startActivity(new Intent(this, HomeActivity.class));
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}
	}
}
