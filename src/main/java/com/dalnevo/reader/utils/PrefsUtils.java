/*
 * Reads and writes boolean and int values in one private SharedPreferences file named
 * reader_prefs, reached through the application object. A single shared instance serves every
 * caller.
 */
package com.dalnevo.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnevo.reader.app.App;

public class PrefsUtils {

    private static final PrefsUtils instance = new PrefsUtils();

    public static PrefsUtils getInstance() {
        return instance;
    }

    /**
     * The file is looked up again on every call instead of being kept, so App.getInstance() must
     * return a non-null application before any getter or setter runs.
     */
    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("reader_prefs", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * that follows immediately already sees the new value.
     */
    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
