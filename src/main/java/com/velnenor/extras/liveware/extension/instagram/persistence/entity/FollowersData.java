/*
 * Holds one follower record as a numeric id and a text follow id, each stored as given by its
 * setter and starting as 0 and null.
 */
package com.velnenor.extras.liveware.extension.instagram.persistence.entity;

public class FollowersData {

    private long mID;
    private String mFollowId;

    public long getId() {
        return mID;
    }

    public String getFollowId() {
        return mFollowId;
    }

    public void setId(long id) {
        this.mID = id;
    }

    public void setFollowId(String followId) {
        this.mFollowId = followId;
    }

}
