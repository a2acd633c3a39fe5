/*
 * Checks the sign-up, register and account-notice screens. Most tests click a button and read the
 * started intent. The last test drives a real registration against the test server and marks the
 * email verified through the server's verify URL. It then checks that a later splash start leads
 * to a notice quoting the server's digital id.
 */
package com.dorvovio.wisefans.sfv.app;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Returns the intent the click started, or null when the activity started nothing.
	 */
	private static Intent click(Activity a, int button) {
		a.findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static SignUpActivity signUpWithEmail() {
		SignUpActivity a = Robolectric.setupActivity(SignUpActivity.class);
		((EditText) a.findViewById(R.id.signup_email)).setText("fan@club.test");
		return a;
	}

	@Test
	public void signUpOpensLoginOrRegisterWithTheirKeys() {
		SignUpActivity a = signUpWithEmail();
		Intent login = click(a, R.id.signup_login);
		assertEquals(LoginWisFanActivity.class.getName(), login.getComponent().getClassName());
		// Login and register receive the address under different extra keys.
		assertEquals("fan@club.test", login.getStringExtra("email_address"));
		Intent register = click(a, R.id.signup_register);
		assertEquals(WISeFansRegister.class.getName(), register.getComponent().getClassName());
		assertEquals("fan@club.test", register.getStringExtra("email"));
		((EditText) a.findViewById(R.id.signup_email)).setText("no-mail");
		// With an address such as "no-mail", login starts nothing.
		assertNull(click(a, R.id.signup_login));
	}

	@Test
	public void loggedInReturnsOkOrGoesHomeFromStart() {
		// loggedFromStart is static, so each case sets it. When false, the screen answers its
		// caller with RESULT_OK and finishes. When true, it starts HomeActivity.
		WFAccountProxy.loggedFromStart = false;
		SignUpActivity a = signUpWithEmail();
		ShadowActivity s = shadowOf(a);
		s.receiveResult(click(a, R.id.signup_login), Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertTrue(a.isFinishing());

		WFAccountProxy.loggedFromStart = true;
		a = signUpWithEmail();
		shadowOf(a).receiveResult(click(a, R.id.signup_register), Activity.RESULT_OK, null);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noticesAnswerOkAndFromSplashGoHome() {
		// The notice's behaviour depends on this flag: with 2 it closes with RESULT_OK, with 4 it
		// opens home.
		Intent i = new Intent().putExtra("FLAG_ACCOUNT_CREATION_NOTIFY", 2);
		Activity login = Robolectric.buildActivity(AccountCreationNotificationActivity.class, i).setup().get();
		assertNull(click(login, R.id.notice_continue));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());

		i = new Intent().putExtra("FLAG_ACCOUNT_CREATION_NOTIFY", 4);
		Activity splash = Robolectric.buildActivity(AccountCreationNotificationActivity.class, i).setup().get();
		assertEquals(HomeActivity.class.getName(),
				click(splash, R.id.notice_continue).getComponent().getClassName());
	}

	@Test
	public void verifiedEmailShowsTheServersDigitalIdOnTheNextStart() throws Exception {
		server();
		String name = "fan" + System.nanoTime(), email = name + "@club.test";
		Activity r = Robolectric.buildActivity(WISeFansRegister.class, new Intent().putExtra("email", email)).setup().get();
		((EditText) r.findViewById(R.id.reg_username)).setText(name);
		((EditText) r.findViewById(R.id.reg_password)).setText("secret123");
		((EditText) r.findViewById(R.id.reg_confirm_password)).setText("secret123");
		r.findViewById(R.id.btnRegister).performClick();
		// Waits for the notice that the register screen starts once the server has accepted the
		// account.
		for (int i = 0; next(AccountCreationNotificationActivity.class) == null; i++) step(i);
		// Opening the server's verify URL marks the email as verified on the server.
		new URL(WebServiceConfig.SERVER_URL + "/account/verify?email=" + email).openStream().close();

		// The first start fetches the verified state and the loop waits for it; only the second
		// start shows the notice.
		splash(new Intent());
		for (int i = 0; !WFAccountProxy.getInstance().isEmailVerified(); i++) step(i);
		splash(new Intent());
		Intent notice;
		for (int i = 0; (notice = next(AccountCreationNotificationActivity.class)) == null; i++) step(i);
		Activity a = Robolectric.buildActivity(AccountCreationNotificationActivity.class, notice).setup().get();
		// The expected id is read from the server itself, so the test does not depend on how the
		// id is made.
		String id = WFAccountProxy.call("/account/email?email=" + email, null).getString("digitalId");
		assertEquals(a.getString(R.string.acc_notice_verified, email, id),
				((TextView) a.findViewById(R.id.notice_message)).getText().toString());
	}
}
