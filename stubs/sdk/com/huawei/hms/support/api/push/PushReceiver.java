// Stand-in for the Huawei HMS SDK's PushReceiver: the base of the app's push receiver. It maps the broadcasts
// below to its callbacks; HuaweiPush sends the token and push-state ones. An event broadcast carries
// "event" (an Event name) and the extras onEvent reads ("pushNotifyId", "pushMsg").
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MSG = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH_EVENT";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        switch (String.valueOf(intent.getAction())) {
            case ACTION_TOKEN:
                onToken(context, intent.getStringExtra("token"), extras);
                break;
            case ACTION_PUSH_MSG:
                onPushMsg(context, intent.getByteArrayExtra("msg"), extras);
                break;
            case ACTION_PUSH_STATE:
                onPushState(context, intent.getBooleanExtra("push_state", false));
                break;
            case ACTION_EVENT:
                onEvent(context, Event.valueOf(intent.getStringExtra("event")), extras);
                break;
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
