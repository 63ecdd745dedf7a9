// Stand-in for the Huawei HMS SDK's HuaweiPush: reaches no push server. getToken hands the app's PushReceiver
// (the one the manifest declares) a token made from the device's ANDROID_ID, and getPushState the client's
// connection state, both on the main thread; a null or unconnected client gets nothing.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;

import java.util.UUID;

public class HuaweiPush {

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (client != null && client.isConnected()) {
                Context context = client.getContext();
                String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String token = UUID.nameUUIDFromBytes(("hms" + device).getBytes()).toString().replace("-", "");
                deliver(context, new Intent(PushReceiver.ACTION_TOKEN).putExtra("token", token));
            }
            return new PendingResult<TokenResult>() {
                @Override
                public void setResultCallback(final ResultCallback<TokenResult> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new TokenResult());
                        }
                    });
                }
            };
        }

        public static void getPushState(HuaweiApiClient client) {
            if (client != null && client.isConnected()) {
                deliver(client.getContext(), new Intent(PushReceiver.ACTION_PUSH_STATE).putExtra("push_state", true));
            }
        }
    }

    private static void deliver(final Context app, final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityInfo[] receivers = app.getPackageManager()
                            .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
                    for (ActivityInfo info : receivers) {
                        Class<?> type = app.getClassLoader().loadClass(info.name);
                        if (PushReceiver.class.isAssignableFrom(type)) {
                            // Unlike a system broadcast, the receiver's onReceive is called
                            // directly on a new instance, so it has no pending result and goAsync
                            // returns null inside it.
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
