/*
 * Pages through the reader for book 101 and checks two rules. Paging crosses chapter boundaries in
 * both directions, refetching a chapter whose file was deleted. Raising the font size and lowering
 * it again returns to the same position, compared through pos() before and after.
 */
package com.dalnevo.reader.reading;

import com.dalnevo.reader.R;
import com.dalnevo.reader.manager.DownloadManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BaseReadViewTest extends ReaderTestCase {

    @Test
    public void pagesRunOverChapterEnds() throws Exception {
        open(readIntent(false), 1);
        int[] first = pos();
        tap(60);
        // On the first page of chapter 1, a backward tap shows a toast and leaves the position
        // unchanged.
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(first, pos());
        assertTrue(DownloadManager.getInstance().getChapterFile("101", "1011", 2).delete()); // not fetched yet
        tap(400);
        int[] last = pos();
        tap(400);
        // Going forward past the end of chapter 1 reaches the start of chapter 2 once its deleted
        // file has been fetched again.
        waitFor(() -> pos()[0] == 2 && pos()[1] == 0);
        tap(60);
        // A backward tap from chapter 2's first page lands on the last page of chapter 1 recorded
        // before.
        assertArrayEquals(last, pos());
    }

    @Test
    public void fontSizeChangeKeepsThePosition() throws Exception {
        open(readIntent(false), 2);
        tap(400);
        int[] at = pos();
        for (int i = 0; i < 3; i++) {
            click(R.id.setting_font_up);
        }
        // With the bigger font, the recorded at[1] lies strictly between the current pos()[1] and
        // pos()[2].
        assertTrue(pos()[1] < at[1] && at[1] < pos()[2]);
        for (int i = 0; i < 3; i++) {
            click(R.id.setting_font_down);
        }
        assertArrayEquals(at, pos());
    }
}
