/*
 * Runs the update settings screen: tapping update-now, or accepting a new poll interval, asks the
 * app's poll service for an immediate poll. The update-now tap also shows a long toast saying an
 * update is in progress. onCreate reattaches a PerformTask when a previous instance handed one
 * over through getLastNonConfigurationInstance.
 */
package com.velnenor.extras.liveware.extension.instagram;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Preference Activity for Instagram Extension: settings screen for "update now" and the poll
 * interval.
 */
@SuppressWarnings("deprecation")
public class InstagramUpdatePreferenceActivity extends PreferenceActivity {

    /**
     * Stays null unless a previous instance handed over a task during a configuration change.
     */
    private PerformTask mPerformTask = null;

    private static final String LOG_TAG = "InstagramUpdatePreferenceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
        addPreferencesFromResource(R.xml.preferences_update);
        
        final Object data = getLastNonConfigurationInstance();

        // Reattach a task retained across a configuration change
        if (data != null) {
            mPerformTask = (PerformTask) data;
            mPerformTask.setActivity(this);
        }
        
        Preference updateNow = findPreference(this.getString(R.string.INS_PREFERENCE_KEY_UPDATE_NOW));
        updateNow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            /** {@inheritDoc} */
            @Override
            public boolean onPreferenceClick(Preference preference) {                
                triggerPoll(InstagramUpdatePreferenceActivity.this);
                // The toast appears right after the request is sent; it does not wait for the poll
                // to finish.
                Toast.makeText(
                        InstagramUpdatePreferenceActivity.this,
                        R.string.INS_PREFERENCES_INSTAGRAM_UPDATE_ONGOING_TXT, 
                        Toast.LENGTH_LONG).show();
                return true;
            }
        });
        
        Preference pollInterval = findPreference(this.getString(R.string.INS_PREFERENCE_KEY_UPDATE_INTERVAL));
        pollInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            /** {@inheritDoc} */
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                // Called before the new interval is saved. Returning true lets the list store it.
                triggerPoll(InstagramUpdatePreferenceActivity.this);
                return true;
            }
            
        });
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Trigger poll on instagram
     * 
     * @param context The context.
     */
    private static void triggerPoll(Context context) {
        // Sends the same request as the main settings screen: the intent is limited to this app's
        // package and has the update-now flag set.
        Intent intent = new Intent(
                "com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_TRIGGER_POLL");
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_UPDATE_NOW", true);
        context.startService(intent);
    }
    
    /**
     * An asynchronous task retained across configuration changes.
     */
    private static class PerformTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * setActivity replaces this field when a new instance takes the task over, and
         * onPostExecute clears it.
         */
        private InstagramUpdatePreferenceActivity mActivity = null;

        public PerformTask(InstagramUpdatePreferenceActivity activity) {
            mActivity = activity;
        }

        void setActivity(InstagramUpdatePreferenceActivity activity) {
            mActivity = activity;
        }

        @Override
        protected Boolean doInBackground(Integer... types) {
            boolean status = false;

            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            try {
                mActivity = null;
            } catch (IllegalArgumentException e) {
                // Activity is destroyed
                mActivity = null;
            }
        }

        private void cancelPoll(boolean clearUserData) {
            // This uses the attached activity as the Context, so mActivity must be non-null when
            // this is called.
            Intent intent = new Intent(
                    "com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_CANCEL_POLL");
            intent.putExtra("EXTRA_CLEAR_USER_DATA", clearUserData);
            mActivity.startService(intent);
        }
    }

}
