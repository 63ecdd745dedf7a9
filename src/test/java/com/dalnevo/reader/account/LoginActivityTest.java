/*
 * Exercises the login screen against the test backend: password login, auto-login for an account
 * registered with this device's id, Weibo and in-house third-party login, input checks that run
 * before any request, and the server's refusals. Each test opens a fresh screen. Completion is
 * judged by the shared App login flag, the latest toast, the requests the backend recorded and
 * whether the screen is finishing. The third-party test logs out midway so the second provider
 * starts from a logged-out state.
 */
package com.dalnevo.reader.account;

import android.widget.EditText;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.Http;
import com.dalnevo.reader.server.BackendServer;
import com.dalnevo.reader.view.activity.LoginActivity;
import com.dalnevo.reader.view.activity.WFAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume, so its views are ready when it
     * returns.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields, taps the button and drains the main looper, so synchronous validation
     * toasts are already shown when this returns.
     */
    private void logInWith(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void logInWithUsernameAndPassword() throws Exception {
        LoginActivity activity = open();
        logInWith(activity, "reader", "123456");
        // Login completes asynchronously, so the test waits on the App flag before reading the
        // user data.
        idleUntil(() -> App.isLogin);
        assertEquals("10001", App.getUserData().u_uid);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logInWithThisDevicesAccount() throws Exception {
        // Registers an account tied to this device's id first, which makes the newly opened screen
        // offer the automatic-login dialog.
        Http.getService().register(API.BASE_URL, "register", "phone", "secret", "", androidId()).execute();
        LoginActivity activity = open();
        idleUntil(() -> dialogView("该设备已注册，是否自动登录？") != null);
        dialogView("确认").performClick();
        assertEquals("phone", App.getUserData().u_name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logInWithThirdPartyAccount() throws Exception {
        // The return value is dropped; only the call itself matters before the screen opens.
        androidId();
        LoginActivity activity = open();
        activity.findViewById(R.id.login_sns_weibo).performClick();
        idleUntil(() -> App.isLogin);
        assertEquals("sina", lastRequest("weibobind").get("platform"));
        // Weibo login registers an account, and the name sent in that register request becomes the
        // logged-in user's name.
        assertEquals(App.getUserData().u_name, lastRequest("register").get("username"));
        assertTrue(activity.isFinishing());

        // Logging out resets the shared login state, so the in-house provider is tested from
        // scratch.
        App.logout();
        activity = open();
        activity.findViewById(R.id.login_sns_dalnevo).performClick();
        ShadowActivity.IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
        WFAuthActivity wf = Robolectric.buildActivity(WFAuthActivity.class, auth.intent).setup().get();
        wf.findViewById(R.id.wf_auth_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Passes the auth screen's result code and intent back to the login screen by hand,
        // because both activities were built separately.
        shadowOf(activity).receiveResult(auth.intent, shadowOf(wf).getResultCode(), shadowOf(wf).getResultIntent());
        idleUntil(() -> App.isLogin);
        assertEquals("feng", lastRequest("login_forweibo").get("platform"));
        assertEquals("feng", lastRequest("weibobind").get("platform"));
    }

    @Test
    public void loginInputChecks() throws Exception {
        LoginActivity activity = open();
        // A single space counts as no username, so the username toast appears; an empty password
        // then gets its own toast.
        logInWith(activity, " ", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        logInWith(activity, "reader", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        idleFor(200);
        // The 200 ms idle gives a stray request time to reach the backend before asserting that
        // none arrived.
        assertNull(lastRequest("login"));
        assertFalse(App.isLogin);
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity activity = open();
        logInWith(activity, "reader", "654321");
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logInWith(activity, "nobody", "123456");
        idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.isLogin);
        assertFalse(activity.isFinishing());

        androidId();
        // The backend fails only login_forweibo requests, so the flow must close its progress
        // dialog without logging in.
        BackendServer.fail(request -> "login_forweibo".equals(request.get("action")));
        activity.findViewById(R.id.login_sns_weibo).performClick();
        idleUntil(() -> lastRequest("login_forweibo") != null);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(App.isLogin);
    }
}
