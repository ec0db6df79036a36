/*
 * Previews the theme that ThemeManager currently holds as an incoming-call screen and lets the
 * user apply it. onCreate reads that theme once. If ThemeGifDownloader already has the theme's
 * gif, it previews at once. Otherwise it shows the progress view and downloads the gif, then
 * previews from the success callback. Applying saves the theme id as applied, logs the event and
 * closes the screen.
 */
package com.calvofen.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.settings.ThemeManager;
import com.calvofen.screen.theme.bean.CallInfo;
import com.calvofen.screen.theme.bean.Theme;
import com.calvofen.screen.theme.data.ThemeGifDownloader;
import com.calvofen.screen.theme.download.RingtoneDownloadManager;
import com.calvofen.screen.theme.flash.call.R;
import com.calvofen.screen.view.IncomingCallView;

/**
 * Previews ThemeManager's current theme as the incoming-call screen, downloading its gif first
 * when needed, and applies it with one button.
 */
public class ThemeDetailActivity extends AppCompatActivity {

    private Theme theme;
    private ViewGroup container;
    private View progressView;
    private View applyButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);
        Analytics.trackScreen("ThemeDetailActivity");
        // The click listener and showPreview both use this reference rather than asking
        // ThemeManager again, so they act on the theme read here.
        theme = ThemeManager.getInstance().getTheme();
        container = findViewById(R.id.theme_detail_container);
        progressView = findViewById(R.id.detail_progress);
        applyButton = findViewById(R.id.apply_theme_btn);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeManager.getInstance().saveAppliedTheme(theme.getId());
                Analytics.trackEvent("CATEGORY_THEME", "ACTION_APPLY", theme.getId());
                finish();
            }
        });

        // The apply button shows only once the gif is on disk, so a failed download applies nothing.
        if (ThemeGifDownloader.getInstance().isDownloaded(theme.getId())) {
            showPreview();
        } else {
            progressView.setVisibility(View.VISIBLE);
            // Progress updates are ignored, so the progress view stays as it is until success or
            // failure hides it.
            ThemeGifDownloader.getInstance().download(theme, new RingtoneDownloadManager.DownloadListener() {
                @Override
                public void onFailure(String errorMessage) {
                    // After a failure the screen keeps no preview and no apply button; the toast
                    // is the only report.
                    progressView.setVisibility(View.GONE);
                    Toast.makeText(ThemeDetailActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String filePath) {
                    progressView.setVisibility(View.GONE);
                    showPreview();
                }

                @Override
                public void onProgress(long total, long current, int progress) {
                }
            });
        }
    }

    /**
     * Runs once per screen: either directly when the gif is already on disk, or from the
     * download's success callback. Each call adds another view to the container.
     */
    private void showPreview() {
        CallInfo info = new CallInfo();
        // The preview has no number, only the resource name for an unknown caller.
        info.setName(getString(R.string.call_flash_unknown_number));
        container.addView(new IncomingCallView(this, IncomingCallView.ViewMode.PREVIEW, info, theme.getId()));
        applyButton.setVisibility(View.VISIBLE);
    }
}
