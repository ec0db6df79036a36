/*
 * Shows a rating dialog whose five Lottie stars replay together every 5 seconds. A self-reposting
 * runnable on a main-thread handler drives the replays, and onDestroy removes it. Each of the
 * three buttons logs an analytics event and closes the screen. Feedback opens a feedback email
 * first, and rate opens the app rating page first.
 */
package com.calvofen.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.core.AppHelper;
import com.calvofen.screen.theme.flash.call.R;

/**
 * 评分弹窗，星星动画每5秒重复播放，用户可以选择评分或反馈.
 *
 */
public class RatingStarActivity extends Activity implements View.OnClickListener {
    private TextView descriptionText;
    private TextView feedbackButton;
    private TextView rateButton;
    private ImageView closeButton;

    private LottieAnimationView firstStar;
    private LottieAnimationView secondStar;
    private LottieAnimationView thirdStar;
    private LottieAnimationView fourthStar;
    private LottieAnimationView fifthStar;

    /**
     * Delay in ms between star replays.
     */
    private final int intervalMillis = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Plays all five stars, then schedules itself again, so playback repeats every intervalMillis,
     * e.g. at 0, 5000 and 10000 ms, until onDestroy removes it.
     */
    private Runnable starAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            firstStar.playAnimation();
            secondStar.playAnimation();
            thirdStar.playAnimation();
            fourthStar.playAnimation();
            fifthStar.playAnimation();
            handler.postDelayed(starAnimationRunnable, intervalMillis);
        }
    };

    /**
     * Adds no NEW_TASK flag, so Android requires an Activity context here.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RatingStarActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_star);
        Analytics.trackScreen("RatingStarActivity");
        bindViews();
        bindClickListeners();
    }

    private void bindViews() {
        descriptionText = findViewById(R.id.rating_star_description);
        feedbackButton = findViewById(R.id.feedback_action_btn);
        rateButton = findViewById(R.id.rating_action_btn);
        closeButton = findViewById(R.id.close_btn);
        firstStar = findViewById(R.id.first_star);
        secondStar = findViewById(R.id.second_star);
        thirdStar = findViewById(R.id.thired_star);
        fourthStar = findViewById(R.id.four_star);
        fifthStar = findViewById(R.id.five_star);
        // Posted with zero delay, so the first play runs once the main thread is free, after
        // onCreate returns.
        handler.postDelayed(starAnimationRunnable, 0);
    }

    private void bindClickListeners() {
        feedbackButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close only logs and falls through to the final finish; feedback and rate do their work
        // and return early; any other id just finishes.
        int viewId = v.getId();
        if (viewId == R.id.close_btn) {
            Analytics.trackEvent("CATEGORY_SETTING", "ACTION_CLICK", "RATING_START_CLOSE");
        } else if (viewId == R.id.feedback_action_btn) {
            sendFeedback();
            Analytics.trackEvent("CATEGORY_SETTING", "ACTION_CLICK", "RATING_START_FEEDBACK");
            finish();
            return;
        } else if (viewId == R.id.rating_action_btn) {
            Analytics.trackEvent("CATEGORY_SETTING", "ACTION_CLICK", "RATING_START_RATE");
            rateApp();
            finish();
            return;
        }
        finish();

    }

    @Override
    protected void onDestroy() {
        // Removing the runnable breaks the repost loop, which would otherwise keep driving the
        // star views after destroy.
        handler.removeCallbacks(starAnimationRunnable);
        super.onDestroy();
    }

    /**
     * send a feedback email
     */
    private void sendFeedback() {
        AppHelper.sendFeedbackEmail(getApplicationContext(), getResources().getStringArray(R.array.feedback_email), getString(R.string.feed_back));
    }

    /**
     * open the app rating page
     */
    private void rateApp() {
        AppHelper.openAppRating(this);
    }
}
