/*
 * Exercises each table reached through the shared DBHelper instance by writing rows, reading them
 * back and deleting by key. The tables covered are players, posts, cast, cups with their
 * champions, votes, cached news and news. All tests use the same instance, so tearDown calls clear
 * after every test. The builders at the end make minimal records with predictable names such as
 * "Player 7" or "News 20", and the assertions check for those names.
 */
package com.dorvovio.wisefans.sfv.model.db;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovio.wisefans.sfv.club.model.Champion;
import com.dorvovio.wisefans.sfv.club.model.Cup;
import com.dorvovio.wisefans.sfv.model.vo.Cast;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.model.vo.PostVO;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.votes.model.VotedCandidate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local database as DBHelper builds it. */
@RunWith(RobolectricTestRunner.class)
public class DataTablesTest {
	private final DBHelper db = DBHelper.getInstance();

	@After
	public void tearDown() {
		clear();
	}

	@Test
	public void playersAreStoredUpdatedAndReadBackBySorder() {
		PlayerDataTable t = db.getPlayerTable();
		// Player 7 gets sorder 2 and player 9 gets sorder 1, so reading all players ordered by
		// sorder puts 9 first.
		t.updatePlayer(player("7", 2));
		t.updatePlayer(player("9", 1));
		// Updating a row that was read back replaces its fields. The unread count goes from the
		// builder's 3 to 0, a millisecond time beyond the int range survives, and popular_name is
		// kept.
		PlayerVO p = t.getPlayer("7");
		p.uread_count = 0;
		p.latest_post_time = 1234567890123L;
		t.updatePlayer(p);

		List<PlayerVO> all = t.getAllPlayers();
		assertEquals(2, all.size());
		assertEquals("9", all.get(0).id);
		assertEquals(0, t.getPlayer("7").uread_count);
		assertEquals(1234567890123L, t.getPlayer("7").latest_post_time);
		assertEquals("Player 7", t.getPlayer("7").popular_name);
		// An id that was never stored gives null, not an empty player.
		assertNull(t.getPlayer("8"));
	}

	@Test
	public void postsAreFoundByPlayerAndIdAndClearedPerNetwork() {
		PostDataTable t = db.getPostTable();
		// Posts are keyed by player and id: id 1 under p1 and under p2 stays two rows, and the
		// like count written for p1 does not reach p2.
		t.updatePost(post("1", "p1", 0));
		t.updatePost(post("2", "p1", 1));
		t.updatePost(post("1", "p2", 0));
		PostVO liked = t.getPostById("p1", "1");
		liked.FB_liked = 1;
		liked.FB_like_count = 4;
		t.updatePost(liked);
		assertEquals(4, t.getPostById("p1", "1").FB_like_count);
		assertEquals(0, t.getPostById("p2", "1").FB_like_count);
		assertNull(t.getPostById("p2", "2"));

		// Clearing p1 for type 0 removes only that player's type-0 posts; its type-1 post and p2's
		// rows remain.
		t.clearDatabase("p1", 0);
		assertNull(t.getPostById("p1", "1"));
		assertEquals(1, t.getPostById("p1", "2").post_type);
		assertEquals("p2", t.getPostById("p2", "1").player_id);
	}

	@Test
	public void castIsKeptPerCategory() {
		CastDataTable t = db.getCastTable();
		// Ids 3 and then 1 are inserted into players, yet 1 is read first, so rows within a
		// category come back by castId.
		t.addCastList(Arrays.asList(cast(3, "players"), cast(1, "players"), cast(2, "coaches")));
		List<Cast> players = t.getAllCast("players");
		assertEquals(2, players.size());
		assertEquals(1, players.get(0).castId);

		t.deleteByCategory("players");
		assertTrue(t.getAllCast("players").isEmpty());
		assertEquals("Cast 2", t.getAllCast("coaches").get(0).castName);
		// Once players is deleted only the coaches row is left, which makes the random pick
		// certain here.
		assertEquals(2, t.getRandomCast().castId);
	}

	@Test
	public void cupsKeepTheirOwnChampionsAndACupWithoutAnyIsStillStored() {
		ArrayList<Cup> cups = new ArrayList<Cup>();
		// c1 has a null champion list and still reads back, with an empty list.
		cups.add(cup("c1", null));
		// The 2001 champion is inserted before 1999, yet 1999 is read first.
		cups.add(cup("c2", new ArrayList<Champion>(Arrays.asList(champion("c2", "2001"), champion("c2", "1999")))));
		cups.add(cup("c3", new ArrayList<Champion>(Arrays.asList(champion("c3", "2010")))));
		db.getCupTable().addOrUpdateList(cups);

		List<Cup> read = db.getCupTable().getCupByTitleId("t");
		assertEquals(3, read.size());
		assertTrue(read.get(0).getListChampion().isEmpty());
		assertEquals("1999", read.get(1).getListChampion().get(0).getYear());
		assertEquals(2, read.get(1).getListChampion().size());
		// Champions can also be read on their own by cup id.
		assertEquals(1, db.getChampionTable().getchampionByCupId("c3").size());
	}

