/*
 * Exercises the ringtone list, playback, setting a ringtone, and the app-promotion screen against
 * the server AppTestBase points RINGS_URL at. open builds RingActivity and waits until the list
 * shows the expected row count. It keeps the controller in the static ctl so tests can pause, stop
 * and resume the activity later. The Media provider records the last inserted values and answers
 * every insert with id 9; assertApplied checks both the stored path and that id in the system
 * ringtone setting. field reads private fields by reflection, falling back to BestAppActivity
 * statics when given null.
 */
package com.calvofen.screen;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.media.*;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.calvofen.screen.core.AppHelper;
import com.calvofen.screen.prefs.RingtonePreferences;
import com.calvofen.screen.ring.*;
import com.calvofen.screen.theme.download.RingtoneDownloadManager;
import com.calvofen.screen.theme.flash.call.R;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.AppOpsManager.*;
import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static com.calvofen.screen.BestAppActivity.*;
import static com.calvofen.screen.theme.flash.call.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RingtonesTest extends AppTestBase {
    Application app;
    /**
     * Used here for local paths and isDownloaded checks only.
     */
    RingtoneDownloadManager dm = RingtoneDownloadManager.getInstance();

    public static class Media extends ContentProvider {
        static ContentValues last;
        public boolean onCreate() { return true; }
        /**
         * Every insert answers <uri>/9, so an applied ringtone URI ends in 9.
         */
        public Uri insert(Uri u, ContentValues v) { last = v; return Uri.withAppendedPath(u, "9"); }
        public String getType(Uri u) { return "audio/mpeg"; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // BestAppActivity keeps a static WebView. Clearing it lets bestAppActionsAndStoreLinks
        // inspect the one created during that test.
        field(null, "webView").set(null, null);
        Media.last = null;
        // Registered under the media authority so the app's media inserts reach it.
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    @Test
    public void listLoadsAndFooterPromotes() throws Exception {
        // Row 0 is the selected ringtone, and row 4 is a footer that opens BestAppActivity for the
        // ringtone package.
        var a = open(5);
        assertEquals("bossabossa", text(a, ring_name_tv));
        assertEquals(VISIBLE, vis(a, 0, ring_selected_iv));
        assertEquals(GONE, vis(a, 1, ring_selected_iv));
        row(a, 4).performClick();
        assertTrue(started(RINGTONE_PACKAGE));
    }

    @Test
    public void listNetworkError() throws Exception {
        // Port 1 on loopback refuses the connection, so loading fails with the network-error toast
        // and the list ends with one row.
        RingtoneRepository.RINGS_URL = "http://127.0.0.1:1/x";
        open(1);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playAndStop() throws Exception {
        var a = open(5);
        // The activity's private MediaPlayer, read by reflection so its shadow can be inspected.
        var player = shadowOf((MediaPlayer) field(a, "mediaPlayer").get(a));
        // An empty file at ClassicBell's local path makes it count as downloaded, so row 2 must
        // play the file rather than stream.
        var local = new File(dm.getLocalPath("ClassicBell"));
        local.getParentFile().mkdirs();
        local.createNewFile();
        // Each source needs registered media info before the shadow player can prepare it.
        var marimba = media(DataSource.toDataSource(server.getBase() + "/ring/Marimba.wav"));
        var bell = media(DataSource.toDataSource(a, Uri.parse(local.getPath())));
        click(a, 1, ring_play_iv);
        // Progress shows while the remote source prepares; 50 ms of looper time completes
        // preparation and starts playback.
        assertEquals(VISIBLE, vis(a, 1, ring_state_pb));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(marimba, player.getDataSource());
        assertTrue(playing(a, 1));
        click(a, 2, ring_play_iv);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(bell, player.getDataSource());
        // Starting row 2 clears row 1, so only one row is marked playing.
        assertFalse(playing(a, 1));
        assertTrue(playing(a, 2));
        // Pausing and stopping the activity stops playback; restarting and resuming plays row 2
        // again.
        ctl.pause().stop();
        assertFalse(player.isReallyPlaying());
        ctl.restart().start().resume();
        assertTrue(playing(a, 2) && player.isReallyPlaying());
        // A second click on the playing row stops it.
        click(a, 2, ring_play_iv);
        assertFalse(playing(a, 2) || player.isReallyPlaying());
        click(a, 1, ring_play_iv);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(player.isReallyPlaying());
        ctl.pause().stop().destroy();
        // Destroying the activity releases the player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void setAppliesAndMenuRestores() throws Exception {
        // The earlier ringtone URI, which the menu's set_default must restore.
        var prev = "content://media/7";
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, prev);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        var a = open(5);
        click(a, 1, ring_set_tv);
        // Setting completes in the background; a recorded insert shows it reached the media
        // provider.
        waitFor(() -> Media.last != null);
        assertApplied("Marimba");
        ((android.support.v7.widget.Toolbar) open(5).findViewById(ringtone_tool_bar)).getMenu().performIdentifierAction(set_default, 0);
        assertEquals(Uri.parse(prev), ringtone());
        assertEquals("bossabossa", RingtonePreferences.getInstance().getSelectedRingtoneId());
        // Row 3's set button is expected to open the promotion instead of setting a ringtone.
        click(a, 3, ring_set_tv);
        assertTrue(started(RINGTONE_PACKAGE));
    }

    @Test
    public void setAsksForAccessThenApplies() throws Exception {
        // An errored WRITE_SETTINGS app-op means the app cannot change the system ringtone yet.
        canWrite(MODE_ERRORED);
        var a = open(5);
        click(a, 2, ring_set_tv);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(VISIBLE, vis(a, 2, ring_state_pb));
        // 1267 is the request code the activity is expected to use; -1 is PERMISSION_DENIED.
        a.onRequestPermissionsResult(1267, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        // Real time for the background work, then the looper runs what it posted.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(GONE, vis(a, 2, ring_state_pb));
        // A denial hides the progress and leaves nothing downloaded.
        assertFalse(dm.isDownloaded("ClassicBell"));
        click(a, 2, ring_set_tv);
        // Clears earlier recorded result requests so the next one read is the settings request.
        shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(1267, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        var request = shadowOf(a).getNextStartedActivityForResult();
        var settings = request.intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(12, request.requestCode);
        // Started for result from the activity itself, so the intent carries no NEW_TASK flag.
        assertEquals(0, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        int starts = 0;
        // Counts starts equal to the settings intent: exactly one is allowed, so the screen is not
        // opened twice.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) starts += settings.filterEquals(i) ? 1 : 0;
        assertEquals(1, starts);
        // Nothing is written to the media provider before write access exists.
        assertNull(Media.last);
        canWrite(MODE_ALLOWED);
        // Once the op is allowed, delivering the settings result lets the pending set finish for
        // ClassicBell.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        assertApplied("ClassicBell");
    }

    @Test
    public void setDownloadFailure() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        var a = open(5);
        ((java.util.List<Ring>) field(a, "rings").get(a)).get(1).setUrl(server.getBase() + "/ring/none.wav");
        click(a, 1, ring_set_tv);
        waitFor(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(GONE, vis(a, 1, ring_state_pb));
        var f = new File(dm.getLocalPath("Marimba"));
        assertEquals(new File(app.getExternalFilesDir("Ringtones"), "Marimba.mp3"), f);
        // A failed download leaves neither the file nor its .part sibling.
        assertFalse(f.exists() || new File(f + ".part").exists());
    }

    @Test
    public void bestAppActionsAndStoreLinks() throws Exception {
        var b = best(RINGTONE_AD_URL, RINGTONE_PACKAGE);
        assertBanner(b, R.mipmap.ad_banner_ringtone, R.string.best_app_ringtone);
        b.findViewById(google_play_icon).performClick();
        var w = (WebView) field(null, "webView").get(null);
        assertSame(app, w.getContext());
        // The site_id=1 parameter in the ad URL must be replaced by the app's package name before
        // loading.
        assertEquals(RINGTONE_AD_URL.replace("site_id=1", "site_id=" + app.getPackageName()), shadowOf(w).getLastLoadedUrl());

        // With a launcher activity present, the button reads set_now and launches that package.
        install(RINGTONE_PACKAGE);
        b = best(RINGTONE_AD_URL, RINGTONE_PACKAGE);
        assertEquals(app.getString(R.string.set_now), text(b, google_play_icon));
        b.findViewById(google_play_icon).performClick();
        assertEquals(RINGTONE_PACKAGE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        b = best(HOROSCOPE_AD_URL, HOROSCOPE_PACKAGE);
        assertBanner(b, R.mipmap.ad_banner_img, R.string.best_app_des_horosope);
        b.findViewById(close_btn).performClick();
        assertTrue(b.isFinishing());

        // The WebView client turns market links into a store intent for the ringtone package,
        // whatever id the link carried. It turns Play web links into an ACTION_VIEW of the
        // ringtone page.
        var client = shadowOf(w).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(w, "market://details?id=x"));
        var store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending market://details?id=" + RINGTONE_PACKAGE, store.getPackage() + " " + store.getDataString());
        var web = "http://play.google.com/store/apps/details?id=" + RINGTONE_PACKAGE;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new android.content.pm.ResolveInfo());
        // checkActivities makes starts fail unless an activity resolves, which the added
        // ResolveInfo provides.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(w, "https://play.google.com/x"));
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void mainFirstRunPrompt() throws Exception {
        var m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first MainActivity prompts for the horoscope app. A second one does not, and neither
        // does showInstallPrompt once that app is installed.
        assertTrue(started(HOROSCOPE_PACKAGE));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(started(HOROSCOPE_PACKAGE));
        install(HOROSCOPE_PACKAGE);
        AppHelper.showInstallPrompt(m);
        assertFalse(started(HOROSCOPE_PACKAGE));
    }

    /**
     * Consumes recorded intents up to the first one carrying pkg, and reports whether that one
     * targets BestAppActivity.
     */
    private boolean started(String pkg) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (pkg.equals(i.getStringExtra("APP_PACKAGE_KEY"))) {
                return i.getComponent().equals(new ComponentName(app, BestAppActivity.class));
            }
        }
        return false;
    }

    private void assertBanner(Activity b, int banner, int text) {
        assertEquals(banner, shadowOf(((ImageView) b.findViewById(ad_banner_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(text), text(b, best_app_des_tv));
    }

    private void assertApplied(String id) {
        assertEquals(dm.getLocalPath(id), Media.last.getAsString("_data"));
        assertEquals("9", ringtone().getLastPathSegment());
        assertEquals(id, RingtonePreferences.getInstance().getSelectedRingtoneId());
        assertEquals(app.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
    }

    private void canWrite(int mode) {
        // Sets the WRITE_SETTINGS app-op for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(OPSTR_WRITE_SETTINGS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private Uri ringtone() { return RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE); }

    private static DataSource media(DataSource s) {
        // Registers a 5000 ms duration with a 50 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(s, new ShadowMediaPlayer.MediaInfo(5000, 50));
        return s;
    }

    /**
     * Adds a launcher activity pkg.Main so the package looks installed and launchable.
     */
    private void install(String pkg) throws Exception {
        var c = new ComponentName(pkg, pkg + ".Main");
        var pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(c);
        var f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(c, f);
    }

    private BestAppActivity best(String url, String pkg) {
        return Robolectric.buildActivity(BestAppActivity.class, new Intent(app, BestAppActivity.class)
                .putExtra("APP_URL_KEY", url).putExtra("APP_PACKAGE_KEY", pkg)).setup().get();
    }

    private static org.robolectric.android.controller.ActivityController<RingActivity> ctl;

    /**
     * Checks that the loading view is visible right after create, before any rows exist.
     */
    private static RingActivity open(int rows) throws Exception {
        var c = ctl = Robolectric.buildActivity(RingActivity.class).create();
        var a = c.get();
        var loading = a.findViewById(loading_status_view);
        assertEquals(VISIBLE, loading.getVisibility());
        // EMULATE makes calls in a wrong player state behave as on a real player instead of
        // failing the test.
        shadowOf((MediaPlayer) field(a, "mediaPlayer").get(a)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        c.start().resume().visible();
        // Counts attached child views, so every expected row must be laid out on screen.
        waitFor(() -> list(a).getChildCount() == rows && loading.getVisibility() == GONE);
        return a;
    }

    private static RecyclerView list(Activity a) { return a.findViewById(ring_recycler_id); }

    private static View row(Activity a, int i) { return list(a).getChildAt(i); }

    private static int vis(Activity a, int i, int id) { return row(a, i).findViewById(id).getVisibility(); }

    private static boolean playing(Activity a, int i) { return row(a, i).findViewById(ring_play_iv).isSelected(); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static void click(Activity a, int i, int id) {
        row(a, i).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Only declared fields are searched, so inherited fields are not found.
     */
    private static Field field(Object o, String name) throws Exception {
        var f = (o == null ? BestAppActivity.class : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
