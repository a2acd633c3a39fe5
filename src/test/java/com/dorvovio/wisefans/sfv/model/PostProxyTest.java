/*
 * Drives PostProxy through both of its listener roles and records every callback as text in one
 * shared buffer, which the awaits compare against. The tests cover a refresh followed by a paged
 * load-more and then a read of the stored copy. They also cover a fetch of single posts by id, and
 * the background sync that sets each player's latest post and unread count. The buffer only grows,
 * so each await names the whole expected history, not just the newest callback.
 */
package com.dorvovio.wisefans.sfv.model;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.model.vo.PostVO;
import com.dorvovio.wisefans.sfv.players.LoadPlayerListenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

/** A player's posts from the club's server (the players' background sync, a player's list). */
@RunWith(RobolectricTestRunner.class)
public class PostProxyTest implements PostProxy.PostProxyListener, LoadPlayerListenter {
	/**
	 * Only appended to and never reset within a test, so a later await must include every earlier
	 * entry in the formats built below.
	 */
	private final StringBuilder heard = new StringBuilder();

	public void onPostListLoaded() { heard.append("loaded;"); }
	public void onPostLoadError(String msg) { heard.append("error ").append(msg).append(';'); }
	/**
	 * Writes both flags as text, so (true, true) becomes "true true;", the form the first test
	 * waits for after its refresh.
	 */
	public void onChangePostListNotify(boolean isPullUp, boolean canLoadMore) { heard.append(isPullUp).append(' ').append(canLoadMore).append(';'); }
	public void onDataLoaded() { }
	public void onDataLoadFail() { }
	public void onPlayerLoadLocalError() { }
	public void onChangePlayerListNotify() { heard.append("players;"); }

	/**
	 * Builds an active player carrying only the id and network names the proxy uses; the sync test
	 * passes empty names for a player it expects never to be stored.
	 */
	static PlayerVO player(String id, String facebook, String twitter) {
		PlayerVO p = new PlayerVO();
		p.id = id;
		p.facebook = facebook;
		p.twitter = twitter;
		p.status = "actived";
		return p;
	}

	/**
	 * Counts the entries whose post_type is 0, the type the first test expects for 25 of the first
	 * 28 posts.
	 */
	private static int facebookPosts(Vector<PostVO> l) {
		int n = 0;
		for (PostVO p : l) {
			n += p.post_type == 0 ? 1 : 0;
		}
		return n;
	}

	@Rule
	public final TestRule onServer = onServer();

	@Test
	public void refreshThenLoadMoreByPageSizeThenLocal() throws Exception {
		PlayerVO asf = player("460", "sfvasf", "sfvasf");
		// The cast chooses the constructor, because this class implements both listener interfaces
		// the proxy accepts.
		PostProxy proxy = new PostProxy((PostProxy.PostProxyListener) this);
		proxy.startUpdatePosts(asf);
		await(heard, "true true;");
		Vector<PostVO> list = proxy.getPostList();
		assertEquals(28, list.size());
		assertEquals(25, facebookPosts(list));
		// Newest first: every created_time is at least as large as the one after it.
		for (int i = 1; i < list.size(); i++) {
			assertTrue(list.get(i - 1).created_time >= list.get(i).created_time);
		}

		// The second page adds 18 posts (46 − 28), all of type 0 (43 − 25), and the "false false;"
		// notification marks that nothing more can be loaded.
		proxy.loadMorePost(asf);
		await(heard, "false false;");
		assertEquals(43, facebookPosts(proxy.getPostList()));
		assertEquals(46, proxy.getPostList().size());

		// A fresh proxy reading the stored posts of player 460 must see all 46 in the same order,
		// so both network calls wrote their posts to the database.
		PostProxy local = new PostProxy((PostProxy.PostProxyListener) this);
		local.startGetLocalPosts("460");
		await(heard, "loaded;");
		assertEquals(46, local.getPostList().size());
		assertEquals(list.get(0).id, local.getPostList().get(0).id);
	}

	@Test
	public void postById() throws Exception {
		PostProxy proxy = new PostProxy((PostProxy.PostProxyListener) this);
		proxy.startGetPostById("104", "cfavre4_t2", "1");
		await(heard, "loaded;");
		assertEquals("cfavre4_t2", proxy.getPostList().get(0).id);
		assertEquals(1, proxy.getPostList().get(0).post_type);
		assertEquals("cfavre4_t2", DBHelper.getInstance().getPostTable().getPostById("104", "cfavre4_t2").id);

		// An unknown id reports "error not found;" and leaves the one post loaded earlier in the
		// list.
		proxy.startGetPostById("104", "nothing", "0");
		await(heard, "error not found;");
		assertEquals(1, proxy.getPostList().size());
	}

	@Test
	public void backgroundSyncTakesLatestPostAndCountsOnlyNewerOnes() throws Exception {
		PlayerVO favre = player("104", "cedricfavre4", "cfavre4"), none = player("105", "", "");
		Vector<PlayerVO> players = new Vector<PlayerVO>();
		players.add(favre);
		players.add(none);
		// The second player has no network names and must not be stored at all. The first gets its
		// latest post, post type and an unread count of 6, and that count is also written to the
		// player table.
		new PostProxy((LoadPlayerListenter) this).backgroundGetPlayerPosts(players);
		await(heard, "players;");
		assertEquals(6, favre.uread_count);
		assertEquals(0, favre.latest_post_type);
		assertEquals("Auf geht's zum Zusammenzug in Bern!", favre.latest_post);
		assertEquals(6, DBHelper.getInstance().getPlayerTable().getPlayer("104").uread_count);
		assertNull(DBHelper.getInstance().getPlayerTable().getPlayer("105"));

		// Running the sync again over the same objects keeps the count at 6, so only posts newer
		// than the stored latest one are counted.
		new PostProxy((LoadPlayerListenter) this).backgroundGetPlayerPosts(players);
		await(heard, "players;players;");
		assertEquals(6, favre.uread_count);
	}
}
