/*
 * Receives SmartWatch host callbacks for the extension and turns them into work: registration and
 * refresh requests start a poll in InstagramBackgroundService, and tapped notification events open
 * a login screen or the event's link on the phone. A poll is started only once both notification
 * sources are registered. The first automatic poll per service instance is remembered in a flag,
 * while a refresh always forces an immediate one.
 */
package com.velnenor.extras.liveware.extension.instagram.liveware;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.velnenor.extras.liveware.extension.instagram.InstagramPreferenceActivity;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;

/**
 * Instagram extension service.
 */
public class InstagramService extends ExtensionService {

    private static final String LOG_TAG = "InstagramService";

    /**
     * Set once the first trigger has been sent, so later registration results in this instance do
     * not send another.
     */
    private boolean mSchedulePollChecked = false;

    /**
     * Create Instagram extension service.
     */
    public InstagramService() {
        // The key must match the extension_key registered in InstagramRegistrationInformation.
        super("com.velnenor.extras.liveware.extension.instagram.key");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("InstagramExtension", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("InstagramExtension", "onDestroy");
    }

    @Override
    protected void onRefreshRequest() {
        // A refresh bypasses the once-only guard and asks the background service to poll
        // immediately.
        checkSchedulePoll(true);
    }

    @Override
    public void onRegisterResult(final boolean result) {
        super.onRegisterResult(result);
        Log.d("InstagramExtension", "onRegisterResult before checkSchedulePoll");
        // Not forced, so the background service still applies its interval and pending-schedule
        // checks.
        checkSchedulePoll(false);
        Log.d("InstagramExtension", "onRegisterResult");
    }

    private void checkSchedulePoll(final boolean updateNow) {
        if (updateNow || !mSchedulePollChecked) {
            // Proceeds only when exactly two sources exist, the feed and authentication sources;
            // with fewer, nothing is sent and the flag stays false so a later call can retry.
            if (NotificationUtil.getSourceIds(this).size() == 2) {
                mSchedulePollChecked = true;
                Intent intent = new Intent("com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_TRIGGER_POLL");
                intent.setPackage(getPackageName());
                intent.putExtra("EXTRA_UPDATE_NOW", updateNow);
                startService(intent);
            }
        }
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new InstagramRegistrationInformation(ApplicationData.getAppContext());
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    @Override
    protected void onViewEvent(final Intent intent) {

        // IDs arrive as int extras and are widened to long; the source ID decides which source the
        // tapped event belongs to.
        Bundle bundle = intent.getExtras();
        long eventId = bundle.getInt("event_id");
        long sourceId = bundle.getInt("source_id");
        String extensionId = NotificationUtil.getExtensionSpecificId(this, sourceId);
        String action = bundle.getString("action");
        String friendKey = NotificationUtil.getFriendKey(this, eventId);

        Log.d(LOG_TAG, "onViewEvent(), extra action: " + action + ", eventId:" + " " + eventId
                + ", " + "sourceId: " + sourceId + ", " + "friendKey: " + friendKey);

        // Only action_1 is handled: on the authentication source it opens login, otherwise it
        // opens the event's friend key as a link.
        if ("action_1".equals(action)) {
            if ("EXTENSION_SPECIFIC_ID_AUTHENTICATION".equals(extensionId)) {
                startLoginDialog();
            } else {
                viewInPhone(friendKey, sourceId);
            }
        } else {
            Log.d(LOG_TAG, "onViewEvent(), invaldid extra action: " + action);
        }
    }

    /**
     * Opens the preference activity so the user can log in again.
     */
    private void startLoginDialog() {
        Intent viewIntent = new Intent(this, InstagramPreferenceActivity.class);
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK; SINGLE_TOP reuses an
        // instance already on top.
        viewIntent.putExtra("EXTRA_RENEW_PERMISSIONS", true);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(viewIntent);
    }

    /**
     * Falls back to openInBrowser only when openInApplication reports that no activity handled the
     * intent.
     */
    private void viewInPhone(final String friendKey, final long sourceId) {
        if (!openInApplication(friendKey, sourceId)) {
            Log.d(LOG_TAG, " viewInPhone was activated !!");
            openInBrowser(friendKey, sourceId);
        }
    }

    /**
     * Parses the friend key as a URI and returns true if startActivity did not throw
     * ActivityNotFoundException.
     */
    private boolean openInApplication(final String friendKey, final long sourceId) {

        Log.d(LOG_TAG, "Friend Key received in OpenInapp: " + friendKey);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.setData(Uri.parse(friendKey));
        boolean opened = false;
        try {
            Log.d(LOG_TAG, "OpenInApplication was requested!!!");
            startActivity(viewIntent);
            opened = true;
        } catch (ActivityNotFoundException e) {
            //Application not found on the system
        }
        return opened;
    }
    
    /**
     * Sends the same VIEW intent again; if no activity can handle it, the failure is only logged.
     */
    private void openInBrowser(final String friendKey, final long sourceId) { 

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.setData(Uri.parse(friendKey));

        try {
            startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Log.d(LOG_TAG, "No activity to view " + friendKey);
        }
        
    }
}
