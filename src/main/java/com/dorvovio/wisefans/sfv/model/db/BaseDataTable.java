/*
 * Base for the table classes of one database file. Subclasses create their table in createTable
 * through createTable(sql), then read and write through query, queryOne, addOrUpdate and delete.
 * Each helper opens a connection, does one operation and closes it, logging and swallowing any
 * exception, so callers get an empty list, null, false or nothing. Connections come from
 * Context.openOrCreateDatabase, which opens the file without SQLiteOpenHelper's create or upgrade
 * step.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * The base of the tables of one database file. Each call to getWritableDatabase or
 * getReadableDatabase opens a connection of its own, which the caller closes; so a table may
 * close its connection while another call still reads through its own.
 */
public class BaseDataTable extends SQLiteOpenHelper {
	private final Context context;
	private final String dbName;
	/**
	 * Set per instance after the first successful createTable(sql) and never persisted. While it
	 * is false, every initialize() runs createTable again.
	 */
	protected boolean tableCreated = false;

	public BaseDataTable(Context context, String dbName, int version) {
		super(context, dbName, null, version);
		this.context = context;
		this.dbName = dbName;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void initialize() {
		if (!tableCreated) {
			createTable();
		}
	}

	public void createTable() {
	}

	public void upgradeDB() {
	}

	public void clearDatabase() {
	}

	protected void createTable(String sql) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			log(sql);
			db.execSQL(sql);
			db.close();
			tableCreated = true;
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	protected interface RowReader<T> {
		T read(Cursor c);
	}

	protected <T> ArrayList<T> query(String table, String selection, String[] args, String orderBy,
			String limit, RowReader<T> reader) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			// A null projection returns all columns in table order, so RowReader indexes follow
			// the CREATE TABLE column order.
			Cursor c = db.query(table, null, selection, args, null, null, orderBy, limit);
			while (c.moveToNext()) {
				list.add(reader.read(c));
			}
			c.close();
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
		}
		return list;
	}

	protected <T> T queryOne(String table, String selection, String[] args, String orderBy, RowReader<T> reader) {
		ArrayList<T> list = query(table, selection, args, orderBy, "1", reader);
		return list.isEmpty() ? null : list.get(0);
	}

	protected boolean addOrUpdate(String table, ContentValues values, String where, String[] args) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Update first, and insert only when no row matched. The where clause must therefore
			// select the row's key, and every row it matches gets updated. True only means no
			// exception was thrown.
			if (db.update(table, values, where, args) == 0) {
				db.insert(table, null, values);
			}
			db.close();
			return true;
		} catch (Exception ex) {
			log(ex.toString());
			return false;
		}
	}

	protected void delete(String table, String where, String[] args) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(table, where, args);
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	protected void log(String msg) {
		// The tag is the runtime subclass name, for example AboutDataTable.
		Log.d(getClass().getSimpleName(), msg);
	}
}
