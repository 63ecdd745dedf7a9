/*
 * Opens the main screen and checks the featured-picks list of the books tab: the first twelve
 * texts in screen order, some later section titles, and the screens that a zone entry and a book
 * row start.
 */
package com.dalnevo.reader.store;

import android.content.Intent;
import android.view.View;

import com.dalnevo.reader.R;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.view.activity.BookDetailActivity;
import com.dalnevo.reader.view.activity.MainActivity;
import com.dalnevo.reader.view.activity.ReadAreaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BooksFragmentTest extends StoreTestCase {

    @Test
    public void featuredPicks() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View books = activity.findViewById(R.id.fragment_books_recycler);
        // Waits for "经典完本专场", which is not among the first twelve texts, so the later sections
        // have loaded too.
        idleUntilShown(books, "经典完本专场");
        List<String> texts = texts(books);
        assertEquals(Arrays.asList("精品汇聚", "青云剑歌", "林远舟", "长安月下", "沈知意", "晚风与你", "温晴", "星河归途",
                "苏北辰", "女生", "更多", "长安月下"), texts.subList(0, 12));
        assertTrue(texts.containsAll(Arrays.asList("男生", "山海长明", "专题", "新书速递")));

        // The "女生" entry starts ReadAreaActivity as TYPE_GIRL with title "女生专区"; the first "青云剑歌"
        // row opens book "101".
        click(books, "女生");
        Intent area = started(activity, ReadAreaActivity.class);
        assertEquals(ReadAreaActivity.TYPE_GIRL, area.getIntExtra("type", -1));
        assertEquals("女生专区", area.getStringExtra("title"));
        click(books, "青云剑歌");
        assertEquals("101", ((BookModel.Book) started(activity, BookDetailActivity.class).getSerializableExtra("book")).id);
    }
}
