/*
 * Caches fans' cheering messages in fansCheeringTable, either everybody's or one user's.
 * saveCheerings first deletes the rows in that scope and then writes the new list keyed by message
 * id, getCheerings reads the same scope newest first, and getRandomCheering picks any row. A null
 * username widens both the delete and the read to the whole table.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.model.vo.FansCheering;

import java.util.ArrayList;
import java.util.List;

public class FansCheeringDataTable extends BaseDataTable {
	private static final String cheeringTable = "fansCheeringTable";

	/**
	 * Column indexes follow createTable's order: id, message, username, createdTime.
	 */
	private final RowReader<FansCheering> reader = new RowReader<FansCheering>() {
		@Override
		public FansCheering read(Cursor c) {
			FansCheering item = new FansCheering();
			item.id = c.getString(0);
			item.message = c.getString(1);
			item.username = c.getString(2);
			item.createdTime = c.getString(3);
			return item;
		}
	};

	public FansCheeringDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS " + cheeringTable + "(id TEXT, message TEXT, username TEXT, createdTime TEXT)");
	}

	public synchronized FansCheering getRandomCheering() {
		return queryOne(cheeringTable, null, null, "RANDOM()", reader);
	}

	/** The cached cheers of username (null: everybody's), newest first. */
	public synchronized ArrayList<FansCheering> getCheerings(String username) {
		// createdTime is TEXT, so DESC orders by string comparison; newest-first holds only if the
		// stored strings sort the way their times do.
		return query(cheeringTable, username == null ? null : "username=?",
				username == null ? null : new String[] { username }, "createdTime DESC", null, reader);
	}

	/** Replaces the cached cheers of username (null: all of them) by list. */
	public synchronized void saveCheerings(List<FansCheering> list, String username) {
		delete(cheeringTable, username == null ? null : "username=?", username == null ? null : new String[] { username });
		for (FansCheering item : list) {
			ContentValues v = new ContentValues();
			v.put("id", item.id);
			v.put("message", item.message);
			v.put("username", item.username);
			v.put("createdTime", item.createdTime);
			addOrUpdate(cheeringTable, v, "id=?", new String[] { item.id });
		}
	}
}
