/*
 * Hosts the two-tab home screen: a pager holds the home and more fragments, and the bottom bar
 * switches between them. On creation it may send the user to the permission guide, passes on any
 * native ad the splash screen left loaded, and opens the theme detail screen for a matching intent
 * action. It may also preload the exit interstitial and shows the install prompt once. Leaving
 * takes two back presses within two seconds. The second press either shows the exit interstitial
 * or finishes the activity, and the exit ad's c callback plays a fan animation whose end finishes
 * it.
 */
package com.calvofen.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvofen.screen.adapter.ThemePagerAdapter;
import com.calvofen.screen.ads.AdManager;
import com.calvofen.screen.core.AppHelper;
import com.calvofen.screen.core.ColorLog;
import com.calvofen.screen.core.PermissionUtils;
import com.calvofen.screen.core.PrefKeys;
import com.calvofen.screen.theme.flash.call.R;
import com.calvofen.screen.ui.HomeFragment;
import com.calvofen.screen.ui.MoreFragment;
import com.calvofen.screen.view.NoScrollViewPager;
import com.google.android.gms.ads.formats.NativeAd;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.xinmei.base.util.PrefUtils;
import com.xinmei.space.ad.a.a_2.a_3;
import com.xinmei.space.ad.c_2;
import com.xinmei.space.ad.d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends AppCompatActivity {
    private NoScrollViewPager viewPager;
    /**
     * Made visible by showExitAnimation just before the fan starts spinning.
     */
    private View exitContainer;
    private ImageView topFanView;
    private ImageView bottomFanView;

    private ThemePagerAdapter pagerAdapter;
    private BottomBar bottomBar;

    /**
     * Index order matters: 0 is home and 1 is more, matching the positions the tab listener passes
     * to setCurrentItem.
     */
    private List<Fragment> fragments;
    private HomeFragment homeFragment;
    private MoreFragment moreFragment;

    /**
     * Time in ms of the last back press that showed the exit hint; it starts at 0, so the first
     * press is always treated as a first press.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.view_pager_container);
        exitContainer = findViewById(R.id.exist_container_id);
        topFanView = findViewById(R.id.topFanIV);
        bottomFanView = findViewById(R.id.bottomFanIV);
        // Must exist before initFragments fills it and initViewPager hands it to the adapter.
        fragments = new ArrayList<>();
        initFragments();
        initViewPager();
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Tab ids map to pager positions 0 and 1; any other id leaves the page unchanged.
                if (tabId == R.id.tab_home) {
                    viewPager.setCurrentItem(0);
                } else if (tabId == R.id.tab_more) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        checkPermissions();
        loadNativeAd();
        handleIntent(getIntent());
        // When AppHelper.randomInt(20) returns under 10, the exit interstitial load starts with
        // show set to false, so it is not displayed when it arrives.
        if (AppHelper.randomInt(20) < 10) {
            showExitAd(false);
        }
        checkInstallState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SplashActivity started this screen for a result and finishes itself once this activity
        // returns.
        setResult(12);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() still returns the first intent here, so the new one is passed in directly.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * The prompt runs while "needInstalled" reads false; it is then stored as true under the same
     * key.
     */
    private void checkInstallState() {
        if (!PrefUtils.getBoolean(this, false, "needInstalled")) {
            AppHelper.showInstallPrompt(this);
            PrefUtils.putBoolean(this, true, "needInstalled");
        }
    }

    private void initFragments() {
        // A fragment the manager restored after recreation is reused, found by its class name as
        // tag, so a second copy is not made; otherwise a fresh one is instantiated.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        if (homeFragment == null) {
            homeFragment = (HomeFragment) Fragment.instantiate(this, HomeFragment.class.getName());
        }
        fragments.add(homeFragment);
        moreFragment = (MoreFragment) getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getName());
        if (moreFragment == null) {
            moreFragment = (MoreFragment) Fragment.instantiate(this, MoreFragment.class.getName());
        }
        fragments.add(moreFragment);
    }

    private void initViewPager() {
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), fragments, Arrays.asList("Color Call"));
        // A limit of 2 covers both pages, so neither fragment is torn down while the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setNoScroll(true);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 申请权限
     */
    private void checkPermissions() {
        // Before Android 6.0 there are no runtime permission dialogs, so only the settings guide
        // is offered, and only when PermissionUtils says it is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (PermissionUtils.needsPermissionGuide(this)) {
                PermissionGuideActivity.start(this, PermissionGuideActivity.PermissionType.PERMISSION_TYPE_SETTING_GUIDE);
            }
        } else {
            // The tip branch runs while firstDisplayPermissionKey reads false.
            if (!PrefUtils.getBoolean(this, false, PrefKeys.firstDisplayPermissionKey)) {
                if (PermissionUtils.hasMissingPermissions(this)) {
                    PermissionGuideActivity.start(this, PermissionGuideActivity.PermissionType.PERMISSION_TYPE_SYS_TIP);
                }
                // Set even when nothing is missing, so every later launch takes the direct system
                // request branch.
                PrefUtils.putBoolean(this, true, PrefKeys.firstDisplayPermissionKey);
            } else {
                if (PermissionUtils.hasMissingPermissions(this)) {
                    PermissionGuideActivity.start(this, PermissionGuideActivity.PermissionType.PERMISON_TYPE_SYSTEM_REQUEST);
                }
            }
        }
    }

    /**
     * 展示启动页已加载好的原生插屏
     */
    private void loadNativeAd() {
        // Picks up the ad the splash screen loaded under this same key, and passes it on only if
        // it is a NativeAd.
        if (AdManager.getInstance().hasLoadedAd("ADMOB_OPEN_NATIVE_INTER_OID")) {
            Object ad = AdManager.getInstance().takeLoadedAd("ADMOB_OPEN_NATIVE_INTER_OID");
            if (ad instanceof NativeAd) {
                d.a("ADMOB_OPEN_NATIVE_INTER_OID", ad, new c_2.a_2(3).a());
            }
        }
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant lets an intent with no action simply fall through.
        if (PrefKeys.actionCallTheme.equals(action)) {
            //show detail theme
            ColorLog.debug("display detail theme");
            Intent themeIntent = new Intent(this, ThemeDetailActivity.class);
            startActivity(themeIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press, or one more than 2000 ms after the last hint, shows the hint and restarts
        // the window; e.g. presses at 10000 and 11500 ms exit, while a second press at 12500 ms
        // only shows the hint again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // When the exit ad is ready it is shown instead, and this path does not call
                // finish.
                if (AdManager.getInstance().hasLoadedAd("ADMOB_EXIST_INTER_OID")) {
                    showExitAd(true);
                } else {
                    finish();
                }
            }
        }
        // Only back is handled here; other keys, such as volume, keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * With a loaded exit ad, it shows it only if show is true and the activity is not finishing;
     * with show false it does nothing. Without one, it starts a load whose callbacks show the ad
     * on arrival when show is true, and whose c callback plays the exit animation.
     */
    private void showExitAd(final boolean show) {
        if (AdManager.getInstance().hasLoadedAd("ADMOB_EXIST_INTER_OID")) {
            if (show) {
                if (!isFinishing()) {
                    Object ad = AdManager.getInstance().takeLoadedAd("ADMOB_EXIST_INTER_OID");
                    d.a(ad);
                }
            }
        } else {
            ColorLog.debug("exist ad");
            AdManager.getInstance().loadInterstitialWithCallbacks("ADMOB_EXIST_INTER_OID", new a_3() {
                @Override
                public void a(String oid, int reason) {

                }

                @Override
                public void a(String oid, int reason, Object ad) {
                    ColorLog.debug("admob load success");
                    // The captured show flag decides whether an ad that arrives later is
                    // displayed; the startup call passes false.
                    if (show) {
                        if (!isFinishing()) {
                            d.a(AdManager.getInstance().takeLoadedAd(oid));
                        }
                    }
                }

                @Override
                public void a(String adUnitId, int reason, String e) {
                    ColorLog.debug("admob load e" + e);

                }

                @Override
                public void b(String oid, int reason) {

                }

                @Override
                public void b(String oid, int reason, Object ad) {

                }

                @Override
                public void c(String oid, int reason, Object ad) {
                    // Only while the activity is not finishing does c lead to the exit animation,
                    // which ends by finishing it.
                    if (!isFinishing()) {
                        showExitAnimation();
                    }
                }
            });
        }
    }

    /**
     * Spins the top fan linearly from 0 to 5400 degrees in 1500 ms, that is 15 full turns at 3600
     * degrees per second, then finishes the activity when the animation ends.
     */
    private void showExitAnimation() {
        exitContainer.setVisibility(View.VISIBLE);
        //top
        ValueAnimator valueAnimatorTop = ValueAnimator.ofFloat(0, 5400);
        valueAnimatorTop.setDuration(1500);
        valueAnimatorTop.setInterpolator(new LinearInterpolator());
        valueAnimatorTop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                topFanView.setRotation(value);
            }
        });
        valueAnimatorTop.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The guard keeps finish from being called on an activity that is already
                // finishing.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        valueAnimatorTop.start();
    }


}
