/*
 * Full-screen incoming-call layout that CallOverlay adds as a window. The constructor inflates the
 * layout into this FrameLayout and finds the child views. It then starts an endless wobble on the
 * accept button, sets the theme gif as the background, fills in the caller's details and logs
 * analytics. Tapping accept or reject asks CallHelper to answer or end the call, then removes the
 * overlay.
 */
package com.calvofen.screen.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.call.CallHelper;
import com.calvofen.screen.core.AppHelper;
import com.calvofen.screen.theme.bean.CallInfo;
import com.calvofen.screen.theme.data.ThemeGifDownloader;
import com.calvofen.screen.theme.flash.call.R;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class IncomingCallView extends FrameLayout implements View.OnClickListener {

    public enum ViewMode {
        CALL_IN, PREVIEW
    }


    private CallInfo itemInfo;
    private Context context;
    private String themeId;
    private LayoutInflater inflater;

    private View acceptButton;
    private ObjectAnimator moveAnimation;
    private View rejectButton;

    private ImageView userIcon;
    private TextView nameText;
    private TextView numberText;
    private GifImageView backgroundGif;
    private ViewMode mode;

    public IncomingCallView(Context context, ViewMode mode, CallInfo itemInfo, String themeId) {
        super(context);

        this.itemInfo = itemInfo;
        this.context = context;
        this.themeId = themeId;
        this.mode = mode;

        inflater = LayoutInflater.from(context);

        // inflateLayout has to run before bindViews, whose findViewById lookups return null until
        // the layout is inside this view.
        inflateLayout();

        bindViews();

        Analytics.trackScreen("CallInFullScreenView");
        Analytics.trackEvent("CATEGORY_THEME", "ACTION_VIEW", themeId);
    }

    private void inflateLayout(){
        inflater.inflate(R.layout.call_in_full_screen_layout, this);
    }

    private void bindViews() {

        acceptButton = findViewById(R.id.accept_call);
        rejectButton = findViewById(R.id.reject_call);

        userIcon = findViewById(R.id.user_icon);
        numberText = findViewById(R.id.user_number);
        nameText = findViewById(R.id.user_name);
        backgroundGif = findViewById(R.id.incoming_theme_bg);

        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        startAcceptAnimation();
        loadBackground();
        fillInfo();
    }

    private void loadBackground() {

        try {
            // The gif is loaded only when ThemeGifDownloader reports the id downloaded, even for
            // Melt, whose drawable comes from the raw resource; otherwise, or if decoding throws,
            // the layout's own background stays.
            if(ThemeGifDownloader.getInstance().isDownloaded(themeId)){
                GifDrawable drawable;
                // the default theme's gif ships with the app
                if ("Melt".equals(themeId)) {
                    drawable = new GifDrawable(getResources(), R.raw.melt);
                } else {
                    File file = new File(ThemeGifDownloader.getInstance().getGifPath(themeId));
                    drawable = new GifDrawable(file);
                }
                backgroundGif.setImageDrawable(drawable);
            }
        } catch (Exception ignored){
        }
    }

    private void startAcceptAnimation() {
        // Pivot values are in pixels, so the rotation turns about the button's left edge near its
        // top.
        acceptButton.setPivotX(0.0f);
        acceptButton.setPivotY(.5f);

        // Each cycle tilts the button 20 degrees counter-clockwise and back over 400 ms, repeating
        // until onDetachedFromWindow cancels it.
        moveAnimation = ObjectAnimator.ofFloat(acceptButton, "rotation", 0f, -20f, 0f);

        moveAnimation.setDuration(400);
        moveAnimation.setRepeatCount(ValueAnimator.INFINITE);
        moveAnimation.start();


    }


    private void fillInfo() {
        // loadContact may return different info or null. On null the layout's default texts
        // and icon stay.
        itemInfo = AppHelper.loadContact(itemInfo);

        if(itemInfo == null) return;

        numberText.setText(itemInfo.getNumber());
        nameText.setText(itemInfo.getName());

        if(itemInfo.getIcon() != null) {
            // The icon's own width is passed as the size for AppHelper.toRoundBitmap.
            userIcon.setImageBitmap(AppHelper.toRoundBitmap(itemInfo.getIcon(), itemInfo.getIcon().getWidth()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation repeats forever, so it ends with the overlay.
        moveAnimation.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * The call is answered or ended before dismiss; removing the overlay detaches this view, which
     * runs onDetachedFromWindow and stops the animation.
     */
    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener in bindViews, so no other id reaches the
        // switch.
        switch (view.getId()) {
            case R.id.accept_call:
                CallHelper.answerCall(context);

                CallOverlay.dismiss(context);

                Analytics.trackEvent("CATEGORY_THEME", "ACTION_CLICK", "CALL_ACCEPT");
                break;
            case R.id.reject_call:

                CallHelper.endCall(context);

                CallOverlay.dismiss(context);

                Analytics.trackEvent("CATEGORY_THEME", "ACTION_CLICK", "CALL_REJECT");
                break;
        }
    }



}
