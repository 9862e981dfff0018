package com.velnenor.extras.liveware.extension.instagram.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnenor.extras.liveware.extension.instagram.persistence.database.DatabaseHelper;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.CommentsData;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;

import java.util.ArrayList;

/**
 * Static helpers for the "instagram_comments" table. Each call fetches the shared DatabaseHelper
 * through getConnection, so no database handle is kept between calls.
 */
public class CommentsDAO {

    /**
     * The lock is the CommentsDAO class, so it only orders callers of this lookup, not the
     * database work that follows. The cast throws ClassCastException if the application context is
     * not an ApplicationData.
     */
    public static synchronized DatabaseHelper getConnection() {
        return ((ApplicationData) ApplicationData.getAppContext()).getDataBaseHelper();
    }

    /**
     * Insert one commentaries entry to database.
     * 
     * @param comment The commentaries entry to be inserted in database.
     */
    public static long insert(CommentsData comment) {
        ContentValues values = fillContentValues(comment);
        // Returns the new row ID, or -1 if the insert fails.
        long id = getConnection().getWritableDatabase().insert("instagram_comments", null,
                values);
        return id;
    }

    /**
     * Update one commentaries entry in database.
     * 
     * @param comment The commentaries entry to be updated in database.
     */
    public static int update(CommentsData comment) {
        ContentValues values = fillContentValues(comment);
        // The entity's id is the comment id, passed as a bound argument rather than joined into
        // the SQL text. Returns the number of rows changed; 0 means no row had that comment id.
        int affected_rows = getConnection().getWritableDatabase().update("instagram_comments",
                values, "comment_id=?", new String[] {
                    String.valueOf(comment.getId())
                });
        return affected_rows;
    }

    /**
     * Delete commentaries table rows.
     * 
     * @param id Specifies the ID of the table row to delete.
     */
    public static int delete(long id) {
        int affected_rows = getConnection().getWritableDatabase().delete("instagram_comments",
                "_id=" + id, null);
        return affected_rows;
    }

    /**
     * Delete all commentaries table rows.
     */
    public static int deleteAll() {
        // A null where clause removes every row of the table.
        int affected_rows = getConnection().getWritableDatabase().delete("instagram_comments",
                null, null);
        return affected_rows;
    }

    /**
     * Get particular commentaries entry from commentaries table.
     * 
     * @param id Specifies the ID of the particular commentaries entry to be retrieved.
     * @return The particular commentaries entry matching the @param id. <code>null</code> if no
     *         commentaries entry could be retrieved.
     */
    public static CommentsData select(long id) {
        CommentsData comments = null;
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_comments",
                new String[] {
                    "*"
                },
                "_id=" + id, null, null, null, null);
        // Only the first matching row is used. The cursor is closed whether or not a row was
        // found.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                comments = setUpDataUsingCursor(cursor);
            }
            cursor.close();
        }
        return comments;
    }

    /**
     * Get all the commentaries entries from commentaries table.
     * 
     * @return A list containing all commentaries entries from the commentaries table. An empty list
     *         will be returned if no commentaries entries were found.
     */
    public static ArrayList<CommentsData> selectAll() {
        ArrayList<CommentsData> commentsEntries = new ArrayList<CommentsData>();
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_comments",
                new String[] {
                    "*"
                },
                null, null, null, null, "_id DESC");
        // Rows are read highest _id first. A null cursor or an empty table gives an empty list,
        // never null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    CommentsData comment = setUpDataUsingCursor(cursor);
                    commentsEntries.add(comment);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return commentsEntries;
    }

    /**
     * Creates a content values.
     * 
     * @param comments The commentaries entry to insert a comments table.
     * @return values content values which include every particular comments to be
     *         inserted into comments table.
     */
    private static ContentValues fillContentValues(CommentsData comments) {
        ContentValues values = new ContentValues();
        // Only comment_id is written, and it takes the entity's id; _id is never in the values, so
        // update leaves a row's _id as it is.
        values.put("comment_id", comments.getId());
        return values;
    }

    /**
     * Sets the commentaries entry data with retrieved cursor values from comments table.
     * 
     * @param cursor The cursor instance to be looped thoroughly retrieving comments table.
     * @return CommentsData instance with comments entity data.
     */
    private static CommentsData setUpDataUsingCursor(Cursor cursor) {
        CommentsData comment = new CommentsData();
        // Only comment_id is read back into the entity; the row's _id is not copied.
        comment.setId(cursor.getString(cursor
                .getColumnIndex("comment_id")));
        return comment;
    }
}
