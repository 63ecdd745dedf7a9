/*
 * Drives the book detail screen for book 101 through Robolectric and checks how it reacts to login
 * state, to shelf and download rows in the app database, and to server answers. Each test builds
 * the screen with the DetailTestCase helpers and waits with idleUntil for its asynchronous loads.
 * It then reads view texts, toasts and the intents the screen started. Rows inserted before the
 * screen opens decide what it shows, so database setup has to come before openDetail.
 */
package com.dalnevo.reader.detail;

import android.content.Intent;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.db.entity.Download;
import com.dalnevo.reader.db.entity.Shelf;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.view.activity.BookDetailActivity;
import com.dalnevo.reader.view.activity.LoginActivity;
import com.dalnevo.reader.view.activity.ReadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BookDetailRulesTest extends DetailTestCase {

    /**
     * Inserts a type-1 download row for book 101 on the given source. The status passed in is what
     * the screen reads: 1 in the running-download test, 2 in the shelf test, where the button
     * shows the cached label.
     */
    private static void saveDownload(String source, int status) {
        Download download = new Download();
        download.setBookId("101");
        download.setSourceId(source);
        download.setType(1);
        download.setStatus(status);
        App.getDB().downloadDao().insert(download);
    }

    @Test
    public void unknownBookIdShowsTheServersFailure() throws Exception {
        Intent intent = intent(BookDetailActivity.class).putExtra("book_id", "999").putExtra("push", 1);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // The toast appears only once the lookup of id 999 has failed. The next wait needs the
        // latest dialog, which must already exist, to be dismissed.
        idleUntil(() -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With the lookup failed, the name view is never filled in.
        assertEquals("", text(activity, R.id.book_detail_name));
    }

    @Test
    public void loggedOutActionsOpenLogin() throws Exception {
        BookDetailActivity activity = openDetail(book("1011"));
        // While logged out, each of the four buttons must route to login. getNextStartedActivity
        // removes the intent it returns, so each pass checks the start caused by its own click.
        for (int id : new int[]{R.id.book_detail_add, R.id.book_detail_read, R.id.book_detail_index_btn, R.id.book_detail_download}) {
            activity.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Idles briefly so that pending main-thread work settles before the next click.
            idleFor(100);
        }
    }

    @Test
    public void bookAlreadyOnShelfUsesItsSource() throws Exception {
        logIn();
        Shelf shelf = new Shelf();
        shelf.setId("101");
        shelf.setSourceID("1012");
        App.getDB().shelfDao().insert(shelf);
        saveDownload("1012", 2);
        // The book carries no source (record null), so the sourceid in the newChapter request can
        // only come from the shelf row that points at 1012.
        BookDetailActivity activity = openDetail(book(null));
        idleUntil(() -> lastRequest("newChapter") != null);
        assertEquals("1012", lastRequest("newChapter").get("sourceid"));
        // Three chapters is the count for source 1012; source 1011 shows four in the download
        // tests.
        idleUntil(() -> text(activity, R.id.book_detail_index).equals("查看目录 共（3）章"));
        assertEquals("求更新", text(activity, R.id.book_detail_add));
        assertEquals("阅读", text(activity, R.id.book_detail_read));
        assertEquals("已缓存", text(activity, R.id.book_detail_download));
        activity.findViewById(R.id.book_detail_read).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The reader receives the book with its record set to the shelf's source.
        assertEquals("1012", ((BookModel.Book) read.getSerializableExtra("book")).record);
    }

    @Test
    public void runningDownloadIsNotStartedTwice() throws Exception {
        logIn();
        saveDownload("1011", 1);
        BookDetailActivity activity = openDetail(book("1011"));
        // Waiting for the newChapter request makes the click land after the screen's start-up
        // requests.
        idleUntil(() -> lastRequest("newChapter") != null);
        activity.findViewById(R.id.book_detail_download).performClick();
        idleUntil(() -> "正在缓存，请勿重复操作".equals(ShadowToast.getTextOfLatestToast()));
        // A download already recorded as running must not start DownloadService again, and the
        // screen stays open.
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());
    }
}
