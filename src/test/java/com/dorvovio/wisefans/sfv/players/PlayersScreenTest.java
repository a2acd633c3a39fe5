/*
 * Drives the player screens end to end under Robolectric against the server: the favourites list
 * in HomeActivity, favourite selection, and a player's detail screen. The detail screen is tested
 * with likes, refresh, comments, list ads and pushed posts. Other tests cover row recycling in the
 * two adapters and stopping the background sync. Each test has its own device token, so favourites
 * stored on the server by one test never show in another. tearDown resets the player list, the
 * static device token and the active Facebook session the tests change. The loops that call step
 * until a view or flag reaches a state are how each test waits for background work.
 */
package com.dorvovio.wisefans.sfv.players;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.app.WISeFansApp;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.model.PlayerProxy;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.vo.CommentVO;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.model.vo.PostVO;
import com.dorvovio.wisefans.sfv.players.view.PlayerListAdapter;
import com.dorvovio.wisefans.sfv.players.view.PostListAdapter;
import com.dorvovio.wisefans.sfv.sponsor.AdsPlayerActivity;
import com.dorvovio.wisefans.sfv.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.sfv.sponsor.SponsorManager;
import com.dorvovio.wisefans.sfv.view.PullToRefreshListView;
import com.facebook.Response;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Vector;

/** The players and a player's posts through PlayersFragment, SelectFavoriteActivity, PlayerDetailActivity and the comments. */
@RunWith(RobolectricTestRunner.class)
public class PlayersScreenTest {
	/**
	 * nanoTime makes the token differ for each test instance, keeping the favourites stored on the
	 * server apart.
	 */
	private final String device = "device-" + System.nanoTime();

	@Before
	public void setUp() {
		server();
		WebServiceConfig.X_WF_DEVICE_TOKEN = device;
		WebServiceConfig.setPlayerLastUpdatedTime(0);
	}

	@After
	public void tearDown() {
		// PlayerProxy is built with a null listener only to reset the shared player list.
		new PlayerProxy(null).resetPlayerList();
		clear();
		Session.setActiveSession(null);
		WebServiceConfig.X_WF_DEVICE_TOKEN = "";
	}

	/**
	 * A list with headers wraps its adapter, and unwrapping it gives the adapter that holds the
	 * data, so counts leave out header rows.
	 */
	private static ListAdapter wrapped(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView list) {
		// -1 tells a list that never got an adapter apart from an empty one.
		return list.getAdapter() == null ? -1 : wrapped(list).getCount();
	}

	/** The detail screen of a player handed over as the list does (not in the local database). */
	private static PlayerDetailActivity detail(String id, String facebook, String twitter, Intent intent) {
		// The player is set as the app's current player, and its id goes into the intent, before
		// the activity is built.
		PlayerVO p = new PlayerVO();
		p.id = id;
		p.popular_name = "P" + id;
		p.facebook = facebook;
		p.twitter = twitter;
		p.status = "actived";
		((WISeFansApp) RuntimeEnvironment.getApplication()).setCurrentPlayer(p);
		// setup() runs create, start and resume, so loading has started when this returns.
		return Robolectric.buildActivity(PlayerDetailActivity.class, intent.putExtra(PlayerDetailActivity.PLAYER_ID, id))
				.setup().get();
	}

	@Test
	public void favouritesFromTheServerAndPullToRefresh() throws Exception {
		// Stores favourites 116 and 113 on the server for this device first; the list then shows
		// them as 113, then 116.
		WFAccountProxy.call("/player/favorites", new JSONObject().put("device", device).put("ids", "116,113"));
		HomeActivity a = home(HomeActivity.TYPE_PLAYER);
		PlayersFragment f = (PlayersFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_container);
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.player_list);
		// Steps until exactly two players are listed and loading has ended.
		for (int i = 0; count(list) != 2 || f.isLoadingData(); i++) step(i);
		PlayerListAdapter players = (PlayerListAdapter) wrapped(list);
		assertEquals("113", players.getPlayerItem(0).id);
		assertEquals("116", players.getPlayerItem(1).id);
		assertEquals(0, players.getPlayerItem(0).uread_count);

