package com.telvevan.license.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lazily created singleton that stores one long start time in the private preferences file "kimi".
 * The first context passed to getInstance opens the file; later contexts are ignored because the
 * static prefs field is set only in the constructor.
 */
public class StartTimePrefs {
    private static StartTimePrefs instance;
    private static SharedPreferences prefs;

    private StartTimePrefs(Context context) {
        prefs = context.getSharedPreferences("kimi", 0);
    }

    public static StartTimePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new StartTimePrefs(context);
        }
        return instance;
    }

    private void saveLong(String attachToLabel, long value) {
        prefs.edit().putLong(attachToLabel, value).apply();
    }

    public long getStartTime() {
        // Returns -1 when no start time was ever saved.
        return prefs.getLong("start", -1);
    }

    public void setStartTime(Long startTime) {
        // Unboxes the argument, so a null startTime throws NullPointerException; apply writes the
        // value asynchronously.
        saveLong("start", startTime.longValue());
    }
}
