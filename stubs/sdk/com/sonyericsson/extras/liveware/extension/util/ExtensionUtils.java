/*
 * Stand-in for the watch SDK library, which no registry serves: the helpers this extension calls.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.notification.Notification;

public final class ExtensionUtils {

    /**
     * @return an android.resource:// URI of the resource, which the host can open
     */
    public static String getUriString(final Context context, final int resourceId) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(Integer.toString(resourceId)).toString();
    }

    /**
     * @return whether the host has a watch connected
     */
    public static boolean areAnyAccessoriesConnected(final Context context) {
        Cursor cursor = context.getContentResolver().query(Notification.Watch.URI, null,
                "connected = ?", new String[] {
                    "1"
                }, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    private ExtensionUtils() {
    }
}
