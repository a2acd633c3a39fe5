/*
 * Stores tournaments by id and name: addOrUpdate writes one keyed by tourId, getTournament and
 * getAllTournaments read them back, and getRandomTour picks any row. Only id and name are kept;
 * ClubDataLoader.readDatabase rebuilds each tournament's seasons from the season and match tables.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.match.model.Tournament;

import java.util.ArrayList;

/** The tournaments whose matches matchTable holds (tourId). */
public class TournamentDataTable extends BaseDataTable {
	private static final String tournamentTable = "tournamentTable";

	private final RowReader<Tournament> reader = new RowReader<Tournament>() {
		@Override
		public Tournament read(Cursor c) {
			Tournament item = new Tournament();
			item.setId(c.getString(0));
			item.setName(c.getString(1));
			return item;
		}
	};

	public TournamentDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS " + tournamentTable + "(tourId TEXT, tourName TEXT)");
	}

	public synchronized Tournament getTournament(String tournamentId) {
		return queryOne(tournamentTable, "tourId=?", new String[] { tournamentId }, null, reader);
	}

	public synchronized ArrayList<Tournament> getAllTournaments() {
		// No order is given, so tournaments come back in whatever order SQLite returns them, and
		// ClubDataLoader lists them in that order.
		return query(tournamentTable, null, null, null, null, reader);
	}

	public synchronized void addOrUpdate(Tournament tour) {
		ContentValues cv = new ContentValues();
		cv.put("tourId", tour.getId());
		cv.put("tourName", tour.getName());
		addOrUpdate(tournamentTable, cv, "tourId=?", new String[] { tour.getId() });
	}

	public synchronized Tournament getRandomTour() {
		return queryOne(tournamentTable, null, null, "RANDOM()", reader);
	}
}
