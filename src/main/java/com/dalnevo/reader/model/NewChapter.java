/*
 * Pairs one chapter with a count that arrives alongside it.
 */
package com.dalnevo.reader.model;

public class NewChapter {

    public ChapterModel.Chapter newchapter;

    public int count;
}
