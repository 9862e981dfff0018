package com.velnenor.extras.liveware.extension.instagram.persistence.entity;

/**
 * A row of the comments table. Its id is the unique text comment id, not the numeric row _id.
 */
public class CommentsData {

    private String mID;

    public String getId() {
        return mID;
    }

    public void setId(String id) {
        this.mID = id;
    }

}
