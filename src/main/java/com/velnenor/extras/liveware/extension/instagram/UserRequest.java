/*
 * Downloads one page of pending follow requests as JSON in an AsyncTask. It records each requester
 * that is not yet in the requests store and builds "wants to follow" notification events with a
 * locally cached, squared profile picture. The first parameter is the URL, the second the
 * remaining retry count and the third the first-sync flag. Pagination sets mNextUrl and
 * mMorePages, which onPostExecute passes to the listener to fetch the next page. A missing stream
 * or a string reply cancels the task, and onCancelled then calls the listener with "cancel" and
 * the count minus one, but only when the count is positive. Events are inserted only for a
 * logged-in extension and never on a first sync.
 */
package com.velnenor.extras.liveware.extension.instagram;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.velnenor.extras.liveware.extension.instagram.liveware.InstagramBackgroundService;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.RequestsDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.RequestsData;
import com.velnenor.extras.liveware.extension.instagram.persistence.task.DataInsertUpdateTask;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Asynctask for user request.
 * 
 */
public class UserRequest extends AsyncTask<Object, Void, Void> {
    /** Log. */
    public static final String LOG_TAG = "InstagramExtension UserRequest";

    /** String ID. */
    private static final String ID = "id";

    /** String Username. */
    private static final String USERNAME = "username";

    /** String Profile Picture. */
    private static final String PROFILE_PICTURE = "profile_picture";

    /** String Data. */
    private static final String DATA = "data";

    /** String Pagination. */
    private static final String PAGINATION = "pagination";

    /** String Next Url. */
    private static final String NEXT_URL = "next_url";

    /** Boolean for indicating if more results exists. */
    private boolean mMorePages = false;

    /** String Next Url. */
    private String mNextUrl;

    /**
     * Number of requests. If value greater than zero then repeat task. Used to
     * prevent a run away continous looping task.
     */
    private int mNumberOfRequests;

    /** FirstSync. */
    private boolean mFirstSync;

    /** Download Images. */
    private boolean mDownloadImages = true;

    /** Callback to be called when async task is complete. */
    private final InstagramBackgroundService.OnPostCancelTaskListener mOnPostCancelListener;

