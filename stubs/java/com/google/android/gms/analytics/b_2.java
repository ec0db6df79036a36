// Stand-in for the analytics SDK's entry point: hands out trackers that only log; no network.
package com.google.android.gms.analytics;

import android.content.Context;

public class b_2 {
    private static b_2 instance;

    private b_2() {
    }

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public e a(String propertyId) {
        return new e(propertyId);
    }
}
