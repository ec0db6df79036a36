// Stand-in for the usage-tracker SDK: only logs that it was initialised; no network.
package com.hawkeye.tracker;

import android.content.Context;
import android.util.Log;

public class TrackerClient {
    public static void init(Context context) {
        Log.d("TrackerClientStub", "init");
    }
}
