package com.velnenor.extras.liveware.extension.instagram.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnenor.extras.liveware.extension.instagram.persistence.database.DatabaseHelper;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.MediaData;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;

import java.util.ArrayList;

/**
 * Static helpers for the "instagram_media" table. A row holds a media_id and the media_path stored
 * for it.
 */
public class MediaDAO {

    /**
     * Synchronized on MediaDAO, so only callers of this method are ordered, not the database work
     * done with its result.
     */
    public static synchronized DatabaseHelper getConnection() {
        return ((ApplicationData) ApplicationData.getAppContext()).getDataBaseHelper();
    }

    /**
     * Insert one media entry to database.
     * 
     * @param mediaData The media entry to be inserted in database.
     */
    public static long insert(MediaData mediaData) {
        ContentValues values = fillContentValues(mediaData);
        // Returns the row ID of the new entry, or -1 when the insert fails.
        long id = getConnection().getWritableDatabase().insert("instagram_media", null,
                values);
        return id;
    }

    /**
     * Update one media entry in database.
     * 
     * @param media The media entry to be updated in database.
     */
    public static int update(MediaData media) {
        ContentValues values = fillContentValues(media);
        // Rewrites media_id and media_path for the row with the entity's _id; _id is not in the
        // values and stays unchanged. Returns the number of rows changed, 0 if none matched.
        int affected_rows = getConnection().getWritableDatabase().update("instagram_media",
                values, "_id=" + media.getId(), null);
        return affected_rows;
    }

    /**
     * Delete media table rows.
     * 
     * @param id Specifies the ID of the table row to delete.
     */
    public static int delete(long id) {
        int affected_rows = getConnection().getWritableDatabase().delete("instagram_media",
                "_id=" + id, null);
        return affected_rows;
    }

    /**
     * Delete all media table rows.
     */
    public static int deleteAll() {
        // Passing null as the where clause clears the whole media table.
        int affected_rows = getConnection().getWritableDatabase().delete("instagram_media",
                null, null);
        return affected_rows;
    }

    /**
     * Get media entry from media table.
     * 
     * @param id Specifies the ID of the particular media entry to be retrieved.
     * @return The particular media entry matching the @param id. <code>null</code> if no media
     *         entry could be retrieved.
     */
    public static MediaData select(long id) {
        MediaData media = null;
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_media",
                new String[] {
                    "*"
                },
                "_id=" + id, null, null, null, null);
        // Only the first row is read, and the cursor is closed even when no row matched.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                media = setUpDataUsingCursor(cursor);
            }
            cursor.close();
        }
        return media;
    }

    /**
     * Get all the media entries from media table.
     * 
     * @return A list containing all media entries from the media table. An empty list will be
     *         returned if no media entries were found.
     */
    public static ArrayList<MediaData> selectAll() {
        ArrayList<MediaData> mediaEntries = new ArrayList<MediaData>();
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_media",
                new String[] {
                    "*"
                },
                null, null, null, null, "_id DESC");
        // Ordered by _id, highest first. No rows, or a null cursor, leaves the list empty; null is
        // never returned.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    MediaData media = setUpDataUsingCursor(cursor);
                    mediaEntries.add(media);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return mediaEntries;
    }

    /**
     * Creates a content values.
     * 
     * @param media The media entry to insert a media table.
     * @return values content values which include every particular media to be inserted into media
     *         table.
     */
    private static ContentValues fillContentValues(MediaData media) {
        ContentValues values = new ContentValues();
        values.put("media_id", media.getMediaId());
        values.put("media_path", media.getPath());
        return values;
    }

    /**
     * Sets the media entry data with retrieved cursor values from media table.
     * 
     * @param cursor The cursor instance to be looped thoroughly retrieving media table.
     * @return MediaData instance with media entity data.
     */
    private static MediaData setUpDataUsingCursor(Cursor cursor) {
        MediaData media = new MediaData();
        // The columns are looked up by name in a "*" result; a missing one gives index -1 and the
        // read fails.
        media.setId(cursor.getLong(cursor
                .getColumnIndex("_id")));
        media.setMediaId(cursor.getString(cursor
                .getColumnIndex("media_id")));
        media.setPath(cursor.getString(cursor
                .getColumnIndex("media_path")));
        return media;
    }
}
