/*
 * Lazily builds, on the first getInstance call and with the application context, one shared set of
 * table objects over a single SQLite database named by dbName. The constructor creates every table
 * with the same name and version and calls initialize on each, so the tables exist before any
 * caller receives the instance. getInstance then compares the version saved in WKSessionStores
 * under the key dbName with dbVersion. When the saved value is lower, it runs the news cache
 * table's upgradeDB and saves dbVersion, so that upgrade runs once per raise. Tables that store
 * related rows, such as cups storing champions, reach each other back through getInstance.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.Context;

import com.dorvovio.wisefans.sfv.app.WISeFansApp;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;

public class DBHelper {
	/**
	 * Database version: revision for database structure as well
	 */
	private static final String dbName = "wisefans_nati_db";
	/**
	 * Raising this value makes the next instance creation run the news cache upgrade once. For
	 * example, a saved value of 0 on a first run is below 6, so the upgrade runs and 6 is saved,
	 * and later runs find 6 and skip it.
	 */
	private static final int dbVersion = 6;

	/**
	 * Assigned only inside getInstance, when the instance is first built.
	 */
	static WKSessionStores store;

	private static DBHelper instance = null;

	// Define tables
	static PlayerDataTable mPlayerTable = null;
	private TournamentDataTable mTournamentTable = null;
	private TicketDataTable mTicketDataTable = null;
	private SeasonDataTable mSeasonTable = null;
	private MatchDataTable mMatchTable = null;
	private AboutDataTable mAboutTable = null;
	private TitleDataTable mTitleTable = null;
	private CupDataTable mCupTable = null;
	private ChampionDataTable mChampionTable = null;
	private EventDataTable mEventTable = null;
	private VotedCandidateDataTable mVotedCandidateTable = null;
	TLFeedDataTable mFeedTable = null;
	TLHtmlDataTable mHtmlTable = null;
	TLMediaDataTable mMediaTable = null;
	PostDataTable mPostTable = null;
	NewsDataTable mNewsTable = null;
	FansCheeringDataTable mFansCheeringTable = null;
	CastDataTable mCastTable = null;
    NewsCacheDataTable mNewsCacheDataTable ;


	private DBHelper(Context context) {
		// DEFINE TABLES
		mPlayerTable = new PlayerDataTable(context, dbName, dbVersion);
		mPostTable = new PostDataTable(context, dbName, dbVersion);
		mNewsTable = new NewsDataTable(context, dbName, dbVersion);
		mFansCheeringTable = new FansCheeringDataTable(context, dbName, dbVersion);
		mCastTable = new CastDataTable(context, dbName, dbVersion);
		mTournamentTable = new TournamentDataTable(context, dbName, dbVersion);
		mTicketDataTable = new TicketDataTable(context, dbName, dbVersion);
		mSeasonTable = new SeasonDataTable(context, dbName, dbVersion);
		mMatchTable = new MatchDataTable(context, dbName, dbVersion);
		mAboutTable = new AboutDataTable(context, dbName, dbVersion);
		mTitleTable = new TitleDataTable(context, dbName, dbVersion);
		mCupTable = new CupDataTable(context, dbName, dbVersion);
		mChampionTable = new ChampionDataTable(context, dbName, dbVersion);
		mVotedCandidateTable = new VotedCandidateDataTable(context, dbName, dbVersion);
		mEventTable = new EventDataTable(context, dbName, dbVersion);
		mFeedTable = new TLFeedDataTable(context, dbName, dbVersion);
		mHtmlTable = new TLHtmlDataTable(context, dbName, dbVersion);
		mMediaTable = new TLMediaDataTable(context, dbName, dbVersion);
        mNewsCacheDataTable = new NewsCacheDataTable(context, dbName, dbVersion);

		// CREATE TABLE IF NOT EXIST
		mFeedTable.initialize();
		mHtmlTable.initialize();
		mMediaTable.initialize();


		mEventTable.initialize();
		mVotedCandidateTable.initialize();
		mChampionTable.initialize();
		mCupTable.initialize();
		mTitleTable.initialize();
		mAboutTable.initialize();
		mSeasonTable.initialize();
		mMatchTable.initialize();
		mTournamentTable.initialize();
        mTicketDataTable.initialize();
		mPlayerTable.initialize();
		mPostTable.initialize();
		mNewsTable.initialize();
		mFansCheeringTable.initialize();
		mCastTable.initialize();
        mNewsCacheDataTable.initialize();
	}

	public static DBHelper getInstance() {
		if (instance == null) {
			instance = new DBHelper(WISeFansApp.getContext());

			// Check database version
			store = WKSessionStores.getIntance();
			// A missing entry reads as 0, so a store with no saved version always counts as below
			// dbVersion.
			int currentVersion = store.getInt(dbName, 0);
			if (currentVersion < (dbVersion)) {
				//Upgrade database version
                instance.getmCacheDataTable().upgradeDB();

				// Save to store
				store.saveInt(dbName, dbVersion);
			}
		}
		return instance;
	}

	public PlayerDataTable getPlayerTable() {
		return mPlayerTable;
	}

	public PostDataTable getPostTable() {
		return mPostTable;
	}

	public NewsDataTable getNewsTable() {
		return mNewsTable;
	}

	public FansCheeringDataTable getFansCheeringTable() {
		return mFansCheeringTable;
	}

	public CastDataTable getCastTable() {
		return mCastTable;
	}

	public TournamentDataTable getTournamentTable(){
		return mTournamentTable;
	}

    public TicketDataTable getTicketDataTable() {
        return mTicketDataTable;
    }

    public SeasonDataTable getSeasonTable(){
		return mSeasonTable;
	}

	public MatchDataTable getMatchTable(){
		return mMatchTable;
	}

	public AboutDataTable getAboutTable(){
		return mAboutTable;
	}	
	public TitleDataTable getTitleTable(){
		return mTitleTable;
	}
	
	public CupDataTable getCupTable(){
		return mCupTable;
	}
	
	public ChampionDataTable getChampionTable(){
		return mChampionTable;
	}
	
	public EventDataTable getEventTable(){
		return mEventTable;
	}
	
	public VotedCandidateDataTable getVotedCandidateTable(){
		return mVotedCandidateTable;
	}

    public TLFeedDataTable getTLFeedTable() {
        return mFeedTable;
    }

    public TLHtmlDataTable getTLHtmlTable() {
        return mHtmlTable;
    }

    public TLMediaDataTable getTLMediaTable() {
        return mMediaTable;
    }

	/**
	 * Clears only the static reference; table objects already handed out keep working. The next
	 * getInstance builds new tables and re-reads the saved version, so the upgrade repeats only if
	 * the saved value is still below dbVersion.
	 */
	public void destroy() {
        instance = null;
    }

	public NewsCacheDataTable getmCacheDataTable(){ return mNewsCacheDataTable;}

}
