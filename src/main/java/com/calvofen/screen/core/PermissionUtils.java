/*
 * Checks and requests the runtime permissions and special access the app relies on, branching on
 * the platform version. Below M (API 23) only notification-listener access matters, from M to
 * below O both overlay and listener access are checked, and from O on only overlay access is
 * checked, along with a longer runtime list. The has/getDenied checks feed the decision methods,
 * which open a system settings screen, launch the guide activity, or call
 * ActivityCompat.requestPermissions with request code 1111 or 1113. reportGrantedPermissions
 * stores a preference flag after each grant event so that event is not sent again while the flag
 * stays set.
 */
package com.calvofen.screen.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.calvofen.screen.PermissionSettingGuideActivity;
import com.calvofen.screen.analytics.Analytics;
import com.xinmei.base.util.PrefUtils;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Runtime permissions requested on M through N; the same list as permissionsApi26 except for
     * ANSWER_PHONE_CALLS.
     */
    private static String[] basicPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.SEND_SMS
    };

    /**
     * Only read on O and later, since ANSWER_PHONE_CALLS exists only from API 26; the annotation
     * lets lint enforce that.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String[] permissionsApi26 = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.SEND_SMS
    };

    /**
     * Requests only the permissions not yet granted, so the system dialog lists just those; below
     * M no branch matches and nothing happens. Results reach the activity's
     * onRequestPermissionsResult with request code 1111.
     */
    public static void requestMissingPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String[] deniedPermissions = getDeniedPermissions(activity, basicPermissions);
            // An empty array means every permission in the list is granted, so no request is made.
            if (deniedPermissions != null && deniedPermissions.length != 0) {
                ActivityCompat.requestPermissions(activity, deniedPermissions, 1111);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] deniedPermissions = getDeniedPermissions(activity, permissionsApi26);
            if (deniedPermissions != null && deniedPermissions.length != 0) {
                ActivityCompat.requestPermissions(activity, deniedPermissions, 1111);
            }
        }
    }

    /**
     * Uses the same version branches and lists as requestMissingPermissions, so a caller can ask
     * before requesting; below M runtime permissions don't exist and the answer is false.
     */
    public static boolean hasMissingPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String[] deniedPermissions = getDeniedPermissions(activity, basicPermissions);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                return true;
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] deniedPermissions = getDeniedPermissions(activity, permissionsApi26);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Notification-listener access is required below O and overlay access from M on. Example: on
     * API 24 with overlay granted but no listener access, the first check passes and the second
     * returns true.
     */
    public static boolean needsPermissionGuide(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!hasNotificationAccess(context)) {
                return true;
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!hasOverlayPermission(context)) {
                return true;
            }

            if (!hasNotificationAccess(context)) {
                return true;
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!hasOverlayPermission(context)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens at most one settings screen per call, overlay first: on M through N a missing overlay
     * grant hides the notification step until a later call, and on O and later only overlay is
     * handled.
     */
    public static void openGuideIfMissing(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasNotificationAccess(context)) {
                PermissionUtils.openNotificationGuide(context);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasOverlayPermission(context)) {
                PermissionUtils.openOverlaySettings(context);

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (!PermissionUtils.hasNotificationAccess(context)) {
                    PermissionUtils.openNotificationGuide(context);
                }
            }
        }
    }

    /**
     * Uses its own request code 1113 so the activity can tell this result from the bulk request.
     */
    public static void requestStoragePermission(Activity activity) {
        if (!hasStoragePermission(activity)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1113);
        }
    }

    public static boolean hasStoragePermission(Context context) {
        // Earlier versions grant this at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Keeps the order of the input array and returns an empty array, not null, when everything is
     * granted; any result other than PERMISSION_GRANTED counts as denied.
     */
    public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        ArrayList<String> deniedList = new ArrayList<>();

        for (int i = 0; i < permissions.length; ++i) {
            int result = ContextCompat.checkSelfPermission(activity,
                    permissions[i]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }

        return deniedList.toArray(new String[deniedList.size()]);
    }

    /**
     * Show pop-up windows permission settings
     */
    public static void openOverlaySettings(Context context) {
        // Below M overlays need no grant, and when already granted the settings screen is not
        // opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package URI opens the settings screen on this app's entry instead of the
                // full app list.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK lets callers pass a context that is not an Activity, such as an
                // application or service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Starts the listener settings screen and then the guide activity, in that order; does nothing
     * on O and later or when access is already granted.
     */
    public static void openNotificationGuide(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!hasNotificationAccess(context)) {
                openNotificationSettings(context);
                PermissionSettingGuideActivity.launchGuide(context, PermissionSettingGuideActivity.GuideType.GUIDE_NOTI);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean hasOverlayPermission(Context context) {
        // A null context yields false instead of throwing, so callers treat it as not granted.
        if (context == null) {
            return false;
        }

        return Settings.canDrawOverlays(context);
    }

    /**
     * Reads the secure setting listing enabled notification listeners and looks for this package
     * name inside it; a null setting counts as no access.
     */
    public static boolean hasNotificationAccess(Context context) {
        String setting = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        String pkg = context.getPackageName();

        return setting != null && setting.contains(pkg);
    }

    public static void openNotificationSettings(Context context) {
        try {
            // The listener settings action exists only from API 18, so nothing opens below it; any
            // exception from startActivity is caught and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each grant event is tracked only until its flag is stored. Example: with listener access
     * granted, the first call tracks NOTIFI_GRANTED and stores true under setting_notifi_key, and
     * later calls skip the check. Overlay is checked only from M, where the API exists.
     */
    public static void reportGrantedPermissions(Context context) {
        if (!PrefUtils.getBoolean(context, false, "setting_notifi_key")) {
            if (hasNotificationAccess(context)) {
                Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_PERMISSION_GRANTED", "NOTIFI_GRANTED");
                PrefUtils.putBoolean(context, true, "setting_notifi_key");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PrefUtils.getBoolean(context, false, "setting_window_key")) {
                if (hasOverlayPermission(context)) {
                    Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_PERMISSION_GRANTED", "OVERLAY_GRANTED");
                    PrefUtils.putBoolean(context, true, "setting_window_key");
                }
            }
        }
    }
}
