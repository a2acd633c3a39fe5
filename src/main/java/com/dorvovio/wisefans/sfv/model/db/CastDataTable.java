/*
 * Caches cast members in castTable through the base table's helpers. addCastList writes each
 * member keyed by its id and category, getAllCast reads one category back ordered by id,
 * getRandomCast picks any row, and deleteByCategory empties one category. The reader maps columns
 * by position, so it depends on the column order declared in createTable.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.model.vo.Cast;

import java.util.List;

/** The team's people, each under its category; columns are named as Cast's fields. */
public class CastDataTable extends BaseDataTable {
	private static final String castTable = "castTable";

	/**
	 * Reads columns by index 0 to 5, in the order createTable declares them; inserting a column
	 * anywhere but the end shifts every later index.
	 */
	private final RowReader<Cast> reader = new RowReader<Cast>() {
		@Override
		public Cast read(Cursor c) {
			Cast cast = new Cast();
			cast.castId = c.getInt(0);
			cast.castName = c.getString(1);
			cast.castPosition = c.getString(2);
			cast.castDetailUrl = c.getString(3);
			cast.thumbnail = c.getString(4);
			cast.category = c.getString(5);
			return cast;
		}
	};

	public CastDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS " + castTable + "(castId INTEGER, castName TEXT,"
				+ " castPosition TEXT, castDetailUrl TEXT, thumbnail TEXT, category TEXT)");
	}

	public synchronized List<Cast> getAllCast(String category) {
		return query(castTable, "category=?", new String[] { category }, "castId", null, reader);
	}

	public synchronized Cast getRandomCast() {
		return queryOne(castTable, null, null, "RANDOM()", reader);
	}

	public synchronized void deleteByCategory(String category) {
		delete(castTable, "category=?", new String[] { category });
	}

	public synchronized void addCastList(List<Cast> list) {
		for (Cast cast : list) {
			ContentValues cv = new ContentValues();
			cv.put("castId", cast.castId);
			cv.put("castName", cast.castName);
			cv.put("castPosition", cast.castPosition);
			cv.put("castDetailUrl", cast.castDetailUrl);
			cv.put("thumbnail", cast.thumbnail);
			cv.put("category", cast.category);
			// The key is id plus category, so the same castId can be stored once in each category.
			addOrUpdate(castTable, cv, "castId=? AND category=?",
					new String[] { String.valueOf(cast.castId), cast.category });
		}
	}
}
