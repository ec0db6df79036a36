/*
 * Keeps the theme picked for the detail screen in memory, and stores the applied theme, three
 * on/off call settings and the locked-theme list through PrefUtils and AppHelper. Callers reach
 * the single instance through getInstance. setTheme must run before a screen reads getTheme, or
 * getTheme falls back to Theme.defaultTheme(). The first isThemeLocked call seeds the stored
 * locked list, and unlockTheme shrinks it.
 */
package com.calvofen.screen.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calvofen.screen.CallApplication;
import com.calvofen.screen.core.AppHelper;
import com.calvofen.screen.theme.bean.Theme;
import com.xinmei.base.util.PrefUtils;

import java.util.Arrays;
import java.util.List;

public class ThemeManager {

    private static ThemeManager instance;
    /**
     * Held only in memory, so it is lost with the process, and getTheme then returns the default
     * theme again.
     */
    private Theme currentTheme;

    private final String  appliedThemeKey = "APPLIED_THEME_KEY";
    public final String  defaultThemeName = "Melt";
    private final String  screenEnabledKey = "SCREEN_ENABLED";
    private final String  callFlashKey = "CALL_FLASH_ENABLE_KEY";
    private final String  callRemindKey = "CALL_REMIND_ENABLE_KEY";
    private final String  lockedThemeKey = "LOCKED_THEME_KEY";
    /**
     * Written to storage as the starting locked list the first time isThemeLocked finds nothing
     * stored under lockedThemeKey.
     */
    public final List<String> defaultLockedThemes = Arrays.asList("MyDamselHeart", "Shine", "BallOfFire", "FallingRain", "TwinklingStars");

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public void setTheme(Theme theme) {
        this.currentTheme = theme;
    }

    public Theme getTheme() {
        if (currentTheme == null) {
            currentTheme = Theme.defaultTheme();
        }
        return currentTheme;
    }


    public void saveAppliedTheme(String themeId) {
        if(TextUtils.isEmpty(themeId))return;
        // PrefUtils takes the value before the key, so themeId is stored under appliedThemeKey.
        // Null or empty ids return early and keep the previous value.
        PrefUtils.putString( CallApplication.getInstance(), themeId, appliedThemeKey );
    }

    public String  getAppliedTheme(){
        // Returns defaultThemeName, "Melt", until saveAppliedTheme has stored a non-empty id.
        return PrefUtils.getString( CallApplication.getInstance(), defaultThemeName, appliedThemeKey );
    }

    public void  setScreenEnabled(Context context, boolean state ){
        PrefUtils.putBoolean( context , state, screenEnabledKey );
    }

    public boolean  isScreenEnabled(Context context ){
        // Defaults differ per setting: screen and remind read true when never set, and call flash
        // reads false.
        return PrefUtils.getBoolean( context, true, screenEnabledKey );
    }

    public void  setCallFlashEnabled(Context context, boolean state ){
        PrefUtils.putBoolean( context , state, callFlashKey );
    }

    public boolean  isCallFlashEnabled(Context context ){
        return PrefUtils.getBoolean( context, false, callFlashKey );
    }

    public void  setCallRemindEnabled(Context context, boolean state ){
        PrefUtils.putBoolean( context , state, callRemindKey );
    }

    public boolean  isCallRemindEnabled(Context context ){
        return PrefUtils.getBoolean( context, true, callRemindKey );
    }

    // Seeds the stored list with the default locked themes when nothing is stored yet
    public boolean isThemeLocked(@NonNull String themeName) {
        List<String> lockedThemes = AppHelper.getStringList(CallApplication.getInstance(), lockedThemeKey);
        // A null raw string means the key was never written. The defaults are then stored and
        // answered from directly, e.g. "Shine" gives true and "Melt" gives false.
        if (PrefUtils.getString(CallApplication.getInstance(), null, lockedThemeKey) == null) {
            AppHelper.putStringList(CallApplication.getInstance(),lockedThemeKey, defaultLockedThemes);
            return defaultLockedThemes.contains(themeName);
        }
        return lockedThemes.contains(themeName);
    }

    public void unlockTheme(String theme) {
        List<String> lockedThemes = AppHelper.getStringList(CallApplication.getInstance(), lockedThemeKey);
        // A name is removed and written back only if it is present, so an unlisted or already
        // unlocked name writes nothing. List.remove drops just the first occurrence.
        if (lockedThemes.contains(theme)){
            lockedThemes.remove(theme);
            AppHelper.putStringList(CallApplication.getInstance(),lockedThemeKey, lockedThemes);
        }
    }
}
