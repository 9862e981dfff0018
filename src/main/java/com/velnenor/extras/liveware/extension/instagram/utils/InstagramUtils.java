/*
 * Static helpers for the extension: fetching images and raw URL responses over HTTP with Apache
 * HttpClient, saving bitmaps as JPEG files in a folder on external storage, cropping bitmaps to a
 * centered square, and finding the newest event time in the notification provider. The methods
 * share no state; writeBitmapToFile builds its folder from getImageDirectory, and
 * getLatestEventPublishedTime falls back to the time stored by InstagramSessionStore. Two enums
 * name database tables and database tasks.
 */
package com.velnenor.extras.liveware.extension.instagram.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.velnenor.extras.liveware.extension.instagram.InstagramSessionStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class InstagramUtils {

    public static final int BAR_COLOR = 0x517fa4;
    /**
     * Http settings
     */
    private static final int CONNECTION_TIMEOUT = 30000;
    /**
     * Both timeouts are in milliseconds (30 seconds) and apply only to downloadBitmap;
     * getUrlResponse builds its client with default parameters.
     */
    private static final int SOCKET_TIMEOUT = 30000;

    /**
     * NONE is declared first in both enums, so its ordinal is 0.
     */
    public enum TABLE_LIST {
        NONE,
        TABLE_INSTAGRAM_LIKES,
        TABLE_INSTAGRAM_COMMENTS,
        TABLE_INSTAGRAM_FOLLOWERS,
        TABLE_INSTAGRAM_REQUESTERS,
        TABLE_INSTAGRAM_MEDIA;
    }

    public enum TASK_LIST {
        NONE,
        INSERT,
        UPDATE,
        DELETE,
        DELETE_ALL,
        SELECT,
        SELECT_ALL;
    }

    public static File writeBitmapToFile(final Bitmap picture, String directoryPath,
            final String fileName) {
        // The argument is appended straight to the base path with no separator, so a caller
        // passing "/likes" gets ".../DCIM/InstramSmartExtras/likes" while "likes" would give
        // ".../InstramSmartExtraslikes".
        directoryPath = getImageDirectory() + directoryPath;
        File directory = new File(directoryPath);
        // If the folder is missing and mkdirs fails, the method returns null before any file is
        // touched.
        if (!directory.exists() && !directory.mkdirs()) {
            Log.d("InstagramExtension", "Can't create folder");
            return null;
        }
        // Android's media scanner skips folders holding a ".nomedia" file, which keeps these
        // images out of the gallery; if creating it fails, the image is still written.
        File noMedia = new File(directory.getAbsolutePath(), ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e1) {
                // Do nothing.
            }
        }
        // FileOutputStream replaces any existing file with the same name, so writing again under
        // one name overwrites the earlier image.
        File picturePath = new File(directory.getAbsolutePath(), fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(picturePath);
            // Any exception while opening or compressing makes the method return null, and the
            // finally block still closes the stream.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            Dbg.e("updateAllDefaultProfileImages failed to write file.", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
        Log.d("InstagramExtension", "Image path: " + picturePath.getAbsolutePath());
        return picturePath;
    }

    /**
     * Download an image from resource and return ist as a Bitmap object
     * 
     * @param src The url source of the image
     * @return The loaded image or null if failed to load the image
     */

    public static Bitmap downloadBitmap(final String src) {
        Bitmap picture = null;
        InputStream inputStream = null;
        try {
            // The connect and socket timeouts are set on the parameters before the client is
            // built, so a stalled server makes execute or the read fail instead of hanging.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

            HttpClient client = new DefaultHttpClient(httpParameters);

            HttpGet request = new HttpGet();

            request.setURI(new URI(src));
            HttpResponse response = client.execute(request);
            // The status code is not examined; BitmapFactory.decodeStream returns null when the
            // body is not a decodable image, and the method then returns null. A null src makes
            // the URI constructor throw NullPointerException, which is not caught here.
            inputStream = response.getEntity().getContent();

            picture = BitmapFactory.decodeStream(inputStream);
        } catch (URISyntaxException e) {
            Dbg.e("downloadImage failed", e);
        } catch (ClientProtocolException e) {
            Dbg.e("downloadImage failed", e);
        } catch (IOException e) {
            Dbg.e("downloadImage failed", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
        return picture;
    }

    /**
     * Resizes a bitmap to a square bitmap. Displays the center of the bitmap in
     * the new square bitmap.
     * 
     * @param bm Bitmap to be resized.
     * @return The resized bitmap.
     */
    public static Bitmap squareAndCenter(final Bitmap bm) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        int x = 0;
        int y = 0;

        Bitmap resizedBitmap;

        // Example: for 400x300, x = (400 - 300) / 2 = 50 and width becomes 300, so the 300x300
        // block starting at column 50 is kept. A square input is returned as the same object, not
        // a copy.
        if (width != height) {
            if (width > height) {
                x = (width - height) / 2;
                width = height;
            } else if (height > width) {
                y = (height - width) / 2;
                height = width;
            }
            resizedBitmap = Bitmap.createBitmap(bm, x, y, width, height);
            return resizedBitmap;
        }

        return bm;
    }

    /**
     * @return The public image directory path
     */
    public static String getImageDirectory() {
        // The base path has no trailing slash, which is why writeBitmapToFile's suffix must supply
        // one.
        String directoryPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/DCIM/InstramSmartExtras";
        return directoryPath;
    }

    /**
     * @param context
     * @return long representing the published time of the latest event
     */
    public static long getLatestEventPublishedTime(final Context context) {
        long rtnValue = 0L;
        Cursor cursor = null;
        try {
            String[] projection = {
                "publishedTime"
            };

            String selection = null;
            String[] selectionArgs = null;
            // "limit 1" is appended to the sort order, so the query returns at most the single
            // newest row.
            String orderBy = "publishedTime desc limit 1";
            cursor = NotificationUtil
                    .queryEvents(context, projection, selection, selectionArgs, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("publishedTime");
                rtnValue = cursor.getLong(index);
            }
        } catch (SQLException e) {
            Dbg.e("getLatestEventPublishedTime failed", e);
        } catch (SecurityException e) {
            Dbg.e("getLatestEventPublishedTime failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A result of 0 means no event row was found or the query failed; in that case the
        // clear-events time from the session store is returned.
        if (rtnValue == 0) {
            rtnValue = InstagramSessionStore.getClearEventsTime(context);
        }
        return rtnValue;
    }

    /*
     * Get the response from a URL.
     */
    public static InputStream getUrlResponse(final String requestUrl) {
        InputStream inputStream = null;
        try {

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(requestUrl);

            Log.d("InstagramExtension", "RequestUrl: " + requestUrl);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            // A 503 response is only logged, and no other status is checked; the body stream is
            // returned either way.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
                Log.e("InstagramExtension", "Error 503 was received !!!");
            }
            inputStream = httpEntity.getContent();

        } catch (UnsupportedEncodingException e) {
            Log.e("InstagramExtension", e.toString());
        } catch (ClientProtocolException e) {
            Log.e("InstagramExtension", e.toString());
        } catch (IOException e) {
            Log.e("InstagramExtension", e.toString());
        }
        // The caller owns the returned stream and must close it; null is returned when execute or
        // getContent throws one of the caught exceptions.
        return inputStream;
    }
}
