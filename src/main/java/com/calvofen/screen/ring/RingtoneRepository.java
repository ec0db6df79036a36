/*
 * Each fetchRingtones call starts a new thread that downloads RINGS_URL through ThemeRemoteLoader
 * and parses it into Ring objects. It then posts either onLoaded with the list or onError with the
 * message to the main looper. Nothing is cached, so every call fetches again.
 */
package com.calvofen.screen.ring;

import android.os.Handler;
import android.os.Looper;

import com.calvofen.screen.theme.data.ThemeRemoteLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the ring list off the main thread and answers on the main thread.
 */
public class RingtoneRepository {

    /**
     * Where the ring list is served: a JSON array of {id, url, packageName}.
     */
    public static String RINGS_URL = "https://themes.example/rings.json";

    public interface RingtoneLoadListener {
        void onLoaded(List<Ring> rings);

        void onError(String message);
    }

    public static void fetchRingtones(final RingtoneLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    // Network and JSON errors alike land in the catch below and become onError.
                    JSONArray array = new JSONArray(ThemeRemoteLoader.get(RINGS_URL));
                    final List<Ring> rings = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Ring ring = new Ring();
                        // id is required, so an item without it fails the whole list. url and
                        // packageName are optional and become empty strings when missing.
                        ring.setId(item.getString("id"));
                        ring.setUrl(item.optString("url"));
                        ring.setPackageName(item.optString("packageName"));
                        rings.add(ring);
                    }
                    // Posted only once the list is complete, so the listener never sees part of
                    // it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoaded(rings);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null message into the text "null", so onError
                            // never receives null.
                            listener.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
