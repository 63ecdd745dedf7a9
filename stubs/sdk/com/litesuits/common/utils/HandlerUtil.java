// Stand-in for LiteSuits common's HandlerUtil: runs a task on the main thread after a delay.
package com.litesuits.common.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    public static void runOnUiThreadDelay(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
