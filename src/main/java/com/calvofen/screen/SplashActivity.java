/*
 * Shows the launch screen with the app name in a cached script font, then opens MainActivity for a
 * result. On the very first launch it goes straight on. On later launches it loads the opening
 * native ad and moves on when the load succeeds or fails, or after 10 seconds, whichever comes
 * first. It finishes itself when MainActivity returns.
 */
package com.calvofen.screen;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calvofen.screen.ads.AdManager;
import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.core.ColorLog;
import com.calvofen.screen.core.PrefKeys;
import com.calvofen.screen.theme.flash.call.R;
import com.xinmei.base.util.PrefUtils;
import com.xinmei.space.ad.a.a_2.a_3;

public class SplashActivity extends AppCompatActivity {
    /**
     * Shared by every instance, so the font asset is read once per process unless loading fails.
     */
    private static Typeface cachedTypeface;
    /**
     * Guards goToMain, which up to three triggers may call.
     */
    private boolean hasNavigated = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        // The flag is written before navigating, so only the very first launch skips the ad.
        if (!PrefUtils.getBoolean(this, false, PrefKeys.firstOpenedKey)) {
            PrefUtils.putBoolean(this, true, PrefKeys.firstOpenedKey);
            goToMain();
        } else {
            loadSplashAd();
        }
        TextView nameText = findViewById(R.id.app_name_tv);
        applyTypeface(nameText);
        Analytics.trackScreen("SplashActivity");
    }

    public void applyTypeface(TextView textView) {
        try {
            if (cachedTypeface == null) {
                cachedTypeface = Typeface.createFromAsset(CallApplication.getInstance().getAssets(), "SnellRoundhand.ttc");
            }
            textView.setTypeface(cachedTypeface);
        } catch (Exception e) {
            ColorLog.error(e.getMessage(), e);
        }
    }

    /**
     * 预加载开屏原生广告，加载成功、失败或10秒后进入主页
     */
    private void loadSplashAd() {
        // Loads under the same key that MainActivity.loadNativeAd later reads.
        AdManager.getInstance().loadInterstitial("ADMOB_OPEN_NATIVE_INTER_OID", new a_3() {
            @Override
            public void a(String adUnitId, int reason) {
            }

            @Override
            public void a(String oid, int reason, Object ad) {
                goToMain();
            }

            @Override
            public void a(String adUnitId, int reason, String e) {
                goToMain();
            }

            @Override
            public void b(String oid, int reason) {

            }

            @Override
            public void b(String oid, int reason, Object ad) {

            }

            @Override
            public void c(String oid, int reason, Object ad) {

            }
        });
        // Fallback timer: it calls goToMain after 10000 ms, which starts MainActivity only if
        // neither load callback already did.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain();
            }
        }, 10000);
    }

    /**
     * Only the first call starts MainActivity; later calls do nothing.
     */
    private void goToMain() {
        if (!hasNavigated) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivityForResult(intent, 12);
        }
        hasNavigated = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any result, whatever the request code, so leaving MainActivity also closes
        // the splash screen.
        finish();
    }
}
