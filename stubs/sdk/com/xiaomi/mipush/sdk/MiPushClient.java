// Stand-in for the Xiaomi push SDK's MiPushClient: reaches no push server. registerPush hands the app's
// PushMessageReceiver (the one the manifest declares) a register result with a regId made from the device's
// ANDROID_ID, and setAlias and unsetAlias a set-alias or unset-alias result, all on the main thread.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SET_ACCOUNT = "set-account";

    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((appId + device).getBytes()).toString();
        deliver(context, PushMessageReceiver.ACTION_REGISTER, COMMAND_REGISTER, regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        deliver(context, PushMessageReceiver.ACTION_COMMAND, COMMAND_SET_ALIAS, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        deliver(context, PushMessageReceiver.ACTION_COMMAND, COMMAND_UNSET_ALIAS, alias);
    }

    private static void deliver(Context context, String action, String command, String argument) {
        final Context app = context.getApplicationContext();
        final Intent intent = new Intent(action)
                .putExtra("command", command)
                .putExtra("result_code", (long) ErrorCode.SUCCESS)
                .putStringArrayListExtra("arguments", new ArrayList<>(Arrays.asList(argument)));
        // The receiver gets results on the main thread here, while the MiPush SDK calls
        // PushMessageReceiver's methods off the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityInfo[] receivers = app.getPackageManager()
                            .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
                    for (ActivityInfo info : receivers) {
                        Class<?> type = app.getClassLoader().loadClass(info.name);
                        if (PushMessageReceiver.class.isAssignableFrom(type)) {
                            // Rather than sending a broadcast, this calls onReceive directly on a
                            // new receiver instance, so goAsync returns null inside it.
                            intent.setClassName(app, info.name);
                            ((BroadcastReceiver) type.newInstance()).onReceive(app, intent);
                        }
                    }
                } catch (PackageManager.NameNotFoundException | ClassNotFoundException
                        | InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
