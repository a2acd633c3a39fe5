/*
 * Stores news items in a SQLite table with category and language per row, and serves them back by
 * category, as counts, or as one pick from the newest rows. initialize creates the table once, and
 * addNewsList inserts or updates each item matched by newsId alone. Deleting by category and both
 * readers filter on the language Utils.getLanguageforRequest returns at call time. Each data
 * method is synchronized, opens its own handle, closes it on success and catches database errors,
 * so callers see empty lists, null, zero or false.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewsDataTable extends BaseDataTable {
   
	/**
	 * Public and static, unlike the column names, so it can be referenced without an instance;
	 * NewsCacheDataTable.createTable drops a table of this same name.
	 */
	public static final String newsTable			= "newsTable";
	private final String colNewsId 					= "newsId";
	private final String colNewsContent 			= "newsContent";
	private final String colNewsCreatedTime 		= "newsCreatedTime";
	private final String colNewsThumbnail 			= "newsThumbnail";
	private final String colNewsDetailUrl 			= "newsDetailUrl";
	private final String colNewsCategory 			= "newsCategory";
	private final String colNewsCategoryName 		= "newsCategoryName";
	private final String colNewsTitle 				= "newsTitle";
	private final String colLang 					= "newsLang";
	
	public NewsDataTable(Context context, String databasePath, int version) {
		super(context, databasePath, version);
	}
	
	
	public void initialize(){
		// Runs createTable only while the inherited tableCreated flag is false; the flag is set
		// only after a successful create, so a failure is retried on the next call.
		if (isTableExist() == false) createTable();
	}
	private Boolean isTableExist(){
		return tableCreated;
	}
	
	@Override
	public void createTable(){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("PRAGMA encoding = 'UTF-8'");
			// Same layout as the cache table minus the detail image, summary and alt columns; ID
			// is the autoincrement key and newsId is not declared unique.
			String query = String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT )", 
					newsTable, "ID",
					colNewsId,colNewsContent,colNewsThumbnail,colNewsDetailUrl, colNewsCreatedTime,colNewsCategory,colNewsCategoryName,colNewsTitle,colLang);
			log(query);
			
			db.execSQL(query);
			log("Table is created" );
			db.close();
			tableCreated = true;
		}catch(Exception ex){
			log(ex.toString());
		}
		
	}
	
	@Override
	public void upgradeDB(){
		log("Upgrade db");
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + newsTable);
			db.close();
			createTable();
		}catch (Exception ex){
			log(ex.toString());
		}
	}
	
	@Override
	public synchronized void clearDatabase(){
		 try{
    		SQLiteDatabase db = this.getWritableDatabase();
    	    if(db != null){
				db.delete(newsTable, null, new String[]{});
				db.close();
			}
    	}catch(Exception ex){
    		log(ex.toString());
    	}
	}
	
	/**
	 * Deletes the n rows with the lowest ID, the earliest inserted; n = 0 deletes none and a
	 * negative n removes all rows, as SQLite treats a negative LIMIT as unbounded. Failures are
	 * ignored without a log.
	 */
	public synchronized void deleteFirstNRows(int n){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
    	    if(db != null){
    	    	String ALTER_TBL = "delete from " + newsTable  + " where ID in (select ID from "+ newsTable + " order by ID LIMIT " + n +" );";
    	    	db.execSQL(ALTER_TBL);
				db.close();
			}
		}catch(Exception e)
		{
			
		}
	}
	
	
	public synchronized void deleteNewsByCategory(int category){
		 try{
			
    		// Only rows stored with the current request language are deleted; other languages in
    		// the same category stay, and errors are swallowed without a log.
    		String lang = Utils.getLanguageforRequest();
    		SQLiteDatabase db = this.getWritableDatabase();
    	    if(db != null){
				String ALTER_TBL = "delete from " + newsTable + " where " + colNewsCategory + " = " + category + " and " + colLang + " = ?";
				db.execSQL(ALTER_TBL, new Object[]{String.valueOf(lang)});
				db.close();
			}
    	}catch(Exception e){
    		
    	}
	}
	
	/**
	 * Returns true only when the whole loop finishes; a failure partway returns false with the
	 * rows already written kept, and an empty list returns true.
	 */
	public synchronized boolean addNewsList(List<News> pl){
		if(pl == null) return false;
		boolean added = false;
		try{
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	if(db != null){
				ContentValues cv = new ContentValues();
				for(int i=0; i < pl.size(); i++){
					News news = pl.get(i);
					// Matches on newsId alone, so the same id arriving under a new category or
					// language overwrites the old row; each row takes its language from its own
					// News item.
					String query = "SELECT %s FROM %s WHERE %s=%s";
					query = String.format(query, colNewsId, newsTable, colNewsId, news.newsId);
					Cursor cur = db.rawQuery(query, new String[]{});
					cv.clear();
					cv.put(colNewsContent, news.content);
					cv.put(colNewsCreatedTime, news.createdDate);
					cv.put(colNewsDetailUrl, news.newsDetailUrl);
					cv.put(colNewsThumbnail, news.thumbnail);
					cv.put(colNewsCategory, news.category);
					cv.put(colNewsCategoryName, news.categoryName);
					cv.put(colNewsTitle, news.title);
					cv.put(colLang, news.lang);
					
					if(cur.getCount() == 0){
						cv.put(colNewsId, news.newsId);
						db.insert(newsTable, null, cv);
					}else{
						db.update(newsTable, cv, colNewsId + "=?", new String[]{String.valueOf(news.newsId)});
					}
					cur.close();
				}	
				db.close();
				added = true;
			}
		}catch(Exception ex){
			log(ex.toString());
		}
		return added;
	}
	
	/**
	 * Counts every row, all categories and languages, by reading each newsId; returns 0 on error.
	 */
	public synchronized int getRowCount(){
		int rowCount = 0;
		try{
    		SQLiteDatabase db = this.getReadableDatabase();
    		if(db != null){
    			String query = "SELECT %s FROM %s";
    			query = String.format(query, colNewsId, newsTable);
    			log(query);
    			Cursor cur = db.rawQuery(query, new String[]{});
    			rowCount =  cur.getCount();
    			cur.close();
    			db.close();
    		}
		}catch(Exception e){
    		rowCount = 0;
		}
		return rowCount;
	}
	
	/**
	 * Counts rows of one category across all languages.
	 */
	public synchronized int getRowCountByCategory(int category){
		int rowCount = 0;
		try{
    		SQLiteDatabase db = this.getReadableDatabase();
    		if(db != null){
    			String query = "SELECT %s FROM %s WHERE %s = " + category ;
    			query = String.format(query, colNewsId, newsTable, colNewsCategory);
    			log(query);
    			Cursor cur = db.rawQuery(query, new String[]{});
    			rowCount =  cur.getCount();
    			cur.close();
    			db.close();
    		}
		}catch(Exception e){
    		rowCount = 0;
		}
		return rowCount;
	}
	
	/**
	 * Returns an empty list, never null, when nothing matches or on error; categoryName is left
	 * unset.
	 */
	public synchronized List<News> getNewsByCategory(int category, int numberRows, int startIndex){
		String lang = Utils.getLanguageforRequest();
		List<News> news = new ArrayList<News>();
		try{
    		SQLiteDatabase db = this.getReadableDatabase();
    		if(db != null){
    			// LIMIT a,b means skip a rows then return up to b, so startIndex comes first:
    			// startIndex 20 and numberRows 10 return matches 21 to 30 in SQLite's scan order,
    			// since there is no ORDER BY. The language must match exactly here.
    			String query = "SELECT %s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = " + category + " AND %s = ? LIMIT " + startIndex + "," + numberRows;
    			query = String.format(query, colNewsId,colNewsContent,colNewsDetailUrl, colNewsThumbnail,colNewsCreatedTime,colNewsCategory,colNewsTitle, newsTable, colNewsCategory, colLang);
    			log(query);
    			Cursor cur = db.rawQuery(query, new String[]{String.valueOf(lang)});
    			if (cur.getCount() == 0) {
    				cur.close();
    				db.close();
    			}else{
    				cur.moveToFirst();
    				do{
    					News vo = new News();
    					vo.newsId = cur.getInt(cur.getColumnIndex(colNewsId));
    					vo.newsDetailUrl = cur.getString(cur.getColumnIndex(colNewsDetailUrl));
    					vo.thumbnail = cur.getString(cur.getColumnIndex(colNewsThumbnail));
    					vo.content = cur.getString(cur.getColumnIndex(colNewsContent));
    					vo.createdDate = cur.getString(cur.getColumnIndex(colNewsCreatedTime));
    					vo.category = cur.getInt(cur.getColumnIndex(colNewsCategory));
    					vo.title = cur.getString(cur.getColumnIndex(colNewsTitle));
    					
    					news.add(vo);
    				}while (cur.moveToNext());
    				cur.close();
    				db.close();
    			}
    		}
		}catch(Exception ex){
			log(ex.toString());
		}
		return news;
	}
	
	/**
	 * Takes the three rows of the current language with the highest newsCreatedTime and returns
	 * one of them at random, or null when there are none or on error.
	 */
	public synchronized News getRandomNews(){
		String lang = Utils.getLanguageforRequest();
		News news = null;
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			if(db != null){
				String query = "SELECT %s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = ? ORDER BY newsCreatedTime DESC LIMIT 3";
				query = String.format(query, colNewsId,colNewsContent, colNewsDetailUrl,colNewsThumbnail, colNewsCreatedTime,colNewsTitle,colNewsCategoryName, newsTable,colLang);
				log(query);
				Cursor cur = db.rawQuery(query, new String[]{String.valueOf(lang)});
				if (cur.getCount() == 0) {
					cur.close();
					db.close();
				}else{
					// pick one of the newest rows at random
					int r = 0;
					// nextInt(count) yields 0 to count - 1, so with 3 rows any of positions 0, 1
					// and 2 can come back; a single row skips Random and uses position 0.
					if (cur.getCount() > 1){
						Random ran2 = new Random();
						r= ran2.nextInt(cur.getCount());
					}
					cur.moveToPosition(r);
					News vo = new News();
					vo.newsId = cur.getInt(cur.getColumnIndex(colNewsId));
					vo.newsDetailUrl = cur.getString(cur.getColumnIndex(colNewsDetailUrl));
					vo.thumbnail = cur.getString(cur.getColumnIndex(colNewsThumbnail));
					vo.content = cur.getString(cur.getColumnIndex(colNewsContent));
					vo.createdDate = cur.getString(cur.getColumnIndex(colNewsCreatedTime));
					vo.categoryName = cur.getString(cur.getColumnIndex(colNewsCategoryName));
					vo.title = cur.getString(cur.getColumnIndex(colNewsTitle));
					
					news = vo;
					cur.close();
					db.close();
				}
			}
		}catch(Exception ex){
			log(ex.toString());
		}
		return news;
	}
}
