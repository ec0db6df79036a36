// Stand-in for the ad mediation SDK's entry point: it only keeps the application context.
package com.xinmei.space.ad;

import android.content.Context;

public class AdSdk {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
