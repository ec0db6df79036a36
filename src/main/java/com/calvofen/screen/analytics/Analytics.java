/*
 * Sends events, timings and screen views through a single tracker, which is built in a static
 * initializer from the application instance. The first use of any method therefore needs
 * CallApplication.getInstance() to be ready.
 */
package com.calvofen.screen.analytics;

import android.support.annotation.NonNull;

import com.calvofen.screen.CallApplication;
import com.google.android.gms.analytics.b_2;
import com.google.android.gms.analytics.c_2;
import com.google.android.gms.analytics.e;

public class Analytics {
    private static final String PROPERTY_ID = "UA-XXXXXXXXX-X";
    private static b_2 tracker;
    private static e defaultTracker;

    static {
        // Runs once, on first access to the class. If it throws, every later call into the class
        // fails as well.
        tracker = b_2.a(CallApplication.getInstance());
        defaultTracker = tracker.a(PROPERTY_ID);
    }

    public static void trackEvent(@NonNull String category, String action, String label) {
        defaultTracker.a(new c_2.a_2().a(category).b(action).c(label).a());
    }

    public static void trackTiming(@NonNull String category, String name, long time) {
        defaultTracker.a(new c_2.d().b(category).a(name).a(time).a());
    }

    public static void trackScreen(String viewName) {
        defaultTracker.a(viewName);
        // The screen name goes onto the tracker first, then a hit is sent.
        defaultTracker.a(new c_2.c_3().a());
    }
}
