/*
 * Records which season ids belong to which tournament: addOrUpdate writes a pair keyed by both
 * ids, and getSeasonIds lists one tournament's season ids.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class SeasonDataTable extends BaseDataTable {

	public SeasonDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS seasonTable(seasonId TEXT, tourId TEXT, seasonName TEXT)");
	}

	public synchronized void addOrUpdate(String seasonId, String tourId) {
		ContentValues cv = new ContentValues();
		cv.put("seasonId", seasonId);
		cv.put("tourId", tourId);
		addOrUpdate("seasonTable", cv, "seasonId=? AND tourId=?", new String[] { seasonId, tourId });
	}

	public synchronized ArrayList<String> getSeasonIds(String tourId) {
		// No ordering is given, so season ids come back in whatever order SQLite returns them.
		return query("seasonTable", "tourId=?", new String[] { tourId }, null, null, new RowReader<String>() {
			@Override
			public String read(Cursor c) {
				// Index 0 is seasonId in createTable's column order.
				return c.getString(0);
			}
		});
	}
}
