/*
 * Checks the two paths ClubDataLoader offers for the match, ticket and club-page screens, each
 * chosen by the holder name passed in. readServer fetches the lists and must leave a copy in the
 * database, and readDatabase returns that copy. Before any fetch the database read gives null, so
 * every stored result checked here comes from an earlier readServer call in the same test.
 */
package com.dorvovio.wisefans.sfv.model.task;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovio.wisefans.sfv.club.model.About;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.match.model.Match;
import com.dorvovio.wisefans.sfv.match.model.Season;
import com.dorvovio.wisefans.sfv.match.model.Tournament;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The data of the match, ticket and club screens: the server's, then the stored copy. */
@RunWith(RobolectricTestRunner.class)
public class ClubDataLoaderTest {
	@Rule
	public final TestRule onServer = onServer();

	@Before
	public void setUp() {
		// Every test runs with the "locate" setting at 1, and the language-dependent content
		// checked below is read under that setting.
		WKSessionStores.getIntance().saveInt("locate", 1);
	}

	@SuppressWarnings("unchecked")
	private static List<Match> matches(List<?> tours, int i) {
		List<Match> l = new ArrayList<Match>();
		for (Season s : ((List<Tournament>) tours).get(i).getListSeason()) {
			l.addAll(s.getListMatch());
		}
		return l;
	}

	@Test
	public void matchesAndTicketsComeFromTheServerThenFromTheTables() throws Exception {
		// Nothing is stored yet, so the database read gives null rather than an empty list.
		assertNull(ClubDataLoader.readDatabase("MatchFragmentHolder"));
		List<?> server = ClubDataLoader.readServer("MatchFragmentHolder");
		assertEquals(3, server.size());
		assertEquals("WM-Qualifikation", ((Tournament) server.get(1)).getName());
		Match m = matches(server, 0).get(0);
		assertEquals("Deutschland", m.getTeamHome().getName());
		assertEquals("finish", m.getStatus());
		assertEquals("1:1", m.getRatio());

		// The stored copy keeps the three tournaments, the match counts and the start times the
		// server returned.
		List<?> stored = ClubDataLoader.readDatabase("MatchFragmentHolder");
		assertEquals(3, stored.size());
		assertEquals(matches(server, 1).size(), matches(stored, 1).size());
		assertEquals(m.getStartTime(), matches(stored, 0).get(0).getStartTime());

		List<?> tickets = ClubDataLoader.readServer("TicketFragmentHolder");
		assertEquals(3, tickets.size());
		assertEquals(2, matches(tickets, 0).size());
		// A ticket URL ends in the match's ticket page, and a match without one carries an empty
		// string, not null.
		assertTrue(matches(tickets, 0).get(0).getUrlTicket().endsWith("/page/ticket/5001"));
		assertEquals("", matches(tickets, 0).get(1).getUrlTicket());
		List<?> storedTickets = ClubDataLoader.readDatabase("TicketFragmentHolder");
		assertEquals(1, matches(storedTickets, 1).size());
		assertEquals("waiting", matches(storedTickets, 1).get(0).getStatus());
	}

	@Test
	public void clubPagesAreKeptByCategory() throws Exception {
		List<?> history = ClubDataLoader.readServer("HistoryFragmentHolder");
		// Fetching the introduction as well shows that categories are stored apart: history keeps
		// its 2 pages and introduction has 1.
		ClubDataLoader.readServer("IntroductionFragmentHolder");
		assertEquals(2, history.size());
		About stored = (About) ClubDataLoader.readDatabase("HistoryFragmentHolder").get(1);
		assertEquals("history_2", stored.getTitle());
		assertEquals("Grosse Spiele", stored.getName());
		// The stored content is a page URL built from SERVER_URL, the language segment and the
		// page title.
		assertEquals(WebServiceConfig.SERVER_URL + "/club/page/de/history_2", stored.getContent());
		assertEquals(1, ClubDataLoader.readDatabase("IntroductionFragmentHolder").size());
	}
}
