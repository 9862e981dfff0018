package com.velnenor.extras.liveware.extension.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.FollowersDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.FollowersData;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import standin.AndroidHost;
import standin.photo.PhotoService;
import standin.watch.WatchHost;

/**
 * J4, J5, J6, J7: the polls against the photo service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PollJobsTest {

    /**
     * Used as it stands to pick the photos source's events on the watch.
     */
    private static final String PHOTOS = "EXTENSION_SPECIFIC_ID_INSTAGRAM ";
    private static final String TRIGGER_POLL =
            "com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_TRIGGER_POLL";
    private static final String CHECK_POLL =
            "com.sonyericsson.extras.liveware.extension.instagram.INTENT_ACTION_CHECK_POLL";
    /**
     * User ids are the position here plus one, so id 4 is the fourth name.
     */
    private static final String[] NAMES = {
            "alice", "bob", "carol", "dave", "zoë", "frank", "grace", "heidi"
    };

    private Application mApp;
    private File mStorage;

    @Before
    public void setUp() {
        mApp = NewProcess.start();
        mStorage = Environment.getExternalStorageDirectory();
        // Plenty of free blocks, so downloads are allowed until a test shrinks the storage.
        ShadowStatFs.registerStats(mStorage, 100000, 100000, 100000);
        for (int i = 0; i < NAMES.length; i++) {
            PhotoService.addUser(Integer.toString(i + 1), NAMES[i], NAMES[i] + " smith");
        }
        PhotoService.setSelf("1");
        WatchHost.requestRegistration(mApp);
        // Draining the looper lets the registration finish before any test runs.
        AndroidHost.run();
    }

    @Test
    public void followersAreRecordedSilentlyFirstThenNewOnesOnAnyPageBecomeEvents() {
        connectAndSignIn();
        PhotoService.addFollower("2");
        PhotoService.addFollower("3");
        // The first poll only fills the followers table; followers already there never become
        // watch events.
        pollNow();
        assertEquals(0, WatchHost.events(mApp, PHOTOS).size());
        Set<String> recorded = new HashSet<String>();
        for (FollowersData follower : FollowersDAO.selectAll()) {
            recorded.add(follower.getFollowId());
        }
        assertEquals(Set.of("2", "3"), recorded);

        PhotoService.addFollower("4");
        PhotoService.addFollower("5"); // the first of the second page
        // Both new followers become events, including the one on the second page, so the poll must
        // follow the paging to its end.
        pollNow();
        List<ContentValues> events = WatchHost.events(mApp, PHOTOS);
        assertEquals(2, events.size());
        assertEquals("dave started following you.\n", events.get(0).getAsString("message"));
        assertEquals("zoë", events.get(1).getAsString("display_name"));
        assertEquals("http://instagram.com/zoë", events.get(1).getAsString("friend_key"));
        // Each event's profile picture was downloaded into the ProfilePicture folder of the image
        // directory.
        for (ContentValues event : events) {
            File picture = new File(URI.create(event.getAsString("profile_image_uri")));
            assertTrue(picture.exists());
            assertEquals(InstagramUtils.getImageDirectory() + "/ProfilePicture",
                    picture.getParent());
        }
    }

    @Test
    public void followRequestsOverTwoPagesBecomeEvents() {
        connectAndSignIn();
        PhotoService.addFollower("2");
        PhotoService.addRequester("3");
        pollNow();
        // As with followers, the first poll records existing follow requests without making
        // events.
        assertEquals(0, WatchHost.events(mApp, PHOTOS).size());

        PhotoService.addRequester("4");
        PhotoService.addRequester("5");
        PhotoService.addRequester("6"); // the first of the second page
        // Three new requests spread over two pages give three events, in the order the assertion
        // lists.
        pollNow();
        List<String> messages = new ArrayList<String>();
        for (ContentValues event : WatchHost.events(mApp, PHOTOS)) {
            messages.add(event.getAsString("message"));
        }
        assertEquals(List.of("dave wants to follow you.\n", "zoë wants to follow you.\n",
                "frank wants to follow you.\n"), messages);
    }

    @Test
    public void likesAndCommentsBecomeEventsOnceWithFeedFallbackAndStorageStop() {
        connectAndSignIn();
        // Comment times are in seconds, so now / 1000 - 10 is ten seconds ago; that is newer than
        // the planted event, which is 60 seconds old.
        long now = System.currentTimeMillis();
        PhotoService.addFollower("2");
        PhotoService.addMedia("p1", "image");
        PhotoService.addMedia("v1", "video");
        PhotoService.like("p1", "3");
        PhotoService.like("v1", "4");
        PhotoService.comment("p1", "5", "Nice shot", now / 1000 - 10);
        PhotoService.comment("v1", "6", "Great clip", now / 1000 - 10);
        // A planted event on the photos source is the newest one the watch knows, and it is what
        // the likes and comments are compared with.
        ContentValues earlier = new ContentValues();
        earlier.put("sourceId", NotificationUtil.getSourceId(mApp, PHOTOS));
        earlier.put("publishedTime", now - 60000);
        NotificationUtil.addEvent(mApp, earlier);

        pollNow();
        // Index 0 is the planted event, so only the four after it are compared, as a set so that
        // their order doesn't matter.
        Set<String> messages = newMessages(1);
        assertEquals(Set.of("carol liked your photo.\n",
                "dave liked your video.\n \nWatch the video on your phone.\n",
                "zoë commented on your photo:\n \nNice shot\n",
                "frank commented on your video:\n \nGreat clip\n \n"
                        + "Watch the video on your phone.\n"), messages);
        // Events 1 to 4 are the new ones, and each has both its media image and its profile
        // picture on disk.
        for (ContentValues event : WatchHost.events(mApp, PHOTOS).subList(1, 5)) {
            assertTrue(new File(URI.create(event.getAsString("imageUri"))).exists());
            assertTrue(new File(URI.create(event.getAsString("profile_image_uri"))).exists());
        }

        // A second poll with nothing new adds nothing: each like and comment becomes an event only
        // once.
        pollNow();
        assertEquals(5, WatchHost.events(mApp, PHOTOS).size());

        PhotoService.like("p1", "7");
        // With the likes endpoint answering 400, the new like must still reach the watch as an
        // event.
        PhotoService.fail("/likes", 400);
        pollNow();
        assertEquals(Set.of("grace liked your photo.\n"), newMessages(5));

        // Shrinks the storage to 100 blocks with only 10 free, too little for any download.
        ShadowStatFs.registerStats(mStorage, 100, 10, 10);
        PhotoService.addMedia("p2", "image");
        PhotoService.like("p2", "8");
        pollNow();
        assertEquals(Set.of("heidi liked your photo.\n"), newMessages(6));
        // Once storage ran short, no request matching p2's media or user 8's picture was made.
        for (String request : PhotoService.requests()) {
            assertFalse(request, request.contains("/media/p2_") || request.contains("_8_"));
        }
        // The shortage produces exactly one phone notification and turns image downloads off.
        NotificationManager notifications =
                (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertFalse(InstagramSessionStore.getDownloadImages(mApp));
    }

    @Test
    public void storedIntervalArmsThePollAndNeverCancelsIt() {
        connectAndSignIn();
        // The interval is 5 minutes in milliseconds, so the alarm must fall between the trigger's
        // start plus 5 minutes and the moment after it plus 5 minutes.
        InstagramSessionStore.storePollInterval(mApp, 5 * 60000);
        long before = SystemClock.elapsedRealtime();
        pollNow();
        long at = nextAlarm().getTriggerAtMs();
        assertTrue(at >= before + 5 * 60000 && at <= SystemClock.elapsedRealtime() + 5 * 60000);

        // The interval preference set to "0" minutes makes a trigger without update-now leave no
        // alarm scheduled.
        setInterval("0");
        trigger(false);
        assertNull(nextAlarm());
    }

    @Test
    public void pendingPollIsRearmedForTheTimeLeftNotRun() {
        connectAndSignIn();
        // A poll already due 300000 ms ahead by the wall clock.
        InstagramSessionStore.storeSchedulePollTime(mApp, System.currentTimeMillis() + 300000);
        long before = SystemClock.elapsedRealtime();
        // Without update-now the poll does not run. The alarm is rearmed on the elapsed-realtime
        // clock for the time left: 300 s, less up to 10 s for the time the test took. No request
        // reaches the service.
        trigger(false);

        ScheduledAlarm alarm = nextAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() > before + 290000);
        assertTrue(alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime() + 300000);
        assertEquals(0, PhotoService.requests().size());
    }

    @Test
    public void noWatchOrLoggedOutCancelsAndAWatchLetsThePollRun() {
        // Signed in but with no watch connected, the trigger makes no request at all.
        signIn();
        trigger(true);
        assertEquals(0, PhotoService.requests().size());

        WatchHost.connectWatch(mApp);
        trigger(true);
        // Once a watch is connected, the same trigger polls and arms the next alarm.
        assertTrue(PhotoService.requests().size() > 1);
        assertNotNull(nextAlarm());

        // After logging out, the next trigger cancels the alarm.
        InstagramSessionStore.setLoggedIn(mApp, false);
        trigger(true);
        assertNull(nextAlarm());
    }

    @Test
    public void offlineRunsNoTaskAndArmsTheNextPoll() {
        connectAndSignIn();
        PhotoService.setOnline(false);
        long before = SystemClock.elapsedRealtime();
        pollNow();

        // Offline, only this single request is made, and the next poll is still armed at least 15
        // minutes ahead.
        assertEquals(List.of("http://www.globo.com"), PhotoService.requests());
        assertTrue(nextAlarm().getTriggerAtMs() >= before + 15 * 60000);
    }

    @Test
    public void cancelledTaskIsRetriedWithOneRequestLessUntilNoneIsLeft() {
        connectAndSignIn();
        PhotoService.addFollower("2");
        // Every followers request fails with 503, so the followers' task is cancelled and retried.
        PhotoService.fail("/followed-by", 503);
        pollNow();

        int followedBy = 0;
        for (String request : PhotoService.requests()) {
            if (request.contains("/followed-by")) {
                followedBy++;
            }
        }
        // Four followers requests in all, as each retry carries one request less until none is
        // left.
        assertEquals(4, followedBy);
    }

    @Test
    public void checkPollCancelsTheRetryOfACancelledTask() {
        connectAndSignIn();
        PhotoService.fail("/followed-by", 503);
        List<Runnable> tasks = new ArrayList<Runnable>();
        // Queues AsyncTasks instead of running them, so the test decides when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        pollNow();
        tasks.remove(0).run(); // the followers' task fails; its retry waits behind the others
        AndroidHost.run();

        // The check arrives while the followers' retry is still waiting in the queue.
        mApp.startService(new Intent(CHECK_POLL).setPackage(mApp.getPackageName()));
        AndroidHost.run();
        // From here on, tasks run at once, including any started while the queued ones run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable task : tasks) {
            task.run();
        }
        AndroidHost.run();
        // Only the first followers request was made, so the check cancelled the retry before it
        // ran.
        assertEquals(1, PhotoService.requests().stream()
                .filter(request -> request.contains("/followed-by")).count());
    }

    private void connectAndSignIn() {
        WatchHost.connectWatch(mApp);
        signIn();
    }

    private void signIn() {
        new InstagramSessionStore().saveInstagramSession(PhotoService.issueToken(), "1", "alice",
                "alice smith");
        InstagramSessionStore.setLoggedIn(mApp, true);
    }

    private void setInterval(String minutes) {
        // The interval preference is held as a string of minutes, not as milliseconds.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(mApp.getString(R.string.INS_PREFERENCE_KEY_UPDATE_INTERVAL), minutes)
                .commit();
    }

    private void pollNow() {
        trigger(true);
    }

    private void trigger(boolean updateNow) {
        // EXTRA_UPDATE_NOW true asks for an immediate poll; false lets the service check its
        // schedule first, as the pending-poll test shows.
        mApp.startService(new Intent(TRIGGER_POLL).setPackage(mApp.getPackageName())
                .putExtra("EXTRA_UPDATE_NOW", updateNow));
        // Draining the looper lets the poll, its tasks and any alarm settle before the test
        // asserts.
        AndroidHost.run();
    }

    private ScheduledAlarm nextAlarm() {
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    /**
     * Collects the messages of the events after the first known ones; for example, known 5 with
     * six events gives only the sixth message.
     */
    private Set<String> newMessages(int known) {
        Set<String> messages = new HashSet<String>();
        List<ContentValues> events = WatchHost.events(mApp, PHOTOS);
        for (ContentValues event : events.subList(known, events.size())) {
            messages.add(event.getAsString("message"));
        }
        return messages;
    }
}
