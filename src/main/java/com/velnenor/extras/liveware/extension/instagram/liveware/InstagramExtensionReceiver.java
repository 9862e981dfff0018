/*
 * Forwards each broadcast it receives to one of two services, chosen by its action, so the work
 * runs in a service and not in the receiver's short onReceive.
 */
package com.velnenor.extras.liveware.extension.instagram.liveware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands the watch host's requests to InstagramService, and the system's locale change to
 * InstagramBackgroundService, which rewrites the not-logged-in event.
 */
public class InstagramExtensionReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "InstagramExtensionReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(LOG_TAG, "onReceive: " + intent.getAction());
        // The copy keeps the original action and extras, so the service sees the request as the
        // sender made it; only the target class is set.
        Intent serviceIntent = new Intent(intent);
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            serviceIntent.setClass(context, InstagramBackgroundService.class);
        } else {
            serviceIntent.setClass(context, InstagramService.class);
        }
        context.startService(serviceIntent);
    }
}
