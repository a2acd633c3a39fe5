/*
 * Calls the Transporter singleton's fetch and parse methods against the server set up before each
 * test. It checks both the live results and the copies those calls leave behind. Several tests
 * also parse the cached file (home_data, moreapp_cache) or a bundled asset and compare the result
 * with the network call, so the parsers must accept every source. Session values such as "locate"
 * and the session token are changed mid-test to switch the language and the login state.
 */
package com.dorvovio.wisefans.sfv.model.task;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.match.model.Match;
import com.dorvovio.wisefans.sfv.model.vo.Candidate;
import com.dorvovio.wisefans.sfv.model.vo.Cast;
import com.dorvovio.wisefans.sfv.model.vo.FansCheering;
import com.dorvovio.wisefans.sfv.model.vo.MoreAppVO;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.util.FileCache;
import com.dorvovio.wisefans.sfv.votes.model.Event;
import com.dorvovio.wisefans.sfv.votes.model.VotedCandidate;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class TransporterTest {
	private final Transporter t = Transporter.getInstance();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server();
	}

	private static String read(InputStream in) {
		// The \A delimiter makes the Scanner return the whole stream as one token.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void homeDataHasEveryTileAndIsCached() throws Exception {
		List<Object> home = t.getHomeData();
		Match match = null;
		// Keeps the last Match found, since the home list mixes news, a match and a fans-cheering
		// tile.
		for (Object o : home) {
			if (o instanceof Match) {
				match = (Match) o;
			}
		}
		assertEquals("Switzerland", match.getTeamHome().getName());
		assertTrue(match.getTeamAway().getLogoLink().startsWith(WebServiceConfig.SERVER_URL));
		assertEquals(7, home.size());
		assertTrue(home.get(0) instanceof News && home.get(6) instanceof FansCheering);
		assertTrue(((News) home.get(0)).getStartTimeByLong(false) > 0);
		// Parsing the cached home_data file must give as many tiles as the live call, so
		// getHomeData writes that cache.
		assertEquals(home.size(), t.parseHomeJson(FileCache.readFileAsString("home_data")).size());
	}

	@Test
	public void playerCatalogue() {
		Vector<PlayerVO> players = t.getPlayerCDNData();
		assertEquals(20, players.size());
		assertEquals("inactived", players.get(18).status);
		assertEquals("yannbrunner1", players.get(0).facebook);
		// Pointing SERVER_URL at port 1 on the loopback host makes the request fail, and the
		// catalogue call then returns null instead of throwing.
		WebServiceConfig.SERVER_URL = "http://127.0.0.1:1";
		assertNull(t.getPlayerCDNData());
	}

	@Test
	public void newsByCategoryLanguageAndPage() throws Exception {
		// Category 1 with paging arguments 2 and 1 gives two items, starting at 1002.
		List<News> page = t.getNewsData(ctx, 1, 2, 1);
		assertEquals(2, page.size());
		assertEquals(1002, page.get(0).newsId);
		// With locate set to 2 the request asks for another language, and the same kind of call
		// returns other items and category names.
		WKSessionStores.getIntance().saveInt("locate", 2);
		News fr = t.getNewsData(ctx, 0, 50, 0).get(0);
		assertEquals(2003, fr.newsId);
		assertEquals("Coupe du monde", fr.categoryName);
		// The RSS parser must agree with the JSON result on the first item's content and detail
		// URL.
		List<News> feed = new RSSPaser(0, "").loadXmlFromNetwork();
		assertEquals(2, feed.size());
		assertEquals(fr.content, feed.get(0).content);
		assertEquals(fr.newsDetailUrl, feed.get(0).newsDetailUrl);
		// An unknown category, 7, gives null.
		assertNull(t.getNewsData(ctx, 7, 50, 0));
	}

	@Test
	public void teamByCategory() throws Exception {
		List<Cast> coaches = t.getCastData(ctx, "coaches");
		assertEquals(3, coaches.size());
		assertEquals("Head coach", coaches.get(0).castPosition);
		// A successful cast load also sets WebServiceConfig.sCastDataReturn.
		assertTrue(WebServiceConfig.sCastDataReturn);
		assertEquals(18, t.getCastData(ctx, "players").size());
	}

	@Test
	public void voteCreateRemoveAndResults() throws Exception {
		// A token that is unique to this run, and that no server session holds, makes createVote
		// fail with null before logIn.
		WKSessionStores.getIntance().saveString(PreferenceKeys.CID_SESSION_TOKEN, "token-" + System.nanoTime());
		assertNull(t.createVote("1", "118", "2")); // no session has that token
		logIn();
		List<Event> events = t.getEvent();
		assertEquals("open", events.get(0).getStatus());
		assertEquals("upcoming", events.get(2).getStatus());
		List<Candidate> page = t.getCandidate4VoteEvent(ctx, 1, 20, 10);
		assertEquals(2, page.size());
		assertEquals("1", page.get(0).eventId);

		// After login the first vote for 118 in event 1 is accepted with rank 2 and count 1. A
		// second vote for the same candidate is refused with null, and so are a vote for another
		// candidate at rank 4 and a vote in event 3.
		VotedCandidate vote = t.createVote("1", "118", "2");
		assertEquals("2", vote.getVoteRank());
		assertEquals("1", vote.getVoteCount());
		assertNull(t.createVote("1", "118", "3"));
		assertNull(t.createVote("1", "101", "4"));
		assertNull(t.createVote("3", "101", "1"));
		assertEquals("118", t.getVotedListForEachEvent("1").get(0).getCandidateId());

		// The top list starts with 115 at rank 1 and ends with 118.
		List<VotedCandidate> top = t.getTopVotes("1");
		assertEquals("115", top.get(0).getCandidateId());
		assertEquals("1", top.get(0).getVoteRank());
		assertTrue(top.get(0).isVoted());
		assertEquals("118", top.get(top.size() - 1).getCandidateId());

		// Removing returns true once and false when the vote is already gone.
		assertTrue(t.removeVote("1", "118"));
		assertFalse(t.removeVote("1", "118"));
		assertEquals(0, t.getVotedListForEachEvent("1").size());
	}

	@Test
	public void moreAppsAreCached() throws Exception {
		Vector<MoreAppVO> apps = t.getMoreAppCDNData();
		assertEquals(4, apps.size());
		assertTrue(apps.get(0).getApp_icon().startsWith(WebServiceConfig.SERVER_URL));
		assertEquals(4, t.parseMoreappJson(FileCache.readFileAsString("moreapp_cache")).size());
	}

	@Test
	public void bundledFilesParse() throws Exception {
		// The bundled home asset, the biography and news-category files of all four languages, and
		// two raw resources must all parse.
		assertEquals(7, t.parseHomeJson(read(ctx.getAssets().open("home/home_data.json"))).size());
		for (String lang : new String[] { "en", "de", "fr", "it" }) {
			String bio = read(ctx.getAssets().open("bio/" + lang + "/bio_data.json"));
			assertEquals(18, t.parseCastJson(ctx, bio, 0, "players").size());
			assertEquals(4, t.parseCastJson(ctx, bio, 0, "otherstaff").size());
			String cats = read(ctx.getAssets().open("news/" + lang + "/news_category.json"));
			assertEquals(1, t.getNewsCategoryCachedData(ctx, cats).get(1).id);
		}
		assertEquals(4, t.parseMoreappJson(read(ctx.getResources().openRawResource(R.raw.cdn_more_app))).size());
		// The shop list is read as plain JSON, and its first entry must be activated and carry a
		// ger_url field.
		JSONArray shops = new JSONArray(read(ctx.getResources().openRawResource(R.raw.shop_list)));
		assertEquals("activated", shops.getJSONObject(0).getString("status"));
		assertNotNull(shops.getJSONObject(0).getString("ger_url"));
	}
}
