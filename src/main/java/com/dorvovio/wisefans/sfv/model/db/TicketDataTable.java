/*
 * Remembers which matches have tickets: replaceAll empties ticketTable and writes one row per
 * match, keyed by match id, and getMatchIds returns those ids as a set for quick membership tests.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.match.model.Match;

import java.util.HashSet;
import java.util.List;

public class TicketDataTable extends BaseDataTable {

	public TicketDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS ticketTable(matchId TEXT, tourId TEXT, seasonId TEXT, urlTicket TEXT)");
	}

	public synchronized void replaceAll(List<Match> matches) {
		// The table always mirrors the last list given; an empty list leaves it empty.
		delete("ticketTable", null, null);
		for (Match m : matches) {
			ContentValues cv = new ContentValues();
			cv.put("matchId", m.getId());
			cv.put("tourId", m.getTournamentId());
			cv.put("seasonId", m.getSeasonId());
			cv.put("urlTicket", m.getUrlTicket());
			addOrUpdate("ticketTable", cv, "matchId=?", new String[] { m.getId() });
		}
	}

	public synchronized HashSet<String> getMatchIds() {
		return new HashSet<String>(query("ticketTable", null, null, null, null, new RowReader<String>() {
			@Override
			public String read(Cursor c) {
				// Index 0 is matchId in createTable's order; the set drops duplicates.
				return c.getString(0);
			}
		}));
	}
}
