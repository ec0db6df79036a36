/*
 * Walks the first launch: SplashActivity must start MainActivity for a result, and a MainActivity
 * built from that intent must fill the theme grid with 13 items and show a two-child bottom bar.
 * With native graphics mode the decor view is then drawn into a bitmap, saved as a PNG under
 * target and its path printed.
 */
package com.calvofen.screen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.screen.theme.flash.call.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start: the first launch goes from SplashActivity to MainActivity, which lists the served themes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchReachesMainWithThemesListed() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash starts Main through startActivityForResult, so the intent is read from the
        // for-result queue.
        Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> {
            RecyclerView grid = main.findViewById(R.id.theme_recycler_id);
            // Waits until the adapter reports all 13 themes and at least one row is laid out.
            return grid != null && grid.getAdapter().getItemCount() == 13 && grid.getChildCount() > 0;
        });
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildCount());

        View root = main.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap size; drawing real pixels depends on the
        // NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + main.getClass().getSimpleName() + " (Home and More tabs) with "
                + ((RecyclerView) main.findViewById(R.id.theme_recycler_id)).getAdapter().getItemCount()
                + " themes listed; screen saved to " + png.getAbsolutePath());
    }
}
