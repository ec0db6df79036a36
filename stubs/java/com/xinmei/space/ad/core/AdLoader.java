// Stand-in for the ad SDK's loader: every request is filled with a plain ad of the asked kind,
// delivered on the main looper; no network.
package com.xinmei.space.ad.core;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.o;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.xinmei.space.ad.a.a_2;

import java.util.Collections;

public class AdLoader {
    public static final int INTERSTITIAL = 1;
    public static final int NATIVE = 2;
    public static final int FACEBOOK = 3;
    public static final int REWARDED = 4;

    public interface AdListener {
        void onAdRequested(String ad, int status);

        void onAdFailed(String ad, int status, String caption);

        void onAdLoaded(String id, int typeid, Object ad);

        void onAdClicked(String id, int typeid);
    }

    public interface LoadListener {
        void onAdLoaded(String placementid, int adSource, Object ad);

        void onAdOpened(String placementId, int adSource);

        void onAdFailed(String plementId, int adSource, String errormsg);

        void onAdClicked(String placmentId, int adSource);
    }

    public static void load(final String adUnitId, final int kind, final AdListener listener) {
        listener.onAdRequested(adUnitId, kind);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(adUnitId, kind, make(kind));
            }
        });
    }

    private static Object make(int kind) {
        switch (kind) {
            case NATIVE:
                return new NativeContentAd("Sponsored", "A plain stand-in ad", "Open",
                        Collections.singletonList(new NativeAd.Image(new ColorDrawable(0xFF5C6BC0))), null);
            case FACEBOOK:
                return new o("Sponsored", "A plain stand-in ad", "Install");
            case REWARDED:
                return new RewardedVideoAd();
            default:
                return new a_2();
        }
    }
}
