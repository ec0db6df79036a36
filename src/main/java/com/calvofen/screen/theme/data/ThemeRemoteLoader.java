/*
 * Fetches and parses the theme list. fetchThemes starts a new thread that calls get on THEMES_URL
 * and turns each element of the returned JSON array into a Theme. It then posts one callback,
 * onSuccess or onError, to the main looper. THEMES_URL is a mutable static that is read at each
 * fetch, so changing it redirects only later fetches. get is a blocking helper with 10-second
 * connect and read timeouts.
 */
package com.calvofen.screen.theme.data;

import android.os.Handler;
import android.os.Looper;

import com.calvofen.screen.theme.bean.Theme;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Fetches the theme list off the main thread and answers on the main thread.
 */
public class ThemeRemoteLoader {

    /**
     * Where the theme list is served: a JSON array of {id, preview, gif, usecount}.
     */
    public static String THEMES_URL = "https://themes.example/themes.json";

    /**
     * Both methods run on the main thread, and one of them is called per fetchThemes call.
     */
    public interface ThemeLoadCallback {
        void onSuccess(List<Theme> themes);

        void onError(String error);
    }

    public static void fetchThemes(final ThemeLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The handler is bound to the main looper, so callbacks run there whatever thread
                // called fetchThemes.
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    JSONArray array = new JSONArray(get(THEMES_URL));
                    final List<Theme> themes = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Theme theme = new Theme();
                        // id uses getString, so a single item without an id fails the whole list
                        // through onError. The other fields use optString and become empty strings
                        // when absent.
                        theme.setId(item.getString("id"));
                        theme.setPreview(item.optString("preview"));
                        theme.setGif(item.optString("gif"));
                        theme.setUsecount(item.optString("usecount"));
                        themes.add(theme);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(themes);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null"
                            // rather than passing null on.
                            callback.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The body of a GET of url, read as UTF-8; call it off the main thread.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body has no token, hence the empty string.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            connection.disconnect();
        }
    }
}
