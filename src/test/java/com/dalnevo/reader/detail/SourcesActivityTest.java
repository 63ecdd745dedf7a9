/*
 * Checks the source picker for book 101 twice. First as a guest, picking another source sends no
 * customNovel request. Then, logged in with source 1011 marked current, the pick must update the
 * shelf row, send selectSource, finish the screen, and return the book and new source ids as its
 * result.
 */
package com.dalnevo.reader.detail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.view.activity.SourcesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SourcesActivityTest extends DetailTestCase {

    @Test
    public void chooseOrSwitchSource() throws Exception {
        Intent asGuest = intent(SourcesActivity.class).putExtra("book", book("1011")).putExtra("action", SourcesActivity.ACTION_READ);
        SourcesActivity guest = Robolectric.buildActivity(SourcesActivity.class, asGuest).setup().get();
        RecyclerView sources = view(guest, R.id.activity_sources_recycler);
        // The list fills asynchronously, so the wait holds until both source rows are bound.
        idleUntil(() -> sources.getChildCount() == 2);
        sources.getChildAt(1).performClick();
        // Gives any request the click could trigger time to go out before asserting that none did.
        idleFor(200);
        assertNull(lastRequest("customNovel"));

        logIn();
        // The sourceid extra marks 1011 as the current source, which the first row's indicator
        // reflects.
        Intent intent = intent(SourcesActivity.class).putExtra("book", book("1011"))
                .putExtra("action", SourcesActivity.ACTION_READ).putExtra("sourceid", "1011");
        SourcesActivity activity = Robolectric.buildActivity(SourcesActivity.class, intent).setup().get();
        RecyclerView list = view(activity, R.id.activity_sources_recycler);
        idleUntil(() -> list.getChildCount() == 2);
        View current = list.getChildAt(0);
        View other = list.getChildAt(1);
        assertEquals("书海阁", text(current, R.id.source_item_name));
        assertEquals("(62%的人已选择)", text(current, R.id.source_item_percent));
        assertEquals("第四章 初试锋芒", text(current, R.id.source_item_update));
        // Only the current source's row shows the indicator; the other row keeps it gone.
        assertEquals(View.VISIBLE, current.findViewById(R.id.sources_item_indicator).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.sources_item_indicator).getVisibility());
        other.performClick();
        // The wait ends once the screen finishes. The asserts below expect the customNovel and
        // selectSource requests, the shelf update and the result to be in place by then.
        idleUntil(activity::isFinishing);
        assertEquals("101", lastRequest("customNovel").get("bookid"));
        // The shelf row for 101 now holds the picked source 1012.
        assertEquals("1012", App.getDB().shelfDao().findByID("101").getSourceID());
        assertEquals("1012", lastRequest("selectSource").get("sourceid"));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("101", result.getStringExtra("bookid"));
        assertEquals("1012", result.getStringExtra("sourceid"));
    }
}
