/*
 * Carries a book id and a source id as public, mutable fields.
 */
package com.dalnevo.reader.event;

public class SourceChangeEvent {
    public String bookId;
    public String sourceId;

    public SourceChangeEvent(String bookId, String sourceId) {
        this.bookId = bookId;
        this.sourceId = sourceId;
    }
}
