/*
 * Drives the feedback list screen under Robolectric. It checks the title, that the list adapter
 * holds ten entries and has laid out rows, and that the title bar's right icon starts the feedback
 * editor with its own title and publish label.
 */
package com.dalnevo.reader.account;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.view.activity.FeedBackActivity;
import com.dalnevo.reader.view.activity.FeedListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedListActivityTest extends AppTestCase {

    /**
     * Reads the current text of a TextView found by id; the cast throws ClassCastException if the
     * id names another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackListAndEditScreen() throws Exception {
        FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        // Runs the tasks posted to the main looper so the list content is in place before the
        // counts are read.
        ShadowLooper.idleMainLooper();
        assertEquals("反馈建议", text(activity, R.id.base_titlebar_title));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.feed_list_recycler);
        assertEquals(10, list.getAdapter().getItemCount());
        // The item count alone doesn't show that layout happened; a positive child count shows
        // rows were actually laid out.
        assertTrue(list.getChildCount() > 0);
        activity.findViewById(R.id.base_titlebar_right_icon).performClick();
        // The editor is built from the intent the list screen just started, so this checks where
        // the click leads rather than a fresh launch.
        FeedBackActivity edit = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("编辑", text(edit, R.id.base_titlebar_title));
        assertEquals("发布", text(edit, R.id.base_titlebar_right_text));
    }
}
