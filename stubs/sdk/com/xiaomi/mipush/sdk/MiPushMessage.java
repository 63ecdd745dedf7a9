// Stand-in for the Xiaomi push SDK's MiPushMessage: a pushed message, read from the extras of the broadcast
// that PushMessageReceiver maps ("message_id" long, "title", "content", "extra" a Serializable Map).
package com.xiaomi.mipush.sdk;

import android.content.Intent;

import java.util.Map;

public class MiPushMessage {

    private final Intent mIntent;

    MiPushMessage(Intent intent) {
        mIntent = intent;
    }

    public long getMessageId() {
        return mIntent.getLongExtra("message_id", 0);
    }

    public String getTitle() {
        return mIntent.getStringExtra("title");
    }

    public String getContent() {
        return mIntent.getStringExtra("content");
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getExtra() {
        return (Map<String, String>) mIntent.getSerializableExtra("extra");
    }
}
