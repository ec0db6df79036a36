/*
 * Starts the app-wide SDKs once per process, then sets up background keep-alive and the
 * lock-screen and unlock-screen ad modules. onCreate runs its steps in a fixed order: crash
 * reporting first, then the static instance, then the analytics and ad SDKs that the later ad-unit
 * lookups and event reports rely on. Keep-alive uses a persisted periodic job on Lollipop and
 * later, an alarm below Oreo, and an unlock receiver registered at runtime on Oreo and later.
 * Remote configuration values decide whether the locker is turned on and which flash codes the ad
 * modules get.
 */
package com.calvofen.screen;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.calvofen.screen.ads.AdManager;
import com.calvofen.screen.core.AppHelper;
import com.calvofen.screen.core.ColorLog;
import com.calvofen.screen.recevier.AlarmReceiver;
import com.calvofen.screen.recevier.OnRecevier;
import com.calvofen.screen.service.JobLiveService;
import com.calvofen.screen.startup.RemoteConfig;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.koala.buiscreen.module.ScreenModule;
import com.koala.buiscreen.module.ScreenModuleConfig;
import com.koala.sdk.track.AlbumKit;
import com.koala.sdk.track.TrackEvent;
import com.kochava.base.Tracker;
import com.xinmei.base.util.PrefUtils;
import com.xinmei.space.ad.AdSdk;
import com.xyz.smartlocker.api.LockerConfig;
import com.xyz.smartlocker.api.SmartLockerHelper;

import io.fabric.sdk.android.Fabric;

public class CallApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until onCreate has run.
     */
    private static CallApplication instance;
    /**
     * A single static receiver, so every registration in registerUserPresent passes this same
     * object.
     */
    private static final OnRecevier screenReceiver = new OnRecevier();

    /**
     * Wall-clock time taken at the end of onCreate, written once per process start.
     */
    private static long startTime ;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Must be set before registerUserPresent runs, because that method reaches the context
        // through getInstance and would throw on null.
        instance = this;
        //init alumkit
        AlbumKit.init(this);
        AdSdk.init(this);
        FirebaseApp.initializeApp(this);
        initTracker();
        scheduleJobService();
        startAlarmReceiver();
        initLockerAds();
        initUnlockAd();
        com.hawkeye.tracker.TrackerClient.init(this);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setUserProperty("channel", AppHelper.getChannel());
        registerUserPresent();
        RemoteConfig.scheduleRemoteFetch();
        startTime = System.currentTimeMillis();
    }

    private void initTracker(){
        Tracker.configure(new Tracker.Configuration(getApplicationContext())
                .setAppGuid("YOUR_KOCHAVA_APP_GUID")
                .setLogLevel(3)
                .setAttributionUpdateListener(attribution -> {
                    // report the first open once, after attribution arrives
                    if (!PrefUtils.getBoolean(CallApplication.this,false,"first_open_key")){
                        // The flag is saved in preferences, so the once-only report also holds
                        // across restarts; it is written only after the event is logged, so a
                        // throw while building the event leaves the flag unset.
                        TrackEvent.Builder eventBuilder = new TrackEvent.Builder().setName("product_adopen").setParams(AdManager.getInstance().buildReportParams());
                        AlbumKit.logEvent(eventBuilder.build());
                        PrefUtils.putBoolean(CallApplication.this,true,"first_open_key");
                    }
                })
        );
    }

    public void scheduleJobService(){

        try {
            // All the work below needs the JobScheduler API, which arrived in Lollipop; on Oreo
            // and later the service is also started in the foreground right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Intent intent = new Intent(this,JobLiveService.class);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startService(intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                }
                // Job id 2; scheduling again with the same id replaces the earlier job rather than
                // adding a second one.
                JobInfo.Builder builder = new JobInfo.Builder(2, new ComponentName(this, JobLiveService.class));
                // 1000 * 60 * 6 is 360000 ms, or six minutes; on Nougat and later it is replaced
                // by the platform's minimum period and flex.
                builder.setPeriodic(1000 * 60 * 6);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
                }
                // A persisted job survives reboots; the platform requires the boot-completed
                // permission for this, and a failure here lands in the catch below.
                builder.setPersisted(true);
                JobScheduler jobScheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    int result = jobScheduler.schedule(builder.build());
                    if (result == JobScheduler.RESULT_SUCCESS) {
                        ColorLog.error("result success");
                    } else {
                        ColorLog.error("result error");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startAlarmReceiver(){
        // Alarms are used only below Oreo; on Oreo and later registerUserPresent adds a runtime
        // receiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            AlarmReceiver.scheduleAlarm(this);
        }
    }

    public void initLockerAds(){
        LockerConfig.Builder builder = new LockerConfig.Builder();
        builder.setBannerId(AdManager.getInstance().getAdUnitId("ADMOB_SMART_LOCKER_BANNER_OID"));
        builder.setNativeId(AdManager.getInstance().getAdUnitId("ADMOB_SMART_LOCKER_NATIVE_OID"));
        builder.setTestDevice("YOUR_TEST_DEVICE_ID");
        builder.setVersionListed(RemoteConfig.isVersionListed());
        builder.setDebug(false);
        LockerConfig config = builder.build();
        SmartLockerHelper.init(getApplicationContext(),config);
        // A code of -1 turns the locker off, and 1 turns it on and refreshes the version-listed
        // flag; any other value leaves its enabled state unchanged.
        if (RemoteConfig.getFlashCode() == -1){
            SmartLockerHelper.disable(this);
        }else if (RemoteConfig.getFlashCode() == 1){
            SmartLockerHelper.enable(this);
            SmartLockerHelper.setVersionListed(RemoteConfig.isVersionListed());
        }
    }

    public void initUnlockAd(){
        // The background flash code and the interstitial unit id are read once, when this method
        // runs.
        ScreenModule.init(this,new ScreenModuleConfig.Builder()
                .setFlashCode(RemoteConfig.getBgFlashCode())
                .setInterstitialId(AdManager.getInstance().getAdUnitId("ADMOB_SCREEN_UNLOCK_INTER_OID"))
                .build());
    }

    public static CallApplication getInstance(){
        return instance;
    }

    /**
     * On Oreo and later, ACTION_USER_PRESENT is no longer delivered to receivers declared in the
     * manifest, so it is registered here against the application context and lasts as long as the
     * process.
     */
    private static void registerUserPresent(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            getInstance().registerReceiver(screenReceiver,filter);
        }
    }
}
