/*
 * Drives the call features by broadcasting phone-state intents and inspecting the results: overlay
 * views in the shadow window manager, torch mode on a shadow camera, and started services and
 * activities. The Telecom shadow counts accept and end calls. Contacts answers lookups with a row
 * only for NUM, so NUM resolves to a named contact with a photo while other numbers stay unknown.
 * setUp clears static state of the overlay and receiver by reflection, so one test's call state
 * does not carry into the next. Every call(...) idles the main looper so receivers have run before
 * assertions.
 */
package com.calvofen.screen;

import android.app.Application;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telecom.TelecomManager;
import android.view.*;
import android.widget.*;
import com.calvofen.screen.recevier.CallStateReceiver;
import com.calvofen.screen.service.FlashService;
import com.calvofen.screen.settings.ThemeManager;
import com.calvofen.screen.startup.RemoteConfig;
import com.calvofen.screen.theme.data.ThemeRemoteLoader;
import com.calvofen.screen.theme.flash.call.R;
import com.calvofen.screen.view.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import java.io.File;
import java.time.Duration;
import java.util.List;
import pl.droidsonroids.gif.GifDrawable;
import static android.telephony.TelephonyManager.*;
import static com.calvofen.screen.core.PrefKeys.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CallsTest.Telecom.class)
public class CallsTest extends AppTestBase {
    /**
     * RING, IDLE and OFF are the three TelephonyManager EXTRA_STATE values. OTHER is a number the
     * Contacts provider returns no row for.
     */
    static final String NUM = "5551234", OTHER = "5550000", RING = EXTRA_STATE_RINGING, IDLE = EXTRA_STATE_IDLE, OFF = EXTRA_STATE_OFFHOOK;
    Application app;
    ServiceController<FlashService> fs;
    ShadowCameraManager cam;
    /**
     * Shared singleton used to toggle the switches and to read the chosen theme.
     */
    ThemeManager tm = ThemeManager.getInstance();

