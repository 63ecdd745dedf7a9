/*
 * Opens the main screen on its second tab and checks the category grid: each category shows its
 * name, a count of new books and its tags, the first one cut short by "更多". Clicking a category, a
 * tag or "更多" is checked through the Intent it starts, and the dialog that "更多" opens lists that
 * category's tags with one more than the grid.
 */
package com.dalnevo.reader.store;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.dalnevo.reader.R;
import com.dalnevo.reader.view.activity.BookListActivity;
import com.dalnevo.reader.view.activity.MainActivity;
import com.dalnevo.reader.view.dialog.CategoryDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CategoryFragmentTest extends StoreTestCase {

    @Test
    public void categoriesAndTags() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.fragment_novel_tab)).getTabAt(1).select();
        View grid = activity.findViewById(R.id.fragment_category_recycler);
        // "甜宠" is the last text of the grid, so waiting for it means both categories are shown.
        idleUntilShown(grid, "甜宠");
        assertEquals(Arrays.asList("玄幻", "近期新增3本", "热血", "修仙", "异世", "东方", "高武", "洪荒", "王朝", "领主",
                "魔法", "更多", "言情", "近期新增2本", "古言", "都市", "甜宠"), texts(grid));

        // A category row passes its id as "categoty_id"; a tag passes its own id as "tag_id" and
        // its name as the title.
        click(grid, "言情");
        assertEquals("2", started(activity, BookListActivity.class).getStringExtra("categoty_id"));
        click(grid, "修仙");
        Intent next = started(activity, BookListActivity.class);
        assertEquals(BookListActivity.TYPE_CATEGOTY, next.getIntExtra("type", -1));
        assertEquals("修仙", next.getStringExtra("title"));
        assertEquals("12", next.getStringExtra("tag_id"));

        click(grid, "更多");
        Intent more = started(activity, CategoryDialog.class);
        CategoryDialog dialog = Robolectric.buildActivity(CategoryDialog.class, more).setup().get();
        // The dialog shows ten tags under the category name, "系统" being the one the grid left out.
        assertEquals(Arrays.asList("玄幻", "热血", "修仙", "异世", "东方", "高武", "洪荒", "王朝", "领主", "魔法", "系统"), texts(dialog.findViewById(R.id.category_dialog_title).getRootView()));
        click(dialog.findViewById(R.id.category_dialog_tags), "异世");
        next = started(dialog, BookListActivity.class);
        assertEquals(BookListActivity.TYPE_CATEGOTY, next.getIntExtra("type", -1));
        assertEquals("异世", next.getStringExtra("title"));
        assertEquals("13", next.getStringExtra("tag_id"));
        // Picking a tag both starts the list and finishes the dialog.
        assertTrue(dialog.isFinishing());
    }
}
