/*
 * Models one uraisi candidate as a plain bean with a getter and a setter for each field. It is
 * filled either from the current row of a cursor over the uraisi table or from ten explicit
 * values. Ubunge extends it and sets the same package-private fields directly.
 */
package com.fenvezo.kurayangu.data;

import android.database.Cursor;

/**
 * Uraisi
 * This class defines the model for the Uraisi
 */
public class Uraisi {

    //To hold all the candidate data
    String mCandidateName;
    /**
     * The fields are package-private so that Ubunge, in the same package, can assign them without
     * setters; mCandidatePoAffiliation holds the party column.
     */
    String mCandidatePoAffiliation;
    String mCandidatePartySlogan;
    String mCandidateAvator;
    String mCandidatePartyLogo;
    String mCandidateProfile;
    long mCandidateSuccess;
    int myFavouriteCandidate;
    /**
     * Copied from the key column, which the database keeps unique within each table; it is not the
     * _ID row id.
     */
    long mCandidateKey;
    /**
     * Both cursor constructors set 0; only the ten-argument constructor or setType gives it
     * another value.
     */
    int type;

    /**
     * Leaves every field at its default: null strings and 0 numbers.
     */
    public Uraisi() {
    }

    /**
     * The cursor must already be on a row. Each column is looked up by name, and a column missing
     * from the projection gives index -1 and makes the read fail.
     */
    public Uraisi(Cursor cursor) {
        this.mCandidateName = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Uraisi.COLUMN_CANDIDATE_NAME));
        this.mCandidateKey = cursor.getLong(cursor.getColumnIndex(KuraYanguContract.Uraisi.COLUMN_KEY));
        this.mCandidatePoAffiliation = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Uraisi.COLUMN_CANDIDATE_PARTY));
        this.mCandidatePartySlogan = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Uraisi.COLUMN_CANDIDATE_SLOGAN));
        this.mCandidateAvator = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Uraisi.COLUMN_CANDIDATE_AVATOR));
        this.mCandidatePartyLogo = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Uraisi.COLUMN_CANDIDATE_PARTY_LOGO));
        this.mCandidateSuccess = cursor.getLong(cursor.getColumnIndex(KuraYanguContract.Uraisi.COLUMN_CANDIDATE_SUCCESS));
        this.mCandidateProfile = cursor.getString(cursor.getColumnIndex(KuraYanguContract.Uraisi.COLUMN_CANDIDATE_PROFILE));
        this.myFavouriteCandidate = cursor.getInt(cursor.getColumnIndex(KuraYanguContract.Uraisi.COLUMN_CANDIDATE_FAVOURITE));
        this.type = 0;
    }

    /**
     * The argument order is name, party, slogan, avatar, logo, profile, success, key, favourite,
     * type, which differs from the field order above.
     */
    public Uraisi(String mCandidateName, String mCandidatePoAffiliation, String mCandidatePartySlogan, String mCandidateAvator, String mCandidatePartyLogo, String mCandidateProfile, long mCandidateSuccess, long mCandidateKey, int myFavouriteCandidate, int type) {
        this.mCandidateName = mCandidateName;
        this.mCandidatePoAffiliation = mCandidatePoAffiliation;
        this.mCandidatePartySlogan = mCandidatePartySlogan;
        this.mCandidateAvator = mCandidateAvator;
        this.mCandidatePartyLogo = mCandidatePartyLogo;
        this.mCandidateSuccess = mCandidateSuccess;
        this.myFavouriteCandidate = myFavouriteCandidate;
        this.mCandidateKey = mCandidateKey;
        this.mCandidateProfile = mCandidateProfile;
        this.type = type;
    }

    public String getmCandidateName() {
        return mCandidateName;
    }

    public void setmCandidateName(String mCandidateName) {
        this.mCandidateName = mCandidateName;
    }

    public String getmCandidatePoAffiliation() {
        return mCandidatePoAffiliation;
    }

    public void setmCandidatePoAffiliation(String mCandidatePoAffiliation) {
        this.mCandidatePoAffiliation = mCandidatePoAffiliation;
    }

    public String getmCandidatePartySlogan() {
        return mCandidatePartySlogan;
    }

    public void setmCandidatePartySlogan(String mCandidatePartySlogan) {
        this.mCandidatePartySlogan = mCandidatePartySlogan;
    }

    public String getmCandidateAvator() {
        return mCandidateAvator;
    }

    public void setmCandidateAvator(String mCandidateAvator) {
        this.mCandidateAvator = mCandidateAvator;
    }

    public String getmCandidatePartyLogo() {
        return mCandidatePartyLogo;
    }

    public void setmCandidatePartyLogo(String mCandidatePartyLogo) {
        this.mCandidatePartyLogo = mCandidatePartyLogo;
    }

    public long getmCandidateSuccess() {
        return mCandidateSuccess;
    }

    public void setmCandidateSuccess(long mCandidateSuccess) {
        this.mCandidateSuccess = mCandidateSuccess;
    }

    /**
     * Returns the favourite column's integer as stored; this class gives it no meaning of its own.
     */
    public int getMyFavouriteCandidate() {
        return myFavouriteCandidate;
    }

    public void setMyFavouriteCandidate(int myFavouriteCandidate) {
        this.myFavouriteCandidate = myFavouriteCandidate;
    }

    public long getmCandidateKey() {
        return mCandidateKey;
    }

    public void setmCandidateKey(long mCandidateKey) {
        this.mCandidateKey = mCandidateKey;
    }

    public String getmCandidateProfile() {
        return mCandidateProfile;
    }

    public void setmCandidateProfile(String mCandidateProfile) {
        this.mCandidateProfile = mCandidateProfile;
    }

    /**
     * Returns 0 for any object built from a cursor.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
