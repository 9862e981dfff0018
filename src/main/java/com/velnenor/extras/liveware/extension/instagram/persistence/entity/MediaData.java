/*
 * Holds one media record as a numeric id, a text media id and a text path. They are filled through
 * the three-argument constructor or through the setters, with no checks on any value.
 */
package com.velnenor.extras.liveware.extension.instagram.persistence.entity;

public class MediaData {

    private long mID;
    private String mMediaId;
    private String mPath;

    /**
     * The argument order is (id, mediaId, path), while the table declares media_path before
     * media_id.
     */
    public MediaData(long id, String mediaId, String path) {
        this.mID = id;
        this.mMediaId = mediaId;
        this.mPath = path;
    }

    /**
     * Leaves the id at 0 and both strings null until the setters run.
     */
    public MediaData() {
    }

    public long getId() {
        return mID;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getPath() {
        return mPath;
    }

    public void setId(long id) {
        this.mID = id;
    }

    public void setMediaId(String mediaId) {
        this.mMediaId = mediaId;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

}
