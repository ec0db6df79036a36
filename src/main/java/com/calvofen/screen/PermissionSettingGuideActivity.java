/*
 * Shows a Lottie usage animation with a guide text that becomes visible when the animation starts,
 * and closes when asked. launchGuide opens it one second after the call and marks the guide type
 * in the intent action.
 */
package com.calvofen.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.screen.theme.flash.call.R;

/**
 * 权限申请动画引导
 *
 */
public class PermissionSettingGuideActivity extends AppCompatActivity {
    private LottieAnimationView usageAnimation;
    private TextView guideText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);
        usageAnimation = findViewById(R.id.usageIV);
        guideText = findViewById(R.id.guideTV);
        guideText.setText(getString(R.string.turb_answer_call));
        // The guide text's visibility is switched on when the animation starts.
        usageAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                guideText.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onClose(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the animation so it does not keep running once the screen is gone.
        usageAnimation.cancelAnimation();
        super.onDestroy();
    }

    public enum GuideType {
        //权限显示引导
        GUIDE_WIN,
        //通知权限引导
        GUIDE_NOTI
    }

    /**
     * Waits 1000 ms on the main thread before starting the screen; NEW_TASK allows any Context.
     * GUIDE_NOTI sets the action GUIDE_NOTI, and every other value, null included, sets GUIDE_WIN.
     */
    public static void launchGuide(final Context context, final GuideType type) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, PermissionSettingGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (type == GuideType.GUIDE_NOTI) {
                    intent.setAction("GUIDE_NOTI");
                } else {
                    intent.setAction("GUIDE_WIN");
                }
                context.startActivity(intent);
            }
        }, 1000);
    }
}
