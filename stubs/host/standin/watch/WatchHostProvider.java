/*
 * Stand-in for the watch host app (not rebuilt here): its provider, which keeps the registered
 * extensions, their sources, their events and the host's watches in SQLite. Selections and sort
 * orders are passed through as given.
 */
package standin.watch;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class WatchHostProvider extends ContentProvider {

    private static final String[] TABLES = {
            "create table extension (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " configurationActivity TEXT, configurationText TEXT,"
                    + " extensionIconUri TEXT, iconLargeUri TEXT, extension_key TEXT,"
                    + " notificationApiVersion INTEGER, packageName TEXT)",
            "create table source (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " enabled INTEGER, action_icon_1 TEXT, iconUri1 TEXT, updateTime INTEGER,"
                    + " extension_specific_id TEXT, packageName TEXT, color INTEGER)",
            "create table event (_id INTEGER PRIMARY KEY AUTOINCREMENT, sourceId INTEGER,"
                    + " readStatus INTEGER, display_name TEXT, message TEXT, personal INTEGER,"
                    + " publishedTime INTEGER, profile_image_uri TEXT, imageUri TEXT,"
                    + " friend_key TEXT)",
            "create table watch (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " connected INTEGER)"
    };

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "watch_host.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL(table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                throw new UnsupportedOperationException("only version 1 exists");
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }
}
