/*
 * Drives the splash screen, its sponsor image and incoming pushes under Robolectric, and reads
 * from the application's shadow which activities get started. opened() polls step() until at least
 * one started intent appears, then collects every one recorded so far, so each assertion sees the
 * whole batch that one splash run produced. The first test runs the splash twice, before and after
 * a session token is stored. The second follows a sponsor click into AdsPlayerActivity and back.
 * The third feeds a push through GCMIntentService into the notification it posts, then into the
 * HomeActivity that the notification's content intent opens.
 */
package com.dorvovio.wisefans.sfv.first;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorvovio.wisefans.sfv.GCMIntentService;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.app.SignUpActivity;
import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.sponsor.AdsPlayerActivity;
import com.dorvovio.wisefans.sfv.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.sfv.view.news.NewsDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	/**
	 * Activities started from any screen are recorded on this application's shadow, which is where
	 * opened() and the sponsor test read them.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server();
	}

	/** Lets the splash's threads (real time) and its sponsors (looper time) go on a little. */
	private static void step() throws InterruptedException {
		Thread.sleep(50);
		// Each call advances the paused main looper by one second of virtual time. That lets
		// delayed posts run, which the real sleep alone would not. Over 300 calls that adds up to
		// five minutes of looper time and at least 15 seconds of real sleep.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** The screens started once the splash goes on, most recent first. */
	private List<String> opened() throws InterruptedException {
		List<String> l = new ArrayList<String>();
		// The loop stops at the first step that yields any intent. If 300 steps yield none, it
		// returns an empty list and the callers' assertions fail instead of waiting on.
		for (int n = 0; n < 300 && l.isEmpty(); n++) {
			step();
			// Drains every intent recorded up to now, so two screens started within one step both
			// land in the list.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				l.add(i.getComponent().getClassName());
			}
		}
		return l;
	}

	@Test
	public void startGoesToSignUpThenHomeOnceLoggedIn() throws Exception {
		splash(new Intent());
		assertEquals(Arrays.asList(WalkThroughActivity.class.getName(), SignUpActivity.class.getName()), opened());
		// The session token stored here is the only difference between the two splash runs, and it
		// moves the second entry from SignUpActivity to HomeActivity.
		WKSessionStores.getIntance().saveString(PreferenceKeys.CID_SESSION_TOKEN, "token");
		splash(new Intent());
		assertEquals(HomeActivity.class.getName(), opened().get(1));
	}

	@Test
	public void sponsorShownOpenedAndClosed() throws Exception {
		WISeFansSplash s = splash(new Intent());
		View image = s.findViewById(R.id.imv_sponsor_splash);
		// Polls until the sponsor image turns visible, giving up after 300 steps.
		for (int n = 0; n < 300 && image.getVisibility() != View.VISIBLE; n++) {
			step();
		}
		image.performClick();
		Intent ad = shadowOf(app).getNextStartedActivity();
		assertEquals("Bergbahnen Alpenblick", ((ScrollingAdsItem) ad.getSerializableExtra("key_ads_player_item")).companyName);
		Activity player = Robolectric.buildActivity(AdsPlayerActivity.class, ad).setup().get();
		player.findViewById(R.id.close_ads).performClick();
		assertTrue(player.isFinishing());
		// Hands the canceled result back to the splash as if the player had closed. Only after
		// that is the splash expected to go on to sign-up.
		shadowOf(s).receiveResult(ad, Activity.RESULT_CANCELED, null);
		assertEquals(SignUpActivity.class.getName(), opened().get(1));

		// Back from the background: the sponsors of the last fetch at once, and a close that closes,
		// after a rotation too.
		s = splash(new Intent().putExtra("gohome", 0));
		// A single idle with no real-time sleep must be enough here, so the sponsors shown on this
		// path cannot wait on a background thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, s.findViewById(R.id.imv_sponsor_splash).getVisibility());
		// Calls the rotation handler directly without recreating the activity, so the same
		// instance must keep the image visible afterwards.
		s.onConfigurationChanged(s.getResources().getConfiguration());
		assertEquals(View.VISIBLE, s.findViewById(R.id.imv_sponsor_splash).getVisibility());
		s.findViewById(R.id.close_ads).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void pushOpensItsScreenUnlessAlertsAreOff() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("push_type", "new")
				.putExtra("categoryId", "92").putExtra("newsId", "15").putExtra("title", "WM").putExtra("message", "Tor!");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent is a PendingIntent. Its saved intent is what
		// HomeActivity is built with, and it must lead to NewsDetailActivity with newsId 15 and
		// category 0.
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(HomeActivity.class, open).setup();
		News news = (News) started(NewsDetailActivity.class).getSerializableExtra("news_object_key");
		assertEquals(0, news.category);
		assertEquals(15, news.newsId);

		// Canceling first means the zero count below can only come from the second push posting
		// nothing.
		nm.cancelAll();
		WKSessionStores.getIntance().saveBoolean(PreferenceKeys.CHECKBOX_PREFERENCE_ALERT, false);
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
