package com.dalnevo.reader.rules;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.model.ChapterModel;
import com.dalnevo.reader.widget.reader.OnReadStateChangeListener;
import com.dalnevo.reader.widget.reader.OverlappedWidget;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadViewTest extends AppTestCase {

    private final List<String> changes = new ArrayList<>();

    private OverlappedWidget open(int count) {
        List<ChapterModel.Chapter> chapters = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            ChapterModel.Chapter chapter = new ChapterModel.Chapter(2, "第" + i + "章");
            StringBuilder text = new StringBuilder();
            for (int p = 0; p < 30; p++) {
                text.append("第").append(i).append("章第").append(p).append("段，山高水长，风起云涌，少年仗剑走天涯。\n");
            }
            chapter.content = text.toString();
            chapters.add(chapter);
            DownloadManager.getInstance().saveChapterFile("b1", "s1", i, chapter);
        }
        OverlappedWidget view = new OverlappedWidget(App.getInstance(), "b1", "s1", chapters, new OnReadStateChangeListener() {
            @Override
            public void onChapterChanged(int chapter) {
                changes.add("chapter " + chapter);
            }

            @Override
            public void onPageChanged(int chapter, int page) {
                changes.add(chapter + ":" + page);
            }

            @Override
            public void onLoadChapterFailure(int chapter) {
                changes.add("failure " + chapter);
            }

            @Override
            public void onCenterClick() {
            }

            @Override
            public void onFlip() {
            }
        });
        view.init(1);
        return view;
    }

    @Test
    public void pagesGoOverChapterEnds() {
        OverlappedWidget view = open(2);
        view.prePage();
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        int pages = view.getPageSize();
        assertTrue(pages > 1);
        for (int i = 1; i < pages; i++) {
            view.nextPage();
        }
        int length = view.getFileSize();
        assertEquals(length, view.getReadPos()[2]);
        changes.clear();
        view.nextPage();
        assertEquals("[chapter 2, 2:0]", changes.toString());
        assertEquals(0, view.getReadPos()[1]);
        view.prePage();
        assertEquals("[chapter 2, 2:0, chapter 1, 1:" + (pages - 1) + "]", changes.toString());
        assertEquals(1, view.getReadPos()[0]);
        assertEquals(length, view.getReadPos()[2]);
        view.jumpToChapter(2);
        for (int i = 1; i < view.getPageSize(); i++) {
            view.nextPage();
        }
        view.nextPage();
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fontSizeChangeKeepsThePosition() {
        OverlappedWidget view = open(1);
        int size = App.getInstance().getResources().getDisplayMetrics().widthPixels / 20;
        view.setFontSize(size);
        view.nextPage();
        view.nextPage();
        int[] before = view.getReadPos();
        int pages = view.getPageSize();
        view.setFontSize(size * 2);
        int[] bigger = view.getReadPos();
        assertTrue(view.getPageSize() > pages);
        assertTrue(bigger[1] <= before[1] && before[1] < bigger[2]);
        view.setFontSize(size);
        assertEquals(before[1], view.getReadPos()[1]);
        assertEquals(before[2], view.getReadPos()[2]);
    }
}
