package com.dalnevo.reader;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dalnevo.reader.app.App;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.Http;
import com.dalnevo.reader.http.HttpUtils;
import com.dalnevo.reader.model.UserModel;

import com.dalnevo.reader.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started in-process before the app's classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static {
        // Set in a static initializer so reader.api holds the server address before any test
        // touches app classes that read it; a @Before method would run too late.
        System.setProperty("reader.api", BackendServer.start());
    }

    @Before
    public void resetServer() {
        // Each test starts from the server's initial state, so lastRequest sees only this test's
        // requests and any earlier login is forgotten.
        BackendServer.reset();
    }

    /** Runs what a test leaves posted, such as ButterKnife's re-enabling of clicks, which a reset looper would drop for good. */
    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server replies arrive on it), failing after 10 s. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep give the 10 s limit. The condition is checked after each
        // idle, so one that already holds returns after a single pass.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting on the main looper");
    }

    /** Runs the main looper for a while, for work that leaves no mark to wait on. */
    protected static void idleFor(long millis) throws Exception {
        // Rounds up to whole 50 ms steps: idleFor(100) idles twice, idleFor(120) three times, and
        // zero or less never idles.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The last request the server received for the action, or null. */
    protected static Map<String, String> lastRequest(String action) {
        // Keeps overwriting, so the last match in the server's list wins.
        Map<String, String> found = null;
        for (Map<String, String> request : BackendServer.requests()) {
            if (action.equals(request.get("action"))) {
                found = request;
            }
        }
        return found;
    }

    /** Logs the seeded user in through the server's login action, keeping the password as LoginActivity does. */
    protected static UserModel.UserData logIn() throws IOException {
        String body = Http.getService().login(API.BASE_URL, "login", "reader", "123456").execute().body();
        UserModel model = HttpUtils.parse(body, UserModel.class).data;
        // Set before App.login so the member it stores carries the password, as after a login
        // through the screen.
        model.member.passwd = "123456";
        App.login(model);
        return model.member;
    }

    /** Gives the device the ANDROID_ID a real one has (Robolectric's has none) and returns it. */
    protected static String androidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c01d2e4b768");
        return "5f3a9c01d2e4b768";
    }

    /** The view of the latest dialog that shows exactly this text, or null. */
    protected static View dialogView(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Returns null instead of failing on getWindow when no dialog has been shown yet.
        if (ShadowDialog.getLatestDialog() == null) {
            return null;
        }
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // The lookup can match views whose text only contains the wanted text. This exact
            // comparison stops "确定" from matching a longer message. Every match is assumed to be a
            // TextView.
            if (text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }
}
