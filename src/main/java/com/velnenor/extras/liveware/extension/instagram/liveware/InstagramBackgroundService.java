/*
 * Polls the Instagram API in the background for a SmartWatch notification extension and keeps the
 * watch's notification events in step with the login state. Intents arrive one at a time on the
 * IntentService worker thread: a trigger-poll checks accessories, login and the stored schedule,
 * then probes connectivity, starts three chained AsyncTasks and arms the next AlarmManager alarm.
 * A check-poll intent cancels whichever tasks are running, and a cancel-poll intent removes the
 * alarm and can wipe events. The task references are static so a later intent, possibly handled by
 * a new service instance, can still reach and cancel tasks started earlier.
 */
package com.velnenor.extras.liveware.extension.instagram.liveware;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.velnenor.extras.liveware.extension.instagram.InstagramSessionStore;
import com.velnenor.extras.liveware.extension.instagram.MediaTasks;
import com.velnenor.extras.liveware.extension.instagram.R;
import com.velnenor.extras.liveware.extension.instagram.UserFollowed;
import com.velnenor.extras.liveware.extension.instagram.UserRequest;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.FollowersDAO;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This background service handles the work that will be performed by the extension.
 * In this case, communicating with the Instagram API, retrieving requested feeds,
 * and enabling them in the SmartWatch device.
 * 
 */

public class InstagramBackgroundService extends IntentService {

    private static final String LOG_TAG = "InstagramBackgService";
    private static final String BACKGROUND_THREAD_NAME =
            "InstagramExtensionBackgroundThread";

    /**
     * Current URLs for the followed-by, media and requested-by calls; the follow-on listeners read
     * them and may replace them with the next page URL before restarting a task.
     */
    private String mFollowedTaskUrl, mMediaTaskUrl, mRequestTaskUrl;

    /**
     * Static so that a check-poll intent handled after this instance is gone can still cancel the
     * running tasks; each listener overwrites its field with the newest chained task.
     */
    private static AsyncTask<Object, Void, Void> mMediaTask = null;
    private static AsyncTask<Object, Void, Void> mUserRequestTask = null;
    private static AsyncTask<Object, Void, Void> mUserFollowedTask = null;


    /**
     * Listeners are built by createListeners and must exist before executeTasks, because each new
     * task receives its listener at construction.
     */
    private OnCancelTaskListener mOnCancelMediaTask;

    private OnPostCancelTaskListener mOnPostCancelRequestTask;
    private OnPostCancelTaskListener mOnPostCancelFollowedTask;

    /**
     * True when the followers table was empty at the start of this poll; passed to both paginated
     * tasks and carried through every chained restart.
     */
    private boolean mFirstSync;

    /**
     * Listener interface for the AsyncronousTask class to execute task in
     * series.
     */
    public interface OnCancelTaskListener {
        /**
         * This method is the next task to be called in series.
         * 
         * @param numberOfRequests The number of the available API calls remaining
         */
        void onCancelTask(int numberOfRequests);

    }

    public interface OnPostCancelTaskListener {

        /**
         * This method is the next task to be called in series.
         * 
         * @param nextPage The URL of the next page, or "cancel" to repeat the current one
         * @param numberOfRequests The number of the available API calls remaining
         * @param firstSync Whether it's the first Sync, to avoid repeated
         *            requests.
         */

        void onPostCancelTask(String nextPage, int numberOfRequests, boolean firstSync);
    }

