// Stand-in for the GIF library, whose native decoder cannot load on this JVM: shows the gif's first frame only.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the library's GifDrawable, this stub extends BitmapDrawable and so has no playback
 * controls such as start, stop or seekTo.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int rawId) throws IOException {
        super(res, decodeRaw(res, rawId));
    }

    public GifDrawable(File file) throws IOException {
        super((Resources) null, decodeFile(file));
    }

    private static Bitmap decodeRaw(Resources res, int rawId) throws IOException {
        Bitmap bitmap;
        try (InputStream in = res.openRawResource(rawId)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Resources.NotFoundException e) {
            throw new IOException("No raw resource " + rawId, e);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode raw resource " + rawId);
        }
        return bitmap;
    }

    private static Bitmap decodeFile(File file) throws IOException {
        if (!file.isFile() || !file.canRead()) {
            throw new IOException("Cannot read " + file);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file);
        }
        return bitmap;
    }
}
