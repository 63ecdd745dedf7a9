/*
 * Covers changing the password from the account screen. A matching pair is sent in a profile
 * request together with the old password. That logs the user out, finishes both screens and starts
 * the login screen, where the new password then logs in. A second test checks that a blank new
 * password or a mismatched pair only shows a toast, clears both fields on a mismatch and sends no
 * request.
 */
package com.dalnevo.reader.account;

import android.widget.EditText;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.view.activity.AccountActivity;
import com.dalnevo.reader.view.activity.LoginActivity;
import com.dalnevo.reader.view.activity.ModifyPassActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModifyPassActivityTest extends AppTestCase {

    /**
     * Enters both password fields, taps the title bar's right text, which acts as submit here, and
     * drains the main looper.
     */
    private static void submit(ModifyPassActivity activity, String pass1, String pass2) {
        ((EditText) activity.findViewById(R.id.modify_pass_1)).setText(pass1);
        ((EditText) activity.findViewById(R.id.modify_pass_2)).setText(pass2);
        activity.findViewById(R.id.base_titlebar_right_text).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void changeThePasswordThenLogInAgain() throws Exception {
        logIn();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.account_modify_pass).performClick();
        ShadowLooper.idleMainLooper();
        ModifyPassActivity activity = Robolectric.buildActivity(ModifyPassActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        submit(activity, "654321", "654321");
        // A successful change ends the session, so the wait is on the login flag turning false.
        idleUntil(() -> !App.isLogin);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // The profile request carries 123456 as the old password, the one the later login no
        // longer uses.
        assertEquals("123456", lastRequest("profile").get("oldpasswd"));
        assertTrue(account.isFinishing());
        assertTrue(activity.isFinishing());

        // The login screen is built from the intent the password screen started, and the new
        // password 654321 must now log in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("reader");
        ((EditText) login.findViewById(R.id.login_password)).setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        idleUntil(() -> App.isLogin);
    }

    @Test
    public void changePasswordInputChecks() throws Exception {
        logIn();
        ModifyPassActivity activity = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
        // A single space counts as no new password.
        submit(activity, " ", "");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "654321", "654320");
        assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());
        // After a mismatch both fields are emptied, so the user must type them again.
        assertEquals("", ((EditText) activity.findViewById(R.id.modify_pass_1)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.modify_pass_2)).getText().toString());
        // The 200 ms idle gives a request that shouldn't happen time to reach the backend before
        // checking that none did.
        idleFor(200);
        assertNull(lastRequest("profile"));
    }
}
