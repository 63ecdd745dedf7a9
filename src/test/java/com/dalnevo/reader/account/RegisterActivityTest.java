/*
 * Tests registration reached through the login screen's register link. Valid input logs the new
 * user in, sends the email in the register request, starts the main screen and finishes both the
 * register and login screens. Other tests check the order of field validation, where each failing
 * field shows its own toast and no request is sent. They also check that a name the backend
 * already holds is refused without logging in.
 */
package com.dalnevo.reader.account;

import android.content.Intent;
import android.widget.EditText;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.view.activity.LoginActivity;
import com.dalnevo.reader.view.activity.MainActivity;
import com.dalnevo.reader.view.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestCase {

    /**
     * Fills all four fields, taps register and drains the main looper, so any validation toast is
     * visible on return; an empty string stands for no email.
     */
    private void fill(RegisterActivity activity, String name, String pass1, String pass2, String email) {
        ((EditText) activity.findViewById(R.id.register_username)).setText(name);
        ((EditText) activity.findViewById(R.id.register_password1)).setText(pass1);
        ((EditText) activity.findViewById(R.id.register_password2)).setText(pass2);
        ((EditText) activity.findViewById(R.id.register_email)).setText(email);
        activity.findViewById(R.id.register_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void register() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        fill(activity, "newreader", "abc123", "abc123", "new@dalnevo.com");
        idleUntil(() -> App.isLogin);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newreader", App.getUserData().u_name);
        assertEquals("new@dalnevo.com", lastRequest("register").get("email"));
        // After registering, the main screen starts and the login screen that led here finishes
        // too.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerInputChecks() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The username is checked first, even when the passwords are valid.
        fill(activity, "", "abc123", "abc123", "");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        fill(activity, "newreader", "", "abc123", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill(activity, "newreader", "abc123", "", "");
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        fill(activity, "newreader", "abc123", "abc124", "");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // The malformed address adds no toast, so the count stays at the four above, and as
        // checked below it still sends no register request.
        fill(activity, "newreader", "abc123", "abc123", "new@dalnevo");
        assertEquals(4, ShadowToast.shownToastCount());
        // The 200 ms idle gives a stray request time to reach the backend before asserting that
        // none did.
        idleFor(200);
        assertNull(lastRequest("register"));
        assertFalse(App.isLogin);
    }

    @Test
    public void registerRefusesATakenName() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // "reader" is a name the backend already holds; the login tests log in with it.
        fill(activity, "reader", "abc123", "abc123", "");
        idleUntil(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.isLogin);
        assertFalse(activity.isFinishing());
    }
}
