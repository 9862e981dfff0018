package com.velnenor.extras.liveware.extension.instagram.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnenor.extras.liveware.extension.instagram.persistence.database.DatabaseHelper;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.RequestsData;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;

import java.util.ArrayList;

/**
 * Static helpers for the "instagram_requests" table, one request_id per row.
 */
public class RequestsDAO {

    /**
     * The lock is RequestsDAO's class object, so it covers this lookup only and not the queries
     * that follow on the returned helper.
     */
    public static synchronized DatabaseHelper getConnection() {
        return ((ApplicationData) ApplicationData.getAppContext()).getDataBaseHelper();
    }

    /**
     * Insert one requests entry to database.
     * 
     * @param request The requests entry to be inserted in database.
     */
    public static long insert(RequestsData request) {
        ContentValues values = fillContentValues(request);
        // Returns the new row ID, or -1 on failure.
        long id = getConnection().getWritableDatabase().insert("instagram_requests", null,
                values);
        return id;
    }

    /**
     * Update one requests entry in database.
     * 
     * @param requests The requests entry to be updated in database.
     */
    public static int update(RequestsData requests) {
        ContentValues values = fillContentValues(requests);
        // Only request_id is rewritten; _id is kept because it is not in the values. Returns the
        // number of rows changed, 0 when no row has that _id.
        int affected_rows = getConnection().getWritableDatabase().update("instagram_requests",
                values, "_id=" + requests.getId(), null);
        return affected_rows;
    }

    /**
     * Delete requests table rows.
     * 
     * @param id Specifies the ID of the table row to delete.
     */
    public static int delete(long id) {
        int affected_rows = getConnection().getWritableDatabase().delete("instagram_requests",
                "_id=" + id, null);
        return affected_rows;
    }

    /**
     * Delete all requests table rows.
     */
    public static int deleteAll() {
        // A null where clause removes every request row.
        int affected_rows = getConnection().getWritableDatabase().delete("instagram_requests",
                null, null);
        return affected_rows;
    }

    /**
     * Get particular requests entry from requests table.
     * 
     * @param id Specifies the ID of the particular request entry to be retrieved.
     * @return The particular requests entry matching the @param id. <code>null</code> if no
     *         requests entry could be retrieved.
     */
    public static RequestsData select(long id) {
        RequestsData request = null;
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_requests",
                new String[] {
                    "*"
                },
                "_id=" + id, null, null, null, null);
        // The first matching row is mapped, and the cursor is closed whether or not one was found.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                request = setUpDataUsingCursor(cursor);
            }
            cursor.close();
        }
        return request;
    }

    /**
     * Get all the requests entries from requests table.
     * 
     * @return A list containing all requests entries from the requests table. An empty list will be
     *         returned if no requests entries were found.
     */
    public static ArrayList<RequestsData> selectAll() {
        ArrayList<RequestsData> requestEntries = new ArrayList<RequestsData>();
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_requests",
                new String[] {
                    "*"
                },
                null, null, null, null, "_id DESC");
        // Rows are read highest _id first. An empty table or a null cursor yields an empty list,
        // never null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    RequestsData request = setUpDataUsingCursor(cursor);
                    requestEntries.add(request);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return requestEntries;
    }

    /**
     * Gets the count of rows from request table matching request Id.
     * 
     * @param requestId The request ID to be searched in the request table.
     * @return cursor interface returned upon database query.
     */
    public static Cursor isRequestAdded(String requestId) {
        // Returns an open cursor holding one row, with the number of rows for requestId in column
        // 0. The caller must move to that row before reading it and then close the cursor.
        // requestId is bound as an argument; a null value is rejected with
        // IllegalArgumentException.
        Cursor cursor = getConnection().getReadableDatabase().query("instagram_requests",
                new String[] {
                    "COUNT(*)"
                }, "request_id = ?", new String[] {
                    requestId
                }, null, null, null);
        return cursor;
    }

    /**
     * Creates a content values.
     * 
     * @param requests The request entry to insert a request table.
     * @return values content values which include every particular request to be inserted into
     *         request table.
     */
    private static ContentValues fillContentValues(RequestsData requests) {
        ContentValues values = new ContentValues();
        // _id is not part of these values, so inserts leave it to the database and updates do not
        // change it.
        values.put("request_id", requests.getRequestId());
        return values;
    }

    /**
     * Sets the request entry data with retrieved cursor values from request table.
     * 
     * @param cursor The cursor instance to be looped thoroughly retrieving request table.
     * @return RequestsData instance with request entity data.
     */
    private static RequestsData setUpDataUsingCursor(Cursor cursor) {
        RequestsData request = new RequestsData();
        // Both columns are found by name in a "*" result; an absent column gives index -1 and the
        // read fails.
        request.setId(cursor.getLong(cursor
                .getColumnIndex("_id")));
        request.setRequestId(cursor.getString(cursor
                .getColumnIndex("request_id")));
        return request;
    }
}
