/*
 * Schedules a repeating wakeup alarm that broadcasts to this receiver, which starts JobLiveService
 * each time the alarm fires.
 */
package com.calvofen.screen.recevier;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.calvofen.screen.service.JobLiveService;

/**
 * Below O, a repeating alarm that starts the keep-alive service.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Six minutes: 1000 × 60 × 6 = 360,000 ms, used both as the first delay and as the repeat
     * interval.
     */
    private static final long INTERVAL_MILLIS = 1000 * 60 * 6;

    public static void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // calling scheduleAlarm again replaces the alarm rather than adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL_MILLIS, INTERVAL_MILLIS, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, JobLiveService.class));
    }
}
