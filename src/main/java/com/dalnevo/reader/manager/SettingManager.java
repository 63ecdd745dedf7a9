/*
 * Reads and writes reading preferences in the private SharedPreferences file read_settings, and
 * each getter supplies its own default when its key is absent. Saves use apply, so the disk write
 * happens in the background while later reads in the process see the new value at once. Reading
 * progress keys are prefixed with the book id, so each book keeps its own position.
 */
package com.dalnevo.reader.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnevo.reader.app.App;
import com.dalnevo.reader.utils.DensityUtils;

/**
 * 阅读设置
 */
public class SettingManager {

    private static final SettingManager instance = new SettingManager();

    public static SettingManager getInstance() {
        return instance;
    }

    /**
     * Looked up on every call; the platform returns the same SharedPreferences instance for the
     * same name.
     */
    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("read_settings", Context.MODE_PRIVATE);
    }

    // 主题 1~15，其中 1~3 为夜间主题
    public int getReadTheme() {
        // The default 8 is the last colour theme in ThemeManager.
        return prefs().getInt("readTheme", 8);
    }

    public int getReadTheme(boolean night) {
        // Separate slots remember the last night and day theme, so a mode switch can restore it;
        // the defaults are 1 for night and 8 for day.
        return night ? prefs().getInt("nightTheme", 1) : prefs().getInt("dayTheme", 8);
    }

    public void saveReadTheme(int theme) {
        // Writes the theme as current and also into the night slot for 1 to 3 or the day slot
        // otherwise; for example, theme 2 sets readTheme and nightTheme, and theme 10 sets
        // readTheme and dayTheme.
        prefs().edit().putInt("readTheme", theme)
                .putInt(theme <= 3 ? "nightTheme" : "dayTheme", theme).apply();
    }

    // 字号，单位 px
    public int getReadFontSize() {
        // The default is computed through DensityUtils.dp2px on every call, even when a value is
        // stored, because Java evaluates the argument first.
        return prefs().getInt("readFontSize", DensityUtils.dp2px(App.getInstance(), 16));
    }

    public void saveFontSize(int px) {
        prefs().edit().putInt("readFontSize", px).apply();
    }

    // 行距，ReadActivity 限定在 8~28
    public int getReadSpaceSize() {
        return prefs().getInt("readSpaceSize", 12);
    }

    public void saveSpaceSize(int space) {
        prefs().edit().putInt("readSpaceSize", space).apply();
    }

    public int getReadBrightness() {
        return prefs().getInt("readBrightness", 50);
    }

    public void saveReadBrightness(int progress) {
        prefs().edit().putInt("readBrightness", progress).apply();
    }

    public boolean isAutoBrightness() {
        return prefs().getBoolean("autoBrightness", false);
    }

    public void saveAutoBrightness(boolean auto) {
        prefs().edit().putBoolean("autoBrightness", auto).apply();
    }

    public boolean isAutoDayNight() {
        return prefs().getBoolean("autoDayNight", false);
    }

    public boolean isKeepScreenOn() {
        return prefs().getBoolean("keepScreenOn", false);
    }

    public boolean isVolumeFlipEnable() {
        // Unlike the other switches here, volume-key page turning defaults to on.
        return prefs().getBoolean("volumeFlip", true);
    }

    // {章节（从 1 开始）, 页首位置, 页尾位置}
    public int[] getReadProgress(String bookId) {
        // A book with no saved progress gets {1, 0, 0}, the start of chapter 1.
        return new int[]{prefs().getInt(bookId + "_chapter", 1), prefs().getInt(bookId + "_begin", 0),
                prefs().getInt(bookId + "_end", 0)};
    }

    public void saveReadProgress(String bookId, int chapter, int beginPos, int endPos) {
        // All three values go into one edit, so they are applied together rather than leaving a
        // chapter with a stale position.
        prefs().edit().putInt(bookId + "_chapter", chapter).putInt(bookId + "_begin", beginPos)
                .putInt(bookId + "_end", endPos).apply();
    }

    // 2 为男声 xiaoyu，其余为女声 xiaoyan
    public int getTTSReadVoicer() {
        // The default 1 selects the female voice under the rule above.
        return prefs().getInt("ttsVoicer", 1);
    }

    public void setTTSReadVoicer(int voicer) {
        prefs().edit().putInt("ttsVoicer", voicer).apply();
    }

    public int getTTSReadSpeed() {
        return prefs().getInt("ttsSpeed", 50);
    }

    public void setTTSReadSpeed(int speed) {
        prefs().edit().putInt("ttsSpeed", speed).apply();
    }

    // "系统"、"系统（加粗）" 或已下载字体的名称
    public String getReadFont() {
        // The default is the plain system font.
        return prefs().getString("readFont", "系统");
    }

    public void setReadFont(String name) {
        prefs().edit().putString("readFont", name).apply();
    }
}
