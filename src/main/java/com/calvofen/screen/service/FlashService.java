/*
 * Toggles the first camera's torch every 300 ms on the main looper while the flash is on. Each
 * start command first cancels the pending toggle. An on-action restarts it, and any other action
 * or a null intent stops the service. onDestroy then cancels the toggle and turns the torch off.
 */
package com.calvofen.screen.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.calvofen.screen.core.ColorLog;
import com.calvofen.screen.core.PrefKeys;

/**
 * Blinks the camera torch from ACTION_ON_FLASH until ACTION_OFF_FLASH, which turns it off and
 * stops the service.
 */
public class FlashService extends Service {

    private static final long BLINK_MILLIS = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The state this service last set successfully, which blink flips; it is not read back from
     * the camera.
     */
    private boolean torchOn;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            setTorch(!torchOn);
            // Reposts itself, so blinking goes on until removeCallbacks cancels it.
            handler.postDelayed(this, BLINK_MILLIS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling first keeps a second on-command from running two blink chains at once, which
        // would toggle twice per period.
        handler.removeCallbacks(blink);
        if (intent != null && PrefKeys.actionOnFlash.equals(intent.getAction())) {
            handler.post(blink);
        } else {
            stopSelf();
        }
        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(blink);
        setTorch(false);
        super.onDestroy();
    }

    private void setTorch(boolean on) {
        // CameraManager.setTorchMode exists from M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            String[] cameraIds = cameraManager.getCameraIdList();
            if (cameraIds.length > 0) {
                // Only the first camera id is tried; if that camera has no flash the call throws
                // and the error is logged.
                cameraManager.setTorchMode(cameraIds[0], on);
                // Updated only after a successful call, so a failed toggle is retried in the same
                // direction next time.
                torchOn = on;
            }
        } catch (Exception e) {
            ColorLog.error("torch", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
