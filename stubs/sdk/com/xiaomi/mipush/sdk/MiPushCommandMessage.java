// Stand-in for the Xiaomi push SDK's MiPushCommandMessage: the result of a command (register, set alias),
// read from the extras of the broadcast ("command", "result_code" long, "arguments" string list, "reason").
package com.xiaomi.mipush.sdk;

import android.content.Intent;

import java.util.List;

public class MiPushCommandMessage {

    private final Intent mIntent;

    MiPushCommandMessage(Intent intent) {
        mIntent = intent;
    }

    public String getCommand() {
        return mIntent.getStringExtra("command");
    }

    public long getResultCode() {
        return mIntent.getLongExtra("result_code", ErrorCode.SUCCESS);
    }

    public List<String> getCommandArguments() {
        return mIntent.getStringArrayListExtra("arguments");
    }

    public String getReason() {
        return mIntent.getStringExtra("reason");
    }
}
