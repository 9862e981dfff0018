package com.velnenor.extras.liveware.extension.instagram;

import com.velnenor.extras.liveware.extension.instagram.persistence.database.DatabaseHelper;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps the app's classes, and so its static database helper, from test to test. A
 * new process would open the database of the new application, as this does.
 */
public final class NewProcess {

    public static void openDatabase() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", new DatabaseHelper());
        ApplicationData app = (ApplicationData) RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(app, "mDatabaseHelper", DatabaseHelper.getInstance());
    }

    private NewProcess() {
    }
}
