/*
 * Opens the main screen on its third tab and checks the ranking list: the boys' and girls' groups
 * with their rankings, expanding a group through its "更多" row, and the list screen a ranking row
 * opens, whose week and total tabs each call getRankList with their own tab value.
 */
package com.dalnevo.reader.store;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnevo.reader.R;
import com.dalnevo.reader.view.activity.BookListActivity;
import com.dalnevo.reader.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class RankingFragmentTest extends StoreTestCase {

    @Test
    public void rankings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.fragment_novel_tab)).getTabAt(2).select();
        View ranks = activity.findViewById(R.id.fragment_ranking_recycler);
        // Waits for the last of the nine texts.
        idleUntilShown(ranks, "女生新书榜");
        assertEquals(Arrays.asList("男生", "男生热门榜", "男生完结榜", "更多男生榜", "女生", "女生热门榜", "女生完结榜", "更多女生榜",
                "女生新书榜"), texts(ranks));
        click(ranks, "女生新书榜"); // collapsible, with nothing under it
        // The adapter still holds nine items after that click.
        assertEquals(9, ((RecyclerView) ranks).getAdapter().getItemCount());
        click(ranks, "更多男生榜");
        // Expanding the boys' group puts one more text ahead of "更多女生榜", which moves from index 7
        // to 8.
        idleUntilShown(ranks, "男生最佳榜");
        assertEquals("更多女生榜", texts(ranks).get(8));

        click(ranks, "男生热门榜");
        // The started Intent is replayed into a new BookListActivity, which first loads its "周榜"
        // page with rid "1320" and tab "week".
        Intent next = started(activity, BookListActivity.class);
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class, next).setup().get();
        View pager = list.findViewById(R.id.book_list_pager);
        idleUntilShown(pager, "山海长明");
        assertEquals(Arrays.asList("周榜", "月榜", "总榜"), texts(list.findViewById(R.id.book_list_tab)));
        assertEquals("1320", lastRequest("getRankList").get("rid"));
        assertEquals("week", lastRequest("getRankList").get("tab"));
        assertEquals(Arrays.asList("青云剑歌", "星河归途", "山海长明"), texts(pager, R.id.books_item2_name));
        ((TabLayout) list.findViewById(R.id.book_list_tab)).getTabAt(2).select();
        // The third tab asks getRankList with tab "total" and lists the same books in another
        // order.
        idleUntilShown(page(pager, 2), "山海长明");
        assertEquals("total", lastRequest("getRankList").get("tab"));
        assertEquals(Arrays.asList("星河归途", "青云剑歌", "山海长明"), texts(page(pager, 2), R.id.books_item2_name));
    }
}
