/*
 * Home tab that lists themes in a two-column grid, shows a tip when call-screen permissions are
 * missing, and gates locked themes behind a rewarded video. A theme tap goes to openTheme. An
 * unlocked theme is passed to ThemeManager.setTheme and ThemeDetailActivity opens. A locked theme
 * shows the ad and is kept in pendingTheme. onRewarded unlocks pendingTheme, and
 * onRewardedVideoAdClosed requests a new ad and calls openTheme again, so an unlocked theme then
 * opens. onResume redraws the grid and rechecks permissions each time the tab returns.
 */
package com.calvofen.screen.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvofen.screen.CallApplication;
import com.calvofen.screen.ThemeDetailActivity;
import com.calvofen.screen.ads.AdManager;
import com.calvofen.screen.adapter.ThemeAdapter;
import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.core.PermissionUtils;
import com.calvofen.screen.settings.ThemeManager;
import com.calvofen.screen.theme.bean.Theme;
import com.calvofen.screen.theme.data.ThemeRemoteLoader;
import com.calvofen.screen.theme.flash.call.R;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

public class HomeFragment extends Fragment implements RewardedVideoAdListener {

    private RecyclerView themeRecycler;
    private ThemeAdapter themeAdapter;
    private Toolbar toolbar;
    private TextView permissionTipView;
    private View loadingStatusView;
    private View loadingProgressBar;
    private View networkErrorView;
    private View rootView;
    /**
     * Set only when an ad is actually shown, and read by onRewarded and onRewardedVideoAdClosed.
     * Until then it is null, and openTheme's null check ignores a close callback.
     */
    private Theme pendingTheme;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("HomeFragment");
        // Requested up front so an ad can already be loaded when a locked theme is tapped.
        // Otherwise openTheme only shows a toast.
        registerAdListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_home_layout, null);
        themeRecycler = rootView.findViewById(R.id.theme_recycler_id);
        permissionTipView = rootView.findViewById(R.id.permission_notifi_tv);
        toolbar = rootView.findViewById(R.id.toolbar);
        loadingStatusView = rootView.findViewById(R.id.loading_status_view);
        loadingProgressBar = rootView.findViewById(R.id.loading_progress_bar);
        networkErrorView = rootView.findViewById(R.id.network_err_id);

        toolbar.setTitle(R.string.app_name);
        themeRecycler.setHasFixedSize(true);
        themeRecycler.setLayoutManager(new GridLayoutManager(themeRecycler.getContext(), 2));
        themeAdapter = new ThemeAdapter();
        themeAdapter.setOnThemeClickListener(new ThemeAdapter.OnThemeClickListener() {
            @Override
            public void onThemeClick(Theme theme) {
                openTheme(theme);
                Analytics.trackEvent("CATEGORY_THEME", "ACTION_CLICK", theme.getId());
            }
        });
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadThemes();
            }
        });
        // Loading starts before the adapter is attached. The callback writes into themeAdapter,
        // which already exists, so results that arrive later still reach the grid.
        loadThemes();
        themeRecycler.setAdapter(themeAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid so that lock state changed while away, such as an unlock, is shown.
        themeAdapter.notifyDataSetChanged();
        // Hides the tip where the needed permission is now granted. refreshPermissionTip only ever
        // makes it visible, so without this the tip would stay after access is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (PermissionUtils.hasNotificationAccess(getActivity())) {
                permissionTipView.setVisibility(View.GONE);
            }
        } else {
            if (PermissionUtils.hasOverlayPermission(getActivity())) {
                permissionTipView.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (PermissionUtils.hasNotificationAccess(getActivity())) {
                        permissionTipView.setVisibility(View.GONE);
                    }
                }
            }
        }
        refreshPermissionTip();
    }

    private void loadThemes() {
        loadingStatusView.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        ThemeRemoteLoader.fetchThemes(new ThemeRemoteLoader.ThemeLoadCallback() {
            @Override
            public void onSuccess(List<Theme> themes) {
                if (themeAdapter != null) {
                    themeAdapter.setThemes(themes);
                }
                loadingStatusView.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                // On error the progress bar hides and the error view shows. Tapping the error view
                // calls loadThemes, which resets all three views before retrying.
                loadingProgressBar.setVisibility(View.GONE);
                loadingStatusView.setVisibility(View.VISIBLE);
                networkErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void refreshPermissionTip() {
        // Below M only notification access counts. From M the overlay permission is checked first,
        // and once it is granted, notification access is also checked below O. From O on, overlay
        // permission alone is enough. A view event is tracked each time the tip is shown, so every
        // resume with a missing permission counts again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasNotificationAccess(getActivity())) {
                permissionTipView.setVisibility(View.VISIBLE);
                permissionTipView.setText(R.string.notifi_call_notification);
                Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_VIEW", "NOTIFI_TIP");
            }
        } else {
            if (!PermissionUtils.hasOverlayPermission(getActivity())) {
                permissionTipView.setVisibility(View.VISIBLE);
                permissionTipView.setText(R.string.notifi_overlay_notification);
                Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_VIEW", "OVERLAY_TIP");
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (!PermissionUtils.hasNotificationAccess(getActivity())) {
                        permissionTipView.setVisibility(View.VISIBLE);
                        permissionTipView.setText(R.string.notifi_call_notification);
                        Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_VIEW", "NOTIFI_TIP");
                    }
                }
            }
        }

        // A tap below M always opens the notification guide. From M it opens overlay settings
        // while that permission is missing, and the notification guide otherwise.
        permissionTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    PermissionUtils.openNotificationGuide(getActivity());
                    Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_CLICK", "NOTIFI_TIP");
                } else {
                    if (!PermissionUtils.hasOverlayPermission(getActivity())) {
                        Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_CLICK", "OVERLAY_TIP");
                        PermissionUtils.openOverlaySettings(getActivity());
                    } else {
                        Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_CLICK", "NOTIFI_TIP");
                        PermissionUtils.openNotificationGuide(getActivity());
                    }
                }
            }
        });
    }

    private void registerAdListener() {
        AdManager.getInstance().loadRewardedVideoAd("ADMOB_REVENUE_AD_OID", this);
    }


    // Locked themes are opened only after a rewarded video has been shown
    private void openTheme(Theme theme) {
        if (theme != null) {
            // theme.getId() is matched against the stored locked names. With no ad ready, the user
            // only sees a loading toast and the theme stays closed.
            if (ThemeManager.getInstance().isThemeLocked(theme.getId())) {
                if (AdManager.getInstance().hasLoadedAd("ADMOB_REVENUE_AD_OID")) {
                    // The ad is taken out of AdManager before it is shown, so a new one has to be
                    // loaded through registerAdListener for the next locked tap.
                    RewardedVideoAd adObject = (RewardedVideoAd) AdManager.getInstance().takeLoadedAd("ADMOB_REVENUE_AD_OID");
                    if (adObject != null && adObject.isLoaded()) {
                        adObject.show();
                        pendingTheme = theme;
                    }
                } else {
                    Toast.makeText(CallApplication.getInstance(), R.string.loading, Toast.LENGTH_SHORT).show();
                }
            } else {
                ThemeManager.getInstance().setTheme(theme);
                Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Requests a fresh ad first, then retries the pending theme. If onRewarded unlocked it,
        // the detail screen opens. If the video closed before the reward, the theme is still
        // locked and openTheme takes the ad branch again.
        registerAdListener();
        openTheme(pendingTheme);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (pendingTheme != null) {
            // Unlocks by id in storage and redraws the grid. The toast below shows even when
            // pendingTheme is null.
            ThemeManager.getInstance().unlockTheme(pendingTheme.getId());
            themeAdapter.notifyDataSetChanged();
        }
        Toast.makeText(getActivity(), R.string.revenue_unlocked, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
