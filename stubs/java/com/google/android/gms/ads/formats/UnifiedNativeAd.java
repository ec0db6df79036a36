// Stand-in for the Google Mobile Ads unified native ad.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd extends NativeAppInstallAd {
    public UnifiedNativeAd(String headline, String body, String callToAction, Image icon) {
        super(headline, body, callToAction, icon);
    }
}
