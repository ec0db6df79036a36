// Stand-in for the smart-locker SDK: keeps its state in static fields; shows no lock screen.
package com.xyz.smartlocker.api;

import android.content.Context;

public class SmartLockerHelper {
    private static LockerConfig config;
    private static boolean enabled;
    private static boolean versionListed;

    public static synchronized void init(Context context, LockerConfig lockerConfig) {
        config = lockerConfig;
        versionListed = lockerConfig.versionListed;
    }

    public static synchronized void enable(Context context) {
        enabled = true;
    }

    public static synchronized void disable(Context context) {
        enabled = false;
    }

    public static synchronized void setVersionListed(boolean listed) {
        versionListed = listed;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized boolean isVersionListed() {
        return versionListed;
    }
}
