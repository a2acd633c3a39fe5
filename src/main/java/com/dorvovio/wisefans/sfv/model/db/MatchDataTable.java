/*
 * Keeps match records in a SQLite table, one row per text match id tagged with a language, on top
 * of BaseDataTable. initialize creates the table once, tracked by the inherited tableCreated flag,
 * and upgradeDB drops and rebuilds it. Writers look up each match id and then update or insert,
 * and readers rebuild Match and Team objects from cursor rows. Each database method opens its own
 * handle, closes it on normal completion, and catches exceptions by logging them, so callers only
 * see false, null or an empty list. getRandomMatch and both clearDatabase methods filter by the
 * current request language from Utils, while getAllMatchById filters only by tour and season.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.sfv.match.model.Match;
import com.dorvovio.wisefans.sfv.match.model.Team;
import com.dorvovio.wisefans.sfv.util.DateUtils;
import com.dorvovio.wisefans.sfv.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MatchDataTable extends BaseDataTable{
	private final String matchTable;
	private final String colMatchId;
	private final String colTourId;
	private final String colSeasonId;
	private final String colStadium;
	private final String colHomeName;
	private final String colHomeLogo;
	private final String colAwayName;
	private final String colAwayLogo;
	private final String colStartAt;
	private final String colGMT;
	private final String colRatio;
	private final String colStatus;
	private final String colUpdatedAt;
	private final String colUrlTicket;
	private final String colLang;
	
	public MatchDataTable(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, databaseVersion);
		this.matchTable = "matchTable";
		this.colMatchId = "matchId";
		this.colTourId = "tourId";
		this.colSeasonId = "seasonId";
		this.colStadium = "stadium";
		this.colHomeName = "homeName";
		this.colHomeLogo = "homeLogo";
		this.colAwayName = "awayName";
		this.colAwayLogo = "awayLogo";
		this.colStartAt = "startAt";
		this.colGMT = "GMT";
		this.colRatio = "ratio";
		this.colStatus = "status";
		this.colUpdatedAt = "updatedAt";
		this.colUrlTicket = "urlTicket";
		// The language column is stored as "matchLang", not under the field's own name.
		this.colLang = "matchLang";
	}

	/**
	 * The flag is set only after a successful createTable, so if creation throws, the flag stays
	 * false and the next call tries again.
	 */
	public void initialize() {
		if (!isTableExist()) {
			createTable();
		}
	}

	private Boolean isTableExist() {
		return tableCreated;
	}

	@Override
	public void createTable() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// SQLite applies this encoding only before the database's first table exists; on a
			// database that already has tables it has no effect.
			db.execSQL("PRAGMA encoding = 'UTF-8'");
			// Every data column is TEXT, including startAt, so any ordering on it compares
			// strings, not numbers or dates.
			String query = String.format("CREATE TABLE IF NOT EXISTS %s"
					+ "(%s INTEGER AUTO_INCREMENT PRIMARY KEY,"
					+ "%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT,"
					+ "%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)", 
				matchTable, "ID", 
				colMatchId, colTourId, colSeasonId, colStadium, colHomeName, colHomeLogo, colAwayName, colAwayLogo,
				colStartAt, colGMT, colRatio, colStatus, colUpdatedAt, colUrlTicket, colLang
			);
			log(query);
			db.execSQL(query);
			log("Table is created");
			db.close();

			// Reached only after execSQL succeeded; an exception skips it and leaves the flag
			// unchanged.
			tableCreated = true;
		} catch (Exception ex) {
			log(ex.toString());
		}

	}

	@Override
	public void upgradeDB() {
		log("Upgrade db");
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// This removes the rows of every language, not just the current one, and the table is
			// then rebuilt by calling createTable directly, even if tableCreated is already true.
			String query = "DROP TABLE IF EXISTS " + matchTable;
			db.execSQL(query);
			db.close();

			createTable();
		} catch (Exception ex) {
			log(ex.toString());
		}
	}
	
	/**
	 * Writes only when exactly one row has this match id; with zero or several rows nothing
	 * changes, yet the method still returns true. It returns false only on a null handle or an
	 * exception. The selected columns are never read, because only the row count matters. tourId,
	 * seasonId and matchId are left as stored.
	 */
	public synchronized boolean updateMatch(Match _match) {
		boolean ok = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=?";
				query = String.format(query, colStadium, colHomeName, colHomeLogo, colAwayName, colAwayLogo, colStartAt,
						colGMT, colRatio, colStatus, colUpdatedAt, colUrlTicket,
						matchTable,
						colMatchId);

				Cursor cur = db.rawQuery(query, new String[]{String.valueOf(_match.getId())});
				ContentValues cv = new ContentValues();
				if (cur.getCount() == 1) {
					cv.put(colStadium, _match.getStadium());
					cv.put(colHomeName, _match.getTeamHome().getName());
					cv.put(colHomeLogo, _match.getTeamHome().getLogoLink());
					cv.put(colAwayName, _match.getTeamAway().getName());
					cv.put(colAwayLogo, _match.getTeamAway().getLogoLink());
					cv.put(colStartAt, _match.getStartTime());
					cv.put(colGMT, _match.getGMT());
					cv.put(colRatio, _match.getRatio());
					cv.put(colStatus, _match.getStatus());
					cv.put(colUpdatedAt, _match.getUpdatedTime());
					cv.put(colUrlTicket, _match.getUrlTicket());
					cv.put(colLang, _match.getLanguage());

					db.update(matchTable, cv, colMatchId + "=?", new String[]{String.valueOf(_match.getId())});
				} 
				
				cur.close();
				db.close();
				ok = true;
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
		return ok;
	}

	/**
	 * A null list returns false and an empty list returns true. There is no transaction, so if
	 * match three of five throws, the first two stay written and the result is false.
	 */
	public synchronized boolean addOrUpdateMatches(List<Match> matches) {
		boolean ok = false;
		if (matches == null) {
			return ok;
		}
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				// One ContentValues is reused for every match to avoid reallocating it.
				ContentValues cv = new ContentValues();
				for (int i=0; i< matches.size(); i++) {
					Match _match = matches.get(i);
					
					String query = "SELECT %s FROM %s WHERE %s=?";
					query = String.format(query, colMatchId, matchTable, colMatchId);

					Cursor cur = db.rawQuery(query, new String[]{String.valueOf(_match.getId())});
					// Clearing matters because an insert adds matchId; without the clear, that id
					// would carry into the next match's update.
					cv.clear();
					cv.put(colTourId, _match.getTournamentId());
					cv.put(colSeasonId, _match.getSeasonId());
					cv.put(colStadium, _match.getStadium());
					cv.put(colHomeName, _match.getTeamHome().getName());
					cv.put(colHomeLogo, _match.getTeamHome().getLogoLink());
					cv.put(colAwayName, _match.getTeamAway().getName());
					cv.put(colAwayLogo, _match.getTeamAway().getLogoLink());
					cv.put(colStartAt, _match.getStartTime());
					cv.put(colGMT, _match.getGMT());
					cv.put(colRatio, _match.getRatio());
					cv.put(colStatus, _match.getStatus());
					cv.put(colUpdatedAt, _match.getUpdatedTime());
					cv.put(colUrlTicket, _match.getUrlTicket());
					cv.put(colLang, _match.getLanguage());

					// With no existing row, the match is inserted with its id. Otherwise every row
					// with that id is updated with the same values.
					if (cur.getCount() == 0) {
						cv.put(colMatchId, _match.getId());	
						db.insert(matchTable, null, cv);
					} else {
						db.update(matchTable, cv, colMatchId + "=?", new String[]{ String.valueOf(_match.getId())});
					}
					cur.close();
				}

				db.close();
				ok = true;
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
		return ok;
	}
	
	public Match getRandomMatch(String tourID) {
		String currLang = Utils.getLanguageforRequest();
		Match match = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			if (db != null)  {
				String query;
				//get the latest finished match with 20% chance, otherwise a random waiting one
				Random ranResult = new Random();
				// nextInt(5) yields 0 to 4, so only the value 0 chooses the finished branch.
				int resultChance = ranResult.nextInt(5);
				if (resultChance == 0) {
					// Returns the single finished row whose startAt is largest as a string.
					query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s ='finish' AND %s = ? AND %s = ? ORDER BY %s DESC LIMIT 1";
					query = String.format(query, colMatchId, colTourId, colSeasonId, colStadium, colHomeName, colHomeLogo, colAwayName, colAwayLogo,
						colStartAt, colGMT, colRatio, colStatus, colUpdatedAt, colUrlTicket,
						matchTable, 
						colStatus, colLang, colTourId, colStartAt);
				} else {
					// Picks up to three waiting rows in random order.
					query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s ='waiting' AND %s = ? AND %s = ? ORDER BY RANDOM() LIMIT 3";
					query = String.format(query, colMatchId, colTourId, colSeasonId, colStadium, colHomeName, colHomeLogo, colAwayName, colAwayLogo,
						colStartAt, colGMT, colRatio, colStatus, colUpdatedAt, colUrlTicket,
						matchTable,
						colStatus, colLang, colTourId );
				}
				
				log(query);
				// The bind order is language first, then tour, which matches the placeholder order
				// in both queries.
				Cursor cur = db.rawQuery(query, new String[]{String.valueOf(currLang), String.valueOf(tourID)});
				// No matching row leaves match null.
				if (cur.getCount() == 0) {
					cur.close();
					db.close();
				} else {
					// Chooses one row among those returned. For example, a count of 3 gives
					// nextInt(3), so position 0, 1 or 2. The finished branch returns at most one
					// row, so r2 stays 0 there.
					int r2 = 0;
					if (cur.getCount() > 1) {
						Random ran2 = new Random();
						r2 = ran2.nextInt(cur.getCount());
					}
					
					cur.moveToPosition(r2);
					Match _match = new Match();
					Team _teamHome = new Team();
					Team _teamAway = new Team();
					
					// getColumnIndex finds each column because each is named in the SELECT list.
					// The language column is not selected, so the language is not set on the
					// Match, and unlike getAllMatchById no display time is set.
					_teamHome.setName(cur.getString(cur.getColumnIndex(colHomeName)));
					_teamHome.setLogoLink(cur.getString(cur.getColumnIndex(colHomeLogo)));
					_teamAway.setName(cur.getString(cur.getColumnIndex(colAwayName)));
					_teamAway.setLogoLink(cur.getString(cur.getColumnIndex(colAwayLogo)));
					
					_match.setTeamHome(_teamHome);
					_match.setTeamAway(_teamAway);
					
					_match.setId(cur.getString(cur.getColumnIndex(colMatchId)));
					_match.setTournamentId(cur.getString(cur.getColumnIndex(colTourId)));
					_match.setSeasonId(cur.getString(cur.getColumnIndex(colSeasonId)));
					_match.setStadium(cur.getString(cur.getColumnIndex(colStadium)));
					_match.setStartTime(cur.getString(cur.getColumnIndex(colStartAt)));
					_match.setGMT(cur.getString(cur.getColumnIndex(colGMT)));
					_match.setRatio(cur.getString(cur.getColumnIndex(colRatio)));
					_match.setStatus(cur.getString(cur.getColumnIndex(colStatus)));
					_match.setUrlTicket(cur.getString(cur.getColumnIndex(colUrlTicket)));
					_match.setUpdatedTime(cur.getString(cur.getColumnIndex(colUpdatedAt)));
					match = _match;

					cur.close();

					db.close();
				}
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
		
		return match;
	}
	
	/**
	 * Returns matches of every language for the tour and season. An empty list means either no
	 * rows or a logged error.
	 */
	public List<Match> getAllMatchById(String tourId, String seasonId) {
		List<Match> listMatch = new ArrayList<Match>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			if (db != null)  {
				String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=? AND %s=?";
				query = String.format(query,
					colMatchId, colTourId, colSeasonId, colStadium, colHomeName, colHomeLogo, colAwayName, colAwayLogo,
					colStartAt, colGMT, colRatio, colStatus, colUpdatedAt, colUrlTicket, 
					matchTable, 
					colTourId, colSeasonId
				);
				Cursor cur = db.rawQuery(query, new String[]{String.valueOf(tourId), String.valueOf(seasonId)});
				if (cur.getCount() == 0) {
					cur.close();
					db.close();
				} else {
					// The do-while is only reached when the count is above zero, so moveToFirst
					// has a row to land on.
					cur.moveToFirst();
					do {
						Match _match = new Match();
						Team _teamHome = new Team();
						Team _teamAway = new Team();
						
						_teamHome.setName(cur.getString(cur.getColumnIndex(colHomeName)));
						_teamHome.setLogoLink(cur.getString(cur.getColumnIndex(colHomeLogo)));
						_teamAway.setName(cur.getString(cur.getColumnIndex(colAwayName)));
						_teamAway.setLogoLink(cur.getString(cur.getColumnIndex(colAwayLogo)));
						
						_match.setTeamHome(_teamHome);
						_match.setTeamAway(_teamAway);
						
						_match.setId(cur.getString(cur.getColumnIndex(colMatchId)));
						_match.setTournamentId(cur.getString(cur.getColumnIndex(colTourId)));
						_match.setSeasonId(cur.getString(cur.getColumnIndex(colSeasonId)));
						_match.setStadium(cur.getString(cur.getColumnIndex(colStadium)));
						_match.setStartTime(cur.getString(cur.getColumnIndex(colStartAt)));
						_match.setGMT(cur.getString(cur.getColumnIndex(colGMT)));
						_match.setRatio(cur.getString(cur.getColumnIndex(colRatio)));
						_match.setStatus(cur.getString(cur.getColumnIndex(colStatus)));
						_match.setUrlTicket(cur.getString(cur.getColumnIndex(colUrlTicket)));
						_match.setUpdatedTime(cur.getString(cur.getColumnIndex(colUpdatedAt)));
						
						// The display time is derived from the stored start time by DateUtils.
						_match.setDisplayTime(DateUtils.getLocalTimeString(_match.getStartTime()));
						listMatch.add(_match);
					} while (cur.moveToNext());

					cur.close();

					db.close();
				}

			}
		} catch (Exception ex) {
			log(ex.toString());
		}
		return listMatch;
	}

	@Override
	public synchronized void clearDatabase() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null)  {
				db.delete(this.matchTable, this.colLang + "=?", new String[]{Utils.getLanguageforRequest()});
				db.close();
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	/**
	 * Narrower than the overload above: it removes only rows matching both the current language
	 * and the given season.
	 */
	public synchronized void clearDatabase(String seasonID) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null)  {
				db.delete(this.matchTable, this.colLang + "=? and "+ this.colSeasonId + "=?", new String[]{Utils.getLanguageforRequest(), seasonID});
				db.close();
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
	}
}
