/*
 * Tells whether a service of the given class is among the running services the system reports,
 * matching on the fully qualified class name.
 */
package com.dalnevo.reader.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {

    public static boolean isServiceRunning(Context context, Class<?> clazz) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry rather than a capped number; from Android 8.0 on,
        // the system returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Whole names are compared, so a class with the same simple name in another
                // package does not match.
                if (clazz.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
