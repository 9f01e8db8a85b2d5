/*
 * Models one ubunge candidate: everything Uraisi holds plus a location string, filled either from
 * a positioned cursor row of the ubunge table or from explicit values.
 */
package com.fenvezo.kurayangu.data;

import android.database.Cursor;

public class Ubunge extends Uraisi {

    /**
     * Holds the ubunge location column; it is package-private like the inherited fields.
     */
    String mCandidateJimbo;

    public Ubunge() {
        super();
    }

    /**
     * Reads the cursor's current row by column name, so column order in the projection does not
     * matter, but every column read here must be in it or getColumnIndex returns -1. Profile is
     * never read, because ubunge has no profile column, so it stays null; type is set to 0.
     */
    public Ubunge(Cursor cursor) {
        this.mCandidateName = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Ubunge.COLUMN_CANDIDATE_NAME));
        this.mCandidateKey = cursor.getLong(cursor.getColumnIndex(KuraYanguContract.Ubunge.COLUMN_KEY));
        this.mCandidatePoAffiliation = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Ubunge.COLUMN_CANDIDATE_PARTY));
        this.mCandidatePartySlogan = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Ubunge.COLUMN_CANDIDATE_SLOGAN));
        this.mCandidateAvator = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Ubunge.COLUMN_CANDIDATE_AVATOR));
        this.mCandidatePartyLogo = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Ubunge.COLUMN_CANDIDATE_PARTY_LOGO));
        this.mCandidateJimbo = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Ubunge.COLUMN_CANDIDATE_LOCATION));
        this.mCandidateSuccess = cursor.getLong(cursor.getColumnIndex(KuraYanguContract.Ubunge.COLUMN_CANDIDATE_SUCCESS));
        this.myFavouriteCandidate = cursor.getInt(cursor.getColumnIndex(KuraYanguContract.Ubunge.COLUMN_CANDIDATE_FAVOURITE));
        this.type=0;
    }

    /**
     * The argument order differs from Uraisi's: the location takes the profile's place, and
     * success and then key are two adjacent longs that are easy to swap.
     */
    public Ubunge(String mCandidateName, String mCandidatePoAffiliation, String mCandidatePartySlogan, String mCandidateAvator, String mCandidatePartyLogo, String mCandidateJimbo, long mCandidateSuccess, long mCandidateKey, int myFavouriteCandidate, int type) {
        this.mCandidateName = mCandidateName;
        this.mCandidatePoAffiliation = mCandidatePoAffiliation;
        this.mCandidatePartySlogan = mCandidatePartySlogan;
        this.mCandidateAvator = mCandidateAvator;
        this.mCandidatePartyLogo = mCandidatePartyLogo;
        this.mCandidateSuccess = mCandidateSuccess;
        this.myFavouriteCandidate = myFavouriteCandidate;
        this.mCandidateJimbo = mCandidateJimbo;
        this.mCandidateKey = mCandidateKey;
        this.type=type;
    }

    public String getmCandidateJimbo() {
        return mCandidateJimbo;
    }

    public void setmCandidateJimbo(String mCandidateJimbo) {
        this.mCandidateJimbo = mCandidateJimbo;
    }
}
