/*
 * Stand-in for the watch SDK library, which no registry serves: the service that takes the watch
 * host's requests for an extension. Written from the callers here.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

public abstract class ExtensionService extends Service {

    private final String mExtensionKey;

    /**
     * @param extensionKey the key the extension is registered under
     */
    public ExtensionService(final String extensionKey) {
        mExtensionKey = extensionKey;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent == null ? null : intent.getAction();
        if (Notification.Intents.REGISTER_REQUEST.equals(action)) {
            register();
        } else if (Notification.Intents.REFRESH_REQUEST.equals(action)) {
            onRefreshRequest();
        } else if (Notification.Intents.VIEW_EVENT.equals(action)) {
            onViewEvent(intent);
        }
        if (!keepRunningWhenConnected()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /**
     * Stores the extension's values and adds each of its sources the host does not hold yet.
     */
    private void register() {
        final ContentResolver resolver = getContentResolver();
        final RegistrationInformation information = getRegistrationInformation();
        final ContentValues extension = information.getExtensionRegistrationConfiguration();
        extension.put("extension_key", mExtensionKey);
        if (resolver.update(Notification.Extension.URI, extension, "packageName = ?",
                new String[] {
                    getPackageName()
                }) == 0) {
            resolver.insert(Notification.Extension.URI, extension);
        }
        for (ContentValues source : information.getSourceRegistrationConfigurations()) {
            if (NotificationUtil.getSourceId(this,
                    source.getAsString("extension_specific_id")) == -1) {
                resolver.insert(Notification.Source.URI, source);
            }
        }
        onRegisterResult(true);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    public void onRegisterResult(final boolean success) {
        Dbg.d("onRegisterResult: " + success);
    }

    protected abstract void onRefreshRequest();

    protected abstract void onViewEvent(Intent intent);

    protected abstract RegistrationInformation getRegistrationInformation();

    protected abstract boolean keepRunningWhenConnected();
}
