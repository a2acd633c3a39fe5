/*
 * Declares titleTable, with a title id and name per row, through the base table's createTable; no
 * reads or writes are defined here.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.Context;

public class TitleDataTable extends BaseDataTable {

	public TitleDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS titleTable(titleId TEXT, titleName TEXT)");
	}
}
