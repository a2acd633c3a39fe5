/*
 * Stores cups in a local SQLite table keyed by the cupId text column, with each row also holding a
 * name and a titleId. initialize must run before reads or writes so that createTable has built the
 * table. Writes upsert by cupId and pass each cup's champions on to the champion table obtained
 * from DBHelper. Reads by titleId rebuild each Cup and fetch its champions by cupId from that same
 * table. Every method logs and swallows exceptions instead of throwing.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.sfv.club.model.Champion;
import com.dorvovio.wisefans.sfv.club.model.Cup;

import java.util.ArrayList;
import java.util.List;

public class CupDataTable extends BaseDataTable {

	private final String cupTable = "cupTable";
	private final String colCupId = "cupId";
	private final String colCupName = "cupName";
	private final String colTitleId = "titleId";

	public CupDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	/**
	 * createTable runs only while tableCreated is false, and createTable sets it only after its
	 * statements succeed, so a failed attempt is retried on the next initialize.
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
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("PRAGMA encoding = 'UTF-8'");

			String sqlStr = String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,"
					+ "%s TEXT, %s TEXT, %s TEXT)", cupTable, "ID",
					colCupId, colCupName, colTitleId);
			log(sqlStr);
			db.execSQL(sqlStr);
			log("Table is created");
			db.close();
			tableCreated = true;
		} catch (Exception ex) {
			log(ex.toString());
		}

	}

	@Override
	public void upgradeDB() {
		log("Upgrade db");
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + cupTable);
			db.close();
			createTable();
		} catch (Exception ex) {
			log(ex.toString());
		}

	}

	/**
	 * Writes name and titleId only when exactly one row has this cupId; zero or several matches
	 * write nothing. The method returns true whenever the database opened and nothing threw, so
	 * true does not mean a row changed.
	 */
	public synchronized boolean updateItem(Cup item) {
		boolean isSucceeded = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				String sqlCount = "SELECT %s, %s FROM %s WHERE %s=?";
				sqlCount = String.format(sqlCount, colCupName, colTitleId,
						cupTable, colCupId);
				Cursor c = db.rawQuery(sqlCount, new String[] { String.valueOf(item.getId()) });
				ContentValues values = new ContentValues();
				if (c.getCount() == 1) {

					values.put(colCupName, item.getName());
					values.put(colTitleId, item.getTitleId());
					db.update(cupTable, values, colCupId + "=?",
							new String[] { String.valueOf(item.getId()) });

				}
				c.close();
				db.close();
				isSucceeded = true;
			}
		} catch (Exception ex) {
			log(ex.toString());
		}

		return isSucceeded;
	}

	/**
	 * Returns false at once for a null or empty list. Each cup's champions are stored right after
	 * the cup itself. If an exception stops the loop, earlier cups stay written and the result is
	 * false.
	 */
	public synchronized boolean addOrUpdateList(ArrayList<Cup> list) {
		boolean isSucceeded = false;

		if (list == null || list.size() == 0)
			return isSucceeded;
		DBHelper dbHelper = DBHelper.getInstance();
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				for (int i = 0; i < list.size(); i++) {
					Cup item = list.get(i);
					String sqlCount = "SELECT %s FROM %s WHERE %s=?";
					sqlCount = String.format(sqlCount, colCupId, cupTable,
							colCupId);
					Cursor c = db.rawQuery(sqlCount, new String[] { String.valueOf(item.getId()) });
					// values is reused across iterations, so clearing it keeps the cupId put for
					// an earlier insert out of this cup's update.
					values.clear();
					values.put(colCupName, item.getName());
					values.put(colTitleId, item.getTitleId());
					if (c.getCount() == 0) {
						values.put(colCupId, item.getId());
						db.insert(cupTable, null, values);
					} else {
						db.update(cupTable, values, colCupId + "=?",
								new String[] { String.valueOf(item.getId()) });
					}
					
					ArrayList<Champion> listChampion = item.getListChampion();
					dbHelper.getChampionTable().addOrUpdateList(listChampion);
					c.close();
				}
				db.close();
				isSucceeded = true;
			}
		} catch (Exception ex) {
			log(ex.toString());
		}

		return isSucceeded;
	}

	/**
	 * Builds one Cup per matching row, each with the champions stored under its cupId. A null
	 * titleId becomes the text "null" through String.valueOf. No rows gives an empty list, and an
	 * exception mid-loop gives the cups built so far, never null.
	 */
	public synchronized List<Cup> getCupByTitleId(String titleId) {
		List<Cup> list = new ArrayList<Cup>();
		DBHelper dbHelper = DBHelper.getInstance();
		try {
			SQLiteDatabase db = getReadableDatabase();

			if (db != null) {
				String sqlCount = "SELECT %s,%s,%s FROM %s WHERE %s=?";
				sqlCount = String.format(sqlCount, colCupId, colCupName, colTitleId,
						cupTable, colTitleId);
				log(sqlCount);

				Cursor c = db.rawQuery(sqlCount, new String[] { String.valueOf(titleId) });

				if (c.getCount() == 0) {

					c.close();
					db.close();
				} else {
					c.moveToFirst();

					do {
						Cup item = new Cup();
						String cupId = c.getString(c.getColumnIndex(colCupId));
						List<Champion> listChampion = dbHelper.getChampionTable().getchampionByCupId(cupId);
						item.setId(cupId);
						item.setListChampion((ArrayList<Champion>)listChampion);
						item.setName(c.getString(c.getColumnIndex(colCupName)));
						item.setTitleId(c.getString(c.getColumnIndex(colTitleId)));
						list.add(item);
					} while (c.moveToNext());

					c.close();
					db.close();
				}

			}
		} catch (Exception ex) {
			log(ex.toString());
		}

		return list;
	}

	public synchronized void clearDatabase() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {

				// A null where clause removes every row but keeps the table, unlike upgradeDB.
				db.delete(cupTable, null, new String[] {});
				db.close();
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

}
