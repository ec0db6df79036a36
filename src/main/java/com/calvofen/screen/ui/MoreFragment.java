/*
 * Settings tab with three switches backed by ThemeManager preferences, rows for feedback, rating
 * and a permission guide, and a native ad. Switch changes go through onCheckedChanged, which
 * tracks the change, saves it and, when call flash is turned on, starts FlashService. Row taps go
 * through onClick. An ad is requested in onCreate and on every onResume, and each load puts the
 * taken ad into adContainer and scrolls the page down.
 */
package com.calvofen.screen.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;

import com.calvofen.screen.PermissionGuideActivity;
import com.calvofen.screen.RatingStarActivity;
import com.calvofen.screen.ads.AdManager;
import com.calvofen.screen.ads.NativeAdInflater;
import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.core.AppHelper;
import com.calvofen.screen.core.PrefKeys;
import com.calvofen.screen.service.FlashService;
import com.calvofen.screen.settings.ThemeManager;
import com.calvofen.screen.theme.flash.call.R;
import com.facebook.ads.o;
import com.xinmei.space.ad.core.AdLoader;

public class MoreFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch colorFlashSwitch, callFlashSwitch, missedCallSwitch;
    private View colorPhoneContainer, feedBackContainer, rateUsContainer, permissionGuide;
    private Toolbar toolbar;
    private View rootView;
    private ViewGroup adContainer;
    private ScrollView scrollView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("MoreFragment");
        registerFacebookAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerFacebookAd();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_more_layout, null);
        colorFlashSwitch = rootView.findViewById(R.id.color_flash_switch);
        callFlashSwitch = rootView.findViewById(R.id.call_flash_switch);
        colorPhoneContainer = rootView.findViewById(R.id.color_phone_container);
        feedBackContainer = rootView.findViewById(R.id.feed_back_container);
        rateUsContainer = rootView.findViewById(R.id.rate_us_container);
        toolbar = rootView.findViewById(R.id.toolbar);
        permissionGuide = rootView.findViewById(R.id.permission_guide);
        missedCallSwitch = rootView.findViewById(R.id.missed_call_switch);
        adContainer = rootView.findViewById(R.id.adContainer);
        scrollView = rootView.findViewById(R.id.scroll_view);

        toolbar.setTitle(R.string.tab_more);
        // Initial states are set before the listeners are attached, so restoring saved values
        // neither saves them again nor tracks an event.
        colorFlashSwitch.setChecked(ThemeManager.getInstance().isScreenEnabled(getActivity()));
        callFlashSwitch.setChecked(ThemeManager.getInstance().isCallFlashEnabled(getActivity()));
        missedCallSwitch.setChecked(ThemeManager.getInstance().isCallRemindEnabled(getActivity()));
        colorFlashSwitch.setOnCheckedChangeListener(this);
        callFlashSwitch.setOnCheckedChangeListener(this);
        missedCallSwitch.setOnCheckedChangeListener(this);
        colorPhoneContainer.setOnClickListener(this);
        feedBackContainer.setOnClickListener(this);
        rateUsContainer.setOnClickListener(this);
        permissionGuide.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Feedback, rating and permission rows each track a click before acting. Switch changes
        // are handled in onCheckedChanged instead.
        switch (view.getId()) {
            case R.id.color_phone_container:
                // The switch's listener saves the setting and tracks the change.
                colorFlashSwitch.setChecked(!colorFlashSwitch.isChecked());
                break;
            case R.id.feed_back_container:
                Analytics.trackEvent("CATEGORY_SETTING", "ACTION_CLICK", "FEED_BACK");
                AppHelper.sendFeedbackEmail(getActivity(), getResources().getStringArray(R.array.feedback_email), getString(R.string.feed_back));
                break;
            case R.id.rate_us_container:
                Analytics.trackEvent("CATEGORY_SETTING", "ACTION_CLICK", "RATE_US");
                openRateUs();
                break;
            case R.id.permission_guide:
                Analytics.trackEvent("CATEGORY_SETTING", "ACTION_CLICK", "PERMISSION");
                PermissionGuideActivity.start(getActivity(), PermissionGuideActivity.PermissionType.PERMISSION_TYPE_SETTING_GUIDE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Runs for user taps and for setChecked calls such as the one in onClick. Each branch
        // writes the new state, so the stored value matches the switch after the call.
        switch (compoundButton.getId()) {
            case R.id.color_flash_switch:
                if (isChecked) {
                    Analytics.trackEvent("CATEGORY_SETTING", "ACTION_CLICK", "ENABLE_CALLCOLOR");
                    ThemeManager.getInstance().setScreenEnabled(getActivity(), true);
                } else {
                    Analytics.trackEvent("CATEGORY_SETTING", "ACTION_CLICK", "DISABLE_CALLCOLOR");
                    ThemeManager.getInstance().setScreenEnabled(getActivity(), false);
                }
                break;
            case R.id.call_flash_switch:
                if (isChecked) {
                    Analytics.trackEvent("CATEGORY_SETTING", "ACTION_CLICK", "ENABLE_CALLFLASH");
                    ThemeManager.getInstance().setCallFlashEnabled(getActivity(), true);
                    // FlashService starts only when call flash is turned on. Turning it off only
                    // stores false.
                    startFlashService();
                } else {
                    Analytics.trackEvent("CATEGORY_SETTING", "ACTION_CLICK", "DISABLE_CALLFLASH");
                    ThemeManager.getInstance().setCallFlashEnabled(getActivity(), false);
                }
                break;
            case R.id.missed_call_switch:
                // The missed-call switch stores its state without tracking an event.
                if (isChecked) {
                    ThemeManager.getInstance().setCallRemindEnabled(getActivity(), true);
                } else {
                    ThemeManager.getInstance().setCallRemindEnabled(getActivity(), false);
                }
                break;
        }
    }

    /**
     * Called from both onCreate and onResume, so each return to the tab requests another ad with a
     * new listener.
     */
    private void registerFacebookAd() {
        AdManager.getInstance().loadFacebookAd("FACEBK_SETTING_OID", new AdLoader.AdListener() {
            @Override
            public void onAdRequested(String id, int status) {

            }

            @Override
            public void onAdFailed(String id, int status, String caption) {

            }

            @Override
            public void onAdLoaded(String id, int typeid, Object ad) {
                // Once the ad is placed, the scroll view is moved to its bottom.
                showFacebookAd();
                scrollView.fullScroll(View.FOCUS_DOWN);
            }

            @Override
            public void onAdClicked(String id, int typeid) {

            }
        });
    }

    private void showFacebookAd(){
        // takeLoadedAd hands over the ad. Only an o instance is inflated into adContainer, and
        // anything else, null included, is dropped.
        Object adObject = AdManager.getInstance().takeLoadedAd("FACEBK_SETTING_OID");
        if (adObject instanceof o) {
            new NativeAdInflater(getActivity(), adObject, adContainer);
        }
    }

    // Starts the flash service and sends the second action one second later
    private void startFlashService() {
        // getActivity() is read now, so the fragment must be attached. The delayed step uses only
        // the captured application context and intent.
        final Context context = getActivity().getApplicationContext();
        final Intent intent = new Intent(context, FlashService.class);
        intent.setAction(PrefKeys.actionOnFlash);
        // The same Intent object is reused: the runnable switches its action to actionOffFlash
        // before the second startService.
        context.startService(intent);
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        intent.setAction(PrefKeys.actionOffFlash);
                        context.startService(intent);
                    }
                }, 1000

        );
    }

    private void openRateUs() {
        RatingStarActivity.start(getActivity());
    }
}
