/*
 * Carries a search keyword from the sender to event subscribers.
 */
package com.dalnevo.reader.event;

public class SearchEvent {
    public String keyWord;

    public SearchEvent(String keyWord) {
        this.keyWord = keyWord;
    }
}
