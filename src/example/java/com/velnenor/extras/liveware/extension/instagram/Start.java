package com.velnenor.extras.liveware.extension.instagram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.AndroidHost;
import standin.photo.PhotoService;
import standin.watch.WatchHost;

/**
 * The start: runs the app from its manifest under Robolectric, with the watch host and photo
 * service stand-ins doing the hosts' part, and prints the settings screen and the watch's events.
 * Run it with: mvn -q test -Dtest=Start
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost.boot();
        // Block count, free blocks and available blocks are all equal, so the storage looks empty
        // and large enough for the extension to download pictures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000,
                100000);
        PhotoService.load(new File("stubs/host/standin/photo/photo-service.json"));
        WatchHost.attach();
        WatchHost.connectWatch(app);
        WatchHost.requestRegistration(app);
        AndroidHost.run();

        // The launcher's first button only starts the settings activity, so that intent is taken
        // from the shadow and built into a real activity here.
        MonkeyTestActivity launcher = Robolectric.buildActivity(MonkeyTestActivity.class)
                .setup().get();
        ViewGroup content = (ViewGroup) launcher.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        InstagramPreferenceActivity settings = Robolectric
                .buildActivity(InstagramPreferenceActivity.class, open).setup().get();

        AndroidHost.tap(settings, app.getString(R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN));
        Dialog login = null;
        // Keeps the last InstagramDialog among all shown dialogs; any other shown dialog leaves
        // the choice as it was.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            login = dialog instanceof InstagramDialog ? dialog : login;
        }
        WebView web = (WebView) login.findViewById(R.id.weblogin);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                PhotoService.signIn(shadowOf(web).getLastLoadedUrl()));
        AndroidHost.run();

        PhotoService.addFollower("4");
        PhotoService.addRequester("5");
        PhotoService.like("1002", "4");
        WatchHost.requestRefresh(app);
        AndroidHost.run();
        // A comment counts when it is newer than the newest event on the watch.
        Thread.sleep(2500);
        // The time is passed in whole seconds, so the sleep of more than two seconds keeps it past
        // the newest event even after the division truncates it.
        PhotoService.comment("1001", "5", "Where was this?", System.currentTimeMillis() / 1000);
        WatchHost.requestRefresh(app);
        AndroidHost.run();

        System.out.println("Settings screen:");
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference item = screen.getPreference(i);
            // Check boxes print as [x] or [ ], and other preferences get four spaces so that all
            // titles line up.
            String state = item instanceof CheckBoxPreference
                    ? (((CheckBoxPreference) item).isChecked() ? "[x] " : "[ ] ") : "    ";
            System.out.println("  " + state + item.getTitle());
        }
        System.out.println("Events on the watch:");
        for (ContentValues event : WatchHost.events(app)) {
            // The source is trimmed and each line break, with the blanks around it, becomes one
            // space; for example "liked your video.\n \nWatch the video on your phone.\n" prints
            // as "liked your video. Watch the video on your phone.". A readStatus of 1 prints as
            // read, anything else as unread.
            System.out.println("  " + event.getAsString(WatchHost.SOURCE).trim() + " | "
                    + event.getAsString("display_name") + " | "
                    + event.getAsString("message").trim().replaceAll("\\s*\\n\\s*", " ") + " | "
                    + (event.getAsInteger("readStatus") == 1 ? "read" : "unread"));
        }
    }
}
