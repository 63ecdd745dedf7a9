/*
 * One content source for a book, with its latest chapter and its update time.
 */
package com.dalnevo.reader.model;

public class SourceModel {

    public String id;

    public String source;

    public String point;

    /**
     * seconds since the epoch
     */
    public long updatetime;

    public ChapterModel.Chapter newchapter;
}
