package com.dorvovio.wisefans.sfv.model.db;

import android.content.Context;

public class TLMediaDataTable extends BaseDataTable {

	public TLMediaDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS tlMediaTable(feedId TEXT, mediaType TEXT, mediaUrl TEXT)");
	}
}
