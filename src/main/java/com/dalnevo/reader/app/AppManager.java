/*
 * Keeps a registry of live activities so that all instances of one class can be finished from
 * anywhere.
 */
package com.dalnevo.reader.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class AppManager {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Matches the exact class, not subclasses, and loops over a copy so the list can change during
     * the loop.
     */
    public static void finish(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
