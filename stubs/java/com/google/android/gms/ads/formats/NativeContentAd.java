// Stand-in for the Google Mobile Ads content native ad.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {
    private final List<Image> images;
    private final Image logo;

    /**
     * Unlike the SDK's abstract class, this stub is built directly and simply returns the values
     * it was given.
     */
    public NativeContentAd(String headline, String body, String callToAction, List<Image> images, Image logo) {
        super(headline, body, callToAction);
        this.images = images;
        this.logo = logo;
    }

    public List<Image> getImages() {
        return images;
    }

    public Image getLogo() {
        return logo;
    }
}
