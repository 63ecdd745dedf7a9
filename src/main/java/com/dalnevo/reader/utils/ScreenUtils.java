/*
 * Reads and changes screen brightness. The brightness of one activity's window is set through that
 * window's layout params, while the system-wide automatic mode is read from and written to system
 * settings.
 */
package com.dalnevo.reader.utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * If the setting is missing, the method reports manual mode by returning false instead of
     * letting the exception escape.
     */
    public static boolean isAutoBrightness(Activity activity) {
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public static void setScreenBrightness(int progress, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // progress is treated as a percentage, and anything below 1 is raised to 1 so the window
        // never gets 0: 0 gives 0.01 and 80 gives 0.8.
        lp.screenBrightness = Math.max(progress, 1) / 100f;
        // The new brightness takes effect only after the changed params are set back on the
        // window.
        activity.getWindow().setAttributes(lp);
    }

    public static void startAutoBrightness(Activity activity) {
        setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void stopAutoBrightness(Activity activity) {
        setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    // writing system settings needs the WRITE_SETTINGS grant; without it the mode stays as it is
    private static void setBrightnessMode(Activity activity, int mode) {
        // canWrite exists only from API 23, so on older versions the check is skipped and the
        // write is attempted directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            return;
        }
        try {
            // Neither the early return nor the caught SecurityException is reported to the caller,
            // so isAutoBrightness is the way to learn which mode actually resulted.
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (SecurityException ignored) {
        }
    }
}
