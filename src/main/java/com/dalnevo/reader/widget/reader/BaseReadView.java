/*
 * Reads a downloaded chapter file, splits its text into pages for the current size, font and
 * spacing, and draws one page; subclasses draw only the frames of a turn. Opening runs open, load,
 * paginate, show, and show saves progress and notifies the listener; a missing file goes to fail,
 * which polls until it appears. Taps call turn, drags fill mFrom, mTo and mOffset, and
 * computeScroll animates mOffset for drawTurn.
 */
package com.dalnevo.reader.widget.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.Toast;

import com.dalnevo.reader.R;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.manager.SettingManager;
import com.dalnevo.reader.manager.ThemeManager;
import com.dalnevo.reader.model.ChapterModel;
import com.dalnevo.reader.model.FontModel;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.FileUtils;
import com.dalnevo.reader.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页：读取章节文件，按字体、字号、行距分页，绘制标题、正文、电量、时间和页码；
 * 点击左右三分之一或拖动翻页（可跨章节），点击中间区域呼出菜单。位置以章节文本的字符下标计。
 */
public abstract class BaseReadView extends View {

    /**
     * Full-width indent before each paragraph's first line; paginate takes its width off that
     * line's room.
     */
    private static final String INDENT = "\u3000\u3000";

    public boolean isPrepared = false;

    private final String bookId, sourceId;
    private final List<ChapterModel.Chapter> chapters;
    private final OnReadStateChangeListener listener;

    private final TextPaint mTextPaint, mTitlePaint, mInfoPaint;
    private final Paint mBatteryPaint;
    private final int mMarginX, mMarginTop, mMarginBottom;
    private int mFontSize, mSpaceSize, mLineSpace;
    private int mBattery = 100;
    private String mTime;

    /**
     * 1-based: chapter n is chapters.get(n - 1).
     */
    private int mChapter = 1;
    private Page mPage; // 当前页
    private int mAnchor; // 用户翻到的位置，改字号、行距后仍停在这里
    private int mPending, mPendingPos, mTries; // 等待下载的章节及位置
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // 翻页动画：mFrom 为翻出的页，mTo 为翻入的页，mOffset 为手指的水平位移（-宽度~宽度）
    protected Page mFrom, mTo;
    protected boolean mNext;
    protected float mOffset, mStartY, mTouchY;
    private float mDownX;
    private boolean mDragging, mCenter;
    private final Scroller mScroller;
    private final int mTouchSlop;

