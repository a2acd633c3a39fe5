/*
 * Keeps a local SQLite cache of news items, one row per item per category, holding the detail
 * image, summary and image alt text alongside the base fields. Callers run initialize so the table
 * exists, write pages with addNewsList (insert or update keyed on news id plus category), then
 * read with getNewsByCategory, getNewsById or the rotating getRandomNews. Each data method is
 * synchronized on the instance, opens its own database handle and closes it on the success path.
 * Database errors are caught inside the methods, so failures reach callers as empty lists, null,
 * zero or false.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvovio.wisefans.sfv.common.LiveHomeSession;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewsCacheDataTable extends BaseDataTable {
	/**
	 * Table and column names used to build every query; the table also has an ID autoincrement
	 * key, and that key orders rows for deleteFirstNRows.
	 */
	private final String newsTable			= "newsCacheTable";
	private final String colNewsId 			= "newsId";
	private final String colNewsContent 	= "newsContent";
	private final String colNewsCreatedTime = "newsCreatedTime";
	private final String colNewsThumbnail 	= "newsThumbnail";
	private final String colNewsDetailUrl 	= "newsDetailUrl";
	private final String colNewsCategory 	= "newsCategory";
	private final String colNewsCategoryName= "newsCategoryName";
	private final String colNewsTitle 		= "newsTitle";
	private final String colLang 			= "newsLang";
	private final String detailImg 			= "detailImage";
	private final String summary 			= "summary";
	private final String imgAlt 			= "imgAlt";
	
	public NewsCacheDataTable(Context context, String databasePath, int version) {
		super(context, databasePath, version);
	}
	
	
	/**
	 * Creates the table only while the inherited tableCreated flag is false; createTable sets that
	 * flag only after it succeeds, so a failed attempt is retried on the next call.
	 */
	public void initialize(){
		if (isTableExist() == false) createTable();
	}
	private Boolean isTableExist(){
		return tableCreated;
	}
	
	@Override
	public void createTable(){
		Log.e("createTable", "createTable NewsCacheDataTable is created ");
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("PRAGMA encoding = 'UTF-8'");
			// ID is the autoincrement key and newsId is not declared unique, so the same newsId
			// can appear once under each of several categories.
			String query = String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT , %s TEXT ,%s TEXT ,%s TEXT )", 
					newsTable, "ID",
					colNewsId,colNewsContent,colNewsThumbnail,colNewsDetailUrl, colNewsCreatedTime,colNewsCategory,colNewsCategoryName,colNewsTitle,colLang, detailImg , summary  ,imgAlt);
			log(query);
			db.execSQL(query);
			// Also drops any table named newsTable in this database, which is the name
			// NewsDataTable uses for its own table.
			db.execSQL("DROP TABLE IF EXISTS newsTable");
			log("Table NewsCacheDataTable is created ");
			db.close();
			tableCreated = true;
		}catch(Exception ex){
			ex.printStackTrace();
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
	 * Removes the n rows with the lowest ID, which are the earliest inserted because ID
	 * autoincrements; with IDs 1 to 50 and n = 10, IDs 1 to 10 go. An n of 0 removes nothing, and
	 * a negative n is a LIMIT with no bound in SQLite, so every row goes. Errors are dropped
	 * without a log.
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
	
	
	public synchronized void deleteNewsByCategory(int category, String lg){
		 try{
			// A null lg throws here, and the catch below swallows it, so nothing is deleted. Only
			// the rows of the category in language lg go.
			if(lg.equalsIgnoreCase("en"))
			{
			}
    		SQLiteDatabase db = this.getWritableDatabase();
    	    if(db != null){
				// Category is concatenated into the SQL while the language is bound as a
				// parameter; rows of the same category in other languages stay.
				String ALTER_TBL = "delete  from " + newsTable + " where " + colNewsCategory + " = " + category + " and " + colLang + " = ?";
				db.execSQL(ALTER_TBL, new Object[]{lg});
				log(ALTER_TBL);
				db.close();
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Upserts each item without a transaction. If an item fails partway, the method returns false
	 * and the rows already written stay. An empty list returns true.
	 */
	public synchronized boolean addNewsList(List<News> pl,String lang, String category, int categoryId){
		if(pl == null) return false;
		try{
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	if(db == null) return false;
			
				// One ContentValues is reused and cleared for each item; newsId is added only on
				// the insert path, since the update finds the row through its WHERE clause
				// instead.
				ContentValues cv = new ContentValues();
				for(int i=0; i < pl.size(); i++){
					News news = pl.get(i);
					// Looks up an existing row by newsId and categoryId only; language is not part
					// of this key, so an item already cached in another language is overwritten
					// and its newsLang set to lang.
					String query = "SELECT %s FROM %s WHERE %s=%s AND "+colNewsCategory+"="+categoryId;
					query = String.format(query, colNewsId, newsTable, colNewsId, news.newsId);
					Cursor cur = db.rawQuery(query, new String[]{});
					cv.clear();
					cv.put(colNewsContent, news.content);
					cv.put(colNewsCreatedTime, news.createdDate);
					// Urls are trimmed before storing; a null url stays null.
					cv.put(colNewsDetailUrl, news.newsDetailUrl == null ? null : news.newsDetailUrl.trim());
					cv.put(colNewsThumbnail, news.thumbnail == null ? null : news.thumbnail.trim());
					cv.put(colNewsCategory, categoryId);
					cv.put(colNewsCategoryName, category);
					cv.put(colNewsTitle, news.title);
					cv.put(colLang, lang);
					cv.put(detailImg, news.detailImg);
					cv.put(summary, news.summary);
					cv.put(imgAlt, news.imgAlt);
					
					// No matching row means insert, otherwise update in place, so calling this
					// twice with the same list still leaves one row per item and category.
					if(cur.getCount() == 0){
						cv.put(colNewsId, news.newsId);
						db.insert(newsTable, null, cv);
						if (categoryId == 0)
							log(news.title);
					}else{
						if (categoryId == 0)
							log("=>>>>>>>" + news.newsId);
						db.update(newsTable, cv, colNewsId + "=? AND " + colNewsCategory + "=?", new String[]{String.valueOf(news.newsId), String.valueOf(categoryId)});
					}
					cur.close();
				}	
				db.close();
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Counts by fetching every newsId and taking the cursor size, across all categories and
	 * languages; any error returns 0.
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
	 * Same count restricted to one category, still across all languages.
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
	 * Returns one page of a category in one language; numberRows 10 and startIndex 20 skip 20
	 * matching rows and return up to the next 10. With no ORDER BY, which rows form a page follows
	 * SQLite's scan order. Returns an empty list, never null, when nothing matches or on error,
	 * and categoryName is left unset.
	 */
	public synchronized List<News> getNewsByCategory(int category, int numberRows, int startIndex, String lang){
		List<News> news = new ArrayList<News>();
		try{
    		SQLiteDatabase db = this.getReadableDatabase();
    		if(db != null){
    			// Language is matched with LIKE, so it is case-insensitive for ASCII letters and
    			// any % or _ in lang acts as a wildcard.
    			String query = "SELECT %s,%s,%s,%s,%s,%s,%s , %s ,%s,%s FROM %s WHERE %s = " + category + " AND %s like ? LIMIT %d OFFSET %d ";
    			query = String.format(query, colNewsId,colNewsContent,colNewsDetailUrl, colNewsThumbnail,colNewsCreatedTime,colNewsCategory,colNewsTitle, detailImg ,summary,imgAlt, newsTable, colNewsCategory, colLang, numberRows, startIndex);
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
    					vo.detailImg= cur.getString(cur.getColumnIndex(detailImg));
    					vo.summary= cur.getString(cur.getColumnIndex(summary));
    					vo.imgAlt= cur.getString(cur.getColumnIndex(imgAlt));
    					news.add(vo);
    					
    					if (category == 0)
    					{
    						log("->>> " + vo.title);
    					}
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
	 * Returns the next item in turn, not a random one, from up to five cached rows of category 1
	 * in the current language, with en replaced by de. Returns null when there are no such rows or
	 * on error.
	 */
	public synchronized News getRandomNews(){
		String lang = Utils.getLanguage();
		if (lang.equalsIgnoreCase("en")) lang = "de";
		News news = null;
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			if(db != null){
				String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = ? AND %s = %d LIMIT 5";
				query = String.format(query, colNewsId,colNewsContent, colNewsDetailUrl,colNewsThumbnail, colNewsCreatedTime,colNewsTitle,colNewsCategoryName,detailImg,summary,imgAlt, newsTable,colLang,colNewsCategory,1);
				log(query);
				Cursor cur = db.rawQuery(query, new String[]{lang});
                int count = cur.getCount();
                
				if (count == 0) {
					cur.close();
					db.close();
				}else{
                    // step to the next cached row on each call, wrapping around at the end
                    LiveHomeSession session = new LiveHomeSession();
                    // The stored index moves on by one per call and wraps: with count 5, a stored
                    // 2 gives 3 and a stored 4 gives 0. A stored index at or past count - 1, for
                    // example after the row count shrank, restarts at 0.
                    int lastIndex = session.getLastNewsIdx();
                    
                    if(lastIndex >= (count - 1))
                        lastIndex = 0;
                    else
                        lastIndex++;
                    // The new index is saved before the row is read, so the position advances even
                    // if reading the row then fails.
                    session.saveLastNewsIndex(lastIndex);
					cur.moveToPosition(lastIndex);
					News vo = new News();
					vo.newsId = cur.getInt(cur.getColumnIndex(colNewsId));
					vo.newsDetailUrl = cur.getString(cur.getColumnIndex(colNewsDetailUrl));
					vo.thumbnail = cur.getString(cur.getColumnIndex(colNewsThumbnail));
					vo.content = cur.getString(cur.getColumnIndex(colNewsContent));
					vo.createdDate = cur.getString(cur.getColumnIndex(colNewsCreatedTime));
					vo.categoryName = cur.getString(cur.getColumnIndex(colNewsCategoryName));
					vo.title = cur.getString(cur.getColumnIndex(colNewsTitle));
					vo.detailImg= cur.getString(cur.getColumnIndex(detailImg));
					vo.summary= cur.getString(cur.getColumnIndex(summary));
			 		vo.imgAlt= cur.getString(cur.getColumnIndex(imgAlt));
					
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
	
	
	/**
	 * Looks up an item by newsId in the current language (en replaced by de), ignoring category;
	 * if the id is cached under several categories, the first row SQLite returns wins. Returns
	 * null when nothing matches or on error.
	 */
	public synchronized News getNewsById(int newsId){
		String lang = Utils.getLanguage();
		if (lang.equalsIgnoreCase("en")) lang = "de";
		News news = null;
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			if(db != null){
				String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = ? AND %s = %d";
				query = String.format(query, colNewsId,colNewsContent, colNewsDetailUrl,colNewsThumbnail, colNewsCreatedTime,colNewsTitle,colNewsCategoryName,detailImg,summary,imgAlt, newsTable,colLang,colNewsId,newsId);
				log(query);
				Cursor cur = db.rawQuery(query, new String[]{lang});
				if (cur.getCount() == 0) {
					cur.close();
					db.close();
				}else{
					cur.moveToFirst();
					News vo = new News();
					vo.newsId = cur.getInt(cur.getColumnIndex(colNewsId));
					vo.newsDetailUrl = cur.getString(cur.getColumnIndex(colNewsDetailUrl));
					vo.thumbnail = cur.getString(cur.getColumnIndex(colNewsThumbnail));
					vo.content = cur.getString(cur.getColumnIndex(colNewsContent));
					vo.createdDate = cur.getString(cur.getColumnIndex(colNewsCreatedTime));
					vo.categoryName = cur.getString(cur.getColumnIndex(colNewsCategoryName));
					vo.title = cur.getString(cur.getColumnIndex(colNewsTitle));
					vo.detailImg= cur.getString(cur.getColumnIndex(detailImg));
					vo.summary= cur.getString(cur.getColumnIndex(summary));
			 		vo.imgAlt= cur.getString(cur.getColumnIndex(imgAlt));
					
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
