/*
 * Base for the download tests. It offers a fixed book 101 on source 1011, the opening text of its
 * four chapters, a way to open a screen logged in with that book, synchronous runs of
 * DownloadService, and a check on the saved chapter files. The Config qualifiers fix the window
 * size for every subclass.
 */
package com.dalnevo.reader.download;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.manager.DataManager;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@Config(qualifiers = "w480dp-h800dp")
abstract class DownloadTestCase extends AppTestCase {

    /**
     * OPENINGS[n - 1] is the start of chapter n's text, used both to check saved files and to
     * write pre-cached chapters.
     */
    static final String[] OPENINGS = {"青石村坐落在群山深处", "夜里，断剑忽然发出幽幽的青光", "三年一度的青云宗收徒大会", "入门考核的第一关是登天梯"};

    static BookModel.Book book() {
        BookModel.Book book = new BookModel.Book();
        book.id = "101";
        book.name = "青云剑歌";
        book.record = "1011";
        book.state = 1;
        return book;
    }

    /**
     * Logs in and clears the in-memory chapters of 101/1011 before building the screen, so each
     * screen loads its chapter list afresh. The book extra is added to the caller's intent, which
     * may already carry other extras.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        logIn();
        DataManager.getInstance().clearChapters("101", "1011");
        intent.setClass(RuntimeEnvironment.getApplication(), screen).putExtra("book", book());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the intent through the real DownloadService, synchronously on the test thread. */
    static void runService(Intent intent) {
        DownloadService service = Robolectric.buildIntentService(DownloadService.class, intent).create().get();
        // onHandleIntent is protected, so it is called by reflection. This skips onStartCommand
        // and the IntentService worker thread, and the work is finished when the call returns.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
    }

    /** Chapter n's file holds chapter n's text, for every chapter of source 1011. */
    static void assertChaptersSaved() throws Exception {
        for (int n = 1; n <= 4; n++) {
            File file = DownloadManager.getInstance().getChapterFile("101", "1011", n);
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Saved text starts with two U+3000 ideographic spaces before the opening. The file's
            // content serves as the failure message.
            assertTrue(text, text.startsWith("\u3000\u3000" + OPENINGS[n - 1]));
        }
    }
}
