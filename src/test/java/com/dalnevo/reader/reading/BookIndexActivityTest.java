/*
 * Checks the table of contents and bookmarks opened from the reader. openIndex clicks the reader's
 * index button and builds BookIndexActivity from the intent the reader started. A choice made
 * there returns to the reader through controller.newIntent, and waitFor polls pos() until the
 * reader reaches the expected place. The second test also reopens the bookmark list on source
 * 1012, whose chapter list request fails.
 */
package com.dalnevo.reader.reading;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.db.entity.BookLog;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.server.BackendServer;
import com.dalnevo.reader.view.activity.BookIndexActivity;
import com.dalnevo.reader.view.activity.ReadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookIndexActivityTest extends ReaderTestCase {

    private BookIndexActivity openIndex() throws Exception {
        click(R.id.toolbar_index);
        Intent index = shadowOf(reader).getNextStartedActivity();
        // The reader's started intent goes through sent() before use, as every intent handed
        // between screens does in these tests.
        return Robolectric.buildActivity(BookIndexActivity.class, sent(index)).setup().get();
    }

    @Test
    public void tableOfContentsAndJumpToAChapter() throws Exception {
        open(readIntent(false), 2);
        BookIndexActivity index = openIndex();
        RecyclerView chapters = (RecyclerView) index.findViewById(R.id.book_index_recycler);
        waitFor(() -> find(chapters, "连载中：共4章") != null);
        TextView current = (TextView) find(chapters, "第一章 山村少年");
        // The reader is in chapter 1, so that chapter's row is drawn in R.color.red.
        assertEquals(ContextCompat.getColor(index, R.color.red), current.getCurrentTextColor());
        chapters.findContainingItemView(find(chapters, "第三章 青云宗")).performClick();
        // Picking a chapter closes the index and leaves a started intent for the reader.
        assertTrue(index.isFinishing());
        controller.newIntent(sent(shadowOf(index).getNextStartedActivity()));
        // The reader lands at the start of chapter 3.
        waitFor(() -> pos()[0] == 3 && pos()[1] == 0);
    }

    @Test
    public void openASavedBookmark() throws Exception {
        open(readIntent(true), 2);
        tap(400);
        int[] marked = pos();
        // The bookmark row displays the page's two lines, and they are used below to find that
        // row.
        String lines = page().getTwoLines();
        click(R.id.titlebar_mark);
        // Saving the mark sends a novel_mark request; waiting for it keeps the next tap from
        // running before the save.
        waitFor(() -> lastRequest("novel_mark") != null);
        // Moves on one page so the later jump has a position to return from.
        tap(400);
        BookIndexActivity index = openIndex();
        index.findViewById(R.id.book_index_title_mark).performClick();
        RecyclerView marks = (RecyclerView) index.findViewById(R.id.book_mark_recycler);
        waitFor(() -> find(marks, "第一章 山村少年") != null);
        marks.findContainingItemView(find(marks, lines)).performClick();
        Intent read = shadowOf(index).getNextStartedActivity();
        // A bookmark click asks the reader to jump by bookmark.
        assertEquals(ReadActivity.JUMP_BY_BOOKMARK, read.getIntExtra("jump_by", 0));
        controller.newIntent(sent(read));
        // Opening the mark restores exactly the recorded position.
        waitFor(() -> Arrays.equals(marked, pos()));

        BookLog log = App.getDB().bookLogDao().loadByID("101", "1011");
        log.setSourceId("1012"); // the same marks on a source whose contents can't be had
        App.getDB().bookLogDao().insert(log);
        BackendServer.fail(request -> "getNovelChapterList".equals(request.get("action")));
        // The same book, switched to source 1012 to match the edited log.
        BookModel.Book book = (BookModel.Book) readIntent(true).getSerializableExtra("book");
        book.record = "1012";
        BookIndexActivity offline = Robolectric.buildActivity(BookIndexActivity.class,
                new Intent(App.getInstance(), BookIndexActivity.class).putExtra("book", book)).setup().get();
        offline.findViewById(R.id.book_index_title_mark).performClick();
        RecyclerView offlineMarks = (RecyclerView) offline.findViewById(R.id.book_mark_recycler);
        // The mark is still listed by its lines although the chapter list request for 1012 fails.
        waitFor(() -> find(offlineMarks, lines) != null);
    }
}
