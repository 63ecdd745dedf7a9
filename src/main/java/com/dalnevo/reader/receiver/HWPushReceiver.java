/*
 * Receives Huawei HMS push callbacks and passes them into the app. A new token is stored in
 * App.deviceToken and aliases or tags are re-applied. A static handler then starts a loop that
 * queries the push channel state every five seconds until onExit clears it. Raw push messages are
 * decoded as UTF-8 JSON and shown as a notification that opens PushHandleActivity with the whole
 * payload. Notification click events dismiss the clicked notification, and any event carrying a
 * pushMsg extra opens the same activity.
 */
package com.dalnevo.reader.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushReceiver;
import com.huawei.hms.support.api.push.TokenResult;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.view.activity.PushHandleActivity;

import java.io.UnsupportedEncodingException;

public class HWPushReceiver extends PushReceiver {

    private static final String TAG = "HWPushReceiver";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.d(TAG, "onToken: " + token);
        App.deviceToken = token;
        App.setAliasOrTags();
        // Message 1 starts the status loop in StatuesHandler; each onToken call queues one more
        // message 1, and each handled one schedules the next.
        handler.sendEmptyMessage(1);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Log.d(TAG, "onPushMsg");
        try {
            String content = new String(msg, "UTF-8");
            Log.d(TAG, "onPushMsg: " + content);
            sendNofify(context, content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns true whether or not the bytes decoded.
        return true;
    }


    private void sendNofify(Context context, String content) {
        Log.d(TAG, "sendNofify");
        if (!TextUtils.isEmpty(content)) {
            // The payload is parsed as a JSON object whose title and message keys become the
            // notification's title and text.
            JSONObject jsonObj = JSONObject.parseObject(content);
            String title = jsonObj.getString("title");
            String msg = jsonObj.getString("message");
            Bundle extras = ParamsUtils.newBuilder().addParam("content", content).build();
            Intent intent = new Intent(context, PushHandleActivity.class);
            intent.putExtras(extras);
            // Seconds since the epoch serve as both the PendingIntent request code and the
            // notification id. Messages in different seconds get separate notifications, while two
            // in the same second share one id, and with FLAG_UPDATE_CURRENT the later one replaces
            // the earlier's notification and extras.
            int notifyId = (int) (System.currentTimeMillis() / 1000);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(msg);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_ALL);
            manager.notify(notifyId, builder.build());
        }
    }


    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.d(TAG, "onPushState: " + pushState);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Log.d(TAG, "onEvent: " + event.name());
        // Only open and button-click events cancel a notification, and only when a non-zero
        // pushNotifyId is present; the default 0 means none was supplied.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            Log.i(TAG, "收到通知栏消息点击事件, notifyId:" + notifyId);
            if (notifyId != 0) {
                //为了确保通知栏中的消息被清除
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
        }
        // This runs for every event type, so any event whose extras carry a non-empty pushMsg
        // opens PushHandleActivity.
        String content = extras.getString("pushMsg");
        if (!TextUtils.isEmpty(content)) {
            openHandle(context, content);
        }

    }

    private void openHandle(Context context, String content) {
        Bundle extras = ParamsUtils.newBuilder()
                .addParam("content", content)
                .build();
        Intent intent = new Intent(context, PushHandleActivity.class);
        // NEW_TASK is required because the context passed to a receiver is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        context.startActivity(intent);
    }


    public static void getTokenAsync() {
        Log.d(TAG, "getTokenAsync");
        // Returns silently without a connected API client; the callback below only logs, and the
        // token itself is stored only in onToken.
        if (App.hwAPIClient == null) {
            return;
        }
        if (!App.hwAPIClient.isConnected()) {
            return;
        }
        com.huawei.hms.support.api.client.PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(App.hwAPIClient);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {

            @Override
            public void onResult(TokenResult result) {
                Log.d(TAG, "onResult: getTokenAsync");
            }
        });
    }

    public static void getPushStatus() {
        Log.d(TAG, "getPushStatus");
        // Runs the query on AsyncTask's background executor instead of the handler's thread;
        // onPushState here only logs whatever state it receives.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // 查询push通道连接状态
                HuaweiPush.HuaweiPushApi.getPushState(App.hwAPIClient);
            }
        });
    }


    private static StatuesHandler handler = new StatuesHandler();

    private static class StatuesHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message 1 triggers one status query and reschedules itself 5000 ms later, so
            // the loop runs until onExit.
            if (msg.what == 1) {
                getPushStatus();
                sendEmptyMessageDelayed(1, 5000);
            }
        }
    }


    public static void onExit() {
        if (handler != null) {
            // Passing null removes every pending message, which ends the status loop.
            handler.removeCallbacksAndMessages(null);
        }
    }


}
