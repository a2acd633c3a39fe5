/*
 * Static helpers the screen tests share. server and serverGone point the app's static SERVER_URL
 * at the test server or at a dead port. idle, step, settle and await drive Robolectric's main
 * looper while the app's background threads run in real time. The static config, database and
 * preferences outlive a test, so the onServer rule settles and clears them after each one.
 */
package com.dorvovio.wisefans.sfv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorvovio.wisefans.server.ClubServer;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.first.WISeFansSplash;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.AccountListener;
import com.dorvovio.wisefans.sfv.model.vo.WFUser;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

/** What the tests share: the test server, the UI thread run while threads work, HomeActivity's menu. */
public final class ScreenTests {
	public static void server() {
		// The URL lives in a static field, so it stays set for later tests until something changes
		// it.
		WebServiceConfig.SERVER_URL = ClubServer.startOnce();
	}

	/** A rule: each test against the test server, its local data dropped after it. */
	public static TestRule onServer() {
		return new ExternalResource() {
			protected void before() { server(); }
			protected void after() {
				try {
					// Settling first keeps a background load that is still running from writing
					// into the tables clear() is about to drop. after() cannot throw a checked
					// exception, hence the wrap.
					settle();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				clear();
			}
		};
	}

	/** Runs the UI thread until no thread of the app works, so that no load a test leaves reaches the next one's data. */
	public static void settle() throws InterruptedException {
		// step runs only from the second round on, so a first check that finds nothing working
		// costs a single idle. step's assertion bounds the wait.
		for (int i = 0;; step(i++)) {
			idle();
			boolean working = false;
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement e : t.getValue()) {
					// A thread counts as working while any frame of its stack is in the app's
					// package. The calling thread is left out because it always sits in this
					// class, which shares that package.
					working |= t.getKey() != Thread.currentThread() && e.getClassName().startsWith("com.dorvovio.wisefans.sfv.");
				}
			}
			if (!working) {
				return;
			}
		}
	}

	/** Points the app at a port nothing listens on. */
	public static void serverGone() throws IOException {
		// Port 0 lets the system pick a free port, and closing the socket leaves it with no
		// listener.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		WebServiceConfig.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort();
	}

	/** Drops the local database and the preferences. */
	public static void clear() {
		DBHelper.getInstance().destroy();
		WKSessionStores.getIntance().destroy();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread for a while; fails the test after about 20 s of tries. */
	public static void step(int tries) throws InterruptedException {
		// Each try also advances looper time by 50 ms, so delayed UI messages come due faster than
		// real time.
		assertTrue("timed out", tries < 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(20);
	}

	/** Runs the UI thread until what the listeners heard ends with text. */
	public static void await(StringBuilder heard, String text) throws InterruptedException {
		// Up to 2000 tries of 10 ms each. The assertion compares only the tail, so a failure
		// message appended by onFail shows in the report.
		for (int i = 0; i < 2000 && !heard.toString().endsWith(text); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(text, heard.substring(Math.max(0, heard.length() - text.length())));
	}

	public static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	public static HomeActivity home(int tab) {
		return open(home(), tab);
	}

	/** Opens the menu entry tab, which then shows. */
	public static HomeActivity open(HomeActivity a, int tab) {
		a.onItemMenuClickListener(tab, false);
		idle();
		assertEquals(tab, a.mCurrentTab);
		return a;
	}

	/** The next started activity of class c, skipping others; null if none. */
	public static Intent next(Class<?> c) {
		Intent in;
		// Skipped intents are consumed, so a later call cannot see them.
		do {
			in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (in != null && !c.getName().equals(in.getComponent().getClassName()));
		return in;
	}

	public static Intent started(Class<?> c) {
		Intent in = next(c);
		assertNotNull(c.getName(), in);
		return in;
	}

	/** Starts the splash; a GCM registration it asks for is handled by the app's service. */
	public static WISeFansSplash splash(Intent intent) {
		WISeFansSplash s = Robolectric.buildActivity(WISeFansSplash.class, intent).setup().get();
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (register != null) {
			// The registration intent is handled at once, on this thread.
			Robolectric.buildIntentService(GCMIntentService.class, register).create().handleIntent();
		}
		return s;
	}

	/** Registers a new fan, who is then logged in; gives the name. */
	public static String logIn() throws InterruptedException {
		WFUser u = new WFUser();
		// nanoTime keeps the name new on the shared server, where earlier tests' accounts remain.
		u.username = "fan" + System.nanoTime();
		u.email = u.username + "@club.test";
		u.password = "secret123";
		StringBuilder heard = new StringBuilder();
		WFAccountProxy.getInstance().register(u, heard(heard));
		// onSuccess appends "in", which ends the wait; a failure appends its message instead, so
		// the assertion fails.
		await(heard, "in");
		return u.username;
	}

	/** Logs the fan of logIn() named name in again: a new session. */
	public static void logIn(String name) throws InterruptedException {
		StringBuilder heard = new StringBuilder();
		WFAccountProxy.getInstance().login(name + "@club.test", "secret123", heard(heard));
		await(heard, "in");
	}

	private static AccountListener heard(final StringBuilder heard) {
		return new AccountListener() {
			public void onSuccess() { heard.append("in"); }
			public void onFail(String msg) { heard.append(msg); }
		};
	}
}
