/*
 * A list of novels for display; each Novel is a book plus a row type, header text and a more flag.
 */
package com.dalnevo.reader.model;

import java.util.List;

public class NovelModel {

    public List<Novel> dataList;

    public static class Novel extends BookModel.Book {

        public int viewType;

        public String header;

        public boolean hasMore;

        public Novel() {
        }

        /**
         * Builds a row that carries only its view type.
         */
        public Novel(int viewType) {
            this.viewType = viewType;
        }
    }
}
