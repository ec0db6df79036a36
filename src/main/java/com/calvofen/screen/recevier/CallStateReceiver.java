/*
 * Tracks a call across broadcasts in static fields. An outgoing-call broadcast only records the
 * number. Entering ringing marks the call incoming and may show CallOverlay and start the flash.
 * Any later state dismisses the overlay and stops the flash. Off-hook records whether an incoming
 * call was answered. Idle may open CallFinishActivity with a flag for the kind of call, then
 * clears the fields for the next call.
 */
package com.calvofen.screen.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calvofen.screen.CallFinishActivity;
import com.calvofen.screen.core.PrefKeys;
import com.calvofen.screen.service.FlashService;
import com.calvofen.screen.settings.ThemeManager;
import com.calvofen.screen.view.CallOverlay;

/**
 * Follows the phone's call state: ringing shows the themed call screen and starts the call flash,
 * off-hook or idle takes both away, and the end of a call opens the after-call screen.
 */
public class CallStateReceiver extends BroadcastReceiver {

    /**
     * Starts idle, so an idle broadcast before any call is dropped as unchanged.
     */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static String number;
    private static boolean incoming;
    private static boolean answered;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // From Android 9 ringing comes twice, with and without the number, in either order.
        boolean numberArrived = TelephonyManager.EXTRA_STATE_RINGING.equals(state) && number == null && incomingNumber != null;
        // Example: ringing without a number leaves number null and lastState ringing. A second
        // ringing that carries the number passes this check because numberArrived is true.
        if (state == null || (state.equals(lastState) && !numberArrived)) {
            return;
        }
        ThemeManager themeManager = ThemeManager.getInstance();
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // True only for that second ringing. It refreshes the overlay with the number but does
            // not start the flash again.
            boolean repeated = state.equals(lastState);
            incoming = true;
            answered = false;
            number = incomingNumber;
            if (themeManager.isScreenEnabled(context)
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))) {
                CallOverlay.show(context, number);
            }
            if (!repeated && themeManager.isCallFlashEnabled(context)) {
                sendFlash(context, PrefKeys.actionOnFlash);
            }
        } else {
            CallOverlay.dismiss(context);
            sendFlash(context, PrefKeys.actionOffFlash);
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // Off-hook after ringing marks the incoming call answered. For an outgoing call
                // incoming is false, so answered stays false.
                answered = incoming;
            } else {
                if (themeManager.isCallRemindEnabled(context)) {
                    Intent finish = new Intent(context, CallFinishActivity.class);
                    // The number travels as the intent's action and is null when none was known.
                    finish.setAction(number);
                    finish.putExtra(PrefKeys.callFlag, getCallFlag(incoming, answered));
                    finish.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(finish);
                }
                // Cleared after every idle, whether or not the after-call screen opened, so the
                // next call starts from nothing.
                incoming = false;
                answered = false;
                number = null;
            }
        }
        lastState = state;
    }

    /**
     * 1 for an outgoing call, 2 for an incoming call that was answered, 3 for a missed one.
     */
    static int getCallFlag(boolean incoming, boolean answered) {
        // incoming is tested first, so an outgoing call gives 1 whatever answered holds. An
        // incoming call that went from ringing to idle without off-hook gives 3.
        if (!incoming) {
            return 1;
        }
        return answered ? 2 : 3;
    }

    private static void sendFlash(Context context, String action) {
        Intent intent = new Intent(context, FlashService.class);
        intent.setAction(action);
        context.startService(intent);
    }
}