		// A new post on the first listed player's feed, followed by pull-to-refresh, must raise
		// its unread count to 1 and make that message its latest post.
		WFAccountProxy.call("/graph/arbenkrasniqi7/feed", new JSONObject().put("access_token", "t").put("message", "Neu im Training"));
		list.onRefresh();
		for (int i = 0; players.getPlayerItem(0).uread_count != 1 || f.isLoadingData(); i++) step(i);
		assertEquals("Neu im Training", players.getPlayerItem(0).latest_post);
	}

	@Test
	public void chosenFavouritesAreKeptOnTheServer() throws Exception {
		SelectFavoriteActivity s = Robolectric.setupActivity(SelectFavoriteActivity.class);
		GridView grid = (GridView) s.findViewById(R.id.grid_player);
		// The grid is expected to hold 19 entries. Clicking positions 3 and 14 selects players 104
		// and 115, and the server then holds those two for this device.
		for (int i = 0; grid.getAdapter() == null || grid.getAdapter().getCount() != 19; i++) step(i);
		grid.getAdapter().getView(3, null, grid).performClick();
		grid.getAdapter().getView(14, null, grid).performClick();
		s.findViewById(R.id.btn_done).performClick();
		// Done must save the choice and finish the activity with RESULT_OK.
		for (int i = 0; !s.isFinishing(); i++) step(i);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("[\"104\",\"115\"]", WFAccountProxy.call("/player/favorites?device=" + device, null)
				.getJSONArray("ids").toString());
	}

	@Test
	public void postsShownRefreshedLikedAndCommented() throws Exception {
		// An open Facebook session with publish permission is set up so the like and the comment
		// have a session to use.
		Session session = new Session(RuntimeEnvironment.getApplication());
		Session.setActiveSession(session);
		session.openForPublish(new Session.OpenRequest((Activity) null).setPermissions(Arrays.asList("publish_actions")));
		PlayerDetailActivity d = detail("106", "adrianwyss3", "", new Intent());
		PullToRefreshListView list = (PullToRefreshListView) d.findViewById(R.id.player_message_list);
		for (int i = 0; count(list) != 3 || d.isLoadingFromServer; i++) step(i);
		PostVO top = (PostVO) wrapped(list).getItem(0);
		int likes = top.FB_like_count;
		View row = wrapped(list).getView(0, null, list);
		// Clicking the like count marks the post liked, adds one like, and writes both to the post
		// table.
		row.findViewById(R.id.message_like_count).performClick();
		for (int i = 0; top.FB_liked != 1; i++) step(i);
		assertEquals(likes + 1, top.FB_like_count);
		assertEquals(1, DBHelper.getInstance().getPostTable().getPostById("106", top.id).FB_liked);

		// After the refresh the list holds new objects from the server, yet the top post still
		// shows the like and the raised count.
		list.onRefresh();
		for (int i = 0; d.isLoadingFromServer || wrapped(list).getItem(0) == top; i++) step(i);
		PostVO fromServer = (PostVO) wrapped(list).getItem(0);
		assertNotSame(top, fromServer);
		assertEquals(1, fromServer.FB_liked);
		assertEquals(likes + 1, fromServer.FB_like_count);

		// The row's comment count starts the comment screen; the intent is taken from the detail
		// activity and its screen is built separately.
		row.findViewById(R.id.message_comment_count).performClick();
		idle();
		Intent comments = shadowOf(d).getNextStartedActivity();
		ViewFBCommentActivity v = Robolectric.buildActivity(ViewFBCommentActivity.class, comments).setup().get();
		ListView commentList = (ListView) v.findViewById(R.id.comment_list);
		for (int i = 0; count(commentList) != 2; i++) step(i);
		assertEquals("Bravo!", ((CommentVO) commentList.getAdapter().getItem(0)).message);
		((EditText) v.findViewById(R.id.edit_comment)).setText("Super Tor!");
		v.findViewById(R.id.btn_send_comment).performClick();
		// A sent comment appears first, and the list grows to 3.
		for (int i = 0; count(commentList) != 3; i++) step(i);
		assertEquals("Super Tor!", ((CommentVO) commentList.getAdapter().getItem(0)).message);
	}

	@Test
	public void listAdsOfTheServerShownAfterThePostsAndOpened() throws Exception {
		// The sponsors fetched at the start (the splash's SponsorManager) bring the list ads.
		SponsorManager sponsors = new SponsorManager(Robolectric.buildActivity(Activity.class).get());
		for (int i = 0; sponsors.getCount() == 0; i++) step(i);
		PlayerDetailActivity d = detail("106", "adrianwyss3", "", new Intent());
		PullToRefreshListView list = (PullToRefreshListView) d.findViewById(R.id.player_message_list);
		// With list ads loaded the five rows mix posts and ads: row 2 carries no ad, and row 3
		// shows the ad layout.
		for (int i = 0; count(list) != 5 || d.isLoadingFromServer; i++) step(i);
		assertEquals(null, ((PostVO) wrapped(list).getItem(2)).getAds());
		View row = wrapped(list).getView(3, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_ads).getVisibility());
		row.findViewById(R.id.imv_ads).performClick();
		// The ad click starts AdsPlayerActivity with the ad item as a serializable extra, and that
		// screen shows the company name as its title.
		Intent ad = started(AdsPlayerActivity.class);
		assertEquals("Bergbahnen Alpenblick", ((ScrollingAdsItem) ad.getSerializableExtra("key_ads_player_item")).companyName);
		Activity player = Robolectric.buildActivity(AdsPlayerActivity.class, ad).setup().get();
		assertEquals("Bergbahnen Alpenblick", ((TextView) player.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void pushedPostNotStoredIsFetchedById() throws Exception {
		// The post id and type in the intent name a post that is not stored locally, so it must be
		// fetched by id and shown as the last row.
		PlayerDetailActivity d = detail("103", "", "fkaelin2", new Intent()
				.putExtra(PlayerDetailActivity.POST_ID, "fkaelin2_t1").putExtra(PlayerDetailActivity.POST_TYPE, "1"));
		PullToRefreshListView list = (PullToRefreshListView) d.findViewById(R.id.player_message_list);
		for (int i = 0; count(list) < 1 || d.isLoadingFromServer; i++) step(i);
		assertEquals("fkaelin2_t1", ((PostVO) wrapped(list).getItem(count(list) - 1)).id);
	}

	@Test
	public void aPlayerFoundNowhereGivesAnEmptyDetailScreen() throws Exception {
		// For an id found neither locally nor on the server, the loading animation goes away and
		// the list never gets an adapter.
		PlayerDetailActivity d = Robolectric.buildActivity(PlayerDetailActivity.class,
				new Intent().putExtra(PlayerDetailActivity.PLAYER_ID, "999")).setup().get();
		for (int i = 0; d.findViewById(R.id.anim_msg).getVisibility() != View.GONE; i++) step(i);
		assertEquals(-1, count((ListView) d.findViewById(R.id.player_message_list)));
	}

	@Test
	public void rowsRecycledBetweenNullEntriesAndPlayersOrPosts() throws Exception {
		HomeActivity a = home(HomeActivity.TYPE_PLAYER);
		PlayersFragment f = (PlayersFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_container);
		ListView list = (ListView) a.findViewById(R.id.player_list);
		PlayerVO p = new PlayerVO();
		p.id = "104";
		p.popular_name = "C. Favre";
		// A null entry must render as a hidden row. A view recycled from it, or a bare one, must
		// show the player again with the player's name.
		PlayerListAdapter players = new PlayerListAdapter(f, new Vector<PlayerVO>(Arrays.asList(p, null)));
		View hidden = players.getView(1, players.getView(0, null, list), list);
		assertEquals(View.VISIBLE, players.getView(0, hidden, list).getVisibility());
		View bare = players.getView(1, null, list);
		assertEquals("C. Favre", ((TextView) players.getView(0, bare, list).findViewById(R.id.player_name)).getText().toString());

		PlayerDetailActivity d = detail("103", "", "fkaelin2", new Intent());
		PostVO post = new PostVO();
		post.id = "t";
		post.post_type = 1;
		post.message = "Hopp!";
		PostListAdapter posts = new PostListAdapter(d, new Vector<PostVO>(Arrays.asList(post, null)), p);
		// The post adapter likewise reuses the view of a null entry for a real post.
		View row = posts.getView(0, posts.getView(1, null, list), list);
		assertEquals("Hopp!", ((TextView) row.findViewById(R.id.message_text)).getText().toString());
	}

	@Test
	public void aSyncEndingAfterTheListStopsLeavesPollingStopped() throws Exception {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		PlayersFragment f = (PlayersFragment) open(c.get(), HomeActivity.TYPE_PLAYER)
				.getSupportFragmentManager().findFragmentById(R.id.main_container);
		// Waits for the first load, starts a refresh, then stops the activity while the refresh
		// runs. When the sync ends afterwards, the background polling must stay stopped.
		for (int i = 0; f.isLoadingData(); i++) step(i);
		((PullToRefreshListView) c.get().findViewById(R.id.player_list)).onRefresh();
		assertTrue(f.isLoadingData());
		c.pause().stop();
		for (int i = 0; f.isLoadingData(); i++) step(i);
		assertTrue(PlayerController.isStopBackgroundService());
	}

	@Test
	public void aCommentSentFromTheDetailScreenIsPostedAfterTheLogIn() throws Exception {
		PlayerDetailActivity d = detail("109", "remosteiner8", "", new Intent());
		PullToRefreshListView list = (PullToRefreshListView) d.findViewById(R.id.player_message_list);
		for (int i = 0; count(list) < 1 || d.isLoadingFromServer; i++) step(i);
		String id = ((PostVO) wrapped(list).getItem(0)).id;
		final StringBuilder heard = new StringBuilder();
		// Calls sendPostComment directly on the detail screen's share helper; the listener records
		// which callback fires.
		d.getFbShare().sendPostComment(id, d, "Hopp!", new FacebookShare.UserActionRequestListener() {
			public void onCompleted(Response response) { heard.append(response.getError() == null ? "posted" : "failed"); }
			public void onAlreadyDone() { heard.append("done"); }
			public void onNoPermission() { heard.append("refused"); }
		});
		await(heard, "posted");
		// The comment must show up first among that post's comments on the server.
		assertEquals("Hopp!", WFAccountProxy.call("/graph/" + id + "/comments?access_token=t", null)
				.getJSONArray("data").getJSONObject(0).getString("message"));
	}
}