	@Test
	public void aVoteIsReadBackUnderItsEventOnly() {
		VotedCandidateDataTable t = db.getVotedCandidateTable();
		VotedCandidate v = new VotedCandidate();
		v.setEventId("e1");
		v.setCandidateId("42");
		v.setVoteRank("2");
		v.setName("Someone");
		t.addOrUpdateCreateVote(v);

		List<VotedCandidate> read = t.getItemsByEventId("e1");
		assertEquals(1, read.size());
		assertEquals("2", read.get(0).getVoteRank());
		// The vote reads back with isVoted true, although the builder never set it.
		assertTrue(read.get(0).isVoted());
		assertTrue(t.getItemsByEventId("e2").isEmpty());
		t.removeVote(v);
		assertTrue(t.getItemsByEventId("e1").isEmpty());
	}

	@Test
	public void newsAreCachedPerCategoryAndLanguage() {
		NewsCacheDataTable t = db.getmCacheDataTable();
		// Rows are keyed by news id, category and language. Id 10 in categories 1 and 2 stays two
		// rows, and adding 10 to category 2 again still leaves that category at two rows.
		t.addNewsList(Arrays.asList(news(10), news(11)), "de", "", 1);
		t.addNewsList(Arrays.asList(news(20), news(10)), "de", "", 2);
		t.addNewsList(Arrays.asList(news(10)), "de", "", 2);
		t.addNewsList(Arrays.asList(news(30)), "fr", "", 1);
		assertEquals(2, t.getNewsByCategory(1, 50, 0, "de").size());
		// With 1 and 1 as the paging arguments the call returns id 11, the second row of category
		// 1.
		assertEquals(11, t.getNewsByCategory(1, 1, 1, "de").get(0).newsId);
		assertEquals("News 20", t.getNewsById(20).title);

		// Deleting category 1 for de leaves both de's category 2 and fr's category 1.
		t.deleteNewsByCategory(1, "de");
		assertTrue(t.getNewsByCategory(1, 50, 0, "de").isEmpty());
		assertEquals(2, t.getNewsByCategory(2, 50, 0, "de").size());
		assertEquals(1, t.getNewsByCategory(1, 50, 0, "fr").size());
		// After the category 1 deletion the oldest surviving row is 20, so dropping one row leaves
		// category 2 of de starting with 10.
		t.deleteFirstNRows(1);
		assertEquals(10, t.getNewsByCategory(2, 50, 0, "de").get(0).newsId);
	}

	@Test
	public void theNewsTableDropsTheOldestRowsFirst() {
		NewsDataTable t = db.getNewsTable();
		// upgradeDB runs before the insert, and addNewsList reports success as true.
		t.upgradeDB();
		assertTrue(t.addNewsList(Arrays.asList(news(1), news(2), news(3))));
		// Dropping the first two of ids 1, 2 and 3 leaves only 3.
		t.deleteFirstNRows(2);
		List<News> left = t.getNewsByCategory(0, 50, 0);
		assertEquals(1, left.size());
		assertEquals(3, left.get(0).newsId);
	}

	private static PlayerVO player(String id, int sorder) {
		PlayerVO p = new PlayerVO();
		p.id = id;
		p.popular_name = "Player " + id;
		p.status = "actived";
		p.sorder = sorder;
		p.uread_count = 3;
		return p;
	}

	private static PostVO post(String id, String playerId, int type) {
		PostVO p = new PostVO();
		p.id = id;
		p.player_id = playerId;
		p.post_type = type;
		return p;
	}

	private static Cast cast(int id, String category) {
		Cast c = new Cast();
		c.castId = id;
		c.castName = "Cast " + id;
		c.category = category;
		return c;
	}

	private static Cup cup(String id, ArrayList<Champion> champions) {
		Cup c = new Cup();
		c.setId(id);
		c.setName(id);
		c.setTitleId("t");
		c.setListChampion(champions);
		return c;
	}

	private static Champion champion(String cupId, String year) {
		Champion c = new Champion();
		c.setCupId(cupId);
		c.setYear(year);
		return c;
	}

	private static News news(int id) {
		News n = new News();
		n.newsId = id;
		n.title = "News " + id;
		// The URLs point at the loopback host.
		n.newsDetailUrl = "http://127.0.0.1/news/" + id;
		n.thumbnail = "http://127.0.0.1/news/" + id + ".png";
		n.lang = Utils.getLanguageforRequest();
		return n;
	}
}
