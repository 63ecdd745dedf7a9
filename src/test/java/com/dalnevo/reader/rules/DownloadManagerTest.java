/*
 * Checks where DownloadManager keeps chapter text: the file for a chapter is
 * book/<book>/<source>/<number>.txt under the app's files directory, written as UTF-8, with
 * numbers starting at 1. getChapterFile must return null for number 0, for another source, for a
 * chapter never saved and for one saved with empty or null content.
 */
package com.dalnevo.reader.rules;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.model.ChapterModel;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DownloadManagerTest extends AppTestCase {

    /**
     * Saves the content as the given chapter number of book 101, source 1.
     */
    private static void save(int number, String content) {
        ChapterModel.Chapter chapter = new ChapterModel.Chapter();
        chapter.content = content;
        DownloadManager.getInstance().saveChapterFile("101", "1", number, chapter);
    }

    @Test
    public void chapterFilesAreNumberedFromOne() throws Exception {
        save(1, "第一章正文");
        File file = DownloadManager.getInstance().getChapterFile("101", "1", 1);
        // Chapter 1 of book 101, source 1 maps to book/101/1/1.txt.
        assertEquals(new File(App.getInstance().getFilesDir(), "book/101/1/1.txt"), file);
        assertEquals("第一章正文", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertNull(DownloadManager.getInstance().getChapterFile("101", "1", 0));
        assertNull(DownloadManager.getInstance().getChapterFile("101", "2", 1));
    }

    @Test
    public void getChapterFileIsNullForMissingOrEmpty() {
        // Empty and null content must count as missing, like chapter 4, which is never saved.
        save(2, "");
        save(3, null);
        assertNull(DownloadManager.getInstance().getChapterFile("101", "1", 2));
        assertNull(DownloadManager.getInstance().getChapterFile("101", "1", 3));
        assertNull(DownloadManager.getInstance().getChapterFile("101", "1", 4));
    }
}
