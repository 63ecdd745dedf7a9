/*
 * Checks that picking the curl style in SetFlipActivity switches an open reader from the cover
 * style to a PageWidget while keeping the shown page. The reader starts in style 2 and moves to
 * its second page. The picker's intent and its result are passed through sent(). The test then
 * waits for the new page view to report the same {chapter, begin, end}.
 */
package com.dalnevo.reader.reading;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalnevo.reader.R;
import com.dalnevo.reader.view.activity.SetFlipActivity;
import com.dalnevo.reader.widget.reader.PageWidget;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetFlipActivityTest extends ReaderTestCase {

    @Test
    public void chooseThePageTurnStyle() throws Exception {
        open(readIntent(false), 2);
        tap(400);
        int[] at = pos();
        click(R.id.setting_flip_btn);
        Intent choose = shadowOf(reader).getNextStartedActivity();
        SetFlipActivity flip = Robolectric.buildActivity(SetFlipActivity.class, sent(choose)).setup().get();
        // Choosing the simulate style must show its check mark; leaving by back must then return
        // has_changed as true.
        flip.findViewById(R.id.set_flip_simulate_btn).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, flip.findViewById(R.id.set_flip_simulate_checked).getVisibility());
        flip.findViewById(R.id.base_titlebar_back).performClick();
        Intent result = shadowOf(flip).getResultIntent();
        assertTrue(result.getBooleanExtra("has_changed", false));
        shadowOf(reader).receiveResult(choose, Activity.RESULT_OK, sent(result));
        // The new view must be a PageWidget, laid out, and at the same position as before the
        // switch.
        waitFor(() -> page() instanceof PageWidget && page().getWidth() > 0 && Arrays.equals(at, pos()));
    }
}
