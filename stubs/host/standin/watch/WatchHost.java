/*
 * Stand-in for the watch host app (not rebuilt here): its side of the talk with an extension.
 * It attaches its provider, connects a watch, and sends its register, refresh and view-event
 * requests as broadcasts; it also reads back the events it shows on the watch.
 */
package standin.watch;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sonyericsson.extras.liveware.aef.notification.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

public final class WatchHost {

    /** The column of each shown event that names its source by its extension specific id. */
    public static final String SOURCE = "source";

    public static void attach() {
        Robolectric.setupContentProvider(WatchHostProvider.class, Notification.AUTHORITY);
    }

    public static void connectWatch(Context context) {
        ContentValues watch = new ContentValues();
        watch.put("name", "watch");
        watch.put("connected", 1);
        context.getContentResolver().insert(Notification.Watch.URI, watch);
    }

    public static void requestRegistration(Context context) {
        context.sendBroadcast(new Intent(Notification.Intents.REGISTER_REQUEST));
    }

    public static void requestRefresh(Context context) {
        context.sendBroadcast(new Intent(Notification.Intents.REFRESH_REQUEST));
    }

    /**
     * The user chose an action on an event on the watch.
     */
    public static void viewEvent(Context context, long eventId, long sourceId, String action) {
        Intent intent = new Intent(Notification.Intents.VIEW_EVENT);
        intent.putExtra("event_id", (int) eventId);
        intent.putExtra("source_id", (int) sourceId);
        intent.putExtra("action", action);
        context.sendBroadcast(intent);
    }

    /**
     * @return the events on the watch, oldest first, each with its source under SOURCE
     */
    public static List<ContentValues> events(Context context) {
        return events(context, null);
    }

    /**
     * @return the events on the watch from the source with that extension specific id
     */
    public static List<ContentValues> events(Context context, String source) {
        ContentResolver resolver = context.getContentResolver();
        Map<Long, String> sources = new HashMap<Long, String>();
        Cursor sourceRows = resolver.query(Notification.Source.URI, new String[] {
                "_id", "extension_specific_id"
        }, null, null, null);
        while (sourceRows.moveToNext()) {
            sources.put(sourceRows.getLong(0), sourceRows.getString(1));
        }
        sourceRows.close();
        List<ContentValues> events = new ArrayList<ContentValues>();
        Cursor cursor = resolver.query(Notification.Event.URI, null, null, null, "_id");
        while (cursor.moveToNext()) {
            ContentValues event = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, event);
            event.put(SOURCE, sources.get(event.getAsLong(Notification.EventColumns.SOURCE_ID)));
            if (source == null || source.equals(event.getAsString(SOURCE))) {
                events.add(event);
            }
        }
        cursor.close();
        return events;
    }

    private WatchHost() {
    }
}
