/*
 * Holds one request record as a numeric id and a text request id, each stored as given by its
 * setter and starting as 0 and null.
 */
package com.velnenor.extras.liveware.extension.instagram.persistence.entity;

public class RequestsData {

    private long mID;
    private String mRequestId;

    public long getId() {
        return mID;
    }

    public void setId(long id) {
        this.mID = id;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

}
