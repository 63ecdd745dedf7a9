/*
 * Stores each chapter's text as a UTF-8 file under the app's files directory and finds it again by
 * book, source and chapter. A save writes a temporary file named after the writing thread and then
 * renames it to the final name. The final name therefore appears only once the bytes are written,
 * and getChapterFile treats a missing or empty file as absent.
 */
package com.dalnevo.reader.manager;

import com.dalnevo.reader.app.App;
import com.dalnevo.reader.model.ChapterModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 章节正文文件：files/book/<书籍id>/<源id>/<章节>.txt，章节从 1 开始；
 * 先写入临时文件再改名，读到的文件总是完整的
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    private File chapterFile(String bookId, String sourceId, int chapter) {
        File dir = new File(App.getInstance().getFilesDir(), "book" + File.separator + bookId + File.separator + sourceId);
        return new File(dir, chapter + ".txt");
    }

    public File getChapterFile(String bookId, String sourceId, int chapter) {
        File file = chapterFile(bookId, sourceId, chapter);
        // Returns null for a missing, non-regular or zero-length file.
        return file.isFile() && file.length() > 0 ? file : null;
    }

    public void saveChapterFile(String bookId, String sourceId, int chapter, ChapterModel.Chapter data) {
        // A chapter without content writes nothing, leaving any earlier file as it is.
        if (data == null || data.content == null) {
            return;
        }
        File file = chapterFile(bookId, sourceId, chapter);
        File dir = file.getParentFile();
        // The result is not checked; if the directory cannot be made, opening the stream throws
        // IOException and the catch below handles it.
        dir.mkdirs();
        // The thread id keeps two threads saving one chapter out of each other's temp file; for
        // example, thread 12 saving chapter 3 writes 3.txt.12.tmp.
        File temp = new File(dir, chapter + ".txt." + Thread.currentThread().getId() + ".tmp");
        try {
            try (OutputStream out = new FileOutputStream(temp)) {
                out.write(data.content.getBytes(Charset.forName("UTF-8")));
            }
            // When the rename fails, the temp file is removed and the chapter stays unsaved.
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        } catch (IOException e) {
            // A failed write also removes the partial temp file.
            temp.delete();
        }
    }
}
