/*
 * Stores each timeline feed's media type and url by feedId: saveFeeds replaces the table's
 * contents with the media of the feeds that have a url, and fill copies one feed's pair back onto
 * it.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.model.vo.TLFeed;

import java.util.List;

public class TLMediaDataTable extends BaseDataTable {
	private final RowReader<String[]> reader = new RowReader<String[]>() {
		@Override
		public String[] read(Cursor c) {
			// Indexes 1 and 2 are mediaType and mediaUrl; fill unpacks the pair in that order.
			return new String[] { c.getString(1), c.getString(2) };
		}
	};

	public TLMediaDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS tlMediaTable(feedId TEXT, mediaType TEXT, mediaUrl TEXT)");
	}

	public synchronized void fill(TLFeed f) {
		String[] m = queryOne("tlMediaTable", "feedId=?", new String[] { f.feedId }, null, reader);
		// Unlike TLHtmlDataTable.fill, a missing row leaves the feed's media fields as they were.
		if (m != null) {
			f.mediaType = m[0];
			f.mediaUrl = m[1];
		}
	}

	/** Replaces the cached media by that of the feeds that have one. */
	public synchronized void saveFeeds(List<TLFeed> feeds) {
		delete("tlMediaTable", null, null);
		for (TLFeed f : feeds) {
			if (f.mediaUrl != null) {
				ContentValues v = new ContentValues();
				v.put("feedId", f.feedId);
				v.put("mediaType", f.mediaType);
				v.put("mediaUrl", f.mediaUrl);
				addOrUpdate("tlMediaTable", v, "feedId=?", new String[] { f.feedId });
			}
		}
	}
}
