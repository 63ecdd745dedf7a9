/*
 * Tests read-aloud mode of the reader screen on a simulated main looper. openAndListen logs in,
 * opens book 101 at record 1011, waits until the read view is prepared and chapter 3 is available,
 * then starts listening; each test then advances the looper clock and watches the read view's
 * getReadPos and, by reflection, the synthesizer's text and parameters to see what is spoken, with
 * which voice and speed, and when reading pauses or stops.
 */
package com.dalnevo.reader.tts;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.manager.DataManager;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.manager.SettingManager;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.view.activity.ReadActivity;
import com.dalnevo.reader.widget.reader.BaseReadView;
import com.iflytek.cloud.SpeechConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class ReadAloudTest extends AppTestCase {

    /**
     * Set by openAndListen, which each test calls first.
     */
    private ReadActivity activity;
    private BaseReadView page;

    private void openAndListen() throws Exception {
        logIn();
        // Drops the chapters kept for this book and record; the wait below needs getChapterFile
        // for chapter 3 to be non-null again.
        DataManager.getInstance().clearChapters("101", "1011");
        BookModel.Book book = new BookModel.Book();
        book.id = "101";
        book.name = "青云剑歌";
        book.record = "1011";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("book", book);
        activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.activity_read_frame);
        idleUntil(() -> frame.getChildCount() > 0 && ((BaseReadView) frame.getChildAt(0)).isPrepared
                && DownloadManager.getInstance().getChapterFile("101", "1011", 3) != null);
        page = (BaseReadView) frame.getChildAt(0);
        // x 240 is the middle of the 480-wide frame; the tap brings up the bar holding the listen
        // button, and each 500 ms lets a step settle.
        tap(240);
        advance(500);
        activity.findViewById(R.id.titlebar_listen).performClick();
        advance(500);
    }

    /**
     * Moves the paused main looper's clock forward, so posted delays run without real waiting.
     */
    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void advanceUntil(Callable<Boolean> condition) throws Exception {
        // One simulated second per step, at most 1200 steps or 20 minutes, before the final
        // assertion fails.
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            advance(1000);
        }
        assertTrue(condition.call());
    }

    /**
     * A down and an up 50 ms apart at height 400; x 440 lands near the right edge.
     */
    private void tap(float x) {
        long now = SystemClock.uptimeMillis();
        View frame = activity.findViewById(R.id.activity_read_frame);
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 400, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 400, 0));
    }

    private SeekBar slideSpeed() {
        SeekBar speed = (SeekBar) activity.findViewById(R.id.read_tts_speed_bar);
        long now = SystemClock.uptimeMillis();
        // Presses and lifts at 90% of the bar's width and mid height, which moves progress up
        // toward the high end.
        float x = speed.getWidth() * 0.9f, y = speed.getHeight() / 2f;
        speed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        speed.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        advance(100);
        return speed;
    }

    /**
     * Reaches the activity's private ttsPresenter and its mTTS by reflection, so renaming either
     * field breaks spoken() and param().
     */
    private Object synthesizer() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "ttsPresenter"), "mTTS");
    }

    private String spoken() {
        return ReflectionHelpers.getField(synthesizer(), "mText");
    }

    private String param(String key) {
        return ReflectionHelpers.<Map<String, String>>getField(synthesizer(), "mParams").get(key);
    }

    /**
     * Shown means slid up, with a negative translationY.
     */
    private boolean ttsBarShown() {
        return activity.findViewById(R.id.activity_read_tts).getTranslationY() < 0;
    }

    @Test
    public void listenToTheChapterReadAloud() throws Exception {
        openAndListen();
        assertTrue(ttsBarShown());
        assertEquals(page.getPageContent(), spoken());
        int[] first = page.getReadPos();
        // Element 1 of the read position takes the first page's element 2 while element 0 stays 1,
        // and the spoken text follows each new page.
        advanceUntil(() -> page.getReadPos()[1] != first[1]);
        assertEquals(1, page.getReadPos()[0]);
        assertEquals(first[2], page.getReadPos()[1]);
        assertEquals(page.getPageContent(), spoken());
        // Reading goes on into element 0 of 2, starting at element 1 of 0.
        advanceUntil(() -> page.getReadPos()[0] == 2);
        assertArrayEquals(new int[]{2, 0}, Arrays.copyOf(page.getReadPos(), 2));
        assertEquals(page.getPageContent(), spoken());
    }

    @Test
    public void pauseResumeAndStopReadingAloud() throws Exception {
        openAndListen();
        TextView pause = (TextView) activity.findViewById(R.id.read_tts_pause);
        pause.performClick();
        assertEquals("继续", pause.getText().toString());
        int[] paused = page.getReadPos();
        // Ten simulated minutes while paused leave the position as it was.
        advance(600_000);
        assertArrayEquals(paused, page.getReadPos());
        pause.performClick();
        assertEquals("暂停", pause.getText().toString());
        advanceUntil(() -> page.getReadPos()[1] != paused[1]);
        int[] reading = page.getReadPos();
        // While reading aloud a tap at x 440 leaves the position alone; after exit the bar hides,
        // reading stops, and the same tap moves it.
        tap(440);
        assertArrayEquals(reading, page.getReadPos());
        activity.findViewById(R.id.read_tts_exit).performClick();
        advance(500);
        assertFalse(ttsBarShown());
        advance(600_000);
        assertArrayEquals(reading, page.getReadPos());
        tap(440);
        assertFalse(Arrays.equals(reading, page.getReadPos()));
    }

    @Test
    public void changeTheVoiceAndTheSpeed() throws Exception {
        openAndListen();
        String content = page.getPageContent();
        advance(5000); // three steps of ten characters at speed 50
        // The male voice stores voicer 2, sets VOICE_NAME "xiaoyu", and disables its own button
        // while enabling the other.
        activity.findViewById(R.id.read_tts_voicer_man).performClick();
        advance(100);
        assertEquals(2, SettingManager.getInstance().getTTSReadVoicer());
        assertFalse(activity.findViewById(R.id.read_tts_voicer_man).isEnabled());
        assertTrue(activity.findViewById(R.id.read_tts_voicer_woman).isEnabled());
        assertEquals("xiaoyu", param(SpeechConstant.VOICE_NAME));
        // Each restart speaks from 8 characters before the 30 already read: index 22 here, then 22
        // + 30 - 8 = 44 after the speed change.
        assertEquals(content.substring(30 - 8), spoken());
        advance(5000);
        SeekBar speed = slideSpeed();
        // The new progress, above 50, goes both to SettingManager and to the SPEED parameter.
        assertTrue(speed.getProgress() > 50);
        assertEquals(speed.getProgress(), SettingManager.getInstance().getTTSReadSpeed());
        assertEquals(String.valueOf(speed.getProgress()), param(SpeechConstant.SPEED));
        assertEquals(content.substring(30 - 8 + 30 - 8), spoken());
    }

    @Test
    public void sleepTimer() throws Exception {
        openAndListen();
        activity.findViewById(R.id.read_tts_time_30).performClick();
        assertFalse(activity.findViewById(R.id.read_tts_time_30).isEnabled());
        assertTrue(activity.findViewById(R.id.read_tts_time_60).isEnabled());
        advance(60_000);
        slideSpeed(); // a restart at another speed keeps the timer
        // After 1 + 28 = 29 minutes the menu key still gives the toast, so reading is on; at 31
        // minutes the 30-minute timer has ended it.
        advance(28 * 60_000);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("请先退出朗读", ShadowToast.getTextOfLatestToast());
        advance(2 * 60_000);
        ShadowToast.reset();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        advance(500);
        // No toast now, and the title bar slides in, with a positive translationY.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.activity_read_titlebar).getTranslationY() > 0);
    }
}
