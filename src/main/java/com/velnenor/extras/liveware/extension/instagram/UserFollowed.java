/*
 * Fetches one page of follower accounts from a JSON endpoint on a background thread, stores each
 * account not yet known, and builds notification events for new ones with a cached, squared
 * profile picture. doInBackground takes a URL, a remaining request count and a first-sync flag,
 * and reads the pagination block into mNextUrl and mMorePages so that onPostExecute can pass the
 * next page to the listener. A null stream or a bare string reply cancels the task, and
 * onCancelled then gives the listener the marker "cancel" with the count lowered by one, but only
 * while the count is above zero. Events are bulk-inserted only when the login preference is true,
 * and none are built on a first sync.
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
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.FollowersDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.FollowersData;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Asynctask for user followed.
 * 
 */
public class UserFollowed extends AsyncTask<Object, Void, Void> {
    /** Log. */
    public static final String LOG_TAG = "InstagramExtension UserFollowed";

    /** String ID */
    private static final String ID = "id";

    /** String Username */
    private static final String USERNAME = "username";

    /** String Profile Picture */
    private static final String PROFILE_PICTURE = "profile_picture";

    /** String Data */
    private static final String DATA = "data";

    /** String Pagination */
    private static final String PAGINATION = "pagination";

    /** String Next Url */
    private static final String NEXT_URL = "next_url";

    /** Boolian for indicationg if more pages are available. */
    private boolean mMorePages = false;

    /** String Next Url. */
    private String mNextUrl;

    /**
     * Number of requests. If value greater than zero then repeat task. Used to
     * prevent a run away continious looping task.
     */
    private int mNumberOfRequests;

    /** FirstSync . */
    private boolean mFirstSync;

    /** Download Images. */
    private boolean mDownloadImages = true;

    /** Callback to be called when async task is complete. */
    private final InstagramBackgroundService.OnPostCancelTaskListener mOnPostCancelListener;

    /**
     * Instantiates a new user followed.
     * 
     * @param listener
     *            the listener
     */
    public UserFollowed(InstagramBackgroundService.OnPostCancelTaskListener listener) {
        // The listener is the only way results leave this task: onPostExecute and onCancelled call
        // it on the main thread to chain the next request.
        mOnPostCancelListener = listener;
    }

    @Override
    protected Void doInBackground(Object... params) {
        InputStream inputStream = null;
        // The params must be a String URL, an Integer count and a Boolean flag, in that order.
        // Another type throws ClassCastException, and a null count or flag throws
        // NullPointerException on unboxing.
        String url = (String)params[0];
        mNumberOfRequests = (Integer)params[1];
        mFirstSync = (Boolean)params[2];

        // Download images if selected in settings
        mDownloadImages = InstagramSessionStore
                .getDownloadImages(ApplicationData.getAppContext());

        // Building the HTTP Client
        try {
            // A plain GET whose response status is not checked, so an error body is parsed like a
            // normal one. Any exception here is only logged and leaves inputStream null, which
            // leads to the cancel branch below.
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getName(), e.toString());
        } catch (ClientProtocolException e) {
            Log.e(getClass().getName(), e.toString());
        } catch (IOException e) {
            Log.e(getClass().getName(), e.toString());
        }

        // Holds at most 30 events for this page, because of the size check further down.
        ArrayList<ContentValues> eventsList = new ArrayList<ContentValues>();

