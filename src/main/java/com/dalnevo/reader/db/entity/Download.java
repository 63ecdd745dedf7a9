/*
 * Plain record of a download task; the setters accept any int, so the type and status codes and
 * the chapter range are not checked.
 */
package com.dalnevo.reader.db.entity;

/**
 * 下载任务：type 1 整本，2 章节区间（start..end，从 1 开始）；status 0 暂停，1 下载中，2 完成
 */
public class Download {

    /**
     * A long id, unlike the string ids of the other records.
     */
    private long id;
    private String bookId;
    private String sourceId;
    private int type;
    private int status;
    /**
     * start and end matter only for type 2; for a whole-book task they keep whatever was set, 0 by
     * default.
     */
    private int start;
    private int end;

    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
