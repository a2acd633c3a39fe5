/*
 * Reads and writes MediaItem rows by reflection. FIELDS lists the public non-static fields, values
 * turns an item into ContentValues field by field, and query rebuilds items from a cursor through
 * setField. DBManager.createSql builds the columns from the same list, so field names and column
 * names must match. Every call reaches the database through the helper DBManager passes in.
 */
package com.dorvovio.wisefans.sfv.media.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvovio.wisefans.sfv.media.MediaItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/** Photos and videos, one column per MediaItem field. */
public class MediaTable {
	static final String TABLE = "media";
	/** ORDER BY of each sort type: 0 date desc, 1 date asc, 2 name, 3 views, 4 likes. */
	private static final String[] ORDERS = { "createdAt DESC", "createdAt ASC", "title COLLATE NOCASE",
			"viewNo DESC", "likeNo DESC" };
	/**
	 * Computed once when the class loads; its order is the order getFields gave.
	 */
	public static final ArrayList<Field> FIELDS = fields(MediaItem.class);
	private SQLiteOpenHelper helper;

	MediaTable(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public static ArrayList<Field> fields(Class<?> rowClass) {
		ArrayList<Field> list = new ArrayList<Field>();
		// getFields also returns public fields inherited from superclasses; static ones are
		// dropped so that constants such as PHOTO_STR never become columns.
		for (Field f : rowClass.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				list.add(f);
			}
		}
		return list;
	}

	/** Sets a MediaItem field from a number or a text, by the field's type. */
	public static void setField(MediaItem item, Field f, Object value) {
		try {
			// Only int and long are handled as numbers; every other field gets a String, so row
			// fields are expected to be int, long or String.
			if (f.getType() == int.class) {
				// Any Number is accepted, and intValue narrows it, so a Long from the cursor and
				// an Integer from JSON both work.
				f.setInt(item, ((Number) value).intValue());
			} else if (f.getType() == long.class) {
				f.setLong(item, ((Number) value).longValue());
			} else {
				f.set(item, value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static ContentValues values(MediaItem item) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : FIELDS) {
				Object v = f.get(item);
				// Numbers are stored widened to long; anything else is cast to String, so a field
				// of another type throws ClassCastException here.
				if (v instanceof Number) {
					values.put(f.getName(), ((Number) v).longValue());
				} else {
					values.put(f.getName(), (String) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/**
	 * Called on every access; SQLiteOpenHelper keeps the database it opened, so later calls reuse
	 * it.
	 */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	public int fetchCountPhoto() {
		return (int) DatabaseUtils.queryNumEntries(db(), TABLE, "type=?", new String[] { MediaItem.PHOTO_STR });
	}

	public int fetchCountVideo() {
		return (int) DatabaseUtils.queryNumEntries(db(), TABLE, "type=?", new String[] { MediaItem.VIDEO_STR });
	}

	public boolean checkRowExisted(String id) {
		return DatabaseUtils.queryNumEntries(db(), TABLE, "id=?", new String[] { id }) > 0;
	}

	public boolean createRow(MediaItem item) {
		// insert returns -1 on failure, including an id that already exists, since id is the
		// primary key.
		return db().insert(TABLE, null, values(item)) != -1;
	}

	public boolean updateRow(MediaItem item, boolean notUsed) {
		// Matches on item.id; returns true only when a row with that id already existed.
		return db().update(TABLE, values(item), "id=?", new String[] { item.id }) > 0;
	}

	public boolean deleteRow(String id) {
		return db().delete(TABLE, "id=?", new String[] { id }) > 0;
	}

	public boolean deleteAllRow() {
		db().delete(TABLE, null, null);
		return true;
	}

	/**
	 * LIMIT is passed as "offset,limit": offset 50 with limit 50 gives "50,50", rows 51 to 100 in
	 * that sort. sortType must be 0 to 4, or the array index throws.
	 */
	public ArrayList<MediaItem> fetchLimittedRows(int offset, int limit, int sortType, boolean isVideo) {
		return query("type=?", new String[] { isVideo ? MediaItem.VIDEO_STR : MediaItem.PHOTO_STR },
				ORDERS[sortType], offset + "," + limit);
	}

	/** A random photo or video, null when there is none. */
	public MediaItem fetchRandomRow(boolean isVideo) {
		ArrayList<MediaItem> list = query("type=?", new String[] { isVideo ? MediaItem.VIDEO_STR : MediaItem.PHOTO_STR },
				"RANDOM()", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public MediaItem fetchRow(String id) {
		ArrayList<MediaItem> list = query("id=?", new String[] { id }, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<MediaItem> query(String where, String[] args, String orderBy, String limit) {
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		// Null columns selects every column; values are looked up by name below, so the column
		// order in the table does not matter.
		Cursor c = db().query(TABLE, null, where, args, null, null, orderBy, limit);
		while (c.moveToNext()) {
			MediaItem item = new MediaItem();
			for (Field f : FIELDS) {
				int i = c.getColumnIndex(f.getName());
				// Every non-String field is read as a long, and setField narrows it to the field's
				// type.
				setField(item, f, f.getType() == String.class ? c.getString(i) : (Object) c.getLong(i));
			}
			list.add(item);
		}
		c.close();
		return list;
	}
}
