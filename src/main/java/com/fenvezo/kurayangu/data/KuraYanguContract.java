package com.fenvezo.kurayangu.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class defines the contract layout of the KuraYangu Database
 */
public class KuraYanguContract {

    /**
     * The provider's UriMatcher registers every pattern under this authority, so URIs built with
     * any other authority match nothing.
     */
    public static final String CONTENT_AUTHORITY = "com.fenvezo.kurayangu.app";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * The paths reuse the table names, so renaming a table also changes every content URI built
     * from it.
     */
    public static final String PATH_URAISI = Uraisi.TABLE_NAME;
    public static final String PATH_UBUNGE = Ubunge.TABLE_NAME;
    public static final String PATH_JIMBO = Jimbo.TABLE_NAME;

    /**
     * The Majimbo Table
     */
    public static final class Jimbo implements BaseColumns {
        public static final String TABLE_NAME = "jimbo";
        public static final String COLUMN_JIMBO_NAME = "name";
        /**
         * The helper declares this column unique with ON CONFLICT REPLACE, so a new row replaces
         * any old row that has the same key.
         */
        public static final String COLUMN_KEY = "key";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_JIMBO).build();

        /**
         * Evaluates to "vnd.android.cursor.dir/com.fenvezo.kurayangu.app/jimbo".
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_JIMBO;

        public static Uri buildJimboUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }
    /**
     * The Uraisi Table
     */
    public static final class Uraisi implements BaseColumns {
        public static final String TABLE_NAME = "uraisi";
        public static final String COLUMN_KEY = "key";
        public static final String COLUMN_CANDIDATE_NAME = "name";
        public static final String COLUMN_CANDIDATE_PARTY = "party";
        public static final String COLUMN_CANDIDATE_PARTY_LOGO = "partylogo";
        public static final String COLUMN_CANDIDATE_PROFILE = "profile";
        public static final String COLUMN_CANDIDATE_AVATOR = "avator";
        public static final String COLUMN_CANDIDATE_SLOGAN = "slogan";
        public static final String COLUMN_CANDIDATE_SUCCESS = "success";
        public static final String COLUMN_CANDIDATE_FAVOURITE = "favourite";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_URAISI).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_URAISI;

        /**
         * Item type, for example vnd.android.cursor.item/com.fenvezo.kurayangu.app/uraisi; the
         * provider's getType returns only the directory types.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_URAISI;

        public static Uri buildUraisiUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }
    /**
     * The Ubunge Table
     */
    public static final class Ubunge implements BaseColumns {
        public static final String TABLE_NAME = "ubunge";
        public static final String COLUMN_KEY = "key";
        public static final String COLUMN_CANDIDATE_NAME = "name";
        public static final String COLUMN_CANDIDATE_PARTY = "party";
        public static final String COLUMN_CANDIDATE_PARTY_LOGO = "partylogo";
        public static final String COLUMN_CANDIDATE_AVATOR = "avator";
        public static final String COLUMN_CANDIDATE_SLOGAN = "slogan";
        public static final String COLUMN_CANDIDATE_SUCCESS = "success";
        public static final String COLUMN_CANDIDATE_FAVOURITE = "favourite";
        /**
         * Holds the location text that buildUbungeWithLocation puts into the URI and that the
         * provider's location query filters on.
         */
        public static final String COLUMN_CANDIDATE_LOCATION = "location";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_UBUNGE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_UBUNGE;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_UBUNGE;

        public static Uri buildUbungeUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildUbungeWithLocation(String location) {
            return CONTENT_URI.buildUpon().appendPath(location).build();
        }

        /**
         * Returns path segment 1, decoded by getPathSegments (segment 0 is "ubunge"), so
         * .../ubunge/A%20B yields "A B"; a URI with fewer than two segments throws
         * IndexOutOfBoundsException.
         */
        public static String getLocationString(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }


}
