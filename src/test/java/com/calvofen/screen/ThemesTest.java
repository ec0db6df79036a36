/*
 * Robolectric tests that drive MainActivity and ThemeDetailActivity through the theme grid. They
 * cover remote loading and retry, the applied and locked markers, previews and gif downloads,
 * unlocking with a rewarded video, the overlay-permission tip, and ThemeManager's lock list.
 * reset() runs before each test and clears the applied theme, the static AdManager and CallOverlay
 * state, and the overlay permission, so nothing carries over between tests. startMain and
 * startMainWithThemes build the main activity and wait for its grid; row() makes sure a grid
 * position has a bound holder before a test inspects it. Asynchronous loading, downloading and
 * rewarding are polled with waitFor instead of being assumed done.
 */
package com.calvofen.screen;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvofen.screen.ads.AdManager;
import com.calvofen.screen.settings.ThemeManager;
import com.calvofen.screen.theme.bean.Theme;
import com.calvofen.screen.theme.data.ThemeGifDownloader;
import com.calvofen.screen.theme.data.ThemeRemoteLoader;
import com.calvofen.screen.theme.flash.call.R;
import com.calvofen.screen.view.CallOverlay;
import com.calvofen.screen.view.IncomingCallView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThemesTest extends AppTestBase {
    /**
     * Expected adapter order: index 0 Melt, 1 to 5 the default-locked themes, 6 Aurora, 10
     * CherryBlossom; its size of 13 is the item count the tests wait for.
     */
    static final List<String> IDS = Arrays.asList("Melt", "MyDamselHeart", "Shine", "BallOfFire", "FallingRain",
            "TwinklingStars", "Aurora", "NeonPulse", "OceanWave", "SunsetGlow", "CherryBlossom", "GoldenHour", "MintBreeze");
    ActivityController<MainActivity> controller;
    MainActivity main;
    RecyclerView grid;
    ThemeManager themes;

    @Before
    public void reset() throws Exception {
        themes = ThemeManager.getInstance();
        // Clears any theme chosen by an earlier test, since ThemeManager is a shared singleton.
        themes.setTheme(null);
        // Static singletons survive between tests, so each is nulled through reflection to make
        // the next access build fresh state.
        field(AdManager.class, "instance").set(null, null);
        // With both static CallOverlay fields cleared, any overlay view read later was built in
        // the current test.
        field(CallOverlay.class, "windowManager").set(null, null);
        field(CallOverlay.class, "overlayView").set(null, null);
        // Overlay permission starts denied, which is what makes the permission tip visible.
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** Home shows the network error, reloads on its click, and lists the served themes with previews. */
    @Test
    public void homeListsThemesAndRetriesAfterNetworkError() {
        String url = ThemeRemoteLoader.THEMES_URL;
        // Nothing normally listens on loopback port 1, so the first load fails quickly and the
        // error view appears.
        ThemeRemoteLoader.THEMES_URL = "http://127.0.0.1:1/x.json";
        startMain();
        View error = main.findViewById(R.id.network_err_id);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.loading_progress_bar).getVisibility());
        // The real URL is restored before the click, so the retry loads the served list and later
        // tests see the normal URL.
        ThemeRemoteLoader.THEMES_URL = url;
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_status_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_progress_bar).getVisibility());
        waitFor(() -> grid.getAdapter().getItemCount() == 13);
        assertEquals(View.GONE, main.findViewById(R.id.loading_status_view).getVisibility());
        for (int i = 0; i < IDS.size(); i++) {
            assertEquals(IDS.get(i), ((TextView) row(i).findViewById(R.id.themeName)).getText().toString());
        }
        // Row 10 is not the applied theme, so it shows the still preview; a GradientDrawable there
        // counts as not yet loaded.
        ImageView preview = row(10).findViewById(R.id.theme_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        waitFor(() -> preview.getDrawable() != null && !(preview.getDrawable() instanceof GradientDrawable));
    }

    /** Melt, applied by default, is the one marked row playing its gif; locked rows show the revenue badge. */
    @Test
    public void appliedThemeIsMarkedAndLockedThemesShowRevenue() {
        startMainWithThemes();
        for (int i = 0; i < IDS.size(); i++) {
            View row = row(i);
            // Only index 0 is applied by default, and indices 1 to 5 are exactly the
            // default-locked themes.
            boolean applied = i == 0, locked = i >= 1 && i <= 5;
            assertEquals(visible(applied), row.findViewById(R.id.selected_IV).getVisibility());
            assertEquals(visible(applied), row.findViewById(R.id.gif_preview).getVisibility());
            assertEquals(visible(!applied), row.findViewById(R.id.theme_preview).getVisibility());
            assertEquals(visible(locked), row.findViewById(R.id.revenue_container_id).getVisibility());
            assertEquals(visible(!locked), row.findViewById(R.id.accept_call_iv).getVisibility());
            assertEquals(visible(!locked), row.findViewById(R.id.reject_call_iv).getVisibility());
        }
        // Only the applied row plays an animated gif; the others keep a still preview.
        assertTrue(((ImageView) row(0).findViewById(R.id.gif_preview)).getDrawable() instanceof GifDrawable);
    }

    /** An unlocked theme opens its preview, its gif is downloaded, and applying it marks it and feeds the call overlay. */
    @Test
    public void unlockedThemeOpensPreviewDownloadsAndApplies() throws Exception {
        startMainWithThemes();
        // Row 6 is Aurora, which is not locked, so a click opens the detail screen at once.
        row(6).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the detail activity is
        // built from the recorded intent; create() alone lets the next checks see the state before
        // any resume.
        ActivityController<ThemeDetailActivity> shown = Robolectric.buildActivity(ThemeDetailActivity.class, intent).create();
        ThemeDetailActivity detail = shown.get();
        View apply = detail.findViewById(R.id.apply_theme_btn);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_progress).getVisibility());
        assertEquals(View.GONE, apply.getVisibility());
        // Resuming lets the download and layout proceed; the apply button only appears once the
        // gif is ready.
        shown.start().resume().visible();
        waitFor(() -> apply.getVisibility() == View.VISIBLE);
        String path = ThemeGifDownloader.getInstance().getGifPath("Aurora");
        assertTrue(new File(path).isFile());
        IncomingCallView view = (IncomingCallView) ((ViewGroup) detail.findViewById(R.id.theme_detail_container)).getChildAt(0);
        // The mode field is private, so it is read through reflection.
        assertEquals(IncomingCallView.ViewMode.PREVIEW, field(IncomingCallView.class, "mode").get(view));
        assertTrue(showsGif(view.findViewById(R.id.incoming_theme_bg), path));
        // Heights stay 0 until layout has run, which would make the position check meaningless.
        waitFor(() -> apply.getHeight() > 0 && view.getHeight() > 0);
        int[] preview = new int[2], button = new int[2];
        view.getLocationInWindow(preview);
        apply.getLocationInWindow(button);
        // The preview must end above the button; for example, a top of 100 with a height of 800
        // ends at 900, which passes only if the button starts at 900 or lower.
        assertTrue(preview[1] + view.getHeight() <= button[1]);
        assertEquals("Melt", themes.getAppliedTheme());
        apply.performClick();
        assertTrue(detail.isFinishing());
        assertEquals("Aurora", themes.getAppliedTheme());
        // Pausing and resuming the main activity makes the grid show the newly applied theme.
        controller.pause().resume();
        assertEquals(View.VISIBLE, row(6).findViewById(R.id.selected_IV).getVisibility());
        assertTrue(showsGif(row(6).findViewById(R.id.gif_preview), path));
        assertEquals(View.GONE, row(0).findViewById(R.id.selected_IV).getVisibility());
        // Because reset() cleared overlayView, the view read next was built by this call.
        CallOverlay.show(main.getApplication(), "5551234");
        View overlay = (View) field(CallOverlay.class, "overlayView").get(null);
        assertTrue(showsGif(overlay.findViewById(R.id.incoming_theme_bg), path));
    }

    /** A locked theme plays the rewarded video, is unlocked for good and opens; with no video it stays locked. */
    @Test
    public void lockedThemeUnlocksThroughRewardedVideo() {
        startMainWithThemes();
        // The rewarded ad has to be loaded before the locked row is clicked.
        assertTrue(AdManager.getInstance().hasLoadedAd("ADMOB_REVENUE_AD_OID"));
        row(1).performClick();
        // Nothing opens immediately: the video runs asynchronously, and the detail screen only
        // opens after the reward arrives.
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> !themes.isThemeLocked("MyDamselHeart"));
        assertEquals(main.getString(R.string.revenue_unlocked), ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MyDamselHeart", themes.getTheme().getId());
        assertEquals(View.GONE, row(1).findViewById(R.id.revenue_container_id).getVisibility());

        // The used ad is reloaded first; taking it afterwards leaves no ad for the next locked
        // row.
        waitFor(() -> AdManager.getInstance().hasLoadedAd("ADMOB_REVENUE_AD_OID"));
        AdManager.getInstance().takeLoadedAd("ADMOB_REVENUE_AD_OID");
        row(2).performClick();
        // Without an ad, the click only shows a loading toast, the theme stays locked and nothing
        // opens.
        assertEquals(main.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
        assertTrue(themes.isThemeLocked("Shine"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The permission tip opens the overlay settings and hides once the permission is granted. */
    @Test
    public void permissionTipOpensOverlaySettingsUntilGranted() {
        startMain();
        TextView tip = main.findViewById(R.id.permission_notifi_tv);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(main.getString(R.string.notifi_overlay_notification), tip.getText().toString());
        tip.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + main.getPackageName(), intent.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // The tip's visibility is rechecked on resume, so granting the permission hides it.
        controller.pause().resume();
        assertEquals(View.GONE, tip.getVisibility());
    }

    /** The lock list is seeded once with the defaults, and unlocking every one of them leaves all unlocked. */
    @Test
    public void lockListSeedsDefaultsAndUnlocksForGood() {
        // Aurora is not in the default lock list, so it starts unlocked.
        assertFalse(themes.isThemeLocked("Aurora"));
        for (String id : themes.defaultLockedThemes) {
            assertTrue(themes.isThemeLocked(id));
        }
        for (String id : themes.defaultLockedThemes) {
            themes.unlockTheme(id);
            assertFalse(id, themes.isThemeLocked(id));
        }
        // Checking again after unlocking shows the defaults are not reseeded.
        assertFalse(themes.isThemeLocked("MyDamselHeart"));
    }

    /** Gifs live under files/gif, Melt's counts as present, and a failed download leaves a message, no file and no apply. */
    @Test
    public void gifDownloaderPathsAndFailedDownload() {
        File gif = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gif"), "Ghost.gif");
        assertEquals(gif.getPath(), ThemeGifDownloader.getInstance().getGifPath("Ghost"));
        assertTrue(ThemeGifDownloader.getInstance().isDownloaded("Melt"));
        Theme ghost = new Theme();
        ghost.setId("Ghost");
        // The test server is expected to fail this request, which exercises the download-failure
        // path.
        ghost.setGif(server.getBase() + "/gif/Ghost.gif");
        themes.setTheme(ghost);
        // setup() creates, starts and resumes the activity, which begins the download right away.
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class).setup().get();
        waitFor(() -> detail.findViewById(R.id.detail_progress).getVisibility() == View.GONE);
        assertEquals(detail.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.apply_theme_btn).getVisibility());
        assertFalse(ThemeGifDownloader.getInstance().isDownloaded("Ghost"));
        // A partial file, the gif path plus .part, must not remain after a failure.
        assertFalse(new File(gif.getPath() + ".part").exists());
        // A failed download must not change the applied theme.
        assertEquals("Melt", themes.getAppliedTheme());
    }

    private void startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor(() -> main.findViewById(R.id.theme_recycler_id) != null);
        grid = main.findViewById(R.id.theme_recycler_id);
        // Drains every intent recorded during startup, so later getNextStartedActivity calls see
        // only what the test itself triggers.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    private void startMainWithThemes() {
        startMain();
        waitFor(() -> grid.getAdapter().getItemCount() == 13);
    }

    private View row(int position) {
        // RecyclerView binds holders only near the visible window, and
        // findViewHolderForAdapterPosition returns null for other positions, so the grid scrolls
        // first and waits for the layout.
        grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int visible(boolean shown) {
        return shown ? View.VISIBLE : View.GONE;
    }

    private static boolean showsGif(ImageView view, String path) {
        // Bitmap.sameAs compares dimensions, config and pixels with the frame decoded from the
        // file, and it returns false if decoding gave null.
        return view.getDrawable() instanceof GifDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(path));
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on the given class itself; setAccessible
        // allows private access, and static fields take null as their target.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