        /**
         * Parsing the input stream of data in Json format
         **/
        if (inputStream != null) {
            try {
                String line;
                BufferedReader reader;
                StringBuilder sb = new StringBuilder();

                // The API answers in UTF-8; malformed bytes decode to replacement chars. Line
                // breaks are kept by appending "\n" to each line.
                reader = new BufferedReader(new InputStreamReader(inputStream,
                        "UTF-8"), 8);
                // go through all the lines of strings in Json response
                while ((line = reader.readLine()) != null) {
                    // A newline is appended after each line, so the parsed text keeps its line
                    // breaks.
                    sb.append(line + "\n");
                }
                Object object;

                // nextValue parses only the first JSON value and returns a JSONObject, a
                // JSONArray, a String, a number, a Boolean or JSONObject.NULL. Only a JSONObject
                // or a String gets handled below.
                object = new JSONTokener(sb.toString()).nextValue();

                if (object instanceof JSONObject && !(((JSONObject)object).isNull(PAGINATION))) {
                    JSONObject json = (JSONObject)object;
                    JSONObject pageinfo = json.getJSONObject(PAGINATION);
                    // An empty pagination object leaves mMorePages false, which ends the chain. If
                    // next_url is missing, getString throws before mMorePages is set, and the
                    // catch below skips the data block as well.
                    if (pageinfo.length() > 0) {
                        mNextUrl = pageinfo.getString(NEXT_URL);
                        mMorePages = true;
                    }
                }

                if (object instanceof JSONObject && !((JSONObject)object).isNull(DATA)) {
                    JSONObject json = (JSONObject)object;
                    JSONArray feedJSON = json.getJSONArray(DATA);
                    JSONObject feedJSONObject;

                    // Entries are handled in array order, and each one is cast to JSONObject.
                    for (int x = 0; feedJSON.length() > x; x++) {
                        feedJSONObject = (JSONObject)feedJSON.get(x);
                        // An entry is handled when any one of the three keys holds a non-null
                        // value.
                        if (!feedJSONObject.isNull(ID)
                                || !feedJSONObject.isNull(PROFILE_PICTURE)
                                || !feedJSONObject.isNull(USERNAME)) {

                            // Stays 0 when the cursor is null or empty, so such an account is
                            // treated as new.
                            int followExists = 0;
                            Cursor cursor = FollowersDAO.isFollowAdded(feedJSONObject
                                    .getString(ID));

                            // get search data
                            if (cursor != null && cursor.moveToFirst()) {
                                // Any nonzero value in the first column of the first row marks the
                                // account as already stored, and then the entry is skipped.
                                followExists = cursor.getInt(0);
                            }
                            if (cursor != null) {
                                // The cursor is closed on both outcomes before moving on to the
                                // next entry.
                                cursor.close();
                            }
                            if (followExists == 0) {
                                String profilePictureUrl = feedJSONObject
                                        .getString(PROFILE_PICTURE);
                                File profilePictureFile = null;
                                // Removes the fixed host prefix so that the rest of the URL path
                                // becomes the local name. A URL ending in prefix + "/a/b.jpg" maps
                                // to <imageDir>/ProfilePicture/a/b.jpg.
                                String filename = profilePictureUrl.replace(
                                        "http://images.ak.instagram.com/profiles",
                                        "");
                                profilePictureFile = new File(InstagramUtils.getImageDirectory()
                                        + "/ProfilePicture" + filename);

                                // Canonical paths resolve ".." segments, so a name that points
                                // outside the image directory is dropped and the event gets no
                                // picture.
                                if (!isInImageDirectory(profilePictureFile)) {
                                    profilePictureFile = null;
                                } else if (!profilePictureFile.exists()) {
                                    // With downloads off there is no file, so the event gets no
                                    // profile image.
                                    if (mDownloadImages) {
                                        // An image is fetched only when it is not already cached.
                                        // It is then squared and written under the same name, so
                                        // later runs find it through exists().
                                        Bitmap bitmap = InstagramUtils
                                                .downloadBitmap(profilePictureUrl);

                                        if (bitmap != null) {
                                            Bitmap image = InstagramUtils.squareAndCenter
                                                    (bitmap);
                                            profilePictureFile = InstagramUtils
                                                    .writeBitmapToFile(
                                                            image,
                                                            "/ProfilePicture", filename);
                                        } else {
                                            // A failed download means the event is sent without a
                                            // profile image. The account is still stored.
                                            Log.d(LOG_TAG,
                                                    "Bitmap download for Profile picture not successful");
                                            profilePictureFile = null;
                                        }
                                    } else {
                                        profilePictureFile = null;
                                    }
                                }

                                // Only the account id is recorded. It is written directly through
                                // the DAO and is also passed to an insert task for the followers
                                // table.
                                FollowersData followersData = new FollowersData();
                                followersData.setFollowId(feedJSONObject.getString(ID));
                                FollowersDAO.insert(followersData);

                                // start a insertUpdateTask
                                new DataInsertUpdateTask(
                                        InstagramUtils.TASK_LIST.INSERT,
                                        InstagramUtils.TABLE_LIST.TABLE_INSTAGRAM_FOLLOWERS)
                                        .execute(followersData);

                                // On a first sync, accounts are stored without notifications. At
                                // most 30 events are kept per page, and any accounts past that are
                                // still stored.
                                if (!mFirstSync && (eventsList.size() < 30)) {
                                    ContentValues eventValues = new ContentValues();

                                    // Message
                                    eventValues.put(Notification.EventColumns.READ_STATUS,
                                            false);
                                    // The username becomes both the display name and the argument
                                    // of the localized message format.
                                    eventValues.put(Notification.EventColumns.DISPLAY_NAME,
                                            feedJSONObject.getString(USERNAME));
                                    // The message is the resource string formatted with the
                                    // username, and a newline is added at the end.
                                    eventValues.put(
                                            Notification.EventColumns.MESSAGE,
                                            String.format(
                                                    ApplicationData.getAppContext()
                                                            .getString(
                                                                    R.string.INS_EVENT_FOLLOWS_STARTED),
                                                    feedJSONObject.getString(USERNAME))
                                                    + "\n");

                                    // Marks the event as personal, with the value 1.
                                    eventValues.put(Notification.EventColumns.PERSONAL, 1);
                                    // The event time is when this page was parsed, not when the
                                    // follow happened.
                                    eventValues.put(Notification.EventColumns.PUBLISHED_TIME,
                                            System.currentTimeMillis());
                                    // Looks up the registered notification source by its
                                    // extension-specific key for every event.
                                    eventValues.put(Notification.EventColumns.SOURCE_ID,
                                            NotificationUtil
                                                    .getSourceId(
                                                            ApplicationData.getAppContext(),
                                                            "EXTENSION_SPECIFIC_ID_INSTAGRAM "));

                                    // The image URI is added only when a cached or newly written
                                    // file exists and passed the directory check.
                                    if (profilePictureFile != null) {
                                        eventValues.put(Notification.EventColumns
                                                .PROFILE_IMAGE_URI, profilePictureFile
                                                .toURI()
                                                .toString());
                                    }

                                    // The friend key is the public profile address built from the
                                    // username.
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
                    Log.d("InstagramExtension", "Error user followed: "
                            + object.toString()); // log the error
                    // cancel(false) does not stop this method. It makes the framework call
                    // onCancelled instead of onPostExecute. No events were collected on this
                    // branch.
                    cancel(false);
                }
            } catch (JSONException e) {
                // A parse error ends the loop early, but the events already collected are still
                // inserted below.
                Log.w(LOG_TAG, e.getMessage());
            } catch (UnsupportedEncodingException e) {
                Log.w(LOG_TAG, e.getMessage());
            } catch (IOException e) {
                Log.w(LOG_TAG, e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        // Runs on success and on failure, so the HTTP stream is always released
                        // once it is obtained.
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                }
            }
        } else {
            Log.d("InstagramExtension", "Error user followed: null");
            // Having no stream means the request failed above, and the retry path goes through
            // onCancelled.
            cancel(false);
        }

        if (eventsList.size() > 0) {
            // bulkinsert data into the contentResolver

            ContentValues[] valueArray = new ContentValues[eventsList.size()];
            // Converts the list into the array form that bulkInsert expects.
            valueArray = eventsList.toArray(valueArray);

            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(ApplicationData.getAppContext());
            final String key = ApplicationData
                    .getAppContext()
                    .getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN);

            // The preference defaults to false. When it is not set, the events are dropped, but
            // the accounts stay stored.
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
        // Called only when pagination gave a next URL. The count is passed on unchanged, so a
        // successful page does not use up a request.
        if (mMorePages) {
            // callback when complete.
            mOnPostCancelListener.onPostCancelTask(mNextUrl, mNumberOfRequests, mFirstSync);
        }
    }

    @Override
    protected void onPreExecute() { // is run before doInBackground.
        // Adds nothing beyond the default behavior.
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() // is run when the task is cancelled
    {
        // A count of 0 stops the chain without a callback. For example, a count of 2 gives the
        // listener "cancel" with a count of 1.
        if (mNumberOfRequests > 0) {
            mNextUrl = "cancel";
            // callback when complete.
            mOnPostCancelListener.onPostCancelTask(mNextUrl, mNumberOfRequests - 1, mFirstSync);
        }
    }

    public void resetNumberofRequests() {
        // Setting the count to 0 makes any later onCancelled skip the listener, which stops the
        // retry chain.
        mNumberOfRequests = 0;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Adding the separator to the base keeps a
     * sibling directory such as "images2" from matching "images". Any IOException counts as
     * outside the directory.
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
