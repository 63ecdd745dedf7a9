/*
 * Drives the book detail screen and the screens it leads to against the test backend, using book
 * 101 with source 1011 and a related book 102. Tests open the screen from a push-style intent or
 * through openDetail with book(null) or book("1011"). They wait for the asynchronous requests,
 * then check displayed text, recorded requests and the next started intent or service. The flows
 * covered are related books, adding to the shelf and then asking for updates, choosing a source
 * before reading, the table of contents, downloading the whole book into files and the database,
 * sharing, author search and comments. The index and download tests clear cached chapters first,
 * so chapter data is fetched again.
 */
package com.dalnevo.reader.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.manager.DataManager;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.service.DownloadService;
import com.dalnevo.reader.view.activity.BookDetailActivity;
import com.dalnevo.reader.view.activity.BookIndexActivity;
import com.dalnevo.reader.view.activity.CommentActivity;
import com.dalnevo.reader.view.activity.DiscussDetailActivity;
import com.dalnevo.reader.view.activity.MainActivity;
import com.dalnevo.reader.view.activity.ReadActivity;
import com.dalnevo.reader.view.activity.ReviewDetailActivity;
import com.dalnevo.reader.view.activity.SearchActivity;
import com.dalnevo.reader.view.activity.SourcesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookDetailActivityTest extends DetailTestCase {

    /**
     * Class name of an intent's target component; an implicit intent has no component, so this
     * would throw.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void viewBookDetailsFromPush() throws Exception {
        // Launched by id with push=1, the form the push handler forwards, instead of with a
        // serialized book.
        Intent intent = intent(BookDetailActivity.class).putExtra("book_id", "101").putExtra("push", 1);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // The chapter count arrives with the newChapter response, so the wait is on the index
        // label.
        idleUntil(() -> text(activity, R.id.book_detail_index).equals("查看目录 共（4）章"));
        assertEquals("青云剑歌", text(activity, R.id.book_detail_name));
        assertEquals("连载中  |  126.8万字", text(activity, R.id.book_detail_state));
        assertEquals("最新：第四章 初试锋芒", text(activity, R.id.book_detail_latest));
        assertEquals("1011", lastRequest("newChapter").get("sourceid"));
        // When the screen is opened from a push, no related request is made.
        assertNull(lastRequest("related"));
        // Finishing a detail screen opened from a push starts MainActivity.
        activity.finish();
        assertEquals(MainActivity.class.getName(), screen(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void relatedBooks() throws Exception {
        BookDetailActivity activity = openDetail(book(null));
        RecyclerView related = view(activity, R.id.book_detail_related_recycler);
        // Waits until both related books are laid out before clicking the first.
        idleUntil(() -> related.getChildCount() == 2);
        assertEquals("星河归途", text(related.getChildAt(0), R.id.related_item_name));
        related.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), screen(next));
        // The next detail screen receives the related book as a serialized Book whose id is 102.
        assertEquals("102", ((BookModel.Book) next.getSerializableExtra("book")).id);
    }

    @Test
    public void addBookToShelfOrAskForUpdate() throws Exception {
        logIn();
        BookDetailActivity activity = openDetail(book(null));
        Button add = view(activity, R.id.book_detail_add);
        // Waiting for newChapter lets the screen finish loading before the button is used.
        idleUntil(() -> lastRequest("newChapter") != null);
        add.performClick();
        // After the book is shelved, the same button changes from adding to the shelf to asking
        // for updates.
        idleUntil(() -> "求更新".contentEquals(add.getText()));
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        assertNotNull(App.getDB().shelfDao().findByID("101"));
        add.performClick();
        // Asking for updates sends seekNewChapter for book 101 and disables the button.
        idleUntil(() -> !add.isEnabled());
        assertEquals("已开启更新提醒，有新章节时会通知您", ShadowToast.getTextOfLatestToast());
        assertEquals("101", lastRequest("seekNewChapter").get("bookid"));
    }

    @Test
    public void startReadingChoosingSourceFirst() throws Exception {
        logIn();
        BookDetailActivity activity = openDetail(book(null));
        idleUntil(() -> lastRequest("newChapter") != null);
        // With no source chosen yet, the read button shows 转码阅读 and opens the source picker for a
        // result.
        assertEquals("转码阅读", text(activity, R.id.book_detail_read));
        activity.findViewById(R.id.book_detail_read).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SourcesActivity.ACTION_TRY_READ, choose.intent.getIntExtra("action", 0));
        SourcesActivity sources = Robolectric.buildActivity(SourcesActivity.class, choose.intent).setup().get();
        RecyclerView list = view(sources, R.id.activity_sources_recycler);
        idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        idleUntil(sources::isFinishing);
        // Passes the picker's result intent back to the detail screen by hand, and the detail
        // screen then starts reading.
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(sources).getResultIntent());
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), screen(read));
        // The chosen source 1011 ends up as the book's record in the read intent.
        assertEquals("1011", ((BookModel.Book) read.getSerializableExtra("book")).record);
        // No customNovel request is sent on this path.
        assertNull(lastRequest("customNovel"));
    }

    @Test
    public void openTableOfContents() throws Exception {
        logIn();
        // Clearing the cached chapters of book 101, source 1011 makes the index load from the
        // backend.
        DataManager.getInstance().clearChapters("101", "1011");
        BookDetailActivity activity = openDetail(book("1011"));
        activity.findViewById(R.id.book_detail_index_btn).performClick();
        Intent index = shadowOf(activity).getNextStartedActivity();
        BookIndexActivity screen = Robolectric.buildActivity(BookIndexActivity.class, index).setup().get();
        assertEquals("青云剑歌", text(screen, R.id.base_titlebar_title));
        RecyclerView chapters = view(screen, R.id.book_index_recycler);
        // The adapter may not exist until the list loads, so it is null-checked before the count
        // of five is awaited.
        idleUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() == 5);
        assertEquals("1011", lastRequest("getNovelChapterList").get("sourceid"));
    }

    @Test
    public void downloadWholeBook() throws Exception {
        logIn();
        DataManager.getInstance().clearChapters("101", "1011");
        BookDetailActivity activity = openDetail(book("1011"));
        idleUntil(() -> lastRequest("newChapter") != null);
        activity.findViewById(R.id.book_detail_download).performClick();
        idleUntil(() -> "已加入下载队列".equals(ShadowToast.getTextOfLatestToast()));
        // The screen starts a download service; building it and calling handleIntent runs the job
        // synchronously on the test thread.
        Intent intent = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
        // The download button's label changes to 已缓存 once the download completes.
        idleUntil(() -> text(activity, R.id.book_detail_download).equals("已缓存"));
        assertEquals("\"青云剑歌\"下载完成", ShadowToast.getTextOfLatestToast());
        File dir = new File(activity.getFilesDir(), "book/101/1011");
        String[] files = dir.list();
        Arrays.sort(files);
        // There is one file per chapter, named by chapter number; sorting makes the check
        // independent of listing order.
        assertArrayEquals(new String[]{"1.txt", "2.txt", "3.txt", "4.txt"}, files);
        String first = new String(Files.readAllBytes(new File(dir, "1.txt").toPath()), StandardCharsets.UTF_8);
        // Chapter text begins with two full-width spaces as a paragraph indent.
        assertTrue(first.startsWith("　　青石村坐落在群山深处"));
        // The download record looked up with type 1 must end at status 2.
        assertEquals(2, App.getDB().downloadDao().findByType("101", "1011", 1).getStatus());
    }

    @Test
    public void shareBook() throws Exception {
        BookDetailActivity activity = openDetail(book(null));
        // The title bar's right icon is the share action on this screen.
        activity.findViewById(R.id.base_titlebar_right_icon).performClick();
        idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moreBooksByThisAuthor() throws Exception {
        BookDetailActivity activity = openDetail(book(null));
        // Tapping the author starts an author search; keyword_type 1 becomes type "author" in the
        // novel_search request.
        activity.findViewById(R.id.book_detail_author).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), screen(search));
        assertEquals("林远舟", search.getStringExtra("keyword"));
        assertEquals(1, search.getIntExtra("keyword_type", 0));
        // Only setup is needed, since the check is on the search request the screen sends.
        Robolectric.buildActivity(SearchActivity.class, search).setup();
        idleUntil(() -> lastRequest("novel_search") != null);
        assertEquals("林远舟", lastRequest("novel_search").get("keyword"));
        assertEquals("author", lastRequest("novel_search").get("type"));
    }

    @Test
    public void comments() throws Exception {
        BookDetailActivity activity = openDetail(book(null));
        activity.findViewById(R.id.book_detail_comment_more).performClick();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TabLayout tabs = view(comments, R.id.comment_tab);
        // The comments screen opens on its second tab, the review list.
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView reviews = view(comments, R.id.fragment_review_recycler);
        idleUntil(() -> reviews.getChildCount() > 0);
        // The review list adapter holds ten entries.
        assertEquals(10, reviews.getAdapter().getItemCount());
        reviews.getChildAt(0).performClick();
        assertEquals(ReviewDetailActivity.class.getName(), screen(shadowOf(comments).getNextStartedActivity()));
        // Switching to the first tab shows the discussion list, whose first item opens the
        // discussion detail screen.
        tabs.getTabAt(0).select();
        RecyclerView discussions = view(comments, R.id.fragment_disscuss_recycler);
        idleUntil(() -> discussions.getChildCount() > 0);
        discussions.getChildAt(0).performClick();
        Intent discuss = shadowOf(comments).getNextStartedActivity();
        assertEquals(DiscussDetailActivity.class.getName(), screen(discuss));
        assertEquals("讨论详情", text(Robolectric.buildActivity(DiscussDetailActivity.class, discuss).setup().get(), R.id.base_titlebar_title));
    }
}
