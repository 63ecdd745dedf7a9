/*
 * Handles Xiaomi push callbacks for the app. A clicked notification with non-empty content opens
 * PushHandleActivity with that content in a new task. A successful registration stores the
 * registration id as the app-wide device token and re-applies aliases or tags, the same
 * destination the Huawei receiver's onToken uses. Command results for alias and account setting
 * are logged by outcome, and other commands by name.
 */
package com.dalnevo.reader.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.view.activity.PushHandleActivity;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class MiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        long messageId = miPushMessage.getMessageId();
        String title = miPushMessage.getTitle();
        String content = miPushMessage.getContent();
        Map<String, String> extra = miPushMessage.getExtra();
        String json = "";
        // Extras are serialised to a JSON string only when present; otherwise json stays empty.
        if (extra != null) {
            json = JSONObject.toJSONString(extra);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        long messageId = miPushMessage.getMessageId();
        String title = miPushMessage.getTitle();
        String content = miPushMessage.getContent();
        Map<String, String> extra = miPushMessage.getExtra();
        String json = "";

        if (extra != null) {
            json = JSONObject.toJSONString(extra);
        }

        // PushHandleActivity receives the notification's content string, not the extras JSON;
        // empty content opens nothing.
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

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        long messageId = miPushMessage.getMessageId();
        String title = miPushMessage.getTitle();
        String content = miPushMessage.getContent();
        Map<String, String> extra = miPushMessage.getExtra();
        String json = "";
        if (extra != null) {
            json = JSONObject.toJSONString(extra);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        String command = commandMessage.getCommand();
        long code = commandMessage.getResultCode();
        List<String> arguments = commandMessage.getCommandArguments();
        // The size checks make these null when the command has fewer arguments, instead of
        // throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Alias results are logged only on success, account results log success or the failure
        // reason, and any other command just logs its name.
        if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
            if (code == ErrorCode.SUCCESS) {
                Log.d(TAG, "onCommandResult: " + command + " success");
            }
        } else if (MiPushClient.COMMAND_SET_ACCOUNT.equals(command)) {
            if (code == ErrorCode.SUCCESS) {
                Log.d(TAG, "onCommandResult: " + command + " success");
            } else {
                Log.d(TAG, "onCommandResult: " + command + " error:" + commandMessage.getReason());
            }
        } else {
            Log.d(TAG, "onCommandResult: " + command);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        String command = commandMessage.getCommand();
        Log.d(TAG, "onReceiveRegisterResult: " + command);
        long code = commandMessage.getResultCode();
        List<String> arguments = commandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Only a successful register command passes the registration id, taken from its first
        // argument, to onRegisterSuccess; other results are only logged.
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (code == ErrorCode.SUCCESS) {
                onRegisterSuccess(cmdArg1);
            }
        }
    }

    private void onRegisterSuccess(String regId) {
        // The id becomes App.deviceToken, and setAliasOrTags then runs with it in place.
        App.deviceToken = regId;
        Log.d(TAG, "onRegisterSuccess: " + regId);
        App.setAliasOrTags();
    }

}
