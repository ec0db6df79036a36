/*
 * On each unlock broadcast, starts JobLiveService through ContextCompat, which uses
 * startForegroundService from O and startService below it.
 */
package com.calvofen.screen.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.calvofen.screen.service.JobLiveService;

/**
 * Restarts the keep-alive service each time the user unlocks the device.
 */
public class OnRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            ContextCompat.startForegroundService(context, new Intent(context, JobLiveService.class));
        }
    }
}
