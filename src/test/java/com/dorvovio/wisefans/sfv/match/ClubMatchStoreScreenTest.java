/*
 * Builds HomeActivity on its matches, store and club screens and waits on what they show as data
 * arrives from the test server. text, awaitText, page and awaitPage each re-query the view tree on
 * every pass and call step with a rising count between looks. Their loops have no bound of their
 * own, so any timeout comes from step. Tests move between screens with open(), recreate the
 * activity through its controller, and switch the network off or write a broken cached file to
 * force the fallbacks.
 */
package com.dorvovio.wisefans.sfv.match;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvovio.wisefans.server.ClubServer;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;
import com.dorvovio.wisefans.sfv.view.gridmenu.LivelyGridMenuFragment;
import com.dorvovio.wisefans.sfv.view.store.AdapterTicket;
import com.dorvovio.wisefans.sfv.view.store.TicketFragmentHolder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Matches, club and store as HomeActivity shows them, against the test server. */
@RunWith(RobolectricTestRunner.class)
public class ClubMatchStoreScreenTest {
	@Rule
	public final TestRule onServer = onServer();

	private static String text(HomeActivity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// A missing view counts as "", so the wait loops can start before the fragment holding the
		// label has been inflated.
		return v == null ? "" : v.getText().toString();
	}

	private static void awaitText(HomeActivity a, int id, String expected) throws InterruptedException {
		for (int i = 0; !text(a, id).equals(expected); i++) step(i);
	}

	/** The list adapter of the page of a tournament in the pager pagerId. */
	private static AdapterTicket page(HomeActivity a, int pagerId, String tournament) throws InterruptedException {
		// Because step sits in the for-update, the first pass looks without waiting and every
		// later pass waits once first. The pager is looked up anew each pass, since it may be null
		// early on.
		for (int i = 0;; step(i++)) {
			ViewGroup pager = (ViewGroup) a.findViewById(pagerId);
			for (int j = 0; pager != null && j < pager.getChildCount(); j++) {
				// Each pager page holds a pull-to-refresh list, and the adapter sits on the
				// ListView it wraps. Pages whose adapter is still null are skipped.
				ListAdapter l = ((PullToRefreshListView) pager.getChildAt(j).findViewById(R.id.lv_match)).getRefreshableView().getAdapter();
				// Match and ticket pages share AdapterTicket, and a page is chosen by the
				// tournament name of its data.
				if (l != null && ((AdapterTicket) l).getData().getName().equals(tournament)) {
					return (AdapterTicket) l;
				}
			}
		}
	}

	/** Waits for a page of the pager to load a url ending with suffix. */
	private static void awaitPage(HomeActivity a, int pagerId, int webViewId, String suffix) throws InterruptedException {
		for (int i = 0;; step(i++)) {
			ViewGroup pager = (ViewGroup) a.findViewById(pagerId);
			for (int j = 0; pager != null && j < pager.getChildCount(); j++) {
				WebView w = (WebView) pager.getChildAt(j).findViewById(webViewId);
				// String.valueOf turns a WebView that has loaded nothing into "null", so endsWith
				// is never called on a null url.
				if (w != null && String.valueOf(shadowOf(w).getLastLoadedUrl()).endsWith(suffix)) {
					return;
				}
			}
		}
	}

	@Test
	public void matchesShowByTournamentAndRefreshInTheChosenLanguage() throws Exception {
		HomeActivity a = home(HomeActivity.TYPE_MATCHES);
		awaitText(a, R.id.tv_league_name, "Friendly");
		AdapterTicket matches = page(a, R.id.match_pager, "Friendly");
		// Of the three Friendly matches, the first is finished: it shows the score 1:1 in place of
		// "vs" and hides its buy button. The second is still to be played and shows "vs".
		assertEquals(3, matches.getCount());
		View finished = matches.getView(0, null, null);
		assertEquals("1:1", ((TextView) finished.findViewById(R.id.vs)).getText().toString());
		assertEquals(View.GONE, finished.findViewById(R.id.btn_buy).getVisibility());
		assertEquals("vs", ((TextView) matches.getView(1, null, null).findViewById(R.id.vs)).getText().toString());

		a.findViewById(R.id.ticket_arrow_right).performClick();
		awaitText(a, R.id.tv_league_name, "World Cup qualifiers");

		// Saving locate as 1 and then refreshing reloads the names in the other language, so the
		// tournament shown after the arrow click now reads WM-Qualifikation.
		WKSessionStores.getIntance().saveInt("locate", 1);
		a.findViewById(R.id.btn_lively_refresh).performClick();
		awaitText(a, R.id.tv_league_name, "WM-Qualifikation");
	}

	/** Matches that load while home shows are there when matches open again. */
	@Test
	public void matchesLoadedWhileAwayShowOnReturn() throws Exception {
		HomeActivity a = home(HomeActivity.TYPE_MATCHES);
		// The label is captured while matches show. After switching to home, the loop keeps
		// watching this same view object until the loaded name reaches it.
		TextView name = (TextView) a.findViewById(R.id.tv_league_name);
		open(a, HomeActivity.TYPE_HOME);
		for (int i = 0; !name.getText().toString().equals("Friendly"); i++) step(i);
		open(a, HomeActivity.TYPE_MATCHES);
		assertEquals(3, page(a, R.id.match_pager, "Friendly").getCount());
	}

