// Stand-in for the analytics SDK's tracker: logs the screen and the hits it is given; no network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class e {
    private static final String TAG = "AnalyticsStub";
    private final String propertyId;
    private String screenName;

    e(String propertyId) {
        this.propertyId = propertyId;
    }

    public void a(String screenName) {
        this.screenName = screenName;
        Log.d(TAG, propertyId + " screen " + screenName);
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null) {
            sent.put("screen", screenName);
        }
        Log.d(TAG, propertyId + " hit " + sent);
    }
}
