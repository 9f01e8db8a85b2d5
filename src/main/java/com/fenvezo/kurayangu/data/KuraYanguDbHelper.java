/*
 * Creates and versions the SQLite file that backs the content provider. SQLiteOpenHelper calls
 * onCreate when the file is first created and calls onUpgrade when DATABASE_VERSION is higher than
 * the stored version. onUpgrade drops all three tables and reruns onCreate, so every stored row is
 * lost on an upgrade.
 */
package com.fenvezo.kurayangu.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This is the custom Database Helper class for the KuraYangu App
 * It handles the creation of the database to store Uraisi, Ubunge and Majimbo
 */
public class KuraYanguDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes the next open run onUpgrade, which wipes all three tables.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "kurayangu.db";

    public KuraYanguDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID INTEGER PRIMARY KEY aliases SQLite's rowid, which is the id that insert returns. The
        // table-level ON CONFLICT REPLACE on key means that inserting a row whose key already
        // exists deletes the old row and inserts the new one instead of failing.
        final String SQL_CREATE_JIMBO_TABLE = "CREATE TABLE " + KuraYanguContract.Jimbo.TABLE_NAME + " (" +
                KuraYanguContract.Jimbo._ID + " INTEGER PRIMARY KEY," +
                KuraYanguContract.Jimbo.COLUMN_KEY + " LONG UNIQUE NOT NULL, " +
                KuraYanguContract.Jimbo.COLUMN_JIMBO_NAME + " TEXT, " +
                "UNIQUE (" + KuraYanguContract.Jimbo.COLUMN_KEY + ") ON CONFLICT REPLACE);";

        // Under SQLite's type rules the LONG columns take NUMERIC affinity, because the name
        // contains none of INT, CHAR, TEXT, BLOB or REAL; whole numbers are still stored as
        // integers.
        final String SQL_CREATE_URAISI_TABLE = "CREATE TABLE " + KuraYanguContract.Uraisi.TABLE_NAME + " (" +
                KuraYanguContract.Uraisi._ID + " INTEGER PRIMARY KEY," +
                KuraYanguContract.Uraisi.COLUMN_KEY + " LONG UNIQUE NOT NULL, " +
                KuraYanguContract.Uraisi.COLUMN_CANDIDATE_NAME + " TEXT, " +
                KuraYanguContract.Uraisi.COLUMN_CANDIDATE_PARTY + " TEXT, " +
                KuraYanguContract.Uraisi.COLUMN_CANDIDATE_SLOGAN + " TEXT, " +
                KuraYanguContract.Uraisi.COLUMN_CANDIDATE_AVATOR + " TEXT, " +
                KuraYanguContract.Uraisi.COLUMN_CANDIDATE_PARTY_LOGO + " TEXT, " +
                KuraYanguContract.Uraisi.COLUMN_CANDIDATE_PROFILE + " TEXT, " +
                KuraYanguContract.Uraisi.COLUMN_CANDIDATE_SUCCESS + " LONG, " +
                KuraYanguContract.Uraisi.COLUMN_CANDIDATE_FAVOURITE + " INTEGER, " +
                "UNIQUE (" + KuraYanguContract.Uraisi.COLUMN_KEY + ") ON CONFLICT REPLACE);";

        // Unlike uraisi, ubunge has a location column and no profile column, which matches what
        // the two model classes read from a cursor.
        final String SQL_CREATE_UBUNGE_TABLE = "CREATE TABLE " + KuraYanguContract.Ubunge.TABLE_NAME + " (" +
                KuraYanguContract.Ubunge._ID + " INTEGER PRIMARY KEY," +
                KuraYanguContract.Ubunge.COLUMN_KEY + " LONG UNIQUE NOT NULL, " +
                KuraYanguContract.Ubunge.COLUMN_CANDIDATE_NAME + " TEXT, " +
                KuraYanguContract.Ubunge.COLUMN_CANDIDATE_LOCATION + " TEXT, " +
                KuraYanguContract.Ubunge.COLUMN_CANDIDATE_PARTY + " TEXT, " +
                KuraYanguContract.Ubunge.COLUMN_CANDIDATE_SLOGAN + " TEXT, " +
                KuraYanguContract.Ubunge.COLUMN_CANDIDATE_AVATOR + " TEXT, " +
                KuraYanguContract.Ubunge.COLUMN_CANDIDATE_PARTY_LOGO + " TEXT, " +
                KuraYanguContract.Ubunge.COLUMN_CANDIDATE_SUCCESS + " LONG, " +
                KuraYanguContract.Ubunge.COLUMN_CANDIDATE_FAVOURITE + " INTEGER, " +
                "UNIQUE (" + KuraYanguContract.Ubunge.COLUMN_KEY + ") ON CONFLICT REPLACE);";


        // onUpgrade relies on these three statements to rebuild every table it drops.
        db.execSQL(SQL_CREATE_JIMBO_TABLE);
        db.execSQL(SQL_CREATE_URAISI_TABLE);
        db.execSQL(SQL_CREATE_UBUNGE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + KuraYanguContract.Uraisi.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + KuraYanguContract.Ubunge.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + KuraYanguContract.Jimbo.TABLE_NAME);

        onCreate(db);
    }
}
