// Stand-in for the Xiaomi push SDK's PushMessageReceiver: the base of the app's push receiver. It maps the
// broadcasts below to its callbacks; MiPushClient sends the register and command ones.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_PASS_THROUGH = "com.xiaomi.mipush.PASS_THROUGH_MESSAGE";
    public static final String ACTION_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "com.xiaomi.mipush.MESSAGE_CLICKED";
    public static final String ACTION_COMMAND = "com.xiaomi.mipush.COMMAND_RESULT";
    public static final String ACTION_REGISTER = "com.xiaomi.mipush.REGISTER_RESULT";

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (String.valueOf(intent.getAction())) {
            case ACTION_PASS_THROUGH:
                onReceivePassThroughMessage(context, new MiPushMessage(intent));
                break;
            case ACTION_ARRIVED:
                onNotificationMessageArrived(context, new MiPushMessage(intent));
                break;
            case ACTION_CLICKED:
                onNotificationMessageClicked(context, new MiPushMessage(intent));
                break;
            case ACTION_COMMAND:
                onCommandResult(context, new MiPushCommandMessage(intent));
                break;
            case ACTION_REGISTER:
                onReceiveRegisterResult(context, new MiPushCommandMessage(intent));
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
