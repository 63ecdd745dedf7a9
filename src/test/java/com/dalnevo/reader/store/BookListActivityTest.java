/*
 * Checks the book list screen opened for a category or a tag: each test builds it with open(),
 * waits until a row name shows, then checks the tab titles, the row names of a pager page, the
 * parameters of the last getNovelList call that BackendServer recorded, and the Intent a row click
 * starts.
 */
package com.dalnevo.reader.store;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.dalnevo.reader.R;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.server.BackendServer;
import com.dalnevo.reader.view.activity.BookDetailActivity;
import com.dalnevo.reader.view.activity.BookListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BookListActivityTest extends StoreTestCase {

    /**
     * Starts the activity as TYPE_CATEGOTY; key names the extra that carries id, "tag_id" in the
     * first test and "categoty_id" in the others.
     */
    private static BookListActivity open(String key, String id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class)
                .putExtra("type", BookListActivity.TYPE_CATEGOTY).putExtra("title", title).putExtra(key, id);
        return Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
    }

    @Test
    public void booksOfACategoryOrTag() throws Exception {
        BookListActivity activity = open("tag_id", "12", "修仙");
        View latest = page(activity.findViewById(R.id.book_list_pager), 0);
        // Waiting for the second row's name means the first page, tab "最新", has loaded both its
        // rows.
        idleUntilShown(latest, "山海长明");
        assertEquals(Arrays.asList("最新", "完结", "最热"), texts(activity.findViewById(R.id.book_list_tab)));
        assertEquals(Arrays.asList("青云剑歌", "山海长明"), texts(latest, R.id.books_item2_name));
        // The "tag_id" extra reaches the server as "tagid", and the first tab asks for order
        // "updateTime".
        Map<String, String> request = lastRequest("getNovelList");
        assertEquals("12", request.get("tagid"));
        assertEquals("updateTime", request.get("order"));

        click(latest, "山海长明");
        // The clicked row passes its BookModel.Book as the serializable "book" extra, here with id
        // "103".
        assertEquals("103", ((BookModel.Book) started(activity, BookDetailActivity.class).getSerializableExtra("book")).id);
    }

    @Test
    public void eachTabAsksForItsOwnOrder() throws Exception {
        BookListActivity activity = open("categoty_id", "1", "玄幻");
        View pager = activity.findViewById(R.id.book_list_pager);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.book_list_tab);
        idleUntilShown(page(pager, 0), "山海长明");
        // Selecting a tab loads its own page; the second tab sends state "2" and no order at all.
        tabs.getTabAt(1).select();
        idleUntilShown(page(pager, 1), "山海长明");
        assertEquals("2", lastRequest("getNovelList").get("state"));
        assertNull(lastRequest("getNovelList").get("order"));
        assertEquals(Arrays.asList("星河归途", "山海长明"), texts(page(pager, 1), R.id.books_item2_name));
        tabs.getTabAt(2).select();
        idleUntilShown(page(pager, 2), "山海长明");
        // The third tab asks for order "heats" and gets three rows.
        assertEquals("heats", lastRequest("getNovelList").get("order"));
        assertEquals(Arrays.asList("星河归途", "青云剑歌", "山海长明"), texts(page(pager, 2), R.id.books_item2_name));
    }

    @Test
    public void pullingToRefreshReplacesTheRows() throws Exception {
        View latest = page(open("categoty_id", "2", "言情").findViewById(R.id.book_list_pager), 0);
        idleUntilShown(latest, "晚风与你");
        BGARefreshLayout refresher = latest.findViewById(R.id.book_list_refresher);
        refresher.beginRefreshing();
        // beginRefreshing starts a reload; the wait ends once the layout reports IDLE again.
        idleUntil(() -> refresher.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        // Two requests in all, the first load and the refresh, and the rows afterwards are only
        // the refreshed ones, with no old rows left.
        assertEquals(2, BackendServer.requests().size());
        assertEquals(Arrays.asList("长安月下", "晚风与你"), texts(latest, R.id.books_item2_name));
    }
}
