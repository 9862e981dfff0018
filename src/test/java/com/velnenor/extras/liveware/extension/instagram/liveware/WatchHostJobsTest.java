/*
 * These tests drive the extension through requests from the watch host and check what the app does
 * in response. Each test starts from the Application that NewProcess.start returns and sends a
 * request through WatchHost. AndroidHost.run then drains the main looper and every service started
 * along the way, so the app's reaction is complete before the assertions run. The assertions read
 * the notification content provider, the ordered list of started service intents, or the
 * activities Robolectric recorded as started. The helpers register, triggerPoll and changeLocale
 * each end with AndroidHost.run, so their effects are visible as soon as they return.
 */
package com.velnenor.extras.liveware.extension.instagram.liveware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.velnenor.extras.liveware.extension.instagram.InstagramPreferenceActivity;
import com.velnenor.extras.liveware.extension.instagram.InstagramSessionStore;
import com.velnenor.extras.liveware.extension.instagram.NewProcess;
import com.velnenor.extras.liveware.extension.instagram.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.watch.WatchHost;

/**
 * J1, J2, J8, J9, J15: the watch host's requests and the not-logged-in event.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchHostJobsTest {

    /**
     * Extension-specific id of the second registered source; the tests look up the not-logged-in
     * event under this id through WatchHost.events.
     */
    private static final String AUTHENTICATION = "EXTENSION_SPECIFIC_ID_AUTHENTICATION";
    /**
     * Action of the poll intent; tests pick poll intents out of AndroidHost's started list by this
     * action.
     */
    private static final String TRIGGER_POLL =
            "com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_TRIGGER_POLL";

    private Application mApp;

    @Before
    public void setUp() {
        mApp = NewProcess.start();
    }

    @Test
    public void registrationStoresExtensionAndSourcesOnceThenPolls() {
        // Registration is requested twice, each followed by a run; the counts below prove that the
        // second request adds no second extension row and no duplicate sources.
        WatchHost.requestRegistration(mApp);
        AndroidHost.run();
        WatchHost.requestRegistration(mApp);
        AndroidHost.run();

        Cursor extension = mApp.getContentResolver().query(Notification.Extension.URI, null,
                null, null, null);
        // Exactly one extension row, even though registration was requested twice.
        assertEquals(1, extension.getCount());
        extension.moveToFirst();
        assertEquals(mApp.getString(R.string.INS_APP_NAME_WATCH),
                extension.getString(extension.getColumnIndex("name")));
        assertEquals("com.velnenor.extras.liveware.extension.instagram.key",
                extension.getString(extension.getColumnIndex("extension_key")));
        assertEquals(InstagramPreferenceActivity.class.getName(),
                extension.getString(extension.getColumnIndex("configurationActivity")));
        extension.close();
        // Sorted by _id, so the list gives the sources in insert order.
        Cursor sources = mApp.getContentResolver().query(Notification.Source.URI, new String[] {
            "extension_specific_id"
        }, null, null, "_id");
        List<String> ids = new ArrayList<String>();
        while (sources.moveToNext()) {
            ids.add(sources.getString(0));
        }
        sources.close();
        // The first id really ends in a space and must be written that way to match; the order
        // shows the photo source was inserted before the authentication source, each only once.
        assertEquals(List.of("EXTENSION_SPECIFIC_ID_INSTAGRAM ", AUTHENTICATION), ids);
        // Registration starts InstagramService first, matched by class, and then a poll, matched
        // by action.
        List<Intent> started = AndroidHost.started();
        assertEquals(InstagramService.class.getName(),
                started.get(0).getComponent().getClassName());
        assertEquals(TRIGGER_POLL, started.get(1).getAction());
    }

    @Test
    public void notLoggedInEventIsKeptSingleAndReadThenRemovedOnLogin() {
        register();
        // No session has been set, so this poll finds the user logged out.
        triggerPoll();

        List<ContentValues> events = WatchHost.events(mApp, AUTHENTICATION);
        // Registration and the poll both pass the logged-out state, yet only one event exists, so
        // the event is not duplicated.
        assertEquals(1, events.size());
        // The event is stored as already read.
        assertEquals(1, (int) events.get(0).getAsInteger("readStatus"));
        assertEquals(mApp.getString(R.string.INS_EVENT_NOT_LOGGED_IN),
                events.get(0).getAsString("message"));

        InstagramSessionStore.setLoggedIn(mApp, true);
        triggerPoll();
        // A poll after login removes the event instead of leaving it stale.
        assertEquals(0, WatchHost.events(mApp, AUTHENTICATION).size());
    }

    @Test
    public void refreshRequestPollsNow() {
        register();
        WatchHost.requestRefresh(mApp);
        AndroidHost.run();

        // Registration already started a poll, and lastStarted returns the latest one, so this is
        // the poll caused by the refresh.
        Intent poll = AndroidHost.lastStarted(TRIGGER_POLL);
        assertTrue(poll.getBooleanExtra("EXTRA_UPDATE_NOW", false));
    }

    @Test
    public void viewActionOpensLoginOrLinkAndIgnoresOtherActions() {
        register();
        // Registration alone has already created the authentication event; without it get(0) would
        // throw.
        long authenticationEventId =
                WatchHost.events(mApp, AUTHENTICATION).get(0).getAsLong("_id");
        long photoSource = NotificationUtil.getSourceId(mApp, "EXTENSION_SPECIFIC_ID_INSTAGRAM ");
        // A photo event added straight through NotificationUtil, with the link in friend_key; its
        // row id is the last path segment of the returned URI.
        ContentValues photo = new ContentValues();
        photo.put("sourceId", photoSource);
        photo.put("friend_key", "http://instagram.com/p/abc/");
        long photoEventId = Long.parseLong(
                NotificationUtil.addEvent(mApp, photo).getLastPathSegment());

        // action_1 on the authentication event opens the settings activity for logging in.
        WatchHost.viewEvent(mApp, authenticationEventId,
                NotificationUtil.getSourceId(mApp, AUTHENTICATION), "action_1");
        AndroidHost.run();
        Intent login = shadowOf(mApp).getNextStartedActivity();
        assertEquals(InstagramPreferenceActivity.class.getName(),
                login.getComponent().getClassName());

        // action_1 on a photo event opens its friend_key link as ACTION_VIEW.
        WatchHost.viewEvent(mApp, photoEventId, photoSource, "action_1");
        AndroidHost.run();
        Intent view = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://instagram.com/p/abc/"), view.getData());

        // action_2 starts no activity at all.
        WatchHost.viewEvent(mApp, photoEventId, photoSource, "action_2");
        AndroidHost.run();
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // No app and no browser on the phone can open the link: nothing opens, nothing crashes.
        shadowOf(mApp).checkActivities(true);
        // Robolectric now throws ActivityNotFoundException from startActivity when nothing
        // resolves the intent, so this step passes only if the app catches that exception.
        WatchHost.viewEvent(mApp, photoEventId, photoSource, "action_1");
        AndroidHost.run();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void localeChangeRewritesNotLoggedInEventOnlyWhileLoggedOut() {
        register();
        // Overwrites every event (null selection) with text from another language and marks it
        // unread, so a rewrite can be detected.
        ContentValues foreign = new ContentValues();
        foreign.put("display_name", "Nicht angemeldet");
        foreign.put("message", "Bitte anmelden");
        foreign.put("readStatus", false);
        NotificationUtil.updateEvents(mApp, foreign, null, null);

        InstagramSessionStore.setLoggedIn(mApp, true);
        changeLocale();
        // While logged in, a locale change leaves the event untouched.
        assertEquals("Bitte anmelden",
                WatchHost.events(mApp, AUTHENTICATION).get(0).getAsString("message"));

        InstagramSessionStore.setLoggedIn(mApp, false);
        changeLocale();
        ContentValues event = WatchHost.events(mApp, AUTHENTICATION).get(0);
        // Once logged out, the locale change writes the title and message in the current locale
        // and sets readStatus back from false to 1.
        assertEquals(mApp.getString(R.string.INS_EVENT_TITLE_NOT_LOGGED_IN),
                event.getAsString("display_name"));
        assertEquals(mApp.getString(R.string.INS_EVENT_NOT_LOGGED_IN),
                event.getAsString("message"));
        assertEquals(1, (int) event.getAsInteger("readStatus"));
    }

    private void register() {
        WatchHost.requestRegistration(mApp);
        AndroidHost.run();
    }

    private void triggerPoll() {
        // setPackage keeps the intent inside the app's own package; AndroidHost.run resolves it
        // through the package manager to find the service.
        mApp.startService(new Intent(TRIGGER_POLL).setPackage(mApp.getPackageName()));
        AndroidHost.run();
    }

    private void changeLocale() {
        // The broadcast is delivered on the main looper, which AndroidHost.run idles.
        mApp.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AndroidHost.run();
    }
}
