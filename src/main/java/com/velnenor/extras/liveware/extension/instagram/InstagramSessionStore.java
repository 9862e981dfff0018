/*
 * Reads and writes session and settings values in the app's default shared preferences: the
 * session identity written by saveInstagramSession and removed by resetInstagram, the login flag,
 * the poll interval in minutes, the last scheduled poll time, the clear-events cutoff and the
 * download-images flag. Most accessors take a Context for both the preferences and their
 * string-resource keys; the rest use ApplicationData's context. Every writer finishes with
 * commit(), which saves synchronously before returning. Because of that, callers such as
 * PerformTask.logOut and the clear-history task run it on a background thread.
 */
package com.velnenor.extras.liveware.extension.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

/**
 * A helper class for storing the session access token. Every key lives in the app's default shared
 * preferences. "Access_Token" and "Api_access_token" are separate keys, and getAccessToken reads
 * only "Api_access_token".
 */
public class InstagramSessionStore {

    private static final String LOG_TAG = "InstagramSessionStore";

    // Shared Preferences key for the Instagram Access Token
    private static final String INSTAGRAM_ACCESS_TOKEN_KEY = "Access_Token";

    /** The default poll interval **/
    private static final String DEFAULT_POLL_INTERVAL = "15";

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationData.getAppContext());
    }

    public void saveInstagramAccessToken(String accessToken) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(INSTAGRAM_ACCESS_TOKEN_KEY, accessToken);
        editor.commit();
    }

    /**
     * Returns null if the token was never saved, whereas getAccessToken returns an empty string by
     * default.
     */
    public String getInstagramAccessToken() {
        // get access token from session storage
        return getSharedPreferences().getString(INSTAGRAM_ACCESS_TOKEN_KEY, null);
    }

    /**
     * All four session fields are written in one commit, so this call never leaves a half-written
     * session.
     */
    public void saveInstagramSession(String accessToken, String id, String userName, String name) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("Api_Id", id);
        editor.putString("Api_name", name);
        editor.putString("Api_access_token", accessToken);
        editor.putString("Api_user_name", userName);
        editor.commit();
    }

    /**
     * Removes the session keys, Api_email and the clear-events cutoff. The Access_Token key and
     * the login flag are left as they are.
     */
    public static void resetInstagram() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove("Api_Id");
        editor.remove("Api_name");
        editor.remove("Api_access_token");
        editor.remove("Api_user_name");
        editor.remove("Api_email");
        editor.remove(ApplicationData.getAppContext().getString(
                R.string.INS_PREFERENCE_KEY_LAST_CLEAR_EVENTS));
        editor.commit();

    }

    public static boolean isLoggedIn(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the key has never been written. The settings screen's login
        // checkbox saves under the same key.
        return prefs.getBoolean(
                context.getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN), false);
    }

    public static void setLoggedIn(Context context, boolean active) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(context.getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN), active);
        edit.commit();
    }

    public static long getPollInterval(Context context) {
        // Stays 0 if the stored text is not a number, so callers get 0 on bad input.
        long returnValue = 0;
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String pollInterval = prefs.getString(
                    context.getString(R.string.INS_PREFERENCE_KEY_UPDATE_INTERVAL),
                    DEFAULT_POLL_INTERVAL);
            // Minutes to milliseconds: the default "15" gives 15 × 1000 × 60 = 900000. The product
            // is computed in int before widening to long, so it is exact only up to 35791 minutes.
            returnValue = Integer.parseInt(pollInterval) * 1000 * 60;
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "getPollInterval failed " + e);
        }
        return returnValue;
    }

    public static void storePollInterval(Context context, long updateInterval) {
        // Milliseconds to whole minutes, truncated, e.g. 90000 gives 1. Stored as a string, as the
        // interval list writes it and getPollInterval reads it.
        long pollIntervalMinutes = updateInterval / 1000 / 60;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(context.getString(R.string.INS_PREFERENCE_KEY_UPDATE_INTERVAL),
                String.valueOf(pollIntervalMinutes));
        edit.commit();
    }

    public static long getSchedulePollTime(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no poll time has been stored yet.
        return prefs.getLong(context
                .getString(R.string.INS_PREFERENCE_KEY_LAST_SCHEDULED_POLL), 0);
    }

    public static void storeSchedulePollTime(Context context, long timeStamp) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong(context.getString(R.string.INS_PREFERENCE_KEY_LAST_SCHEDULED_POLL), timeStamp);
        edit.commit();
    }

    /**
     * Returns the access token
     * 
     * @return the access token
     */
    public static String getAccessToken() {
        return getSharedPreferences().getString("Api_access_token", "");
    }

    public static String getApiId() {
        return getSharedPreferences().getString("Api_Id", "");
    }

    public static void storeClearEventsTime(Context context) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The cutoff is the latest event publish time, not the current time. getClearEventsTime
        // returns 0 until this has run once.
        edit.putLong(context.getString(R.string.INS_PREFERENCE_KEY_LAST_CLEAR_EVENTS),
                InstagramUtils.getLatestEventPublishedTime(context));
        edit.commit();
    }

    public static long getClearEventsTime(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(context
                .getString(R.string.INS_PREFERENCE_KEY_LAST_CLEAR_EVENTS), 0);
    }

    public static boolean getDownloadImages(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so images are downloaded until the user unticks the box.
        return prefs.getBoolean(context
                .getString(R.string.INS_PREFERENCE_KEY_DOWNLOAD_ALL_IMAGES), true);
    }
    public static void setDownloadImages(Context context, boolean active) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(context.getString(R.string.INS_PREFERENCE_KEY_DOWNLOAD_ALL_IMAGES), active);
        edit.commit();
    }
}
