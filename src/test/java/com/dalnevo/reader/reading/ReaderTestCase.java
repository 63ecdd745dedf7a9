/*
 * Base for the reader tests: starts ReadActivity in a 480x800 window with native graphics and
 * supplies the helpers that open it, touch its page, click its views and wait. Before each test it
 * clears the chapter data of book 101's two sources and logs in. open() builds the activity with a
 * flip style and blocks until a page is laid out and chapter 2's file exists. page() and pos()
 * read the current page view, and every helper that acts ends with waitFor, which runs the main
 * looper and lets posted work and animations finish.
 */
package com.dalnevo.reader.reading;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.manager.DataManager;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.utils.PrefsUtils;
import com.dalnevo.reader.view.activity.ReadActivity;
import com.dalnevo.reader.widget.reader.BaseReadView;

import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Opens the reader (480x800) on book 101, source 1011, logged in as the server's user; touches its page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public abstract class ReaderTestCase extends AppTestCase {

    /**
     * Set by open() and replaced on each call; tests that reopen the reader lose the earlier
     * activity.
     */
    protected ActivityController<ReadActivity> controller;
    protected ReadActivity reader;

    @Before
    public void logInAndForgetChapters() throws Exception {
        // Applies to both sources, 1011 and 1012, so tests start with no chapter data kept from
        // earlier runs.
        DataManager.getInstance().clearChapters("101", "1011");
        DataManager.getInstance().clearChapters("101", "1012");
        logIn();
    }

    /**
     * record is the source the reader opens (1011); inShelf sets whether the book counts as
     * already on the shelf.
     */
    protected static Intent readIntent(boolean inShelf) {
        BookModel.Book book = new BookModel.Book();
        book.id = "101";
        book.name = "青云剑歌";
        book.record = "1011";
        book.isInShelf = inShelf;
        return new Intent(App.getInstance(), ReadActivity.class).putExtra("book", book);
    }

    /** Opens the reader with the page-turn style (1 curl, 2 cover); waits for a page and chapter 2's prefetch. */
    protected void open(Intent intent, int flipStyle) throws Exception {
        // Stored before the activity is built, so the new reader starts with this style.
        PrefsUtils.getInstance().putInt("flipStyle", flipStyle);
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        reader = controller.get();
        // A page has a width only after layout; chapter 2's file must also exist, so tests start
        // after the next chapter has been fetched.
        waitFor(() -> page() != null && page().isPrepared && page().getWidth() > 0
                && DownloadManager.getInstance().getChapterFile("101", "1011", 2) != null);
    }

    protected BaseReadView page() {
        ViewGroup frame = (ViewGroup) reader.findViewById(R.id.activity_read_frame);
        // The page view is the frame's first child; null while none is attached, which the waits
        // rely on.
        return frame.getChildCount() == 0 ? null : (BaseReadView) frame.getChildAt(0);
    }

    /** {chapter, begin, end} of the page shown. */
    protected int[] pos() {
        return page().getReadPos();
    }

    /** Runs the main looper, its clock going on (animations, delayed posts), until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 100 ms looper time plus a real 50 ms sleep: about 20 s of simulated
        // time and at least 10 s of wall time, during which background threads can progress,
        // before the test fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    protected void tap(float x) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
        waitFor(() -> true);
    }

    /** Drags across the page; returns whether the frame drawn halfway differs from the page before. */
    protected boolean drag(float fromX, float toX) throws Exception {
        Bitmap before = draw();
        touch(MotionEvent.ACTION_DOWN, fromX);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
        // Compared at the midpoint, while the finger is still down, so the frame shows the turn in
        // progress and not the finished page.
        boolean moved = !before.sameAs(draw());
        touch(MotionEvent.ACTION_MOVE, toX);
        touch(MotionEvent.ACTION_UP, toX);
        waitFor(() -> true);
        return moved;
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(page().getWidth(), page().getHeight(), Bitmap.Config.ARGB_8888);
        page().draw(new Canvas(bitmap));
        return bitmap;
    }

    private void touch(int action, float x) {
        // Every touch is at y=600, in the lower part of the 800-high page; only x varies.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 600, 0);
        page().dispatchTouchEvent(event);
        event.recycle();
    }

    protected void click(int id) throws Exception {
        reader.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The intent as another activity receives it: through a Parcel, so that no extra is shared. */
    protected static Intent sent(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts from its first byte.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The view showing the text under root, or null. */
    protected static View find(View root, String text) {
        // Depth-first search that returns the first view whose text matches exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
