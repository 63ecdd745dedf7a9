/*
 * Runs DownloadService directly on chapter ranges and whole books of book 101. It checks what each
 * run leaves behind: chapter files, download rows in the database, local broadcasts and
 * notifications. Ranges are built by range() from chapter ids of source 1011, and every run goes
 * through runService on the test thread. BackendServer.fail makes chosen requests fail, which the
 * second half of the first test uses to check the failure path.
 */
package com.dalnevo.reader.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnevo.reader.app.App;
import com.dalnevo.reader.manager.DataManager;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.model.DownloadModel;
import com.dalnevo.reader.server.BackendServer;
import com.dalnevo.reader.service.DownloadService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadServiceTest extends DownloadTestCase {

    /**
     * Builds the range at list position index covering chapters start to end inclusive, with
     * status 1. For example, range(1, 3, 4) lists the chapter ids 1011_3 and 1011_4.
     */
    private static DownloadModel range(int index, int start, int end) {
        DownloadModel model = new DownloadModel();
        model.index = index;
        model.start = start;
        model.end = end;
        model.status = 1;
        model.list = new ArrayList<>();
        for (int n = start; n <= end; n++) {
            model.list.add("1011_" + n);
        }
        return model;
    }

    @Test
    public void downloadProgressAndCompletion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.dalnevo.reader.ACTION_DOWNLOAD_PROGRESS");
        filter.addAction("com.dalnevo.reader.ACTION_DOWNLOAD_COMPLETE");
        // Progress and completion arrive as local broadcasts, and the receiver keeps them in order
        // of arrival for the checks below.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        Intent intent = new Intent(app, DownloadService.class).setAction("com.dalnevo.reader.ACTION_DOWNLOAD_LST")
                .putExtra("download_book", book())
                .putExtra("download_model_list", new ArrayList<>(Arrays.asList(range(0, 1, 2), range(1, 3, 4))));
        runService(intent);
        // Idling the main looper delivers any broadcasts still queued for the receiver before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertChaptersSaved();
        // The first broadcast is a progress of exactly zero.
        assertEquals(0.0, received.get(0).getDoubleExtra("download_progress", -1), 0);
        List<String> completed = new ArrayList<>();
        for (Intent it : received) {
            assertEquals("101", it.getStringExtra("download_book_id"));
            if (it.getAction().endsWith("COMPLETE")) {
                // Each completion broadcast carries its range's index, collected as text to
                // compare against the expected order.
                completed.add(it.getIntExtra("download_model_index", -1) + "");
            } else {
                assertTrue(it.getDoubleExtra("download_progress", -1) >= 0 && it.getDoubleExtra("download_progress", -1) <= 1);
            }
        }
        // Range 0 completes before range 1, and a completion is the last broadcast of all.
        assertEquals(Arrays.asList("0", "1"), completed);
        assertTrue(received.get(received.size() - 1).getAction().endsWith("COMPLETE"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int index = 0; index < 2; index++) {
            // Each range's notification uses its index as id. For index 1 the title names chapters
            // 2*1+1=3 to 2*1+2=4.
            Notification n = shadowOf(manager).getNotification(index);
            assertEquals("青云剑歌 第" + (2 * index + 1) + "-" + (2 * index + 2) + "章", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("下载完成", n.extras.getString(Notification.EXTRA_TEXT));
            // Each range's row is at status 2 after a successful run.
            assertEquals(2, App.getDB().downloadDao().findByIndex("101", "1011", 2 * index + 1, 2 * index + 2).getStatus());
        }

        // From here on, the request for chapter 1011_3 fails, so rerunning range 1 alone must end
        // in failure.
        BackendServer.fail(request -> "1011_3".equals(request.get("chapterid")));
        runService(new Intent(app, DownloadService.class).setAction("com.dalnevo.reader.ACTION_DOWNLOAD_LST")
                .putExtra("download_book", book()).putExtra("download_model_list", new ArrayList<>(Arrays.asList(range(1, 3, 4)))));
        // The failed run replaces the text of notification 1, and the row for chapters 3 to 4
        // drops to status 0.
        assertEquals("下载失败", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, App.getDB().downloadDao().findByIndex("101", "1011", 3, 4).getStatus());
    }

    @Test
    public void wholeBookFetchesTheChapterListWhenNotInMemory() throws Exception {
        BookModel.Book unknown = book();
        unknown.record = "9999";
        // Source 9999 is tried first. For each book the in-memory chapter list is cleared, so the
        // service has to request it with the book's own source.
        for (BookModel.Book book : Arrays.asList(unknown, book())) {
            DataManager.getInstance().clearChapters(book.id, book.record);
            runService(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                    .setAction("com.dalnevo.reader.ACTION_DOWNLOAD_ALL").putExtra("download_book", book));
            assertEquals(book.record, lastRequest("getNovelChapterList").get("sourceid"));
        }
        // The unknown source leaves no type-1 row, while source 1011 ends with every chapter saved
        // and its row at status 2.
        assertNull(App.getDB().downloadDao().findByType("101", "9999", 1));
        assertChaptersSaved();
        assertEquals(2, App.getDB().downloadDao().findByType("101", "1011", 1).getStatus());
    }
}
