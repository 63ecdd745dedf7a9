/*
 * Tests the chapter-range download screen for book 101, whose four chapters form one range row. It
 * covers choosing and starting that range, the thread on which loaded ranges reach the list
 * adapter, and a range whose chapters are already all cached. Every test opens the screen through
 * DownloadTestCase.open, which logs in and first clears the in-memory chapter list. Robolectric
 * does not run started services, so the first test hands the intent to runService itself.
 */
package com.dalnevo.reader.download;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.model.ChapterModel;
import com.dalnevo.reader.view.activity.DownloadActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DownloadActivityTest extends DownloadTestCase {

    @Test
    public void downloadChosenChapterRanges() throws Exception {
        DownloadActivity activity = open(DownloadActivity.class, new Intent());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_download_recycler);
        // One row covers chapters 1 to 4, the whole book.
        idleUntil(() -> list.getChildCount() == 1);
        idleFor(500); // the download check run on opening has answered
        assertEquals("第1章-第4章", text(list.getChildAt(0), R.id.download_item_title));
        // Checking the row's box selects its four chapters, and the count view reports them.
        list.getChildAt(0).findViewById(R.id.download_item_check).performClick();
        assertEquals("已选：4章节", text(activity.getWindow().getDecorView(), R.id.activity_download_count));
        Button button = (Button) activity.findViewById(R.id.activity_download_btn);
        assertEquals("开始下载", button.getText().toString());
        button.performClick();
        // The service starts only after asynchronous work; the customNovel request for book 101
        // checked next has been sent by then.
        idleUntil(() -> shadowOf(activity).peekNextStartedService() != null);
        assertEquals("101", lastRequest("customNovel").get("bookid"));
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals("com.dalnevo.reader.ACTION_DOWNLOAD_LST", intent.getAction());
        // Before the service has run, the row reports 0 percent.
        assertEquals("下载中 0%", text(list.getChildAt(0), R.id.download_item_status));
        runService(intent);
        assertChaptersSaved();
        // The row for chapters 1 to 4 is at status 2 once the service has finished.
        assertEquals(2, App.getDB().downloadDao().findByIndex("101", "1011", 1, 4).getStatus());
        idleUntil(() -> "已缓存".equals(text(list.getChildAt(0), R.id.download_item_status)));
    }

    @Test
    public void rangesReachTheListOnTheMainThreadOnly() throws Exception {
        // Collects every task meant for RxJava's IO scheduler instead of running it, so the test
        // decides when, and on which thread, background work runs.
        Queue<Runnable> background = new ConcurrentLinkedQueue<>();
        // This is installed before the screen opens so that its subscriptions pick up the queuing
        // scheduler. The reset in the finally block restores the normal scheduler for later tests.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(background::add));
        try {
            DownloadActivity activity = open(DownloadActivity.class, new Intent());
            RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.activity_download_recycler)).getAdapter();
            int shown = 0;
            // Runs up to 20 rounds and stops after the first round in which the adapter gains
            // rows.
            for (int i = 0; i < 20 && shown == 0; i++) {
                Thread worker = new Thread(() -> {
                    // Tasks queued while draining run in the same pass, because poll continues
                    // until the queue is empty.
                    for (Runnable task; (task = background.poll()) != null; ) {
                        task.run();
                    }
                });
                worker.start();
                worker.join(); // the screen's background work so far, off the main thread,
                assertEquals(shown, adapter.getItemCount()); // has left the adapter's list as it was
                // Idling the main looper delivers the results posted by the background work; only
                // then may the adapter change.
                shadowOf(Looper.getMainLooper()).idle();
                shown = adapter.getItemCount();
            }
            // Exactly one range row appears, the same count the first test sees.
            assertEquals(1, shown);
        } finally {
            RxJavaHooks.reset();
        }
    }

    @Test
    public void cachedRangeIsNotDownloadedAgain() throws Exception {
        // Writes chapters 1 to 4 of source 1011 to their files before the screen opens, so its
        // check on opening finds the whole range cached.
        for (int n = 1; n <= 4; n++) {
            ChapterModel.Chapter chapter = new ChapterModel.Chapter();
            chapter.content = OPENINGS[n - 1];
            DownloadManager.getInstance().saveChapterFile("101", "1011", n, chapter);
        }
        DownloadActivity activity = open(DownloadActivity.class, new Intent());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_download_recycler);
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("已缓存", text(list.getChildAt(0), R.id.download_item_status));
        // A cached range offers no checkbox.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.download_item_check).getVisibility());
        // The title bar's right action answers with the all-cached toast, and the start button
        // stays disabled.
        activity.findViewById(R.id.base_titlebar_right_text).performClick();
        assertEquals("已全部缓存", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.activity_download_btn).isEnabled());
        // Waits half a second so that a service started late would still be caught by the assert
        // below.
        idleFor(500);
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
