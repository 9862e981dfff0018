package com.velnenor.extras.liveware.extension.instagram.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnenor.extras.liveware.extension.instagram.persistence.database.DatabaseHelper;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.LikesData;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;

import java.util.ArrayList;

/**
 * Static helpers for the "instagram_likes" table. A row pairs a media_id with the like_user_id of
 * the user who liked it.
 */
public class LikesDAO {

    /**
     * Locks LikesDAO only, so it guards this lookup and not the database calls made on its result.
     */
    public static synchronized DatabaseHelper getConnection() {
        return ((ApplicationData) ApplicationData.getAppContext()).getDataBaseHelper();
    }

    /**
     * Insert one like entry to database.
     * 
     * @param likesData The like entry to be inserted in database.
     */
    public static long insert(LikesData likesData) {
        ContentValues values = fillContentValues(likesData);
        // Returns the new row ID, or -1 if the insert fails.
        long id = getConnection().getWritableDatabase().insert("instagram_likes", null,
                values);
        return id;
    }

    /**
     * Update one like entry in database.
     * 
     * @param like The like entry to be updated in database.
     */
    public static int update(LikesData like) {
        ContentValues values = fillContentValues(like);
        // Both media_id and like_user_id are overwritten from the entity; _id is not in the values
        // and is kept. Returns the number of rows changed, 0 when the _id matches nothing.
        int affected_rows = getConnection().getWritableDatabase().update("instagram_likes",
                values, "_id=" + like.getId(), null);
        return affected_rows;
    }

    /**
     * Delete likes table rows.
     * 
     * @param id Specifies the ID of the table row to delete.
     */
    public static int delete(long id) {
        int affected_rows = getConnection().getWritableDatabase().delete("instagram_likes",
                "_id=" + id, null);
        return affected_rows;
    }

    /**
     * Delete all likes table rows.
     */
    public static int deleteAll() {
        // A null where clause deletes all like rows.
        int affected_rows = getConnection().getWritableDatabase().delete("instagram_likes",
                null, null);
        return affected_rows;
    }

    /**
     * Get particular like entry from likes table.
     * 
     * @param id Specifies the ID of the particular likes entry to be retrieved.
     * @return The particular likes entry matching the @param id. <code>null</code> if no likes
     *         entry could be retrieved.
     */
    public static LikesData select(long id) {
        LikesData like = null;
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_likes",
                new String[] {
                    "*"
                },
                "_id=" + id, null, null, null, null);
        // The cursor is closed whether or not the _id matched, and only the first row is turned
        // into an entity.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                like = setUpDataUsingCursor(cursor);
            }
            cursor.close();
        }
        return like;
    }

    /**
     * Get all the likes entries from likes table.
     * 
     * @return A list containing all like entries from the likes table. An empty list will be
     *         returned if no likes entries were found.
     */
    public static ArrayList<LikesData> selectAll() {
        ArrayList<LikesData> likesEntries = new ArrayList<LikesData>();
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_likes",
                new String[] {
                    "*"
                },
                null, null, null, null, "_id DESC");
        // Entries come highest _id first. An empty table or null cursor yields an empty list,
        // never null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    LikesData like = setUpDataUsingCursor(cursor);
                    likesEntries.add(like);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return likesEntries;
    }

    /**
     * Gets the count of rows from like table matching like user Id and media Id.
     * 
     * @param likesId The like user Id to be searched in the like table.
     * @param mediaId The media Id to be searched in the like table.
     * @return cursor interface returned upon database query.
     */
    public static Cursor isLikeAdded(String likesId, String mediaId) {
        // Counts rows where both values match together, so the same user on another media, or
        // another user on the same media, is not counted. The caller gets an open cursor, must
        // read column 0 of its single row and close it. Both arguments are bound, and a null value
        // is rejected with IllegalArgumentException.
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_likes",
                new String[] {
                    "COUNT(*)"
                }, "like_user_id = ? AND media_id = ?",
                new String[] {
                        likesId, mediaId
                }, null, null, null);
        return cursor;
    }

    /**
     * Creates a content values.
     * 
     * @param likes The like entry to insert a likes table.
     * @return values content values which include every particular like to be inserted into likes
     *         table.
     */
    private static ContentValues fillContentValues(LikesData likes) {
        ContentValues values = new ContentValues();
        // _id is left out, so the row keeps its key when this feeds an update.
        values.put("media_id", likes.getMediaId());
        values.put("like_user_id", likes.getLikeUserId());
        return values;
    }

    /**
     * Sets the like entry data with retrieved cursor values from likes table.
     * 
     * @param cursor The cursor instance to be looped thoroughly retrieving likes table.
     * @return LikesData instance with likes entity data.
     */
    private static LikesData setUpDataUsingCursor(Cursor cursor) {
        LikesData like = new LikesData();
        // All three columns come from the "*" selection; a missing column would make
        // getColumnIndex return -1 and the read fail.
        like.setId(cursor.getLong(cursor
                .getColumnIndex("_id")));
        like.setMediaId(cursor.getString(cursor
                .getColumnIndex("media_id")));
        like.setLikeUserId(cursor.getString(cursor
                .getColumnIndex("like_user_id")));
        return like;
    }
}
