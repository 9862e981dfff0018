package com.velnenor.extras.liveware.extension.instagram.utils;

import android.app.Application;
import android.content.Context;

import com.velnenor.extras.liveware.extension.instagram.persistence.database.DatabaseHelper;

/*
 * Application class to maintain global application state.
 */
public class ApplicationData extends Application {

    /**
     * Static so code without a Context can reach the application; it stays null until onCreate
     * runs.
     */
    private static Context sContext;
    private DatabaseHelper mDatabaseHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        setAppContext(this);
        // getAppContext only returns the application after the call above.
        mDatabaseHelper = DatabaseHelper.getInstance();
    }

    /*
     * Returns the Context object of the application.
     */
    public static Context getAppContext() {
        return sContext;
    }

    /*
     * Sets the Context object for the application. It is initialized here.
     */
    private void setAppContext(Context context) {
        sContext = context;
    }

    public DatabaseHelper getDataBaseHelper() {
        return mDatabaseHelper;
    }

}
