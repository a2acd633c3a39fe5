/*
 * Loads the club's players through PlayerProxy from the test server, from local storage and from
 * cache, and saves favourites. The test class is every listener the proxy calls back. Each
 * callback appends a label to heard, and await from ScreenTests waits for the log to reach a given
 * text, so sequences such as "viewed;loaded;" check order. Each test gets a fresh device token,
 * and tearDown clears the static player list and the token again.
 */
package com.dorvovio.wisefans.sfv.model;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.players.LoadPlayerListenter;
import com.dorvovio.wisefans.sfv.players.SelectFavoriteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The players from the club's server, local and cached, and the favourites kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProxyTest implements LoadPlayerListenter, SelectFavoriteActivity.UpdateListener,
		PlayerProxy.UpdatePlayerViewListener {
	private final StringBuilder heard = new StringBuilder();
	/**
	 * The same test instance serves as both listener arguments, and the first argument is null.
	 */
	private final PlayerProxy proxy = new PlayerProxy(null, this, this);

	public void onDataLoaded() { heard.append("loaded;"); }
	public void onDataLoadFail() { heard.append("fail;"); }
	public void onPlayerLoadLocalError() { heard.append("local error;"); }
	public void onChangePlayerListNotify() { heard.append("changed;"); }
	public void onComplete() { heard.append("saved;"); }
	public void onfail() { heard.append("not saved;"); }
	public void onUpdateView() { heard.append("viewed;"); }
	public void onLoadFail() { heard.append("view failed;"); }

	private static String ids(java.util.Vector<PlayerVO> l) {
		StringBuilder s = new StringBuilder();
		for (PlayerVO p : l) {
			s.append(p.id).append(' ');
		}
		return s.toString().trim();
	}

	@Before
	public void setUp() {
		server();
		// A token unique to each test, so favourites saved by one test are not read back by
		// another.
		WebServiceConfig.X_WF_DEVICE_TOKEN = "device-" + System.nanoTime();
	}

	@After
	public void tearDown() {
		proxy.resetPlayerList();
		clear();
		WebServiceConfig.X_WF_DEVICE_TOKEN = "";
	}

	@Test
	public void favouritesChosenAreKeptOnTheServer() throws Exception {
		proxy.startGetLocalPlayer();
		// With nothing stored locally yet, the local load reports an error before any server load.
		await(heard, "local error;");
		proxy.startGetPlayer();
		await(heard, "loaded;");
		assertEquals(20, PlayerProxy.getPlayerList().size());
		assertEquals("", ids(PlayerProxy.getFavoriteList()));
		long time = WKSessionStores.getIntance().getLong("updated_time", 0);
		assertTrue(time > 0);
		// The server load records its update time both in preferences and in the static
		// sPlayerLastUpdatedTime, and the two must match.
		assertEquals(time, WebServiceConfig.sPlayerLastUpdatedTime);

		proxy.addFavorite(PlayerProxy.getPlayerList().get(14));
		proxy.addFavorite(PlayerProxy.getPlayerList().get(3));
		proxy.addFavorite(PlayerProxy.getPlayerList().get(5));
		// Three players are added and the one at index 5 removed, so only indexes 14 and 3 are
		// saved; they read back as "104 115".
		proxy.removeFavorite(PlayerProxy.getPlayerList().get(5), true);
		proxy.updateFavoriteChange(true, this);
		await(heard, "saved;");

		proxy.resetPlayerList();
		// Resetting the list and the database helper means the favourites read after the next load
		// must come from the server.
		DBHelper.getInstance().destroy();
		proxy.startGetPlayer();
		await(heard, "loaded;");
		assertEquals("104 115", ids(PlayerProxy.getFavoriteList()));

		proxy.syncDataFromServerInBackground();
		await(heard, "changed;");
		assertEquals(20, PlayerProxy.getPlayerList().size());
		assertEquals("104 115", ids(PlayerProxy.getFavoriteList()));
	}

	@Test
	public void localThenCachedWhenTheServerIsGone() throws Exception {
		proxy.startGetPlayer();
		await(heard, "loaded;");
		proxy.resetPlayerList();
		assertEquals(0, PlayerProxy.getFavoriteList().size());
		proxy.startGetLocalPlayer();
		// heard keeps growing, so the second "loaded;" is the local load that follows the earlier
		// server load.
		await(heard, "loaded;loaded;");
		assertEquals(20, PlayerProxy.getPlayerList().size());
		proxy.startPostPlayerView(PlayerProxy.getPlayerList().get(0), this);
		await(heard, "viewed;");

		serverGone();
		proxy.resetPlayerList();
		proxy.startGetPlayer();
		// With the server gone, the load still gives 20 players from the cache, but saving
		// favourites fails.
		await(heard, "viewed;loaded;");
		assertEquals(20, PlayerProxy.getPlayerList().size());
		proxy.updateFavoriteChange(true, this);
		await(heard, "not saved;");
	}
}
