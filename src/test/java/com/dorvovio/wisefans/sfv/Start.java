/*
 * Drives the app the way a user launch does. The launcher intent becomes the splash at the bottom
 * of a stack of activity controllers. run() then steps time, handles each started service at once,
 * pushes each started activity and removes finished ones, until nothing starts for 50 steps. open,
 * run and top all rely on the head of the stack being the one resumed activity.
 */
package com.dorvovio.wisefans.sfv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovio.wisefans.server.ClubServer;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.first.WISeFansSplash;
import com.dorvovio.wisefans.sfv.first.WalkThroughActivity;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.task.AccountListener;
import com.dorvovio.wisefans.sfv.model.vo.WFUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, Start; left out of the test run): the backend replacement, then the
 * splash launched as Android does, following the activities and services it starts until none
 * comes; prints the screen reached and saves its picture as target/start.png. -Dlogin: a fan
 * signs up at the server first; -Dscreen=n: then the walk-through closed and home's menu entry n.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Activity controllers with the newest at the head. Every activity below the head has been
	 * paused.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

	@Test
	public void start() throws Exception {
		WebServiceConfig.SERVER_URL = ClubServer.startOnce();
		if (System.getProperty("login") != null) {
			WFUser u = new WFUser();
			u.email = "fan@club.test";
			u.username = "clubfan";
			u.name = "Club Fan";
			u.password = "secret123";
			// fail[1] is set on either outcome and ends the wait, while fail[0] holds the message
			// only on failure. The array lets the anonymous listener write to them.
			final String[] fail = { null, null };
			WFAccountProxy.getInstance().register(u, new AccountListener() {
				public void onSuccess() { fail[1] = "done"; }
				public void onFail(String msg) { fail[0] = fail[1] = msg; }
			});
			// There is no time limit here; the wait lasts until the listener answers.
			while (fail[1] == null) {
				step();
			}
			System.out.println(fail[0] == null ? "Logged in as clubfan" : "Login failed: " + fail[0]);
		}
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		run();
		String screen = System.getProperty("screen");
		if (screen != null && top() instanceof WalkThroughActivity) {
			top().findViewById(R.id.rl_close).performClick();
			run();
		}
		if (screen != null && top() instanceof HomeActivity) {
			((HomeActivity) top()).onItemMenuClickListener(Integer.parseInt(screen), false);
			run();
		}
		View decor = top().getWindow().getDecorView();
		System.out.println("Screen: " + top().getClass().getName());
		texts(decor);
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		// The picture goes two folders above the one that holds robolectric.properties.
		File png = new File(new File(ClassLoader.getSystemResource("robolectric.properties").toURI())
				.getParentFile().getParentFile(), "start.png");
		FileOutputStream out = new FileOutputStream(png);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png);
	}

	private Activity top() {
		return stack.peek().get();
	}

	/** Real time for the app's threads and timers, a second of looper time for its handlers. */
	private static void step() throws InterruptedException {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	@SuppressWarnings("unchecked")
	private void open(Intent i) throws Exception {
		// The launcher intent names no component, so the first activity is always the splash.
		Class<? extends Activity> c = stack.isEmpty() ? WISeFansSplash.class
				: (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		if (!stack.isEmpty()) {
			// The current top is paused before setup resumes the new one, which follows Android's
			// order.
			stack.peek().pause();
		}
		stack.push(Robolectric.buildActivity(c, i).setup());
	}

	/** Runs until, for 50 steps, no activity or service is started; finished activities go. */
	@SuppressWarnings("unchecked")
	private void run() throws Exception {
		// Each start resets quiet to 0 inside the inner loops, and the outer increment then makes
		// it 1. So the run ends only after 50 quiet steps, each of 100 ms real time and one second
		// of looper time.
		for (int quiet = 0; quiet < 50; quiet++) {
			step();
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; quiet = 0) {
				Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(i.getComponent()
						.getClassName()), i).create().handleIntent();
			}
			Deque<Intent> started = new ArrayDeque<Intent>(); // the shadow hands the latest first
			// Pushing reverses the shadow's order, so the loop below opens activities in the order
			// they were started and the last one ends up on top.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; quiet = 0) {
				started.push(i);
			}
			for (Intent i : started) {
				// An intent with no component leaves the app, so it is only printed.
				if (i.getComponent() == null) {
					System.out.println("Leaves the app: " + i);
				} else {
					open(i);
				}
			}
			for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext();) {
				ActivityController<? extends Activity> c = it.next();
				// The bottom activity is never removed, so top() always has one to return.
				if (c.get().isFinishing() && stack.size() > 1) {
					boolean wasTop = c == stack.peek();
					it.remove();
					(wasTop ? c.pause() : c).stop().destroy();
					if (wasTop) {
						stack.peek().resume();
					}
				}
			}
		}
	}

	private static void texts(View v) {
		// Prints only text that is shown, lies on screen and is not empty, walking depth-first in
		// child order.
		if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())
				&& ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		for (int n = 0; v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount(); n++) {
			texts(((ViewGroup) v).getChildAt(n));
		}
	}
}
