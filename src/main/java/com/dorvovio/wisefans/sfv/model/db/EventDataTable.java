/*
 * Caches voting events in a local SQLite table keyed by the eventId text column, with name,
 * description, thumbnail, maxVote, status, start and end dates and UpdatedAt all stored as text.
 * initialize creates the table once, and upgradeDB drops and rebuilds it. addOrUpdateList upserts
 * a batch by eventId. getEventById and getAllItems map rows back into Event objects through the
 * same nine columns. Each method opens its own database handle, closes it on the normal path, and
 * logs and swallows exceptions.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.sfv.votes.model.Event;

import java.util.ArrayList;
import java.util.List;

public class EventDataTable extends BaseDataTable {

    private final String eventTable = "eventTable";
    private final String colEventId = "eventId";
    private final String colName = "name";
    private final String colDes = "description";
    private final String colThumbnail = "thumbnail";
    private final String colMaxVote = "maxVote";
    private final String colStatus = "status";
    private final String colStartDate = "startDate";
    private final String colEndDate = "endDate";
    private final String colUpdatedAt = "UpdatedAt";


    public EventDataTable(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    /**
     * Creation is attempted only while tableCreated is false; createTable sets it after success,
     * so a failed attempt is retried on the next call.
     */
    public void initialize() {
        if (!isTableExist()) {
            createTable();
        }
    }

    private Boolean isTableExist() {
        return super.tableCreated;
    }


    @Override
    public void createTable() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");

            // ID is only a surrogate column; every lookup and upsert here goes through eventId,
            // and the nine names after it must match those put and read in the methods below.
            String sqlStr = String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,"
                            + "%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT,"
                            + "%s TEXT, %s TEXT, %s TEXT, %s TEXT)", eventTable, "ID",
                    colEventId, colName, colDes, colThumbnail, colMaxVote, colStatus, colStartDate, colEndDate, colUpdatedAt);
            log(sqlStr);
            db.execSQL(sqlStr);
            log("Table is created");
            db.close();
            tableCreated = true;
        } catch (Exception ex) {
            log(ex.toString());
        }

    }

    @Override
    public void upgradeDB() {
        log("Upgrade db");
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + eventTable);
            db.close();
            createTable();
        } catch (Exception ex) {
            log(ex.toString());
        }

    }

    /**
     * Returns false at once for a null or empty list. For each event, a count on eventId chooses
     * insert or update, and the update touches every row with that eventId. The result is true
     * only when the whole loop finishes without an exception; an exception midway leaves earlier
     * events written.
     */
    public synchronized boolean addOrUpdateList(ArrayList<Event> list) {
        boolean isSucceeded = false;

        if (list == null || list.size() == 0)
            return isSucceeded;

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();


                for (int i = 0; i < list.size(); i++) {
                    Event item = list.get(i);
                    String sqlCount = "SELECT %s FROM %s WHERE %s=?";
                    sqlCount = String.format(sqlCount, colEventId, eventTable, colEventId);
                    Cursor c = db.rawQuery(sqlCount, new String[]{String.valueOf(item.getEventId())});
                    // values is reused across iterations, so clearing it keeps the eventId added
                    // for an earlier insert out of later updates.
                    values.clear();

                    values.put(colName, item.getName());
                    values.put(colEndDate, item.getEndDate());
                    values.put(colMaxVote, item.getMaxVotePerUser());
                    values.put(colStatus, item.getStatus());
                    values.put(colStartDate, item.getStartDate());
                    values.put(colDes, item.getDescription());
                    values.put(colThumbnail, item.getThumbnail());
                    values.put(colUpdatedAt, item.getUpdatedAt());


                    if (c.getCount() == 0) {
                        // eventId is put only for inserts, so an update never rewrites the key
                        // column.
                        values.put(colEventId, item.getEventId());
                        db.insert(eventTable, null, values);
                    } else {
                        db.update(eventTable, values, colEventId + "=?", new String[]{String.valueOf(item.getEventId())});
                    }

                    c.close();
                }

                db.close();
                isSucceeded = true;
            }
        } catch (Exception ex) {
            log(ex.toString());
        }

        return isSucceeded;
    }

    /**
     * Never returns null. When no row matches or an exception occurs, the blank Event created
     * first is returned, so callers must check its fields rather than test for null. A null
     * eventId is bound as the text "null" through String.valueOf. If several rows match, only the
     * first the cursor returns is used.
     */
    public synchronized Event getEventById(String eventId) {
        Event item = new Event();

        try {
            SQLiteDatabase db = getReadableDatabase();

            if (db != null) {
                String sqlCount = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=?";
                sqlCount = String.format(sqlCount, colEventId, colName, colDes, colThumbnail, colMaxVote, colStatus, colStartDate, colEndDate, colUpdatedAt, eventTable, colEventId);
                log(sqlCount);

                Cursor c = db.rawQuery(sqlCount, new String[]{String.valueOf(eventId)});

                if (c.getCount() == 0) {

                    c.close();
                    db.close();
                } else {
                    c.moveToFirst();

                    item.setEventId(c.getString(c.getColumnIndex(colEventId)));
                    item.setName(c.getString(c.getColumnIndex(colName)));
                    item.setMaxVotePerUser(c.getString(c.getColumnIndex(colMaxVote)));
                    item.setStatus(c.getString(c.getColumnIndex(colStatus)));
                    item.setEndDate(c.getString(c.getColumnIndex(colEndDate)));
                    item.setStartDate(c.getString(c.getColumnIndex(colStartDate)));
                    item.setThumbnail(c.getString(c.getColumnIndex(colThumbnail)));
                    item.setDescription(c.getString(c.getColumnIndex(colDes)));
                    item.setUpdatedAt(c.getString(c.getColumnIndex(colUpdatedAt)));


                    c.close();
                    db.close();
                }

            }
        } catch (Exception ex) {
            log(ex.toString());
        }

        return item;
    }

    /**
     * Builds one Event per row, in whatever order the cursor returns them, since the query has no
     * ORDER BY, using the same column mapping as getEventById. An empty table gives an empty list,
     * and an exception mid-loop gives the events built so far.
     */
    public synchronized List<Event> getAllItems() {
        List<Event> list = new ArrayList<Event>();

        try {
            SQLiteDatabase db = getReadableDatabase();

            if (db != null) {
                String sqlCount = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s";
                sqlCount = String.format(sqlCount, colEventId, colName, colDes, colThumbnail, colMaxVote, colStatus, colStartDate, colEndDate, colUpdatedAt, eventTable);
                log(sqlCount);

                Cursor c = db.rawQuery(sqlCount, new String[]{});

                // moveToFirst is reached only for a non-zero count, so the do-while body always
                // starts on a valid row.
                if (c.getCount() == 0) {

                    c.close();
                    db.close();
                } else {
                    c.moveToFirst();

                    do {
                        Event item = new Event();
                        item.setEventId(c.getString(c.getColumnIndex(colEventId)));
                        item.setName(c.getString(c.getColumnIndex(colName)));
                        item.setMaxVotePerUser(c.getString(c.getColumnIndex(colMaxVote)));
                        item.setStatus(c.getString(c.getColumnIndex(colStatus)));
                        item.setEndDate(c.getString(c.getColumnIndex(colEndDate)));
                        item.setStartDate(c.getString(c.getColumnIndex(colStartDate)));
                        item.setThumbnail(c.getString(c.getColumnIndex(colThumbnail)));
                        item.setDescription(c.getString(c.getColumnIndex(colDes)));
                        item.setUpdatedAt(c.getString(c.getColumnIndex(colUpdatedAt)));


                        list.add(item);
                    } while (c.moveToNext());

                    c.close();
                    db.close();
                }

            }
        } catch (Exception ex) {
            log(ex.toString());
        }

        return list;
    }

    /**
     * A null where clause deletes all events but keeps the table, so no initialize or createTable
     * is needed before the next write.
     */
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {

                db.delete(eventTable, null, new String[]{});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

}
