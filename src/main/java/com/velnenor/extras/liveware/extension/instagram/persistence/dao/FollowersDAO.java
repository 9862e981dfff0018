package com.velnenor.extras.liveware.extension.instagram.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnenor.extras.liveware.extension.instagram.persistence.database.DatabaseHelper;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.FollowersData;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;

import java.util.ArrayList;

/**
 * Static helpers for the "instagram_followers" table. Every call goes through getConnection for
 * the shared DatabaseHelper.
 */
public class FollowersDAO {

    /**
     * Synchronized on FollowersDAO alone, so it does not serialize the queries run on the returned
     * helper.
     */
    public static synchronized DatabaseHelper getConnection() {
        return ((ApplicationData) ApplicationData.getAppContext()).getDataBaseHelper();
    }

    /**
     * Insert one followers entry to database.
     * 
     * @param follower The followers entry to be inserted in database.
     */
    public static long insert(FollowersData follower) {
        ContentValues values = fillContentValues(follower);
        // Returns the new row ID, or -1 on failure.
        long id = getConnection().getWritableDatabase().insert("instagram_followers", null,
                values);
        return id;
    }

    /**
     * Update one followers entry in database.
     * 
     * @param followers The followers entry to be updated in database.
     */
    public static int update(FollowersData followers) {
        ContentValues values = fillContentValues(followers);
        // Only follower_id is rewritten; _id is not in the values, so the row keeps its key.
        // Returns the count of changed rows, 0 when no row has that _id.
        int affected_rows = getConnection().getWritableDatabase().update("instagram_followers",
                values, "_id=" + followers.getId(), null);
        return affected_rows;
    }

    /**
     * Delete followers table rows.
     * 
     * @param id Specifies the ID of the table row to delete.
     */
    public static int delete(long id) {
        int affected_rows = getConnection().getWritableDatabase().delete("instagram_followers",
                "_id=" + id, null);
        return affected_rows;
    }

    /**
     * Delete all followers table rows.
     */
    public static int deleteAll() {
        // With a null where clause every follower row is removed.
        int affected_rows = getConnection().getWritableDatabase().delete("instagram_followers",
                null, null);
        return affected_rows;
    }

    /**
     * Get particular followers entry from followers table.
     * 
     * @param id Specifies the ID of the particular followers entry to be retrieved.
     * @return The particular followers entry matching the @param id. <code>null</code> if no
     *         followers entry could be retrieved.
     */
    public static FollowersData select(long id) {
        FollowersData followers = null;
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_followers",
                new String[] {
                    "*"
                },
                "_id=" + id, null, null, null, null);
        // Only the first row is read, and the cursor is closed on both the found and the not-found
        // path.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                followers = setUpDataUsingCursor(cursor);
            }
            cursor.close();
        }
        return followers;
    }

    /**
     * Get all the follower entries from followers table.
     * 
     * @return A list containing all follower entries from the followers table. An empty list will
     *         be returned if no followers entries were found.
     */
    public static ArrayList<FollowersData> selectAll() {
        ArrayList<FollowersData> followEntries = new ArrayList<FollowersData>();
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_followers",
                new String[] {
                    "*"
                },
                null, null, null, null, "_id DESC");
        // Results are ordered by _id, highest first. No rows, or a null cursor, gives an empty
        // list rather than null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    FollowersData follow = setUpDataUsingCursor(cursor);
                    followEntries.add(follow);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return followEntries;
    }

    /**
     * Creates a content values.
     * 
     * @param followers The follow entry to insert a followers table.
     * @return values content values which include every particular follow to be inserted into
     *         followers table.
     */
    private static ContentValues fillContentValues(FollowersData followers) {
        ContentValues values = new ContentValues();
        values.put("follower_id", followers.getFollowId());
        return values;
    }

    /**
     * Gets the count of rows from follow table matching follow Id.
     * 
     * @param followId The follow ID to be searched in the follow table.
     * @return cursor interface returned upon database query.
     */
    public static Cursor isFollowAdded(String followId) {
        // Returns an open cursor with one row whose column 0 holds the match count; the caller
        // must move to that row, read the count and close the cursor. followId is bound as an
        // argument, and SQLiteDatabase rejects a null bind value with IllegalArgumentException.
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_followers",
                new String[] {
                    "COUNT(*)"
                }, "follower_id = ?", new String[] {
                    followId
                }, null, null, null);
        return cursor;
    }

    /**
     * Sets the follow entry data with retrieved cursor values from followers table.
     * 
     * @param cursor The cursor instance to be looped thoroughly retrieving followers table.
     * @return FollowersData instance with followers entity data.
     */
    private static FollowersData setUpDataUsingCursor(Cursor cursor) {
        FollowersData follow = new FollowersData();
        // getColumnIndex returns -1 for a column missing from the result, and the read then fails;
        // the queries here select "*", so _id and follower_id are present.
        follow.setId(cursor.getLong(cursor
                .getColumnIndex("_id")));
        follow.setFollowId(cursor.getString(cursor
                .getColumnIndex("follower_id")));
        return follow;
    }
}
