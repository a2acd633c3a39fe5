/*
 * Loads the club screens' data in two ways that must agree. readServer fetches either about
 * entries for a category or tournaments with their seasons and matches, and writes them into the
 * about, tournament, season, match and ticket tables. readDatabase rebuilds the same shapes from
 * those tables. The holder type picks the path: history and introduction holders load about
 * entries, the ticket holder loads matches with tickets, and any other type loads all matches.
 */
package com.dorvovio.wisefans.sfv.model.task;

import com.dorvovio.wisefans.sfv.club.model.About;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.match.model.Match;
import com.dorvovio.wisefans.sfv.match.model.Season;
import com.dorvovio.wisefans.sfv.match.model.Tournament;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.util.DateUtils;
import com.dorvovio.wisefans.sfv.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The items of the match, ticket and club holders (LoadingService, by the holder's type): from the
 * server, which stores them in the local tables, or from those tables (null when they hold none).
 */
public class ClubDataLoader {
	private static boolean isTicket(String type) {
		return type.equals("TicketFragmentHolder");
	}

	private static String category(String type) {
		// Returns null for every type but the history and introduction holders, which sends both
		// readServer and readDatabase down the match path.
		return type.equals("HistoryFragmentHolder") ? Constants.CATEGORY_HISTORY
				: type.equals("IntroductionFragmentHolder") ? Constants.CATEGORY_INTRODUCTION : null;
	}

	public static List<?> readServer(String type) throws Exception {
		String lang = Utils.getLanguageforRequest();
		DBHelper db = DBHelper.getInstance();
		String category = category(type);
		if (category != null) {
			JSONArray a = new JSONObject(Transporter.call("/club/about?category=" + category + "&lang=" + lang, null))
					.getJSONArray("abouts");
			ArrayList<About> list = new ArrayList<About>();
			for (int i = 0; i < a.length(); i++) {
				About about = Transporter.fill(About.class, a.getJSONObject(i));
				about.setId(a.getJSONObject(i).getString("id"));
				about.setName(a.getJSONObject(i).getString("name"));
				list.add(about);
			}
			// The entries are passed to replace under their category, the key getAbouts reads them
			// back by.
			db.getAboutTable().replace(category, list);
			return list;
		}
		JSONArray a = new JSONObject(Transporter.call("/club/matches?lang=" + lang + (isTicket(type) ? "&tickets" : ""),
				null)).getJSONArray("tournaments");
		ArrayList<Tournament> tours = new ArrayList<Tournament>();
		ArrayList<Match> all = new ArrayList<Match>();
		for (int i = 0; i < a.length(); i++) {
			Tournament tour = new Tournament();
			tour.setId(a.getJSONObject(i).getString("id"));
			tour.setName(a.getJSONObject(i).getString("name"));
			tour.setListSeason(new ArrayList<Season>());
			JSONArray seasons = a.getJSONObject(i).getJSONArray("listSeason");
			for (int j = 0; j < seasons.length(); j++) {
				Season season = new Season();
				// Seasons get no id here; each match's seasonId and tournamentId are what link it
				// back in the tables.
				season.setListMatch(Transporter.list(Match.class, seasons.getJSONObject(j).getJSONArray("listMatch")));
				for (Match m : season.getListMatch()) {
					m.setDisplayTime(DateUtils.getLocalTimeString(m.getStartTime()));
					db.getSeasonTable().addOrUpdate(m.getSeasonId(), m.getTournamentId());
				}
				all.addAll(season.getListMatch());
				tour.getListSeason().add(season);
			}
			db.getTournamentTable().addOrUpdate(tour);
			tours.add(tour);
		}
		// On the ticket path the ticket table is rebuilt from these matches and the stored matches
		// are kept; otherwise the match table's clearDatabase runs first. Both paths then write
		// all the matches.
		if (isTicket(type)) {
			db.getTicketDataTable().replaceAll(all);
		} else {
			db.getMatchTable().clearDatabase();
		}
		db.getMatchTable().addOrUpdateMatches(all);
		return tours;
	}

	public static List<?> readDatabase(String type) {
		DBHelper db = DBHelper.getInstance();
		String category = category(type);
		if (category != null) {
			List<About> list = db.getAboutTable().getAbouts(category);
			return list.isEmpty() ? null : list;
		}
		// tickets is null on the non-ticket path, which the loop reads as keep every match.
		HashSet<String> tickets = isTicket(type) ? db.getTicketDataTable().getMatchIds() : null;
		ArrayList<Tournament> tours = new ArrayList<Tournament>();
		for (Tournament tour : db.getTournamentTable().getAllTournaments()) {
			tour.setListSeason(new ArrayList<Season>());
			for (String seasonId : db.getSeasonTable().getSeasonIds(tour.getId())) {
				ArrayList<Match> matches = new ArrayList<Match>();
				for (Match m : db.getMatchTable().getAllMatchById(tour.getId(), seasonId)) {
					if (tickets == null || tickets.contains(m.getId())) {
						matches.add(m);
					}
				}
				Season season = new Season();
				season.setListMatch(matches);
				tour.getListSeason().add(season);
				// A tournament joins the result once any of its seasons keeps a match, and
				// contains stops it being added twice; its season list still holds every season,
				// empty ones included.
				if (!matches.isEmpty() && !tours.contains(tour)) {
					tours.add(tour);
				}
			}
		}
		// Null rather than an empty list tells the caller the tables hold nothing for this screen.
		return tours.isEmpty() ? null : tours;
	}
}
