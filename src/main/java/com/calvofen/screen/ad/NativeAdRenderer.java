/*
 * Builds a native ad's view in one pass. The constructor inflates the given layout into the
 * container and tells the UnifiedNativeAdView which child views hold the headline, body, call to
 * action, icon and media. It then fills the text and icon from the ad and registers the ad with
 * setNativeAd.
 */
package com.calvofen.screen.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.calvofen.screen.theme.flash.call.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Inflates the layout, whose root is a UnifiedNativeAdView, into the container and binds the ad's
 * assets to it, as NativeAdInflater does for the older formats.
 */
public class NativeAdRenderer {

    public NativeAdRenderer(Context context, UnifiedNativeAd nativeAd, ViewGroup container, int layoutId) {
        // With no context or no ad, nothing is inflated or added to the container.
        if (context == null || nativeAd == null) return;

        // The layout's root must be a UnifiedNativeAdView and must contain the five ids below,
        // since the casts and setText calls rely on them.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(layoutId, container, false);
        container.addView(adView);

        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_text));
        adView.setCallToActionView(adView.findViewById(R.id.callToActionBtn));
        adView.setIconView(adView.findViewById(R.id.native_ad_icon_image));
        adView.setMediaView((MediaView) adView.findViewById(R.id.native_ad_main_image));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The icon is optional; without one the icon view keeps what the layout gives it.
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        // Registered last, after every asset view is assigned, so the ad is tied to the views set
        // above.
        adView.setNativeAd(nativeAd);
    }
}
