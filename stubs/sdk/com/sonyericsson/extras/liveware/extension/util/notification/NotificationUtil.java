/*
 * Stand-in for the watch SDK library, which no registry serves: access to the host's sources and
 * events. Every call works on this package's sources and their events only.
 */
package com.sonyericsson.extras.liveware.extension.util.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.notification.Notification;

import java.util.ArrayList;

public final class NotificationUtil {

    /**
     * @return the id of this package's source with that specific id, or -1 when there is none
     */
    public static long getSourceId(final Context context, final String extensionSpecificId) {
        Cursor cursor = context.getContentResolver().query(Notification.Source.URI, new String[] {
            "_id"
        }, "packageName = ? AND extension_specific_id = ?", new String[] {
                context.getPackageName(), extensionSpecificId
        }, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<Long> getSourceIds(final Context context) {
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor cursor = context.getContentResolver().query(Notification.Source.URI, new String[] {
            "_id"
        }, "packageName = ?", new String[] {
            context.getPackageName()
        }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * @return the specific id of this package's source, or null when there is none
     */
    public static String getExtensionSpecificId(final Context context, final long sourceId) {
        Cursor cursor = context.getContentResolver().query(Notification.Source.URI, new String[] {
            "extension_specific_id"
        }, "packageName = ? AND _id = ?", new String[] {
                context.getPackageName(), Long.toString(sourceId)
        }, null);
        return firstString(cursor);
    }

    /**
     * @return the friend key of one of this package's events, or null when there is none
     */
    public static String getFriendKey(final Context context, final long eventId) {
        return firstString(queryEvents(context, new String[] {
            Notification.EventColumns.FRIEND_KEY
        }, "_id = ?", new String[] {
            Long.toString(eventId)
        }, null));
    }

    public static Uri addEvent(final Context context, final ContentValues values) {
        return context.getContentResolver().insert(Notification.Event.URI, values);
    }

    public static int updateEvents(final Context context, final ContentValues values,
            final String where, final String[] selectionArgs) {
        ArrayList<Long> ids = getSourceIds(context);
        return context.getContentResolver().update(Notification.Event.URI, values,
                own(ids, where), ownArgs(ids, selectionArgs));
    }

    public static Cursor queryEvents(final Context context, final String[] projection,
            final String selection, final String[] selectionArgs, final String sortOrder) {
        ArrayList<Long> ids = getSourceIds(context);
        return context.getContentResolver().query(Notification.Event.URI, projection,
                own(ids, selection), ownArgs(ids, selectionArgs), sortOrder);
    }

    /**
     * Deletes the events of all this package's sources.
     */
    public static int deleteAllEvents(final Context context) {
        ArrayList<Long> ids = getSourceIds(context);
        return context.getContentResolver().delete(Notification.Event.URI, own(ids, null),
                ownArgs(ids, null));
    }

    /**
     * Deletes the events of this package's source with that specific id.
     */
    public static int deleteAllEvents(final Context context, final String extensionSpecificId) {
        return context.getContentResolver().delete(Notification.Event.URI,
                Notification.EventColumns.SOURCE_ID + " = ?", new String[] {
                    Long.toString(getSourceId(context, extensionSpecificId))
                });
    }

    public static int markAllEventsAsRead(final Context context) {
        ContentValues values = new ContentValues();
        values.put(Notification.EventColumns.READ_STATUS, true);
        return updateEvents(context, values, null, null);
    }

    /**
     * Limits a selection to the events of the given sources, whose ids lead the arguments.
     */
    private static String own(final ArrayList<Long> sourceIds, final String selection) {
        StringBuilder own = new StringBuilder(Notification.EventColumns.SOURCE_ID + " IN (");
        for (int i = 0; i < sourceIds.size(); i++) {
            own.append(i == 0 ? "?" : ", ?");
        }
        own.append(')');
        return selection == null ? own.toString() : own + " AND (" + selection + ")";
    }

    private static String[] ownArgs(final ArrayList<Long> sourceIds, final String[] selectionArgs) {
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[sourceIds.size() + extra];
        for (int i = 0; i < sourceIds.size(); i++) {
            args[i] = Long.toString(sourceIds.get(i));
        }
        for (int i = 0; i < extra; i++) {
            args[sourceIds.size() + i] = selectionArgs[i];
        }
        return args;
    }

    private static String firstString(final Cursor cursor) {
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private NotificationUtil() {
    }
}
