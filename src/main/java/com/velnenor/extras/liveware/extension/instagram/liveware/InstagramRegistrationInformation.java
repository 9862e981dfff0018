/*
 * Tells the SmartWatch host how to register this extension: its required API levels, its name,
 * icons and settings activity, and its two notification sources. The host reads
 * getExtensionRegistrationConfiguration for the extension record and
 * getSourceRegistrationConfigurations for one source per extension-specific ID. The IDs given here
 * are the ones InstagramBackgroundService and InstagramService use to look up, add and delete
 * events, so they must match those strings exactly.
 */
package com.velnenor.extras.liveware.extension.instagram.liveware;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.velnenor.extras.liveware.extension.instagram.InstagramPreferenceActivity;
import com.velnenor.extras.liveware.extension.instagram.R;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

import java.util.ArrayList;
import java.util.List;

public class InstagramRegistrationInformation extends RegistrationInformation {

    final Context mContext;

    protected InstagramRegistrationInformation(final Context context) {
        // A null context is rejected at construction, since every configuration method reads
        // resources and the package name from it.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        } else {
            mContext = context;
        }
    }

    @Override
    public int getRequiredNotificationApiVersion() {
        // Only the notification API is required at level 1; the widget, control and sensor methods
        // below return 0.
        return 1;
    }

    @Override
    public int getRequiredWidgetApiVersion() {
        return 0;
    }

    @Override
    public int getRequiredControlApiVersion() {
        return 0;
    }

    @Override
    public int getRequiredSensorApiVersion() {
        return 0;
    }

    @Override
    public boolean controlInterceptsBackButton() {
        return true;
    }


    @Override
    public ContentValues getExtensionRegistrationConfiguration() {

        // Resource IDs are turned into URI strings so the host, running in another process, can
        // load the icons.
        String extensionIcon = ExtensionUtils.getUriString(mContext, R.drawable.instagram_extens);
        String iconHostapp = ExtensionUtils.getUriString(mContext, R.drawable.instagram_icon);
        String configurationText = mContext.getString(R.string.INS_PREFERENCE_ACTIVITY_TITLE);
        String extensionName = mContext.getString(R.string.INS_APP_NAME_WATCH);

        ContentValues values = new ContentValues();

        values.put("configurationActivity",
                InstagramPreferenceActivity.class.getName());
        values.put("configurationText", configurationText);
        values.put("extensionIconUri", extensionIcon);
        // Must equal the key passed to the ExtensionService superclass in InstagramService.
        values.put("extension_key",
                "com.velnenor.extras.liveware.extension.instagram.key");
        values.put("iconLargeUri", iconHostapp);
        values.put("name", extensionName);
        // Reuses the getter so the value registered always agrees with the required notification
        // level.
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName", mContext.getPackageName());

        return values;
    }

    
    @Override
    public ContentValues[] getSourceRegistrationConfigurations() {
        final List<ContentValues> bulkValues = new ArrayList<ContentValues>();

        // The feed source ID keeps its trailing space; event queries and deletions elsewhere use
        // the identical string.
        bulkValues.add(getSourceRegistrationConfiguration("EXTENSION_SPECIFIC_ID_INSTAGRAM "));
        bulkValues.add(getSourceRegistrationConfiguration(
                "EXTENSION_SPECIFIC_ID_AUTHENTICATION"));

        return bulkValues
                .toArray(new ContentValues[bulkValues.size()]);
    }

    /**
     * Both sources share every value except the extension-specific ID, and updateTime is the
     * current time at each call.
     */
    public ContentValues getSourceRegistrationConfiguration(final String extensionSpecificId) {

        String iconActionSource1 = ExtensionUtils.getUriString(mContext,
                R.drawable.actions_view_in_phone_icon);

        ContentValues sourceValues = new ContentValues();

        sourceValues.put("enabled", true);

        sourceValues.put("action_icon_1", iconActionSource1);
        // Builds an android.resource URI of the form scheme, package name, then the numeric
        // drawable ID as the path.
        sourceValues.put("iconUri1",
                new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(mContext.getPackageName())
                        .appendPath(Integer.toString(R.drawable.instagram_icon_blue)).toString());
        sourceValues.put("updateTime", System.currentTimeMillis());
        sourceValues.put("name",
                mContext.getString(R.string.INS_APP_NAME));
        sourceValues.put("extension_specific_id", extensionSpecificId);
        sourceValues.put("packageName", mContext.getPackageName());
        sourceValues.put("color", InstagramUtils.BAR_COLOR);

        return sourceValues;
    }
}
