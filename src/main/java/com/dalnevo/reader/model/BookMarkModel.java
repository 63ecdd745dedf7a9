/*
 * Holds reading logs from the server and the bookmarks parsed from them. Each BookLog keeps its
 * marks as a string in b_mark and its position as text in b_num. BookMarkHelper turns b_mark into
 * BookMark beans, which fastjson writes and reads through their getters and setters rather than
 * the private fields.
 */
package com.dalnevo.reader.model;

import java.util.List;

public class BookMarkModel {

    /**
     * Server records, each carrying one book's marks and position for a user.
     */
    public List<BookLog> dataList;

    /**
     * the marks of b_mark, parsed by BookMarkHelper
     */
    public List<BookMark> bookMarks;

    public static class BookLog {

        public String b_id;

        public String b_bookId;

        /**
         * the bookmarks, as BookMarkHelper writes them
         */
        public String b_mark;

        /**
         * "chapter,percent[,beginPos,endPos]"
         */
        public String b_num;

        public String b_userId;

        public String sourceid;

        public double b_speed;

        public String b_timestamp;
    }

    /**
     * A bean, so that fastjson writes and reads it through its accessors inside b_mark.
     */
    public static class BookMark {

        private String bookId;

        private String sourceId;

        private String time;

        /**
         * Places the mark within its chapter whenever version is not 2.
         */
        private double chapterProgress;

        /**
         * numbered from 0
         */
        private int chapter;

        private String content;

        /**
         * Page start and end positions, like those SettingManager saves as read progress; with
         * endPos below, they place the mark when version is 2.
         */
        private int beginPos;

        private int endPos;

        /**
         * 2 when the mark is placed by beginPos and endPos, else by chapterProgress
         */
        private int version;

        private long fileSize;

        private int pageSize;

        /**
         * fastjson derives each JSON key from these accessor names, so renaming a getter or setter
         * changes the format stored in b_mark and stops older marks from loading into that field.
         */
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

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public double getChapterProgress() {
            return chapterProgress;
        }

        public void setChapterProgress(double chapterProgress) {
            this.chapterProgress = chapterProgress;
        }

        /**
         * This chapter counts from 0, while SettingManager's progress and DownloadModel count from
         * 1, so chapter 0 here is chapter 1 there.
         */
        public int getChapter() {
            return chapter;
        }

        public void setChapter(int chapter) {
            this.chapter = chapter;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getBeginPos() {
            return beginPos;
        }

        public void setBeginPos(int beginPos) {
            this.beginPos = beginPos;
        }

        public int getEndPos() {
            return endPos;
        }

        public void setEndPos(int endPos) {
            this.endPos = endPos;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }
}
