// Stand-in for the Kochava tracker SDK: hands a settable attribution to the listener; no network.
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tracker {
    private static volatile String attribution = "";

    public static void configure(Configuration configuration) {
        final AttributionUpdateListener listener = configuration.listener;
        if (listener == null) {
            return;
        }
        // Unlike the Kochava SDK, which gets attribution from its servers, this stub posts the
        // value last given to setAttribution to the listener on every configure call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAttributionUpdated(attribution);
            }
        });
    }

    public static String getAttribution() {
        return attribution;
    }

    /** Sets the attribution a run or test wants the app to see; "" means no attribution. */
    public static void setAttribution(String json) {
        attribution = json == null ? "" : json;
    }

    public interface AttributionUpdateListener {
        void onAttributionUpdated(String attribution);
    }

    public static class Configuration {
        private String appGuid;
        private int logLevel;
        private AttributionUpdateListener listener;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