    /**
     * Instantiates a new user request.
     * 
     * @param listener
     *            the listener
     */
    public UserRequest(InstagramBackgroundService.OnPostCancelTaskListener listener) {
        // The listener chains further requests from onPostExecute and onCancelled, both of which
        // run on the main thread.
        mOnPostCancelListener = listener;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // The parameter types and order are fixed: String, Integer, Boolean. A mismatch throws
        // ClassCastException, and a null Integer or Boolean throws on unboxing.
        String url = (String)params[0];
        mNumberOfRequests = (Integer)params[1];
        mFirstSync = (Boolean)params[2];

        // Download images if selected in settings
        mDownloadImages = InstagramSessionStore
                .getDownloadImages(ApplicationData.getAppContext());

        // The HTTP fetch is left to InstagramUtils.getUrlResponse. A null result leads to the
        // cancel branch.
        InputStream inputStream = InstagramUtils.getUrlResponse(url);
        // Event buffer for this page, limited to 30 entries by the check below.
        ArrayList<ContentValues> eventsList = new ArrayList<ContentValues>();

        /** Parsing the input stream of data in Json format. **/
        if (inputStream != null) {
            try {
                String line;
                BufferedReader reader;
                StringBuilder sb = new StringBuilder();

                // The API answers in UTF-8; malformed bytes decode to replacement chars.
                reader = new BufferedReader(new InputStreamReader(inputStream,
                        "UTF-8"), 8);
                while ((line = reader.readLine()) != null) { // parsing response to String
                    // A newline is added after each line so the text keeps its line structure for
                    // the tokenizer.
                    sb.append(line + "\n");
                }

                Object object;

                // Only the first JSON value is read. An object is parsed for pagination and data,
                // and a bare string is treated as an error reply.
                object = new JSONTokener(sb.toString()).nextValue();

                if (object instanceof JSONObject && !(((JSONObject)object).isNull(PAGINATION))) {
                    JSONObject json = (JSONObject)object;
                    JSONObject pageinfo = json.getJSONObject(PAGINATION);
                    // An empty pagination object leaves mMorePages false. A missing next_url
                    // throws before the flag is set, which also skips the data block.
                    if (pageinfo.length() > 0) {
                        mNextUrl = pageinfo.getString(NEXT_URL);
                        mMorePages = true;
                    }
                }

                if (object instanceof JSONObject && !((JSONObject)object).isNull(DATA)) {
                    JSONObject json = (JSONObject)object;
                    JSONArray feedJSON = json.getJSONArray(DATA);
                    JSONObject feedJSONObject;

                    // Entries are processed in array order.
                    for (int x = 0; feedJSON.length() > x; x++) {
                        feedJSONObject = (JSONObject)feedJSON.get(x);
                        // Passes when at least one of id, profile_picture or username is non-null.
                        if (!feedJSONObject.isNull(ID)
                                || !feedJSONObject.isNull(PROFILE_PICTURE)
                                || !feedJSONObject.isNull(USERNAME)) {

                            // Stays 0 for a null or empty cursor, which means the requester is
                            // new.
                            int requestExists = 0;
                            Cursor cursor = RequestsDAO.isRequestAdded(
                                    feedJSONObject
                                            .getString(ID));

                            // get search data
                            if (cursor != null && cursor.moveToFirst()) {
                                // A nonzero first column in the first row means the request is
                                // already stored, so the entry is skipped.
                                requestExists = cursor.getInt(0);
                            }
                            if (cursor != null) {
                                // Closed on both paths before the next entry.
                                cursor.close();
                            }
                            if (requestExists == 0) {
                                String profilePictureUrl = feedJSONObject
                                        .getString(PROFILE_PICTURE);
                                File profilePictureFile = null;
                                // get profile picture file name from the url
                                String filename = profilePictureUrl.replace(
                                        "http://images.ak.instagram.com/profiles", "");
                                // The part of the URL after the host prefix becomes a path under
                                // ProfilePicture. For example, prefix + "/x/y.jpg" becomes
                                // <imageDir>/ProfilePicture/x/y.jpg.
                                profilePictureFile = new File(InstagramUtils.getImageDirectory()
                                        + "/ProfilePicture" + filename);

                                // A name that resolves outside the image directory through ".." is
                                // dropped, and no picture is attached.
                                if (!isInImageDirectory(profilePictureFile)) {
                                    profilePictureFile = null;
                                } else if (!profilePictureFile.exists()) {
                                    // With downloads disabled there is no file, so no picture is
                                    // reported.
                                    if (mDownloadImages) {
                                        // download bitmap from url
                                        Bitmap bitmap = InstagramUtils
                                                .downloadBitmap(profilePictureUrl);

                                        // The bitmap is saved only after a successful download,
                                        // squared and centered, under the same name that the
                                        // exists() check uses.
                                        if (bitmap != null) {

                                            Bitmap image = InstagramUtils.squareAndCenter(bitmap);
                                            // save file
                                            profilePictureFile = InstagramUtils
                                                    .writeBitmapToFile(
                                                            image, "/ProfilePicture", filename);
                                        } else {
                                            // A failed download leaves the event without a
                                            // picture. The requester is still stored.
                                            profilePictureFile = null;
                                        }
                                    } else {
                                        profilePictureFile = null;
                                    }
                                }

                                // Stores only the request id, directly through the DAO and also
                                // through an insert task for the requesters table.
                                RequestsData requestsData = new RequestsData();
                                requestsData.setRequestId(feedJSONObject.getString(ID));
                                RequestsDAO.insert(requestsData);

                                // start a insertUpdateTask
                                new DataInsertUpdateTask(InstagramUtils.TASK_LIST.INSERT,
                                        InstagramUtils.TABLE_LIST
                                                .TABLE_INSTAGRAM_REQUESTERS).execute
                                        (requestsData);

                                // A first sync stores requesters silently. Past 30 events per
                                // page, requesters are still stored but get no event.
                                if (!mFirstSync && (eventsList.size() < 30)) {
                                    ContentValues eventValues = new ContentValues();

                                    // Message
                                    eventValues.put(Notification.EventColumns.READ_STATUS,
                                            false);
                                    // The username is used as the display name and as the argument
                                    // of the "wants to follow" resource format.
                                    eventValues.put(Notification.EventColumns.DISPLAY_NAME,
                                            feedJSONObject.getString(USERNAME));
                                    eventValues.put(
                                            Notification.EventColumns.MESSAGE,
                                            String.format(
                                                    ApplicationData.getAppContext()
                                                            .getString(
                                                                    R.string.INS_EVENT_WANTS_TO_FOLLOW),
                                                    feedJSONObject.getString(USERNAME))
                                                    + "\n");

                                    // PERSONAL is set to 1 for every event.
                                    eventValues.put(Notification.EventColumns.PERSONAL, 1);
                                    // The time stamp is the moment of parsing.
                                    eventValues.put(Notification.EventColumns.PUBLISHED_TIME,
                                            System.currentTimeMillis());
                                    // The source id comes from the extension-specific key and is
                                    // looked up again for each event.
                                    eventValues.put(Notification.EventColumns.SOURCE_ID,
                                            NotificationUtil
                                                    .getSourceId(
                                                            ApplicationData.getAppContext(),
                                                            "EXTENSION_SPECIFIC_ID_INSTAGRAM "));

                                    // Included only when a profile picture file survived the
                                    // checks and the download.
                                    if (profilePictureFile != null) {
                                        eventValues.put(Notification.EventColumns
                                                .PROFILE_IMAGE_URI, profilePictureFile
                                                .toURI()
                                                .toString());
                                    }

                                    // The profile page address built from the username serves as
                                    // the friend key.
                                    eventValues.put(Notification.EventColumns.FRIEND_KEY,
                                            "http://instagram.com/"
                                                    + feedJSONObject.getString(USERNAME));

                                    eventsList.add(eventValues);
                                }

                            }

                        }
                    }
                } else if (object instanceof String) {
                    // we have an error to the call from the Instagram API
                    Log.d("InstagramExtension", "Error user request: "
                            + object.toString()); // log the error
                    // Does not end doInBackground early. It means onCancelled runs afterward
                    // instead of onPostExecute.
                    cancel(false);
                }
            } catch (JSONException e) {
                // Events gathered before a parse error are still inserted.
                Log.w(LOG_TAG, e.getMessage());
            } catch (UnsupportedEncodingException e) {
                Log.w(LOG_TAG, e.getMessage());
            } catch (IOException e) {
                Log.w(LOG_TAG, e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        // Runs after a success or any caught error, closing the stream that was
                        // obtained.
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                }
            }
        } else {
            Log.d("InstagramExtension", "Error user request: null");
            // A null stream is treated as a failure, and onCancelled may retry with one fewer
            // request.
            cancel(false);
        }

        if (eventsList.size() > 0) {
            // bulkinsert data into the contentResolver

            ContentValues[] valueArray = new ContentValues[eventsList.size()];
            // bulkInsert takes an array, so the list is copied into one.
            valueArray = eventsList.toArray(valueArray);

            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(ApplicationData.getAppContext());
            final String key = ApplicationData
                    .getAppContext()
                    .getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN);

            // The default is false. Events are only dropped when this is false, while stored
            // requesters remain.
            boolean loggedIn = prefs.getBoolean(key, false);
            if (loggedIn) {
                ApplicationData.getAppContext().getContentResolver()
                        .bulkInsert(Notification.Event.URI, valueArray);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // Only a page with a next URL continues the chain, and the request count is not lowered on
        // success.
        if (mMorePages) {
            // callback when complete.
            mOnPostCancelListener.onPostCancelTask(mNextUrl, mNumberOfRequests, mFirstSync);
        }
    }

    @Override
    protected void onPreExecute() { // is run before doInBackground.
        // Does nothing beyond the default.
        super.onPreExecute();

    }

    @Override
    protected void onCancelled() { // is run when the task is cancelled.
        // With a count of 0 the chain stops. A count of 3 calls back with "cancel" and 2.
        if (mNumberOfRequests > 0) {
            mNextUrl = "cancel";
            // callback when complete.

            mOnPostCancelListener.onPostCancelTask(mNextUrl, mNumberOfRequests - 1, mFirstSync);
        }
    }

    public void resetNumberofRequests() {
        // Forces onCancelled to skip its callback if it runs after this call.
        mNumberOfRequests = 0;
    }

    /**
     * Compares canonical paths and adds the separator, so a sibling directory that starts with the
     * same name does not match. An IOException returns false.
     */
    private static boolean isInImageDirectory(File file) {
        try {
            String base = new File(InstagramUtils.getImageDirectory())
                    .getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
