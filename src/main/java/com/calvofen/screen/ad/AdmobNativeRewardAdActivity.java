/*
 * Shows a native ad as a reward screen with a countdown, and reports the reward only when the user
 * leaves after the countdown ends. start() stores the ad and listener in static fields before
 * launching, so there is one pending ad at a time. onCreate registers a receiver so that
 * sendFinishBroadcast from elsewhere can close the screen. onCreate then binds the views, starts a
 * timer that counts down on a background thread and posts UI changes to the main looper, and hands
 * the ad to NativeAdRenderer. finish() is the single exit point. It stops the timer, pays the
 * reward if the count has reached zero, and clears the static ad and listener.
 */
package com.calvofen.screen.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvofen.screen.theme.flash.call.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdmobNativeRewardAdActivity extends AppCompatActivity {

    /**
     * Set by start() and cleared in finish(), so they belong to whichever reward screen was
     * started last.
     */
    private static UnifiedNativeAd nativeAd;
    private static RewardAdListener rewardListener;
    private Timer countdownTimer;
    /**
     * Counts down once per timer tick. finish() treats any value at or below zero as a completed
     * countdown.
     */
    private int secondsRemaining = 5;
    private TextView countdownTextView;
    private ImageView closeButton;
    private FrameLayout adContainer;
    /**
     * Closes this screen when the broadcast sent by sendFinishBroadcast arrives. It is registered
     * in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (FINISH_RECEIVER_ACTION.equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admob_reward_native_ad_layout);
        IntentFilter intentFilter = new IntentFilter(FINISH_RECEIVER_ACTION);
        registerReceiver(finishReceiver, intentFilter);
        bindViews();
        startCountdown();
        showNativeAd();
    }

    @Override
    protected void onDestroy() {
        // The timer may already have been cancelled and nulled by finish(), hence the null check.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    private void showNativeAd() {
        // Renders the statically stored ad into adContainer with the reward layout. The renderer
        // receives whatever start() stored, which is null if the activity was launched another
        // way.
        new NativeAdRenderer(this, nativeAd, adContainer, R.layout.admob_reward_native_layout);
    }

    private void bindViews() {
        closeButton = findViewById(R.id.close_interstitial_btn);
        countdownTextView = findViewById(R.id.display_time_text_view);
        adContainer = findViewById(R.id.ad_container_frame_layout);
        // The close button stays invisible until the countdown ends, but the countdown text also
        // closes the screen when tapped, and that path gives no reward.
        closeButton.setVisibility(View.INVISIBLE);
        countdownTextView.setVisibility(View.VISIBLE);

        countdownTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Worked example with the start value 5: ticks at 0.5s, 1.5s, 2.5s, 3.5s and 4.5s show 5
        // down to 1 and lower the count to 0. A finish at or after 4.5s therefore earns the
        // reward, while an earlier one does not.
        if (rewardListener != null && secondsRemaining <= 0) {
            rewardListener.onRewardEarned();
        }
        // Clears the static references so a later start() begins fresh and this ad is not reused.
        nativeAd = null;
        rewardListener = null;
        countdownTimer = null;
        super.finish();
    }

    private void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        // The first tick runs after 500 ms and then every 1000 ms on the Timer's own thread. Views
        // are touched only through the main-looper Handler.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (secondsRemaining != 0) {
                    // Built on the timer thread and captured as final, so the posted Runnable
                    // shows the value from this tick even though the count changes right after.
                    final String message = secondsRemaining + " seconds remaining";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            countdownTextView.setText(message);
                        }
                    });
                } else {
                    // At zero it swaps the countdown text for the close button, tells the
                    // listener, and cancels the timer. The decrement below still runs once,
                    // leaving the count at -1.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            countdownTextView.setVisibility(View.GONE);
                            closeButton.setVisibility(View.VISIBLE);
                            if (rewardListener != null) {
                                rewardListener.onCountdownComplete();
                            }
                        }
                    });
                    countdownTimer.cancel();
                }
                secondsRemaining -= 1;
            }
        }, 500, 1000);
    }

    public static void start(Context context, Object ad, RewardAdListener listener) {
        // A null ad or context makes this a no-op, and the previously stored ad and listener are
        // left as they were.
        if (ad == null || context == null) {
            return;
        }
        // The cast requires the ad to be a UnifiedNativeAd, or a ClassCastException is thrown
        // here.
        AdmobNativeRewardAdActivity.nativeAd = (UnifiedNativeAd) ad;
        AdmobNativeRewardAdActivity.rewardListener = listener;
        Intent intent = new Intent(context, AdmobNativeRewardAdActivity.class);
        context.startActivity(intent);
    }

    private final static String FINISH_RECEIVER_ACTION = "FINISH_RECEIVER_ACTION";

    public static void sendFinishBroadcast(Context context) {
        // An implicit broadcast with only the action string. Any open reward screen that
        // registered the matching filter finishes.
        Intent intent = new Intent(FINISH_RECEIVER_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * onCountdownComplete fires when the close button appears. onRewardEarned fires from finish()
     * when the count is at or below zero.
     */
    public interface RewardAdListener {
        void onRewardEarned();

        void onCountdownComplete();
    }
}
