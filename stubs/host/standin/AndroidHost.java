/*
 * Plays the part of Android that Robolectric leaves to its caller: it runs the services the app
 * starts, each through its own lifecycle, and the main looper, until nothing is left to do.
 * AsyncTasks run at once on the thread that executes them. It also passes on the user's taps.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import dalvik.system.CloseGuard;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public final class AndroidHost {

    private static final List<Intent> STARTED = new ArrayList<Intent>();

    public static void boot() {
        STARTED.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each new process leaves the databases of the last one open; no stack trace for each.
        CloseGuard.setEnabled(false);
    }

    /** @return the intents of the services started since boot, in order */
    public static List<Intent> started() {
        return new ArrayList<Intent>(STARTED);
    }

    /** @return the intent of the service last started with that action, or null */
    public static Intent lastStarted(String action) {
        Intent last = null;
        for (Intent intent : STARTED) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /**
     * Runs the main looper and each service started meanwhile, until none is left.
     */
    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Android has no limit on services starting one another; here a chain that has not ended
        // after 500 rounds throws instead.
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            STARTED.add(intent);
            startService(app, intent);
        }
        throw new IllegalStateException("services keep starting services");
    }

    /**
     * The user taps the preference with that key on a settings screen.
     */
    @SuppressWarnings("deprecation")
    public static void tap(PreferenceActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        Preference preference = activity.findPreference(key);
        ListAdapter items = screen.getRootAdapter();
        for (int position = 0; position < items.getCount(); position++) {
            if (items.getItem(position) == preference) {
                screen.onItemClick(null, null, position, 0);
                return;
            }
        }
        throw new IllegalArgumentException("no preference " + key);
    }

    private static void startService(Application app, Intent intent) {
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Class<? extends Service> type;
        try {
            type = Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent)
                .create().startCommand(0, 1);
        Service service = controller.get();
        if (service instanceof IntentService) {
            // Android handles an IntentService's intents on the service's own worker thread; here
            // that thread's looper is drained at once, so the work is finished before run goes on.
            Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
            shadowOf(looper).idle();
        }
        if (shadowOf(service).isStoppedBySelf()) {
            controller.destroy();
        }
    }

    private AndroidHost() {
    }
}
