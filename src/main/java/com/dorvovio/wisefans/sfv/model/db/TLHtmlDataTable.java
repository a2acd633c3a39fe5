/*
 * Stores each timeline feed's html by feedId, apart from the feed row: saveFeeds replaces the
 * table's contents with the html of the given feeds, and fill sets one feed's html from it.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.model.vo.TLFeed;

import java.util.List;

public class TLHtmlDataTable extends BaseDataTable {
	private final RowReader<String> reader = new RowReader<String>() {
		@Override
		public String read(Cursor c) {
			// Index 1 is the html column; feedId at index 0 is used only in the where clause.
			return c.getString(1);
		}
	};

	public TLHtmlDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS tlHtmlTable(feedId TEXT, html TEXT)");
	}

	public synchronized void fill(TLFeed f) {
		// f.html is overwritten with whatever queryOne returns, including its result when no row
		// matches.
		f.html = queryOne("tlHtmlTable", "feedId=?", new String[] { f.feedId }, null, reader);
	}

	/** Replaces the cached html by that of the feeds that have one. */
	public synchronized void saveFeeds(List<TLFeed> feeds) {
		delete("tlHtmlTable", null, null);
		for (TLFeed f : feeds) {
			if (f.html != null) {
				ContentValues v = new ContentValues();
				v.put("feedId", f.feedId);
				v.put("html", f.html);
				addOrUpdate("tlHtmlTable", v, "feedId=?", new String[] { f.feedId });
			}
		}
	}
}
