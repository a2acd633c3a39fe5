/*
 * Opens the media SQLite database and keeps one helper object per table. onCreate builds both
 * tables by reflection from the public fields of MediaItem and CategoryItem. onCreate runs only
 * when the database file is first made at version 1, so a field added later shows up as a column
 * only in a new database.
 */
package com.dorvovio.wisefans.sfv.media.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvovio.wisefans.sfv.media.CategoryItem;
import com.dorvovio.wisefans.sfv.media.MediaItem;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;

import java.io.File;
import java.lang.reflect.Field;

/** The media database (apart from model.db.DBHelper): a media table and an album table. */
public class DBManager extends SQLiteOpenHelper {
	private static DBManager instance;
	private Context mContext;
	/**
	 * Built with this helper, so MediaTable reaches the database through this object's
	 * getWritableDatabase.
	 */
	private MediaTable mediaTable = new MediaTable(this);
	private AlbumTable albumTable = new AlbumTable();

	private DBManager(Context context) {
		super(context, "wisefans_media_db", null, 1);
		mContext = context;
	}

	/** One per application (a new one, as each test has, gets its own). */
	public static synchronized DBManager getInstance(Context context) {
		// Application contexts are compared by reference; a different one gets a new instance and
		// replaces the old one.
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new DBManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql(MediaTable.TABLE, MediaItem.class));
		db.execSQL(createSql(AlbumTable.TABLE, CategoryItem.class));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** A column per public field of the row class, named as the field. */
	private static String createSql(String table, Class<?> rowClass) {
		// Example: a row class with public String title and int viewNo gives "CREATE TABLE media
		// (id TEXT PRIMARY KEY, title TEXT, viewNo INTEGER)". Any non-String type, long included,
		// becomes INTEGER, and column order follows getFields, which Java does not fix.
		StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (id TEXT PRIMARY KEY");
		for (Field f : MediaTable.fields(rowClass)) {
			// Skipped because id is already declared as the primary key; a row class without an id
			// field still gets that column.
			if (!f.getName().equals("id")) {
				sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
			}
		}
		return sql.append(")").toString();
	}

	public MediaTable getMediaTable() {
		return mediaTable;
	}

	public AlbumTable getAlbumTable() {
		return albumTable;
	}

	/** Deletes the files left in the temp folder (pictures saved for sharing). */
	public void clearTempFoler() {
		String path = ImageUntils.getTempLocationFolder();
		// An uncreatable folder gives a null path, and listFiles gives null for a missing folder,
		// so both cases delete nothing. A failed delete, such as a non-empty subfolder, is
		// ignored.
		File[] files = path == null ? null : new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Albums, rows of CategoryItem. */
	public class AlbumTable {
		static final String TABLE = "album";

		public boolean deleteAllRow() {
			// Returns true whatever was deleted, an empty table included.
			getWritableDatabase().delete(TABLE, null, null);
			return true;
		}
	}
}
