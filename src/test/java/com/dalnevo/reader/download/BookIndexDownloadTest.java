/*
 * Starts a whole-book download from the header of the table of contents for book 101 and runs it
 * to the end. The header click must show its toast at once and start DownloadService with
 * ACTION_DOWNLOAD_ALL. runService then executes that intent on the test thread, after which all
 * four chapter files exist and the type-1 download row is at status 2.
 */
package com.dalnevo.reader.download;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.view.activity.BookIndexActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BookIndexDownloadTest extends DownloadTestCase {

    @Test
    public void downloadTheWholeBookFromTheTableOfContents() throws Exception {
        BookIndexActivity activity = open(BookIndexActivity.class, new Intent().putExtra("type", BookIndexActivity.TYPE_INDEX));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.book_index_recycler);
        // The header row is bound asynchronously. Waiting on its download label makes the header
        // and its chapter count ready to check.
        idleUntil(() -> list.getChildCount() > 0 && "全本下载".equals(text(list.getChildAt(0), R.id.book_index_header_download)));
        assertEquals("连载中：共4章", text(list.getChildAt(0), R.id.book_index_header_title));
        list.getChildAt(0).findViewById(R.id.book_index_header_download).performClick();
        // This is asserted right after the click, so the toast is shown synchronously, before the
        // service runs.
        assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals("com.dalnevo.reader.ACTION_DOWNLOAD_ALL", intent.getAction());
        runService(intent);
        assertChaptersSaved();
        assertEquals(2, App.getDB().downloadDao().findByType("101", "1011", 1).getStatus());
        // The completion toast can arrive later on the main thread after the service run, hence
        // the wait.
        idleUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
    }
}
