package com.velnenor.extras.liveware.extension.instagram;

import android.app.Application;

import com.velnenor.extras.liveware.extension.instagram.persistence.database.DatabaseHelper;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.AndroidHost;
import standin.photo.PhotoService;
import standin.watch.WatchHost;

/**
 * Each test as a new process of the app, with the hosts' stand-ins in their first state.
 */
public final class NewProcess {

    /**
     * Robolectric keeps the app's classes, and so its static database helper, from test to test;
     * a new process opens the database of the new application, as this does.
     *
     * @return the application
     */
    public static Application start() {
        // A fresh helper replaces the one the previous test left in the static field.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", new DatabaseHelper());
        ApplicationData app = (ApplicationData) RuntimeEnvironment.getApplication();
        // The application's own field must point at the same new helper; otherwise it would keep
        // using the previous test's database.
        ReflectionHelpers.setField(app, "mDatabaseHelper", DatabaseHelper.getInstance());
        AndroidHost.boot();
        WatchHost.attach();
        PhotoService.reset();
        return app;
    }

    private NewProcess() {
    }
}
