package com.calvofen.screen.ads;

import com.calvofen.screen.core.AppHelper;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.xinmei.space.ad.a.a_2;
import com.xinmei.space.ad.a.a_2.a_3;
import com.xinmei.space.ad.core.AdLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads ads through the ad SDK and keeps each loaded ad by its placement id until it is taken.
 */
public class AdManager {

    private static AdManager instance;
    private final Map<String, Object> loadedAds = new HashMap<>();

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Loads the native interstitial of a placement; it is shown with d.a and the native options.
     */
    public void loadInterstitial(String oid, a_3 callbacks) {
        load(oid, AdLoader.NATIVE, callbacks);
    }

    /**
     * Loads an interstitial that keeps the callbacks, so they also hear of its showing and closing.
     */
    public void loadInterstitialWithCallbacks(String oid, a_3 callbacks) {
        load(oid, AdLoader.INTERSTITIAL, callbacks);
    }

    private void load(final String oid, int kind, final a_3 callbacks) {
        load(oid, kind, new AdLoader.AdListener() {
            @Override
            public void onAdRequested(String id, int status) {
                callbacks.a(oid, status);
            }

            @Override
            public void onAdFailed(String id, int status, String caption) {
                callbacks.a(oid, status, caption);
            }

            @Override
            public void onAdLoaded(String id, int typeid, Object ad) {
                if (ad instanceof a_2) {
                    ((a_2) ad).a(oid, callbacks);
                }
                callbacks.a(oid, typeid, ad);
            }

            @Override
            public void onAdClicked(String id, int typeid) {
                callbacks.b(oid, typeid);
            }
        });
    }

    public void loadNativeAd(final String oid, final AdLoader.LoadListener listener) {
        load(oid, AdLoader.NATIVE, new AdLoader.AdListener() {
            @Override
            public void onAdRequested(String id, int status) {
            }

            @Override
            public void onAdFailed(String id, int status, String caption) {
                listener.onAdFailed(oid, status, caption);
            }

            @Override
            public void onAdLoaded(String id, int typeid, Object ad) {
                listener.onAdLoaded(oid, typeid, ad);
            }

            @Override
            public void onAdClicked(String id, int typeid) {
                listener.onAdClicked(oid, typeid);
            }
        });
    }

    public void loadFacebookAd(String oid, AdLoader.AdListener listener) {
        load(oid, AdLoader.FACEBOOK, listener);
    }

    public void loadRewardedVideoAd(String oid, final RewardedVideoAdListener listener) {
        load(oid, AdLoader.REWARDED, new AdLoader.AdListener() {
            @Override
            public void onAdRequested(String id, int status) {
            }

            @Override
            public void onAdFailed(String id, int status, String caption) {
                listener.onRewardedVideoAdFailedToLoad(status);
            }

            @Override
            public void onAdLoaded(String id, int typeid, Object ad) {
                ((RewardedVideoAd) ad).setRewardedVideoAdListener(listener);
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onAdClicked(String id, int typeid) {
            }
        });
    }

    /**
     * Every kind goes through here: a loaded ad is kept under its placement id before the caller
     * hears of it, so hasLoadedAd and takeLoadedAd see it from the callback on.
     */
    private void load(final String oid, int kind, final AdLoader.AdListener listener) {
        AdLoader.load(getAdUnitId(oid), kind, new AdLoader.AdListener() {
            @Override
            public void onAdRequested(String id, int status) {
                listener.onAdRequested(oid, status);
            }

            @Override
            public void onAdFailed(String id, int status, String caption) {
                listener.onAdFailed(oid, status, caption);
            }

            @Override
            public void onAdLoaded(String id, int typeid, Object ad) {
                loadedAds.put(oid, ad);
                listener.onAdLoaded(oid, typeid, ad);
            }

            @Override
            public void onAdClicked(String id, int typeid) {
                listener.onAdClicked(oid, typeid);
            }
        });
    }

    public boolean hasLoadedAd(String oid) {
        return loadedAds.containsKey(oid);
    }

    public Object takeLoadedAd(String oid) {
        return loadedAds.remove(oid);
    }

    /**
     * The ad unit id behind a placement id; these are placeholders, like the other ids of the app.
     */
    public String getAdUnitId(String oid) {
        return "YOUR_AD_UNIT_ID/" + oid;
    }

    /**
     * The parameters reported with the first open.
     */
    public Map<String, Object> buildReportParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", AppHelper.getChannel());
        params.put("loaded_ads", loadedAds.size());
        return params;
    }
}
