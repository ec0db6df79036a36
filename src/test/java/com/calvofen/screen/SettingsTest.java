/*
 * Exercises the More tab, the rating screen and the permission guide screens under Robolectric.
 * Each test drives views by click and reads back, in order, the activity intents the application
 * records as started. Within a test, intents left unread are returned by later next() calls, which
 * is why one test drains the queue before checking row clicks. Some tests overwrite
 * Build.VERSION.SDK_INT by reflection to reach API-level branches, so reset() records the real
 * value and restore() puts it back after each test. reset() also nulls the AdManager instance
 * field before each test.
 */
package com.calvofen.screen;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.screen.ads.AdManager;
import com.calvofen.screen.core.PermissionUtils;
import com.calvofen.screen.theme.flash.call.R;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.Manifest.permission.*;
import static com.calvofen.screen.PermissionGuideActivity.PermissionType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** More tab, rating and permission guides. */
public class SettingsTest extends AppTestBase {
    /**
     * The nine permissions in the order the guide is expected to request them; answer() sends a
     * result array of the same length, nine zeros, each equal to PERMISSION_GRANTED.
     */
    private static final String[] ALL = {READ_PHONE_STATE, READ_CONTACTS, WRITE_EXTERNAL_STORAGE, GET_ACCOUNTS,
            READ_CALL_LOG, ANSWER_PHONE_CALLS, CALL_PHONE, CAMERA, SEND_SMS};
    /**
     * Star view ids in display order; stars() and stop() walk all five.
     */
    private static final int[] STARS = {R.id.first_star, R.id.second_star, R.id.thired_star, R.id.four_star, R.id.five_star};
    private Application app;
    /**
     * SDK level seen at test start, needed because setSdk changes a static field that outlives a
     * single test.
     */
    private int sdk;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        sdk = Build.VERSION.SDK_INT;
        // Nulls the static AdManager instance field so no manager object from an earlier test is
        // reused.
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
    }

    @After
    public void restore() {
        setSdk(sdk);
    }

    /** Switches persist; rows open their screens; the ad shows. */
    @Test
    public void moreTabKeepsSwitchesAndOpensItsScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until a native ad view has been added to adContainer, since the title below is
        // read from inside that view.
        waitFor(() -> main.findViewById(R.id.adContainer) != null
                && ((ViewGroup) main.findViewById(R.id.adContainer)).getChildCount() > 0);
        assertEquals("Sponsored", ((TextView) main.findViewById(R.id.adContainer).findViewById(R.id.native_ad_title)).getText().toString());
        // Starting states are color flash on, call flash off and missed call on; clicking the
        // color phone row, not the switch itself, must toggle the first switch.
        assertSwitches(main, true, false, true);
        main.findViewById(R.id.color_phone_container).performClick();
        main.findViewById(R.id.call_flash_switch).performClick();
        main.findViewById(R.id.missed_call_switch).performClick();
        assertSwitches(main, false, true, false);
        // A second MainActivity must show the toggled states, which shows they are stored and not
        // only held in the first activity's views.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.color_flash_switch) != null);
        assertSwitches(again, false, true, false);
        while (next() != null) ;
        again.findViewById(R.id.feed_back_container).performClick();
        assertFeedback(next());
        again.findViewById(R.id.rate_us_container).performClick();
        assertEquals(RatingStarActivity.class.getName(), next().getComponent().getClassName());
        again.findViewById(R.id.permission_guide).performClick();
        // The guide row passes the setting-guide type as the ordinal in the PERMISSION_TYPE extra.
        assertEquals(PERMISSION_TYPE_SETTING_GUIDE.ordinal(), next().getIntExtra("PERMISSION_TYPE", -1));
    }

    /** Stars replay every 5 s until closed; each button leaves. */
    @Test
    public void ratingStarsReplayUntilClosedAndButtonsLeave() {
        // With the Choreographer paused, Lottie frames follow the looper clock that idle()
        // advances.
        ShadowChoreographer.setPaused(true);
        ActivityController<RatingStarActivity> c = Robolectric.buildActivity(RatingStarActivity.class).setup();
        RatingStarActivity a = c.get();
        // All five stars must be playing within one 16 ms frame of setup.
        waitFor(() -> stars(a, true, 16));
        // After the first cancel the stars must be playing again within 100 ms; after the second
        // they must stay still for 4890 ms and be playing by 110 ms later, i.e. at 5000 ms.
        stop(a);
        waitFor(() -> stars(a, true, 100));
        stop(a);
        assertTrue(stars(a, false, 4890));
        assertTrue(stars(a, true, 110));
        a.findViewById(R.id.close_btn).performClick();
        assertTrue(a.isFinishing());
        // Once the activity is paused, stopped and destroyed and the stars cancelled, 12 s of idle
        // time must bring no replay, so the repeat ends with the screen.
        c.pause().stop().destroy();
        stop(a);
        assertTrue(stars(a, false, 12000));
        String market = "market://details?id=" + app.getPackageName();
        // With nothing resolving the store intent, the rate button must fall back to the web
        // address made by swapping the scheme prefix of the store link.
        assertEquals(market.replace("market://", "https://play.google.com/store/apps/"), clickRating(R.id.rating_action_btn).getDataString());
        // Registers a fake activity that resolves the store intent, after which the rate button
        // must send the store link itself.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "s";
        store.activityInfo.name = "s.A";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
        assertEquals(market, clickRating(R.id.rating_action_btn).getDataString());
        // The feedback button must start the same mail intent as the More tab's feedback row.
        assertFeedback(clickRating(R.id.feedback_action_btn));
    }

    /** Each guide type asks, guides or closes as answers say. */
    @Test
    public void permissionGuideTypesAskGuideAndClose() {
        PermissionGuideActivity e = guide(PERMISSION_TYPE_EXTERNAL_GUIDE).get();
        // The external guide's set button opens the overlay permission screen for this package and
        // finishes the guide.
        e.findViewById(R.id.set_permission_id).performClick();
        Intent o = next();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, o.getAction());
        assertEquals("package:" + app.getPackageName(), o.getDataString());
        assertTrue(e.isFinishing());
        // After recreate the guide holds exactly one fragment, so recreation does not add it
        // twice.
        assertEquals(1, guide(PERMISSION_TYPE_EXTERNAL_GUIDE).recreate().get().getSupportFragmentManager().getFragments().size());
        // The system-request type asks for all nine permissions with code 1111 as it starts, and
        // finishes once they are answered.
        PermissionGuideActivity d = guide(PERMISON_TYPE_SYSTEM_REQUEST).get();
        assertArrayEquals(ALL, asked(d));
        answer(d);
        assertTrue(d.isFinishing());
        ActivityController<PermissionGuideActivity> c = guide(PERMISSION_TYPE_SYS_TIP);
        PermissionGuideActivity a = c.get();
        // The tip type asks nothing until OK is tapped; the tap makes the request and removes the
        // tip view.
        a.findViewById(R.id.ok_tv).performClick();
        idle(0);
        assertArrayEquals(ALL, asked(a));
        assertNull(a.findViewById(R.id.ok_tv));
        answer(a);
        idle(0);
        TextView screen = a.findViewById(R.id.set_screen_btn);
        // With overlay not yet granted, the screen button stays pending while the call button is
        // already done.
        assertButton(screen, false);
        assertButton(a.findViewById(R.id.set_call_btn), true);
        ShadowSettings.setCanDrawOverlays(true);
        // Cycling pause and resume makes the guide recheck overlay, so the screen button turns
        // done.
        c.pause().resume();
        assertButton(screen, true);
        // A result with empty arrays for the same code must not finish the guide; only the full
        // nine-grant answer does.
        a.onRequestPermissionsResult(1111, new String[0], new int[0]);
        assertFalse(a.isFinishing());
        answer(a);
        assertTrue(a.isFinishing());
    }

    /** First start shows the tip, later ones ask directly. */
    @Test
    public void mainShowsTipFirstThenAsksDirectly() {
        // The first MainActivity start asks for the tip guide, the second for the direct request;
        // once all nine are granted no guide starts and startMainGuideType returns -1.
        assertEquals(PERMISSION_TYPE_SYS_TIP.ordinal(), startMainGuideType());
        assertEquals(PERMISON_TYPE_SYSTEM_REQUEST.ordinal(), startMainGuideType());
        shadowOf(app).grantPermissions(ALL);
        assertEquals(-1, startMainGuideType());
    }

    /** Below O: notification settings, then the Lottie guide. */
    @Test
    public void notificationGuideBelowOLaunchesAnimatedGuide() {
        ActivityController<PermissionGuideActivity> c = guide(PERMISSION_TYPE_SETTING_GUIDE);
        TextView call = c.get().findViewById(R.id.set_call_btn);
        // At the test's own SDK level tapping the call button starts nothing, even after 1 s.
        call.performClick();
        idle(1000);
        assertNull(next());
        // At API 25 with overlay granted, resume marks the screen button done while the call
        // button is still pending.
        setSdk(25);
        ShadowSettings.setCanDrawOverlays(true);
        c.pause().resume();
        assertButton(c.get().findViewById(R.id.set_screen_btn), true);
        assertButton(call, false);
        call.performClick();
        // The tap opens notification listener settings at once; the guide intent follows only
        // after a 1 s delay, hence the null check before idling.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next().getAction());
        assertNull(next());
        idle(1000);
        Intent g = next();
        // SDK is restored before the guide activity is built so it runs at the test's normal
        // level.
        setSdk(sdk);
        assertEquals("GUIDE_NOTI", g.getAction());
        ShadowChoreographer.setPaused(true);
        PermissionSettingGuideActivity s = Robolectric.buildActivity(PermissionSettingGuideActivity.class, g).setup().get();
        LottieAnimationView anim = s.findViewById(R.id.usageIV);
        TextView text = s.findViewById(R.id.guideTV);
        // Advances 16 ms per check until the Lottie composition is loaded and playing.
        waitFor(() -> { idle(16); return anim.getComposition() != null && anim.isAnimating(); });
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(s.getString(R.string.turb_answer_call), text.getText().toString());
        ((ViewGroup) text.getParent()).getChildAt(2).performClick();
        assertTrue(s.isFinishing());
    }

    /** Denied list keeps order; asked list follows API level. */
    @Test
    public void deniedListFollowsGrantsAndApiLevel() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(READ_CONTACTS, CAMERA);
        // Denied permissions keep input order and drop granted ones: from SEND_SMS, CAMERA,
        // READ_PHONE_STATE, READ_CONTACTS with contacts and camera granted, the result is SEND_SMS
        // then READ_PHONE_STATE.
        assertArrayEquals(new String[]{SEND_SMS, READ_PHONE_STATE},
                PermissionUtils.getDeniedPermissions(a, new String[]{SEND_SMS, CAMERA, READ_PHONE_STATE, READ_CONTACTS}));
        setSdk(25);
        // At API 25 with contacts and camera granted, the request must hold six permissions.
        PermissionUtils.requestMissingPermissions(a);
        assertEquals(6, asked(a).length);
        setSdk(22);
        // Runtime permissions began at API 23, so at 22 nothing is reported missing.
        assertFalse(PermissionUtils.hasMissingPermissions(a));
    }

    /** Overlay from O, both on M-N, notifications below M. */
    @Test
    public void permissionGuideNeedSplitsByApiLevel() {
        // Each row is {sdk, overlay granted, listener enabled, expected guide}; at 35 only a
        // missing overlay needs the guide, at 25 either one missing does, and at 22 only a missing
        // listener does.
        int[][] cases = {{35, 0, 1, 1}, {35, 1, 0, 0}, {25, 1, 0, 1}, {25, 0, 1, 1}, {25, 1, 1, 0}, {22, 0, 1, 0}, {22, 1, 0, 1}};
        for (int[] k : cases) {
            setSdk(k[0]);
            ShadowSettings.setCanDrawOverlays(k[1] == 1);
            // Writes this package's component into the enabled listener setting, or null to clear
            // it.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    k[2] == 1 ? app.getPackageName() + "/.L" : null);
            assertEquals(k[3] == 1, PermissionUtils.needsPermissionGuide(app));
        }
    }

    /**
     * Builds and sets up a guide whose PERMISSION_TYPE extra is the enum ordinal, the same
     * encoding the other tests read from started intents.
     */
    private ActivityController<PermissionGuideActivity> guide(Enum<?> type) {
        return Robolectric.buildActivity(PermissionGuideActivity.class,
                new Intent(app, PermissionGuideActivity.class).putExtra("PERMISSION_TYPE", type.ordinal())).setup();
    }

    /**
     * Returns the permissions of the last request, failing unless it used code 1111.
     */
    private static String[] asked(Activity a) {
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(1111, r.requestCode);
        return r.requestedPermissions;
    }

    private static void answer(PermissionGuideActivity a) {
        // Answers code 1111 for all nine permissions with a zero-filled result array, so each one
        // counts as granted.
        a.onRequestPermissionsResult(1111, ALL, new int[9]);
    }

    /**
     * Starts MainActivity, drains every started intent and returns the largest PERMISSION_TYPE
     * found, or -1 when none carries the extra.
     */
    private int startMainGuideType() {
        Robolectric.buildActivity(MainActivity.class).setup();
        int type = -1;
        for (Intent i; (i = next()) != null; ) type = Math.max(type, i.getIntExtra("PERMISSION_TYPE", -1));
        return type;
    }

    /**
     * Opens a fresh rating screen, clicks the given button, checks the screen finishes and returns
     * the intent it started.
     */
    private Intent clickRating(int id) {
        RatingStarActivity a = Robolectric.buildActivity(RatingStarActivity.class).setup().get();
        a.findViewById(id).performClick();
        assertTrue(a.isFinishing());
        return next();
    }

    /**
     * Advances the looper by ms, then returns true only if every star has a loaded composition and
     * matches the playing flag; a missing composition fails in either case.
     */
    private boolean stars(Activity a, boolean playing, long ms) {
        idle(ms);
        boolean all = true;
        for (int id : STARS) {
            LottieAnimationView v = a.findViewById(id);
            all &= v.getComposition() != null && v.isAnimating() == playing;
        }
        return all;
    }

    private void stop(Activity a) {
        for (int id : STARS) ((LottieAnimationView) a.findViewById(id)).cancelAnimation();
    }

    /**
     * Compares color flash, call flash and missed call, in that order, with the first three flags
     * given.
     */
    private void assertSwitches(Activity a, boolean... on) {
        int[] ids = {R.id.color_flash_switch, R.id.call_flash_switch, R.id.missed_call_switch};
        for (int k = 0; k < 3; k++) assertEquals(on[k], ((Switch) a.findViewById(ids[k])).isChecked());
    }

    private void assertFeedback(Intent i) {
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("mailto:", i.getDataString());
        assertArrayEquals(app.getResources().getStringArray(R.array.feedback_email), i.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.feed_back), i.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * A done button is selected with empty text; a pending one is unselected and shows the guide
     * title.
     */
    private void assertButton(TextView b, boolean done) {
        assertEquals(done, b.isSelected());
        assertEquals(done ? "" : app.getString(R.string.permission_guide_btn_title), b.getText().toString());
    }

    /**
     * Pops the oldest unread started activity intent, or null when none remain.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Overwrites the static SDK_INT so code reading Build.VERSION.SDK_INT sees level n until it is
     * set back.
     */
    private static void setSdk(int n) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", n);
    }
}
