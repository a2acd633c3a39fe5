package com.dorvovio.wisefans.sfv.model.db;

import android.content.Context;

public class TLHtmlDataTable extends BaseDataTable {

	public TLHtmlDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS tlHtmlTable(feedId TEXT, html TEXT)");
	}
}
