/*
 * Drives HomeActivity against the test server, with a fresh activity built in setUp. Tests wait on
 * cell texts with step, which advances the main looper while background loads run, and open menu
 * entries through ScreenTests.open. Private grid state is read by reflection. Data a test writes,
 * such as the refreshed grid, stays in the local store and is seen by later activities in that
 * test.
 */
package com.dorvovio.wisefans.sfv.app;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dorvovio.wisefans.server.ClubServer;
import com.dorvovio.wisefans.server.MediaHandler;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.match.MatchFragmentHolder;
import com.dorvovio.wisefans.sfv.media.db.DBManager;
import com.dorvovio.wisefans.sfv.media.wkbitmap.AsyncTask;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.players.PlayersFragment;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.gridmenu.LivelyGridMenuFragment;
import com.dorvovio.wisefans.sfv.view.news.NewsFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home: the grid from the bundled data, the server and the local tables; its tiles and the side menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	private HomeActivity home;

	@Before
	public void setUp() {
		server();
		// The server is set before the activity is built, so the activity's loads go to the test
		// server.
		home = home();
	}

	private String text(int cell, int id) {
		return ((TextView) home.findViewById(cell).findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the cell's view shows the text. */
	private void await(int cell, int id, String want) throws InterruptedException {
		// idle first lets posted updates land, and step's assertion ends a wait that never
		// matches.
		idle();
		for (int i = 0; !text(cell, id).equals(want); i++) step(i);
	}

	@Test
	public void refreshFillsTheGridFromTheServerWhichTheNextStartShows() throws Exception {
		await(R.id.layout_cell_match, R.id.txt_team1, "Schweiz"); // the bundled data, in German
		home.findViewById(R.id.btn_lively_refresh).performClick();
		await(R.id.layout_cell_match, R.id.txt_team1, "Switzerland"); // the server's, in the app's language
		// The tile shows the server's date cut to its first 16 characters.
		assertEquals(ClubServer.date(3).substring(0, 16), text(R.id.layout_cell_match, R.id.txt_time));
		assertEquals("Head coach", text(R.id.layout_cell_bio, R.id.txt_position));

		// A new activity that shows the server's text without a refresh proves the refreshed data
		// was stored locally.
		home = home();
		await(R.id.layout_cell_match, R.id.txt_team1, "Switzerland");
	}

	@Test
	public void photoTileFromTheMediaTableShowsTheItemsDate() throws Exception {
		open(home, HomeActivity.TYPE_PHOTO);
		// Opening the photo section loads media into the local table; the loop waits until at
		// least one photo is stored.
		for (int i = 0; DBManager.getInstance(home).getMediaTable().fetchCountPhoto() == 0; i++) step(i);
		Set<String> dates = new HashSet<String>();
		for (JSONObject m : MediaHandler.ITEMS) {
			// Any of the server's items may end up on the tile, so the check accepts each of their
			// dates.
			dates.add(Utils.getDateTime(home, m.getLong("updatedAt") * 1000, false)); // the server's times are in seconds
		}
		open(home, HomeActivity.TYPE_HOME);
		ThreadPoolExecutor tables = (ThreadPoolExecutor) AsyncTask.DUAL_THREAD_EXECUTOR; // the grid's table reads
		// Waits up to about 5 s for the grid's table reads on the shared executor to finish, then
		// idles so that their results reach the views.
		for (int i = 0; i < 500 && tables.getCompletedTaskCount() < tables.getTaskCount(); i++) {
			Thread.sleep(10);
		}
		idle();
		assertTrue(text(R.id.layout_cell_photo, R.id.txt_time), dates.contains(text(R.id.layout_cell_photo, R.id.txt_time)));
	}

	@Test
	public void tileAndSideMenuRowOpenTheirSections() {
		home.findViewById(R.id.layout_cell_news).performClick();
		idle();
		assertEquals(HomeActivity.TYPE_NEWS, home.mCurrentTab);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof NewsFragment);

		home.findViewById(R.id.btn_slide_menu).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.findViewById(R.id.layout_matches).performClick();
		idle();
		assertFalse(home.getSlidingMenu().isMenuShowing());
		assertEquals(HomeActivity.TYPE_MATCHES, home.mCurrentTab);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MatchFragmentHolder);
	}

	@Test
	public void aJumpToThePlayersOpensThem() {
		home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra(HomeActivity.SCREEN_TYPE, HomeActivity.TYPE_PLAYER)).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof PlayersFragment);
	}

	/** The grid's rotation ticks stop while home is paused and go on when it resumes. */
	@Test
	public void theGridTicksOnlyWhileResumed() throws Exception {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		// The grid's tick handler is private, so reflection reads it from the fragment in the main
		// container.
		Field f = LivelyGridMenuFragment.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler ticks = (Handler) f.get(c.get().getSupportFragmentManager().findFragmentById(R.id.main_container));
		c.pause();
		// Two seconds of looper time let any pending work run. Afterwards no message 0 is queued,
		// and resuming queues one at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ticks.hasMessages(0));
		c.resume();
		assertTrue(ticks.hasMessages(0));
	}

	@Test
	public void theSideMenuShowsTheFanAndLogsHimOut() throws Exception {
		String name = logIn();
		home = home();
		home.findViewById(R.id.btn_slide_menu).performClick();
		TextView user = (TextView) home.findViewById(R.id.txt_username);
		assertEquals(name, user.getText().toString());
		home.findViewById(R.id.layout_logout).performClick();
		// Logout asks for confirmation, and its positive button performs the logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(WFAccountProxy.getInstance().isLoggedIn());
		// Once logged out, the name field falls back to the login label.
		assertEquals(home.getString(R.string.login), user.getText().toString());
	}
}
