/*
 * Covers startup: keep-alive scheduling and service, the delayed remote-config fetch that picks an
 * entry by campaign, the splash open ad that Main shows, the back-press exit flow, the reward ad
 * screen and the native ad inflater. reset() sets RemoteConfig's static fields to fixed defaults
 * by reflection, empties the static console map, activates an empty "default" entry, clears the
 * attribution, disables the locker, reinitialises ScreenModule and nulls the AdManager instance,
 * so each test starts from the same static state. The earned and counted fields tally reward
 * listener callbacks from startRewardAd().
 */
package com.calvofen.screen;

import android.app.*;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.*;

import com.calvofen.screen.ad.AdmobNativeRewardAdActivity;
import com.calvofen.screen.ads.*;
import com.calvofen.screen.recevier.AlarmReceiver;
import com.calvofen.screen.service.JobLiveService;
import com.calvofen.screen.startup.RemoteConfig;
import com.calvofen.screen.theme.flash.call.R;
import com.google.android.gms.ads.formats.*;
import com.google.firebase.e.a_2;
import com.koala.buiscreen.module.ScreenModule;
import com.kochava.base.Tracker;
import com.xinmei.space.ad.d;
import com.xyz.smartlocker.api.SmartLockerHelper;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTestBase {
    /**
     * Ad keys for the open ad loaded during splash and the exit ad loaded for back presses.
     */
    private static final String OPEN = "ADMOB_OPEN_NATIVE_INTER_OID", EXIT = "ADMOB_EXIST_INTER_OID";
    private Application app;
    /**
     * Number of onRewardEarned and onCountdownComplete calls from the listener that startRewardAd
     * registers.
     */
    private int earned, counted;

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Pairs of RemoteConfig field name and default value, applied two at a time by the loop; a
        // null versionList clears the list.
        Object[] defaults = {"flashCode", -1, "bgFlashCode", -1, "cfaRatio", 0.7, "versionList", null};
        for (int i = 0; i < defaults.length; i += 2) {
            field(RemoteConfig.class, (String) defaults[i]).set(null, defaults[i + 1]);
        }
        ((Map<?, ?>) field(a_2.class, "console").get(null)).clear();
        // Activates an empty "default" entry so no config from an earlier test stays active.
        activate("default", "");
        Tracker.setAttribution("");
        SmartLockerHelper.disable(app);
        SmartLockerHelper.setVersionListed(false);
        ScreenModule.init(app, null);
        field(AdManager.class, "instance").set(null, null);
        d.lastShown = null;
    }

    /** onCreate schedules job 2, starts the foreground keep-alive service, listens for user present. */
    @Test
    public void applicationStartsKeepAlive() {
        // The application's onCreate has already run when a test begins, so job 2 must be pending
        // and the service start recorded.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(2));
        // peek leaves the intent queued, so startedService() can still read it and the same intent
        // builds the service.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(JobLiveService.class.getName(), startedService());
        assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).size());
        // Running onStartCommand must place the service in the foreground with a notification.
        JobLiveService service = Robolectric.buildService(JobLiveService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    /** 5 s after start the campaign's entry sets the locker and re-inits the unlock ad. */
    @Test
    public void scheduledFetchAppliesCampaignConfig() {
        // Attribution names campaign x, whose entry sets slcf 1, bgcf 3 and a version list; the
        // default entry differs, so the results show which entry was used.
        Tracker.setAttribution("{\"campaign\":\"x\"}");
        a_2.setConsoleValue("x", "{\"slcf\":1,\"bgcf\":3,\"eslav\":[\"1.2\",\"1.3.3\"]}");
        a_2.setConsoleValue("default", "{\"slcf\":-1,\"bgcf\":9}");
        // At 4 s nothing is applied; by 5.1 s the scheduled fetch has run.
        idle(4000);
        assertNull(ScreenModule.getConfig());
        idle(1100);
        assertTrue(SmartLockerHelper.isEnabled());
        assertTrue(SmartLockerHelper.isVersionListed());
        // Flash code 3 comes from x's bgcf, not the default's 9.
        assertEquals(3, ScreenModule.getConfig().getFlashCode());

        // A later x entry with slcf -1 must turn the locker off after another scheduled fetch.
        a_2.setConsoleValue("x", "{\"slcf\":-1}");
        RemoteConfig.scheduleRemoteFetch();
        idle(5100);
        assertFalse(SmartLockerHelper.isEnabled());
    }

    /** Entry by campaign, else "default"; a missing or non-JSON entry keeps the values. */
    @Test
    public void remoteConfigParsingRules() {
        activate("default", "{\"slcf\":1,\"bgcf\":2,\"cfa\":0.5,\"eslav\":[\"1.3.2\"]}");
        // Non-JSON attribution falls back to the default entry, giving flash code 1 and ratio 0.5,
        // while a list of only 1.3.2 leaves isVersionListed false.
        Tracker.setAttribution("not json");
        RemoteConfig.loadConfig();
        assertEquals(1, RemoteConfig.getFlashCode());
        assertEquals(0.5, RemoteConfig.getCfaRatio(), 0);
        assertFalse(RemoteConfig.isVersionListed());

        // An empty campaign also uses default; the new entry sets slcf 0 and omits bgcf, which
        // keeps the earlier 2, and its list makes isVersionListed true.
        Tracker.setAttribution("{\"campaign\":\"\"}");
        activate("default", "{\"slcf\":0,\"eslav\":[\"1.0\",\"1.3.3\"]}");
        RemoteConfig.loadConfig();
        assertEquals(0, RemoteConfig.getFlashCode());
        assertEquals(2, RemoteConfig.getBgFlashCode());
        assertTrue(RemoteConfig.isVersionListed());

        // Campaign y has an unparsable entry and z has none; both loads must leave flash code 0
        // and the listed flag as they were.
        Tracker.setAttribution("{\"campaign\":\"y\"}");
        activate("y", "{broken");
        RemoteConfig.loadConfig();
        Tracker.setAttribution("{\"campaign\":\"z\"}");
        RemoteConfig.loadConfig();
        assertEquals(0, RemoteConfig.getFlashCode());
        assertTrue(RemoteConfig.isVersionListed());
    }

    /** First launch goes straight on; later ones go on once the open ad loads, which Main shows. */
    @Test
    public void splashLoadsOpenAdThatMainShows() {
        // The first splash start moves on to Main at once and leaves no open ad loaded.
        assertNotNull(shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivityForResult());
        assertFalse(AdManager.getInstance().hasLoadedAd(OPEN));

        // A later start, only created, starts nothing until idling lets the open ad load, then
        // starts Main.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        idle(0);
        Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // No second Main start is queued 11 s later, so the splash moves on once.
        idle(11000);
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        TextView name = splash.findViewById(R.id.app_name_tv);
        assertTrue(shadowOf(name.getTypeface()).getFontDescription().getFamilyName().endsWith("SnellRoundhand.ttc"));

        // Main shows the loaded open ad on start, after which AdManager no longer holds it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(d.lastShown instanceof NativeContentAd);
        assertFalse(AdManager.getInstance().hasLoadedAd(OPEN));
        // Splash stays open until Main's result is delivered to it, then finishes.
        assertFalse(splash.isFinishing());
        shadowOf(splash).receiveResult(next, shadowOf(main).getResultCode(), null);
        assertTrue(splash.isFinishing());
    }

    /** Back twice shows the exit ad; when it closes the fan turns 1.5 s, then finish. */
    @Test
    public void backTwiceShowsExitAdThenFanAndFinishes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showExitAd is private, so it is called by reflection with false to load the exit ad
        // before back is pressed.
        var load = MainActivity.class.getDeclaredMethod("showExitAd", boolean.class);
        load.setAccessible(true);
        load.invoke(main, false);
        idle(0);
        assertTrue(AdManager.getInstance().hasLoadedAd(EXIT));
        // The first back only toasts the exit text; the second, inside the press window, shows the
        // exit ad.
        back(main);
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        back(main);
        assertTrue(d.lastShown instanceof com.xinmei.space.ad.a.a_2);
        View fan = main.findViewById(R.id.exist_container_id);
        // The fan stays hidden until the looper runs the ad-closed work; the paused Choreographer
        // then ties its animation to the idle clock.
        assertEquals(View.GONE, fan.getVisibility());
        ShadowChoreographer.setPaused(true);
        idle(0);
        assertEquals(View.VISIBLE, fan.getVisibility());
        assertFalse(main.isFinishing());
        // Steps 100 ms at a time until Main finishes; the fan's rotation is then 5400 degrees, 15
        // full turns of 360.
        waitFor(() -> {
            idle(100);
            return main.isFinishing();
        });
        assertEquals(5400, main.findViewById(R.id.topFanIV).getRotation(), 0);
    }

    /** After 2 s a press only toasts again; within 2 s with no exit ad it finishes. */
    @Test
    public void backPressWindow() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removes the loaded exit ad, so a back inside the window finishes Main directly.
        AdManager.getInstance().takeLoadedAd(EXIT);
        back(main);
        // The test sleeps in real time here instead of idling the looper; the press after 2.1 s
        // only toasts again, making two toasts.
        Thread.sleep(2100);
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // This third press lands within 2 s of the second and, with no exit ad waiting, finishes
        // Main.
        back(main);
        assertTrue(main.isFinishing());
    }

    /** The reward ad counts down 5 s; closing then earns the reward once. */
    @Test
    public void rewardAdRewardsOnceAfterCountdown() {
        AdmobNativeRewardAdActivity ad = startRewardAd();
        // The ad's headline must be bound into the screen's title view.
        assertEquals("Head", title(ad.getWindow().getDecorView()));
        View close = ad.findViewById(R.id.close_interstitial_btn);
        // Close stays invisible during the countdown; once it shows, onCountdownComplete has fired
        // once and no reward has been counted.
        assertEquals(View.INVISIBLE, close.getVisibility());
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        assertEquals(1, counted);
        assertEquals(0, earned);
        // After close and finish the reward must be counted exactly once.
        close.performClick();
        ad.finish();
        assertEquals(1, earned);
        assertTrue(ad.isFinishing());
    }

    /** An early close earns nothing; the finish broadcast closes the screen. */
    @Test
    public void earlyCloseEarnsNothingAndBroadcastCloses() {
        AdmobNativeRewardAdActivity ad = startRewardAd();
        TextView countdown = ad.findViewById(R.id.display_time_text_view);
        // Waits until the countdown text starts with 5, then tapping it closes the screen early.
        waitFor(() -> countdown.getText().toString().startsWith("5"));
        countdown.performClick();
        assertTrue(ad.isFinishing());

        AdmobNativeRewardAdActivity other = startRewardAd();
        // The static finish broadcast, delivered once the looper idles, must close another open
        // reward screen, and neither early close earns a reward.
        AdmobNativeRewardAdActivity.sendFinishBroadcast(app);
        idle(0);
        assertTrue(other.isFinishing());
        assertEquals(0, earned);
    }

    /** Each ad format binds into its layout; no logo hides the logo. */
    @Test
    public void inflaterBindsEachFormat() {
        FrameLayout box = new FrameLayout(app);
        NativeAd.Image image = new NativeAd.Image(new ColorDrawable(0xFF00FF00));
        // Each inflater appends one view to box, so child indexes 0, 1 and 2 follow the order of
        // construction.
        new NativeAdInflater(app, new com.facebook.ads.o("Fb", "B", "Go"), box);
        new NativeAdInflater(app, new NativeAppInstallAd("App", "B", "Go", image), box);
        new NativeAdInflater(app, new NativeContentAd("Con", "B", "Open", Collections.emptyList(), null), box);
        assertEquals("Fb", title(box.getChildAt(0)));
        assertEquals("App", title(box.getChildAt(1)));
        assertEquals("Con", title(box.getChildAt(2)));
        // The content ad is built with no logo image, so its icon view must be gone.
        assertEquals(View.GONE, box.getChildAt(2).findViewById(R.id.native_ad_icon_image).getVisibility());
    }

    /** The alarm and user present start the keep-alive service. */
    @Test
    public void alarmAndUserPresentStartKeepAlive() {
        shadowOf(app).clearStartedServices();
        AlarmReceiver.scheduleAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm repeats every 360000 ms, six minutes.
        assertEquals(360000, alarm.interval);
        // Delivers the alarm's saved intent straight to a new receiver, which must start the
        // keep-alive service.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(JobLiveService.class.getName(), startedService());
        // The user-present broadcast reaches the registered receivers only once the looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(0);
        assertEquals(JobLiveService.class.getName(), startedService());
    }

    /**
     * Starts the reward ad from a plain host activity, then builds the ad activity from the intent
     * the host started; the listener adds to earned and counted.
     */
    private AdmobNativeRewardAdActivity startRewardAd() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdmobNativeRewardAdActivity.start(host, new UnifiedNativeAd("Head", "Body", "Go", null), new AdmobNativeRewardAdActivity.RewardAdListener() {
            public void onRewardEarned() { earned++; }
            public void onCountdownComplete() { counted++; }
        });
        return Robolectric.buildActivity(AdmobNativeRewardAdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private String startedService() {
        // Pops the next started service and returns its class name; throws when no service start
        // is left.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    private static String title(View adView) {
        return ((TextView) adView.findViewById(R.id.native_ad_title)).getText().toString();
    }

    private static void back(Activity activity) {
        // Sends a back key-down straight to onKeyDown rather than through key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Stores json under key, then makes the two a_2.a() calls the tests run after each stored
     * value.
     */
    private static void activate(String key, String json) {
        a_2.setConsoleValue(key, json);
        a_2.a().a(0L);
        a_2.a().b();
    }

    /**
     * Returns the declared field made accessible; the callers read and set static fields with a
     * null target.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
