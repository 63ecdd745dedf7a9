/*
 * Shared helpers for the detail tests: a fixed book 101 as a list would hand it over, intents
 * aimed at the test application, a detail screen built through its full lifecycle, and lookups of
 * views and their text.
 */
package com.dalnevo.reader.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.view.activity.BookDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

abstract class DetailTestCase extends AppTestCase {

    /** Book 101 as a book list hands it over; record is the chosen source or null. */
    static BookModel.Book book(String record) {
        // Id 101 matches the rows and requests the tests check. Only record varies between
        // callers.
        BookModel.Book book = new BookModel.Book();
        book.id = "101";
        book.name = "青云剑歌";
        book.author = "林远舟";
        book.state = 1;
        book.novelCount = 1268000;
        book.record = record;
        return book;
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so tests act on a
     * laid-out screen.
     */
    static BookDetailActivity openDetail(BookModel.Book book) {
        return Robolectric.buildActivity(BookDetailActivity.class, intent(BookDetailActivity.class).putExtra("book", book)).setup().get();
    }

    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so views anywhere in the window are found, not only those
     * inside the content view.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
