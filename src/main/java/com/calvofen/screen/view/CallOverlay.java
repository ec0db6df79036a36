/*
 * Shows and removes a single full-screen incoming-call window over other apps. show builds window
 * params sized to the display, fills a CallInfo with the number and a placeholder name, and
 * creates an IncomingCallView for the applied theme. It adds that view after dismissing any
 * earlier one, and dismiss removes the tracked view. Both methods share static state: the cached
 * WindowManager and the one overlay view.
 */
package com.calvofen.screen.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calvofen.screen.core.ColorLog;
import com.calvofen.screen.settings.ThemeManager;
import com.calvofen.screen.theme.bean.CallInfo;
import com.calvofen.screen.theme.flash.call.R;

public class CallOverlay {
    /**
     * Fetched from the first context passed in and reused for all later calls.
     */
    private static WindowManager windowManager;
    /**
     * The view last handed to addView, or null once dismissed; dismiss uses it to find what to
     * remove.
     */
    private static View overlayView;

    public static void show(Context context, String phoneNumber) {

        if (context == null) {
            return;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = 0;
        params.y = 0;
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Not focusable and not touch modal, so touches outside the view reach windows behind; the
        // last flags show the window over the lock screen and turn the screen on.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = width;
        params.height = height;
        final IncomingCallView.ViewMode mode = IncomingCallView.ViewMode.CALL_IN;
        WindowManager wm = getWindowManager(context);


        CallInfo incomingCallInfo = new CallInfo();
        incomingCallInfo.setNumber(phoneNumber);
        incomingCallInfo.setName(context.getString(R.string.call_flash_unknown_number));

        String theme = ThemeManager.getInstance().getAppliedTheme();
        final IncomingCallView view = new IncomingCallView(context, mode, incomingCallInfo, theme);
        try{
            // A freshly built view is not attached yet, so its window token is null and this
            // branch runs.
            if (view.getWindowToken() == null) {

                // An earlier overlay is removed first. overlayView is set before addView, so if
                // addView throws, a later dismiss still tries to remove it and swallows the error.
                dismiss(context);
                overlayView = view;
                wm.addView(view, params);
            }
        } catch (Exception e){
            ColorLog.error("error" + e);
        }
    }

    public static void dismiss(Context context) {
        if ((context == null) || (overlayView == null)) {
            return;
        }

        try {
            getWindowManager(context).removeView(overlayView);
        } catch (Exception e){
            // No view to remove
        }
        // Cleared even when removal failed, so the next show does not try to remove the same view
        // again.
        overlayView = null;

    }

    private static WindowManager getWindowManager(Context context) {

        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        return windowManager;
    }
}
