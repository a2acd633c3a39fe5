/*
 * Stores "about" entries per category in aboutTable through BaseDataTable's helpers. replace swaps
 * a category's rows for a new list, and getAbouts reads them back in no set order. Both methods
 * are synchronized on the instance.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.club.model.About;

import java.util.ArrayList;
import java.util.List;

public class AboutDataTable extends BaseDataTable {

	public AboutDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS aboutTable(aboutId TEXT, aboutName TEXT, title TEXT, content TEXT, category TEXT)");
	}

	public synchronized void replace(String category, List<About> list) {
		// Deleting first makes entries missing from the new list disappear. addOrUpdate then
		// collapses duplicate ids within the list, so two entries with id "a" leave one row
		// holding the second's values.
		delete("aboutTable", "category=?", new String[] { category });
		for (About a : list) {
			ContentValues cv = new ContentValues();
			cv.put("aboutId", a.getId());
			cv.put("aboutName", a.getName());
			cv.put("title", a.getTitle());
			cv.put("content", a.getContent());
			cv.put("category", category);
			addOrUpdate("aboutTable", cv, "aboutId=? AND category=?", new String[] { a.getId(), category });
		}
	}

	public synchronized ArrayList<About> getAbouts(String category) {
		return query("aboutTable", "category=?", new String[] { category }, null, null, new RowReader<About>() {
			@Override
			public About read(Cursor c) {
				About a = new About();
				// Column indexes follow the CREATE TABLE order; category, at index 4, is not read.
				a.setId(c.getString(0));
				a.setName(c.getString(1));
				a.setTitle(c.getString(2));
				a.setContent(c.getString(3));
				return a;
			}
		});
	}
}
