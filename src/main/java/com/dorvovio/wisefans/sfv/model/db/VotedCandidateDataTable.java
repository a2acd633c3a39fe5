/*
 * Stores the candidates a user has voted for in one SQLite table, where each row is identified in
 * practice by its pair of event id and candidate id. initialize creates the table once, guarded by
 * the inherited tableCreated flag, and upgradeDB drops and recreates it. The write methods look
 * that pair up first and then insert or update, so callers never need to know whether a row
 * exists. The read methods map every selected column back onto VotedCandidate objects marked as
 * voted. Each method that touches the database opens it, closes it on the normal path, and logs
 * and swallows any exception; the data methods are synchronized on this instance.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvovio.wisefans.sfv.votes.model.VotedCandidate;

import java.util.ArrayList;
import java.util.List;

public class VotedCandidateDataTable extends BaseDataTable {

    /**
     * Table name; removeVote repeats it as a literal in its SQL, so a rename here must be copied
     * there.
     */
    private final String votedCandidateTable;

    /**
     * Column names. Only eventId and CandidateId are used as a lookup key; the schema puts no
     * unique constraint on that pair, so rows stay one per pair only because the add methods
     * select before they write.
     */
    private final String colEventId;
    private final String colName;
    private final String colVoteRank;
    private final String colVoteCount;
    private final String colVotePoint;
    private final String colImage;
    private final String colPosition;
    private final String colNumber;
    private final String colPlaceOfBirth;
    private final String colCandidateId;
    private final String colVoteAt;
    private final String colFirstName;
    private final String colLastName;
    private final String colPopularName;
    private final String colType;
    private final String colGroup;
    private final String colStatus;

    public VotedCandidateDataTable(Context context, String dbName, int dbVersion){
        super(context, dbName, dbVersion);

        votedCandidateTable  = "votedCandidateTable";

        colEventId  = "eventId";
        colName = "name";
        colVoteRank = "voteRank";
        colVoteCount = "voteCount";
        colVotePoint ="votePoint";
        colImage = "image";

        colPosition= "position";
        colNumber= "number";
        colPlaceOfBirth= "placeOfbirth";
        colCandidateId= "CandidateId";
        colVoteAt= "voteAt";

        colFirstName = "firstName";
        colLastName = "lastName";
        colPopularName = "popularName";
        colType = "type";
        colGroup = "groupcandidate";
        colStatus = "status";
    }

    /**
     * Call before any read or write; without it the table may not exist and every query fails
     * inside its catch, giving false, null or an empty list.
     */
    public void initialize(){

        // tableCreated is set only by a successful createTable, so a failed attempt leaves it
        // false and the next initialize tries again; CREATE TABLE IF NOT EXISTS makes a repeat run
        // harmless.
        if(!isTableExist()){
            createTable();
        }
    }

    private Boolean isTableExist(){
        return  tableCreated;
    }

    @Override
    public void createTable(){
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            // Nineteen placeholders: table name, the ID column, then seventeen TEXT columns.
            // Adding a column needs both a new %s and a new argument, or String.format throws, the
            // catch logs it and tableCreated stays false.
            String query = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT,%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)";
            query = String.format(query, votedCandidateTable, "ID", colEventId, colName, colVoteRank, colVoteCount, colVotePoint,
                    colImage, colPosition, colNumber,
                    colPlaceOfBirth, colCandidateId, colVoteAt,
                    colFirstName, colLastName, colPopularName, colType, colGroup, colStatus);
            log(query);
            db.execSQL(query);
            log("Table is created");
            db.close();
            // Set only after the CREATE and close have succeeded, so isTableExist never reports a
            // table that failed to build.
            tableCreated = true;
        }
        catch(Exception ex){
            log(ex.toString());
        }
    }

    @Override
    public void upgradeDB(){
        log("Upgrade db");
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + votedCandidateTable);
            db.close();
            createTable();
        }
        catch(Exception ex){
            log(ex.toString());
        }
    }

    /**
     * Returns false for a null or empty list, or when any step throws. No transaction wraps the
     * loop, so items written before a failure stay in the table even though the result is false.
     */
    public synchronized boolean addOrUpdateList(ArrayList<VotedCandidate> list){
        boolean result = false;

        if(list == null || list.size()==0)
            return result;

        try {
            SQLiteDatabase db = getWritableDatabase();
            if(db!=null) {

                // One ContentValues is reused for every item; the clear below stops fields of the
                // previous item leaking into this one's insert or update.
                ContentValues cv = new ContentValues();
                for(int i = 0; i< list.size(); i++) {

                    VotedCandidate item = list.get(i);
                    String query = "SELECT %s FROM %s WHERE %s=? AND %s=?";
                    query = String.format(query, colCandidateId, votedCandidateTable, colEventId, colCandidateId);
                    // Used only for its row count: zero means the pair is new and gets an insert,
                    // anything else means an update of every row with that pair.
                    Cursor cur = db.rawQuery(query, new String[] {String.valueOf(item.getEventId()), String.valueOf(item.getCandidateId())});

                    cv.clear();
                    cv.put(colName, item.getName());
                    cv.put(colPopularName, item.getPopularName());
                    cv.put(colVotePoint, item.getVotePoint());
                    cv.put(colVoteRank, item.getVoteRank());
                    cv.put(colVoteCount, item.getVoteCount());

                    // An empty status is skipped rather than stored, so an update keeps the status
                    // already saved.
                    if(!TextUtils.isEmpty(item.getStatus()))
                        cv.put(colStatus, item.getStatus());

                    // The detail columns are written only when position is non-empty. An item
                    // without a position updates just name, popular name and vote figures, leaving
                    // stored details as they were; on insert those columns stay null.
                    if(!TextUtils.isEmpty(item.getPosition())) {
                        cv.put(colNumber, item.getNumber());
                        cv.put(colImage, item.getImageUrl());
                        cv.put(colPosition, item.getPosition());
                        cv.put(colPlaceOfBirth, item.getPlaceOfBirth());

                        cv.put(colVoteAt, item.getVoteAt());
                        cv.put(colFirstName, item.getFirstName());
                        cv.put(colLastName, item.getLastName());
                        cv.put(colType, item.getType());
                        cv.put(colGroup, item.getGroup());
                    }

                    if(cur.getCount() == 0){// insert
                        // The key columns go in only on insert; on update they are already matched
                        // by the WHERE clause and stay unchanged.
                        cv.put(colEventId, item.getEventId());
                        cv.put(colCandidateId, item.getCandidateId());
                        db.insert(votedCandidateTable, null, cv);
                    }
                    else {//update
                        db.update(votedCandidateTable, cv, colEventId + "=? AND " + colCandidateId + "=?", new String[]{String.valueOf(item.getEventId()), String.valueOf(item.getCandidateId())});
                    }
                    cur.close();
                }

                db.close();
                result = true;
            }
        }
        catch(Exception ex){
            log(ex.toString());
        }
        return result;
    }

    /**
     * Single-item upsert with a narrower set of columns than addOrUpdateList: vote point, rank,
     * count, vote time, name, image and position are written even when empty, while status,
     * number, birthplace and the name parts keep their stored values on update. Returns false for
     * a null item or on any exception.
     */
    public synchronized boolean addOrUpdateCreateVote(VotedCandidate item){
        boolean result = false;

        if(item == null)
            return result;

        try {
            SQLiteDatabase db = getWritableDatabase();
            if(db!=null) {

                ContentValues cv = new ContentValues();

                String query = "SELECT %s FROM %s WHERE %s=? AND %s=?";
                query = String.format(query, colCandidateId, votedCandidateTable, colEventId, colCandidateId);
                Cursor cur = db.rawQuery(query, new String[] {String.valueOf(item.getEventId()), String.valueOf(item.getCandidateId())});

                cv.clear();
                cv.put(colVotePoint, item.getVotePoint());
                cv.put(colVoteRank, item.getVoteRank());
                cv.put(colVoteCount, item.getVoteCount());
                cv.put(colVoteAt, item.getVoteAt());

                cv.put(colName, item.getName());
                cv.put(colImage, item.getImageUrl());
                cv.put(colPosition, item.getPosition());

                // Example: eventId 7 and candidateId 42 with no stored row gives an insert with
                // both keys; a second call with the same pair updates that row in place.
                if(cur.getCount() == 0){//insert
                    cv.put(colEventId, item.getEventId());
                    cv.put(colCandidateId, item.getCandidateId());
                    db.insert(votedCandidateTable, null, cv);
                }
                else {//update
                    db.update(votedCandidateTable, cv, colEventId + "=? AND " + colCandidateId + "=?", new String[]{String.valueOf(item.getEventId()), String.valueOf(item.getCandidateId())});
                }

                cur.close();
                db.close();
                result = true;
            }
        }
        catch(Exception ex){
            log(ex.toString());
        }
        return result;
    }

    public synchronized boolean removeVote(VotedCandidate item){
        boolean result = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if(db!=null) {

                // The table and column names are literals here and must match the strings set in
                // the constructor.
                String ALTER_TBL = "delete from votedCandidateTable where eventId = ? and CandidateId = ?";
                // A null item throws inside the try, and the catch logs it and returns false;
                // deleting a pair that is absent still returns true.
                db.execSQL(ALTER_TBL, new Object[]{item.getEventId(), item.getCandidateId()});

                db.close();
                result = true;
            }
        }
        catch(Exception ex){
            log(ex.toString());
        }
        return result;
    }

    /**
     * ORDER BY RANDOM() LIMIT 1 returns at most one row, so the loop below runs once. The result
     * is null when the table is empty or a step throws.
     */
    public synchronized VotedCandidate getRandomItem(){
        VotedCandidate result = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if(db!=null){
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s ORDER BY RANDOM() LIMIT 1";
                 query = String.format(query, colEventId, colName, colVoteRank, colVoteCount, colVotePoint,
                                              colImage, colPosition, colNumber, colPlaceOfBirth,
                                              colCandidateId, colVoteAt,
                                              colFirstName, colLastName, colPopularName, colType, colGroup, colStatus,
                                              votedCandidateTable);
                log(query);
                // Columns are read by name through getColumnIndex, so the SELECT order does not
                // matter, but every column read below must appear in the SELECT list.
                Cursor cur = db.rawQuery(query, new String[]{});
                if(cur.getCount() == 0) {
                    cur.close();
                    db.close();
                }
                else{
                    cur.moveToFirst();
                    do {
                        VotedCandidate item = new VotedCandidate();
                        item.setEventId(cur.getString(cur.getColumnIndex(colEventId)));
                        item.setName(cur.getString(cur.getColumnIndex(colName)));
                        item.setVotePoint(cur.getString(cur.getColumnIndex((colVotePoint))));
                        item.setImageUrl(cur.getString(cur.getColumnIndex(colImage)));
                        item.setNumber(cur.getString(cur.getColumnIndex(colNumber)));
                        item.setPosition(cur.getString(cur.getColumnIndex(colPosition)));
                        item.setVoteCount(cur.getString(cur.getColumnIndex(colVoteCount)));
                        item.setVoteRank(cur.getString(cur.getColumnIndex(colVoteRank)));
                        item.setPlaceOfBirth(cur.getString(cur.getColumnIndex(colPlaceOfBirth)));
                        item.setCandidateId(cur.getString(cur.getColumnIndex(colCandidateId)));
                        item.setVoteAt(cur.getString(cur.getColumnIndex(colVoteAt)));

                        item.setFirstName(cur.getString(cur.getColumnIndex(colFirstName)));
                        item.setLastName(cur.getString(cur.getColumnIndex(colLastName)));
                        item.setPopularName(cur.getString(cur.getColumnIndex(colPopularName)));
                        item.setType(cur.getString(cur.getColumnIndex(colType)));
                        item.setGroup(cur.getString(cur.getColumnIndex(colGroup)));
                        item.setStatus(cur.getString(cur.getColumnIndex(colStatus)));

                        // Every item built from this table is marked as voted, whatever its stored
                        // status.
                        item.setVoted(true);

                        result = item;

                    } while(cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        }
        catch(Exception ex){
            log(ex.toString());
        }
        return result;
    }

    /**
     * Returns every stored row in no set order; the list is empty, never null, when the table is
     * empty or the query fails.
     */
    public synchronized List<VotedCandidate> getAllItems(){
        List<VotedCandidate> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if(db!=null){
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s";
                query = String.format(query, colEventId, colName, colVoteRank, colVoteCount, colVotePoint,
                        colImage, colPosition, colNumber, colPlaceOfBirth,
                        colCandidateId, colVoteAt,
                        colFirstName, colLastName, colPopularName, colType, colGroup, colStatus,
                        votedCandidateTable);
                log(query);
                Cursor cur = db.rawQuery(query, new String[]{});
                // An empty cursor is closed here because the do-while below would otherwise read a
                // row that does not exist.
                if(cur.getCount() == 0) {
                    cur.close();
                    db.close();
                }
                else{
                    cur.moveToFirst();
                    do {
                        VotedCandidate item = new VotedCandidate();
                        item.setEventId(cur.getString(cur.getColumnIndex(colEventId)));
                        item.setName(cur.getString(cur.getColumnIndex(colName)));
                        item.setVotePoint(cur.getString(cur.getColumnIndex((colVotePoint))));
                        item.setImageUrl(cur.getString(cur.getColumnIndex(colImage)));
                        item.setNumber(cur.getString(cur.getColumnIndex(colNumber)));
                        item.setPosition(cur.getString(cur.getColumnIndex(colPosition)));
                        item.setVoteCount(cur.getString(cur.getColumnIndex(colVoteCount)));
                        item.setVoteRank(cur.getString(cur.getColumnIndex(colVoteRank)));
                        item.setPlaceOfBirth(cur.getString(cur.getColumnIndex(colPlaceOfBirth)));
                        item.setCandidateId(cur.getString(cur.getColumnIndex(colCandidateId)));
                        item.setVoteAt(cur.getString(cur.getColumnIndex(colVoteAt)));

                        item.setFirstName(cur.getString(cur.getColumnIndex(colFirstName)));
                        item.setLastName(cur.getString(cur.getColumnIndex(colLastName)));
                        item.setPopularName(cur.getString(cur.getColumnIndex(colPopularName)));
                        item.setType(cur.getString(cur.getColumnIndex(colType)));
                        item.setGroup(cur.getString(cur.getColumnIndex(colGroup)));
                        item.setStatus(cur.getString(cur.getColumnIndex(colStatus)));

                        item.setVoted(true);
                        list.add(item);

                    } while(cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        }
        catch(Exception ex){
            log(ex.toString());
        }
        return list;
    }

    /**
     * Returns the rows whose stored eventId equals the given text. A null argument becomes the
     * text "null" through String.valueOf, so it matches only rows stored with that text; like
     * getAllItems, the result is empty rather than null on no match or failure.
     */
    public synchronized List<VotedCandidate> getItemsByEventId(String eventId){
        List<VotedCandidate> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if(db!=null){
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=?";
                query = String.format(query, colEventId, colName, colVoteRank, colVoteCount, colVotePoint,
                        colImage, colPosition, colNumber, colPlaceOfBirth,
                        colCandidateId, colVoteAt,
                        colFirstName, colLastName, colPopularName, colType, colGroup, colStatus,
                        votedCandidateTable, colEventId);
                log(query);
                // The event id is bound as a parameter, not formatted into the SQL, so its content
                // cannot change the query.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(eventId)});
                if(cur.getCount() == 0) {
                    cur.close();
                    db.close();
                }
                else{
                    // Example: three rows stored for event 7 give three VotedCandidate objects in
                    // cursor order, each marked as voted.
                    cur.moveToFirst();
                    do {
                        VotedCandidate item = new VotedCandidate();
                        item.setEventId(cur.getString(cur.getColumnIndex(colEventId)));
                        item.setName(cur.getString(cur.getColumnIndex(colName)));
                        item.setVotePoint(cur.getString(cur.getColumnIndex((colVotePoint))));
                        item.setImageUrl(cur.getString(cur.getColumnIndex(colImage)));
                        item.setNumber(cur.getString(cur.getColumnIndex(colNumber)));
                        item.setPosition(cur.getString(cur.getColumnIndex(colPosition)));
                        item.setVoteCount(cur.getString(cur.getColumnIndex(colVoteCount)));
                        item.setVoteRank(cur.getString(cur.getColumnIndex(colVoteRank)));
                        item.setPlaceOfBirth(cur.getString(cur.getColumnIndex(colPlaceOfBirth)));
                        item.setCandidateId(cur.getString(cur.getColumnIndex(colCandidateId)));
                        item.setVoteAt(cur.getString(cur.getColumnIndex(colVoteAt)));

                        item.setFirstName(cur.getString(cur.getColumnIndex(colFirstName)));
                        item.setLastName(cur.getString(cur.getColumnIndex(colLastName)));
                        item.setPopularName(cur.getString(cur.getColumnIndex(colPopularName)));
                        item.setType(cur.getString(cur.getColumnIndex(colType)));
                        item.setGroup(cur.getString(cur.getColumnIndex(colGroup)));
                        item.setStatus(cur.getString(cur.getColumnIndex(colStatus)));

                        item.setVoted(true);

                        list.add(item);

                    } while(cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        }
        catch(Exception ex){
            log(ex.toString());
        }
        return list;
    }

    @Override
    public synchronized void clearDatabase(){
        try {
            SQLiteDatabase db = getWritableDatabase();
            if(db!=null){
                db.delete(votedCandidateTable, null, new String[]{});
                db.close();
            }
        }
        catch(Exception ex){
            log(ex.toString());
        }
    }
}
