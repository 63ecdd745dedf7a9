package com.dalnevo.reader.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.server.BackendServer;
import com.dalnevo.reader.view.activity.AccountActivity;
import com.dalnevo.reader.view.activity.WFAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountActivityTest extends AppTestCase {

    /**
     * Logs in before building the activity so its fields show the seeded user.
     */
    private AccountActivity open() throws Exception {
        logIn();
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles after every click so posted work, such as dialogs and replies, runs before the
        // test asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real JPEG so the file holds a decodable image rather than empty bytes.
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void editTheProfile() throws Exception {
        AccountActivity activity = open();
        assertEquals("reader", text(activity, R.id.account_username));
        assertEquals("书虫", text(activity, R.id.account_nickname));
        ((EditText) activity.findViewById(R.id.account_nickname)).setText("夜读人");
        ((EditText) activity.findViewById(R.id.account_signature)).setText("晚上读书");
        click(activity, R.id.base_titlebar_right_text);
        // The activity finishing marks that the save reply has been handled.
        idleUntil(activity::isFinishing);
        assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("夜读人", App.getUserData().u_nickname);
        assertEquals("晚上读书", lastRequest("profile").get("signature"));
    }

    @Test
    public void changeTheAvatar() throws Exception {
        AccountActivity activity = open();
        click(activity, R.id.account_avatar_btn);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        writeImage(photo);
        // Hands back the picker's result as a file URI. The activity should then start the crop.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // No cropper runs here, so the test writes the image to the output path the crop intent
        // asked for.
        writeImage(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idleUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("upload", lastRequest("profile").get("type"));
        assertTrue(App.getUserData().u_avatar.contains("avatar_10001.jpg"));
    }

    @Test
    public void bindAThirdPartyAccount() throws Exception {
        // The bind requests are made with the device's ANDROID_ID, so it is set before the screen
        // opens.
        androidId();
        AccountActivity activity = open();
        click(activity, R.id.account_qq_btn);
        idleUntil(() -> "已绑定".equals(text(activity, R.id.account_qq_state)));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("tencent", lastRequest("weibobind").get("platform"));

        click(activity, R.id.account_dalnevo_btn);
        // Runs WFAuthActivity from the intent the account screen started, then returns its result
        // code and intent to the account screen.
        ShadowActivity.IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
        WFAuthActivity wf = Robolectric.buildActivity(WFAuthActivity.class, auth.intent).setup().get();
        click(wf, R.id.wf_auth_btn);
        shadowOf(activity).receiveResult(auth.intent, shadowOf(wf).getResultCode(), shadowOf(wf).getResultIntent());
        idleUntil(() -> "已绑定".equals(text(activity, R.id.account_dalnevo_state)));
        assertEquals("feng", lastRequest("weibobind").get("platform"));
    }

    @Test
    public void logOut() throws Exception {
        AccountActivity activity = open();
        click(activity, R.id.account_logout_btn);
        assertNotNull(dialogView("退出后则不能同步阅读进度和书签，你确定退出？"));
        dialogView("确定").performClick();
        assertFalse(App.isLogin);
        assertNull(App.getUserData());
        assertTrue(activity.isFinishing());
        // The stored member is cleared after the click, so the test idles briefly before checking
        // preferences.
        idleFor(100);
        assertFalse(activity.getSharedPreferences("user", Context.MODE_PRIVATE).contains("member"));
    }

    @Test
    public void expiredSessionIsRefused() throws Exception {
        androidId();
        AccountActivity activity = open();
        // Resetting drops the session from logIn while the app still believes it is logged in.
        // Bind and profile requests are then refused.
        BackendServer.reset();
        click(activity, R.id.account_weibo_btn);
        idleUntil(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未绑定", text(activity, R.id.account_weibo_state));
        ((EditText) activity.findViewById(R.id.account_nickname)).setText("夜读人");
        click(activity, R.id.base_titlebar_right_text);
        // First waits until the profile request reaches the server, then idles longer so the
        // refusal is handled before the asserts.
        idleUntil(() -> lastRequest("profile") != null);
        idleFor(200);
        assertFalse(activity.isFinishing());
        assertEquals("书虫", App.getUserData().u_nickname);
    }
}
