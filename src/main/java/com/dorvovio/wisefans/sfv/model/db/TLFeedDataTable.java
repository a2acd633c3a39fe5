package com.dorvovio.wisefans.sfv.model.db;

import android.content.Context;

public class TLFeedDataTable extends BaseDataTable {

	public TLFeedDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS tlFeedTable(feedId TEXT, type TEXT, content TEXT, createdTime TEXT)");
	}
}
