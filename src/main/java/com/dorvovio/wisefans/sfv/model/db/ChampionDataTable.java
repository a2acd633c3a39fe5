/*
 * Stores which cups the club won in which years: addOrUpdateList writes rows keyed by both cup and
 * year, and getchampionByCupId reads one cup's years back sorted by year.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.club.model.Champion;

import java.util.ArrayList;
import java.util.List;

/** The years the club won each cup, one row per cup and year. */
public class ChampionDataTable extends BaseDataTable {
	private static final String championTable = "championTable";

	private final RowReader<Champion> reader = new RowReader<Champion>() {
		@Override
		public Champion read(Cursor c) {
			Champion item = new Champion();
			item.setCupId(c.getString(0));
			item.setYear(c.getString(1));
			return item;
		}
	};

	public ChampionDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS " + championTable + "(cupId TEXT, year TEXT)");
	}

	/**
	 * A null list returns false and writes nothing; otherwise the result is true, even for an
	 * empty list.
	 */
	public synchronized boolean addOrUpdateList(ArrayList<Champion> list) {
		if (list == null)
			return false;
		for (Champion item : list) {
			ContentValues cv = new ContentValues();
			cv.put("cupId", item.getCupId());
			cv.put("year", item.getYear());
			addOrUpdate(championTable, cv, "cupId=? AND year=?", new String[] { item.getCupId(), item.getYear() });
		}
		return true;
	}

	public synchronized List<Champion> getchampionByCupId(String cupId) {
		// year is TEXT, so the ordering is by string comparison; four-digit years still sort as
		// numbers would.
		return query(championTable, "cupId=?", new String[] { cupId }, "year", null, reader);
	}
}
