/*
 * Plain record of one book on the shelf, with its display fields, chosen source and a time value;
 * the accessors do no validation or derivation.
 */
package com.dalnevo.reader.db.entity;

/**
 * 书架中的书籍，id 为书籍 id
 */
public class Shelf {

    private String id;
    private String name;
    private String cover;
    private String author;
    /**
     * state and time are stored as given.
     */
    private int state;
    /**
     * The capital ID in sourceID differs from the sourceId spelling used by BookLog, Chapter and
     * Download.
     */
    private String sourceID;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
