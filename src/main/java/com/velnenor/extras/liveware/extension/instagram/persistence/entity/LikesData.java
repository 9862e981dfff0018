package com.velnenor.extras.liveware.extension.instagram.persistence.entity;

/**
 * A row of the likes table. It pairs a media id with the id of a user who liked it, under a
 * numeric _id.
 */
public class LikesData {

    private long mID;
    private String mMediaId;
    private String mLikeUserId;

    public LikesData(long ID, String MediaId, String LikeUserId) {
        this.mID = ID;
        this.mMediaId = MediaId;
        this.mLikeUserId = LikeUserId;
    }

    /**
     * Fields stay at 0 and null until their setters are called.
     */
    public LikesData() {
    }

    public long getId() {
        return mID;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getLikeUserId() {
        return mLikeUserId;
    }

    public void setId(long ID) {
        this.mID = ID;
    }

    public void setMediaId(String MediaId) {
        this.mMediaId = MediaId;
    }

    public void setLikeUserId(String LikeUserId) {
        this.mLikeUserId = LikeUserId;
    }

}
