package com.velnenor.extras.liveware.extension.instagram.persistence.entity;

/**
 * A row of the media table: the numeric _id, the media id text and the media path.
 */
public class MediaData {

    private long mID;
    private String mMediaId;
    private String mPath;

    /**
     * The argument order is (ID, MediaId, Path), while the table declares media_path before
     * media_id.
     */
    public MediaData(long ID, String MediaId, String Path) {
        this.mID = ID;
        this.mMediaId = MediaId;
        this.mPath = Path;
    }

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

    public void setId(long ID) {
        this.mID = ID;
    }

    public void setMediaId(String MediaId) {
        this.mMediaId = MediaId;
    }

    public void setPath(String Path) {
        this.mPath = Path;
    }

}
