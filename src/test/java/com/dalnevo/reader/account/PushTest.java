/*
 * Tests push handling by calling the Xiaomi and Huawei receivers' onReceive directly with
 * hand-built intents. A registration id or token must set App.deviceToken. Log lines under the
 * Xiaomi receiver's tag must show the alias being set after login and unset after logout. A Huawei
 * pass-through message must post a notification whose tap intent targets the push handler with the
 * raw JSON. The push handler must forward to the book detail screen when a bookid is present and
 * to the main screen otherwise.
 */
package com.dalnevo.reader.account;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.receiver.HWPushReceiver;
import com.dalnevo.reader.receiver.MiPushReceiver;
import com.dalnevo.reader.view.activity.BookDetailActivity;
import com.dalnevo.reader.view.activity.MainActivity;
import com.dalnevo.reader.view.activity.PushHandleActivity;
import com.huawei.hms.support.api.push.PushReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * The application context that each test uses for the receivers, the notification manager and
     * the started-activity checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the intent the app started, asserts it targets the push handler, builds the handler
     * from it and returns whatever the handler starts next; callers must trigger a push first.
     */
    private Intent openedFromPush() {
        Intent handle = shadowOf(app).getNextStartedActivity();
        assertEquals(PushHandleActivity.class.getName(), handle.getComponent().getClassName());
        PushHandleActivity activity = Robolectric.buildActivity(PushHandleActivity.class, handle).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void registerTheDeviceForPush() throws Exception {
        // Clearing the token first means the wait below can only pass once a new token is
        // assigned.
        App.deviceToken = null;
        idleUntil(() -> App.deviceToken != null);
        logIn();
        idleFor(100);
        // Clears earlier log entries so the alias checks below see only lines written from here
        // on.
        ShadowLog.reset();
        // Mimics a Xiaomi register command result whose single argument is the registration id.
        new MiPushReceiver().onReceive(app, new Intent(PushMessageReceiver.ACTION_REGISTER)
                .putExtra("command", MiPushClient.COMMAND_REGISTER)
                .putStringArrayListExtra("arguments", new ArrayList<>(Collections.singletonList("mi-reg-id"))));
        assertEquals("mi-reg-id", App.deviceToken);
        idleFor(100);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MiPushReceiver");
        // A set-alias success line logged under the receiver's tag shows the alias was set after
        // login.
        assertTrue(logs.stream().anyMatch(log -> log.msg.equals("onCommandResult: set-alias success")));
        // A later Huawei token overwrites the Xiaomi id, since App holds a single token.
        new HWPushReceiver().onReceive(app, new Intent(PushReceiver.ACTION_TOKEN).putExtra("token", "hw-token"));
        assertEquals("hw-token", App.deviceToken);
        App.logout();
        idleFor(100);
        logs = ShadowLog.getLogsForTag("MiPushReceiver");
        // After logout the receiver logs an unset-alias command result.
        assertTrue(logs.stream().anyMatch(log -> log.msg.equals("onCommandResult: unset-alias")));
    }

    @Test
    public void huaweiPushMessageBecomesANotification() throws Exception {
        String content = "{\"title\":\"新章节\",\"message\":\"青云剑歌更新了\",\"bookid\":\"101\"}";
        // The Huawei payload arrives as UTF-8 bytes under the "msg" extra.
        new HWPushReceiver().onReceive(app, new Intent(PushReceiver.ACTION_PUSH_MSG).putExtra("msg", content.getBytes("UTF-8")));
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is expected, with its title and text taken from the JSON
        // fields.
        assertEquals(1, all.size());
        assertEquals("新章节", all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("青云剑歌更新了", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(PushHandleActivity.class.getName(), open.getComponent().getClassName());
        // The whole JSON string is passed on unchanged, so the handler can read bookid from it.
        assertEquals(content, open.getStringExtra("content"));
    }

    @Test
    public void openThePushedBookOrHome() throws Exception {
        // A Xiaomi click carries the JSON as "content"; its bookid leads to the detail screen.
        new MiPushReceiver().onReceive(app, new Intent(PushMessageReceiver.ACTION_CLICKED)
                .putExtra("content", "{\"bookid\":\"101\"}"));
        Intent detail = openedFromPush();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("book_id"));
        // Besides the book id, the forwarded intent carries a push flag of 1.
        assertEquals(1, detail.getIntExtra("push", 0));

        // A Huawei notification-opened event whose JSON has no bookid falls back to the main
        // screen.
        new HWPushReceiver().onReceive(app, new Intent(PushReceiver.ACTION_EVENT)
                .putExtra("event", PushReceiver.Event.NOTIFICATION_OPENED.name())
                .putExtra("pushMsg", "{\"title\":\"活动\"}"));
        assertEquals(MainActivity.class.getName(), openedFromPush().getComponent().getClassName());

        // Two notifications are posted, so the test has to pick the right one by title; the second
        // one has no bookid.
        for (String content : new String[]{"{\"title\":\"《星河归途》更新了\",\"bookid\":\"102\"}", "{\"title\":\"周末书单\"}"}) {
            new HWPushReceiver().onReceive(app, new Intent(PushReceiver.ACTION_PUSH_MSG).putExtra("msg", content.getBytes("UTF-8")));
            Thread.sleep(1000); // the receiver numbers its notifications by the second
        }
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Sends the book notification's PendingIntent as a tap would; get() throws if no title
        // matches.
        all.stream().filter(n -> n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("《星河归途》"))
                .findFirst().get().contentIntent.send();
        assertEquals("102", openedFromPush().getStringExtra("book_id"));
    }
}
