/*
 * Reaches the find-password screen through the login screen's forget link, then toggles its email
 * and username tabs. It checks that the single input field swaps its hint and input type, and that
 * the chosen tab is disabled while the other one is enabled again.
 */
package com.dalnevo.reader.account;

import android.text.InputType;
import android.widget.EditText;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.view.activity.FindPassActivity;
import com.dalnevo.reader.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindPassActivityTest extends AppTestCase {

    @Test
    public void findPasswordTabsSwitchTheField() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget).performClick();
        ShadowLooper.idleMainLooper();
        // Built from the intent the login screen started, so the test follows the real navigation
        // instead of launching the screen directly.
        FindPassActivity activity = Robolectric.buildActivity(FindPassActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.find_pass_edit);
        activity.findViewById(R.id.find_pass_email).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入注册邮箱", edit.getHint().toString());
        // Email mode combines the text class with the email-address variation; username mode later
        // falls back to plain TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, edit.getInputType());
        // The email tab becomes disabled once it is selected, and is enabled again after switching
        // to username.
        assertFalse(activity.findViewById(R.id.find_pass_email).isEnabled());
        activity.findViewById(R.id.find_pass_username).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入用户名", edit.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
        assertTrue(activity.findViewById(R.id.find_pass_email).isEnabled());
    }
}
