/*
 * Caches the timeline's feeds in tlFeedTable; their html and media are kept in TLHtmlDataTable and
 * TLMediaDataTable under the same feedId. saveFeeds replaces the whole table with the given list,
 * and getFeeds reads it back newest first.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.model.vo.TLFeed;

import java.util.ArrayList;
import java.util.List;

public class TLFeedDataTable extends BaseDataTable {
	/**
	 * Only these four columns are read; html, mediaType and mediaUrl stay unset until the other
	 * tables' fill methods add them.
	 */
	private final RowReader<TLFeed> reader = new RowReader<TLFeed>() {
		@Override
		public TLFeed read(Cursor c) {
			TLFeed f = new TLFeed();
			f.feedId = c.getString(0);
			f.type = c.getString(1);
			f.content = c.getString(2);
			f.createdTime = c.getString(3);
			return f;
		}
	};

	public TLFeedDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS tlFeedTable(feedId TEXT, type TEXT, content TEXT, createdTime TEXT)");
	}

	/** The cached timeline, newest first, without its html and media. */
	public synchronized ArrayList<TLFeed> getFeeds() {
		return query("tlFeedTable", null, null, "createdTime DESC", null, reader);
	}

	public synchronized void saveFeeds(List<TLFeed> feeds) {
		// Clearing first makes the table hold exactly the latest list, so feeds the new list lacks
		// do not linger.
		delete("tlFeedTable", null, null);
		for (TLFeed f : feeds) {
			ContentValues v = new ContentValues();
			v.put("feedId", f.feedId);
			v.put("type", f.type);
			v.put("content", f.content);
			v.put("createdTime", f.createdTime);
			addOrUpdate("tlFeedTable", v, "feedId=?", new String[] { f.feedId });
		}
	}
}