    /**
     * Replaces TelecomManager's accept and end calls with counters, so a test can tell which
     * button acted.
     */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        static int accepted, ended;
        @Implementation protected void acceptRingingCall() { accepted++; }
        /**
         * Pre-increment makes the return true while counting each call.
         */
        @Implementation public boolean endCall() { return ++ended > 0; }
    }

    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Matches on the last path segment, which holds the number for a phone lookup URI. The row
         * has two values, a name and a photo file URI, so the query's projection must have two
         * columns.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            if (NUM.equals(u.getLastPathSegment())) c.addRow(new Object[]{"Ann", Uri.fromFile(new File(System.getProperty("stubs.data"), "preview/Aurora.png"))});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        set(CallOverlay.class, "windowManager", null, "overlayView", null);
        set(CallStateReceiver.class, "lastState", IDLE, "number", null, "incoming", false, "answered", false);
        // The counters are static, so they are zeroed for each test.
        Telecom.accepted = Telecom.ended = 0;
        ShadowSettings.setCanDrawOverlays(true);
        // Registered under the contacts authority so the app's contact lookups reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        cam = shadowOf(app.getSystemService(CameraManager.class));
        // Camera 0 gives the torch calls a target; torch() reads its mode.
        cam.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    /** Ringing, blank first then with the number, shows gif, number, contact name and round photo, or the unknown text. */
    @Test
    public void ringingShowsThemedCallScreen() {
        // A ringing broadcast without a number comes first, then one with NUM. Together they must
        // still leave a single overlay, as checked next.
        call(RING);
        call(RING, NUM);
        assertEquals(1, views().size());
        View v = views().get(0);
        // The overlay spans the full display height.
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, v.getLayoutParams().height);
        assertTrue(((ImageView) v.findViewById(R.id.incoming_theme_bg)).getDrawable() instanceof GifDrawable);
        assertEquals(NUM, text(v.findViewById(R.id.user_number)));
        assertEquals("Ann", text(v.findViewById(R.id.user_name)));
        Bitmap icon = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.user_icon)).getDrawable()).getBitmap();
        // The photo is drawn round: the corner pixel is fully transparent while the center at
        // (45,45) is opaque.
        assertEquals(0, icon.getPixel(0, 0));
        assertEquals(255, Color.alpha(icon.getPixel(45, 45)));
        call(IDLE);
        assertTrue(views().isEmpty());
        // After IDLE removed the overlay, a new ring from an unknown number shows the fallback
        // name text.
        call(RING, OTHER);
        assertEquals("Unknown number", text(views().get(0).findViewById(R.id.user_name)));
    }

    /** Accept (with ANSWER_PHONE_CALLS) answers, reject ends; both close the screen. */
    @Test
    public void acceptAndRejectActOnCall() {
        // Pass 0 presses accept without ANSWER_PHONE_CALLS, pass 1 presses accept with it, and
        // pass 2 presses reject. The counters are not reset between passes, so accepted goes 0,1,1
        // and ended goes 0,0,1 (i/2 is 1 only for i=2).
        int[] buttons = {R.id.accept_call, R.id.accept_call, R.id.reject_call};
        for (int i = 0; i < 3; i++) {
            // The permission is granted once and kept, so pass 2 still holds it but presses
            // reject.
            if (i == 1) shadowOf(app).grantPermissions("android.permission.ANSWER_PHONE_CALLS");
            call(RING, NUM);
            views().get(0).findViewById(buttons[i]).performClick();
            assertTrue(views().isEmpty());
            assertEquals(i > 0 ? 1 : 0, Telecom.accepted);
            assertEquals(i / 2, Telecom.ended);
            call(IDLE);
        }
    }

    /** Call flash on in More flashes a second, even when MainActivity is recreated meanwhile (opening with
     *  it on flashes nothing); ringing blinks the torch until answered. */
    @Test
    public void callFlashBlinksTorch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The switch may not exist right after setup; waitFor runs the main looper until it does.
        waitFor(() -> c.get().findViewById(R.id.call_flash_switch) != null);
        c.get().findViewById(R.id.call_flash_switch).performClick();
        // Turning call flash on must start FlashService with actionOnFlash; flash() builds the
        // service and delivers that command.
        flash(actionOnFlash);
        assertTrue(torch());
        c.recreate();
        waitFor(() -> c.get().findViewById(R.id.call_flash_switch) != null);
        // Recreating the activity with the switch already on must start no further FlashService.
        assertNull(next(true, FlashService.class));
        // After one second the app itself must start FlashService with actionOffFlash, which
        // stopFlash picks up and runs.
        idle(1000);
        stopFlash();
        call(RING, NUM);
        flash(actionOnFlash);
        assertTrue(torch());
        // While ringing the torch alternates every 300 ms: off at 300 ms, on again at 600 ms.
        idle(300);
        assertFalse(torch());
        idle(300);
        assertTrue(torch());
        // Going off-hook must make the app send the off command that stopFlash expects.
        call(OFF);
        stopFlash();
    }

    /** A missed call opens the after-call screen; a preview opens its detail. */
    @Test
    public void missedCallOpensAfterCallScreen() throws Exception {
        set(RemoteConfig.class, "cfaRatio", 0.0);
        // Ring with NUM, a blank ring, then IDLE without OFFHOOK is a missed call. The blank
        // broadcast must not erase the number, which the intent action must still carry.
        call(RING, NUM);
        call(RING);
        call(IDLE);
        Intent i = next(false, CallFinishActivity.class);
        assertEquals(NUM, i.getAction());
        // Call flag 3 marks a missed call; callFlagTellsAnsweredFromOutgoing covers 2 and 1.
        assertEquals(3, i.getIntExtra(callFlag, 0));
        CallFinishActivity a = Robolectric.buildActivity(CallFinishActivity.class, i).setup().get();
        assertEquals("Ann", text(a.findViewById(R.id.user_name_id)));
        assertFalse(text(a.findViewById(R.id.user_time_id)).isEmpty());
        // The status icon is compared by the resource id the shadow recorded when the drawable was
        // created.
        assertIcon(a, R.mipmap.call_no_accept);
        RecyclerView rv = a.findViewById(R.id.theme_preview_RV);
        waitFor(() -> rv.getChildCount() > 0);
        // The suggestion list is expected to hold five themes once the server list has loaded.
        assertEquals(5, rv.getAdapter().getItemCount());
        // With cfaRatio 0 the ad container stays hidden; afterCallButtonsAndMenu uses 1 and
        // expects an ad view.
        assertEquals(View.GONE, a.findViewById(R.id.ad_contaner).getVisibility());
        // The list's fling listener is expected to be the snap helper, with snapping enabled.
        assertFalse(((DisableableSnapHelper) rv.getOnFlingListener()).snapDisabled);
        View first = rv.getChildAt(0);
        // Density is truncated to int, so the 92 dp margin is compared in whole pixels, e.g. 92 px
        // at density 1.
        int dp = (int) app.getResources().getDisplayMetrics().density;
        assertEquals(92 * dp, ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).leftMargin);
        first.performClick();
        // Clicking a preview applies that theme: the name shown on the card becomes the current
        // theme id.
        assertEquals(text(first.findViewById(R.id.themeName)), tm.getTheme().getId());
        // The click starts MainActivity, and MainActivity must go on to open ThemeDetailActivity.
        Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        assertNotNull(next(false, ThemeDetailActivity.class));
    }

    /** Call flag 2 for an answered call, then 1 for an outgoing one. */
    @Test
    public void callFlagTellsAnsweredFromOutgoing() {
        call(RING, NUM);
        call(OFF);
        call(IDLE);
        assertEquals(2, next(false, CallFinishActivity.class).getIntExtra(callFlag, 0));
        // An outgoing call is announced by ACTION_NEW_OUTGOING_CALL before OFFHOOK, with no
        // RINGING before it.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, OTHER));
        call(OFF);
        call(IDLE);
        Intent i = next(false, CallFinishActivity.class);
        assertEquals(OTHER, i.getAction());
        assertEquals(1, i.getIntExtra(callFlag, 0));
    }

    /** Each switch, and the overlay permission, gates its reaction. */
    @Test
    public void switchesGateReactions() {
        // With both switches off, ringing shows no overlay and starts no flash, and the end of the
        // call opens no after-call screen.
        tm.setScreenEnabled(app, false);
        tm.setCallRemindEnabled(app, false);
        call(RING, NUM);
        assertTrue(views().isEmpty());
        assertNull(next(true, FlashService.class));
        call(IDLE);
        assertNull(next(false, CallFinishActivity.class));
        tm.setScreenEnabled(app, true);
        // The screen switch is back on but overlay permission is withdrawn, so there must still be
        // no overlay.
        ShadowSettings.setCanDrawOverlays(false);
        call(RING, NUM);
        assertTrue(views().isEmpty());
    }

    /** After-call buttons, menu and the ad shown at ratio 1. */
    @Test
    public void afterCallButtonsAndMenu() throws Exception {
        set(RemoteConfig.class, "cfaRatio", 1.0);
        // Flag 1 means outgoing, so the outgoing icon is expected. The title is the bare number
        // because OTHER has no contact.
        CallFinishActivity a = after(OTHER, 1);
        assertEquals(OTHER, text(a.findViewById(R.id.user_name_id)));
        assertIcon(a, R.mipmap.call_out);
        assertTrue(((ViewGroup) a.findViewById(R.id.ad_contaner)).getChildCount() > 0);
        // Recall dials the same number; click() also checks that the screen finishes.
        assertEquals("tel:" + OTHER, click(a, R.id.recall_tv_id).getDataString());
        a = after(NUM, 2);
        assertIcon(a, R.mipmap.call_in);
        assertEquals("smsto:" + NUM, click(a, R.id.message_tv).getDataString());
        assertEquals(MainActivity.class.getName(), click(after(NUM, 2), R.id.more_theme_tv).getComponent().getClassName());
        // Both menu items finish the screen, but only turn-off disables the call reminder, as
        // isCallRemindEnabled shows.
        for (int id : new int[]{R.id.action_close, R.id.action_turn_off}) {
            a = after(NUM, 2);
            ((Toolbar) a.findViewById(R.id.call_finish_toolbar)).getMenu().performIdentifierAction(id, 0);
            assertTrue(a.isFinishing());
            assertEquals(id == R.id.action_close, tm.isCallRemindEnabled(app));
        }
    }

    /** A list with under five themes to suggest, or none, suggests what it has. */
    @Test
    public void afterCallSuggestsFromShortLists() throws Exception {
        set(RemoteConfig.class, "cfaRatio", 0.0);
        // A separate server over a temp dir lets each pass rewrite themes.json before the screen
        // loads it.
        File dir = java.nio.file.Files.createTempDirectory("themes").toFile();
        stubserver.ThemeServer s = new stubserver.ThemeServer(dir);
        ThemeRemoteLoader.THEMES_URL = s.getBase() + "/themes.json";
        // The first pass uses an empty list and the second uses three themes; the expected adapter
        // counts are 0 and then 1.
        for (String list : new String[]{"[]", "[{'id':'Melt'},{'id':'Shine'},{'id':'Aurora'}]"}) {
            java.nio.file.Files.write(new File(dir, "themes.json").toPath(), list.replace('\'', '"').getBytes());
            RecyclerView rv = after(NUM, 2).findViewById(R.id.theme_preview_RV);
            boolean[] done = {false};
            // A second fetch of the same list. Waiting for its success gives the screen's own
            // fetch time to deliver before the count is read.
            ThemeRemoteLoader.fetchThemes(new ThemeRemoteLoader.ThemeLoadCallback() {
                public void onSuccess(List<com.calvofen.screen.theme.bean.Theme> t) { done[0] = true; }
                public void onError(String e) { }
            });
            waitFor(() -> done[0]);
            assertEquals(list.length() > 2 ? 1 : 0, rv.getAdapter().getItemCount());
        }
        s.stop();
    }

    private CallFinishActivity after(String n, int flag) {
        Intent i = new Intent(app, CallFinishActivity.class).setAction(n).putExtra(callFlag, flag);
        CallFinishActivity a = Robolectric.buildActivity(CallFinishActivity.class, i).setup().get();
        // idle(0) runs the work posted to the main looper without advancing the clock.
        idle(0);
        return a;
    }

    private Intent click(CallFinishActivity a, int id) {
        a.findViewById(id).performClick();
        // Each button must finish the screen as well as start an activity.
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    private void assertIcon(CallFinishActivity a, int res) {
        assertEquals(res, shadowOf(((ImageView) a.findViewById(R.id.status_flag)).getDrawable()).getCreatedFromResId());
    }

    private void flash(String action) {
        Intent i = next(true, FlashService.class);
        assertEquals(action, i.getAction());
        // Only the on command builds a service. The off command reuses fs from the preceding on,
        // so stopFlash needs an earlier flash(actionOnFlash).
        if (action.equals(actionOnFlash)) fs = Robolectric.buildService(FlashService.class, i).create();
        // Robolectric records started services without running them, so the command is delivered
        // here by hand.
        fs.get().onStartCommand(i, 0, 1);
        idle(0);
    }

    private void stopFlash() {
        flash(actionOffFlash);
        // FlashService must stop itself on the off command. After destroy and one more second, the
        // torch must be off.
        assertTrue(shadowOf(fs.get()).isStoppedBySelf());
        fs.destroy();
        idle(1000);
        assertFalse(torch());
    }

    /**
     * Pops recorded intents until one targets class c, discarding the others, and returns null
     * once none is left. An intent without a component would throw here.
     */
    private Intent next(boolean service, Class<?> c) {
        Intent i;
        do {
            i = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
        } while (i != null && !c.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    private boolean torch() {
        return cam.getTorchMode("0");
    }

    private void call(String state, String... n) {
        // With no number given, the extra is sent as null, as for the blank ringing broadcast.
        app.sendBroadcast(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state).putExtra(EXTRA_INCOMING_NUMBER, n.length > 0 ? n[0] : null));
        idle(0);
    }

    private List<View> views() {
        // The views added through the window manager, which is where the call overlay appears.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void idle(long ms) {
        // idleFor advances the looper clock by ms and runs every task that falls due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Takes name/value pairs: set(C, "a", 1, "b", 2) sets C.a to 1 and C.b to 2. The null receiver
     * means only static fields can be set.
     */
    private static void set(Class<?> c, Object... v) throws Exception {
        for (int i = 0; i < v.length; i += 2) {
            java.lang.reflect.Field f = c.getDeclaredField((String) v[i]);
            f.setAccessible(true);
            f.set(null, v[i + 1]);
        }
    }
}
