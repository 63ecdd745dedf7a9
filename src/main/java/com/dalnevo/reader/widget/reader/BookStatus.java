package com.dalnevo.reader.widget.reader;

/**
 * Possible results of moving between pages or loading neighbouring chapters.
 */
public enum BookStatus {
    NO_PRE_PAGE,
    NO_NEXT_PAGE,
    PRE_CHAPTER_LOAD_FAILURE,
    NEXT_CHAPTER_LOAD_FAILURE,
    LOAD_SUCCESS
}
