// Stand-in for the crash-reporting SDK's kit loader: logs the kits it is given; no network.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("FabricStub", "with " + kit.getClass().getName());
        }
    }
}
