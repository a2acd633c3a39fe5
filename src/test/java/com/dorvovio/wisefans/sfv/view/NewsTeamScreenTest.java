/*
 * Drives the news list and the team screen of HomeActivity, plus their detail screens, against the
 * server that the onServer rule provides. The news test seeds the cache and checks that the cached
 * row shows first, that a background fetch fills the cache without touching the screen, and that
 * only a pull shows the new rows. The empty-list test runs with the server gone and pulls upward.
 * The team test checks the tab titles, then taps the cover flow until a person with a page link
 * opens in CastDetailActivity.
 */
package com.dorvovio.wisefans.sfv.view;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.server.ClubServer;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.CastDetailActivity;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.db.NewsCacheDataTable;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.view.carousel.CoverFlow;
import com.dorvovio.wisefans.sfv.view.news.NewsDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

/** News and the team through NewsFragment and the team's holder in HomeActivity, against the test server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTeamScreenTest {
	@Rule
	public final TestRule onServer = onServer();

	@Test
	public void newsShowTheCacheFirstThenThePulledRefreshAndOpenInTheDetail() throws Exception {
		// One cached item is stored in category 1 under "de" before the activity starts, so the
		// first adapter must show it alone.
		News old = new News();
		old.newsId = 1;
		old.title = old.summary = old.content = "Old";
		old.thumbnail = old.newsDetailUrl = "";
		NewsCacheDataTable cache = DBHelper.getInstance().getmCacheDataTable();
		cache.addNewsList(Collections.singletonList(old), "de", "", 1);

		HomeActivity a = home(HomeActivity.TYPE_NEWS);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.listview_news);
		ListView list = ptr.getRefreshableView();
		for (int i = 0; list.getAdapter() == null; i++) step(i);
		assertEquals(1, list.getAdapter().getCount());
		// The background fetch fills the cache (en reads de) but leaves the screen; a pull shows it.
		for (int i = 0; cache.getNewsByCategory(1, 50, 0, "de").size() != 3; i++) step(i);
		assertEquals(1, list.getAdapter().getCount());
		for (int i = 0; list.getAdapter().getCount() != 3; i++) {
			// A press at y 0 and a release at y 1000 drag downward, a pull to refresh; it is
			// repeated with step until the list holds three rows.
			ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
			step(i);
		}
		// The first row is the server's news with id 1001, not the cached one.
		assertEquals(1001, ((News) list.getItemAtPosition(0)).newsId);

		list.performItemClick(null, 0, 0);
		Intent in = started(NewsDetailActivity.class);
		// The detail screen gets the news through the "news_object_key" extra and must show its
		// title and load HTML with the body text and detailImg.
		News news = (News) in.getSerializableExtra("news_object_key");
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, in).setup().get();
		assertEquals(news.title, ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
		String html = shadowOf((WebView) d.findViewById(R.id.webview_news_detail)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Treffpunkt ist am Montag in Bern.") && html.contains(news.detailImg));
	}

	/** Nothing cached and nothing from the server: a pull up on the empty list loads it again. */
	@Test
	public void anEmptyNewsListTakesAPullUp() throws Exception {
		serverGone();
		HomeActivity a = home(HomeActivity.TYPE_NEWS);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.listview_news);
		ListView list = ptr.getRefreshableView();
		// Polls until the list has an empty view, which happens only after the failed load.
		for (int i = 0; list.getEmptyView() == null; i++) step(i);
		View empty = list.getEmptyView();
		// Pressing at y 1000 and releasing at y 0 drags upward, the pull-up that loads again.
		ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1000, 0));
		ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Waits for the empty view to be replaced, then checks that it shows the no-data message.
		for (int i = 0; list.getEmptyView() == empty; i++) step(i);
		assertEquals(a.getString(R.string.cannot_getdata), ((TextView) list.getEmptyView()).getText().toString());
	}

	@Test
	public void teamShowsItsCategoriesAndOpensAPersonsPage() throws Exception {
		HomeActivity a = home(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE);
		// The indicator's first child holds one text view per tab, and their texts must match the
		// biographies_tab array in order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.bio_indicator)).getChildAt(0);
		assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.biographies_tab)), Arrays.asList(
				((TextView) tabs.getChildAt(0)).getText().toString(), ((TextView) tabs.getChildAt(1)).getText().toString(),
				((TextView) tabs.getChildAt(2)).getText().toString()));
		tabs.getChildAt(1).performClick();
		ViewPager pager = (ViewPager) a.findViewById(R.id.bio_pager);
		assertEquals(1, pager.getCurrentItem());
		// Waits until the pager holds at least two pages, so page 1's fragment has a view.
		for (int i = 0; pager.getChildCount() < 2; i++) step(i);
		// instantiateItem returns the fragment the pager already made for page 1, whose view holds
		// the cover flow.
		CoverFlow flow = (CoverFlow) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView()
				.findViewById(R.id.myCoverFlow);

		// Only the server's team has page links: tap the centred coach until his comes.
		Intent in = null;
		// Each tap's intent is read with next, and tapping goes on while none came or it has no
		// detail URL.
		for (int i = 0; in == null || in.getStringExtra("detail_url_key") == null; i++) {
			step(i);
			if (flow.getAdapter() != null) {
				assertEquals(3, flow.getAdapter().getCount());
				flow.performItemClick(null, flow.getSelectedItemPosition(), 0);
				in = next(CastDetailActivity.class);
			}
		}
		String name = in.getStringExtra("title_key"), url = in.getStringExtra("detail_url_key");
		assertTrue(Arrays.asList("Urs Lehmann", "Philippe Genoud", "Roberto Galli").contains(name));
		// The detail URL is built from the server URL, the person's id and lang=en.
		assertEquals(ClubServer.url + "/page/cast/" + in.getIntExtra("detail_id_key", 0) + "?lang=en", url);
		CastDetailActivity d = Robolectric.buildActivity(CastDetailActivity.class, in).setup().get();
		assertEquals(name, ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(url, shadowOf((WebView) d.findViewById(R.id.webview_cast_detail)).getLastLoadedUrl());
		// The page at that URL must contain the person's name.
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains(name));
	}
}
