/*
 * Stand-in for the watch SDK library, which no registry serves: the contract with the watch
 * host's notification provider, as far as this extension uses it. Written from the callers here.
 */
package com.sonyericsson.extras.liveware.aef.notification;

import android.net.Uri;

/**
 * The watch host's provider: its authority, its tables and the requests the host sends.
 */
public final class Notification {

    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.notification";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /** The host's requests, sent as broadcasts. */
    public static final class Intents {
        public static final String REGISTER_REQUEST = AUTHORITY + ".REGISTER_REQUEST";
        public static final String REFRESH_REQUEST = AUTHORITY + ".REFRESH_REQUEST";
        public static final String VIEW_EVENT = AUTHORITY + ".VIEW_EVENT";
    }

    public static final class Extension {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "extension");
    }

    public static final class Source {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "source");
    }

    public static final class Event {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "event");
    }

    /** The watches the host knows of; a row with connected = 1 is a connected watch. */
    public static final class Watch {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "watch");
    }

    public interface EventColumns {
        String READ_STATUS = "readStatus";
        String DISPLAY_NAME = "display_name";
        String MESSAGE = "message";
        String PERSONAL = "personal";
        String PUBLISHED_TIME = "publishedTime";
        String SOURCE_ID = "sourceId";
        String PROFILE_IMAGE_URI = "profile_image_uri";
        String FRIEND_KEY = "friend_key";
    }

    private Notification() {
    }
}
