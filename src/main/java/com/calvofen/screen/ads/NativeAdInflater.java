/*
 * Inflates a native ad layout chosen by the ad's runtime type, adds it to a container and fills it
 * with the ad's assets. All of this happens in the constructor. The Facebook type `o` gets a small
 * layout. A Google install ad and a content ad each get their own layout. The three layouts share
 * the view ids for title, body, main image, icon and call-to-action, so the bind methods look up
 * the same ids.
 */
package com.calvofen.screen.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvofen.screen.CallApplication;
import com.calvofen.screen.theme.flash.call.R;
import com.facebook.ads.MediaView;
import com.facebook.ads.o;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;

public class NativeAdInflater {

    private LayoutInflater inflater;
    private ViewGroup container;

    public NativeAdInflater(Context context, Object nativeAd, ViewGroup container) {
        // A null context leaves both fields null and adds nothing to the container.
        if (context == null) return;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.container = container;

        // An object of any other type is ignored. A NativeAd that is not an install ad must be a
        // NativeContentAd for the cast in the else branch.
        if (nativeAd instanceof o) {
            // With a null root, the layout's own root params are dropped, and addView then gives
            // the view the container's default params.
            View adView = inflater.inflate(R.layout.fb_native_ad_layout_small, null);

            container.addView(adView);

            bindFacebookAd((o) nativeAd, adView);

        } else if (nativeAd instanceof NativeAd) {
            if (nativeAd instanceof NativeAppInstallAd) {
                View adView = inflater
                        .inflate(R.layout.admob_install_native_ad_layout_home, null);

                container.addView(adView);

                // The install layout's root element must be a NativeAppInstallAdView for this
                // cast.
                bindAppInstallAd((NativeAppInstallAd) nativeAd, (NativeAppInstallAdView) adView);
            } else {
                View adView = inflater.inflate(R.layout.admob_content_native_ad_layout_home, null);

                container.addView(adView);

                bindContentAd((NativeContentAd) nativeAd, (NativeContentAdView) adView);
            }
        }
    }

    /**
     * Fills the title and body, and shows the call-to-action only when ad.k() is true. INVISIBLE
     * keeps its space in the layout. The call ad.a then ties adView, the media view and the icon
     * to the ad, with only the call-to-action button listed as clickable.
     */
    private void bindFacebookAd(o ad, View adView) {
        ImageView icon = adView.findViewById(R.id.native_ad_icon_image);
        TextView adTitle = adView.findViewById(R.id.native_ad_title);
        MediaView adMedia = adView.findViewById(R.id.native_ad_main_image);
        TextView adBody = adView.findViewById(R.id.native_ad_text);
        TextView callToActionButton = adView.findViewById(R.id.callToActionBtn);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        com.facebook.ads.b_2 adChoicesView = new com.facebook.ads.b_2(CallApplication.getInstance(), ad, true);
        // Index 0 puts the AdChoices view ahead of anything already in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        adTitle.setText(ad.m());
        adBody.setText(ad.n());
        callToActionButton.setVisibility(
                ad.k() ? View.VISIBLE : View.INVISIBLE);
        callToActionButton.setText(ad.o());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(callToActionButton);
        ad.a(adView, adMedia, icon, clickableViews);
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    public void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        nativeAppInstallAd.getVideoController();

        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_text));

        adView.setCallToActionView(adView.findViewById(R.id.callToActionBtn));
        adView.setIconView(adView.findViewById(R.id.native_ad_icon_image));
        // In this layout the main image id must be a Google MediaView; the Facebook layout uses a
        // Facebook MediaView under the same id.
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.native_ad_main_image));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // Register the native ad with the view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Maps the shared main image and icon ids to the content ad's image and logo views, copies the
     * text assets, then registers the ad.
     */
    public void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setImageView(adView.findViewById(R.id.native_ad_main_image));
        adView.setBodyView(adView.findViewById(R.id.native_ad_text));
        adView.setCallToActionView(adView.findViewById(R.id.callToActionBtn));
        adView.setLogoView(adView.findViewById(R.id.native_ad_icon_image));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<NativeAd.Image> images = nativeContentAd.getImages();
        // With no images, the image view keeps whatever the layout gave it.
        if (images.size() > 0)
            ((ImageView) adView.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());

        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // GONE removes the logo's space when there is no logo. VISIBLE is set in the other case so
        // the view shows even if it was hidden before.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Register the native ad with the view.
        adView.setNativeAd(nativeContentAd);
    }
}
