package com.calvofen.screen;

import android.os.Looper;

import com.calvofen.screen.ring.RingtoneRepository;
import com.calvofen.screen.theme.data.ThemeRemoteLoader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.ThemeServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric with its url settings pointed at the stand-in theme server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static ThemeServer server;

    @Before
    public void pointAtServer() throws IOException {
        if (server == null) {
            server = new ThemeServer(new File(System.getProperty("stubs.data", "stubs/data")));
        }
        ThemeRemoteLoader.THEMES_URL = server.getBase() + "/themes.json";
        RingtoneRepository.RINGS_URL = server.getBase() + "/rings.json";
    }

    /** Runs the main looper until the condition holds, as background work posts back to it. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
