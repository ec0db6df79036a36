/*
 * Downloads a URL to a file on a fresh background thread and reports back through DownloadListener
 * on the main looper. onProgress follows each chunk read, then comes one onSuccess or onFailure.
 * Bytes go first to dest plus ".part" and are renamed to dest only after the stream ends. As a
 * result, isDownloaded, which checks that dest is a file, sees nothing for a download that failed
 * midway. Ring downloads land in the app's external Ringtones dir as <id>.mp3.
 */
package com.calvofen.screen.theme.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.calvofen.screen.CallApplication;
import com.calvofen.screen.ring.Ring;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files off the main thread, reporting progress and the result on the main thread. A
 * file appears under its path only once it is complete.
 */
public class RingtoneDownloadManager {

    public interface DownloadListener {
        void onFailure(String errorMessage);

        void onSuccess(String filePath);

        void onProgress(long total, long current, int progress);
    }

    /**
     * Created lazily in the synchronized getInstance. The handler below is shared by every
     * download.
     */
    private static RingtoneDownloadManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized RingtoneDownloadManager getInstance() {
        if (instance == null) {
            instance = new RingtoneDownloadManager();
        }
        return instance;
    }

    public String getLocalPath(String ringId) {
        // For ring id X the path is <external Ringtones dir>/X.mp3, the same path isDownloaded and
        // download use.
        File dir = CallApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        return new File(dir, ringId + ".mp3").getPath();
    }

    public boolean isDownloaded(String ringId) {
        return new File(getLocalPath(ringId)).isFile();
    }

    public void download(Ring ring, DownloadListener listener) {
        download(ring.getUrl(), new File(getLocalPath(ring.getId())), listener);
    }

    public void download(final String url, final File dest, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writing into the .part sibling keeps dest absent until the data is whole.
                File part = new File(dest.getPath() + ".part");
                try {
                    dest.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getContentLength is -1 when the server sends no length. total then stays
                    // negative and every progress report carries 0 percent.
                    final long total = connection.getContentLength();
                    long current = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            // Copied to a final local because the posted Runnable needs a value
                            // that won't change, while current keeps growing.
                            final long done = current;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The percentage uses long math before the int cast. For
                                    // example, done 4096 of total 8192 gives 4096*100/8192 = 50.
                                    listener.onProgress(total, done, total > 0 ? (int) (done * 100 / total) : 0);
                                }
                            });
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // renameTo signals failure by returning false rather than throwing. Turning
                    // that into an IOException routes it to the catch, which deletes the part file
                    // and reports onFailure.
                    if (!part.renameTo(dest)) {
                        throw new IOException("cannot write " + dest);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(dest.getPath());
                        }
                    });
                } catch (final Exception e) {
                    // Removing the partial file means a failed download leaves neither dest nor
                    // .part behind.
                    part.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
