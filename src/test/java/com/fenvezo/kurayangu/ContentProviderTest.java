/*
 * Exercises the app's content provider through the application's ContentResolver. It inserts,
 * updates and reads the Uraisi, Jimbo and Ubunge tables, and checks the MIME type reported for
 * each URI. It also checks that Ubunge rows can be filtered by location, and that an unmatched
 * URI, or an insert through a filtered URI, throws UnsupportedOperationException. The count helper
 * and the mbunge row builder are shared by the tests.
 */
package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.fenvezo.kurayangu.data.KuraYanguContract;
import com.fenvezo.kurayangu.data.KuraYanguContract.Jimbo;
import com.fenvezo.kurayangu.data.KuraYanguContract.Ubunge;
import com.fenvezo.kurayangu.data.KuraYanguContract.Uraisi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ContentProviderTest extends AppTest {

    /**
     * Every call in these tests goes through this resolver, so each one reaches whichever provider
     * the Robolectric application registers for the contract's authority.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds one Ubunge row from the key, name and location columns; the key may be null, which
     * the bulk insert test uses to show that a keyless row is not stored.
     */
    private static ContentValues mbunge(Long key, String name, String jimbo) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("name", name);
        values.put("location", jimbo);
        return values;
    }

    /**
     * Queries with no projection, selection or sort and returns the number of rows; the cursor is
     * closed here, so callers only get the number.
     */
    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void storesQueriesAndUpdatesEachTable() {
        ContentValues raisi = new ContentValues();
        raisi.put("key", 3);
        raisi.put("name", "NEEMA SAIDI KASSIM");
        raisi.put("success", 60);
        // The returned URI is built from row id 1, not from the key column value 3, so the first
        // stored row's id is what the assertion expects.
        assertEquals(Uraisi.buildUraisiUri(1), resolver.insert(Uraisi.CONTENT_URI, raisi));

        ContentValues vote = new ContentValues();
        vote.put("success", 61);
        vote.put("favourite", 1);
        // The selection matches on the key column, and exactly one row has key 3, so the update
        // reports 1.
        assertEquals(1, resolver.update(Uraisi.CONTENT_URI, vote, "key = ? ", new String[]{"3"}));
        Cursor cursor = resolver.query(Uraisi.CONTENT_URI, new String[]{"name", "success", "favourite"}, null, null, null);
        cursor.moveToFirst();
        // Joining the three columns checks all at once: the name is kept, success went from 60 to
        // 61 and favourite was set to 1.
        assertEquals("NEEMA SAIDI KASSIM|61|1", cursor.getString(0) + "|" + cursor.getLong(1) + "|" + cursor.getInt(2));
        cursor.close();

        ContentValues jimbo = new ContentValues();
        jimbo.put("key", 2);
        jimbo.put("name", "Bonde la Mto");
        resolver.insert(Jimbo.CONTENT_URI, jimbo);
        assertEquals(1, count(Jimbo.CONTENT_URI));

        assertEquals(Uraisi.CONTENT_TYPE, resolver.getType(Uraisi.CONTENT_URI));
        assertEquals(Ubunge.CONTENT_TYPE, resolver.getType(Ubunge.CONTENT_URI));
        // A location-filtered Ubunge URI reports the same directory type as the whole table.
        assertEquals(Ubunge.CONTENT_TYPE, resolver.getType(Ubunge.buildUbungeWithLocation("Kilimani")));
        assertEquals(Jimbo.CONTENT_TYPE, resolver.getType(Jimbo.CONTENT_URI));
    }

    @Test
    public void ubungeOfAJimboHoldsOnlyItsCandidates() {
        // Four rows are offered, but the one whose key is null is not stored, so the call reports
        // 3.
        int stored = resolver.bulkInsert(Ubunge.CONTENT_URI, new ContentValues[]{
                mbunge(11L, "ZAWADI ALLY MUSSA", "Kilimani"),
                mbunge(null, "BILA UFUNGUO", "Kilimani"),
                mbunge(12L, "JOSEPH PETRO MALLYA", "Kilimani"),
                mbunge(21L, "HALIMA RASHIDI SELEMANI", "Bonde la Mto")});

        assertEquals(3, stored);
        assertEquals(3, count(Ubunge.CONTENT_URI));
        // Kilimani holds keys 11 and 12, and Bonde la Mto holds key 21; a location with no rows
        // gives an empty cursor rather than an error.
        assertEquals(2, count(Ubunge.buildUbungeWithLocation("Kilimani")));
        assertEquals(1, count(Ubunge.buildUbungeWithLocation("Bonde la Mto")));
        assertEquals(0, count(Ubunge.buildUbungeWithLocation("Pwani Mpya")));
    }

    @Test
    public void unknownUrisThrow() {
        // The "wagombea" path is not matched by the provider, so both query and getType must
        // throw.
        Uri unknown = KuraYanguContract.BASE_CONTENT_URI.buildUpon().appendPath("wagombea").build();
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.getType(unknown);
            fail("getType");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // The location URI only serves reads; inserting through it throws even with a valid
            // row.
            resolver.insert(Ubunge.buildUbungeWithLocation("Kilimani"), mbunge(11L, "ZAWADI ALLY MUSSA", "Kilimani"));
            fail("insert into a jimbo's list");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
