/*
 * Holds one serialized chapter list per book and source pair; converting the chapters string to
 * and from objects happens outside this class.
 */
package com.dalnevo.reader.db.entity;

/**
 * 某本书某个阅读源的章节目录，chapters 为 ChapterModel.Chapter 的 JSON 数组
 */
public class Chapter {

    private String bookId;
    private String sourceId;
    /**
     * Stays null until set; no parsing or validation happens here.
     */
    private String chapters;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getChapters() {
        return chapters;
    }

    public void setChapters(String chapters) {
        this.chapters = chapters;
    }
}
