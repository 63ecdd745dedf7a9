// Stand-in for the UMeng social SDK's UMShareAPI: getPlatformInfo opens no platform app; it completes on the
// main thread with an identity for that platform made from the device's ANDROID_ID.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;
    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    // The platform app answers through the activity's result; this stand-in never opens one.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * This stub never calls onError or onCancel. The SDK calls them when sign-in fails or the user
     * backs out.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = hex(platform.name() + device);
        String expiration = String.valueOf(System.currentTimeMillis() + TOKEN_LIFE);
        final Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("name", platform.name().toLowerCase() + "_" + uid.substring(0, 6));
        data.put("accessToken", hex(uid + expiration));
        data.put("expiration", expiration);
        data.put("unionid", hex("union" + device));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, data);
            }
        });
    }

    private static String hex(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }
}
