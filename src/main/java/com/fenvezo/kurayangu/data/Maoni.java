package com.fenvezo.kurayangu.data;

/**
 * Maoni
 * This class defines the model for a comment or a reply
 */
public class Maoni {

    private String userName;
    private String maoni;
    private long date;
    private long key;
    private long replyCount;
    private String appId;
    private String location;

    public Maoni(String userName, String maoni, long date, long key, long replyCount, String appId, String location) {
        this.userName = userName;
        this.maoni = maoni;
        this.date = date;
        this.key = key;
        this.replyCount = replyCount;
        this.appId = appId;
        this.location = location;
    }

    public String getUserName() {
        return userName;
    }

    public String getMaoni() {
        return maoni;
    }

    public long getDate() {
        return date;
    }

    public long getKey() {
        return key;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public String getAppId() {
        return appId;
    }

    public String getLocation() {
        return location;
    }
}
