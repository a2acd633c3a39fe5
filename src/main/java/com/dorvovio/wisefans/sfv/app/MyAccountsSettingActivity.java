/*
 * Shows the current account or a logged-out notice, with one button whose action follows that
 * state: log out when logged in, otherwise open SignUpActivity.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.vo.WFUser;

/** The logged-in account (username, e-mail, digital ID) with log-out, or a way to log in. */
public class MyAccountsSettingActivity extends Activity {
	private TextView txtInfo;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_accounts_setting);
		txtInfo = (TextView) findViewById(R.id.my_account_info);
		button = (Button) findViewById(R.id.my_account_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WFAccountProxy.getInstance().isLoggedIn()) {
					WFAccountProxy.getInstance().logout();
					// Redraws at once, since no resume follows a log-out.
					refresh();
				} else {
					// Cleared so that a log-in started from here returns to this screen rather
					// than going on to home.
					WFAccountProxy.loggedFromStart = false;
					startActivity(new Intent(MyAccountsSettingActivity.this, SignUpActivity.class));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so coming back from sign-up shows the new account.
		refresh();
	}

	private void refresh() {
		WFAccountProxy proxy = WFAccountProxy.getInstance();
		WFUser user = proxy.getCurrentUser();
		if (user == null) {
			txtInfo.setText(R.string.acc_not_logged_in);
			button.setText(R.string.acc_login);
		} else {
			txtInfo.setText(getString(R.string.acc_account_info, user.username, user.email,
					proxy.getDigitalID()));
			button.setText(R.string.acc_logout);
		}
	}
}
