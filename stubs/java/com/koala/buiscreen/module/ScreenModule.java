// Stand-in for the unlock-screen module: keeps the last config it was given; shows nothing.
package com.koala.buiscreen.module;

import android.content.Context;

public class ScreenModule {
    private static ScreenModuleConfig config;

    public static synchronized void init(Context context, ScreenModuleConfig moduleConfig) {
        config = moduleConfig;
    }

    public static synchronized ScreenModuleConfig getConfig() {
        return config;
    }
}
