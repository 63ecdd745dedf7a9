/*
 * Drives ReadActivity under Robolectric through the base class's helpers, checking whole reading
 * scenarios: turning pages, saving and restoring progress, moving between chapters, bookmarks,
 * look settings, volume keys, leaving with the shelf offer, opening the detail screen and
 * switching source. Each test calls open() first. It then acts with tap, drag, press or click and
 * reads the shown page through pos(), which gives {chapter, begin, end}. Assertions also check
 * side effects outside the view: requests recorded under a name, chapter files kept by
 * DownloadManager, rows in App.getDB() and values in SettingManager. Clearing the "read_settings"
 * preferences drops the locally stored reading position.
 */
package com.dalnevo.reader.reading;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.db.entity.BookLog;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.manager.SettingManager;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.view.activity.BookDetailActivity;
import com.dalnevo.reader.view.activity.BookIndexActivity;
import com.dalnevo.reader.view.activity.ReadActivity;
import com.dalnevo.reader.view.activity.SourcesActivity;
import com.dalnevo.reader.widget.reader.BaseReadView;
import com.dalnevo.reader.widget.reader.OverlappedWidget;
import com.dalnevo.reader.widget.reader.PageWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadActivityTest extends ReaderTestCase {

    @Test
    public void readAChapterTurningPagesByTapAndDrag() throws Exception {
        // Runs the same scenario for both flip styles: style 1 must give a PageWidget and style 2
        // an OverlappedWidget.
        for (int style = 1; style <= 2; style++) {
            // Without this, the second pass would open where the first pass stopped instead of on
            // chapter 1's first page.
            App.getInstance().getSharedPreferences("read_settings", Context.MODE_PRIVATE).edit().clear().commit();
            open(readIntent(false), style);
            assertEquals(style == 1 ? PageWidget.class : OverlappedWidget.class, page().getClass());
            assertEquals("1011", lastRequest("getNovelChapterList").get("sourceid"));
            assertNotNull(DownloadManager.getInstance().getChapterFile("101", "1011", 1));
            assertTrue(page().getPageContent().startsWith("\u3000\u3000青石村坐落在群山深处"));
            // first holds {chapter, begin, end} of the opening page.
            int[] first = pos();
            // x=400 lies in the right part of the 480-wide page, so the tap turns forward: still
            // chapter 1, and the new page begins at first's end offset.
            tap(400);
            assertArrayEquals(new int[]{1, first[2]}, new int[]{pos()[0], pos()[1]});
            // A rightward drag turns back; drag returns true only if the frame drawn halfway
            // differs from the one before, so a turn without any drawn animation would fail here.
            assertTrue(drag(100, 400));
            assertArrayEquals(first, pos());
            // A leftward drag turns forward again, to the page that begins where the first page
            // ended.
            assertTrue(drag(400, 100));
            assertEquals(first[2], pos()[1]);
            // x=60, near the left edge, turns back to the first page.
            tap(60);
            assertArrayEquals(first, pos());
        }
        // Even when logged out, leaving the reader must leave a local BookLog row for book 101,
        // source 1011. The row is polled because it need not exist the moment stop() returns.
        App.logout();
        open(readIntent(false), 2);
        controller.pause().stop();
        waitFor(() -> App.getDB().bookLogDao().loadByID("101", "1011") != null);
    }

    @Test
    public void resumeWhereReadingStoppedAndSyncTheProgress() throws Exception {
        // Opens the book as already on the shelf; stopping is then expected to send a novel_mark
        // request that carries the position.
        open(readIntent(true), 2);
        // Two forward taps leave the reader on the third page of chapter 1.
        tap(400);
        tap(400);
        int[] stopped = pos();
        controller.pause().stop();
        waitFor(() -> lastRequest("novel_mark").containsKey("num"));
        Map<String, String> mark = lastRequest("novel_mark");
        // The num parameter must start with "2," and end with ",begin,end" of the stopped page, so
        // a stop at offsets 900 to 1350 gives a value ending in ",900,1350".
        assertEquals("2,", mark.get("num").substring(0, 2));
        assertTrue(mark.get("num").endsWith("," + stopped[1] + "," + stopped[2]));
        // The same {chapter, begin, end} is also kept locally through SettingManager.
        assertArrayEquals(stopped, SettingManager.getInstance().getReadProgress("101"));
        // With local settings wiped, the reopened reader can only get its position from the synced
        // mark.
        App.getInstance().getSharedPreferences("read_settings", Context.MODE_PRIVATE).edit().clear().commit(); // another device
        open(readIntent(true), 2);
        assertArrayEquals(stopped, pos());
    }

    @Test
    public void previousAndNextChapterAndTheChapterSlider() throws Exception {
        open(readIntent(false), 2);
        SeekBar bar = (SeekBar) reader.findViewById(R.id.toolbar_seek_chapter);
        click(R.id.toolbar_next_chapter);
        waitFor(() -> pos()[0] == 2 && pos()[1] == 0);
        // The slider gives the chapter as a percentage of the book: the test expects 50 on chapter
        // 2, and below, 75 must land on chapter 3.
        assertEquals(50, bar.getProgress());
        click(R.id.toolbar_last_chapter);
        waitFor(() -> pos()[0] == 1);
        bar.setProgress(75);
        // Calling onStopTrackingTouch imitates the user releasing the thumb; the jump to chapter 3
        // is expected only after this.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> pos()[0] == 3);
    }

    @Test
    public void bookmarkAPageAndRemoveIt() throws Exception {
        // Log row of another book (102, source 1021), checked at the end to prove that removing
        // 101's mark leaves other books' logs in place.
        BookLog other = new BookLog();
        other.setBookId("102");
        other.setSourceId("1021");
        App.getDB().bookLogDao().insert(other);
        open(readIntent(false), 2);
        // Marks the second page; its begin offset must appear as beginPos in the mark JSON.
        tap(400);
        int begin = pos()[1];
        click(R.id.titlebar_mark);
        waitFor(() -> lastRequest("novel_mark") != null);
        Map<String, String> request = lastRequest("novel_mark");
        assertTrue(request.get("mark").contains("\"beginPos\":" + begin));
        // The JSON holds chapter 0 for the page that pos() reports as chapter 1.
        assertTrue(request.get("mark").contains("\"chapter\":0"));
        // A second click on the same page removes the mark, after which both the sent mark and the
        // stored BookLog must be the empty JSON array.
        click(R.id.titlebar_mark);
        waitFor(() -> "[]".equals(lastRequest("novel_mark").get("mark")));
        waitFor(() -> "[]".equals(App.getDB().bookLogDao().loadByID("101", "1011").getMark()));
        assertNotNull(App.getDB().bookLogDao().loadByID("102", "1021"));
    }

    @Test
    public void adjustTheLook() throws Exception {
        open(readIntent(false), 2);
        // x=240 is the page's centre, which opens the toolbars instead of turning.
        tap(240);
        click(R.id.toolbar_setting);
        click(R.id.setting_bright_up);
        assertEquals(0.52f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // end is the page's end offset before the font grows; larger font and spacing fit less
        // text, so the end must move earlier.
        int end = pos()[2];
        click(R.id.setting_font_up);
        click(R.id.setting_space_up);
        // One step up each gives font size 17 and spacing 13.
        assertEquals(17, SettingManager.getInstance().getReadFontSize());
        assertEquals(13, SettingManager.getInstance().getReadSpaceSize());
        assertTrue(pos()[2] < end);
        RecyclerView themes = (RecyclerView) reader.findViewById(R.id.setting_bg_recycler);
        // Adapter position 4 is the fifth theme, whose colour read_theme5 must become the page
        // background.
        themes.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.pagebg_item_image).performClick();
        // A condition that is already true just idles the main looper for 100 ms, so posted work
        // runs before the assertion.
        waitFor(() -> true);
        assertEquals(color(R.color.read_theme5), ((ColorDrawable) page().getBackground()).getColor());
        click(R.id.setting_orient);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, reader.getRequestedOrientation());
        // Back while the settings panel is open hides the panel; it counts as hidden once its top
        // plus its translation is at or below its parent's bottom edge.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> true);
        View panel = reader.findViewById(R.id.activity_read_setting);
        assertTrue(panel.getTop() + panel.getTranslationY() >= ((View) panel.getParent()).getHeight());
        tap(240);
        // press, not click, sends a real touch to whatever lies on top at that spot; the first
        // press must give read_theme1 and the second must bring back read_theme5.
        press(R.id.toolbar_daynight);
        assertEquals(color(R.color.read_theme1), ((ColorDrawable) page().getBackground()).getColor());
        press(R.id.toolbar_daynight);
        assertEquals(color(R.color.read_theme5), ((ColorDrawable) page().getBackground()).getColor());

        // With system brightness on automatic and the app's auto flag saved, a freshly opened
        // reader must disable its brightness bar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.System.putInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        SettingManager.getInstance().saveAutoBrightness(true);
        open(readIntent(false), 2);
        assertFalse(reader.findViewById(R.id.setting_bright_bar).isEnabled());
    }

    /** Touches the middle of the view on the screen, so that whatever lies on top of it there gets the touch. */
    private void press(int id) throws Exception {
        int[] at = new int[2];
        View view = reader.findViewById(id);
        view.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            reader.getWindow().getDecorView().dispatchTouchEvent(event);
            // Each obtained event goes back to the pool once it has been dispatched.
            event.recycle();
        }
        waitFor(() -> true);
    }

    /**
     * Resolves a colour resource against the reader, for comparison with the page's ColorDrawable
     * colour.
     */
    private int color(int id) {
        return ContextCompat.getColor(reader, id);
    }

    @Test
    public void turnPagesWithTheVolumeKeys() throws Exception {
        open(readIntent(false), 1);
        // Volume down turns forward, so the new page begins at the old end; volume up returns to
        // offset 0.
        int end = pos()[2];
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitFor(() -> pos()[1] == end);
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        waitFor(() -> pos()[1] == 0);
        // A reader that is only created has no chapters yet, and the key press must not throw;
        // nothing else is checked.
        ReadActivity loading = Robolectric.buildActivity(ReadActivity.class, readIntent(false)).create().get();
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)); // no chapters yet
    }

    @Test
    public void leaveTheReaderWithTheOfferToAddTheBookToTheShelf() throws Exception {
        open(readIntent(false), 2);
        click(R.id.titlebar_back);
        // Back from the title bar, with the book not on the shelf, shows a dialog; find looks up
        // its views by exact text.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, "是否加入我的书架"));
        // Confirming must send customNovel with type add, store a shelf row for 101 with source
        // 1011 and finish the reader.
        find(dialog, "是").performClick();
        waitFor(reader::isFinishing);
        assertEquals("add", lastRequest("customNovel").get("type"));
        assertEquals("1011", App.getDB().shelfDao().findByID("101").getSourceID());
    }

    @Test
    public void openTheBooksDetailFromTheReader() throws Exception {
        open(readIntent(false), 2);
        tap(240);
        click(R.id.activity_read_detail);
        // The detail screen must receive book 101 as the serialized "book" extra.
        Intent detail = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", ((BookModel.Book) detail.getSerializableExtra("book")).id);
    }

    @Test
    public void switchTheSourceWhileReading() throws Exception {
        open(readIntent(true), 2);
        click(R.id.toolbar_source);
        Intent choose = shadowOf(reader).getNextStartedActivity();
        // The source picker is started with ACTION_READ as its action extra.
        assertEquals(SourcesActivity.ACTION_READ, choose.getIntExtra("action", 0));
        // Each hand-off goes through sent(), so the receiving activity shares no extra objects
        // with the sender, just as with a real launch.
        SourcesActivity sources = Robolectric.buildActivity(SourcesActivity.class, sent(choose)).setup().get();
        RecyclerView list = (RecyclerView) sources.findViewById(R.id.activity_sources_recycler);
        waitFor(() -> find(list, "墨香书屋") != null);
        list.findContainingItemView(find(list, "墨香书屋")).performClick();
        waitFor(sources::isFinishing);
        // Feeding the picker's result back to the reader makes it start the chapter index.
        shadowOf(reader).receiveResult(choose, Activity.RESULT_OK, sent(shadowOf(sources).getResultIntent()));
        Intent index = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookIndexActivity.class.getName(), index.getComponent().getClassName());
        BookIndexActivity indexActivity = Robolectric.buildActivity(BookIndexActivity.class, sent(index)).setup().get();
        RecyclerView chapters = (RecyclerView) indexActivity.findViewById(R.id.book_index_recycler);
        waitFor(() -> find(chapters, "连载中：共3章") != null);
        // The intent this tap starts is delivered to the running reader with newIntent, which must
        // replace the page view.
        chapters.findContainingItemView(find(chapters, "第一章 山村少年")).performClick();
        BaseReadView before = page();
        controller.newIntent(sent(shadowOf(indexActivity).getNextStartedActivity()));
        // Identity comparison with before detects the new page view, which must also be prepared.
        waitFor(() -> page() != before && page().isPrepared);
        assertNotNull(DownloadManager.getInstance().getChapterFile("101", "1012", 1));
        // The new source 1012 must be downloaded and reported through selectSource, and reading
        // must start at chapter 1, offset 0.
        assertEquals("1012", lastRequest("selectSource").get("sourceid"));
        assertArrayEquals(new int[]{1, 0}, new int[]{pos()[0], pos()[1]});
    }
}
