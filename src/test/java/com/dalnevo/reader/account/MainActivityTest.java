/*
 * Opens the main screen and waits for the dialog it shows at start to be dismissed. It then checks
 * the four tab titles, that the second tab is preselected with the novel fragment visible, and
 * that selecting the first tab shows the book fragment. Finally it taps each shortcut and checks
 * which screen starts; the account shortcut leads to login before logIn() and to the account
 * screen after it.
 */
package com.dalnevo.reader.account;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.view.activity.AboutUsActiivty;
import com.dalnevo.reader.view.activity.AccountActivity;
import com.dalnevo.reader.view.activity.FeedListActivity;
import com.dalnevo.reader.view.activity.LoginActivity;
import com.dalnevo.reader.view.activity.MainActivity;
import com.dalnevo.reader.view.activity.SearchActivity;
import com.dalnevo.reader.view.fragment.BookFragment;
import com.dalnevo.reader.view.fragment.NovelFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * For every fragment the manager holds, visibility must equal being of the given type:
     * fragments of that type are visible and all others hidden.
     */
    private static void assertShown(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertEquals(type.isInstance(fragment), fragment.isVisible());
        }
    }

    /**
     * Compares class names from the started intent, so the target screen is never actually
     * launched.
     */
    private static void assertOpens(MainActivity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openTheApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getLatestDialog() is null before any dialog appears, hence the null check ahead of
        // isShowing().
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tab);
        String[] titles = {"书架", "书城", "社区", "资讯"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // Position 1 is the second tab, so the app opens on 书城 rather than the shelf.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertShown(activity, NovelFragment.class);
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertShown(activity, BookFragment.class);

        assertOpens(activity, R.id.main_search, SearchActivity.class);
        assertOpens(activity, R.id.main_account, LoginActivity.class);
        assertOpens(activity, R.id.main_feedback, FeedListActivity.class);
        assertOpens(activity, R.id.main_about, AboutUsActiivty.class);
        // The same shortcut is tapped again after logging in, and its target changes from login to
        // account.
        logIn();
        assertOpens(activity, R.id.main_account, AccountActivity.class);
    }
}
