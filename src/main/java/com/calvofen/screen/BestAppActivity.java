/*
 * Shows a promotion screen for one of two other apps and sends the user on to that app or to a
 * store page. start() puts a tracking url and a package name into intent extras, and onCreate
 * reads them back. initViews then picks the banner, description and action button style from the
 * package name and from whether the package can be launched. Tapping the action button either
 * launches the installed app or loads the tracking url into a shared static WebView. That
 * WebView's client sends store links to the Play Store. Both the close and the action paths finish
 * the activity.
 */
package com.calvofen.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.theme.flash.call.R;

public class BestAppActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Click-tracking urls passed to start() as the app url. buildUrlWithSiteId rewrites their
     * site_id=1 parameter before loading, and every other parameter is sent exactly as written.
     */
    public static String HOROSCOPE_AD_URL = "https://control.kochava.com/v1/cpi/click?campaign_id=HOROSCOPE_CAMPAIGN_ID&network_id=NETWORK_ID&site_id=1&device_id=device_id";
    public static String RINGTONE_AD_URL = "https://control.kochava.com/v1/cpi/click?campaign_id=RINGTONE_CAMPAIGN_ID&network_id=NETWORK_ID&site_id=1&device_id=device_id";
    /**
     * Package names that onCreate compares with the APP_PACKAGE_KEY extra. Any other value leaves
     * the banner and texts at whatever the layout defines.
     */
    public static String HOROSCOPE_PACKAGE = "com.daily.horoscope365";
    public static String RINGTONE_PACKAGE = "com.aio.ringtone.funny.frer.tophit";
    /**
     * This is static and created once, so every later getWebView call reuses the same instance,
     * built with the application context so that it holds no finished activity.
     */
    private static WebView webView;
    private ImageView bannerImageView;
    private TextView descriptionTextView;
    private TextView actionTextView;
    /**
     * Read from the intent extras in onCreate. Both are null when the activity is started without
     * them, for example by a plain intent instead of start().
     */
    private String appUrl;
    private String packageName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("BestAppActivity");
        setContentView(R.layout.activity_best_app_layout);
        this.appUrl = getIntent().getStringExtra("APP_URL_KEY");
        this.packageName = getIntent().getStringExtra("APP_PACKAGE_KEY");
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        this.bannerImageView = findViewById(R.id.ad_banner_iv);
        this.descriptionTextView = findViewById(R.id.best_app_des_tv);
        this.actionTextView = findViewById(R.id.google_play_icon);

        // equals is called on the constant, so a null packageName falls through both branches
        // instead of throwing.
        if (RINGTONE_PACKAGE.equals(packageName)) {
            this.bannerImageView.setImageResource(R.mipmap.ad_banner_ringtone);
            // A non-null launch intent means the ringtone app is installed and has a launcher
            // entry. That case shows the "set now" label on a rounded background. Otherwise the
            // label is emptied and the store icon becomes the button background.
            if (getLaunchIntent(this, packageName) != null) {
                actionTextView.setText(R.string.set_now);
                actionTextView.setBackground(getResources().getDrawable(R.drawable.round_best_app_action_bg));
                descriptionTextView.setText(R.string.best_app_des_open_ringtone);
            } else {
                actionTextView.setText("");
                actionTextView.setBackgroundResource(R.mipmap.ad_google_play_icon);
                descriptionTextView.setText(R.string.best_app_ringtone);
            }
        } else if (HOROSCOPE_PACKAGE.equals(packageName)) {
            this.bannerImageView.setImageResource(R.mipmap.ad_banner_img);
            descriptionTextView.setText(R.string.best_app_des_horosope);
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.google_play_icon).setOnClickListener(this);
    }

    /**
     * The extra keys must match the ones onCreate reads, or appUrl and packageName arrive as null.
     */
    public static void start(Context context, String appUrl, String packageName) {
        Intent intent = new Intent(context, BestAppActivity.class);
        intent.putExtra("APP_URL_KEY", appUrl);
        intent.putExtra("APP_PACKAGE_KEY", packageName);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                Analytics.trackEvent("CATEGORY_BEST_APP", "ACTION_CLICK", "BEST_APP_CLOSE" + packageName);
                finish();
                break;
            case R.id.google_play_icon:
                Analytics.trackEvent("CATEGORY_BEST_APP", "ACTION_CLICK", "BEST_APP_GP" + packageName);

                // An installed app is opened directly. Only when it cannot be launched does the
                // tracking url load, and that load leads on to the store.
                Intent appIntent = getLaunchIntent(this, packageName);
                if (appIntent != null) {
                    startActivity(appIntent);
                } else {
                    loadInAppUrl(appUrl);
                }
                // Runs on both branches, so this screen closes right after it hands off, even
                // while the WebView is still loading in the background.
                finish();
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static WebView getWebView(Context context) {
        if (webView == null) {
            webView = new WebView(context.getApplicationContext());
            webView.getSettings().setJavaScriptEnabled(true);
        }
        return webView;
    }

    private void loadInAppUrl(String fullUrl) {
        // The WebView is static and shared, so each call replaces the client that an earlier call
        // installed.
        getWebView(this).setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Store links are not rendered in the WebView. They open the Play Store for
                    // this screen's packageName, not for any id inside the redirected url.
                    if (url.startsWith("market://") || url.startsWith("https://play.google.com")) {
                        openPlayStore();
                        return true;
                    }

                    webView.loadUrl(url);
                    return false;
                } catch (Exception ignored) {
                }
                return false;
            }
        });

        // For example, a url containing "site_id=1" becomes "site_id=" followed by this app's
        // package name. An empty or null appUrl yields "", and then nothing is loaded.
        String headerUrl = buildUrlWithSiteId(fullUrl);
        if (!TextUtils.isEmpty(headerUrl)) {
            webView.loadUrl(headerUrl);
        }
    }

    // Replaces the placeholder site id in the tracking url with this app's package name.
    private String buildUrlWithSiteId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        return url.replace("site_id=1", "site_id=" + getPackageName());
    }

    private void openPlayStore() {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            // The market: uri is pinned to the Play Store package and needs
            // FLAG_ACTIVITY_NEW_TASK. If no activity can handle it, startActivity throws and the
            // web store page is tried instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ignored) {
            openBrowser("http://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Returns true only when startActivity did not throw, such as when a browser or other viewer
     * accepted the url.
     */
    private boolean openBrowser(String path) {
        boolean result = false;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            startActivity(intent);
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        return getLaunchIntent(context, packageName, false);
    }

    /**
     * Returns null when the package is not installed or has no launcher activity. Callers here
     * treat that null as "not installed".
     */
    public static Intent getLaunchIntent(Context context, String packageName, boolean addNewTask) {
        Intent resolveIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (resolveIntent == null) {
            return null;
        }
        return withNewTaskFlag(resolveIntent, addNewTask);
    }

    /**
     * Adds the flag to the given intent itself and returns that same object, not a copy.
     */
    private static Intent withNewTaskFlag(Intent intent, boolean addNewTask) {
        if (addNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
