/*
 * Static helpers used across the screens, with no state of their own. getStringList and
 * putStringList keep a string list as a JSON array in preferences. loadContact fills a CallInfo
 * from the phone's contacts, and toRoundBitmap crops an image to a circle. The intent helpers open
 * mail, the store page, the dialer and messaging. getChannel reads manifest meta-data, and
 * showInstallPrompt opens BestAppActivity when a package has no launch intent.
 */
package com.calvofen.screen.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.calvofen.screen.BestAppActivity;
import com.calvofen.screen.CallApplication;
import com.calvofen.screen.theme.bean.CallInfo;
import com.xinmei.base.util.PrefUtils;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Small helpers shared by the screens: sizes, stored lists, contacts, and the intents that leave
 * the app.
 */
public class AppHelper {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The list stored under key, or an empty list when nothing is stored.
     */
    public static List<String> getStringList(Context context, String key) {
        List<String> list = new ArrayList<>();
        try {
            // PrefUtils takes the default before the key here; "[]" makes a missing entry parse as
            // an empty array.
            JSONArray array = new JSONArray(PrefUtils.getString(context, "[]", key));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            // Any parse error is logged and the items read before it are returned; stored text
            // that isn't a JSON array gives an empty list.
            ColorLog.error("string list " + key, e);
        }
        return list;
    }

    public static void putStringList(Context context, String key, List<String> list) {
        // Writes the same JSON array text that getStringList parses back.
        PrefUtils.putString(context, new JSONArray(list).toString(), key);
    }

    /**
     * Looks the number up in the contacts and fills in its name and photo. The info comes back
     * unchanged when nothing matches or the contacts can't be read.
     */
    public static CallInfo loadContact(CallInfo info) {
        // A null info comes back null, and an info without a number comes back untouched, with no
        // contacts query.
        if (info == null || TextUtils.isEmpty(info.getNumber())) {
            return info;
        }
        Context context = CallApplication.getInstance();
        // Uri.encode keeps characters such as '+' or '#' in the number from breaking the lookup
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(info.getNumber()));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};
        // Try-with-resources closes the cursor and accepts a null one, which the next line checks.
        // Only the first matching contact is used.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The name is set before the photo is read, so a failing photo read still leaves
                // the name filled in.
                info.setName(cursor.getString(0));
                String photo = cursor.getString(1);
                if (!TextUtils.isEmpty(photo)) {
                    try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(photo))) {
                        // decodeStream returns null for data it can't decode, so the icon can end
                        // up null.
                        info.setIcon(BitmapFactory.decodeStream(in));
                    }
                }
            }
        } catch (Exception e) {
            ColorLog.error("contact lookup", e);
        }
        return info;
    }

    /**
     * The bitmap cropped to a circle of the given diameter.
     */
    public static Bitmap toRoundBitmap(Bitmap source, int size) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The source is stretched to size by size, so a non-square image is distorted rather than
        // cropped. It then serves as a clamped shader for the circle.
        Bitmap scaled = Bitmap.createScaledBitmap(source, size, size, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Center and radius are both half the size, e.g. 120 px gives a circle at (60, 60) with
        // radius 60. The corners of the ARGB_8888 output stay transparent.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static void sendFeedbackEmail(Context context, String[] addresses, String subject) {
        // A bare mailto: URI with ACTION_SENDTO limits the choice to mail apps; recipients and
        // subject travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // NEW_TASK lets a non-activity context, such as the application, start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens this app's store page, or its web page when no store app takes the link.
     */
    public static void openAppRating(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity is null when no installed app handles market: links. The same intent is
        // then pointed at the web page instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        }
        context.startActivity(intent);
    }

    /**
     * dial and sendMessage only open the dialer or messaging app with the number filled in. They
     * add no NEW_TASK flag, so they are meant for an activity context.
     */
    public static void dial(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void sendMessage(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    public static int randomInt(int bound) {
        // Returns 0 to bound - 1; bound must be positive or nextInt throws.
        return new Random().nextInt(bound);
    }

    /**
     * The channel the app was built for, from the manifest's CHANNEL meta-data.
     */
    public static String getChannel() {
        Context context = CallApplication.getInstance();
        try {
            // Without GET_META_DATA, metaData would not be filled in at all.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A missing CHANNEL entry gives "", as do missing meta-data and a failed lookup of
                // the app's own package.
                return info.metaData.getString("CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            ColorLog.error("channel", e);
        }
        return "";
    }

    /**
     * The first-run promotion: offers the horoscope app while it is not installed.
     */
    public static void showInstallPrompt(Activity activity) {
        // A null launch intent is taken to mean the package is not installed, so the promotion
        // opens on every call until it is.
        if (BestAppActivity.getLaunchIntent(activity, BestAppActivity.HOROSCOPE_PACKAGE) == null) {
            BestAppActivity.start(activity, BestAppActivity.HOROSCOPE_AD_URL, BestAppActivity.HOROSCOPE_PACKAGE);
        }
    }
}