    /**
     * Create background service.
     */
    public InstagramBackgroundService() {
        // The name labels the single worker thread, so intents are processed in order, never in
        // parallel.
        super(BACKGROUND_THREAD_NAME);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Log.d(LOG_TAG, "OnHandleIntent - " + intent.getAction());
            // Action strings are compared as literals and must match the ones built in
            // createPendingPollIntent and InstagramService exactly.
            if ("com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_TRIGGER_POLL".equals(action)) {
                triggerPoll(intent);
            } else if ("com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_CHECK_POLL".equals(action)) {
                Log.d(LOG_TAG, "INTENT_ACTION_CHECK_POLL");
                if (mMediaTask != null) {
                    Log.d(LOG_TAG, "Cancelling mMediaTask!!");
                    ((MediaTasks)mMediaTask).resetNumberofRequests();
                    mMediaTask.cancel(true);
                }
                if (mUserRequestTask != null) {
                    ((UserRequest)mUserRequestTask).resetNumberofRequests();
                    mUserRequestTask.cancel(true);
                }
                if (mUserFollowedTask != null) {
                    ((UserFollowed)mUserFollowedTask).resetNumberofRequests();
                    mUserFollowedTask.cancel(true);
                }

            } else if ("com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_CANCEL_POLL".equals(action)) {
                Log.d(LOG_TAG, "OnHandleIntent - INTENT_ACTION_CANCEL_POLL");
                cancelPoll();
                // Without the extra, or with it false, only the alarm is removed and existing
                // events stay.
                boolean clearuserData = intent.getBooleanExtra("EXTRA_CLEAR_USER_DATA", false);
                if (clearuserData) {
                    // This source ID string, trailing space included, must equal the one
                    // registered in InstagramRegistrationInformation or no events would match.
                    NotificationUtil.deleteAllEvents(this, "EXTENSION_SPECIFIC_ID_INSTAGRAM ");
                    // After wiping the feed events, this re-adds the not-logged-in event if the
                    // user is logged out.
                    checkAuthenticationEvents();
                }
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                updateNoFeedsEventsLocaleChanged();
            }
        }
    }

    private void triggerPoll(final Intent intent) {
        // Runs first so the login event is corrected even when the poll itself is then abandoned.
        checkAuthenticationEvents();
        boolean updateNow = intent.getBooleanExtra("EXTRA_UPDATE_NOW", false);

        // Each early exit cancels the alarm, so polling stops until something sends a new trigger
        // intent.
        if (!ExtensionUtils.areAnyAccessoriesConnected(this)) {
            Dbg.d("triggerPoll canceled - No accessories connected, cancel poll");
            cancelPoll();
        } else if (!InstagramSessionStore.isLoggedIn(this)) {
            Dbg.d("triggerPoll canceled - Not logged in");
            cancelPoll();
        } else {
            // A forced update skips both the interval check and the pending-schedule check and
            // polls at once.
            if (!updateNow) {
                if (InstagramSessionStore.getPollInterval(this) == 0) {
                    Dbg.d("triggerPoll canceled - Poll interval set to never");
                    cancelPoll();
                    return;
                }
                long currentTime = System.currentTimeMillis();
                long nextPollTime = InstagramSessionStore
                        .getSchedulePollTime(this);
                // Example: stored next poll 10:30, now 10:20, so the alarm is re-armed for 600000
                // ms instead of polling early.
                if (nextPollTime > currentTime) {
                    Dbg.d("triggerPoll canceled - Pending poll exist");
                    reSchedulePoll(nextPollTime - currentTime);
                    return;
                }
            }
            // prepareRequests always ends by scheduling the next poll, whether or not the network
            // probe succeeds.
            prepareRequests();
        }
    }

    private void schedulePoll() {
        Dbg.d("schedulePoll");
        long pollInterval = InstagramSessionStore.getPollInterval(this);
        // An interval of 0 means never; no alarm is set and the cancelled one stays cancelled.
        if (pollInterval == 0) {
            Dbg.d("schedulePoll canceled - Poll interval set to never");
        } else {
            reSchedulePoll(pollInterval);
        }
    }

    /**
     * Arms one wake-up alarm after the given delay and records the matching wall-clock time for
     * triggerPoll to compare against.
     */
    private void reSchedulePoll(long timeToNextPoll) {
        Dbg.d("reSchedulePoll, timeToNextPoll: " + timeToNextPoll);
        // Removes any earlier alarm for the same PendingIntent before arming the new one.
        cancelPoll();
        long pollInterval = InstagramSessionStore.getPollInterval(this);
        // Caps the delay at the current interval. Example: interval 30 min, 45 min left from an
        // older longer interval, so the alarm fires in 30 min.
        if (timeToNextPoll > pollInterval) {
            timeToNextPoll = pollInterval;
        }
        final AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm runs on elapsed-realtime while the stored time is wall-clock, so the stored
        // value is what triggerPoll's System.currentTimeMillis comparison uses.
        final long startTime = SystemClock.elapsedRealtime() + timeToNextPoll;
        final PendingIntent pi = createPendingPollIntent();
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, pi);
        InstagramSessionStore.storeSchedulePollTime(this,
                System.currentTimeMillis() + timeToNextPoll);
    }

    private void cancelPoll() {
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createPendingPollIntent();
        mgr.cancel(pi);
    }

    /**
     * Builds the same intent, request code and flags on every call, so the PendingIntent used in
     * cancelPoll matches the one passed to AlarmManager.set.
     */
    private PendingIntent createPendingPollIntent() {
        Intent intentTrigger = new Intent("com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_TRIGGER_POLL");
        intentTrigger.setPackage(getPackageName());
        // Alarm-fired polls are never forced, so they go through the interval and schedule checks.
        intentTrigger.putExtra("EXTRA_UPDATE_NOW", false);
        PendingIntent pi = PendingIntent
                .getService(this, 0, intentTrigger, 0);
        return pi;
    }

    /**
     * Clears every event of this extension, marks the session logged out, stops polling and adds
     * an unread not-logged-in event.
     */
    private void setLoggedOut() {
        NotificationUtil.deleteAllEvents(this);
        InstagramSessionStore.setLoggedIn(this, false);
        cancelPoll();
        addEventNotLoggedIn(true);
    }

    /**
     * Re-reads the title and message from resources so an existing not-logged-in event shows text
     * in the new locale; it is also marked read so the change does not alert the user.
     */
    private void updateNoFeedsEventsLocaleChanged() {
        // Check to see that Not Logged in event exists. Update locale
        long sourceId = NotificationUtil.getSourceId(this, "EXTENSION_SPECIFIC_ID_AUTHENTICATION");
        String selection = "sourceId = " + sourceId;
        if (eventExists(selection, null)
                && !InstagramSessionStore.isLoggedIn(ApplicationData.getAppContext())) {
            ContentValues cv = new ContentValues();
            String message = getString(R.string.INS_EVENT_NOT_LOGGED_IN);
            cv.put("display_name", getString(R.string.INS_EVENT_TITLE_NOT_LOGGED_IN));
            cv.put("message", message);
            cv.put("readStatus", true);
            NotificationUtil.updateEvents(this, cv, selection, null);
        }
    }

    /**
     * Keeps the not-logged-in event present exactly when the user is logged out: deleted if it
     * exists while logged in, added (already read) if missing while logged out.
     */
    private void checkAuthenticationEvents() {
        Log.d(LOG_TAG, "checkingAuthenticationEvents");
        long sourceId = NotificationUtil
                .getSourceId(this, "EXTENSION_SPECIFIC_ID_AUTHENTICATION");
        String selection = "sourceId = " + sourceId;
        if (eventExists(selection, null)) {
            Log.d(LOG_TAG, "Event exists!!");
            if (InstagramSessionStore.isLoggedIn(this)) {
                NotificationUtil.deleteAllEvents(this,
                        "EXTENSION_SPECIFIC_ID_AUTHENTICATION");
                Log.d(LOG_TAG, "Deleting not logged in event!");
            }
        } else {
            Log.d(LOG_TAG, "Event not exists!!");
            if (!InstagramSessionStore.isLoggedIn(this)) {
                addEventNotLoggedIn(false);
            }
        }
    }

    /**
     * notifyUser becomes an unread event; false stores it as already read. Does nothing if the
     * event already exists, so repeated calls never add duplicates.
     */
    private void addEventNotLoggedIn(boolean notifyUser) {
        long sourceId = NotificationUtil.getSourceId(this, "EXTENSION_SPECIFIC_ID_AUTHENTICATION");
        String selection = "sourceId = " + sourceId;
        if (!eventExists(selection, null)) {
            ContentValues cv = new ContentValues();
            String message = getString(R.string.INS_EVENT_NOT_LOGGED_IN);
            cv.put("display_name", getString(R.string.INS_EVENT_TITLE_NOT_LOGGED_IN));
            cv.put("readStatus", !notifyUser);
            cv.put("message", message);
            cv.put("personal", 0);
            cv.put("publishedTime", System.currentTimeMillis());
            cv.put("profile_image_uri",
                    ExtensionUtils.getUriString(this, R.drawable.gen_alert_icon));
            cv.put("sourceId", sourceId);
            NotificationUtil.addEvent(this, cv);
            Log.d(LOG_TAG, "Added not logged in event!");
        } 
    }

    /**
     * Returns true only if the query yields a cursor with at least one row; a null cursor,
     * SQLException or SecurityException all count as no event.
     */
    private boolean eventExists(final String selection, final String[] selectionArgs) {
        Cursor c = null;
        int numEvents = 0;
        try {
            c = NotificationUtil.queryEvents(this, null, selection, selectionArgs, null);
            if (c != null) {
                numEvents = c.getCount();
            }
        } catch (SQLException exception) {
            Dbg.e("eventExists failed", exception);
        } catch (SecurityException exception) {
            Dbg.e("eventExists failed", exception);
        } finally {
            // Closed in finally so the cursor is released even when getCount or the query throws.
            if (c != null) {
                c.close();
            }
        }
        return numEvents > 0;
    }

    /**
     * Starts the API tasks only when the device has an active network and the HTTP probe answers
     * 200, then always schedules the next poll.
     */
    private void prepareRequests() {

        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnectedOrConnecting()) {

            if (checkInternetAccess()) {
                Log.d(LOG_TAG, "connection OK");
                // Listeners are recreated on every poll, before executeTasks, so each task starts
                // with a current listener.
                createListeners();
                executeTasks();
            } else {
                Log.d(LOG_TAG, "connection NOT OK");
            }
        } else {
            Log.d(LOG_TAG, "connection NOT OK");
        }
        schedulePoll();
    }

    /**
     * Creates the listeners that are called in the AsynchronousTask class to
     * perform in series.
     */
    private void createListeners() {
        // When a media task ends, a new one is started with its remaining request count on the
        // same media URL, forming an open-ended chain.
        mOnCancelMediaTask = new OnCancelTaskListener() {

            @Override
            public void onCancelTask(int numberOfRequests) {
                // Each chained task gets the remaining request count from the one that just ended
                // and reuses the same media URL. It is kept so that a check-poll can cancel it.
                mMediaTask = new MediaTasks(mOnCancelMediaTask).execute(mMediaTaskUrl,
                        numberOfRequests);
            }
        };

        mOnPostCancelFollowedTask = new OnPostCancelTaskListener() {

            @Override
            public void onPostCancelTask(String pageUrl, int numberOfRequests, boolean firstSync) {
                // A page value of "cancel" repeats the current URL; any other value is taken as
                // the next page URL and stored before the restart.
                if (pageUrl.contentEquals("cancel")) {
                    mUserFollowedTask = new UserFollowed(mOnPostCancelFollowedTask).execute(
                            mFollowedTaskUrl, numberOfRequests, firstSync);

                } else {
                    InstagramBackgroundService.this.mFollowedTaskUrl = pageUrl;
                    mUserFollowedTask = new UserFollowed(mOnPostCancelFollowedTask).execute(
                            mFollowedTaskUrl, numberOfRequests, firstSync);

                }
            }
        };

        mOnPostCancelRequestTask = new OnPostCancelTaskListener() {

            @Override
            public void onPostCancelTask(String pageUrl, int numberOfRequests, boolean firstSync) {
                // Same paging rule as the followed-by chain: "cancel" keeps mRequestTaskUrl, any
                // other value replaces it.
                if (!pageUrl.contentEquals("cancel")) {
                    InstagramBackgroundService.this.mRequestTaskUrl = pageUrl;
                }
                mUserRequestTask = new UserRequest(mOnPostCancelRequestTask).execute(
                        mRequestTaskUrl, numberOfRequests, firstSync);
            }
        };
    }

    /**
     * Starts the AsynchronousTask passing the URL encoded for the API
     * call.
     * 
     * NOTE: The three asynchronous tasks are not called in any specific order.
     */
    private void executeTasks() {
        // Request to get Users Followed by
        mFollowedTaskUrl = "https://api.instagram.com/v1/users/"
                + InstagramSessionStore.getApiId() + "/followed-by"
                + "?access_token="
                + InstagramSessionStore.getAccessToken();

        // Read before any task starts, so all chains of this poll share the same first-sync flag.
        mFirstSync = FollowersDAO.selectAll().size() == 0;

        // Each of the three chains starts with a request count of 3; later links receive whatever
        // count their predecessor passes on.
        mUserFollowedTask = new UserFollowed(mOnPostCancelFollowedTask).execute(mFollowedTaskUrl, 3,
                mFirstSync);

        // Request to get the output of the media recent feed
        mMediaTaskUrl = "https://api.instagram.com/v1/users/" + InstagramSessionStore.getApiId()
                + "/media/recent"
                + "?access_token="
                + InstagramSessionStore.getAccessToken();
        mMediaTask = new MediaTasks(
                mOnCancelMediaTask).execute(mMediaTaskUrl, 3);

        // Request to get the output of the user request feed
        mRequestTaskUrl = "https://api.instagram.com/v1/users/self"
                + "/requested-by"
                + "?access_token="
                + InstagramSessionStore.getAccessToken();
        mUserRequestTask = new UserRequest(
                mOnPostCancelRequestTask).execute(mRequestTaskUrl, 3, mFirstSync);
    }

    /**
     * Probes internet access with a plain GET to a fixed external site; only status 200 counts as
     * access, and any exception, including IOException, yields false.
     */
    private boolean checkInternetAccess() {

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("http://www.globo.com");
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int code = httpResponse.getStatusLine()
                    .getStatusCode();
            return code == HttpStatus.SC_OK;
        } catch (IOException e) {
            // No internet access
        } catch (Exception e) {
            // No internet access
        }
        return false;

    }
}
