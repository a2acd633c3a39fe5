/*
 * Runs LoadMediaTask and MediaWebService against the test server and checks what lands in the
 * MediaTable. load() builds the task with a callback that records only the connection flag,
 * executes it, blocks on get() and then idles the main looper so finish has run before the list is
 * returned. Tests change the sort type, edit the server's ITEMS between loads, take the server
 * away, or register and verify an account through the raw endpoints.
 */
package com.dorvovio.wisefans.sfv.media;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvovio.wisefans.server.MediaHandler;
import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.media.db.DBManager;
import com.dorvovio.wisefans.sfv.media.db.MediaTable;
import com.dorvovio.wisefans.sfv.media.provider.MediaWebService;
import com.dorvovio.wisefans.sfv.media.util.MediaConfig;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaDataTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private MediaTable table;
	/**
	 * Written by finish in load() and checked by the connection-error test.
	 */
	private boolean connectionError;

	@Before
	public void setUp() {
		server();
		table = DBManager.getInstance(ctx).getMediaTable();
	}

	@After
	public void tearDown() {
		// The next test must not see the edits that asksOnlyForChangesSinceTheLastLoad makes to
		// these items.
		MediaHandler.ITEMS.clear(); // built again on the next request
	}

	private ArrayList<MediaItem> load(boolean isVideo) throws Exception {
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		LoadMediaTask task = new LoadMediaTask(new LoadMediaTask.IUpdate() {
			public void update(boolean isConnectionError) {
			}

			public void finish(boolean isFirstLoad, boolean isConnectionError) {
				connectionError = isConnectionError;
			}

			public void cancel() {
			}
		}, list, ctx, 0, isVideo);
		task.execute();
		// get() waits for the background work to end. The idle after it runs finish, which is
		// posted to the main looper.
		task.get();
		idle();
		return list;
	}

	@Test
	public void loadsAllPagesInTheChosenSortThenVideosApart() throws Exception {
		// Sort type 3 is expected to order by view count, highest first, as the loop below checks.
		MediaConfig.getInstance(ctx).setItemSortType(3);
		ArrayList<MediaItem> photos = load(false);
		// The table holds 55 photos across the two pages, with p56 left out. The list gets only
		// the first 50, and reading from row 50 of the table yields the remaining 5.
		assertEquals(55, table.fetchCountPhoto()); // both pages of 50, the deleted one left out
		assertFalse(table.checkRowExisted("p56"));
		assertEquals(50, photos.size());
		for (int i = 1; i < photos.size(); i++) {
			assertTrue(photos.get(i - 1).viewNo >= photos.get(i).viewNo);
		}
		// The thumbnail name may hold only letters, digits, "_", "=" and "-".
		assertTrue(photos.get(0).thumName.matches("[A-Za-z0-9_=-]+"));
		assertEquals(5, table.fetchLimittedRows(50, 50, 3, false).size());

		assertEquals(6, load(true).size()); // the cached photos don't count for the videos
		// Sort types 0 and 1 must put different videos first: v57 and v62 respectively.
		assertEquals("v57", table.fetchLimittedRows(0, 1, 0, true).get(0).id);
		assertEquals("v62", table.fetchLimittedRows(0, 1, 1, true).get(0).id);
	}

	@Test
	public void asksOnlyForChangesSinceTheLastLoad() throws Exception {
		load(false);
		MediaWebService serv = MediaWebService.getInstance(ctx);
		// Right after a load, a request for changes since the stored time must come back empty.
		assertTrue(serv.getMediaList(0, MediaItem.PHOTO_STR).isEmpty());

		// One second past now, in epoch seconds, so both edits count as newer than the last load.
		long later = System.currentTimeMillis() / 1000 + 1;
		MediaHandler.ITEMS.get(2).put("status", "deleted").put("updatedAt", later);
		MediaHandler.ITEMS.get(3).put("title", "Renamed").put("updatedAt", later);
		load(false);
		assertFalse(table.checkRowExisted("p3"));
		assertEquals("Renamed", table.fetchRow("p4").title);

		serv.resetUpdatedTime();
		// Resetting the stored time makes the service ask for everything again, and it gets a full
		// page of 50.
		assertEquals(50, serv.getMediaList(0, MediaItem.PHOTO_STR).size());
	}

	@Test
	public void connectionErrorLeavesTheTableAndTimeAlone() throws Exception {
		serverGone();
		assertTrue(load(false).isEmpty());
		assertTrue(connectionError);
		// With the server gone, the load yields no items, finish reports a connection error, and
		// the table stays empty.
		assertNull(table.fetchRandomRow(false));
	}

	@Test
	public void emailCheckRecordsAVerifiedAccount() throws Exception {
		// nanoTime makes the address unique to this run, so the first check finds it unused.
		String id = "media" + System.nanoTime(), email = id + "@club.test";
		MediaWebService serv = MediaWebService.getInstance(ctx);
		assertFalse(serv.checkEmailIsUsed(email));
		WFAccountProxy.call("/account/register", new JSONObject().put("email", email).put("password", "secret123")
				.put("username", id));
		assertTrue(serv.checkEmailIsUsed(email));
		assertFalse(WKSessionStores.getIntance().getBoolean(PreferenceKeys.CID_USER_VERIFIED, false));
		new URL(WebServiceConfig.SERVER_URL + "/account/verify?email=" + email).openStream().close();
		// The verified flag is stored only by this later checkEmailIsUsed call, after the server
		// has marked the account verified.
		serv.checkEmailIsUsed(email);
		assertTrue(WKSessionStores.getIntance().getBoolean(PreferenceKeys.CID_USER_VERIFIED, false));
	}
}
