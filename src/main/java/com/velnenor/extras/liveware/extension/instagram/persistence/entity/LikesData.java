/*
 * Holds one like record as a numeric id and two text ids, one for the media and one for the like
 * user. They are set all at once through the three-argument constructor or one by one through
 * setters, with no checks.
 */
package com.velnenor.extras.liveware.extension.instagram.persistence.entity;

public class LikesData {

    private long mID;
    private String mMediaId;
    private String mLikeUserId;

    public LikesData(long id, String mediaId, String likeUserId) {
        this.mID = id;
        this.mMediaId = mediaId;
        this.mLikeUserId = likeUserId;
    }

    /**
     * Leaves the id at 0 and both strings null until the setters fill them.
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

    public void setId(long id) {
        this.mID = id;
    }

    public void setMediaId(String mediaId) {
        this.mMediaId = mediaId;
    }

    public void setLikeUserId(String likeUserId) {
        this.mLikeUserId = likeUserId;
    }

}
