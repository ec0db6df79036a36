// Stand-in for the event-tracking SDK: logs the events it is given; no network.
package com.koala.sdk.track;

import android.content.Context;
import android.util.Log;

public class AlbumKit {
    private static final String TAG = "AlbumKitStub";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void logEvent(TrackEvent event) {
        Log.d(TAG, "logEvent " + event);
    }
}
