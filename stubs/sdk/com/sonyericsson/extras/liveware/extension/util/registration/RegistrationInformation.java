/*
 * Stand-in for the watch SDK library, which no registry serves: what an extension tells the host
 * when it registers.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation {

    public abstract int getRequiredNotificationApiVersion();

    public abstract int getRequiredWidgetApiVersion();

    public abstract int getRequiredControlApiVersion();

    public abstract int getRequiredSensorApiVersion();

    public abstract boolean controlInterceptsBackButton();

    /** @return the extension's row for the host's extension table */
    public abstract ContentValues getExtensionRegistrationConfiguration();

    /** @return one row for the host's source table per source of the extension */
    public abstract ContentValues[] getSourceRegistrationConfigurations();
}
