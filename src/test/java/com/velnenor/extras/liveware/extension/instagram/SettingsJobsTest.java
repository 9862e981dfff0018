package com.velnenor.extras.liveware.extension.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.FollowersDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.LikesDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.MediaDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.RequestsDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.FollowersData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.LikesData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.MediaData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.RequestsData;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.AndroidHost;
import standin.photo.PhotoService;
import standin.watch.WatchHost;

/**
 * J3, J10 to J14 and J16: the settings screens and the launcher test screen, as a user works them.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Used as it stands to pick the photos source's events on the watch.
     */
    private static final String PHOTOS = "EXTENSION_SPECIFIC_ID_INSTAGRAM ";
    /**
     * Prefix of the service actions; each expected action is this prefix followed by its name.
     */
    private static final String PACKAGE = "com.sonyericsson.extras.liveware.extension.instagram.";

    private Application mApp;

    @Before
    public void setUp() {
        mApp = NewProcess.start();
        WatchHost.connectWatch(mApp);
        WatchHost.requestRegistration(mApp);
        AndroidHost.run();
    }

    @Test
    public void settingsScreenShowsItsFivePreferencesWithTitles() {
        PreferenceScreen screen = settings().getPreferenceScreen();

        // The five preferences are checked by title, in their on-screen order.
        assertEquals(5, screen.getPreferenceCount());
        int[] titles = {
                R.string.INS_PREFERENCES_LOGGED_IN, R.string.INS_PREFERENCES_INSTAGRAM_UPDATE_TXT,
                R.string.INS_PREFERENCES_SET_AS_READ,
                R.string.INS_PREFERENCES_CLEAR_HISTORY_OF_NOTIFICATIONS,
                R.string.INS_PREFERENCE_TITLE_DOWNLOAD_ALL_IMAGES
        };
        for (int i = 0; i < titles.length; i++) {
            assertEquals(mApp.getString(titles[i]), screen.getPreference(i).getTitle());
        }
    }

    @Test
    public void loginStoresTheSessionTicksTheBoxAndPollsNow() {
        InstagramPreferenceActivity settings = settings();
        WebView web = openLogin(settings);
        String page = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Finishing the page load closes the progress dialog shown alongside the login dialog.
        client.onPageFinished(web, page);
        assertFalse(shown(ProgressDialog.class).isShowing());

        String redirect = PhotoService.signIn(page);
        // The client consumes the redirect and starts the verification task, which the looper run
        // then completes.
        assertTrue(client.shouldOverrideUrlLoading(web, redirect));
        AndroidHost.run();

        // The stored token is the text after "#access_token=", which is 14 characters long.
        assertEquals(redirect.substring(redirect.indexOf("#access_token=") + 14),
                InstagramSessionStore.getAccessToken());
        assertEquals("1", InstagramSessionStore.getApiId());
        assertEquals("alice", preference("Api_user_name"));
        assertEquals("Alice Smith", preference("Api_name"));
        assertTrue(loginBox(settings).isChecked());
        assertFalse(shown(InstagramDialog.class).isShowing());
        // A successful login ends with an immediate poll, which already asks the service for
        // followers.
        Intent poll = AndroidHost.lastStarted(PACKAGE + "INTENT_ACTION_TRIGGER_POLL");
        assertTrue(poll.getBooleanExtra("EXTRA_UPDATE_NOW", false));
        assertTrue(PhotoService.requests().toString().contains("/followed-by"));
    }

    @Test
    public void declinedLoginStoresNothingAndLeavesTheBoxUnticked() {
        InstagramPreferenceActivity settings = settings();
        WebView web = openLogin(settings);

        // Counts the services started so far, so the test can show that declining starts none.
        int startedBefore = AndroidHost.started().size();
        String redirect = PhotoService.decline(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        AndroidHost.run();

        assertFalse(shown(InstagramDialog.class).isShowing());
        // Nothing was stored, and the box stays unticked.
        assertEquals("", InstagramSessionStore.getAccessToken());
        assertFalse(loginBox(settings).isChecked());
        assertEquals(startedBefore, AndroidHost.started().size());
    }

    @Test
    public void updateScreenPollsNowWithToastAndStoresANewInterval() {
        InstagramPreferenceActivity settings = settings();
        AndroidHost.tap(settings, mApp.getString(R.string.INS_PREFERENCE_KEY_UPDATE));
        // The update preference opens a second screen, which is built here from the intent it
        // started.
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(InstagramUpdatePreferenceActivity.class.getName(),
                open.getComponent().getClassName());
        InstagramUpdatePreferenceActivity update = Robolectric
                .buildActivity(InstagramUpdatePreferenceActivity.class, open).setup().get();

        AndroidHost.tap(update, mApp.getString(R.string.INS_PREFERENCE_KEY_UPDATE_NOW));
        AndroidHost.run();
        // Update-now shows the ongoing toast and sends a trigger with EXTRA_UPDATE_NOW set.
        assertEquals(mApp.getString(R.string.INS_PREFERENCES_INSTAGRAM_UPDATE_ONGOING_TXT),
                ShadowToast.getTextOfLatestToast());
        assertTrue(AndroidHost.lastStarted(PACKAGE + "INTENT_ACTION_TRIGGER_POLL")
                .getBooleanExtra("EXTRA_UPDATE_NOW", false));

        int pollsBefore = AndroidHost.started().size();
        AndroidHost.tap(update, mApp.getString(R.string.INS_PREFERENCE_KEY_UPDATE_INTERVAL));
        AlertDialog intervals = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(intervals).clickOnItem(3); // every 30 minutes
        intervals.dismiss(); // as the list's own posted dismiss would
        AndroidHost.run();
        // Item 3 stores 30 minutes as 1800000 ms, and the first service started after the choice
        // is a poll trigger.
        assertEquals(30 * 60000, InstagramSessionStore.getPollInterval(mApp));
        assertEquals(PACKAGE + "INTENT_ACTION_TRIGGER_POLL",
                AndroidHost.started().get(pollsBefore).getAction());
    }

    @Test
    public void markAllAsReadOnlyWhenConfirmed() {
        // Two unread events on the photos source to be marked.
        addPhotoEvent(1000);
        addPhotoEvent(2000);
        InstagramPreferenceActivity settings = settings();

        AndroidHost.tap(settings, mApp.getString(R.string.INS_PREFERENCE_KEY_SET_AS_READ));
        // Cancelling leaves both unread; only the positive button marks them read.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, unreadPhotoEvents());

        AndroidHost.tap(settings, mApp.getString(R.string.INS_PREFERENCE_KEY_SET_AS_READ));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, unreadPhotoEvents());
    }

    @Test
    public void clearHistoryKeepsTheNewestTimeAndDeletesTheEvents() {
        addPhotoEvent(1000);
        // The newest time sits in the middle, so the test shows the maximum is kept and not the
        // last event added.
        addPhotoEvent(Long.MAX_VALUE / 2);
        addPhotoEvent(2000);
        InstagramPreferenceActivity settings = settings();

        AndroidHost.tap(settings, mApp.getString(R.string.INS_PREFERENCE_KEY_CLEAR_HISTORY));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        // Clearing keeps Long.MAX_VALUE / 2, the largest published time, and deletes every event
        // on the watch, not only those of the photos source.
        assertEquals(Long.MAX_VALUE / 2, InstagramSessionStore.getClearEventsTime(mApp));
        assertEquals(0, WatchHost.events(mApp).size());
    }

    @Test
    public void logOutEmptiesTablesAndSessionAndLeavesOnlyTheNotLoggedInEvent() {
        new InstagramSessionStore().saveInstagramSession("token", "1", "alice", "Alice Smith");
        InstagramSessionStore.setLoggedIn(mApp, true);
        // Removes any not-logged-in event first, so the one found after logging out must be new.
        NotificationUtil.deleteAllEvents(mApp, "EXTENSION_SPECIFIC_ID_AUTHENTICATION");
        // Puts one row in each of the four tables the logout must empty.
        LikesDAO.insert(new LikesData(0, "m1", "2"));
        MediaDAO.insert(new MediaData(0, "m1", "/m1.jpg"));
        FollowersData follower = new FollowersData();
        follower.setFollowId("2");
        FollowersDAO.insert(follower);
        RequestsData request = new RequestsData();
        request.setRequestId("3");
        RequestsDAO.insert(request);
        addPhotoEvent(1000);
        InstagramPreferenceActivity settings = settings();

        // Tapping the ticked login box asks whether to log out, and the positive button confirms.
        AndroidHost.tap(settings, mApp.getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, LikesDAO.selectAll().size() + MediaDAO.selectAll().size()
                + FollowersDAO.selectAll().size() + RequestsDAO.selectAll().size());
        assertEquals("", InstagramSessionStore.getAccessToken());
        assertNull(preference("Api_user_name"));
        assertFalse(loginBox(settings).isChecked());
        // The looper run lets the logout's services start: a poll check first, then a cancel
        // carrying EXTRA_CLEAR_USER_DATA.
        AndroidHost.run();
        List<Intent> started = AndroidHost.started();
        assertEquals(PACKAGE + "INTENT_ACTION_CHECK_POLL",
                started.get(started.size() - 2).getAction());
        Intent cancel = started.get(started.size() - 1);
        assertEquals(PACKAGE + "INTENT_ACTION_CANCEL_POLL", cancel.getAction());
        assertTrue(cancel.getBooleanExtra("EXTRA_CLEAR_USER_DATA", false));
        // The only event left on the watch is the not-logged-in message.
        List<ContentValues> events = WatchHost.events(mApp);
        assertEquals(1, events.size());
        assertEquals(mApp.getString(R.string.INS_EVENT_NOT_LOGGED_IN),
                events.get(0).getAsString("message"));
    }

    @Test
    public void logOutStillEndsWhenTheScreenIsLeftWhileItRuns() {
        new InstagramSessionStore().saveInstagramSession("token", "1", "alice", "Alice Smith");
        InstagramSessionStore.setLoggedIn(mApp, true);
        List<Runnable> tasks = new ArrayList<Runnable>();
        // Tasks are queued, so the logout's task can run after the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<InstagramPreferenceActivity> screen =
                Robolectric.buildActivity(InstagramPreferenceActivity.class).setup();
        AndroidHost.tap(screen.get(), mApp.getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        // The screen is destroyed before the queued logout task runs, yet the task still clears
        // the token and sends the cancel that clears user data.
        screen.pause().stop().destroy(); // back
        tasks.get(0).run();
        AndroidHost.run();
        assertEquals("", InstagramSessionStore.getAccessToken());
        assertTrue(AndroidHost.lastStarted(PACKAGE + "INTENT_ACTION_CANCEL_POLL")
                .getBooleanExtra("EXTRA_CLEAR_USER_DATA", false));
    }

    @Test
    public void downloadBoxKeepsItsValueAndTheNoStorageDialogUnticksIt() {
        InstagramPreferenceActivity settings = settings();
        String key = mApp.getString(R.string.INS_PREFERENCE_KEY_DOWNLOAD_ALL_IMAGES);
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(key);
        // Downloads start ticked; each tap flips the stored value, and no dialog opens while
        // storage is writable.
        assertTrue(box.isChecked());

        AndroidHost.tap(settings, key);
        assertFalse(InstagramSessionStore.getDownloadImages(mApp));
        AndroidHost.tap(settings, key);
        assertTrue(InstagramSessionStore.getDownloadImages(mApp));
        assertNull(ShadowDialog.getLatestDialog());

        // Storage that exists and that even root can't write: a new screen opens with the box off.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/proc/1"));
        // A new screen sees the unwritable storage, so it unticks the box and stores false.
        settings = settings();
        box = (CheckBoxPreference) settings.findPreference(key);
        assertFalse(box.isChecked());
        assertFalse(InstagramSessionStore.getDownloadImages(mApp));

        // Ticking it stores true and opens the no-storage dialog, whose neutral button unticks the
        // box and stores false again.
        AndroidHost.tap(settings, key);
        assertTrue(InstagramSessionStore.getDownloadImages(mApp));
        clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(box.isChecked());
        assertFalse(InstagramSessionStore.getDownloadImages(mApp));
    }

    @Test
    public void launcherTestScreenOpensTheSettingsScreen() {
        // The launcher's first button opens the settings activity.
        MonkeyTestActivity launcher = Robolectric.buildActivity(MonkeyTestActivity.class)
                .setup().get();
        ViewGroup content = (ViewGroup) launcher.findViewById(android.R.id.content);
        ((LinearLayout) content.getChildAt(0)).getChildAt(0).performClick();

        assertEquals(InstagramPreferenceActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A fresh settings screen, taken through its whole setup.
     */
    private InstagramPreferenceActivity settings() {
        return Robolectric.buildActivity(InstagramPreferenceActivity.class).setup().get();
    }

    private static CheckBoxPreference loginBox(PreferenceActivity settings) {
        return (CheckBoxPreference) settings.findPreference(
                settings.getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN));
    }

    /**
     * Ticks the login box with alice as the service's user; returns the login dialog's WebView.
     */
    private WebView openLogin(InstagramPreferenceActivity settings) {
        // User 1 becomes the service's self, so the sign-in that follows yields that profile.
        PhotoService.addUser("1", "alice", "Alice Smith");
        PhotoService.setSelf("1");
        AndroidHost.tap(settings, mApp.getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN));
        return (WebView) shown(InstagramDialog.class).findViewById(R.id.weblogin);
    }

    /**
     * Returns the last shown dialog of the given type, or null when none is shown.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    /**
     * Clicks the button of the latest dialog, then drains the looper so that the work the click
     * starts finishes.
     */
    private static void clickLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AndroidHost.run();
    }

    /**
     * Reads from the default shared preferences and gives null when the key is absent.
     */
    private String preference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(mApp).getString(key, null);
    }

    /**
     * Adds an unread event with the given published time on the photos source.
     */
    private void addPhotoEvent(long publishedTime) {
        ContentValues event = new ContentValues();
        event.put("sourceId", NotificationUtil.getSourceId(mApp, PHOTOS));
        event.put("readStatus", false);
        event.put("publishedTime", publishedTime);
        NotificationUtil.addEvent(mApp, event);
    }

    private int unreadPhotoEvents() {
        int unread = 0;
        for (ContentValues event : WatchHost.events(mApp, PHOTOS)) {
            // readStatus is 0 or 1, so one minus it adds one for each unread event.
            unread += 1 - event.getAsInteger("readStatus");
        }
        return unread;
    }
}
