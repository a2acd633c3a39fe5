package com.dorvovio.wisefans.sfv.model.db;

import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.model.vo.FansCheering;

/** The fans' cheers. */
public class FansCheeringDataTable extends BaseDataTable {
	private static final String cheeringTable = "fansCheeringTable";

	private final RowReader<FansCheering> reader = new RowReader<FansCheering>() {
		@Override
		public FansCheering read(Cursor c) {
			FansCheering item = new FansCheering();
			item.id = c.getString(0);
			item.message = c.getString(1);
			return item;
		}
	};

	public FansCheeringDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS " + cheeringTable + "(id TEXT, message TEXT)");
	}

	public synchronized FansCheering getRandomCheering() {
		return queryOne(cheeringTable, null, null, "RANDOM()", reader);
	}
}
