// Stand-in for the ad SDK's display call: there is no user to close an ad here, so a shown
// interstitial reports shown at once and closed on the next turn of the main looper.
package com.xinmei.space.ad;

import android.os.Handler;
import android.os.Looper;

import com.xinmei.space.ad.a.a_2;

public class d {
    /** The last ad shown, so a run can see what reached the screen. */
    public static Object lastShown;

    public static void a(final Object ad) {
        lastShown = ad;
        if (ad instanceof a_2 && ((a_2) ad).getCallbacks() != null) {
            final a_2 interstitial = (a_2) ad;
            interstitial.getCallbacks().b(interstitial.getOid(), 0, ad);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitial.getCallbacks().c(interstitial.getOid(), 0, ad);
                }
            });
        }
    }

    public static void a(String oid, Object nativeAd, c_2 options) {
        lastShown = nativeAd;
    }
}
