// Stand-in for the Google Mobile Ads app-install native ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class NativeAppInstallAd extends NativeAd {
    private final Image icon;

    public NativeAppInstallAd(String headline, String body, String callToAction, Image icon) {
        super(headline, body, callToAction);
        this.icon = icon;
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * This stub returns a new empty controller on each call rather than the ad's own.
     */
    public VideoController getVideoController() {
        return new VideoController();
    }
}
