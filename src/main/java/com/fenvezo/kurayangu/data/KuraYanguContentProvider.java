/*
 * Serves the three candidate and location tables through content URIs and maps each URI to a table
 * with the static UriMatcher. query, insert, update and bulkInsert each switch on the match code
 * and act on the table that code names. An unmatched URI throws UnsupportedOperationException,
 * except in bulkInsert, which hands it to the base class. The database helper is created in
 * onCreate and used by every later call. Writes report through notifyChange on the URI they were
 * given, and query registers its cursor on a URI so that open lists reload after those writes.
 */
package com.fenvezo.kurayangu.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class KuraYanguContentProvider extends ContentProvider {

    private KuraYanguDbHelper mKuraYanguDbHelper;

    /**
     * The codes below are compile-time constants, so they already hold their values when
     * buildUriMatcher runs during this field's initialisation, even though they are declared after
     * it.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private static final int URAISI = 100;
    private static final int UBUNGE = 200;
    private static final int MAJIMBO = 300;
    /**
     * Shares the 2xx range with UBUNGE: it is a ubunge URI with one extra path segment, which is
     * read as a location.
     */
    private static final int UBUNGE_WITH_JIMBO = 201;




    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; SQLiteOpenHelper opens the database file
        // lazily, on the first getReadableDatabase call.
        mKuraYanguDbHelper = new KuraYanguDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int code = sUriMatcher.match(uri);
        Cursor returnCursor;

        switch (code) {
            case URAISI: {
                returnCursor = mKuraYanguDbHelper.getReadableDatabase().query(
                        KuraYanguContract.Uraisi.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case UBUNGE: {
                returnCursor = mKuraYanguDbHelper.getReadableDatabase().query(
                        KuraYanguContract.Ubunge.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // The caller's selection and selectionArgs are ignored here; the filter is always
            // location = ? with the URI's second path segment bound as its argument, so the
            // location text needs no quoting.
            case UBUNGE_WITH_JIMBO: {
                returnCursor = mKuraYanguDbHelper.getReadableDatabase().query(
                        KuraYanguContract.Ubunge.TABLE_NAME,
                        projection,
                        KuraYanguContract.Ubunge.COLUMN_CANDIDATE_LOCATION+" = ? ",
                        new String[]{KuraYanguContract.Ubunge.getLocationString(uri)},
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case MAJIMBO: {
                returnCursor = mKuraYanguDbHelper.getReadableDatabase().query(
                        KuraYanguContract.Jimbo.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri " + uri);
        }
        // Observers of this URI are told about changes through notifyChange in insert, update and
        // bulkInsert. Those write ubunge only, so a jimbo's list watches the ubunge URI itself.
        returnCursor.setNotificationUri(getContext().getContentResolver(),
                code == UBUNGE_WITH_JIMBO ? KuraYanguContract.Ubunge.CONTENT_URI : uri);
        return returnCursor;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Every matched code reports a directory type, so consumers expect a list of rows even for
        // a location URI.
        int match = sUriMatcher.match(uri);
        switch (match) {
            case URAISI: {
                type = KuraYanguContract.Uraisi.CONTENT_TYPE;
                break;
            }
            case UBUNGE: {
                type = KuraYanguContract.Ubunge.CONTENT_TYPE;
                break;
            }
            case UBUNGE_WITH_JIMBO: {
                type = KuraYanguContract.Ubunge.CONTENT_TYPE;
                break;
            }
            case MAJIMBO: {
                type = KuraYanguContract.Jimbo.CONTENT_TYPE;
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown Uri " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, and the _id > 0 checks below turn that into
        // an SQLException. A ubunge URI with a location segment is not accepted here and reaches
        // the default.
        final SQLiteDatabase db = mKuraYanguDbHelper.getReadableDatabase();
        int match = sUriMatcher.match(uri);
        Uri returnUri;

        switch (match) {
            case URAISI: {
                long _id = db.insert(KuraYanguContract.Uraisi.TABLE_NAME, null, values);
                if (_id > 0)
                    returnUri = KuraYanguContract.Uraisi.buildUraisiUri(_id);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            }
            case UBUNGE: {
                long _id = db.insert(KuraYanguContract.Ubunge.TABLE_NAME, null, values);
                if (_id > 0)
                    returnUri = KuraYanguContract.Ubunge.buildUbungeUri(_id);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            }
            case MAJIMBO: {
                long _id = db.insert(KuraYanguContract.Jimbo.TABLE_NAME, null, values);
                if (_id > 0)
                    returnUri = KuraYanguContract.Jimbo.buildJimboUri(_id);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown Uri " + uri);
        }
        // Only reached after a successful insert, since every other path throws first.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mKuraYanguDbHelper.getReadableDatabase();
        int match = sUriMatcher.match(uri);
        int rowsUpdated;
        switch (match) {
            case URAISI: {
                rowsUpdated = db.update(
                        KuraYanguContract.Uraisi.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            }
            case UBUNGE: {
                rowsUpdated = db.update(
                        KuraYanguContract.Ubunge.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            }
            case MAJIMBO: {
                rowsUpdated = db.update(
                        KuraYanguContract.Jimbo.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs
                );
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown Uri " + uri);
            }
        }
        // Observers are told only when at least one row changed; an update that matches no rows
        // sends no notification.
        if (rowsUpdated != 0) getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = mKuraYanguDbHelper.getReadableDatabase();
        int match = sUriMatcher.match(uri);
        int rowsUpdated;
        switch (match) {
            case URAISI: {
                // All inserts of one call share a single transaction: setTransactionSuccessful is
                // reached only if the loop ends without an exception, and endTransaction in
                // finally then commits, or rolls everything back if an exception escaped.
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(KuraYanguContract.Uraisi.TABLE_NAME, null, value);
                        // Rows the database rejects (id -1) are skipped and not counted, so with 5
                        // values and 1 rejected the method returns 4.
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Notifies even when no row went in, for example for an empty array, which returns
                // 0.
                getContext().getContentResolver().notifyChange(uri, null);
                rowsUpdated = returnCount;
                break;
            }
            case UBUNGE: {
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(KuraYanguContract.Ubunge.TABLE_NAME,null,value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                rowsUpdated = returnCount;
                break;
            }
            case MAJIMBO:{
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(KuraYanguContract.Jimbo.TABLE_NAME,null,value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                rowsUpdated = returnCount;
                break;
            }
            default:
                // The base class passes the values one at a time to insert, so an unknown URI
                // still ends in insert's UnsupportedOperationException; an empty array returns 0
                // without calling insert.
                return super.bulkInsert(uri, values);
        }

        return rowsUpdated;
    }




    /**
     * Patterns are matched per path segment: the "*" in the ubunge pattern matches any single
     * segment, so .../ubunge/X maps to UBUNGE_WITH_JIMBO whatever X is, while the bare .../ubunge
     * maps to UBUNGE.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = KuraYanguContract.CONTENT_AUTHORITY;
        uriMatcher.addURI(authority, KuraYanguContract.PATH_URAISI, URAISI);
        uriMatcher.addURI(authority, KuraYanguContract.PATH_JIMBO, MAJIMBO);
        uriMatcher.addURI(authority, KuraYanguContract.PATH_UBUNGE + "/*", UBUNGE_WITH_JIMBO);
        uriMatcher.addURI(authority, KuraYanguContract.PATH_UBUNGE, UBUNGE);
        return uriMatcher;
    }



}
