/*
 * Plain data holder for one reading-log record, linking a book, a source and a user with a page, a
 * mark string and a progress value. The setters store values as given, without checks.
 */
package com.dalnevo.reader.db.entity;

/**
 * 阅读记录与书签的本地副本；timestamp 在插入时写入
 */
public class BookLog {

    private String id;
    private String bookId;
    private String sourceId;
    private String userId;
    /**
     * pageNum and timestamp are kept as strings, so any numeric use needs parsing by the caller.
     */
    private String pageNum;
    private String mark;
    /**
     * No range is enforced for progress here.
     */
    private double progress;
    private String timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
