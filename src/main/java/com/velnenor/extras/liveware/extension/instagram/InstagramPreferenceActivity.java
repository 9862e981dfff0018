/*
 * Runs the extension's main settings screen: a login checkbox, a link to the update settings,
 * mark-all-read and clear-history actions, and a download-images checkbox that is checked against
 * external storage. Login opens the login dialog; once the login is verified, it ticks the
 * checkbox and starts a poll. Logout, mark-as-read and clear-history each show a confirmation
 * dialog first, and its OK button starts a PerformTask. The task shows a progress dialog, does its
 * work on a background thread and then calls finishAsyncTask, which frees mPerformTask and
 * dismisses the dialog. The task survives configuration changes: onRetainNonConfigurationInstance
 * hands it to the next instance, onCreate reattaches it and onDestroy detaches it, while polling
 * is started or cancelled by intents to a service in this app's own package.
 */
package com.velnenor.extras.liveware.extension.instagram;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.FollowersDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.LikesDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.MediaDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.RequestsDAO;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

import java.io.File;

@SuppressWarnings("deprecation")
public class InstagramPreferenceActivity extends PreferenceActivity {

    private static final String LOG_TAG = "InstagramPreferenceActivity";

    /**
     * Dialog ids are passed to showDialog and switched on in onCreateDialog, so each must differ
     * from the other dialog ids. Task codes form a separate set that only
     * PerformTask.doInBackground reads.
     */
    private static final int DIALOG_MARK_AS_READ = 1;

    private static final int DIALOG_CLEAR_HISTORY = 2;

    /**
     * Task codes 1 and 2 share values with two dialog ids without conflict, because the two sets
     * never meet in the same switch.
     */
    private static final int TASK_MARK_AS_READ = 1;

    private static final int TASK_CLEAR_HISTORY = 2;

    private static final int DIALOG_PROGRESS_WORKING = 4;

    private static final int TASK_LOG_OUT = 3;

    private static final int DIALOG_LOG_OUT = 5;

    private static final int DIALOG_NO_STORAGE = 6;

    /**
     * Holds the one running task, or null when idle. Each confirm handler checks for null before
     * starting a task, so pressing OK while work is still running does nothing. finishAsyncTask
     * sets it back to null.
     */
    private PerformTask mPerformTask = null;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // This is non-null only when the previous instance returned its task from
        // onRetainNonConfigurationInstance during a configuration change.
        final Object data = getLastNonConfigurationInstance();

        // Reattach a task retained across a configuration change
        if (data != null) {
            mPerformTask = (PerformTask) data;
            // Pointing the task at this instance lets its progress dialog and its finish callback
            // reach the live activity rather than the destroyed one.
            mPerformTask.setActivity(this);
        }