    /**
     * fail sets mTries to 20 and a repost needs the decremented count to stay positive, so one
     * call to fail leads to at most 20 checks 500 ms apart; show clears mPending, which stops the
     * loop at its next run.
     */
    private final Runnable mRetry = new Runnable() {
        @Override
        public void run() {
            if (mPending > 0 && DownloadManager.getInstance().getChapterFile(bookId, sourceId, mPending) != null) {
                open(mPending, mPendingPos);
            } else if (mPending > 0 && --mTries > 0) {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    static class ChapterText {
        int number;
        String title, text;
        final List<Page> pages = new ArrayList<>();

        /**
         * Last page whose begin is at or before pos: with begins 0, 340 and 702, pos 500 gives the
         * second page and Integer.MAX_VALUE the last. paginate always adds a page, so get(0)
         * exists.
         */
        Page pageAt(int pos) {
            Page page = pages.get(0);
            for (Page p : pages) {
                if (p.begin <= pos) {
                    page = p;
                }
            }
            return page;
        }
    }

    /**
     * Covers characters [begin, end) of the chapter text; a chapter's pages tile it without gaps,
     * and index is the position in chapter.pages.
     */
    static class Page {
        ChapterText chapter;
        int index, begin, end;
        final List<String> lines = new ArrayList<>();
    }

    public BaseReadView(Context context, String bookId, String sourceId, List<ChapterModel.Chapter> chapters,
                        OnReadStateChangeListener listener) {
        super(context);
        this.bookId = bookId;
        this.sourceId = sourceId;
        this.chapters = chapters;
        this.listener = listener;
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTypeface(loadFont(SettingManager.getInstance().getReadFont()));
        mTitlePaint = new TextPaint(mTextPaint);
        mTitlePaint.setFakeBoldText(true);
        mInfoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setTextSize(DensityUtils.dp2px(context, 12));
        mBatteryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarginX = DensityUtils.dp2px(context, 15);
        mMarginTop = DensityUtils.dp2px(context, 30);
        mMarginBottom = DensityUtils.dp2px(context, 30);
        setTextColor(ContextCompat.getColor(context, R.color.chapter_content_day),
                ContextCompat.getColor(context, R.color.chapter_title_day));
        applyFontSize(SettingManager.getInstance().getReadFontSize());
        applySpaceSize(SettingManager.getInstance().getReadSpaceSize());
        mTime = TimeUtils.getFormatedTime("HH:mm");
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The bold system entry gives the bold default face; null, the plain system entry and a font
     * whose file is absent give the default face.
     */
    private static Typeface loadFont(String font) {
        if ("系统（加粗）".equals(font)) {
            return Typeface.DEFAULT_BOLD;
        }
        if (font != null && !"系统".equals(font)) {
            String path = new FontModel(font, 1).getFilePath();
            if (FileUtils.isFileExists(path)) {
                return Typeface.createFromFile(path);
            }
        }
        return Typeface.DEFAULT;
    }

    // 翻页动画的一帧，mFrom、mTo 不为空
    protected abstract void drawTurn(Canvas canvas);

    public void init(int theme) {
        setTheme(theme);
        int[] pos = SettingManager.getInstance().getReadProgress(bookId);
        // A saved chapter below 1 opens chapter 1.
        open(Math.max(1, pos[0]), pos[1]);
    }

    private void open(int chapter, int pos) {
        // Stops any turn first so onDraw draws nothing from before the jump.
        endTurn();
        mChapter = chapter;
        ChapterText text = load(chapter);
        if (text == null) {
            fail(chapter, pos);
        } else {
            show(text.pageAt(pos));
        }
    }

    private ChapterText load(int chapter) {
        File file = DownloadManager.getInstance().getChapterFile(bookId, sourceId, chapter);
        if (file == null) {
            return null;
        }
        ChapterText c = new ChapterText();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            // Removing \r lets \r\n line ends split on \n in paginate.
            c.text = new String(bytes, "UTF-8").replace("\r", "");
        } catch (IOException e) {
            file.delete(); // unreadable counts as missing: it is fetched again, and shown when it arrives
            return null;
        }
        c.number = chapter;
        c.title = chapter <= chapters.size() ? chapters.get(chapter - 1).name : "";
        paginate(c);
        return c;
    }

    // 章节文件缺失：通知下载，文件到达后显示
    private void fail(int chapter, int pos) {
        mPending = chapter;
        mPendingPos = pos;
        mTries = 20;
        // Keeps a single polling loop when fail runs again before the previous loop ends.
        mHandler.removeCallbacks(mRetry);
        mHandler.postDelayed(mRetry, 500);
        listener.onLoadChapterFailure(chapter);
    }

    /**
     * Title room on a chapter's first page, two lines: with font 48 and line space 20, 136 px;
     * paginate and drawPage both use it.
     */
    private int titleHeight() {
        return 2 * (mFontSize + mLineSpace);
    }

    /**
     * Splits the text at newlines into paragraphs, drops leading whitespace, breaks the rest into
     * lines with breakText, and starts a page when the next line would pass the bottom margin;
     * whitespace-only paragraphs give no lines.
     */
    private void paginate(ChapterText c) {
        c.pages.clear();
        // A view not yet laid out reports size 0, so the screen size is used until onSizeChanged
        // repaginates with the real one.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        float maxWidth = width - 2 * mMarginX, indent = mTextPaint.measureText(INDENT);
        int bottom = height - mMarginBottom;
        String text = c.text;
        int len = text.length(), start = 0;
        Page page = newPage(c, 0);
        int y = mMarginTop + titleHeight();
        while (start < len) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = len;
            }
            int p = start;
            // isWhitespace also matches the full-width space, so any existing indent is dropped in
            // favour of INDENT.
            while (p < end && Character.isWhitespace(text.charAt(p))) {
                p++;
            }
            boolean first = true;
            while (p < end) {
                // Breaks only a page that has a line, so each page gets one line even if none
                // fits. With bottom 1800 and font 48, a line at y = 1760 would end at 1808 and
                // opens a new page.
                if (y + mFontSize > bottom && !page.lines.isEmpty()) {
                    page.end = p;
                    page = newPage(c, p);
                    y = mMarginTop;
                }
                // Forcing at least one character keeps the loop moving when none fit the width.
                int n = Math.max(1, mTextPaint.breakText(text, p, end, true, maxWidth - (first ? indent : 0), null));
                page.lines.add((first ? INDENT : "") + text.substring(p, p + n));
                p += n;
                y += mFontSize + mLineSpace;
                first = false;
            }
            start = end + 1;
        }
        // An empty text leaves one page with no lines and range [0, 0).
        page.end = len;
    }

    private static Page newPage(ChapterText c, int begin) {
        Page page = new Page();
        page.chapter = c;
        page.index = c.pages.size();
        page.begin = begin;
        c.pages.add(page);
        return page;
    }

    private void show(Page page) {
        // Compares ChapterText objects, so a fresh load of the same chapter also counts as a
        // change.
        boolean chapterChanged = mPage == null || mPage.chapter != page.chapter;
        // Clearing this makes a running mRetry stop at its next check.
        mPending = 0;
        mPage = page;
        mAnchor = page.begin;
        mChapter = page.chapter.number;
        isPrepared = true;
        SettingManager.getInstance().saveReadProgress(bookId, mChapter, page.begin, page.end);
        if (chapterChanged) {
            listener.onChapterChanged(mChapter);
        }
        listener.onPageChanged(mChapter, page.index);
        invalidate();
    }

    /**
     * show resets mAnchor to the page start, so it is restored: with anchor 500 and new pages at
     * 0, 420 and 830, page 420 shows but the anchor stays 500, and repeated relayouts do not drift
     * backwards.
     */
    private void repaginate() {
        if (mPage != null) {
            endTurn();
            int pos = mAnchor;
            paginate(mPage.chapter);
            show(mPage.chapter.pageAt(pos));
            mAnchor = pos;
        }
    }

    // 相邻的页，跨章节时读取该章节；没有或读取失败时返回 null
    private Page peek(boolean next) {
        ChapterText c = mPage.chapter;
        int i = mPage.index + (next ? 1 : -1);
        if (i >= 0 && i < c.pages.size()) {
            return c.pages.get(i);
        }
        int chapter = c.number + (next ? 1 : -1);
        if (chapter < 1 || chapter > chapters.size()) {
            report(next ? BookStatus.NO_NEXT_PAGE : BookStatus.NO_PRE_PAGE, chapter);
            return null;
        }
        // Neighbouring chapters are read from disk on each call, with no cache; forward lands on
        // their first page, backward on their last.
        ChapterText text = load(chapter);
        if (text == null) {
            report(next ? BookStatus.NEXT_CHAPTER_LOAD_FAILURE : BookStatus.PRE_CHAPTER_LOAD_FAILURE, chapter);
            return null;
        }
        return text.pages.get(next ? 0 : text.pages.size() - 1);
    }

    private void report(BookStatus status, int chapter) {
        switch (status) {
            case NO_NEXT_PAGE:
                Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                break;
            case NO_PRE_PAGE:
                Toast.makeText(getContext(), "已经是第一页了", Toast.LENGTH_SHORT).show();
                break;
            default:
                // A failed neighbour is awaited like a missing chapter: 0 reopens it at its first
                // page, Integer.MAX_VALUE at its last via pageAt.
                fail(chapter, status == BookStatus.NEXT_CHAPTER_LOAD_FAILURE ? 0 : Integer.MAX_VALUE);
        }
    }

    /**
     * With no page shown, a tap retries the pending chapter at once rather than waiting for
     * mRetry; otherwise the target is shown first and then animated from offset 0.
     */
    private void turn(boolean next, float y) {
        if (mPage == null) {
            if (mPending > 0) {
                open(mPending, mPendingPos);
            }
            return;
        }
        endTurn();
        Page to = peek(next);
        if (to != null) {
            mFrom = mPage;
            mTo = to;
            mNext = next;
            mOffset = 0;
            // nextPage and prePage pass the view height, so PageWidget lifts the bottom corner.
            mStartY = mTouchY = y;
            show(to);
            animateTurn(true);
        }
    }

    private void animateTurn(boolean done) {
        // Finished turns end at -width (next) or +width, cancelled ones at 0: with width 1080 and
        // offset -200, a finished next turn scrolls -880 over 300 ms.
        int target = done ? (mNext ? -getWidth() : getWidth()) : 0;
        mScroller.startScroll((int) mOffset, 0, target - (int) mOffset, 0, 300);
        invalidate();
    }

    private void endTurn() {
        mScroller.abortAnimation();
        mFrom = mTo = null;
        mDragging = false;
    }

    @Override
    public void computeScroll() {
        // Copies the scroller's x into mOffset; once finished, dropping the turn pages leaves
        // mPage on screen, which a completed turn already set to its target.
        if (mScroller.computeScrollOffset()) {
            mOffset = mScroller.getCurrX();
            if (mScroller.isFinished()) {
                mFrom = mTo = null;
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                endTurn();
                mDownX = x;
                mStartY = mTouchY = y;
                // Middle third: with width 1080, 360 < x < 720.
                mCenter = x > getWidth() / 3f && x < getWidth() * 2 / 3f;
                if (!mCenter) {
                    listener.onFlip();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX;
                // A drag begins past the touch slop and fixes its direction, leftward meaning
                // next; if peek finds no page, the drag moves nothing.
                if (!mDragging && mPage != null && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                    if (mCenter) {
                        listener.onFlip();
                    }
                    mNext = dx < 0;
                    mFrom = mPage;
                    mTo = peek(mNext);
                }
                if (mDragging && mTo != null) {
                    // The offset cannot cross its start: left to dx = -300 gives -300, then back
                    // to dx = 50 gives 0.
                    mOffset = mNext ? Math.min(0, dx) : Math.max(0, dx);
                    mTouchY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    listener.onFlip();
                    if (mTo != null) {
                        // Released past the slop, the target becomes current before the finishing
                        // animation; otherwise the page springs back and mPage is unchanged.
                        boolean done = Math.abs(mOffset) > mTouchSlop;
                        if (done) {
                            show(mTo);
                        }
                        animateTurn(done);
                    }
                    mDragging = false;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mCenter) {
                        listener.onCenterClick();
                    } else {
                        listener.onFlip();
                        turn(x > getWidth() / 2f, y);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        repaginate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFrom != null && mTo != null) {
            drawTurn(canvas);
        } else if (mPage != null) {
            drawPage(canvas, mPage);
        }
    }

    protected void drawPage(Canvas canvas, Page page) {
        // Each page paints the background itself because turn frames draw several clipped or
        // shifted pages into one canvas.
        Drawable bg = getBackground();
        if (bg != null) {
            bg.draw(canvas);
        }
        int width = getWidth(), height = getHeight();
        float y = mMarginTop;
        // Only a chapter's first page shows the large title and spends titleHeight on it; others
        // put it small in the top margin.
        if (page.index == 0) {
            canvas.drawText(ellipsize(page.chapter.title, mTitlePaint), mMarginX, y + mTitlePaint.getTextSize(), mTitlePaint);
            y += titleHeight();
        } else {
            canvas.drawText(ellipsize(page.chapter.title, mInfoPaint), mMarginX, mMarginTop / 2f + mInfoPaint.getTextSize() / 2, mInfoPaint);
        }
        for (String line : page.lines) {
            canvas.drawText(line, mMarginX, y + mFontSize, mTextPaint);
            y += mFontSize + mLineSpace;
        }
        // 页脚：电量、时间、页码
        float base = height - mMarginBottom / 2f + mInfoPaint.getTextSize() / 2;
        // Icon sized by unit = info text size / 12: body 20 × 9 units, fill up to 18 units times
        // the battery percent. At size 36, the body is 60 × 27 px and 50 percent fills 27 px.
        float unit = mInfoPaint.getTextSize() / 12f, top = base - 9 * unit, right = mMarginX + 20 * unit;
        mBatteryPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mMarginX, top, right, base, mBatteryPaint);
        mBatteryPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(right, top + 3 * unit, right + 2 * unit, base - 3 * unit, mBatteryPaint);
        canvas.drawRect(mMarginX + unit, top + unit, mMarginX + unit + 18 * unit * mBattery / 100f, base - unit, mBatteryPaint);
        canvas.drawText(mTime, right + 8 * unit, base, mInfoPaint);
        String number = (page.index + 1) + "/" + page.chapter.pages.size();
        canvas.drawText(number, width - mMarginX - mInfoPaint.measureText(number), base, mInfoPaint);
    }

    private String ellipsize(String text, TextPaint paint) {
        return TextUtils.ellipsize(text == null ? "" : text, paint, getWidth() - 2 * mMarginX, TextUtils.TruncateAt.END).toString();
    }

    public void setChapterProgress(double percent) {
        if (mPage != null) {
            show(mPage.chapter.pageAt((int) (percent * mPage.chapter.text.length())));
        }
    }

    public double getChapterProgress() {
        // Empty text returns 0 rather than NaN.
        return mPage == null || mPage.chapter.text.isEmpty() ? 0 : mPage.begin * 1.0 / mPage.chapter.text.length();
    }

    public int[] getReadPos() {
        // With no page shown, reports the requested chapter and zero positions.
        return mPage == null ? new int[]{mChapter, 0, 0} : new int[]{mPage.chapter.number, mPage.begin, mPage.end};
    }

    /**
     * Characters of the loaded text, not file bytes.
     */
    public int getFileSize() {
        return mPage == null ? 0 : mPage.chapter.text.length();
    }

    public String getTwoLines() {
        if (mPage == null) {
            return "";
        }
        List<String> lines = mPage.lines;
        // trim strips only characters up to U+0020, so a full-width indent stays.
        return TextUtils.join("", lines.subList(0, Math.min(2, lines.size()))).trim();
    }

    public int getPageSize() {
        return mPage == null ? 0 : mPage.chapter.pages.size();
    }

    public String getPageContent() {
        // Raw text of the range, newlines and dropped whitespace included.
        return mPage == null ? "" : mPage.chapter.text.substring(mPage.begin, mPage.end);
    }

    public void nextPage() {
        turn(true, getHeight());
    }

    public void prePage() {
        turn(false, getHeight());
    }

    public void jumpToChapter(int chapter) {
        open(chapter, 0);
    }

    public void setTextColor(int contentColor, int titleColor) {
        mTextPaint.setColor(contentColor);
        mTitlePaint.setColor(titleColor);
        mInfoPaint.setColor(contentColor);
        mBatteryPaint.setColor(contentColor);
        invalidate();
    }

    public void setTheme(int theme) {
        ThemeManager.setReaderTheme(theme, this);
        SettingManager.getInstance().saveReadTheme(theme);
        invalidate();
    }

    private void applyFontSize(int px) {
        mFontSize = px;
        mTextPaint.setTextSize(px);
        mTitlePaint.setTextSize(px * 1.3f);
    }

    public void setFontSize(int px) {
        applyFontSize(px);
        SettingManager.getInstance().saveFontSize(px);
        repaginate();
    }

    private void applySpaceSize(int space) {
        mSpaceSize = space;
        // Kept in dp for saving and getSpaceSize; layout uses the pixel value.
        mLineSpace = DensityUtils.dp2px(getContext(), space);
    }

    public int getSpaceSize() {
        return mSpaceSize;
    }

    public void setSpaceSize(int space) {
        applySpaceSize(space);
        SettingManager.getInstance().saveSpaceSize(space);
        repaginate();
    }

    public void setBattery(int level) {
        mBattery = level;
        invalidate();
    }

    public int getBattery() {
        return mBattery;
    }

    public void updateTime() {
        mTime = TimeUtils.getFormatedTime("HH:mm");
        invalidate();
    }
}
