/*
 * Holds flags and JSON values read from a JSON string looked up under the attribution campaign
 * name, and StartupController acts on them. The static block loads values on first use of the
 * class. They load again when the fetch scheduled by scheduleRemoteFetch succeeds, which then
 * calls StartupController.runStartup. Each loadConfig keeps the current value of any field whose
 * key is missing, so the defaults below hold until a config supplies them.
 */
package com.calvofen.screen.startup;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.e.c_2;
import com.google.android.gms.e.g;
import com.google.firebase.e.a_2;
import com.google.firebase.e.e;
import com.kochava.base.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {

    private static String flashKey = "slcf";
    private static String arrayKey = "eslav";

    /**
     * -1 is both the default and the value StartupController treats as disable. Only 1 enables,
     * and any other value changes nothing there.
     */
    private static int flashCode = -1;
    private static int bgFlashCode = -1;
    private static int exFlag = -1;
    private static double cfaRatio = 0.7;
    private static JSONArray versionList;
    private static JSONObject autoUiConfig;
    private static JSONObject firebaseUiConfig;

    static {
        // Runs once when the class is first used, so the getters return loaded values, or the
        // defaults if readRemoteConfig yields null.
        loadConfig();
    }

    private static void setFlashCode(int code) {
        flashCode = code;
    }

    private static void setVersionList(JSONArray versions) {
        versionList = versions;
    }

    private static void setBgFlashCode(int code) {
        bgFlashCode = code;
    }

    private static void setExFlag(int flag) {
        exFlag = flag;
    }

    private static void setAutoUiConfig(JSONObject config) {
        autoUiConfig = config;
    }

    private static void setFirebaseUiConfig(JSONObject config) {
        firebaseUiConfig = config;
    }

    private static void setCfaRatio(double ratio) {
        cfaRatio = ratio;
    }

    public static int getFlashCode() {
        return flashCode;
    }

    public static int getBgFlashCode() {
        return bgFlashCode;
    }

    public static int getExFlag() {
        return exFlag;
    }

    public static JSONObject getAutoUiConfig() {
        return autoUiConfig;
    }

    public static JSONObject getFirebaseUiConfig() {
        return firebaseUiConfig;
    }

    public static JSONArray getVersionList() {
        return versionList;
    }

    public static double getCfaRatio() {
        return cfaRatio;
    }

    // True when the version "1.3.3" appears in the remote array
    public static boolean isVersionListed() {
        JSONArray versions = getVersionList();
        // A null or empty list gives false. Each entry is compared as a string, so
        // ["1.3.2","1.3.3"] gives true and [133] gives false.
        if (versions != null && versions.length() != 0) {
            boolean containsMatch = false;
            for (int i = 0; i < versions.length(); i++) {
                if ("1.3.3".equals(versions.optString(i))) {
                    containsMatch = true;
                    break;
                }
            }
            return containsMatch;
        }
        return false;
    }

    public static void loadConfig() {
        JSONObject config = readRemoteConfig();
        if (config != null) {
            // Each opt call passes the current value as fallback, so a missing or non-numeric key
            // leaves the field as it was. For example {"slcf":1} sets flashCode to 1 and keeps
            // bgFlashCode, exFlag and cfaRatio.
            setFlashCode(config.optInt(flashKey, flashCode));
            setBgFlashCode(config.optInt("bgcf", bgFlashCode));
            setExFlag(config.optInt("exf", exFlag));
            setCfaRatio(config.optDouble("cfa", cfaRatio));
            try {
                // getJSONArray throws when the value is not an array, and the catch then also
                // skips the aui and fui steps. optJSONObject stores null when aui or fui is
                // present but not an object.
                if (config.has(arrayKey))
                    setVersionList(config.getJSONArray(arrayKey));
                if (config.has("aui"))
                    setAutoUiConfig(config.optJSONObject("aui"));
                if (config.has("fui"))
                    setFirebaseUiConfig(config.optJSONObject("fui"));
            } catch (Exception ignored) {
            }
        }
    }

    public static synchronized void scheduleRemoteFetch() {
        // Each call posts one more fetch five seconds later on the main thread. synchronized only
        // serializes the posting, not the fetches.
        new Handler(Looper.getMainLooper())
            .postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                fetchAndActivate();
                             }
                         }, 5000
            );
    }

    private static JSONObject readRemoteConfig() {
        // If the returned string is not valid JSON, the exception is swallowed and null comes
        // back, which loadConfig treats as no change.
        String json = a_2.a().a(getCampaignName());
        JSONObject result = null;
        try {
            result = new JSONObject(json);
        } catch (Exception ignored) {}
        return result;
    }

    // The attribution campaign selects which remote config entry is read
    private static String getCampaignName() {
        try {
            String attribution = Tracker.getAttribution();
            JSONObject root = new JSONObject(attribution);
            // A missing or empty campaign field and attribution text that is not JSON both lead to
            // "default".
            if (!TextUtils.isEmpty(root.optString("campaign")))
                return root.optString("campaign");
            return "default";
        } catch (Exception ignored) {
            return "default";
        }
    }

    private static void fetchAndActivate() {
        e remoteConfigSettings = new e.a_2()
                .a(false)
                .a();

        a_2.a().a(remoteConfigSettings);
        a_2.a().a(7200L).a(new c_2<Void>() {
            @Override
            public void a(@NonNull g<Void> task) {
                // Values are reread and startup runs only on a successful task, and loadConfig
                // runs before runStartup so applyServiceState sees the new flashCode. A failed
                // task keeps the old values and skips startup.
                if (task.b()){
                    a_2.a().b();
                    loadConfig();
                    StartupController.runStartup();
                }
            }
        });
    }
}