        Preference login = findPreference(this
                .getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN));
        login.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, final Object newValue) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A CheckBoxPreference reports its new state as a Boolean, so this cast
                        // holds. True starts the login flow, and false only asks for confirmation.
                        boolean isChecked = (Boolean) newValue;

                        if (isChecked) {
                            startAuthenticate();
                        } else {
                            // Ask for confirmation before logging out
                            showDialog(DIALOG_LOG_OUT);
                        }

                    }

                };
                runOnUiThread(runnable);
                // Returning false keeps the stored value; the checkbox is
                // updated after login or logout.
                return false;

            }
        });

        Preference update = findPreference(this
                .getString(R.string.INS_PREFERENCE_KEY_UPDATE));
        update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            /** {@inheritDoc} */
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the separate screen for the update-now and poll-interval settings.
                // Returning true marks the click as handled.
                Intent i = new Intent(InstagramPreferenceActivity.this,
                        InstagramUpdatePreferenceActivity.class);
                startActivity(i);
                return true;
            }
        });

        Preference markAsRead = findPreference(this
                .getString(R.string.INS_PREFERENCE_KEY_SET_AS_READ));
        markAsRead.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            /** {@inheritDoc} */
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This only shows the confirmation; the task starts from the dialog's OK button.
                // Clear history below follows the same pattern.
                showDialog(DIALOG_MARK_AS_READ);
                return true;
            }
        });

        Preference clearEvents = findPreference(this
                .getString(R.string.INS_PREFERENCE_KEY_CLEAR_HISTORY));
        clearEvents.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            /** {@inheritDoc} */
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DIALOG_CLEAR_HISTORY);
                return true;
            }
        });

        CheckBoxPreference downloadImages = (CheckBoxPreference) findPreference(this
                .getString(R.string.INS_PREFERENCE_KEY_DOWNLOAD_ALL_IMAGES));
        // The change is always accepted. If the storage directory exists but is not writable, the
        // no-storage dialog appears, and its OK button unticks the box again.
        downloadImages.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // When the storage directory does not exist at all, no dialog is shown and the
                // change stands.
                if (Environment.getExternalStorageDirectory().exists()) {

                    if (!Environment.getExternalStorageDirectory().canWrite()) {
                        showDialog(DIALOG_NO_STORAGE);
                    }
                }
                return true;
            }
        });

        // On each creation, the stored choice is reset to unchecked when storage exists but is
        // read-only. setChecked does not call the change listener, so no dialog appears here.
        if (Environment.getExternalStorageDirectory().exists()) {
            if (!Environment.getExternalStorageDirectory().canWrite()) {
                downloadImages.setChecked(false);
            }
        }

    }

    /** {@inheritDoc} */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Keep the running task so the new activity can reattach to it.
        return mPerformTask;
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Without this, the retained task would keep a reference to the destroyed activity and
        // call into it. The next instance reattaches itself in onCreate.
        if (mPerformTask != null) {
            // Tell the task to forget this activity.
            mPerformTask.setActivity(null);
        }
    }

    /**
     * Shows the Instagram login dialog and triggers a poll once verified.
     */
    private void startAuthenticate() {
        // The same progress dialog is passed to InstagramDialog. It is shown, with its
        // "Loading..." message, only after the login dialog is shown and its listener is set, and
        // the user can cancel it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        InstagramDialog d = new InstagramDialog(this, progressDialog);
        d.show();
        // On verification, the login checkbox is ticked and the poll service is asked to update
        // now.
        d.setVerifierListener(new InstagramDialog.OnVerifyListener() {
            /**
             * Response for authentication callback
             * 
             * @param accessToken the received access token
             */
            public void onVerify(String accessToken) {

                // A failure in either step is only logged. The checkbox can therefore stay ticked
                // even if starting the poll service throws.
                try {
                    setInstagramActiveCheckbox(true);
                    triggerPoll(InstagramPreferenceActivity.this);
                } catch (Exception e) {
                    Log.i(LOG_TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Called through showDialog for the ids above. The framework keeps each managed dialog it
     * creates, so each builder runs once per id for each activity instance. Ids with no case
     * return null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // Returns null for any id without a case.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS_WORKING:
                // A plain ProgressDialog with no message. finishAsyncTask dismisses it.
                dialog = new ProgressDialog(this);
                break;
            case DIALOG_MARK_AS_READ:
                dialog = createMarkAsReadDialog();
                break;
            case DIALOG_CLEAR_HISTORY:
                dialog = createClearHistoryDialog();
                break;
            case DIALOG_LOG_OUT:
                dialog = createLogOutDialog();
                break;
            case DIALOG_NO_STORAGE:
                dialog = createNoStorageDialog();
            default:
                break;
        }

        return dialog;
    }

    /**
     * OK unticks the download-images checkbox, undoing a change the listener had already accepted,
     * and then dismisses the dialog.
     */
    private Dialog createNoStorageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.INS_PREFERENCES_DIALOG_TITLE_TXT_NO_STORAGE_AVAILABLE)
                .setMessage(R.string.INS_PREFERENCES_DIALOG_MESSAGE_TXT_NO_STORAGE_AVAILABLE)
                .setNeutralButton(R.string.INS_PREFERENCES_DIALOG_OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                ((CheckBoxPreference)findPreference(getString(R.string.INS_PREFERENCE_KEY_DOWNLOAD_ALL_IMAGES))).setChecked(false);                           
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    private Dialog createLogOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.INS_PREFERENCES_LOG_OUT_CONFIRM_TXT)
                .setPositiveButton(R.string.INS_PREFERENCES_DIALOG_OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Ignored while another task runs. Otherwise it asks the service
                                // to check and cancel scheduled polling, starts the log-out task,
                                // and unticks the login checkbox at once rather than waiting for
                                // the task.
                                if (mPerformTask == null) {
                                    // Cancel poll if scheduled
                                    checkCancelPoll(InstagramPreferenceActivity.this);

                                    mPerformTask = new PerformTask(InstagramPreferenceActivity.this);
                                    mPerformTask.execute(TASK_LOG_OUT);
                                    setInstagramActiveCheckbox(false);
                                }
                            }
                        })
                .setNegativeButton(R.string.INS_PREFERENCES_DIALOG_CANCEL,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel leaves the login checkbox as it was, because the change
                                // listener returned false.
                                dialog.cancel();
                            }
                        });

        return builder.create();
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Set the login/logout checkbox.
     * 
     * @param active The selected, login boolean.
     */
    private void setInstagramActiveCheckbox(boolean active) {

        // setChecked also saves the value under the key that InstagramSessionStore.isLoggedIn
        // reads. Unlike a tap, it does not call the change listener, so it cannot loop back into
        // login or logout.
        CheckBoxPreference login = (CheckBoxPreference) findPreference(this
                .getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN));

        login.setChecked(active);
    }

    /**
     * setPackage limits the intent to this app's own service. The update-now extra asks that
     * service for an immediate poll.
     */
    private static void triggerPoll(Context context) {
        Intent intent = new Intent(
                "com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_TRIGGER_POLL");
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_UPDATE_NOW", true);
        context.startService(intent);
    }

    /**
     * Sends the same kind of package-limited service request, with the check-poll action and no
     * extras.
     */
    private static void checkCancelPoll(Context context) {
        Intent intent = new Intent(
                "com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_CHECK_POLL");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
    /**
     * Create a mark as read confirmation dialog
     * 
     * @return the newly created mark as read dialog
     */
    private Dialog createMarkAsReadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.INS_PREFERENCES_SET_AS_READ_CONFIRM_TXT)
                .setPositiveButton(R.string.INS_PREFERENCES_DIALOG_OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Ignored while a task runs, so repeated confirmations start only
                                // one mark-as-read task.
                                if (mPerformTask == null) {
                                    mPerformTask = new PerformTask(InstagramPreferenceActivity.this);
                                    mPerformTask.execute(TASK_MARK_AS_READ);
                                }
                            }
                        })
                .setNegativeButton(R.string.INS_PREFERENCES_DIALOG_CANCEL,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        return builder.create();
    }

    /**
     * Create a clear history confirmation dialog
     * 
     * @return the newly created clear history dialog
     */
    private Dialog createClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.INS_PREFERENCES_CLEAR_HISTORY_CONFIRMT_TXT)
                .setPositiveButton(R.string.INS_PREFERENCES_DIALOG_OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Ignored while a task runs, so repeated confirmations start only
                                // one clear-history task.
                                if (mPerformTask == null) {
                                    mPerformTask = new PerformTask(InstagramPreferenceActivity.this);
                                    mPerformTask.execute(TASK_CLEAR_HISTORY);
                                }
                            }
                        })
                .setNegativeButton(R.string.INS_PREFERENCES_DIALOG_CANCEL,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        return builder.create();
    }

    /**
     * Runs from PerformTask.onPostExecute on the UI thread. Clearing the field lets the confirm
     * dialogs start a new task. dismissDialog throws IllegalArgumentException if this instance
     * never showed the progress dialog, and onPostExecute catches that.
     */
    public void finishAsyncTask() {
        // This is the current task instance, nullify reference
        mPerformTask = null;

        dismissDialog(DIALOG_PROGRESS_WORKING);
    }

    /**
     * An asynchronous task to mark events as read, clear history or log out.
     */
    private static class PerformTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * The class is static, so it reaches the activity only through this field. setActivity
         * swaps the field on recreation and clears it on destroy, and both its readers and its
         * writers run on the UI thread.
         */
        private InstagramPreferenceActivity mActivity = null;

        public PerformTask(InstagramPreferenceActivity activity) {
            mActivity = activity;
        }

        void setActivity(InstagramPreferenceActivity activity) {
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread from execute(). The activity that created the task is attached
            // at this point.
            mActivity.showDialog(DIALOG_PROGRESS_WORKING);
        }

        @Override
        protected Boolean doInBackground(Integer... types) {
            boolean status = false;
            // Exactly one task code is expected. Any other count, or an unknown code, returns
            // false without doing any work.
            if (types != null && types.length == 1) {

                switch (types[0].intValue()) {
                    case TASK_MARK_AS_READ:
                        NotificationUtil.markAllEventsAsRead(ApplicationData.getAppContext());
                        status = true;
                        break;
                    case TASK_CLEAR_HISTORY:
                        // The cutoff time is recorded before the events are deleted. It is taken
                        // from the latest event publish time, not from the clock.
                        InstagramSessionStore.storeClearEventsTime(ApplicationData.getAppContext());
                        NotificationUtil.deleteAllEvents(ApplicationData.getAppContext());
                        status = true;
                        break;
                    case TASK_LOG_OUT:
                        // The local DAO data is emptied first; logOut then cancels polling and
                        // removes the stored session keys.
                        LikesDAO.deleteAll();
                        MediaDAO.deleteAll();
                        FollowersDAO.deleteAll();
                        RequestsDAO.deleteAll();
                        logOut();
                        status = true;
                    default:
                        break;
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // The IllegalArgumentException branch covers dismissDialog inside finishAsyncTask. On
            // either path, the task ends holding no activity.
            try {
                // Null once the activity is destroyed and no new instance took the task over.
                if (mActivity != null) {
                    mActivity.finishAsyncTask();
                }
                // Release the reference to the activity.
                mActivity = null;
            } catch (IllegalArgumentException e) {
                // Activity is destroyed
                mActivity = null;
            }
        }

        /**
         * Runs on the background thread. It asks the poll service to cancel with clearUserData set
         * to true, then resets the session preferences.
         */
        private void logOut() {
            // Cancel poll and clear user data
            cancelPoll(true);

            InstagramSessionStore.resetInstagram();
        }

        private void deleteAllMedias() {
            // Files directly inside Media and ProfilePicture are deleted before their folders,
            // because File.delete fails on a non-empty directory. The base folder is removed only
            // if it is then empty, and nested subfolders are not descended into.
            File basePath = new File(InstagramUtils.getImageDirectory());
            File mediaPath = new File(InstagramUtils.getImageDirectory() + "/Media");
            File profilePath = new File(InstagramUtils.getImageDirectory() + "/ProfilePicture");
            if (mediaPath.exists()) {
                File mediaFileList[] = mediaPath.listFiles();

                for (File file : mediaFileList) {
                    file.delete();
                }
                mediaPath.delete();
            }
            if (profilePath.exists()) {
                File profileFileList[] = profilePath.listFiles();

                for (File file : profileFileList) {
                    file.delete();
                }
                profilePath.delete();
            }
            if (basePath.exists()) {
                basePath.delete();
            }
        }

        /**
         * Runs on the background thread, so it uses the application as the Context: the UI
         * thread may set mActivity to null meanwhile.
         */
        private void cancelPoll(boolean clearUserData) {
            Intent intent = new Intent(
                    "com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_CANCEL_POLL");
            intent.setPackage(ApplicationData.getAppContext().getPackageName());
            // logOut passes true, which asks the poll service to clear user data as well as cancel
            // polling.
            intent.putExtra("EXTRA_CLEAR_USER_DATA", clearUserData);
            ApplicationData.getAppContext().startService(intent);
        }
    }

}
