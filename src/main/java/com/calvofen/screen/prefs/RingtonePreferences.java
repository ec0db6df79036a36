package com.calvofen.screen.prefs;

import com.calvofen.screen.CallApplication;
import com.xinmei.base.util.PrefUtils;

/**
 * The id of the ring last made the system ringtone; "bossabossa" is the default ring's id.
 */
public class RingtonePreferences {

    private static RingtonePreferences instance;
    private final String selectedRingtoneKey = "SELECTED_RINGTONE_KEY";

    public static synchronized RingtonePreferences getInstance() {
        if (instance == null) {
            instance = new RingtonePreferences();
        }
        return instance;
    }

    public void save(String ringtoneId) {
        PrefUtils.putString(CallApplication.getInstance(), ringtoneId, selectedRingtoneKey);
    }

    public String getSelectedRingtoneId() {
        return PrefUtils.getString(CallApplication.getInstance(), "bossabossa", selectedRingtoneKey);
    }
}
