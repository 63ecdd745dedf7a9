package com.dalnevo.reader.account;

import android.widget.EditText;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void logInWithUsernameAndPassword() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText("reader");
        ((EditText) activity.findViewById(R.id.login_password)).setText("123456");
        activity.findViewById(R.id.login_btn).performClick();
        idleUntil(() -> App.isLogin);
        assertEquals("10001", App.getUserData().u_uid);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
