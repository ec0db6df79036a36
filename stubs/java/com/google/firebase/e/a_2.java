// Stand-in for the remote-config SDK: fetches from a local console map set by a run or test; no network.
package com.google.firebase.e;

import com.google.android.gms.e.g;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static final a_2 instance = new a_2();
    private static final Map<String, String> console = new HashMap<>();

    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private boolean fetchedPending;
    private e settings;

    private a_2() {
    }

    public static a_2 a() {
        return instance;
    }

    /** Sets a value on the local console; it reaches the app after a fetch and an activate. */
    public static void setConsoleValue(String key, String value) {
        synchronized (console) {
            console.put(key, value);
        }
    }

    public synchronized String a(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public synchronized void a(e settings) {
        this.settings = settings;
    }

    public synchronized g<Void> a(long cacheSeconds) {
        fetched.clear();
        synchronized (console) {
            fetched.putAll(console);
        }
        fetchedPending = true;
        return new g<>(true);
    }

    public synchronized boolean b() {
        if (!fetchedPending) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetchedPending = false;
        return true;
    }
}
