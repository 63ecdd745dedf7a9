/*
 * Keeps chapter indexes in memory for the life of the process. The key is the book id and source
 * id joined by an underscore, and the ConcurrentHashMap lets threads read and write without extra
 * locking.
 */
package com.dalnevo.reader.manager;

import com.dalnevo.reader.model.ChapterModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的章节目录缓存，按 书籍id_源id 存放
 */
public class DataManager {

    private static final DataManager instance = new DataManager();
    private final Map<String, ChapterModel> chapters = new ConcurrentHashMap<>();

    public static DataManager getInstance() {
        return instance;
    }

    public ChapterModel loadChapters(String bookId, String sourceId) {
        // Returns null when nothing is cached for this book and source.
        return chapters.get(bookId + "_" + sourceId);
    }

    public void saveChapters(ChapterModel model, String bookId, String sourceId) {
        // A null model is skipped because ConcurrentHashMap rejects null values.
        if (model != null) {
            chapters.put(bookId + "_" + sourceId, model);
        }
    }

    public void clearChapters(String bookId, String sourceId) {
        chapters.remove(bookId + "_" + sourceId);
    }
}
