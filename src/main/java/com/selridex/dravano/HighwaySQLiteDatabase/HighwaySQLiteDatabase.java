/*
 * Defines the on-device schema that DatabaseHelper uses. It has four tables, built from the
 * column-name constants below, for topics, chapter read flags, audio playback state and purchase
 * status. SQLiteOpenHelper calls onCreate when the database file is first opened, and onUpgrade
 * when the stored version is below DATABASE_VERSION. An upgrade drops every table and rebuilds it,
 * so saved progress is lost.
 */
package com.selridex.dravano.HighwaySQLiteDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HighwaySQLiteDatabase extends SQLiteOpenHelper {
    public Context context = null;
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "DravaNoDatabase.db";
    // table names
    private static final String TABLE_TOPICS = "topics";
    private static final String TABLE_CHAPTERS = "chapters";
    private static final String TABLE_AUDIO = "audio";
    private static final String PURCHASED = "purchased";
    // column names
    private static final String KEY_ID = "id";
    private static final String KEY_TOPICS_ID = "topicsId";
    private static final String KEY_CHAPTERS_ID = "chaptersId";
    private static final String KEY_AUDIO_ID = "audioId";
    private static final String KEY_READ = "read";
    private static final String KEY_TIME_PLAYED = "time_played";
    private static final String KEY_TIME_DURATIOn = "time_duration";
    private static final String BOOKMARK_STATUS = "bookmarkStatus";
    /**
     * Package-private rather than private, so DatabaseHelper can use it to name the bookmark
     * column in its SQL.
     */
    static final String BOOKMARK_PLAYED_TIME = "bookmarkPlayedTime";
    private static final String PAID_STATUS = "paidStatus";

    /**
     * Only topics and purchased get an autoincrement key; chapters and audio rows are told apart
     * only by their id columns, which may repeat.
     */
    private static final String CREATE_TABLE_TOPICS = "CREATE TABLE " + TABLE_TOPICS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_TOPICS_ID + " INTEGER)";
    private static final String CREATE_TABLE_CHAPTERS = "CREATE TABLE " + TABLE_CHAPTERS + "(" + KEY_TOPICS_ID + " INTEGER ," + KEY_CHAPTERS_ID + " INTEGER," + KEY_READ + " INTEGER)";
    private static final String CREATE_TABLE_AUDIO = "CREATE TABLE " + TABLE_AUDIO + "(" + KEY_AUDIO_ID + " INTEGER," + KEY_TIME_PLAYED + " INTEGER," + KEY_TIME_DURATIOn + " INTERGER," + BOOKMARK_STATUS + " INTEGER," + BOOKMARK_PLAYED_TIME + " INTEGER)";
    private static final String CREATE_PURCHASE_TABLE = "CREATE TABLE " + PURCHASED + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + PAID_STATUS + " INTEGER)";


    /**
     * Passes no cursor factory, so queries return default cursors, and opens the database at
     * version 1.
     */
    public HighwaySQLiteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the file does not yet exist; tables added or altered later reach installed
     * databases only through a version bump and onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Create topics table
        db.execSQL(CREATE_TABLE_TOPICS);
        Log.i("Topics Table Created " + CREATE_TABLE_TOPICS, CREATE_TABLE_TOPICS);

        //Create chapters table
        db.execSQL(CREATE_TABLE_CHAPTERS);
        Log.i("Chapters Table Created " + CREATE_TABLE_CHAPTERS, CREATE_TABLE_CHAPTERS);

        //Create audio table
        db.execSQL(CREATE_TABLE_AUDIO);
        Log.i("Audio Table Created " + CREATE_TABLE_AUDIO, CREATE_TABLE_AUDIO);

        //Create Purchase Table
        db.execSQL(CREATE_PURCHASE_TABLE);


    }

    /**
     * Uses IF EXISTS so the drops succeed even when a table is missing, then rebuilds all tables
     * empty; no rows are carried over from the old version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOPICS);
        Log.i("Topics Table Dropped " + TABLE_TOPICS, TABLE_TOPICS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAPTERS);
        Log.i("Chapters Table Dropped " + TABLE_CHAPTERS, TABLE_CHAPTERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIO);
        Log.i("Audio Table Dropped " + TABLE_AUDIO, TABLE_AUDIO);
        db.execSQL("DROP TABLE IF EXISTS " + PURCHASED);
        Log.i("Audio Table Dropped " + TABLE_AUDIO, TABLE_AUDIO);

        onCreate(db);
        Log.i("All Tables Created " + db, "database " + db);

    }

}
