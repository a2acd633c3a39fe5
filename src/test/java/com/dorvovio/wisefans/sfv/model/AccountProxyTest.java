/*
 * Exercises WFAccountProxy, ResetPasswordTask, DeviceProxy and PhoneCodeProxy against the test
 * server. Result serves as both kinds of callback: it stores the failure text, or the reset code,
 * and then sets done, and waitFor steps until done is true. Each test instance makes its own
 * username and email from nanoTime, and register() and login() block until a callback has fired.
 * The device-token test writes the static WebServiceConfig.X_WF_DEVICE_TOKEN and resets it to
 * empty at the end.
 */
package com.dorvovio.wisefans.sfv.model;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovio.wisefans.server.AccountHandler;
import com.dorvovio.wisefans.sfv.account.ResetPasswordTask;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.model.task.AccountListener;
import com.dorvovio.wisefans.sfv.model.vo.WFUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountProxyTest {
	private final WFAccountProxy proxy = WFAccountProxy.getInstance();
	private final String id = "fan" + System.nanoTime();
	private final String email = id + "@club.test";

	/** What a listener or task got: null for success, else the failure text. */
	private static class Result implements AccountListener, ResetPasswordTask.IUpdate {
		/**
		 * volatile because the callbacks may set done on another thread while waitFor polls it.
		 */
		volatile boolean done;
		String fail, code;

		public void onSuccess() { done = true; }
		public void onFail(String msg) { fail = msg; done = true; }
		/**
		 * For a password reset, the return code goes to code and the error text to fail.
		 */
		public void finish(String returnCode, String errorMsg) { code = returnCode; fail = errorMsg; done = true; }
	}

	private static void waitFor(Result r) throws InterruptedException {
		for (int i = 0; !r.done; i++) step(i);
	}

	private Result register(String mail, String phone) throws InterruptedException {
		WFUser u = new WFUser();
		u.email = mail;
		u.password = "secret123";
		// The username is the part of the address before "@".
		u.username = mail.substring(0, mail.indexOf('@'));
		u.phone = phone;
		Result r = new Result();
		proxy.register(u, r);
		waitFor(r);
		return r;
	}

	private Result login(String pass) throws InterruptedException {
		Result r = new Result();
		proxy.login(email, pass, r);
		waitFor(r);
		return r;
	}

	@Before
	public void setUp() {
		server();
	}

	@Test
	public void registerLoginAndLogout() throws Exception {
		assertNull(register(email, null).fail);
		assertEquals(id, proxy.getCurrentUser().username);
		proxy.logout();
		assertNull(proxy.getCurrentUser());
		// After logout, the access token reads as an empty string, not null.
		assertEquals("", proxy.getWFAccessToken());

		assertEquals("Login failed. The username(or email) or password you entered were incorrect",
				login("wrong").fail);
		assertFalse(proxy.isLoggedIn());
		assertNull(login("secret123").fail);
		// destroy() drops the instance, and the next getInstance() must restore the logged-in
		// user.
		proxy.destroy();
		assertEquals(email, WFAccountProxy.getInstance().getCurrentUser().email);
		assertFalse(WFAccountProxy.getInstance().getWFUserId().isEmpty());
	}

	@Test
	public void registerRefusals() throws Exception {
		// The first account takes the phone number, so a second account that reuses it is refused
		// despite its new email, and "12ab" fails the format check.
		assertNull(register(email, "+41791234567").fail);
		assertEquals("The given email address is already registered.", register(email, null).fail);
		assertEquals("The provided phone number is already used",
				register("b" + email, "+41791234567").fail);
		assertEquals("The phone number must be in the following format: +XX XX XXX XXXX",
				register("c" + email, "12ab").fail);
		serverGone();
		// With the server gone, every failure becomes the text "Connection error".
		assertEquals("Connection error", register("d" + email, null).fail);
	}

	@Test
	public void resetPassword() throws Exception {
		register(email, null);
		Result ok = new Result();
		new ResetPasswordTask(ok, null).execute(email);
		waitFor(ok);
		// "0" is the success code. An unknown email must get another code and a non-empty message.
		assertEquals("0", ok.code);
		Result unknown = new Result();
		new ResetPasswordTask(unknown, null).execute("x" + email);
		waitFor(unknown);
		assertFalse("0".equals(unknown.code));
		assertFalse(unknown.fail.isEmpty());
	}

	@Test
	public void deviceTokenOnlyWhenGiven() throws Exception {
		String key = "IS_REGISTERED_DEVICE_TOKEN";
		WebServiceConfig.X_WF_DEVICE_TOKEN = "";
		new DeviceProxy().registerDeviceToken();
		// With an empty token nothing may be registered, so the flag is still unset after 200 ms.
		Thread.sleep(200);
		assertFalse(WKSessionStores.getIntance().getBoolean(key, false));

		WebServiceConfig.X_WF_DEVICE_TOKEN = "token-" + id;
		new DeviceProxy().registerDeviceToken();
		// Polls for the flag for up to 500 × 10 ms, which is 5 seconds.
		for (int i = 0; i < 500 && !WKSessionStores.getIntance().getBoolean(key, false); i++) {
			Thread.sleep(10);
		}
		assertTrue(WKSessionStores.getIntance().getBoolean(key, false));
		assertTrue(AccountHandler.deviceTokens.contains("token-" + id));
		WebServiceConfig.X_WF_DEVICE_TOKEN = "";
	}

	@Test
	public void phoneCodesFromTheBundledList() {
		PhoneCodeProxy codes = new PhoneCodeProxy(RuntimeEnvironment.getApplication());
		// findCountryCode returns an index into getAllCountry, and findPhoneCode takes that index.
		// An unknown code such as "ZZ" gives 0.
		int ch = codes.findCountryCode("CH");
		assertEquals("Switzerland", codes.getAllCountry().get(ch));
		assertEquals("41", codes.findPhoneCode(ch));
		assertEquals(0, codes.findCountryCode("ZZ"));
	}
}
