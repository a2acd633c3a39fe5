/*
 * Drives HomeActivity's search, timeline and fans-cheering screens through their own views and
 * checks the rows they list. Each test starts with server() and home() in setUp, switches screens
 * with open, and reads rows through list. list polls a ListView's adapter until it holds enough
 * rows, because loads finish after the triggering call returns. The timeline test cuts the server
 * to prove the second showing comes from the database. The cheering test posts a second user's
 * cheer straight through MenuScreensClient to prove that refresh picks it up. The last test leaves
 * for MyAccountsSettingActivity and checks which tab HomeActivity shows on return.
 */
package com.dorvovio.wisefans.sfv.search;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.app.MyAccountsSettingActivity;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.MenuScreensClient;
import com.dorvovio.wisefans.sfv.model.vo.FansCheering;
import com.dorvovio.wisefans.sfv.model.vo.TLFeed;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search, timeline and fans cheering, opened from HomeActivity's menu, against the test server. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	/**
	 * Built fresh in setUp for every test, so a tab chosen in one test never carries into the
	 * next.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		// Called before home(), so the activity is created only after the server set-up has run.
		server();
		home = home();
	}

	/** The adapter of the list (by id, or the shown search results at 0) once it has min rows. */
	private ListAdapter list(int id, int min) throws InterruptedException {
		// The only way out of this loop is the return, so a list that never reaches min rows keeps
		// it polling; any limit or wait between polls rests on step(i).
		for (int i = 0;; i++) {
			step(i);
			ListView l = null;
			// An id of 0 selects the search results, whose list has no fixed id and is found
			// inside the results layout instead.
			if (id != 0) {
				l = (ListView) home.findViewById(id);
			} else {
				ViewGroup results = (ViewGroup) home.findViewById(R.id.layout_search_results);
				if (results.getChildCount() > 0) {
					ViewGroup page = (ViewGroup) results.getChildAt(0);
					// The list is taken to be the last child of the first result page; any other
					// kind of view there counts as not ready, and the loop polls again.
					View v = page.getChildAt(page.getChildCount() - 1);
					l = v instanceof ListView ? (ListView) v : null;
				}
			}
			// A missing list, a missing adapter or too few rows all count as not ready, for
			// example before the first result page has been built.
			if (l != null && l.getAdapter() != null && l.getAdapter().getCount() >= min) {
				return l.getAdapter();
			}
		}
	}

	@Test
	public void searchShowsTheFoundOfEachType() throws Exception {
		open(home, HomeActivity.TYPE_SEARCH);
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_option_layout).getVisibility());
		((EditText) home.findViewById(R.id.edt_search)).setText("frei");
		home.findViewById(R.id.btn_search).performClick();
		// Waits for at least one result, then reads the first row, which for the default type must
		// be a News item.
		SearchFragment.SearchItem first = (SearchFragment.SearchItem) list(0, 1).getItem(0);
		assertEquals("News", first.type);
		assertTrue(first.title.startsWith("Frei"));

		home.findViewById(R.id.txt_search_type).performClick();
		// Picks item 3 of the type dialog and confirms it, so the same search text now returns a
		// person; the first row's title is then a full name instead of a News title.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Marco Frei", ((SearchFragment.SearchItem) list(0, 1).getItem(0)).title);
	}

	@Test
	public void timelineShowsAndCachesFeedHtmlAndMedia() throws Exception {
		open(home, HomeActivity.TYPE_TIME_LINE);
		// Waits for 15 feeds, which must cover exactly three distinct types.
		ListAdapter feeds = list(R.id.lv_time_line, 15);
		Set<String> types = new HashSet<String>();
		for (int i = 0; i < feeds.getCount(); i++) {
			types.add(((TLFeed) feeds.getItem(i)).type);
		}
		assertEquals(3, types.size());

		// With the server gone, going home and back reloads the timeline, so the rows checked
		// below can only come from the cache.
		serverGone();
		open(home, HomeActivity.TYPE_HOME);
		open(home, HomeActivity.TYPE_TIME_LINE);
		feeds = list(R.id.lv_time_line, 15);
		for (int i = 0; i < feeds.getCount(); i++) {
			TLFeed f = (TLFeed) feeds.getItem(i);
			// Each cached feed keeps the field its type needs: html only on "html" feeds and
			// mediaUrl only on "media" feeds.
			assertEquals(f.type.equals("html"), f.html != null);
			assertEquals(f.type.equals("media"), f.mediaUrl != null);
		}
		// The feed table holds the same 15 feeds the screen showed.
		assertEquals(15, DBHelper.getInstance().getTLFeedTable().getFeeds().size());
	}

	@Test
	public void aCheerSentIsListedInJustMeAndAll() throws Exception {
		String name = logIn();
		open(home, HomeActivity.TYPE_FANSCHEERING);
		// Counts the cheers already listed, so the checks below can wait for before + 1 and before
		// + 2 rows whatever the server started with.
		int before = list(R.id.lv_cheering, 1).getCount();
		((EditText) home.findViewById(R.id.edt_cheer)).setText("Hopp " + name);
		home.findViewById(R.id.btn_cheer).performClick();
		// The new cheer must be at index 0, which shows the list is newest first.
		assertEquals("Hopp " + name, ((FansCheering) list(R.id.lv_cheering, before + 1).getItem(0)).message);

		home.findViewById(R.id.btn_just_me).performClick();
		// idle() runs before the tab check so the click's switch to the just-me tab has taken
		// effect.
		idle();
		assertEquals(HomeActivity.TYPE_FANSCHEERING_JUSTME, home.mCurrentTab);
		ListAdapter mine = list(R.id.lv_cheering, 1);
		// The fan has sent only this one cheer, so the just-me list holds one row, and it is
		// theirs.
		assertEquals(1, mine.getCount());
		assertEquals(name, ((FansCheering) mine.getItem(0)).username);

		home.findViewById(R.id.btn_all).performClick();
		FansCheering newest = (FansCheering) list(R.id.lv_cheering, before + 1).getItem(0);
		assertEquals(HomeActivity.TYPE_FANSCHEERING_ALL, home.mCurrentTab);
		assertEquals(name, newest.username);

		// The lively settings button stays hidden on the cheering screen.
		assertEquals(View.GONE, home.findViewById(R.id.btn_lively_setting).getVisibility());
		// Posts a cheer as another user directly through the client, not through the screen, so
		// only the refresh button can bring it into the list as a second new row.
		MenuScreensClient.getList("/cheers", "token=t&username=rival&message=Allez", "cheers", FansCheering.class);
		home.findViewById(R.id.btn_lively_refresh).performClick();
		assertEquals("Allez", ((FansCheering) list(R.id.lv_cheering, before + 2).getItem(0)).message);
	}

	/** Just me, then Settings, My accounts, Log out, Back, Back: the logged-out fan is sent home. */
	@Test
	public void aFanLoggedOutWhileAwayComesBackHome() throws Exception {
		logIn();
		// Opening just me first makes it the tab HomeActivity was on before leaving for settings.
		open(home, HomeActivity.TYPE_FANSCHEERING_JUSTME);
		open(home, HomeActivity.TYPE_SETTING);
		home.findViewById(R.id.layout_my_account).performClick();
		// The accounts screen is built from the intent the settings row started, and its log-out
		// button is pressed there.
		Activity accounts = Robolectric.buildActivity(MyAccountsSettingActivity.class, started(MyAccountsSettingActivity.class)).setup().get();
		accounts.findViewById(R.id.my_account_button).performClick();
		accounts.onBackPressed();
		home.onBackPressed();
		idle();
		// After the two backs, a logged-out fan must land on the home tab, not on the just-me tab.
		assertEquals(HomeActivity.TYPE_HOME, home.mCurrentTab);
	}
}
