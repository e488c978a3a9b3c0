/*
 * Keeps reading progress for topics and chapters, listening progress and bookmarks for audio
 * entries, and a purchase flag in one SQLite database. The constructor only builds the open
 * helper. open() must run before any other call, because every query and update uses the
 * sqldatabase handle that open() assigns, and close() releases it. Insert methods add rows and
 * keep the returned row id in the id field. Query methods run raw SQL and reduce the cursor to a
 * count, sum or flag. Update methods set one column on the rows matched by their id arguments.
 */
package com.selridex.dravano.HighwaySQLiteDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {

    Context mContext;
    /**
     * Row id returned by the most recent insert; every insert method overwrites it.
     */
    long id;
    HighwaySQLiteDatabase highwaysql;
    /**
     * Null until open() runs, so any query or update called before open() has no handle to use.
     */
    SQLiteDatabase sqldatabase;
    /**
     * Holds the value last read by getAudioPlayTimeDuration, which resets it to 0 before each
     * lookup.
     */
    private int time_played;

    public DatabaseHelper(Context c) {
        mContext = c;
        highwaysql = new HighwaySQLiteDatabase(mContext);
    }

    /**
     * On first use, getWritableDatabase has HighwaySQLiteDatabase create the tables, or upgrade
     * them when the version changed.
     */
    public void open() {
        sqldatabase = highwaysql.getWritableDatabase();
    }

    public void close() {
        highwaysql.close();
        sqldatabase.close();
    }

    /**
     * Each call adds a new row with its own autoincrement id, so inserting topicsId 5 twice leaves
     * two rows, and getTotalTopics counts both.
     */
    public void insertTopic(int topicsId) {

        ContentValues values = new ContentValues();
        values.put("topicsId", topicsId);

        id = sqldatabase.insert("topics", null, values);
    }

    /**
     * New chapters start unread (read = 0) until updateReadStatus sets the flag; chapters has no
     * key, so repeated calls stack duplicate rows.
     */
    public void insertChapters(int topicsId, int chaptersId) {

        ContentValues values = new ContentValues();
        values.put("topicsId", topicsId);
        values.put("chaptersId", chaptersId);
        values.put("read", 0);

        id = sqldatabase.insert("chapters", null, values);
    }

    /**
     * topicsId is parsed as an int before it is joined into the SQL, so a non-numeric string
     * throws NumberFormatException before any query runs. The count aggregate always yields one
     * row: a topic with two of five chapters read returns 2, and a topic with none read returns 0.
     */
    public int getreadChapters(String topicsId) {
        int count = 0;
        String selectQuery = "Select count(chaptersId) c from chapters where read = 1 and topicsId = " + Integer.parseInt(topicsId);
        Cursor cursor = sqldatabase.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("c"));
        }
        cursor.close();
        return count;
    }

    public int getTotalTopics() {
        String selectQuery = "Select count(topicsId) c from topics";
        int count = 0;
        Cursor cursor = sqldatabase.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("c"));
        }
        cursor.close();
        return count;
    }

    /**
     * count(topicsId) skips NULLs, but insertChapters always sets topicsId, so this equals the
     * number of chapter rows.
     */
    public int getTotalChapters() {
        String selectQuery = "Select count(topicsId) c from chapters";
        int count = 0;
        Cursor cursor = sqldatabase.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("c"));
        }
        cursor.close();
        return count;
    }

    /**
     * The cursor's row count is the number of distinct topics with at least one read chapter: read
     * rows for topics 1, 1 and 4 give 2.
     */
    public int getReadTopics() {
        int count = 0;
        String selectQuery = "Select DISTINCT topicsId from chapters where read = 1";
        Cursor cursor = sqldatabase.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getCount();
        }
        cursor.close();
        return count;

    }

    /**
     * Without DISTINCT every read chapter row counts, so read rows for topics 1, 1 and 4 give 3.
     */
    public int getReadChapters() {
        int count = 0;
        String selectQuery = "Select topicsId from chapters where read = 1";
        Cursor cursor = sqldatabase.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getCount();
        }
        cursor.close();
        return count;

    }

    /**
     * Marks as read every row that matches both ids; the ids are bound as arguments rather than
     * joined into the SQL.
     */
    public void updateReadStatus(String topicsId, String chaptersId) {
        String[] where = new String[]{topicsId, chaptersId};
        ContentValues values = new ContentValues();

        values.put("read", 1);

        sqldatabase.update("chapters", values, "topicsId=? and chaptersId=?", where);

    }

    /**
     * Resets all chapters of the topic to unread, so getreadChapters for that topic returns 0
     * afterwards.
     */
    public void updateReadStatics(String topicsId) {

        String[] where = new String[]{topicsId};
        ContentValues values = new ContentValues();

        values.put("read", 0);

        sqldatabase.update("chapters", values, "topicsId=? ", where);

    }

    /**
     * New audio starts with no time played and no bookmark; bookmarkPlayedTime is left unset until
     * updateBookmarkAudio writes it.
     */
    public void insertAudio(int audioId, int timeDuration) {

        ContentValues values = new ContentValues();
        values.put("audioId", audioId);
        values.put("time_played", 0);
        values.put("time_duration", timeDuration);
        values.put("bookmarkStatus", 0);

        id = sqldatabase.insert("audio", null, values);
    }


    /**
     * Reads time_played from the first row with this audioId, stores it in the time_played field
     * and returns it.
     */
    public int getAudioPlayTimeDuration(String audioId) {

        time_played = 0;
        String selectQuery = "Select time_played from audio where audioId = " + Integer.parseInt(audioId);
        Cursor cursor = sqldatabase.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            time_played = cursor.getInt(cursor.getColumnIndex("time_played"));
        }
        cursor.close();
        return time_played;
    }

    /**
     * The time_played parameter shadows the field, so only the rows matching audioId change and
     * the field keeps its old value.
     */
    public void updateTimeStatus(String audioId, int time_played) {

        String[] where = new String[]{audioId};
        ContentValues values = new ContentValues();

        values.put("time_played", time_played);

        sqldatabase.update("audio", values, "audioId=? ", where);

    }

    /**
     * The cursor starts before the first row, so moveToNext visits every row; played values 0, 30
     * and 12 give 2.
     */
    public int getTotalAudioPlayed() {

        int readAudio = 0;


        String selectQuery = "Select time_played from audio";
        Cursor cursor = sqldatabase.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            int value = cursor.getInt(cursor.getColumnIndex("time_played"));
            if (value > 0) {
                readAudio++;
            }

        }
        cursor.close();

        return readAudio;
    }

    public int totalAudio() {
        String selectQuery = "Select count(audioId) c from audio";
        int count = 0;
        Cursor cursor = sqldatabase.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("c"));
        }
        cursor.close();
        return count;
    }

    /**
     * Resetting time_played to 0 takes this audio out of getTotalAudioPlayed and lowers
     * AudioProgress.
     */
    public void updateListenStatics(String audioId) {

        String[] where = new String[]{audioId};
        ContentValues values = new ContentValues();

        values.put("time_played", 0);

        sqldatabase.update("audio", values, "audioId=? ", where);

    }

    /**
     * Sums time_duration over all audio rows into an int: durations 120 and 300 give 420.
     */
    public int totalAudioProgress() {
        String selectQuery = "Select time_duration  from audio";
        int value = 0;
        Cursor cursor = sqldatabase.rawQuery(selectQuery, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                int count = cursor.getInt(cursor.getColumnIndex("time_duration"));
                value = value + count;

            }
            cursor.moveToFirst();
        }
        cursor.close();
        return value;
    }

    /**
     * Sums time_played over all rows; set against totalAudioProgress it gives played time out of
     * total time, e.g. 150 of 420.
     */
    public int AudioProgress() {
        String selectQuery = "Select time_played  from audio";
        int value = 0;
        Cursor cursor = sqldatabase.rawQuery(selectQuery, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                int count = cursor.getInt(cursor.getColumnIndex("time_played"));
                value = value + count;

            }
            cursor.moveToFirst();
        }
        cursor.close();
        return value;
    }

    public void updateAudioPaidStatus(String audio_id, int paidStatus) {

        String[] where = new String[]{audio_id};
        ContentValues values = new ContentValues();

        values.put("audioPaid", paidStatus);

        sqldatabase.update("audio", values, "audioId=? ", where);

    }

    public void updateTopicsPaidStatus(String topics_id, int paidStatus) {

        String[] where = new String[]{topics_id};
        ContentValues values = new ContentValues();

        values.put("topicsPaid", paidStatus);

        sqldatabase.update("topics", values, "topicsId=? ", where);

    }

    /**
     * Stores the flag that checkBookmarkValue reads back, where any nonzero value counts as
     * bookmarked.
     */
    public void updateBookmarkStatus(String audio_id, int bookmark_status) {

        String[] where = new String[]{audio_id};
        ContentValues values = new ContentValues();

        values.put("bookmarkStatus", bookmark_status);

        sqldatabase.update("audio", values, "audioId=? ", where);

    }

    /**
     * Returns true only when the first matching row's bookmarkStatus is nonzero: 1 gives true and
     * 0 gives false.
     */
    public boolean checkBookmarkValue(String audio_id) {
        boolean result;
        String selectQuery = "Select bookmarkStatus from audio where audioId =" + Integer.parseInt(audio_id);
        int value;
        Cursor c = sqldatabase.rawQuery(selectQuery, null);
        if (c != null) {
            c.moveToFirst();
            value = c.getInt(c.getColumnIndex("bookmarkStatus"));
            if (value == 0) {
                result = false;
            } else {
                result = true;
            }

        } else {
            result = false;
        }
        c.close();
        return result;
    }

    /**
     * Replaces the stored duration, which feeds the sum in totalAudioProgress.
     */
    public void updateAudio(int audioId, int audioDuration) {

        String[] where = {String.valueOf(audioId)};
        ContentValues values = new ContentValues();
        values.put("time_duration", audioDuration);
        sqldatabase.update("audio", values, "audioId=? ", where);

    }

    /**
     * The column name comes from the shared constant in HighwaySQLiteDatabase, so this query stays
     * in step with the table definition.
     */
    public int getBookmarkPlayedTime(String audio_id) {

        String selectQuery = "Select " + HighwaySQLiteDatabase.BOOKMARK_PLAYED_TIME + " from audio where audioId =" + Integer.parseInt(audio_id);
        int value = 0;
        Cursor c = sqldatabase.rawQuery(selectQuery, null);
        if (c != null) {
            c.moveToFirst();
            value = c.getInt(c.getColumnIndex(HighwaySQLiteDatabase.BOOKMARK_PLAYED_TIME));


        }
        c.close();
        return value;
    }

    /**
     * Writes a position into bookmarkPlayedTime, which getBookmarkPlayedTime reads back.
     */
    public void updateBookmarkAudio(int audioId, int audioDuration) {

        String[] where = {String.valueOf(audioId)};
        ContentValues values = new ContentValues();
        values.put(HighwaySQLiteDatabase.BOOKMARK_PLAYED_TIME, audioDuration);
        sqldatabase.update("audio", values, "audioId=? ", where);

    }

    /**
     * Inserts only when purchased is empty, so this method creates at most one row. Once a row
     * exists, later calls change nothing and updatPremiumStatus must be used instead.
     */
    public void insertPaidStatus(int paidStatus) {

        String selectQuery = "Select paidStatus from purchased";
        Cursor c = sqldatabase.rawQuery(selectQuery, null);
        if (c.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("paidStatus", paidStatus);

            id = sqldatabase.insert("purchased", null, values);
        }
        c.close();

    }

    /**
     * Relies on a row already existing in purchased, such as the one insertPaidStatus creates, and
     * reads paidStatus from the first row.
     */
    public int getPremiumStatus() {
        int value = 0;
        String selectQuery = "Select paidStatus from purchased";
        Cursor c = sqldatabase.rawQuery(selectQuery, null);
        c.moveToFirst();
        value = c.getInt(c.getColumnIndex("paidStatus"));
        c.close();
        return value;
    }

    /**
     * The null where clause updates every row in purchased, which is the single row
     * insertPaidStatus creates.
     */
    public void updatPremiumStatus(int paidStatus) {

        ContentValues values = new ContentValues();
        values.put("paidStatus", paidStatus);

        sqldatabase.update("purchased", values, null, null);

    }

    /**
     * Returns true when at least one chapters row has this topicsId, whatever its read flag.
     */
    public boolean checkReadData(int id) {
        String selectQuery = "Select * from chapters where topicsId = " + id;
        Cursor c;
        boolean isdata = false;
        int value;
        c = sqldatabase.rawQuery(selectQuery, null);

        value = c.getCount();
        if (value > 0) {
            isdata = true;
        }
        c.close();
        return isdata;
    }

    /**
     * Matches on chaptersId alone, so a chapter id used under any topic returns true.
     */
    public boolean checkReadDataChapters(int id) {
        String selectQuery = "Select * from chapters where chaptersId = " + id;
        Cursor c;
        boolean isdata = false;
        int value;
        c = sqldatabase.rawQuery(selectQuery, null);

        value = c.getCount();
        if (value > 0) {
            isdata = true;
        }
        c.close();
        return isdata;
    }

    /**
     * Since audio has no key to stop duplicates, this check tells a caller whether a row for the
     * id already exists before calling insertAudio.
     */
    public boolean checkReadDataAudio(int id) {
        String selectQuery = "Select * from audio where audioId = " + id;
        Cursor c;
        boolean isdata = false;
        int value;
        c = sqldatabase.rawQuery(selectQuery, null);

        value = c.getCount();
        if (value > 0) {
            isdata = true;
        }
        c.close();
        return isdata;
    }

}