	/** Tickets that arrive as the fan leaves the store do not stop the app. */
	@Test
	public void ticketsArrivingAsTheStoreClosesGoHome() throws Exception {
		HomeActivity a = home(HomeActivity.TYPE_STORE);
		ViewPager store = (ViewPager) a.findViewById(R.id.store_pager);
		// Page 1 of the store pager is cast to TicketFragmentHolder, and its Handler is polled
		// below for message codes.
		Handler tickets = ((TicketFragmentHolder) store.getAdapter().instantiateItem(store, 1)).getHandler();
		// Polling with 10 ms real sleeps catches the window the comment describes, and the store
		// is left at exactly that moment. The limit of 2000 passes is at least 20 seconds.
		for (int i = 0; !tickets.hasMessages(11); i++) { // loaded, not yet shown
			assertTrue("timed out", i < 2000);
			if (tickets.hasMessages(13)) {
				idle(); // nothing stored: the server's load starts
			}
			Thread.sleep(10);
		}
		open(a, HomeActivity.TYPE_HOME);
		// The switch must complete and leave home's grid menu in main_container, even with the
		// ticket message still pending.
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LivelyGridMenuFragment);
	}

	@Test
	public void pushedMatchOpensOnItsTournament() throws Exception {
		// The ids travel as strings. The screen must open on Nations League at pager position 2.
		Intent push = new Intent().putExtra("push_type", "match").putExtra("objectId", "5202")
				.putExtra("tournamentId", "52").putExtra("seasonId", "2026");
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
		awaitText(a, R.id.tv_league_name, "Nations League");
		assertEquals(2, ((ViewPager) a.findViewById(R.id.match_pager)).getCurrentItem());
	}

	@Test
	public void clubTabsShowTheServersPagesOnlineAndTheBundledOnesOffline() throws Exception {
		HomeActivity a = home(HomeActivity.TYPE_CLUB);
		awaitPage(a, R.id.club_histories_pager, R.id.webview_club_about, "/club/page/en/history_2");
		awaitPage(a, R.id.club_intro_pager, R.id.webview_club_about, "/club/page/en/introduction_1");
		assertEquals(View.VISIBLE, a.findViewById(R.id.club_histories_indicator).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.club_intro_indicator).getVisibility());

		// A null active network makes the app see no connection. The refresh that follows must
		// then load the bundled pages from assets.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.btn_lively_refresh).performClick();
		awaitPage(a, R.id.club_histories_pager, R.id.webview_club_about, "file:///android_asset/html/en/history_1.htm");
		awaitPage(a, R.id.club_intro_pager, R.id.webview_club_about, "file:///android_asset/html/en/introduction_1.htm");
		// Opening and closing the asset throws if the bundled file the WebView points at is not
		// packaged.
		a.getAssets().open("html/en/introduction_1.htm").close();
	}

	/** The club's pages of a recreated home are the new activity's. */
	@Test
	public void clubPagesAreRebuiltWithARecreatedHome() throws Exception {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		open(c.get(), HomeActivity.TYPE_CLUB);
		awaitPage(c.get(), R.id.club_histories_pager, R.id.webview_club_about, "history_2");
		// recreate() destroys the activity and builds a new one in the same controller, and
		// c.get() returns the new instance from then on.
		c.recreate();
		awaitPage(c.get(), R.id.club_histories_pager, R.id.webview_club_about, "history_2");
		// The WebView's context must be the new activity, so the club views were inflated again
		// and not carried over.
		assertSame(c.get(), c.get().findViewById(R.id.webview_club_about).getContext());
	}

	@Test
	public void aSavedShopListThatBreaksOffGivesWayToTheBundledOne() throws Exception {
		// The cached shop list is written as truncated JSON before home starts, so the store must
		// fall back to the bundled list's shop URL.
		Files.write(new File(ImageUntils.getMediaLocationFolder() + "shop_data.txt").toPath(), "[{\"status\":".getBytes());
		HomeActivity a = home(HomeActivity.TYPE_STORE);
		awaitPage(a, R.id.store_pager, R.id.webview_store, "https://shop.football-club.example/");
	}

	@Test
	public void storeShowsTheShopOfTheServersListAndSellsTicketsWhereThereAreSome() throws Exception {
		HomeActivity a = home(HomeActivity.TYPE_STORE);
		awaitPage(a, R.id.store_pager, R.id.webview_store, "https://shop.football-club.example/");
		// the bundled list first; the server's, downloaded meanwhile, at the next start
		File list = new File(ImageUntils.getMediaLocationFolder() + "shop_data.txt");
		// Waits until the list downloaded during the first run has been written with a non-zero
		// length.
		for (int i = 0; list.length() == 0; i++) step(i);
		// The second home reads that downloaded list at start, so its shop page now comes from the
		// test server's url.
		a = home(HomeActivity.TYPE_STORE);
		awaitPage(a, R.id.store_pager, R.id.webview_store, ClubServer.url + "/page/shop");

		((ViewPager) a.findViewById(R.id.store_pager)).setCurrentItem(1);
		awaitText(a, R.id.tv_league_name, "Friendly");
		AdapterTicket tickets = page(a, R.id.ticket_pager, "Friendly");
		assertEquals(2, tickets.getCount());
		// The empty body drains every earlier started intent, so the intent read after the buy
		// click is the click's own.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		tickets.getView(0, null, null).findViewById(R.id.btn_buy).performClick();
		Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertTrue(buy.getDataString().endsWith("/page/ticket/5001"));

		tickets.getView(1, null, null).findViewById(R.id.btn_buy).performClick();
		// The second ticket has nothing to sell: a toast replaces the browser intent, and nothing
		// is started.
		assertEquals(a.getString(R.string.store_ticket_notavaiable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
